/*
 * Computes MD5 digests and renders the 16 bytes as 32 lower-case hex characters. The string
 * overload encodes UTF-8 first, and the file overload reads the file in 8 KB blocks so a large
 * file is never held in memory whole.
 */
package com.valrovan.official.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string (UTF-8), a byte array or a file's contents.
 */
public class Md5Util {

    public static String getMd5(String str) {
        return getMd5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMd5(byte[] bytes) {
        MessageDigest md = newDigest();
        md.update(bytes);
        return hex(md.digest());
    }

    public static String getMd5(File file) throws IOException {
        MessageDigest md = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at end of stream, when read returns -1.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        return hex(md.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns byte -1 into 255, written as "ff"; %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
