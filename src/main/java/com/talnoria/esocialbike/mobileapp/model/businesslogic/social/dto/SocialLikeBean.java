/*
 * Receives one liking user from a JSON reply through Gson, which sets the private fields by their
 * serialized names; only getters are offered.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A user who likes a content, mapped by Gson, with whether the signed user follows them.
 */
public class SocialLikeBean {

    @SerializedName("userId")
    private String userId;
    @SerializedName("imageLink")
    private String imageLink;
    /**
     * The JSON key is the lowercase firstname, while the field is camelCase.
     */
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("surname")
    private String surname;
    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("following")
    private boolean following;

    public String getUserId() {
        return userId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public boolean isFollowing() {
        return following;
    }
}
