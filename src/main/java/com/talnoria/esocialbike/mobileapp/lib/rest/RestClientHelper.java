/*
 * Runs one HTTP request off the main thread and delivers its outcome to a Handler as a message.
 * doInBackground unpacks six positional parameters and picks one of two sendRequest overloads,
 * which differ in how they build the HMAC signature header, in timeouts and in headers. Both
 * overloads open the connection and either write the JSON as the body for POST and PUT or turn it
 * into a query string otherwise, then pass the connection to parseResponse. The result is a String
 * (JSON text or a status code as text), a byte array for JPEG images, or null, and onPostExecute
 * hands it to the handler.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that performs a REST request and posts the response to a handler.
 */

public class RestClientHelper extends AsyncTask<Object, Object, Object> {
    
    /**
     * Header that carries the same seconds value placed in the signed message.
     */
    public static final String  X_HMAC_DATE     =   "X-HMAC-Date";
    public static final String  AUTHORIZATION   =   "Authorization";
    public static final String  ACCEPT          =   "Accept";
    /**
     * Marker searched for in the URL when signing; the signed path starts at its first occurrence,
     * so a signed URL without it makes substring(-1) throw.
     */
    public static final String  REST            =   "rest/";

    /**
     * Set once in the constructor and used without a null check in onPostExecute.
     */
    private Handler handler;

    /**
     * The what code of the message posted by onPostExecute, so a receiving handler can tell it
     * apart.
     */
    protected static final int RESPONSE_RECEIVED   =   0;

