/*
 * Holds one feed post as the screens show it, built through the constructor from values the caller
 * maps. Every field is final except the like count and the liked flag, which the two setters
 * change so a like or unlike can update the post in place. The comment count and the commented
 * flag stay as they were built.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;

/**
 * A post of the social feed as the screens show it: the content, its author and counts, and
 * whether the signed user liked or commented it.
 */
public class SocialPost {

    private final String id;
    private final String authorId;
    private final String authorImageLink;
    private final String authorUsername;
    private final String postDescription;
    private final String postImageLink;
    private final int numberOfComments;
    /**
     * Not final, because setNumberOfLikes changes it after construction; nothing here ties it to
     * alreadyLiked, so a caller that toggles one must set the other itself.
     */
    private int numberOfLikes;
    private boolean alreadyLiked;
    private final boolean alreadyCommented;
    /**
     * Kept as given, with no conversion of its unit in this class.
     */
    private final long shareTime;
    /**
     * Uses the enum of SocialContentBean, whose ordinals other code relies on.
     */
    private final SocialContentBean.ContentType type;

    /**
     * Arguments are stored one to one, unchecked; the two int counts sit side by side (comments,
     * then likes), so swapping them still compiles.
     */
    public SocialPost(String id, String authorId, String authorImageLink, String authorUsername,
                      String postDescription, String postImageLink, int numberOfComments, int numberOfLikes,
                      boolean alreadyLiked, boolean alreadyCommented, long shareTime,
                      SocialContentBean.ContentType type) {
        this.id = id;
        this.authorId = authorId;
        this.authorImageLink = authorImageLink;
        this.authorUsername = authorUsername;
        this.postDescription = postDescription;
        this.postImageLink = postImageLink;
        this.numberOfComments = numberOfComments;
        this.numberOfLikes = numberOfLikes;
        this.alreadyLiked = alreadyLiked;
        this.alreadyCommented = alreadyCommented;
        this.shareTime = shareTime;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorImageLink() {
        return authorImageLink;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public String getPostImageLink() {
        return postImageLink;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    /**
     * No checks: a negative or any other value is stored as given.
     */
    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public boolean isAlreadyLiked() {
        return alreadyLiked;
    }

    public void setAlreadyLiked(boolean alreadyLiked) {
        this.alreadyLiked = alreadyLiked;
    }

    public boolean isAlreadyCommented() {
        return alreadyCommented;
    }

    public long getShareTime() {
        return shareTime;
    }

    public SocialContentBean.ContentType getType() {
        return type;
    }
}
