/*
 * One static helper that hashes text with MD5 and writes the 16 digest bytes as 32 lower-case hex
 * characters.
 */
package com.rennoNix.app.ljbb.utils.weipay;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * MD5 of the text's bytes in the given charset, as lower-case hex.
     */
    public static String MD5Encode(String text, String charset) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff makes the byte unsigned so %02x prints two digits; for example, byte -1
                // prints as ff instead of ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset name, a missing MD5 provider or null text becomes a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
