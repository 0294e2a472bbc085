package com.talnoria.esocialbike.mobileapp.model.dto.security;

/**
 * Saves the security settings of a user: the phone number that alarm messages go to.
 */
public class SetSecuritySettingsRequest {

    private String userId;

    private String phoneNumber;

    public SetSecuritySettingsRequest(String userId, String phoneNumber) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }
}
