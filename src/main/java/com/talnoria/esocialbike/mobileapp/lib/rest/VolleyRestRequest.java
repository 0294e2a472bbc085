package com.talnoria.esocialbike.mobileapp.lib.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class to make {@link Request} concrete and to allow us to perform the response cast as priority.
 * 
 * @param <T>
 *            The class of the request that will be performed.
 */
public class VolleyRestRequest<T> extends Request<T> {

    /** Constant used to define volley rest request tag. */
    public static final String VOLLEY_REST_REQUEST = "VolleyRestRequest";
    /** Http header for GZIP content encoding. */
    public static final String CONTENT_ENCODING = "Content-Encoding";
    /** Content type definition. */
    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s",
            "utf-8");
    /** Json instance. */
    private final Gson gson = new Gson();
    /** Send that headers if we have to sent it. */
    private final Map<String, String> headers;
    /** Class of the object the response is parsed into. */
    private final Class<T> responseClass;
    /** Response listener. */
    private final Response.Listener<T> listener;
    /** Key for cache. */
    private String cacheKey;
    /** Request Body. */
    private String body;

    /** Holds the priority of the request. */
    private Priority priority;

    /**
     * Make a request and return a parsed object from JSON.
     * 
     * @param method
     *            The type of request to call {@link Method}.
     * @param url
     *            The URL to make the request on.
     * @param responseClass
     *            The class of the object that the json will be returned.
     * @param headers
     *            Header information.
     * @param body
     *            The body of the request in json format.
     * @param cacheKey
     *            A string that will identify the request to be retrieved or identified in the cache
     *            in case it exists.
     * @param listener
     *            Listener to receive the Json response
     * @param errorListener
     *            Error listener with information about the error code received.
     */
    public VolleyRestRequest(int method, String url, Class<T> responseClass, Map<String, String> headers,
            String body, String cacheKey, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
        this.body = body;
        this.cacheKey = cacheKey;
    }

    /**
     * Counts as gzip only when the response has a non-empty header map and its "Content-Encoding"
     * value equals "gzip" in any letter case. Any other value is read as plain text.
     */
    private boolean isGzipEncoded(NetworkResponse response) {
        Map<String, String> headerMap = response.headers;
        return headerMap != null && !headerMap.isEmpty() && headerMap.containsKey(CONTENT_ENCODING)
                && "gzip".equalsIgnoreCase(headerMap.get(CONTENT_ENCODING));
    }

    /**
     * Compress the request body.
     * 
     * @param body
     *            request body
     * @return the gzip compressed body
     * @throws IOException
     *             if cannot compress
     */
    public static byte[] compressRequest(String body) throws IOException {
        // The string length is only a starting capacity for the buffer, which grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(body.length());
        GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream);
        gzip.write(body.getBytes());
        // close() must come before toByteArray(), because it writes the gzip trailer. Without it
        // the bytes are incomplete.
        gzip.close();

        byte result[] = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

    /**
     * Decompress the response.
     * 
     * @param responseData
     *            gzip compressed response
     * @return the decompressed response
     * @throws IOException
     *             if cannot decompress
     */
    protected static byte[] decompressResponse(byte[] responseData) throws IOException {
        // Reads the stream in 8192-byte chunks until end of stream. Input that is not gzip,
        // including an empty array, fails with an IOException.
        ByteArrayInputStream bis = null;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            bis = new ByteArrayInputStream(responseData);
            gzipInputStream = new GZIPInputStream(bis);
            byte[] buf = new byte[8192];
            byteArrayOutputStream = new ByteArrayOutputStream();

            int bytesRead;
            while ((bytesRead = gzipInputStream.read(buf, 0, buf.length)) != -1) {
                byteArrayOutputStream.write(buf, 0, bytesRead);
            }
            // The array is copied out before the finally block closes the streams, so closing
            // cannot change the result.
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // A null body yields an empty array, never null. With null headers the body is sent
        // uncompressed.
        byte[] result = {};
        try {
            if (body != null) {
                // The body is compressed only when the request's own headers ask for gzip, so the
                // server sees a body that matches the header it receives.
                if (headers != null && headers.get(CONTENT_ENCODING) != null
                        && "gzip".equalsIgnoreCase(headers.get(CONTENT_ENCODING))) {
                    result = compressRequest(body);
                } else {
                    result = body.getBytes("utf-8");
                }
            }
        } catch (IOException uee) {
            TalnoriaLogger
                    .logError(VOLLEY_REST_REQUEST, "Unsupported Encoding while trying to get the bytes of " + body
                            + " using gzip ", uee);
            // If compression fails, the body is sent as plain UTF-8. The gzip header is still
            // present.
            try {
                result = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                TalnoriaLogger.logError(VOLLEY_REST_REQUEST, "Unsupported Encoding while trying to get the bytes of "
                        + body + " using " + "utf-8", e);
            }
        }
        return result;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's defaults instead of sending none.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Priority getPriority() {
        // Stays NORMAL until setPriority is called with a non-null value.
        return priority != null ? priority : Priority.NORMAL;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Filled from the response data below. If gzip decoding fails, a ParseError is returned.
        String body = "";
        try {
            if (!isGzipEncoded(response)) {
                // The charset comes from the response's Content-Type. UTF-8 is used when none is
                // given.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            } else {
                byte[] decompresed;
                try {
                    decompresed = decompressResponse(response.data);
                    body = new String(decompresed, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                } catch (IOException e) {
                    // The body cannot be decompressed, so the request fails
                    return Response.error(new ParseError(e));
                }
            }

            // The cache entry is built from the response headers and stored under getCacheKey().
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(gson.fromJson(body, responseClass), entry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Set priority request.
     * 
     * @param priority
     *            Priority.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Compress the request body.
     * 
     * @param content
     *            content to compress
     * @return the gzip compressed body
     * @throws IOException
     *             if cannot compress
     */
    public static byte[] compressRequest(byte[] content) throws IOException {
        // Same as the String overload, but it takes the bytes as given, with no charset
        // conversion.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(content.length);
        GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream);
        gzip.write(content);
        gzip.close();

        byte result[] = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

    @Override
    public String getPostBodyContentType() {
        return "application/json;charset=utf-8";
    }

}
