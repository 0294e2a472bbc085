package com.talnoria.esocialbike.mobileapp.model.dto.crash;

/**
 * A contact of the user's crash detection list: a registered user (with its user id) or a phone
 * contact, and whether it is called when a crash is detected.
 */
public class CrashContactDTO {

    /**
     * Kind of crash contact; its name is the value the server uses in paths and JSON.
     */
    public enum CrashUserType {
        /** A user of the app. */
        ESB,
        /** A contact from the phone book, reached by phone number. */
        PHONE,
        /** The owner of the bike. */
        BIKEOWNER
    }

    private boolean callUser;

    private String crashUserId;

    private CrashUserType crashUserType;

    private String esbUserId;

    private String imageLink;

    private String name;

    private String phoneNumber;

    private String surname;

    public String getCrashUserId() {
        return crashUserId;
    }

    public CrashUserType getCrashUserType() {
        return crashUserType;
    }

    public String getEsbUserId() {
        return esbUserId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSurname() {
        return surname;
    }

    public boolean isCallUser() {
        return callUser;
    }
}
