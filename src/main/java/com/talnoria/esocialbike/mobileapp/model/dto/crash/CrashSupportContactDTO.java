package com.talnoria.esocialbike.mobileapp.model.dto.crash;

/**
 * A user who asked to have the signed-in user as crash detection contact, and whether the request
 * was confirmed.
 */
public class CrashSupportContactDTO {

    private Boolean confirmed;

    private String crashUserId;

    private String imageLink;

    private String name;

    private String supportUserId;

    private String surname;

    public Boolean getConfirmed() {
        return confirmed;
    }

    public String getCrashUserId() {
        return crashUserId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getSupportUserId() {
        return supportUserId;
    }

    public String getSurname() {
        return surname;
    }
}
