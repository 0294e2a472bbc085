package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a profile request or update: the user's profile under "user".
 */
public class UserDTO {

    @SerializedName("user")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
