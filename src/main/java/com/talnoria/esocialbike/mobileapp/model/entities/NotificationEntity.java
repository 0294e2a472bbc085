package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A notification of the user: its type, text, time (seconds, as text), the content and users it
 * is about, and whether its content was already opened (download).
 */
public class NotificationEntity {

    private String contentId;
    private String creationDate;
    private boolean download;
    private String imageLink;
    private String msg;
    private int type;
    private String userId;
    private String userStatusOwnerId;

    public String getContentId() {
        return contentId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    /**
     * The user who sent the notification.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The owner of the status the notification is about.
     */
    public String getUserStatusOwnerId() {
        return userStatusOwnerId;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
