/*
 * Shared entry point that starts one S3UploadAsyncTask for each file to be uploaded.
 */
package com.talnoria.esocialbike.mobileapp.util.upload;

import java.io.File;
import java.util.List;

public class UploadFacade {

    private static UploadFacade instance;

    private UploadFacade() {
    }

    public static UploadFacade getInstance() {
        if (instance == null) {
            instance = new UploadFacade();
        }
        return instance;
    }

    /**
     * credentialA, credentialB and credentialC are used as the access key, secret key and session
     * token, in that order.
     */
    public void uploadS3(File file, String fileName, String credentialA, String credentialB, String credentialC, String bucket, String path, S3UploadAsyncTask.S3UploadListener listener) {
        new S3UploadAsyncTask(file, fileName)
                .withListener(listener)
                .withBucket(bucket)
                .withPath(path)
                .withCredentials(credentialA, credentialB, credentialC)
                .build()
                .execute();
    }

    public void uploadS3(List<File> files, List<String> fileNames, String accesskey, String secretKey, String token, String bucket, String path, S3UploadAsyncTask.S3UploadListener listener) {
        if (files.size() > 0) {
            // Names are matched to files by index, so fileNames must be at least as long as files;
            // all tasks share one listener and tell files apart by the callback arguments.
            for (int i = 0; i < files.size(); i++) {
                uploadS3(files.get(i), fileNames.get(i), accesskey, secretKey, token, bucket, path, listener);
            }
        }
    }
}
