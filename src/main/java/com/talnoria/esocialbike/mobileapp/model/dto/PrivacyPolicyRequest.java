package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Request for the privacy policy text or settings, in the given language.
 */
public class PrivacyPolicyRequest {

    private String app;

    private String language;

    private String userId;

    public String getLanguage() {
        return language;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
