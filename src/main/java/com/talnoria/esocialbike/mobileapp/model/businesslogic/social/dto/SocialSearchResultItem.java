/*
 * Holds one user entry from a social search. Gson fills it from the JSON keys named in
 * @SerializedName, for example "firstname" into name and "imageLink" into profileImageUrl; the
 * constructor can also build it. getDescription joins name and surname for display, and the
 * setters let callers change each field, including the following and pending flags.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

public class SocialSearchResultItem {

    @SerializedName("userId")
    private String userId;

    @SerializedName("imageLink")
    private String profileImageUrl;

    @SerializedName("firstname")
    private String name;

    @SerializedName("surname")
    private String surname;

    /**
     * When Gson finds no matching key, this boolean and the other boolean fields stay false.
     */
    @SerializedName("following")
    private boolean following;

    @SerializedName("pending")
    private boolean pending;

    @SerializedName("privateProfile")
    private boolean privateProfile;

    /**
     * privateProfile is not a parameter, so objects built here keep it false until
     * setPrivateProfile is called.
     */
    public SocialSearchResultItem(String userId, String profileImageUrl, String name, String surname, boolean following, boolean pending) {
        this.userId = userId;
        this.profileImageUrl = profileImageUrl;
        this.name = name;
        this.surname = surname;
        this.following = following;
        this.pending = pending;
    }

    /**
     * Follows the same rule as the row text in SocialSimpleUserAdapter: a null surname yields only
     * the name, otherwise "name surname".
     */
    public String getDescription() {
        String fullName = this.name;
        if (this.surname != null)
            fullName = fullName.concat(" ").concat(this.surname);

        return fullName;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isPrivateProfile() {
        return privateProfile;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPrivateProfile(boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists userId, profileImageUrl, name, surname and following; pending and privateProfile are
     * left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SocialSearchResultItem{userId='");
        builder.append(userId).append('\'').append(", profileImageUrl='");
        builder.append(profileImageUrl).append('\'').append(", name='");
        builder.append(name).append('\'').append(", surname='");
        builder.append(surname).append('\'').append(", following=");
        builder.append(following);
        builder.append('}');
        return builder.toString();
    }
}
