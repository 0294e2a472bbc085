package com.talnoria.esocialbike.mobileapp.model.dto.crash;

import java.util.List;

/**
 * The requests of other users to have the user as their crash detection contact.
 */
public class CrashReceivedRequestsResponse {

    private List<CrashSupportContactDTO> contacts;

    public List<CrashSupportContactDTO> getContacts() {
        return contacts;
    }
}
