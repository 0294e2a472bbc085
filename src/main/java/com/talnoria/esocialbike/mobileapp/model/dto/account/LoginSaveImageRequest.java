package com.talnoria.esocialbike.mobileapp.model.dto.account;

/**
 * Sets the profile image of a user: the image link, and whether it comes from a social network.
 */
public class LoginSaveImageRequest {

    private String image;

    private boolean socialMedia;

    private String userId;

    public void setImage(String image) {
        this.image = image;
    }

    public void setSocialMedia(boolean socialMedia) {
        this.socialMedia = socialMedia;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
