/*
 * Creates RSA key pairs and converts text with them. getKeyPair makes a 1024-bit pair,
 * Base64-encodes both keys, saves them through SPUtils under "pubKey" and "priKey" and returns
 * them as an RSAKeyPair. publicEncrypt turns a UTF-8 string into Base64 ciphertext with a public
 * key, and privateDecrypt reverses this with the private key one block at a time. Both rebuild key
 * objects from Base64 strings through the two private helpers, which read the X.509 and PKCS#8
 * encodings that getEncoded produces, so keys from getKeyPair work directly with the other
 * methods.
 */
package com.teltatec.aiyoubao.m;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class AppRSAUtil {
    public static String ALGORITHM= "RSA";
    public static String CHAR_SET= "UTF-8";
    public static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    /**
     * 生成keyPair,封装成RsaKeyPair
     * @return 包含Base64编码公钥和私钥的RSAKeyPair
     * @throws NoSuchAlgorithmException 不支持RSA算法时抛出
     */
    public static RSAKeyPair getKeyPair() throws NoSuchAlgorithmException {

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM);
        // The key size sets the block length: 1024 bits gives 128-byte ciphertext blocks and, with
        // PKCS#1 padding, at most 117 bytes of plaintext per encryption.
        kpg.initialize(1024);
        KeyPair keyPair = kpg.generateKeyPair();
        String publicKey = Base64.encode(keyPair.getPublic().getEncoded());
        String privateKey = Base64.encode(keyPair.getPrivate().getEncoded());

        LogUtils.e("========生成公钥====="+publicKey);
        // The true flag makes SPUtils commit each write at once; each call overwrites the pair
        // saved by the previous call under the same two keys.
        SPUtils.getInstance().put("pubKey",publicKey,true);
        SPUtils.getInstance().put("priKey",privateKey,true);
        return new RSAKeyPair(publicKey,privateKey);
    }

    /**
     * 公钥加密
     * @param str 加密的字符串
     * @param publicKey 公钥
     * @return Base64编码的密文
     * @throws Exception 加密过程中的异常信息
     */
    public static String publicEncrypt(String str, String publicKey) throws Exception{
        PublicKey key = stringToPublicKey(publicKey);
        // One doFinal call covers the whole input, so the UTF-8 bytes of str must fit in one
        // block, at most 117 bytes with a 1024-bit key; longer input makes doFinal throw instead
        // of being split.
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encode(cipher.doFinal(str.getBytes(CHAR_SET)));
    }

    /**
     * 私钥解密
     * @param str 解密的字符串
     * @param privateKey 私钥
     * @return String 明文
     * @throws Exception 解密过程中的异常信息
     */
    public static String privateDecrypt(String str, String privateKey) throws Exception{
        PrivateKey key = stringToPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, key);
        InputStream is = new ByteArrayInputStream(Base64.decode(str));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Ciphertext is read in chunks of the key length in bytes (256 for a 2048-bit key, 128 for
        // the 1024-bit keys getKeyPair makes) and each chunk is decrypted on its own.
        int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        byte[] buffer = new byte[blockSize];
        int len = 0;
        // Each read takes up to blockSize bytes; for example, 256 bytes of ciphertext under a
        // 128-byte key give two full reads and two doFinal calls.
        while ((len = is.read(buffer)) != -1){
            byte[] newBuffer = buffer;
            if(blockSize == len){
                newBuffer = buffer;
            }else {
                // A shorter final read is copied into an array of exact length, since passing the
                // whole buffer would also decrypt stale bytes left over from the previous block.
                newBuffer = new byte[len];
                System.arraycopy(buffer,0,newBuffer,0,len);
            }
            os.write(cipher.doFinal(newBuffer));
        }
        // Decoding runs after all blocks are joined, so a multi-byte UTF-8 character split across
        // two blocks still decodes whole.
        return new String(os.toByteArray(), CHAR_SET);
    }

    /**
     * 将base64编码后的公钥字符串转成PublicKey实例
     */
    private static PublicKey stringToPublicKey(String publicKey) throws Exception{
        byte[] keyBytes = Base64.decode(publicKey);
        // Expects the X.509 SubjectPublicKeyInfo bytes that PublicKey.getEncoded returns for an
        // RSA key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 将base64编码后的私钥字符串转成PrivateKey实例
     */
    private static PrivateKey stringToPrivateKey(String privateKey) throws Exception{
        byte[] keyBytes = Base64.decode(privateKey);
        // Expects PKCS#8 bytes, the form PrivateKey.getEncoded returns for an RSA key, so a key
        // saved by getKeyPair decodes here.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }
}
