package com.britevel.openapi.sdk.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Des签名抽象类
 */
public abstract class DesAbstract implements Des {


    /**
     * @param data
     * @param keyStr
     * @return
     * @throws Exception
     * @Title: Des的CBC方式加密数据
     * @Description: Des的CBC方式加密数据
     */
    public static String desCbcEncrypt(String data, String keyStr) throws Exception {

        if (data == null) {
            return null;
        }
        byte[] content = data.getBytes("utf-8");
        byte[] cipherBytes = desOperation(content, keyStr, Cipher.ENCRYPT_MODE);
        return BASE64.encodeToString(cipherBytes);
    }

    /**
     * @param data
     * @param keyStr
     * @return
     * @throws Exception
     * @Title: desCbcDecrypt
     * @Description: Des的CBC方式解密数据
     */
    public static String desCbcDecrypt(String data, String keyStr) throws Exception {

        if (data == null) {
            return null;
        }
        byte[] content = BASE64.decode(data);
        byte[] plainBytes = desOperation(content, keyStr, Cipher.DECRYPT_MODE);
        return new String(plainBytes, "utf-8");
    }


    /**
     * @param data
     * @param key
     * @param mode
     * @return
     * @throws Exception
     * @Title: desOperation
     * @Description: 加密解密操作
     */
    private static byte[] desOperation(byte[] data, String key, int mode) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey secretKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec("12345678".getBytes()));

        return cipher.doFinal(data);
    }


}
