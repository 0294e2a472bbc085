package com.talnoria.esocialbike.mobileapp.services.rest.response;

/**
 * Temporary credentials to upload pictures to the S3 bucket, with the file names to give them
 * and the folder to put them in.
 */
public class PicS3TokenResponse {

    private String accessKeyId;

    private String baseUploadFolder;

    private String bucketName;

    private String[] ids;

    private String secretAccessKey;

    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getBaseUploadFolder() {
        return baseUploadFolder;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String[] getIds() {
        return ids;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
