/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.CannedAccessControlList (no registry
 * serves the AWS SDK): the canned ACLs the app asks for, each with its x-amz-acl header value.
 */
package com.amazonaws.services.s3.model;

/**
 * A predefined access control list for an uploaded object.
 */
public enum CannedAccessControlList {

    PublicRead("public-read");

    private final String headerValue;

    CannedAccessControlList(String headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * The value of the x-amz-acl header for this ACL.
     */
    @Override
    public String toString() {
        return headerValue;
    }
}
