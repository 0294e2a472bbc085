package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users found by a search, or a user's followers or followed users, mapped by Gson.
 */
public class SocialSearchUserDTO {

    @SerializedName("users")
    private List<SocialSearchResultItem> users;

    public List<SocialSearchResultItem> getUsers() {
        return users;
    }
}
