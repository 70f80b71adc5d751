/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * as uppercase hex. The one-argument methods use the class KEY and IV, and the three-argument ones
 * take their own. createKey and createIV pad those strings with '0' characters or cut them to 16
 * characters, then take their UTF-8 bytes. Errors are printed rather than thrown: encrypt then
 * returns an empty string and decrypt returns null.
 */
package org.wx.share.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密方式：AES/CBC/PKCS5Padding
 */
public class AesCbcUtils {
    /**
     * 加密密码
     */
    public static final String KEY = "REPLACE_WITH_KEY";
    public static final String IV = "1234567812345678";
    private static final String CipherMode = "AES/CBC/PKCS5Padding";


    /**
     * 加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data) {
        return encrypt(data, KEY, IV);
    }

    /**
     * 解密
     *
     * @param data
     * @return
     */
    public static String decrypt(String data) {
        return decrypt(data, KEY, IV);
    }

    /**
     * 加密
     *
     * @param data
     * @param key
     * @param iv
     * @return
     */
    public static String encrypt(String data, String key, String iv) {
        // A null input throws here and is caught, leaving Bytes null; the cipher step then fails
        // too, so the result is an empty string.
        byte[] Bytes = null;
        try {
            Bytes = data.getBytes("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(CipherMode);
            // A new Cipher is created on every call, so no cipher state carries over between
            // calls.
            cipher.init(Cipher.ENCRYPT_MODE, createKey(key), createIV(iv));
            encrypted = cipher.doFinal(Bytes);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Example: a 5-byte input pads to one 16-byte block, giving 32 hex characters. A 16-byte
        // input gets a full extra padding block, giving 64.
        return encrypted == null ? "" : byte2hex(encrypted);
    }

    /**
     * 解密
     *
     * @param data
     * @param key
     * @param iv
     * @return
     */
    public static String decrypt(String data, String key, String iv) {
        byte[] bytes = null;
        try {
            // Null or one-character input gives an empty array, and a non-hex pair throws and
            // leaves bytes null; either way doFinal then fails and the method returns null.
            bytes = hex2byte(data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] original = null;
        try {
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, createKey(key), createIV(iv));
            original = cipher.doFinal(bytes);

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
     * 密码格式化	密码长度必须为16个字符
     *
     * @param strKey
     * @return
     */
    private static SecretKeySpec createKey(String strKey) {
        // Example: "abc" becomes "abc" followed by thirteen '0' characters, and a 20-character key
        // keeps its first 16. The length rule counts chars, not bytes, so non-ASCII characters
        // give more than 16 key bytes.
        if (strKey == null) {
            strKey = "";
        }
        StringBuffer sb = new StringBuffer(16);

        sb.append(strKey);

        while (sb.length() < 16) {
            sb.append("0");
        }

        if (sb.length() > 16) {
            sb.setLength(16);

        }

        byte[] data = null;

        try {
            data = sb.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(data, "AES");
    }

    /**
     * 偏向量格式化	偏向量必须是16个字节
     *
     * @param strIV
     * @return
     */
    private static IvParameterSpec createIV(String strIV) {
        // Follows the same 16-character rule as createKey. CBC needs exactly 16 IV bytes, so
        // non-ASCII characters that lengthen the UTF-8 bytes make cipher init fail.
        if (strIV == null) {
            strIV = "";
        }
        StringBuffer sb = new StringBuffer(16);

        sb.append(strIV);

        while (sb.length() < 16) {
            sb.append("0");

        }
        if (sb.length() > 16) {
            sb.setLength(16);

        }

        byte[] data = null;

        try {
            data = sb.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return new IvParameterSpec(data);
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
            // Masking with 0xFF maps negative bytes to 0 through 255, and one-digit results get a
            // leading zero. So 0x0A gives "0A" after upper-casing, and byte -1 gives "FF".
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

        // Reads pairs from the start and ignores a trailing odd character, so "ABC" gives the
        // single byte 0xAB.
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
