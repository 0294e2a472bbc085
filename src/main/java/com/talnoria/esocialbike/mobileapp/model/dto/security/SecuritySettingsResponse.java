package com.talnoria.esocialbike.mobileapp.model.dto.security;

import java.io.Serializable;

/**
 * The security settings of the user, as read from the server and handed to the security settings
 * screen in its intent.
 */
public class SecuritySettingsResponse implements Serializable {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
