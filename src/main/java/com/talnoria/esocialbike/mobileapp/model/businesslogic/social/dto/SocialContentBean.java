package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A content of the social feed (an achievement, route or bike shared by a user), mapped by Gson:
 * its author, text, picture, counts of comments and likes, whether the signed user liked or
 * commented it, and when it was shared (seconds).
 */
public class SocialContentBean {

    /**
     * The kinds of content. The order counts: the feed and the share code use the ordinals.
     */
    public enum ContentType {
        ACHIEVEMENT,
        ROUTE,
        BIKE,
        NEW_BIKE
    }

    @SerializedName("contentId")
    private String contentId;
    @SerializedName("authorId")
    private String authorId;
    @SerializedName("imageLink")
    private String imageLink;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("surname")
    private String surname;
    @SerializedName("contentDescription")
    private String contentDescription;
    @SerializedName("contentImageLink")
    private String contentImageLink;
    @SerializedName("comments")
    private int comments;
    @SerializedName("likes")
    private int likes;
    @SerializedName("like")
    private boolean like;
    @SerializedName("comment")
    private boolean comment;
    @SerializedName("shareTime")
    private long shareTime;
    @SerializedName("contentType")
    private ContentType contentType;

    public String getContentId() {
        return contentId;
    }

    public String getAuthorId() {
        return authorId;
    }

    /**
     * @return the author's picture
     */
    public String getImageLink() {
        return imageLink;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentImageLink() {
        return contentImageLink;
    }

    public int getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * @return true when the signed user likes the content
     */
    public boolean isLike() {
        return like;
    }

    /**
     * @return true when the signed user commented the content
     */
    public boolean isComment() {
        return comment;
    }

    public long getShareTime() {
        return shareTime;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
