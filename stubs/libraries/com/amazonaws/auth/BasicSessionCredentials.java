/*
 * Stand-in for the AWS SDK's com.amazonaws.auth.BasicSessionCredentials (no registry serves the AWS
 * SDK): it keeps the temporary credentials it is given.
 */
package com.amazonaws.auth;

/**
 * Temporary credentials: access key, secret key and session token.
 */
public class BasicSessionCredentials {

    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    public BasicSessionCredentials(String awsAccessKey, String awsSecretKey, String sessionToken) {
        this.accessKey = awsAccessKey;
        this.secretKey = awsSecretKey;
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
