package com.talnoria.esocialbike.mobileapp.model.dto.security;

/**
 * Saves the security settings of a user.
 */
public class SetSecuritySettingsRequest {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
