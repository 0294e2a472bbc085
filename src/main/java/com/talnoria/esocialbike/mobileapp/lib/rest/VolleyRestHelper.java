package com.talnoria.esocialbike.mobileapp.lib.rest;

import app.util.AppHelpers;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache.Entry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRestHelper {

	protected static String TAG = "VolleyRestHelper";
	private RequestQueue requestQueue;
	private static VolleyRestHelper instance;
	public static final String REST = "rest/";
	public static final String X_HMAC_DATE = "X-HMAC-Date";
	public static final String AUTHORIZATION = "Authorization";
	public static final String EXCEPTION_OCCURRED = "Exception occurred: ";

	protected static final int INTERNAL_SERVER_ERROR = 500;
	protected static final int RESPONSE_RECEIVED = 0;
	private String[] servicesToIterate;
	private String[] servicesToIterateAnyHow;
	private String[] servicesToQueue;
	private Map<String, String> headers;
	private boolean btOn = false;
	private boolean activateGzip = false;
	private boolean connectBikeForAdd;
	private String[] doNotCacheServices;
	private String[] oneShotServices;

	/**
	 * Volley singleton.
	 * 
	 * @return the shared VolleyRestHelper
	 */
	public static VolleyRestHelper getInstance() {
		// Created on first use. Every caller shares the same queue, headers and service lists.
		if (null == instance) {
			instance = new VolleyRestHelper();
		}
		return instance;
	}

	public boolean isActivateGzip() {
		return activateGzip;
	}

	public String[] getServicesToIterate() {
		return servicesToIterate;
	}

	public void setServicesToIterate(String[] servicesToIterate) {
		this.servicesToIterate = servicesToIterate;
	}

	public String[] getServicesToQueue() {
		return servicesToQueue;
	}

	public String[] getServicesToIterateAnyHow() {
		return servicesToIterateAnyHow;
	}

	public void setServicesToIterateAnyHow(String[] servicesToIterateAnyHow) {
		this.servicesToIterateAnyHow = servicesToIterateAnyHow;
	}

	public void setServicesToQueue(String[] servicesToQueue) {
		this.servicesToQueue = servicesToQueue;
	}

	public void setActivateGzip(boolean activateGzip) {
		this.activateGzip = activateGzip;
	}

	public boolean isBtOn() {
		return btOn;
	}

	public void setBtOn(boolean btOn) {
		this.btOn = btOn;
	}

	public boolean isConnectBikeForAdd() {
		return connectBikeForAdd;
	}

	public void setConnectBikeForAdd(boolean connectBikeForAdd) {
		this.connectBikeForAdd = connectBikeForAdd;
	}

	public void setOneShotServices(String[] oneShotServices) {
		this.oneShotServices = oneShotServices;
	}

	public void setDoNotCacheServices(String[] doNotCacheServices) {
		this.doNotCacheServices = doNotCacheServices;
	}

	/**
	 * Returns the global request queue, creating it if needed.
	 * 
	 * @param context
	 *            the app context
	 * @return RequestQueue
	 */
	public RequestQueue getRequestQueue(Context context) {
		// The context is used only on the first call; later calls return the existing queue
		// whatever context they pass.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		return requestQueue;
	}

	/**
	 * Add application global request queue.
	 * 
	 * @param <T>
	 *            type of object to be requested
	 * @param context
	 *            the app context
	 * @param request
	 *            the request to be queued
	 */
	public <T> void addToRequestQueue(Context context, Request<T> request) {
		// Untagged requests share TAG, so cancelPendingRequests(TAG) cancels them all together.
		request.setTag(TAG);
		getRequestQueue(context).add(request);
	}

	/**
	 * Add application global request queue.
	 * 
	 * @param <T>
	 *            type of object to be requested
	 * @param context
	 *            the app context
	 * @param request
	 *            the request to be queued
	 * @param tag
	 *            tag to identify the request
	 */
	public <T> void addToRequestQueue(Context context, Request<T> request, String tag) {
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue(context).add(request);
	}

	/**
	 * Cancel all pending requests.
	 * 
	 * @param tag
	 *            the tag which identifies a group of requests to be canceled
	 */
	public void cancelPendingRequests(Object tag) {
		// Before the queue exists there is nothing to cancel. Volley rejects a null tag.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Generate URL with parameters.
	 * 
	 * @param path
	 *            The base path
	 * @param params
	 *            The parameters to be attached to the params
	 * @return URL with parameters
	 */
	public String generateUrlWithParams(String path, final JSONObject params) {
		// Keys follow JSONObject iteration order. Values are percent-encoded, spaces as %20; in the
		// path only spaces are escaped. Example: "rest/find" with {q:"a b", n:2}
		// gives "rest/find?q=a%20b&n=2". With no params the path comes back unchanged apart from
		// spaces.
		String urlWithParams = path;
		Iterator<String> keys = params.keys();

		/* Append question mark */
		if (params.length() > 0) {
			urlWithParams = AppHelpers.concatStrings(urlWithParams, "?");
		}

		/* Generate parameters */
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				urlWithParams += key + "=" + Uri.encode(String.valueOf(params.get(key))) + "&";
			}
			catch (JSONException e) {
				TalnoriaLogger.logError(TAG, EXCEPTION_OCCURRED, e);
			}
		}

		/* Remove last ampersand */
		if (params.length() > 0) {
			// Drops the trailing "&" left by the loop. The length check keeps an empty object from
			// cutting the path.
			urlWithParams = urlWithParams.substring(0, urlWithParams.length() - 1);
		}

		return urlWithParams.replace(" ", "%20");
	}

	/**
	 * Invalidates the cache entry built from a partial key and a token.
	 * 
	 * @param context
	 *            the app context
	 * @param partialKey
	 *            the partial key without the token
	 * @param token
	 *            the token to be added to the key to invalidate the cache
	 */
	public void resetCache(Context context, String partialKey, String token) {
		String cacheKey = partialKey;
		resetCache(context, cacheKey + "_" + token);
	}

	/**
	 * Invalidates cache with a key.
	 * 
	 * @param context
	 *            the app context
	 * @param cacheKey
	 *            the key used to cache the response
	 */
	public void resetCache(Context context, String cacheKey) {
		String totalCacheKey = ApplicationSingleton.getApplication().getServerPath() + cacheKey;

		/* Reset Cache */
		VolleyRestHelper.getInstance().invalidateCache(context, totalCacheKey);
	}

	/**
	 * Invalidate cache with a key.
	 * 
	 * @param context
	 *            the app context
	 * @param cacheKey
	 *            the key used to cache the response
	 */
	public void invalidateCache(Context context, String cacheKey) {
		// fullExpire true keeps the entry but marks it expired. sendVolleyRequest still serves it
		// when resetCache is false.
		getRequestQueue(context).getCache().invalidate(cacheKey, true);
	}

	/**
	 * Remove cache with a key.
	 * 
	 * @param context
	 *            the app context
	 * @param cacheKey
	 *            the key used to cache the response
	 */
	public void removeCache(Context context, String cacheKey) {
		// Deletes the entry outright, so sendVolleyRequest with resetCache false answers 503
		// instead of serving it.
		getRequestQueue(context).getCache().remove(cacheKey);
	}

	/**
	 * Set headers.
	 * 
	 * @param hmacAuth
	 *            Indicates if the HMAC auth must be set
	 * @param verb
	 *            The verb of the method
	 * @param path
	 *            The path
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 */
	public void setHeaders(final boolean hmacAuth, final String verb, final String path, final String userKeyName, final String secretKey) {
		// Rebuilds the shared headers field on every call. Each send method reads that field
		// straight after, so setHeaders and dispatchRequest must stay paired with nothing between
		// them that sets headers again.
		headers = new HashMap<String, String>();

		/* Add CONNECTION headers */
		headers.put("Connection", "keep-alive");

		/* Add CONTENT headers */
		if (isActivateGzip()) {
			/* Add Content-Encoding ONLY on POST and PUT methods */
			if ("POST".equalsIgnoreCase(verb) || "PUT".equalsIgnoreCase(verb)) {
				// Content-Encoding is set only for the verbs whose body is sent here, while
				// Accept-Encoding goes with every verb whenever gzip is on.
				headers.put("Content-Encoding", "gzip");
			}

			headers.put("Accept-Encoding", "gzip");
		}

		/* Add ACCEPT headers */
		headers.put("Accept", "application/json");

		/* Add APP VERSION headers */
		headers.put("ESB-App-Version", "A3.9.0");

		/* Add AUTHENTICATION HMAC */
		if (hmacAuth) {
			final Map<String, String> authTokens = createAuthHeaders(verb, path, userKeyName, secretKey);
			headers.put(X_HMAC_DATE, authTokens.get(X_HMAC_DATE));
			headers.put(AUTHORIZATION, authTokens.get(AUTHORIZATION));
		}
	}

	public void setHeaders(final boolean hmacAuth, final String verb, final String path, final String userKeyName, final String secretKey, final Map<String, String> customHeaders) {
		headers = new HashMap<String, String>();

		/* Add CONNECTION headers */
		headers.put("Connection", "keep-alive");

		/* Add CONTENT headers */
		if (isActivateGzip()) {
			/* Add Content-Encoding ONLY on POST and PUT methods */
			if ("POST".equalsIgnoreCase(verb) || "PUT".equalsIgnoreCase(verb)) {
				headers.put("Content-Encoding", "gzip");
			}

			headers.put("Accept-Encoding", "gzip");
		}

		/* Add ACCEPT headers */
		headers.put("Accept", "application/json");

		/* Add APP VERSION headers */
		headers.put("ESB-App-Version", "A3.9.0");

		/* Add AUTHENTICATION HMAC */
		if (hmacAuth) {
			final Map<String, String> authTokens = createAuthHeaders(verb, path, userKeyName, secretKey);
			headers.put(X_HMAC_DATE, authTokens.get(X_HMAC_DATE));
			headers.put(AUTHORIZATION, authTokens.get(AUTHORIZATION));
		}

		/* Add CUSTOM headers */
		if (customHeaders != null) {
			// Custom headers are added last and replace any default with the same name, Accept,
			// Authorization and X-HMAC-Date included.
			headers.putAll(customHeaders);
		}
	}

	/**
	 * Set multipart headers.
	 * 
	 * @param multipartAuth
	 *            Indicates if the HMAC auth must be set
	 * @param verb
	 *            The verb of the method
	 * @param path
	 *            The path
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 */
	public void setMultipartHeaders(final boolean multipartAuth, final String verb, final String path, final String userKeyName, final String secretKey) {
		// Multipart headers never carry gzip headers, whatever activateGzip says.
		headers = new HashMap<String, String>();

		/* Add CONNECTION headers */
		headers.put("Connection", "keep-alive");

		/* Add ACCEPT headers */
		headers.put("Accept", "application/json");

		/* Add APP VERSION headers */
		headers.put("ESB-App-Version", "A3.9.0");

		if (multipartAuth) {
			final Map<String, String> authTokens = createAuthHeaders(verb, path, userKeyName, secretKey);
			headers.put(X_HMAC_DATE, authTokens.get(X_HMAC_DATE));
			headers.put(AUTHORIZATION, authTokens.get(AUTHORIZATION));
		}
	}

	/**
	 * Create an authentication token.
	 * 
	 * @param verb
	 *            The verb of the method
	 * @param path
	 *            The path
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * 
	 * @return A hash map containing the HMAC-Date and the Authorization tokens
	 */
	private Map<String, String> createAuthHeaders(final String verb, final String path, final String userKeyName, final String secretKey) {
		final Map<String, String> authHeaders = new HashMap<String, String>();

		String method;
		if ("get".equalsIgnoreCase(verb) || "delete".equalsIgnoreCase(verb)) {
			// path must contain "rest/", or indexOf returns -1 and substring throws. The signed
			// method starts at "rest/", so host and any prefix are dropped.
			method = path.substring(path.indexOf(REST));
			if (method.contains("?")) {
				method = method.substring(method.indexOf(REST), method.indexOf("?"));
			}
		}
		else {
			method = path.substring(path.indexOf(REST));
		}

		// Whole seconds, e.g. 1234567 ms gives 1234. The same value goes into the signed text and
		// into X-HMAC-Date, so both must come from this one variable.
		long timestamp = System.currentTimeMillis() / 1000l;

		// The signed text has four lines: upper-cased verb, method, timestamp and user key, e.g.
		// "GET\nrest/user/bikes\n1234\nkey1". The header value is "Basic : " plus Base64 of
		// "userKey:hash" with no line breaks (NO_WRAP).
		final String toSign = verb.toUpperCase(Locale.getDefault()) + "\n" + method + "\n" + timestamp + "\n" + userKeyName;
		final String hash = HMAC.getSignature(toSign, secretKey);
		final String toEncode = String.format("%s:%s", userKeyName, hash);
		final String encode = Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);

		authHeaders.put(X_HMAC_DATE, String.valueOf(timestamp));
		authHeaders.put(AUTHORIZATION, "Basic : " + encode);

		return authHeaders;
	}

	/**
	 * Returns the HMAC authorization tokens for a request.
	 * 
	 * @param verb
	 *            The verb of the method
	 * @param path
	 *            The path
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @return A hash map containing the HMAC-Date and the Authorization tokens
	 */
	public Map<String, String> getAuthorizationTokens(final String verb, final String path, final String userKeyName, final String secretKey) {
		return createAuthHeaders(verb, path, userKeyName, secretKey);
	}

	/**
	 * Sends a Put request with default headers.
	 * 
	 * @param context
	 *            The request context
	 * @param path
	 *            The base path
	 * @param params
	 *            The JSONObject with parameters
	 * @param tag
	 *            The tag for the request
	 * @param hmacAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param priority
	 *            Indicates the priority of this request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 */
	public void sendPutRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler) {
		setHeaders(hmacAuth, "PUT", path, userKeyName, secretKey);
		final String requestBody = params.toString();
		dispatchRequest(context, Method.PUT, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	public void sendPutRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler, final Map<String, String> customHeaders) {
		setHeaders(hmacAuth, "PUT", path, userKeyName, secretKey, customHeaders);
		final String requestBody = params.toString();
		dispatchRequest(context, Method.PUT, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	/**
	 * Sends a Get request with default headers.
	 * 
	 * @param context
	 *            The request context
	 * @param path
	 *            The base path
	 * @param params
	 *            The JSONObject with parameters
	 * @param tag
	 *            The tag for the request
	 * @param hmacAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param priority
	 *            Indicates the priority of this request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 */
	public void sendGetRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler) {
		// The query is appended before signing. createAuthHeaders strips it again for GET, so the
		// signature covers only the path.
		String urlWithParams = generateUrlWithParams(path, params);
		setHeaders(hmacAuth, "GET", urlWithParams, userKeyName, secretKey);
		dispatchRequest(context, Method.GET, urlWithParams, headers, null, tag, priority, replyHandler, 0);
	}

	public void sendGetRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler, final Map<String, String> customHeaders) {
		String urlWithParams = generateUrlWithParams(path, params);
		setHeaders(hmacAuth, "GET", urlWithParams, userKeyName, secretKey, customHeaders);
		dispatchRequest(context, Method.GET, urlWithParams, headers, null, tag, priority, replyHandler, 0);
	}

	/**
	 * Sends a Post request with default headers.
	 * 
	 * @param context
	 *            The request context
	 * @param path
	 *            The base path
	 * @param params
	 *            The JSONObject with parameters
	 * @param tag
	 *            The tag for the request
	 * @param hmacAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param priority
	 *            Indicates the priority of this request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 */
	public void sendPostRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler) {
		setHeaders(hmacAuth, "POST", path, userKeyName, secretKey);

		final String requestBody = params.toString();
		dispatchRequest(context, Method.POST, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	public void sendPostRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler, final Map<String, String> customHeaders) {
		setHeaders(hmacAuth, "POST", path, userKeyName, secretKey, customHeaders);

		final String requestBody = params.toString();
		dispatchRequest(context, Method.POST, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	/**
	 * Sends a Delete request with default headers.
	 * 
	 * @param context
	 *            The request context
	 * @param path
	 *            The base path
	 * @param params
	 *            The JSONObject with parameters
	 * @param tag
	 *            The tag for the request
	 * @param hmacAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param priority
	 *            Indicates the priority of this request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 */
	public void sendDeleteRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler) {
		String urlWithParams = generateUrlWithParams(path, params);
		setHeaders(hmacAuth, "DELETE", urlWithParams, userKeyName, secretKey);

		dispatchRequest(context, Method.DELETE, urlWithParams, headers, null, tag, priority, replyHandler, 0);
	}

	public void sendDeleteRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler, final Map<String, String> customHeaders) {
		String urlWithParams = generateUrlWithParams(path, params);
		setHeaders(hmacAuth, "DELETE", urlWithParams, userKeyName, secretKey, customHeaders);

		dispatchRequest(context, Method.DELETE, urlWithParams, headers, null, tag, priority, replyHandler, 0);
	}

	/**
	 * Sends a Head request with default headers.
	 * 
	 * @param context
	 *            The request context
	 * @param path
	 *            The base path
	 * @param params
	 *            The JSONObject with parameters
	 * @param tag
	 *            The tag for the request
	 * @param hmacAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param priority
	 *            Indicates the priority of this request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 */
	public void sendHeadRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler) {
		setHeaders(hmacAuth, "HEAD", path, userKeyName, secretKey);

		final String requestBody = params.toString();
		dispatchRequest(context, Method.HEAD, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	public void sendHeadRequest(final Context context, final String path, final JSONObject params, final String tag, final boolean hmacAuth, final String userKeyName, final String secretKey, final Priority priority,
			final Handler replyHandler, final Map<String, String> customHeaders) {
		setHeaders(hmacAuth, "HEAD", path, userKeyName, secretKey, customHeaders);

		final String requestBody = params.toString();
		dispatchRequest(context, Method.HEAD, path, headers, requestBody, tag, priority, replyHandler, 0);
	}

	/**
	 * Sends a Multipart request with a file as content.
	 * 
	 * @param context
	 *            The request context
	 * @param url
	 *            The url
	 * @param fileBytes
	 *            The file content to be included in the request
	 * @param params
	 *            The parameters to be included in the request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 * @param fileName
	 *            The request file name
	 * @param multipartAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param mMethodName
	 *            The http method key
	 */
	public void sendMultipartRequest(final Context context, final String url, final byte[] fileBytes, final Map<String, String> params, final Handler replyHandler, final String fileName, final boolean multipartAuth, final String userKeyName, final String secretKey, final String mMethodName) {
		boolean connectedFast = ConnectionHelper.isConnectedFast(context);

		setMultipartHeaders(multipartAuth, mMethodName, url, userKeyName, secretKey);

		// Any method name other than PUT, in any case, is sent as POST, but the signature uses
		// mMethodName as given.
		int method = (mMethodName.equalsIgnoreCase("PUT")) ? Request.Method.PUT : Request.Method.POST;
		MultipartRequest multipartRequest = new MultipartRequest(method, url, headers, new Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				replyHandler.obtainMessage(RESPONSE_RECEIVED, response).sendToTarget();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures map to 503, auth failures to 401, server errors to the
				// response's own status, and anything else to 500.
				if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
					AppHelpers.sendIntMessage(503, replyHandler, RESPONSE_RECEIVED);
				}
				else if (error instanceof AuthFailureError) {
					AppHelpers.sendIntMessage(401, replyHandler, RESPONSE_RECEIVED);
				}
				else if (error instanceof ServerError) {
					AppHelpers.sendIntMessage(error.networkResponse.statusCode, replyHandler, RESPONSE_RECEIVED);
				}

				else {
					AppHelpers.sendIntMessage(INTERNAL_SERVER_ERROR, replyHandler, RESPONSE_RECEIVED);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Map<String, DataPart> getByteData() {
				Map<String, DataPart> params = new HashMap<String, DataPart>();
				if (fileBytes != null) {
					// The part name is the file name up to its first dot, e.g. "avatar.jpg"
					// becomes "avatar". A name with no dot throws StringIndexOutOfBoundsException.
					// The part is always typed image/jpeg, and is left out when fileBytes is null,
					// leaving only the text params.
					params.put(fileName.substring(0, fileName.indexOf(".")), new DataPart(fileName, fileBytes, "image/jpeg"));
				}
				return params;
			}

		};

		if (connectedFast) {
			// With 3 retries and backoff 2.0 the per-attempt timeouts are 15000, 45000, 135000,
			// 405000 ms. The slow branch starts from 30000.
			multipartRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
		}
		else {
			multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2.0F));
		}

		/* Set should cache to false */
		multipartRequest.setShouldCache(false);

		/* Add Request to Volley */
		getRequestQueue(context).add(multipartRequest);
	}

	/**
	 * Sends a Multipart POST request with a file as content.
	 * 
	 * @param context
	 *            The request context
	 * @param url
	 *            The url
	 * @param file
	 *            The file to be included in the request
	 * @param params
	 *            The parameters to be included in the request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 * @param fileName
	 *            The request file name
	 */
	public void sendMultipartRequest(final Context context, final String url, final File file, final Map<String, String> params, final Handler replyHandler, final String fileName) {
		boolean connectedFast = ConnectionHelper.isConnectedFast(context);

		final byte[] fileBytes;
		try {
			fileBytes = FileUtils.readFileToByteArray(file);
		}
		catch (IOException e) {
			e.printStackTrace();
			AppHelpers.sendIntMessage(INTERNAL_SERVER_ERROR, replyHandler, RESPONSE_RECEIVED);
			return;
		}

		MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new HashMap<String, String>(), new Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				replyHandler.obtainMessage(RESPONSE_RECEIVED, response).sendToTarget();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
					AppHelpers.sendIntMessage(503, replyHandler, RESPONSE_RECEIVED);
				}
				else if (error instanceof AuthFailureError) {
					AppHelpers.sendIntMessage(401, replyHandler, RESPONSE_RECEIVED);
				}
				else if (error instanceof ServerError) {
					AppHelpers.sendIntMessage(error.networkResponse.statusCode, replyHandler, RESPONSE_RECEIVED);
				}

				else {
					AppHelpers.sendIntMessage(INTERNAL_SERVER_ERROR, replyHandler, RESPONSE_RECEIVED);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Map<String, DataPart> getByteData() {
				Map<String, DataPart> params = new HashMap<String, DataPart>();
				params.put(fileName, new DataPart(file.getName(), fileBytes, "multipart/form-data"));
				return params;
			}
		};

		/* Change the timeout on slow connections */
		if (connectedFast) {
			multipartRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
		}
		else {
			multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2.0F));
		}

		/* Set should cache to false */
		multipartRequest.setShouldCache(false);

		/* Add Request to Volley */
		getRequestQueue(context).add(multipartRequest);
	}

	/**
	 * Sends a Multipart request with a file as content.
	 * 
	 * @param context
	 *            The request context
	 * @param url
	 *            The url
	 * @param file
	 *            The file to be included in the request
	 * @param params
	 *            The parameters to be included in the request
	 * @param replyHandler
	 *            The handler to which the server response will be sent
	 * @param fileName
	 *            The request file name
	 * @param multipartAuth
	 *            Indicates if the hmac auth should be set
	 * @param userKeyName
	 *            The user key
	 * @param secretKey
	 *            The secret to generate the HMAC signature
	 * @param mMethodName
	 *            The http method key
	 */
	public void sendMultipartRequest(final Context context, final String url, final File file, final Map<String, String> params, final Handler replyHandler, final String fileName, final boolean multipartAuth,
			final String userKeyName, final String secretKey, final String mMethodName) {
		byte[] content;
		try {
			content = (file != null) ? FileUtils.readFileToByteArray(file) : null;
			sendMultipartRequest(context, url, content, params, replyHandler, fileName, multipartAuth, userKeyName, secretKey, mMethodName);
		}
		catch (IOException e) {

			AppHelpers.sendIntMessage(INTERNAL_SERVER_ERROR, replyHandler, RESPONSE_RECEIVED);
		}
	}

	/**
	 * Base Dispatcher.
	 * 
	 * @param context
	 * @param method
	 * @param url
	 * @param myParams
	 * @param params
	 * @param cacheKey
	 * @param priority
	 * @param replyHandler
	 * @param numberRetries
	 */
	public void dispatchRequest(final Context context, final int method, final String url, final Map<String, String> myParams, final String params, final String cacheKey, final Priority priority, final Handler replyHandler,
			final int numberRetries) {

		/* Check if connection is fast enough to change timeout */
		boolean connectedFast = ConnectionHelper.isConnectedFast(context);

		/* Instantiate request */
		VolleyRestRequest<JsonElement> request = new VolleyRestRequest<JsonElement>(method, url, JsonElement.class, myParams, params, cacheKey, new Listener<JsonElement>() {
			@Override
			public void onResponse(JsonElement response) {
				// Every reply, success or error, uses what = RESPONSE_RECEIVED. Handlers tell
				// replies apart by obj: a JsonElement here, a String from the cache, or a status
				// code on failure.
				replyHandler.obtainMessage(RESPONSE_RECEIVED, response).sendToTarget();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only URLs that match an iterate list get the app-level retry, and not while
				// connectBikeForAdd is set. Every other URL goes to the plain status mapping
				// below.
				if (mustIterateService(url) && !connectBikeForAdd) {

					/* Repeat the same request again. Retry it or answer the caller */
					/* Code 4xx Something happened on FrontEnd side */
					if (error.networkResponse != null && String.valueOf(error.networkResponse.statusCode).startsWith("4")) {
						// A 4xx status goes straight back to the caller, e.g. 404 gives "404",
						// which starts with "4". Any other status, or no answer at all, is retried.
						AppHelpers.sendIntMessage(error.networkResponse.statusCode, replyHandler, RESPONSE_RECEIVED);
					}

					/* Something happened on BackEnd side, or it could not be reached. Lets try again */
					else {
						// The retry resends the same header map, so the signature and
						// X-HMAC-Date built for the first attempt are reused.
						retryRequest(context, method, url, myParams, params, cacheKey, priority, replyHandler, numberRetries);
					}
				}
				else {

					/* Network failures are reported as 503 */
					if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
						AppHelpers.sendIntMessage(503, replyHandler, RESPONSE_RECEIVED);
					}
					else if (error instanceof AuthFailureError) {
						AppHelpers.sendIntMessage(401, replyHandler, RESPONSE_RECEIVED);
					}
					else if (error instanceof ServerError) {
						AppHelpers.sendIntMessage(error.networkResponse.statusCode, replyHandler, RESPONSE_RECEIVED);
					}

					else {
						AppHelpers.sendIntMessage(INTERNAL_SERVER_ERROR, replyHandler, RESPONSE_RECEIVED);
					}
				}
			}
		});

		/* Set NO RETRY POLICY for OneShot services */
		boolean oneShot = false;
		// oneShotServices and doNotCacheServices are iterated directly, so both setters must be
		// called before the first dispatch; a null array throws NullPointerException here.
		// Matching is by substring anywhere in the full URL, and the first hit wins.
		for (String service : oneShotServices) {
			if (url.contains(service)) {
				oneShot = true;
				break;
			}
		}

		if (oneShot) {
			// One-shot services get a single 15 s attempt with no Volley retries.
			request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0F));
		}

		/* RETRY POLICY for normal services. Try several times. */
		else if (connectedFast) {
			// DefaultRetryPolicy adds timeout × multiplier after each failure: 15000, 45000,
			// 135000 ms over 1 + 2 attempts. The slow branch gives 30000, 90000, 270000.
			request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 2.0F));
		}
		else {
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
		}

		/* This service should not be CACHED */
		boolean doNotCache = false;
		for (String service : doNotCacheServices) {
			if (url.contains(service)) {
				doNotCache = true;
				break;
			}
		}

		/* If CACHE */
		if (doNotCache) {
			request.setShouldCache(false);
		}

		/* Set priority for this request */
		request.setPriority(priority);

		/* Execute request */
		getRequestQueue(context).add(request);
	}

	/**
	 * Retries a request. This call is done if some error have been received.
	 * 
	 * @param context
	 * @param method
	 * @param path
	 * @param replyHeaders
	 * @param params
	 * @param cacheKey
	 * @param priority
	 * @param replyHandler
	 * @param numberRetries
	 */
	public void retryRequest(final Context context, final int method, final String path, final Map<String, String> replyHeaders, final String params, final String cacheKey, final Priority priority,
			final Handler replyHandler, final int numberRetries) {
		boolean connectedFast = ConnectionHelper.isConnectedFast(context);

		int retryTimeout;
		if (connectedFast) {
			// The wait before the next dispatch grows with the attempt: 15 s, 30 s, 45 s for
			// attempts 0, 1, 2 on a fast connection, and 30 s, 60 s, 90 s on a slow one. Each
			// dispatch then runs its own Volley retry policy on top.
			retryTimeout = numberRetries * 15000 + 15000;
		}
		else {
			retryTimeout = numberRetries * 30000 + 30000;
		}

		// CountDownTimer needs a Looper thread. This runs inside a Volley error callback, which
		// the default queue delivers on the main thread. Only onFinish does work; the one-second
		// ticks are ignored.
		CountDownTimer timer = new RetryCountDownTimer(retryTimeout, 1000L, numberRetries) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				/* Dispatch the next attempt */
				attempt += 1;
				// attempt started at numberRetries, so the next dispatch carries numberRetries +
				// 1.
				dispatchRequest(context, method, path, replyHeaders, params, cacheKey, priority, replyHandler, attempt);
			}
		};

		/* Once the last retry has taken place, the caller is answered unless the service is iterated anyhow */
		if (!path.contains("userConnectToBike") && numberRetries >= 3 && !mustIterateServiceAnyhow(path)) {

			AppHelpers.sendIntMessage(503, replyHandler, RESPONSE_RECEIVED);
		}

		else {

			/* Connect Bike is only retried while the Bluetooth is on */
			if (path.contains("userConnectToBike")) {
				if (isBtOn()) {
					timer.start();
				}

				else {
					AppHelpers.sendIntMessage(503, replyHandler, RESPONSE_RECEIVED);
				}
			}
			else {
				/* Schedule the retry */
				timer.start();
			}
		}
	}

	/**
	 * Checks if the service must be iterated in case of not communicating.
	 * 
	 * @param path
	 * @return
	 */
	public boolean mustIterateService(String path) {
		boolean b = false;
		// The anyhow list counts as iterated too, so its services also take the retry path in
		// dispatchRequest.
		for (String service : getServicesToIterate()) {
			if (path.contains(service)) {
				b = true;
				break;
			}
		}

		for (String service : getServicesToIterateAnyHow()) {
			if (path.contains(service)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Checks if the service must be iterated in case of not communicating.
	 * 
	 * @param path
	 * @return
	 */
	public boolean mustIterateServiceAnyhow(String path) {
		boolean b = false;
		for (String service : getServicesToIterateAnyHow()) {
			if (path.contains(service)) {
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Checks if the service must be Queued in case of not communicating.
	 * 
	 * @param path
	 * @return
	 */
	public boolean mustQueueService(String path) {
		boolean b = false;
		for (String service : getServicesToQueue()) {
			if (path.contains(service)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * RetryCountDownTimer. To enclose attemp number into the timer.
	 */
	private abstract class RetryCountDownTimer extends CountDownTimer {
		/**
		 * Holds the attempt count so the anonymous onFinish can increment it and pass it on; a
		 * captured local would have to be effectively final.
		 */
		int attempt;

		RetryCountDownTimer(long millisInFuture, long countDownInterval, int attempts) {
			super(millisInFuture, countDownInterval);
			attempt = attempts;
		}
	}

	public void sendVolleyRequest(Context context, String method, String url, JSONObject params, boolean authorization, String secretKey, String userKey, String token, Priority priority, boolean resetCache,
			Handler handler) {

		/* If cache exist */
		String cacheKey = AppHelpers.concatThree((url), "_", token);
		Entry localCacheEntry = getRequestQueue(context).getCache().get(cacheKey);

		// A cached entry is delivered when it exists and is either still fresh or resetCache is
		// false. So with resetCache false even an expired or invalidated entry is served without a
		// network call, and with resetCache true only a fresh entry skips the request. The key
		// joins the URL, "_" and the token, and is passed down as the request's tag and cache key,
		// so a new response is stored under the same key.
		if ((null != localCacheEntry && !localCacheEntry.isExpired()) || (null != localCacheEntry && !resetCache)) {
			try {
				if (isActivateGzip()) {
					deliverCachedResponse(handler, localCacheEntry);
				}
				else {
					// Without gzip the cached bytes are the stored body, decoded as UTF-8.
					handler.obtainMessage(VolleyRestHelper.RESPONSE_RECEIVED, new String(localCacheEntry.data, "UTF-8")).sendToTarget();
				}
			}
			catch (UnsupportedEncodingException e) {
				TalnoriaLogger.logError(TAG, VolleyRestHelper.EXCEPTION_OCCURRED, e);
			}
		}

		/*
		 * If not CACHE. Send the request
		 */
		else {

			/* But if caching is not permitted return immediately */
			if (!resetCache) {

				/**
				 * Make a fake response with code 503 Same code as receiving from the server
				 */
				 handler.obtainMessage(VolleyRestHelper.RESPONSE_RECEIVED, Integer.valueOf(503)).sendToTarget();
				
				/* Services that must be iterated or queued are still sent */
				if (mustIterateService(url) || mustQueueService(url)) {
					// The caller has already been sent 503 at this point. For iterated or queued
					// services the real request still goes out, so the handler can get a second
					// message with the actual outcome of the same call.
					sendByMethod(context, method, url, params, authorization, secretKey, userKey, priority, handler, cacheKey);
				}
			}

			/* Must send a new request. */
			else {
				sendByMethod(context, method, url, params, authorization, secretKey, userKey, priority, handler, cacheKey);
			}
		}
	}

	/***
	 * Sends a request by a custom method
	 * 
	 * @param context
	 * @param method
	 * @param url
	 * @param params
	 * @param authorization
	 * @param secretKey
	 * @param userKey
	 * @param priority
	 * @param handler
	 * @param cacheKey
	 */
	private void sendByMethod(Context context, String method, String url, JSONObject params, boolean authorization, String secretKey, String userKey, Priority priority, Handler handler, String cacheKey) {

		/* Get request */
		if ("GET".equalsIgnoreCase(method)) {
			// This method takes secretKey before userKey, but the send methods take userKey first;
			// the arguments here are passed in the send methods' order.
			sendGetRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler);
		}

		else if ("POST".equalsIgnoreCase(method)) {
			sendPostRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler);
		}

		else if ("PUT".equalsIgnoreCase(method)) {
			sendPutRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler);
		}

		else if ("DELETE".equalsIgnoreCase(method)) {
			sendDeleteRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler);
		}

		else if ("HEAD".equalsIgnoreCase(method)) {
			sendHeadRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler);
		}
	}

	/**
	 * Delivers a cached response when activateGzip is active.
	 * 
	 * @param replyHandler
	 * @param entry
	 */
	private void deliverCachedResponse(Handler replyHandler, Entry entry) {

		/* Decompress cache */
		byte[] compressedResponse;
		try {
			/* If not empty cache */
			if (entry.data != null && entry.data.length > 0) {
				// With gzip on, the cache holds the compressed body, so it is inflated before
				// delivery. Empty or missing data is delivered as a null object.
				compressedResponse = VolleyRestRequest.decompressResponse(entry.data);
				replyHandler.obtainMessage(RESPONSE_RECEIVED, new String(compressedResponse, "UTF-8")).sendToTarget();
			}
			else {
				replyHandler.obtainMessage(RESPONSE_RECEIVED, null).sendToTarget();
			}

		}
		catch (IOException e) {
			// A decompression failure is the one reply sent with what = INTERNAL_SERVER_ERROR and
			// an empty string. Every other reply uses RESPONSE_RECEIVED.
			TalnoriaLogger.logError(TAG, EXCEPTION_OCCURRED, e);

			/* Send server error */
			replyHandler.obtainMessage(INTERNAL_SERVER_ERROR, new String("")).sendToTarget();
		}
	}

	/***
	 * Sends a request by a custom method
	 * 
	 * @param context
	 * @param method
	 * @param url
	 * @param params
	 * @param authorization
	 * @param secretKey
	 * @param userKey
	 * @param priority
	 * @param handler
	 * @param cacheKey
	 * @param customHeaders
	 */
	private void sendByMethodWithHeaders(Context context, String method, String url, JSONObject params, boolean authorization, String secretKey, String userKey, Priority priority, Handler handler, String cacheKey,
			final Map<String, String> customHeaders) {

		/* Get request */
		if ("GET".equalsIgnoreCase(method)) {
			sendGetRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler, customHeaders);
		}

		else if ("POST".equalsIgnoreCase(method)) {
			sendPostRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler, customHeaders);
		}

		else if ("PUT".equalsIgnoreCase(method)) {
			sendPutRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler, customHeaders);
		}

		else if ("DELETE".equalsIgnoreCase(method)) {
			sendDeleteRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler, customHeaders);
		}

		else if ("HEAD".equalsIgnoreCase(method)) {
			sendHeadRequest(context, url, params, cacheKey, authorization, userKey, secretKey, priority, handler, customHeaders);
		}
	}
	
	/**
	 * The headers parameter hides the field and is used only as custom headers.
	 */
	public void sendVolleyRequest(Context context, String method, String url, JSONObject params, boolean authorization, String secretKey, String userKey, String token, Priority priority, boolean resetCache,
			Handler handler, Map<String, String> headers) {

		/* If cache exist */
		String cacheKey = AppHelpers.concatThree((url), "_", token);
		Entry localCacheEntry = getRequestQueue(context).getCache().get(cacheKey);

		// Same cache rule as the overload without headers: an entry is served if it is fresh, or
		// if resetCache is false, whatever its age.
		if ((null != localCacheEntry && !localCacheEntry.isExpired()) || (null != localCacheEntry && !resetCache)) {
			try {
				if (isActivateGzip()) {
					deliverCachedResponse(handler, localCacheEntry);
				}
				else {
					handler.obtainMessage(VolleyRestHelper.RESPONSE_RECEIVED, new String(localCacheEntry.data, "UTF-8")).sendToTarget();
				}
			}
			catch (UnsupportedEncodingException e) {
				TalnoriaLogger.logError(TAG, VolleyRestHelper.EXCEPTION_OCCURRED, e);
			}
		}

		/*
		 * If not CACHE. Send the request
		 */
		else {

			/* But if caching is not permitted return immediately */
			if (!resetCache) {

				/**
				 * Make a fake response with code 503 Same code as receiving from the server
				 */
				 handler.obtainMessage(VolleyRestHelper.RESPONSE_RECEIVED, Integer.valueOf(503)).sendToTarget();
				
				/* Services that must be iterated or queued are still sent */
				if (mustIterateService(url) || mustQueueService(url)) {
					// As in the overload without headers, the handler has already received 503
					// before this send.
					sendByMethodWithHeaders(context, method, url, params, authorization, secretKey, userKey, priority, handler, cacheKey, headers);
				}
			}

			/* Must send a new request. */
			else {
				sendByMethodWithHeaders(context, method, url, params, authorization, secretKey, userKey, priority, handler, cacheKey, headers);
			}
		}
	}

}
