/*
 * Stand-in for the AWS SDK's com.amazonaws.AmazonClientException (no registry serves the AWS SDK):
 * the error the S3 client stand-in throws when a request fails.
 */
package com.amazonaws;

/**
 * A request to an AWS service could not be made or was refused.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