    public RestClientHelper(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // Params must hold at least six elements in this order: method, URL, JSONObject, OAuth
        // flag, secret key, public key. String.valueOf turns a null key or public key into the
        // text "null", which the checks below compare against.
        String method         =   String.valueOf(params[0]);
        String url            =   String.valueOf(params[1]);
        // Both overloads call toString or keys on this object for every method, so it must not be
        // null.
        JSONObject json       =   (JSONObject) params[2];
        // Parsed from the text form, so a Boolean true or the string "true" in any case enables
        // signing; anything else, null included, gives false.
        boolean isOAuth       =   Boolean.parseBoolean(String.valueOf(params[3]));
        String key            =   (String.valueOf(params[4]));
        String publicKey      =   (String.valueOf(params[5]));

        Object response = null;

        // Both keys absent or both present: the overload that uses the public key, with isOAuth as
        // given. With both absent and isOAuth true, the text "null" is used as both keys.
        if ((publicKey.equals("null") && key.equals("null")) || (!publicKey.equals("null") && !key.equals("null")))
        {
            response = sendRequest(method, url, json, isOAuth, key, publicKey);
        }
        else if (publicKey.equals("null") && !key.equals("null"))
        {
            // Only the secret key present: the five-argument overload always signs, whatever
            // isOAuth says. A public key without a secret key matches no branch, so null is
            // returned and posted.
            response = sendRequest(method, url, json, true, key);
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground; the result, possibly null, becomes the
        // message obj.
        handler.obtainMessage(RESPONSE_RECEIVED, result).sendToTarget();
    }


    /**
     * Signs with both keys: the message is the upper-cased method, the path from "rest/", the time
     * in seconds and the public key, joined by newlines. Uses 30-second timeouts. Failures are
     * logged and turned into "500" or "503" text, the same text parseResponse gives for those
     * server codes.
     */
    protected Object sendRequest(String method, String url, JSONObject json, boolean isOAuth, String key, String publicKey)
    {
        Object response     =   null;
        String json_         =   null;

        // configure the request
        HttpURLConnection urlConnection = null;

        try {
            // Compared case-insensitively; any other method, GET or DELETE alike, goes down the
            // query-string branch.
            if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
                // Create JSON file
                json_           =   json.toString();

                // Create connection
                URL url_        =   new URL(url);
                urlConnection   =   (HttpURLConnection) url_.openConnection();

                // Configure connection
                if (isOAuth) {
                    final String  CRLF    =   "\n";

                    String resourcePath =   url.substring(url.indexOf(REST));
                    String message;
                    String signature;

                    long rawTime            =   System.currentTimeMillis();
                    // Integer division drops the milliseconds, e.g. 1234567 ms gives 1234; the
                    // same value goes into the message and the X-HMAC-Date header.
                    long time               =   rawTime / 1000;

                    // Create message string
                    message = method.toUpperCase(Locale.getDefault()) + CRLF
                            + resourcePath + CRLF
                            + time + CRLF
                            + publicKey;

                    signature   = HMAC.getSignature(message, key);
                    // The HMAC result is prefixed with the public key and a colon, then
                    // Base64-encoded without line breaks so it fits in one header value.
                    signature   = Base64.encodeToString(String.format("%s:%s", publicKey, signature).getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestProperty(X_HMAC_DATE, String.valueOf(time));
                    urlConnection.setRequestProperty(AUTHORIZATION, "Basic : " + signature);
                }
                // Request properties and the method must be set before getOutputStream, which
                // connects; after that HttpURLConnection rejects them.
                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                // Add JSON
                urlConnection.setDoOutput(true);
                OutputStream postStream = urlConnection.getOutputStream();
                postStream.write(json_.getBytes());
                postStream.flush();
                postStream.close();
                // Already connected by getOutputStream, so this call has no further effect; the
                // response is read in parseResponse.
                urlConnection.connect();
            } else {
                // A JSONException from json.get is mapped to "500" in the catch below.
                Iterator<String> iter = json.keys();
                Object value;

                if (json.length() > 0) {
                    // Each value is URL-encoded as UTF-8, with spaces as %20.
                    // Example: base/rest/x with {"a":1,"b":"p q"} gives base/rest/x?a=1&b=p%20q,
                    // in json.keys() order.
                    url += "?";
                }

                while (iter.hasNext()) {
                    String key_ = iter.next();
                    value = json.get(key_);

                    url += key_ + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
                    url += "&";
                }

                // Drops the trailing "&" left by the loop; with no keys no "?" was added and
                // nothing is cut.
                if (json.length() > 0) {
                    url = url.substring(0, url.length() - 1);
                }

                // Catches spaces in the base URL or in keys, which are not encoded; values already
                // had theirs turned into %20.
                url=url.replace(" ", "%20");

                URL url_        = new URL(url);
                urlConnection   = (HttpURLConnection) url_.openConnection();

                // Configure connection
                if (isOAuth) {
                    final String  CRLF    =   "\n";

                    String resourcePath =   url.substring(url.indexOf(REST));

                    // The path is cut at "?" so the query string is not signed: "rest/x?a=1" gives
                    // "rest/x". resourcePath already starts with "rest/", so its indexOf is 0.
                    String parameters       = (resourcePath.contains("?") == true) ? resourcePath.substring(resourcePath.indexOf(REST), resourcePath.indexOf("?")) : resourcePath;
                    String message;
                    String signature;

                    long rawTime            =   System.currentTimeMillis();
                    long time               =   rawTime / 1000;

                    // Create message string
                    message = method.toUpperCase(Locale.getDefault()) + CRLF
                            + parameters + CRLF
                            + time + CRLF
                            + publicKey;

                    signature   = HMAC.getSignature(message, key);
                    signature   = Base64.encodeToString(String.format("%s:%s", publicKey, signature).getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestProperty(X_HMAC_DATE, String.valueOf(time));
                    urlConnection.setRequestProperty(AUTHORIZATION, "Basic : " + signature);
                }
                urlConnection.setRequestProperty("Connection", "keep-alive");
                // No Content-Type here, since no body is sent; Accept lists the two types
                // parseResponse can read.
                urlConnection.setRequestProperty(ACCEPT, "application/json,image/jpeg");

                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                urlConnection.connect();
            }

            // Check response body for errors
            response = parseResponse(urlConnection);

            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed, such as one without a protocol, is reported as "500",
            // the same text as a server error.
            TalnoriaLogger.logError("eSocialBike Rest Client", "MalformedURLException", e);

            // Malformed URL - 500
            response = String.valueOf(500);
        }
        catch (ConnectException e)
        {
            // ConnectException and UnknownHostException are IOException subclasses, so these
            // catches must stay ahead of the IOException one or the code would not compile.
            TalnoriaLogger.logError("eSocialBike Rest Client", "Server Status 503 Connection Refused", e);

            // Connection refused - 503
            response = String.valueOf(503);
        }
        catch (UnknownHostException e)
        {
            TalnoriaLogger.logError("eSocialBike Rest Client", "Server Status 503 Unknown Host Exception", e);

            // Unknown host - 503
            response = String.valueOf(503);
        }
        catch(IOException e)
        {
            // Any other I/O failure, including a timeout after 30 seconds, becomes "503".
            TalnoriaLogger.logError("eSocialBike Rest Client", "IOException ", e);

            // I/O error - 503
            response = String.valueOf(503);
        }
        catch (JSONException e)
        {
            TalnoriaLogger.logError("eSocialBike Rest Client", "JSONException", e);

            // JSON error - 500
            response = String.valueOf(500);
        }
        finally
        {
            // Releases the connection on failure paths too; it is still null when new URL or
            // openConnection threw first.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Signs with the secret key only: the message is the upper-cased method, the full URL and the
     * time in seconds, joined by "|", and the header is "Basic " plus the Base64 of the HMAC
     * result. Uses 10-second timeouts and disables caches. Every IOException or JSONException
     * becomes "500".
     */
    protected Object sendRequest(String method, String url, JSONObject json, boolean isOAuth, String key) {
        Object response     =   null;
        String json_         =   null;

        // configure the request
        HttpURLConnection urlConnection = null;

        try {
            if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
                // Create JSON file
                json_           =   json.toString();

                // Create connection
                URL url_        =   new URL(url);
                urlConnection   =   (HttpURLConnection) url_.openConnection();

                // Configure connection
                if (isOAuth) {
                    final String  SEPARATOR    =   "|";

                    String message;
                    String signature;

                    long rawTime            =   System.currentTimeMillis();
                    long time               =   rawTime / 1000;

                    // Create message string
                    message = method.toUpperCase(Locale.getDefault()) + SEPARATOR
                            + url_.toString() + SEPARATOR
                            + time;

                    signature   = HMAC.getSignature(message, key);
                    // Formatting with "%s" leaves the signature unchanged; only the HMAC output is
                    // encoded, without the public key.
                    signature   = Base64.encodeToString(String.format("%s", signature).getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestProperty(X_HMAC_DATE, String.valueOf(time));
                    urlConnection.setRequestProperty(AUTHORIZATION, "Basic " + signature);
                }
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                urlConnection.setRequestProperty(ACCEPT, "*/*");
                urlConnection.setUseCaches(false);

                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                // Add JSON
                urlConnection.setDoOutput(true);
                OutputStream postStream = urlConnection.getOutputStream();
                postStream.write(json_.getBytes());
                postStream.flush();
                postStream.close();
                urlConnection.connect();

            } else {
                Iterator<String> iter = json.keys();
                Object value;

                // The query string is built as in the six-argument overload, with the same
                // encoding.
                if (json.length() > 0) {
                    url += "?";
                }

                while (iter.hasNext()) {
                    String key_ = iter.next();
                    value = json.get(key_);

                    url += key_ + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
                    url += "&";
                }

                if (json.length() > 0) {
                    url = url.substring(0, url.length() - 1);
                }

                url=url.replace(" ", "%20");

                URL url_        = new URL(url);
                urlConnection   = (HttpURLConnection) url_.openConnection();

                // Configure connection
                if (isOAuth) {
                    final String  SEPARATOR    =   "|";

                    String message;
                    String signature;

                    long rawTime            =   System.currentTimeMillis();
                    long time               =   rawTime / 1000;

                    // Create message string
                    message = method.toUpperCase(Locale.getDefault()) + SEPARATOR
                            + url_.toString() + SEPARATOR
                            + time;

                    // Unlike the other overload, the signed text here is the whole URL after query
                    // building and space replacement, so the query is part of the signature.
                    signature   = HMAC.getSignature(message, key);
                    signature   = Base64.encodeToString(String.format("%s", signature).getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestProperty(X_HMAC_DATE, String.valueOf(time));
                    urlConnection.setRequestProperty(AUTHORIZATION, "Basic " + signature);
                }
                // No Content-Type on this branch, since no body is written.
                urlConnection.setRequestProperty(ACCEPT, "*/*");
                urlConnection.setUseCaches(false);

                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                urlConnection.connect();
            }

            // Check response body for errors
            response = parseResponse(urlConnection);

            urlConnection.disconnect();
        } catch (IOException | JSONException e) {
            // Every failure here, connection refused and unknown host included, becomes "500",
            // where the other overload gives "503".
            TalnoriaLogger.logError("eSocialBike Rest Client", "Exception occured: ", e);

            // Error - 500
            response = String.valueOf(500);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Turns the response into the value posted to the handler: body text or bytes for 200 and 201,
     * null for 204 or for 200/201 with another content type, and the status code as text
     * otherwise. getResponseCode sends the request if not yet sent, and its IOException propagates
     * to the caller's catch.
     */
    private Object parseResponse(HttpURLConnection res) throws IOException {
        BufferedReader reader;
        String jsonStr = "";
        String output;
        Object response = null;

        int responseCode = res.getResponseCode();

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:     // 200 - Standard response OK, with content;
            case HttpURLConnection.HTTP_CREATED:     // 201 - Content creation OK;
                // The JSON content type is matched by prefix, so parameters such as
                // "application/json; charset=utf-8" are accepted. The image type is compared
                // exactly; any other type leaves the response null.
                if (res.getContentType() != null && res.getContentType().startsWith("application/json")) {
                    // Reads with the platform default charset; each line gets "\n" appended, so a
                    // one-line body "{}" becomes "{}\n" and an empty body gives "".
                    reader = new BufferedReader(new InputStreamReader(res.getInputStream()));
                    while ((output = reader.readLine()) != null) {
                        jsonStr += output + "\n";
                    }
                    reader.close();

                    response = jsonStr;
                } else if ("image/jpeg".equals(res.getContentType())) {
                    // Reads one byte at a time into boxed Bytes, then copies them into an array; a
                    // 3-byte body ends as a byte[3].
                    List<Byte> byteList =   new ArrayList<>();
                    InputStream is      =   res.getInputStream();

                    int temp    =   0;

                    while ((temp = is.read()) != -1) {
                        byteList.add((byte) temp);
                    }
                    is.close();

                    byte[] byteArray = new byte[byteList.size()];

                    int i = 0;

                    for (Byte b : byteList) {
                        byteArray[i++] = b;
                    }

                    response = byteArray;
                }
                break;
            // Leaves the response null, the same as a 200 with an unknown content type.
            case HttpURLConnection.HTTP_NO_CONTENT: // 204 - Standard response OK, with no content;
                break;
            // These four cases differ from default only by the log line; each returns the code as
            // text, e.g. "404".
            case 401:   // Unauthorized
                TalnoriaLogger.logVerbose("eSocialBike Rest Client", "Server Status 401 Unauthorized");

                response = String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED);
                break;
            case 404:   // Not found
                TalnoriaLogger.logVerbose("eSocialBike Rest Client", "Server Status 404 Not Found");

                response = String.valueOf(HttpURLConnection.HTTP_NOT_FOUND);
                break;
            case 405:   // Method Not Allowed
                TalnoriaLogger.logVerbose("eSocialBike Rest Client", "Server Status 405 Method Not Allowed");

                response = String.valueOf(HttpURLConnection.HTTP_BAD_METHOD);
                break;
            case 500:   // Internal Error
                TalnoriaLogger.logVerbose("eSocialBike Rest Client", "Server Status 500 Internal Server Error");

                response = String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR);
                break;
            // Any other status, including a 503 from the server, returns its number as text, e.g.
            // "403".
            default:
                response = String.valueOf(responseCode);
                break;
        }

        return response;
    }
}
