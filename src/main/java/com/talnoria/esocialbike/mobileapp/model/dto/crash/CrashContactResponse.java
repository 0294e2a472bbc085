/*
 * Wraps the contact list, which stays null unless filled, since the field has no default.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.crash;

import java.util.List;

/**
 * The user's crash detection contacts.
 */
public class CrashContactResponse {

    private List<CrashContactDTO> contacts;

    public List<CrashContactDTO> getContacts() {
        return contacts;
    }
}
