/*
 * Hashes raw bytes into a lowercase SHA-1 hex string.
 */
package com.xiaomi.gamecenter.wxwap.monitor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtil {

    // Lowercase hex of the SHA-1 digest: always 40 characters.
    static String encode(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            // Signum 1 reads the digest as unsigned, and %040x pads with leading zeros, so a
            // digest starting with zero bytes still gives 40 characters.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
