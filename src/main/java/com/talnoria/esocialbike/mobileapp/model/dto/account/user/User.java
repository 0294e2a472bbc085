/*
 * Models a registered user that Gson reads from and writes to JSON, plus a local map of owned
 * bikes keyed by Bluetooth name. addNewBike fills that map. setCurrentBike stores the chosen name
 * and sets the current flag on the matching bikes already in the map. getCurrentBike looks the
 * stored name up at call time, so a bike added after setCurrentBike is returned as current but
 * never gets its flag set. Several getters derive values: a parsed birthday, a display name, a
 * metric flag and a bike count that defaults to 0.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which contains information about a registered User. This class includes the serialized name of each field in the JSON object.
 */
public class User implements Serializable {

    /**
     * Fixed so that Java serialization matches serialized instances against this number rather
     * than one computed from the class layout.
     */
    private static final long serialVersionUID = -3516129292158943960L;

    @SerializedName("achievement")
    @Expose
    private Integer achievement;

    @SerializedName("apikey")
    @Expose
    private String apiKey;

    @SerializedName("birthday")
    @Expose
    private String birthday;

    @SerializedName("city")
    @Expose
    private String city;

    @Expose
    private String contactEmail;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    /**
     * Carries neither annotation. Holds the Bluetooth name of the current bike, used as the key
     * into bikesOwned, and setCurrentBike is the only method in this class that assigns it.
     */
    private String currentBikeBluetoothName;

    /**
     * Server-side data under the JSON key currentBike; getCurrentBike does not consult it and uses
     * currentBikeBluetoothName instead.
     */
    @SerializedName("currentBike")
    @Expose
    private CurrentBike currentBikeLite;

    @Expose
    @SerializedName("deleteUserRequestTimestamp")
    private Long deleteUserRequestTimestamp;

    @Expose
    private Boolean demoAccount;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("esbParam")
    @Expose
    private EsbParam esbParam;

    @SerializedName("fbId")
    @Expose
    private String fbId;

    @SerializedName("followers")
    @Expose
    private Integer followers;

    @SerializedName("following")
    @Expose
    private Integer following;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("height")
    @Expose
    private Double height;

    @SerializedName("isFollowed")
    @Expose
    private Boolean isFollowed;

    @Expose
    private Boolean isPending;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("level")
    @Expose
    private String level;

    /**
     * getUsernameToShow treats the literal value "name" here like a missing name.
     */
    @SerializedName("firstname")
    @Expose
    private String name;

    @SerializedName("ownedBikeNumber")
    @Expose
    private Integer ownedBikeNumber;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("points")
    @Expose
    private Integer points;

    @Expose
    private Boolean privacyPolicyFlag1;

    @Expose
    private Boolean privacyPolicyFlag2;

    @Expose
    private Boolean privacyPolicyFlag3;

    @Expose
    private Boolean privateProfile;

    @SerializedName("routes")
    @Expose
    private Integer routes;

    @SerializedName("sharedAchievements")
    @Expose
    private Integer sharedAchievements;

    @SerializedName("sharedRoutes")
    @Expose
    private Integer sharedRoutes;

    @SerializedName("surname")
    @Expose
    private String surname;

    /**
     * System of measurement. Possible values:
     * 1 = International System of Units
     * 2 = British Imperial System
     */
    @SerializedName("systemOfMeasurement")
    @Expose
    private Integer systemOfMeasurement;

    private String temporaryOldProfileImage;

    @Expose
    private Boolean termsAndConditions;

    @SerializedName("twitterEnabled")
    @Expose
    private Boolean twitterEnabled;

    @SerializedName("unlockedAchievements")
    @Expose
    private Integer unlockedAchievements;

    @SerializedName("unreadInbox")
    @Expose
    private Integer unreadInbox;

    @SerializedName("unreadNotifications")
    @Expose
    private Integer unreadNotifications;

    @SerializedName("imageLink")
    @Expose
    private String urlProfileImage;

    @SerializedName("usageStats")
    @Expose
    private UsageStats usageStats;

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("weight")
    @Expose
    private Double weight;

    /**
     * Owned bikes keyed by Bluetooth name, created by the no-arg constructor. getCurrentBike,
     * getOwnedBike, setCurrentBike and userHasPlusBike dereference it without a null check, so it
     * must be set before they run.
     */
    private Map<String, BikeEntity> bikesOwned;

    public User(String userId) {
        // Runs the no-arg constructor first so the bike map exists before the id is set.
        this();
        this.userId = userId;
    }

