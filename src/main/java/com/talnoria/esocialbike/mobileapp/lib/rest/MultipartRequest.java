/*
 * Builds a multipart/form-data body in memory on each getBody call. The text fields from getParams
 * come first, then the files from getByteData, each as one part. The response is delivered
 * unchanged to the listener. Subclasses supply content by overriding getParams and getByteData.
 * Headers passed to the constructor replace Volley's defaults entirely.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that sends its text parameters (getParams) and its files (getByteData) as a
 * multipart/form-data body, and hands the raw network response to its listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * The time-based boundary is fixed per request, so getBodyContentType and getBody always agree
     * on it; it must not occur inside any part's content.
     */
    private final String boundary = "esb-" + System.currentTimeMillis();
    private final Map<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Map<String, String> headers,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * @return the files to send, by part name; null sends none
     */
    protected Map<String, DataPart> getByteData() {
        // The default sends no files, so the body holds only text fields and the closing boundary.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's own headers rather than sending none.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Each text part is "--boundary", a Content-Disposition line naming the field, a
            // text/plain header, a blank line, then the value. For example, name=Ann gives
            // "--esb-…\r\nContent-Disposition: form-data; name=\"name\"\r\nContent-Type:
            // text/plain; charset=UTF-8\r\n\r\nAnn\r\n".
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(body, param.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> part : data.entrySet()) {
                    DataPart file = part.getValue();
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + part.getKey()
                            + "\"; filename=\"" + file.fileName + "\"" + LINE_END);
                    write(body, "Content-Type: " + file.type + LINE_END + LINE_END);
                    // File bytes are copied raw, with no encoding; the CRLF after them ends the
                    // part before the next boundary.
                    body.write(file.content);
                    write(body, LINE_END);
                }
            }
            // The closing delimiter adds two trailing hyphens, which tells the server no more
            // parts follow.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // The IOException comes from the stream's signature and is rethrown unchecked, so
            // getBody keeps Volley's signature.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response counts as success here, and cache metadata comes from the response
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body: its name, bytes and content type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
