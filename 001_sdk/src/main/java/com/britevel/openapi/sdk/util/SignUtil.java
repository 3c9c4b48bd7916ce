/*
 * Produces the two request signatures: an uppercase MD5 hex digest of a string, or a SHA256withRSA
 * signature made with a Base64 PKCS#8 private key.
 */
package com.britevel.openapi.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名
 */
public class SignUtil {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private SignUtil() {

    }

    /**
     * MD5签名，大写十六进制
     */
    public static String sign(String content) {
        // md5Hex returns 32 lowercase hex characters of the UTF-8 bytes, which are uppercased
        // here.
        return DigestUtils.md5Hex(content.getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    /**
     * RSA签名，私钥为Base64的PKCS8，结果为Base64；私钥无效时返回null
     */
    public static String signWithRSA(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64Utils.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
