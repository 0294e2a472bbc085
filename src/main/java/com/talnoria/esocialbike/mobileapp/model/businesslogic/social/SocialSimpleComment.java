/*
 * Holds one comment for the comment list as an immutable value: all six fields are final, set once
 * by the constructor, and have no setters.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

/**
 * A comment as the comment list shows it: its author, text and time (seconds).
 */
public class SocialSimpleComment {

    private final String userId;
    private final String commentId;
    private final String urlAuthorImage;
    private final String authorUsername;
    private final String comment;
    /**
     * In seconds, as the class comment says; it is passed through untouched, so any milliseconds
     * must be converted before construction.
     */
    private final long commentTime;

    /**
     * Takes userId before commentId; both are Strings, so swapping them compiles without error.
     */
    public SocialSimpleComment(String userId, String commentId, String urlAuthorImage, String authorUsername,
                               String comment, long commentTime) {
        this.userId = userId;
        this.commentId = commentId;
        this.urlAuthorImage = urlAuthorImage;
        this.authorUsername = authorUsername;
        this.comment = comment;
        this.commentTime = commentTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUrlAuthorImage() {
        return urlAuthorImage;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public String getComment() {
        return comment;
    }

    public long getCommentTime() {
        return commentTime;
    }
}
