/*
 * The object is built with the user id and api key, which are final and set once in the
 * constructor. Every other value starts null and is filled only through the setters the caller
 * needs. The caller reads back the api key for the request headers, while serialization keeps only
 * the exposed fields.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Update of a user's profile. Only the exposed fields are sent, with the JSON names of User, and
 * fields left unset stay null and are not sent, so an update carries only what it changes. The
 * api key goes in the request headers, not in the body. The delta fields report usage gathered
 * since the last update.
 */
public class UpdateUserDTO {

    private final String apiKey;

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
     * The setter takes a primitive boolean, so once it is called the flag is sent even when it is
     * false.
     */
    @SerializedName("deleteUser")
    @Expose
    private Boolean deleteUser;

    /**
     * Only deltaAppTime has a setter; deltaCalBurnt, deltaMileage and deltaRideTime can be read
     * but not set here.
     */
    @SerializedName("deltaAppTime")
    @Expose
    private Integer deltaAppTime;

    @SerializedName("deltaCalBurnt")
    @Expose
    private Integer deltaCalBurnt;

    @SerializedName("deltaMileage")
    @Expose
    private Integer deltaMileage;

    @SerializedName("deltaRideTime")
    @Expose
    private Integer deltaRideTime;

    /**
     * Holds the crash settings; as in CrashParam, only the values set there are sent.
     */
    @SerializedName("esbParam")
    @Expose
    private EsbParam esbParam;

    @SerializedName("fbId")
    @Expose
    private String fbId;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("height")
    @Expose
    private Double height;

    @SerializedName("phone")
    @Expose
    private String phone;

    @Expose
    private Boolean privacyPolicyFlag1;

    @Expose
    private Boolean privacyPolicyFlag2;

    @Expose
    private Boolean privateProfile;

    @SerializedName("surname")
    @Expose
    private String surname;

    /**
     * 1 = International System of Units, 2 = British Imperial System, as in User.
     */
    @SerializedName("systemOfMeasurement")
    @Expose
    private Integer systemOfMeasurement;

    /**
     * This field is final and exposed, so it is sent with every update, even one that sets nothing
     * else.
     */
    @SerializedName("userId")
    @Expose
    private final String userId;

    @SerializedName("weight")
    @Expose
    private Double weight;

    public UpdateUserDTO(String userId, String apiKey) {
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Integer getDeltaAppTime() {
        return deltaAppTime;
    }

    public Integer getDeltaCalBurnt() {
        return deltaCalBurnt;
    }

    public Integer getDeltaMileage() {
        return deltaMileage;
    }

    public Integer getDeltaRideTime() {
        return deltaRideTime;
    }

    public Double getHeight() {
        return height;
    }

    public String getUserId() {
        return userId;
    }

    public Double getWeight() {
        return weight;
    }

    /**
     * An unset value counts as metric, as in User.
     */
    public boolean isMetric() {
        // Any code other than 1 reads as non-metric: 1 gives true, 2 gives false, and 3 also gives
        // false.
        return systemOfMeasurement == null || systemOfMeasurement.equals(1);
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

    public void setDeleteUser(boolean deleteUser) {
        this.deleteUser = deleteUser;
    }

    public void setDeltaAppTime(int deltaAppTime) {
        this.deltaAppTime = deltaAppTime;
    }

    public void setEsbParam(EsbParam esbParam) {
        this.esbParam = esbParam;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * Stores the unit code rather than a flag: setMetric(true) stores 1 and setMetric(false)
     * stores 2, which isMetric reads back as true and false.
     */
    public void setMetric(boolean metric) {
        setSystemOfMeasurement(metric ? 1 : 2);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Takes a Boolean, so passing null leaves the flag unset and out of the JSON.
     */
    public void setPrivacyPolicyFlag1(Boolean privacyPolicyFlag1) {
        this.privacyPolicyFlag1 = privacyPolicyFlag1;
    }

    public void setPrivacyPolicyFlag2(Boolean privacyPolicyFlag2) {
        this.privacyPolicyFlag2 = privacyPolicyFlag2;
    }

    public void setPrivateProfile(boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setSystemOfMeasurement(int systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
