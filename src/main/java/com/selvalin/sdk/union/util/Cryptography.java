/*
 * Hex-encodes MD5 digests; PayManager uses it to sign orders with the app key appended.
 */
package com.selvalin.sdk.union.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography {
    /**
     * @return the md5 digest of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String md5(String plainText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                // Masking widens the byte to an int from 0 to 255, so byte -1 prints as ff and
                // byte 5 as 05.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
