package com.teltatec.aiyoubao.m;

/**
 * A Base64 public key (X.509) and private key (PKCS#8).
 */
public class RSAKeyPair {
    private final String publicKey;
    private final String privateKey;

    /**
     * Nothing is checked here; null or malformed keys are stored as given.
     */
    public RSAKeyPair(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
