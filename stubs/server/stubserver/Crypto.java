package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reply encryption of the stand-in backend: one RSA-2048 pair per server (handed to the app by
 * getKey), and for each "Enc" reply a fresh 16-character AES key: eData is
 * AES/ECB/PKCS5Padding of the payload, eKey is RSA/ECB/PKCS1Padding of the key, both Base64.
 */
public class Crypto {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public final SecureRandom random = new SecureRandom();
    private final KeyPair pair;
    public final String publicKey;
    public final String privateKey;

    public Crypto() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            pair = kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
    }

    /** Random letters and digits. */
    public String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }

    /** Random digits. */
    public String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** {eKey, eData} for a payload: a String goes as it is, anything else as its JSON. */
    public JSONObject enc(Object payload) {
        try {
            String text = payload instanceof String ? (String) payload : JSON.toJSONString(payload);
            String key = randomText(16);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
            JSONObject o = new JSONObject(true);
            o.put("eKey", Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8))));
            o.put("eData", Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8))));
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
