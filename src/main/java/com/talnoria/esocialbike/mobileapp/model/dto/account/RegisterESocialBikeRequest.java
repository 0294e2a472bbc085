/*
 * Write-only request: every value is set through a setter and is read back only when serialized.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

/**
 * Registration of an email account with the user's first profile data.
 */
public class RegisterESocialBikeRequest {

    /**
     * acceptPolicy and isMetric are primitive booleans, so they are always sent, as false when
     * their setter was never called.
     */
    private boolean acceptPolicy;

    private String app;

    private String email;

    private String firstname;

    /**
     * height and weight are Double wrappers, so each stays null until it is set, unlike the two
     * flags.
     */
    private Double height;

    private boolean isMetric;

    private String language;

    private String password;

    private String surname;

    private Double weight;

    public void setAcceptPolicy(boolean acceptPolicy) {
        this.acceptPolicy = acceptPolicy;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * The setter is named setIsMetric to match the field isMetric, whose name is also its JSON
     * key.
     */
    public void setIsMetric(boolean isMetric) {
        this.isMetric = isMetric;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
