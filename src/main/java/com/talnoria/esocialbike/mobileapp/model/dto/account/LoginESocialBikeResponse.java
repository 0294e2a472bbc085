package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a login: the signed-in user and the api key of the session, whether the account
 * already existed (for a Facebook login), or the error that stopped the login.
 */
public class LoginESocialBikeResponse {

    @SerializedName("apikey")
    private String apiKey;

    @SerializedName("exists")
    private boolean exists;

    @SerializedName("statusError")
    private StatusError statusError;

    @SerializedName("user")
    private User user;

    public String getApiKey() {
        return apiKey;
    }

    public StatusError getStatusError() {
        return statusError;
    }

    public User getUser() {
        return user;
    }

    public boolean isExists() {
        return exists;
    }

    /**
     * Why a login was refused, as an HTTP-like code.
     */
    public static class StatusError {

        @SerializedName("code")
        private int code;

        public int getCode() {
            return code;
        }
    }
}
