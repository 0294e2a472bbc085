/*
 * Downloads a URL to a file path in a background IntentService and reports percentage progress
 * through a ResultReceiver. download packs the URL, target path and receiver into intent extras
 * and starts the service. onHandleIntent reads them back under the same keys, then copies the
 * stream in 1024-byte chunks. After each chunk it sends an UPDATE_PROGRESS bundle whenever the
 * content length is known, and a final progress of 100 only on success.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadService extends IntentService {

    /**
     * Result code for every bundle sent to the receiver; callers compare against it to recognise
     * progress messages.
     */
    public static final int UPDATE_PROGRESS = 8344;

    public DownloadService() {
        super("DownloadService");
    }

    public static void download(Context context, String url, String path, ResultReceiver receiver) {
        Intent intent = new Intent(context, DownloadService.class);
        // The extra keys "url", "filename" and "receiver" must match the keys read in
        // onHandleIntent.
        intent.putExtra("url", url);
        intent.putExtra("filename", path);
        intent.putExtra("receiver", receiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("filename");

        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        InputStream input = null;
        OutputStream output = null;
        try {
            URL u = new URL(url);
            URLConnection ucon = u.openConnection();
            ucon.connect();

            // getContentLength returns -1 when the server sends no length; then no per-chunk
            // progress is sent and only the final 100 arrives.
            int fileLength = ucon.getContentLength();

            // download the file
            input = new BufferedInputStream(ucon.getInputStream());
            output = new FileOutputStream(fileName);

            byte data[] = new byte[1024];
            // Kept as long so total * 100 does not overflow int on files over about 21 MB.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // written before its progress is reported: at 100 the receiver reads the whole file
                output.write(data, 0, count);

                Bundle resultData = new Bundle();
                if (fileLength > 0) {
                    // Example: after 512 of 2048 bytes, 512 * 100 / 2048 = 25 is sent.
                    resultData.putInt("progress" ,(int) (total * 100 / fileLength));
                    receiver.send(UPDATE_PROGRESS, resultData);
                }
            }

            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the final 100, so on an I/O failure the receiver gets no
            // completion message.
            return;
        } finally {
            // Also runs on the failure path, closing whichever streams were opened before the
            // exception.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }

        // This final 100 is sent after the try block, only when the download completed.
        Bundle resultData = new Bundle();
        resultData.putInt("progress" ,100);
        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
