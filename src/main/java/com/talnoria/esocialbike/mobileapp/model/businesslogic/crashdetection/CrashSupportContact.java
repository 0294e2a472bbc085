package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection;

/**
 * A user who asked to receive the user's crash alerts, and whether the user confirmed.
 */
public class CrashSupportContact {

    private final String crashUserId;
    private final String name;
    private final String surname;
    private final String imageLink;
    private final Boolean confirmed;

    public CrashSupportContact(String crashUserId, String supportUserId, String name, String surname,
                               String imageLink, Boolean confirmed) {
        this.crashUserId = crashUserId;
        this.name = name;
        this.surname = surname;
        this.imageLink = imageLink;
        this.confirmed = confirmed;
    }

    public String getCrashUserId() {
        return crashUserId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getImageLink() {
        return imageLink;
    }

    /**
     * @return true when the request was confirmed; an unknown state counts as not confirmed
     */
    public boolean isConfirmed() {
        return Boolean.TRUE.equals(confirmed);
    }
}
