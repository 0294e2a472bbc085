/*
 * Uploads one file to an S3 bucket on a background thread. The caller sets the credentials,
 * bucket, path and optional region and listener with the with* methods, then calls build to create
 * the client, and only then execute, because doInBackground uses the client build made. The object
 * key is formed from the path and file name, and the object is stored with public-read access.
 * Errors are reported to the listener from the worker thread and recorded in failed, which then
 * stops the completion and progress callbacks.
 */
package com.talnoria.esocialbike.mobileapp.util.upload;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class S3UploadAsyncTask extends AsyncTask<Object[], Integer, Long> {

    private AmazonS3Client s3Client;
    private BasicSessionCredentials credentials;
    private File file;
    private String fileName;
    private S3UploadListener listener;
    /**
     * Defaults to EU_WEST_1; withRegion only takes effect if it is called before build.
     */
    private Region region = Region.getRegion(Regions.EU_WEST_1);
    private String accessKey;
    private String secretKey;
    private String token;
    private String bucket;
    private String path;
    /**
     * Written in doInBackground and read afterwards in onPostExecute and onProgressUpdate.
     */
    private boolean failed;

    public S3UploadAsyncTask(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
        this.failed = false;
    }

    /**
     * The current key, secret and token values are copied into the client here, so with* calls
     * made after build do not change the client.
     */
    public S3UploadAsyncTask build() {
        credentials = new BasicSessionCredentials(accessKey, secretKey, token);
        s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(this.region);
        return this;
    }

    public S3UploadAsyncTask withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public S3UploadAsyncTask withBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public S3UploadAsyncTask withCredentials(String accessKey, String secretKey, String token) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.token = token;
        return this;
    }

    public S3UploadAsyncTask withListener(S3UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public S3UploadAsyncTask withPath(String path) {
        this.path = path;
        return this;
    }

    public S3UploadAsyncTask withRegion(Regions region) {
        this.region = Region.getRegion(region);
        return this;
    }

    public S3UploadAsyncTask withSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public S3UploadAsyncTask withToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    protected Long doInBackground(Object[]... params) {
        try {

            if (this.file != null) {
                // For example, path "rides/7" and fileName "photo" give the key
                // "rides/7/photo.jpeg".
                String key = this.path + "/" + this.fileName + ".jpeg";
                PutObjectRequest por = new PutObjectRequest(this.bucket, key, file).withCannedAcl(CannedAccessControlList.PublicRead);
                s3Client.putObject(por);
            } else {
                // With no file, no request is sent and the error callback receives a null
                // exception.
                if (this.listener != null) {
                    this.listener.onS3UploadError(this.file, null);
                }
                failed = true;
            }
        } catch (AmazonClientException e) {
            if (this.listener != null) {
                this.listener.onS3UploadError(this.file, e);
            }
            failed = true;
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onS3UploadError(this.file, null);
            }
            failed = true;
        }
        // The result carries no meaning; success or failure is read from failed.
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            // Completion is reported on the UI thread only when no error path set failed.
            if (!failed) {
                if (this.file != null) {
                    listener.onS3UploadCompleted(this.file, this.fileName);
                } else {
                    listener.onS3UploadCompleted(this.file ,this.fileName);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this.listener != null) {
            if (!failed) {
                this.listener.onS3UploadProgress(progress.length);
            }
        }
    }

    /**
     * The error callback may run on the worker thread, while the completion and progress callbacks
     * run on the UI thread.
     */
    public interface S3UploadListener {

        void onS3UploadCompleted(File file, String fileName);

        void onS3UploadError(File file, @Nullable AmazonClientException e);

        void onS3UploadProgress(Integer progress);
    }
}
