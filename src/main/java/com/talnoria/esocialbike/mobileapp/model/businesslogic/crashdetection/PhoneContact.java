package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection;

import android.net.Uri;

/**
 * A contact of the phone's address book with a phone number.
 */
public class PhoneContact {

    private final String name;
    private final String phoneNumber;
    private final String image;
    private final String contactId;
    private final Uri contactUri;

    /**
     * @param image      the Uri of the contact's thumbnail, as text
     * @param contactUri the lookup Uri of the contact
     */
    public PhoneContact(String name, String phoneNumber, String image, String contactId, Uri contactUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.image = image;
        this.contactId = contactId;
        this.contactUri = contactUri;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getImage() {
        return image;
    }

    public String getContactId() {
        return contactId;
    }

    public Uri getContactUri() {
        return contactUri;
    }
}
