/*
 * Receives one comment from a JSON reply through Gson, which fills the private fields by their
 * serialized names; there are no setters or constructor, so the values come from parsing.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A comment of a content, mapped by Gson: its author, text and time (seconds).
 */
public class SocialCommentBean {

    @SerializedName("userId")
    private String userId;
    @SerializedName("commentId")
    private String commentId;
    @SerializedName("imageLink")
    private String imageLink;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("surname")
    private String surname;
    @SerializedName("commentText")
    private String commentText;
    /**
     * A missing key leaves this at 0, and a missing string key leaves its field null, since Gson
     * skips absent members.
     */
    @SerializedName("creationTimestamp")
    private long creationTimestamp;

    public String getUserId() {
        return userId;
    }

    public String getCommentId() {
        return commentId;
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

    public String getCommentText() {
        return commentText;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
