package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Receives the outcome of a REST call: the raw answer, the parsed answer or an error code, each
 * with the name of the call.
 */
public interface VolleyResponseListener {

    void onResponseSuccess(String callType, String response);

    void onResponseParsed(String callType, Object response);

    void onResponseError(String callType, int httpResponseCode);
}
