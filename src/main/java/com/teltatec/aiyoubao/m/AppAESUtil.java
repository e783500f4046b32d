package com.teltatec.aiyoubao.m;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES half of the reply encryption: eData is AES/ECB/PKCS5Padding ciphertext in Base64, under the
 * key string that eKey carries (its UTF-8 bytes, 16, 24 or 32 of them).
 */
public class AppAESUtil {
    public static final String AES_ECB_PKCS5 = "AES/ECB/PKCS5Padding";

    public static String decrypt(String data, String key) throws Exception {
        // ECB takes no IV, so the key alone decides the output.
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5);
        // init throws unless the key string gives 16, 24 or 32 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(AppRSAUtil.CHAR_SET), "AES"));
        // A wrong key or damaged data normally fails the padding check and throws.
        return new String(cipher.doFinal(Base64.decode(data)), AppRSAUtil.CHAR_SET);
    }
}
