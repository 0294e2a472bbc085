package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Receives the outcome of an antitheft status update sent to the server.
 */
public interface UpdateAntitheftStatusListener {

    void onUpdateAntitheftResponseSuccess(String callType);

    void onUpdateAntitheftResponseError(String callType, int errorCode);
}
