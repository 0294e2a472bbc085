/*
 * Every field carries @Expose, so all ten reach the JSON, each under a @SerializedName key equal
 * to its field name. Most profile fields have both a getter and a setter. app, autoLogin and
 * language can only be set, and gender can only be read.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login with a Facebook account, carrying the profile read from Facebook. Only the exposed fields
 * are sent; birthday is a server date string.
 */
public class LoginFacebookRequest {

    @SerializedName("app")
    @Expose
    private String app;

    /**
     * This is a primitive boolean, so it is always sent, as false when setAutoLogin was never
     * called.
     */
    @SerializedName("autoLogin")
    @Expose
    private boolean autoLogin;

    @SerializedName("birthday")
    @Expose
    private String birthday;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("fbId")
    @Expose
    private String fbId;

    /**
     * gender has no setter, so it stays null, and is left out, unless the object is filled from
     * JSON.
     */
    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profileImageUrl")
    @Expose
    private String profileImageUrl;

    @SerializedName("surname")
    @Expose
    private String surname;

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFbId() {
        return fbId;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getSurname() {
        return surname;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /**
     * True when the login is made by the app on its own, at start, rather than by the user.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
