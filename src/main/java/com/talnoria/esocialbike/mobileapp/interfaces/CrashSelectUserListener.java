package com.talnoria.esocialbike.mobileapp.interfaces;

import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;

/**
 * Told when the user picks a crash contact, an app user or a phone contact.
 */
public interface CrashSelectUserListener {

    void onUserSelected(CrashContactDTO.CrashUserType type, String userId, String name, String surname,
                        String phoneNumber, String image, String contactId);
}
