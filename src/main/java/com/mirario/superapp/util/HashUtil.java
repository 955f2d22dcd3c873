package com.mirario.superapp.util;

import java.security.MessageDigest;

public class HashUtil {

    public enum HashType {
        MD5
    }

    /**
     * 字符串的 hash 值（小写十六进制）
     */
    public static String GetHashCode(String s, String type) {
        try {
            byte[] digest = MessageDigest.getInstance(type).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
