/*
 * Streams a file through an MD5 digest to get a hex fingerprint, and takes the extension from a
 * file name; both return an empty string instead of throwing.
 */
package org.wx.share.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件内容的 MD5，32 位小写十六进制；文件读不了时为空串
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths fail isFile, so they return an empty string without
        // opening a stream.
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB blocks, so even large files are never loaded whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, e.g. 0x0a becomes "0a", so the 16 digest bytes
                // always make 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 扩展名（不含点，小写），如 "a.MP3" 为 "mp3"；没有扩展名时为空串
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // Names such as "readme" or "a." have no extension and give an empty string.
        if (dot < 0 || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1).toLowerCase();
    }
}
