/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, using the same
 * uppercase-hex text format as AesCbcUtils but no IV. The key string's bytes are used as they are,
 * so they must come to 16, 24 or 32 bytes or init fails. As in AesCbcUtils, errors are printed:
 * encrypt then returns an empty string and decrypt returns null.
 */
package org.wx.share.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密方式：AES/ECB/PKCS5Padding
 */
public class AesEcbUtils {
    /**
     * 加密密码
     */
    public static final String KEY = "REPLACE_WITH_KEY";
    private static final String CipherMode = "AES/ECB/PKCS5Padding";


    /**
     * 加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data) {
        return encrypt(data, KEY);
    }

    /**
     * 解密
     *
     * @param data
     * @return
     */
    public static String decrypt(String data) {
        return decrypt(data, KEY);
    }

    /**
     * 加密
     *
     * @param data
     * @param key
     * @return
     */
    public static String encrypt(String data, String key) {
        byte[] bBytes = null;
        try {
            bBytes = data.getBytes("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(CipherMode);
            // key.getBytes() uses the platform default charset, unlike the UTF-8 used for the
            // text. A null key throws here, which ends in an empty result.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            // Example: 20 UTF-8 bytes pad to two 16-byte blocks, giving 64 hex characters.
            encrypted = cipher.doFinal(data.getBytes("utf-8"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encrypted == null ? "" : byte2hex(encrypted);
    }

    /**
     * 解密
     *
     * @param data
     * @param key
     * @return
     */
    public static String decrypt(String data, String key) {
        byte[] bBytes = null;
        try {
            // Null or one-character hex gives an empty array, which doFinal rejects, so the method
            // returns null.
            bBytes = hex2byte(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] original = null;
        try {
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            original = cipher.doFinal(bBytes);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (original == null) {
            return null;
        }

        String originalString = null;
        try {
            originalString = new String(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return originalString;
    }


    /**
     * 二进制text转16进制string
     *
     * @param data
     * @return
     */
    private static String byte2hex(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);

        String stmp = null;
        for (int n = 0; n < data.length; n++) {
            // Same byte-to-hex rule as AesCbcUtils: 0x05 becomes "05" and byte -1 becomes "FF".
            stmp = Integer.toHexString(data[n] & 0xFF);
            if (stmp.length() == 1) {
                sb.append("0");
            }
            sb.append(stmp);
        }

        return sb.toString().toUpperCase();
    }

    /**
     * 16进制string转二进制text
     *
     * @param hex
     * @return
     */
    private static byte[] hex2byte(String hex) {
        if ((hex == null) || (hex.length() < 2)) {
            return new byte[0];
        }

        hex = hex.toLowerCase();

        // An odd-length string drops its last character.
        int len = hex.length() / 2;

        byte[] result = new byte[len];

        int temp = 0;

        for (int i = 0; i < len; i++) {
            temp = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);

            result[i] = (byte) (temp & 0xFF);

        }

        return result;
    }
}
