package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection;

import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;

/**
 * A contact the user's crash alerts go to: an app user or a phone contact, with whether the
 * contact is called as well.
 */
public class CrashContact {

    private final String userId;
    private final String imageLink;
    private final String name;
    private final String surname;
    private final String phoneNumber;
    private final boolean registered;
    private final boolean callUser;
    private final CrashContactDTO.CrashUserType crashUserType;
    private final String esbUserId;

    /**
     * @param userId     the crash user id, null when the contact has none
     * @param registered true when the contact has no crash user id yet
     * @param esbUserId  the app user id of the contact, null for a phone contact
     */
    public CrashContact(String userId, String imageLink, String name, String surname, String phoneNumber,
                        boolean registered, boolean callUser, CrashContactDTO.CrashUserType crashUserType,
                        String esbUserId) {
        this.userId = userId;
        this.imageLink = imageLink;
        this.name = name;
        this.surname = surname;
        this.phoneNumber = phoneNumber;
        this.registered = registered;
        this.callUser = callUser;
        this.crashUserType = crashUserType;
        this.esbUserId = esbUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isCallUser() {
        return callUser;
    }

    public CrashContactDTO.CrashUserType getCrashUserType() {
        return crashUserType;
    }

    public String getEsbUserId() {
        return esbUserId;
    }
}
