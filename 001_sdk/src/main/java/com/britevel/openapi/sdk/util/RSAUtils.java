/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 and returns the cipher
 * bytes as Base64; key and cipher errors propagate to the caller as exceptions.
 */
package com.britevel.openapi.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RSAUtils {

    private RSAUtils() {

    }

    /**
     * 公钥为Base64的X509，结果为Base64
     */
    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
        // PKCS#1 v1.5 padding caps the input at the key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64Utils.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
