/*
 * Stand-in for the AWS SDK's S3 client com.amazonaws.services.s3.AmazonS3Client (no registry serves
 * the AWS SDK). It really uploads: putObject sends the file's bytes in an HTTP PUT to
 * <endpoint>/<bucket>/<key>, with the canned ACL in x-amz-acl and the session token in
 * x-amz-security-token (requests are not signed). The endpoint is the system property
 * "com.amazonaws.services.s3.endpoint" when set (for example the backend stand-in), otherwise the
 * S3 endpoint of the region set, https://s3.<region>.amazonaws.com.
 */
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Client of the S3 object store.
 */
public class AmazonS3Client {

    /**
     * System property that, when set, replaces the region's endpoint.
     */
    public static final String ENDPOINT_PROPERTY = "com.amazonaws.services.s3.endpoint";

    private final BasicSessionCredentials credentials;
    private String endpoint = "https://s3.amazonaws.com";

    public AmazonS3Client(BasicSessionCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Sends the following requests to the S3 endpoint of the given region.
     */
    public void setRegion(Region region) {
        endpoint = "https://s3." + region.getName() + ".amazonaws.com";
    }

    /**
     * Uploads the request's file to its bucket and key; blocks until the server answers.
     *
     * @throws AmazonClientException if the request cannot be sent or the server answers with an
     *                               error status
     */
    public void putObject(PutObjectRequest request) {
        String base = System.getProperty(ENDPOINT_PROPERTY, endpoint);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(base + "/" + request.getBucketName() + "/" + request.getKey());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.getFile().length());
            String contentType = URLConnection.guessContentTypeFromName(request.getKey());
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            if (request.getCannedAcl() != null) {
                connection.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
            }
            if (credentials.getSessionToken() != null) {
                connection.setRequestProperty("x-amz-security-token", credentials.getSessionToken());
            }
            try (InputStream in = new FileInputStream(request.getFile());
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new AmazonClientException("Upload of " + url + " refused, status code " + status);
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
