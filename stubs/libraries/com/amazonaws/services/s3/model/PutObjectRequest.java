/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.PutObjectRequest (no registry serves
 * the AWS SDK): it keeps the bucket, key, file and canned ACL it is given.
 */
package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * A request to upload one file to a bucket under a key.
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private CannedAccessControlList cannedAcl;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public PutObjectRequest withCannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public CannedAccessControlList getCannedAcl() {
        return cannedAcl;
    }
}
