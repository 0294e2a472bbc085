package com.zentatec.ngx.versioning;

/**
 * Class containing information about the Android SDK version.
 */
public class SKLibraryVersioning {

    /**
    * Create new object, which contain the information about library
    */
    public SKLibraryVersioning(String apikey, String sdkVersion, String MapVersion, String buildType,
                               String deviceType, String oSVersion, String coreBranch) {
        // Every value is stored exactly as passed, with no null or format checks. The MapVersion
        // parameter fills mapVersion.
        super();
        this.apikey = apikey;
        this.sdkVersion = sdkVersion;
        this.mapVersion = MapVersion;
        this.buildType = buildType;
        this.deviceType = deviceType;
        this.oSVersion = oSVersion;
        this.coreBranch = coreBranch;
    }

    /**
     * All fields can be changed through setters after construction. A shared instance may
     * therefore not keep its original values.
     */
    private String apikey, sdkVersion, mapVersion, buildType, deviceType, oSVersion, coreBranch;

    /**
     * @return the apikey
     */
    public String getApikey() {
        // Returns the stored value as is, which may be null if null was passed in.
        return apikey;
    }

    /**
     * @param apikey the apikey to set
     */
    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    /**
     * @return the sdkVersion
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @param sdkVersion the sdkVersion to set
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * @return the mapVersion
     */
    public String getMapVersion() {
        return mapVersion;
    }

    /**
     * @param mapVersion the mapVersion to set
     */
    public void setMapVersion(String mapVersion) {
        this.mapVersion = mapVersion;
    }

    /**
     * @return the buildType
     */
    public String getBuildType() {
        return buildType;
    }

    /**
     * @param buildType the buildType to set
     */
    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    /**
     * @return the deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the oSVersion
     */
    public String getoSVersion() {
        // The accessor names follow the field oSVersion, hence getoSVersion and setoSVersion.
        // Renaming them changes the public API.
        return oSVersion;
    }

    /**
     * @param oSVersion the oSVersion to set
     */
    public void setoSVersion(String oSVersion) {
        this.oSVersion = oSVersion;
    }

    /**
     * @return the coreBranch
     */
    public String getCoreBranch() {
        return coreBranch;
    }

    /**
     * @param coreBranch the coreBranch to set
     */
    public void setCoreBranch(String coreBranch) {
        // No validation happens here either. Any value, including null, replaces the previous one.
        this.coreBranch = coreBranch;
    }


}
