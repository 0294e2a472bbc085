package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

/**
 * A user as the like list shows it.
 */
public class SocialSimpleUser {

    private final String userId;
    private final String urlImage;
    private final String name;
    private final String surname;

    /**
     * @param following whether the signed user follows this user; the list does not show it
     */
    public SocialSimpleUser(String userId, String urlImage, String name, String surname, boolean following) {
        this.userId = userId;
        this.urlImage = urlImage;
        this.name = name;
        this.surname = surname;
    }

    public String getUserId() {
        return userId;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }
}
