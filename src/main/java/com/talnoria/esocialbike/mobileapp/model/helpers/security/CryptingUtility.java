package com.talnoria.esocialbike.mobileapp.model.helpers.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into the form the server and the stored user keep: its SHA-256 hash.
 */
public final class CryptingUtility {

    private CryptingUtility() {
    }

    /**
     * @return the SHA-256 of the UTF-8 text, as lowercase hex
     */
    public static String cryptString(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
