package com.talnoria.esocialbike.mobileapp.lib.rest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the request text for the REST authentication headers with HMAC-SHA256.
 */
public final class HMAC {

    private static final String ALGORITHM = "HmacSHA256";

    private HMAC() {
    }

    /**
     * @param message the text to sign
     * @param key     the secret key
     * @return the HMAC-SHA256 of the UTF-8 message under the UTF-8 key, as lowercase hex
     */
    public static String getSignature(String message, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] hash = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
