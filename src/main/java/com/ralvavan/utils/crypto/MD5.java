/*
 * Hashes a string with MD5 and returns the digest as lower-case hex.
 */
package com.ralvavan.utils.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5 {

    /**
     * The MD5 of the UTF-8 bytes of value, as 32 lower-case hex digits.
     */
    public static String getHashString(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each signed byte 0 to 255, so -1 gives "ff", and 16
                // bytes give 32 digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // The failure is rethrown unchecked, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
