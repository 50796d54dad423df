/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if
 * anything throws, a null input included.
 */
package com.brabevex.sdk.utils;

import java.security.MessageDigest;

public class MD5Util {
    public static String getMD5(String md5Str) {

        final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed as that
            // charset encodes it.
            digest.update(md5Str.getBytes());
            byte[] destBytes = digest.digest();
            int length = destBytes.length;
            char[] str = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte b = destBytes[i];
                // The byte is sign-extended to int and the mask keeps only its high nibble: 0xAB
                // gives 'a' here and 'b' on the next line.
                str[k++] = hex[b >>> 4 & 15];
                str[k++] = hex[b & 15];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
