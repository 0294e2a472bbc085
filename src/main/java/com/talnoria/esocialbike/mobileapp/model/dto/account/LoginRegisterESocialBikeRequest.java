/*
 * Write-only: the caller sets the three values, and they leave the object only through
 * serialization, since no getters exist.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

/**
 * Login with email and password.
 */
public class LoginRegisterESocialBikeRequest {

    private String app;

    private String email;

    private String password;

    public void setApp(String app) {
        this.app = app;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