    public User() {
        bikesOwned = new HashMap<>();
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * A bike whose Bluetooth name is already a key replaces the earlier entry. The null check
     * recreates the map if it is missing, and bike itself must be non-null.
     */
    public void addNewBike(BikeEntity bike) {
        if (bikesOwned == null) {
            bikesOwned = new HashMap<>();
        }
        bikesOwned.put(bike.getBtName(), bike);
    }

    public Integer getAchievement() {
        return achievement;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Date getBirthday() {
        // Kept as the server string and parsed by FormatUtils.parseServerDate when read; a null
        // string gives null without calling the parser.
        return birthday == null ? null : FormatUtils.parseServerDate(birthday);
    }

    public String getCity() {
        return city;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public BikeEntity getCurrentBike() {
        // Looks the name up at call time, so it returns null when no name is set or no bike with
        // that name has been added yet.
        return currentBikeBluetoothName != null ? bikesOwned.get(currentBikeBluetoothName) : null;
    }

    public CurrentBike getCurrentBikeLite() {
        return currentBikeLite;
    }

    public Long getDeleteUserRequestTimestamp() {
        return this.deleteUserRequestTimestamp;
    }

    public Boolean getDemoAccount() {
        return demoAccount;
    }

    public String getEmail() {
        return email;
    }

    public EsbParam getEsbParam() {
        return esbParam;
    }

    public String getFbId() {
        return fbId;
    }

    public Boolean getFollowed() {
        return isFollowed;
    }

    public Integer getFollowers() {
        return followers;
    }

    public Integer getFollowing() {
        return following;
    }

    public String getGender() {
        return gender;
    }

    public Double getHeight() {
        return height;
    }

    public String getLanguage() {
        return language;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return this.name;
    }

    public BikeEntity getOwnedBike(String bikeName) {
        // Lookup is by Bluetooth name, the key addNewBike uses; unknown names give null.
        return bikesOwned.get(bikeName);
    }

    public Integer getOwnedBikeNumber() {
        // A missing count reads as 0, so callers can unbox the result without a null check.
        return this.ownedBikeNumber == null ? 0 : ownedBikeNumber;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public Integer getPoints() {
        return points;
    }

    public Boolean getPrivacyPolicyFlag1() {
        return privacyPolicyFlag1;
    }

    public Boolean getPrivacyPolicyFlag2() {
        return privacyPolicyFlag2;
    }

    public Boolean getPrivacyPolicyFlag3() {
        return privacyPolicyFlag3;
    }

    public Integer getRoutes() {
        return routes;
    }

    public Integer getSharedAchievements() {
        return sharedAchievements;
    }

    public Integer getSharedRoutes() {
        return sharedRoutes;
    }

    public String getSurname() {
        return surname;
    }

    public Integer getSystemOfMeasurement() {
        return systemOfMeasurement;
    }

    public String getTemporaryOldProfileImage() {
        return this.temporaryOldProfileImage;
    }

    public Boolean getTermsAndConditions() {
        return termsAndConditions;
    }

    public Boolean getTwitterEnabled() {
        return twitterEnabled;
    }

    public Integer getUnlockedAchievements() {
        return unlockedAchievements;
    }

    public Integer getUnreadInbox() {
        return unreadInbox;
    }

    public Integer getUnreadNotifications() {
        return unreadNotifications;
    }

    public String getUrlProfileImage() {
        return urlProfileImage;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Returns the username to show in user interface: name and surname, or the email when neither is set.
     */
    public String getUsernameToShow() {
        // Because && binds tighter than ||, the outer test passes when either name or surname is
        // non-empty and not its placeholder. Inside, each part is appended when non-null and not
        // its placeholder, even if empty. Name Ana with surname Ruiz gives "Ana Ruiz". Name null
        // with surname Ruiz gives " Ruiz". Name Ana with surname "" gives "Ana ". Both
        // placeholders give the email, and nothing usable gives an empty string.
        final StringBuilder sb = new StringBuilder("");
        if (name != null && !name.isEmpty() && !name.equals("name") || surname != null && !surname.isEmpty() && !surname
                .equals("surname")) {
            if (name != null && !name.equals("name")) {
                sb.append(name);
            }
            if (surname != null && !surname.equals("surname")) {
                sb.append(" ");
                sb.append(surname);
            }
        } else if (email != null && !email.isEmpty()) {
            sb.append(email);
        }

        return sb.toString();
    }

    public Double getWeight() {
        return weight;
    }

    public Boolean hasPrivateProfile() {
        // Returns the boxed value, which is null when no privateProfile was set, so callers must
        // check before unboxing.
        return this.privateProfile;
    }

    /**
     * Indicates whether a user is a demo account
     */
    public boolean isDemoAccount() {
        // Null counts as false, whereas getDemoAccount returns the raw Boolean.
        return demoAccount != null && demoAccount;
    }

    /**
     * Returns true if the user has metric system active.
     */
    public boolean isMetric() {
        // A missing systemOfMeasurement counts as metric, so only a stored value other than 1
        // makes this false.
        return systemOfMeasurement == null || systemOfMeasurement.equals(1);
    }

    public Boolean isPending() {
        return isPending;
    }

    public void setAchievement(Integer achievement) {
        this.achievement = achievement;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrentBike(String bikeExternalId) {
        // When UserSingleton reports a current bike whose Bluetooth name differs from the new one,
        // the currentArray entry in the private diagnostic preferences is removed so it does not
        // carry over to the new bike. apply() writes it asynchronously, and with no current bike
        // nothing is removed.
        if (UserSingleton.get().getCurrentBike() != null && !UserSingleton.get().getCurrentBike().getBtName().equals(bikeExternalId)) {
            final SharedPreferences sharedPref = ApplicationSingleton.getApplication().getSharedPreferences("diagnostic", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("currentArray");
            editor.apply();
        }
        // A null argument leaves no current bike: getCurrentBike returns null and the loop below
        // clears every flag. The loop needs each owned bike to have a non-null Bluetooth name.
        this.currentBikeBluetoothName = bikeExternalId;
        // The bike whose Bluetooth name matches exactly, as getCurrentBike() looks it up, is
        // flagged as current, and every other bike is cleared.
        for (BikeEntity bike : bikesOwned.values()) {
            bike.setIsCurrentBike(bike.getBtName().equals(bikeExternalId));
        }
    }

    public void setCurrentBikeLite(CurrentBike currentBikeLite) {
        this.currentBikeLite = currentBikeLite;
    }

    public void setDeleteUserRequestTimestamp(Long deleteUserRequestTimestamp) {
        this.deleteUserRequestTimestamp = deleteUserRequestTimestamp;
    }

    public void setDemoAccount(Boolean demoAccount) {
        this.demoAccount = demoAccount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEsbParam(EsbParam esbParam) {
        this.esbParam = esbParam;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFollowed(Boolean followed) {
        isFollowed = followed;
    }

    public void setFollowers(Integer followers) {
        this.followers = followers;
    }

    public void setFollowing(Integer following) {
        this.following = following;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMetric(boolean metric) {
        // true stores 1 and false stores 2, the codes isMetric tells apart.
        final int systemOfMeasurement = metric ? 1 : 2;
        setSystemOfMeasurement(systemOfMeasurement);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnedBikeNumber(Integer ownedBikeNumber) {
        this.ownedBikeNumber = ownedBikeNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPending(Boolean pending) {
        isPending = pending;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setPrivacyPolicyFlag1(Boolean privacyPolicyFlag1) {
        this.privacyPolicyFlag1 = privacyPolicyFlag1;
    }

    public void setPrivacyPolicyFlag2(Boolean privacyPolicyFlag2) {
        this.privacyPolicyFlag2 = privacyPolicyFlag2;
    }

    public void setPrivacyPolicyFlag3(Boolean privacyPolicyFlag3) {
        this.privacyPolicyFlag3 = privacyPolicyFlag3;
    }

    public void setPrivateProfile(Boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public void setRoutes(Integer routes) {
        this.routes = routes;
    }

    public void setSharedAchievements(Integer sharedAchievements) {
        this.sharedAchievements = sharedAchievements;
    }

    public void setSharedRoutes(Integer sharedRoutes) {
        this.sharedRoutes = sharedRoutes;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setSystemOfMeasurement(Integer systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void setTemporaryOldProfileImage(String temporaryOldProfileImage) {
        this.temporaryOldProfileImage = temporaryOldProfileImage;
    }

    public void setTermsAndConditions(Boolean termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setTwitterEnabled(Boolean twitterEnabled) {
        this.twitterEnabled = twitterEnabled;
    }

    public void setUnlockedAchievements(Integer unlockedAchievements) {
        this.unlockedAchievements = unlockedAchievements;
    }

    public void setUnreadInbox(Integer unreadInbox) {
        this.unreadInbox = unreadInbox;
    }

    public void setUnreadNotifications(Integer unreadNotifications) {
        this.unreadNotifications = unreadNotifications;
    }

    public void setUrlProfileImage(String urlProfileImage) {
        this.urlProfileImage = urlProfileImage;
    }

    public void setUsageStats(UsageStats usageStats) {
        this.usageStats = usageStats;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public boolean userHasPlusBike() {
        // Returns on the first bike whose isPlus() is true; an empty map gives false.
        for (BikeEntity bike : bikesOwned.values()) {
            if (bike.isPlus()) {
                return true;
            }
        }

        return false;
    }
}
