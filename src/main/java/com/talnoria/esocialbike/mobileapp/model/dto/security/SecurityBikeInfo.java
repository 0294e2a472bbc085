/*
 * Holds the security state of one bike as a mutable object: its identity and names, the antitheft,
 * alarm and in-use flags, the last reported position with accuracy and update time, battery charge
 * and status, the last user and a list of alarm positions. Callers fill it through either
 * constructor plus the setters and read it back through getters, two of which turn a missing name
 * into an empty string.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.security;

import java.util.List;

public class SecurityBikeInfo {

    //------------------------------------------------------------------------
    // FIELDS
    //------------------------------------------------------------------------

    private String bikeId;
    private String bikeBrandName;
    private String bikeModelName;
    private String bikeNickname;
    private boolean isAntitheftOn;
    private boolean isAlarmOn;
    private boolean isInUse;
    /**
     * Numeric fields use wrapper types so an unset value stays null; unboxing one that was never
     * set throws a NullPointerException.
     */
    private Integer accuracy;
    private Long lastUpdateDate;
    private Float latitude;
    private Float longitude;
    private Float soc;
    private String batteryStatus;
    private String lastUserName;
    private String btName;
    private List<AlarmPositionDTO> alarmPositions;

    //------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------

    public SecurityBikeInfo(){
    }

    /**
     * Sets only the identity, model name, the three flags, accuracy and update time; the int and
     * long arguments are autoboxed into the Integer and Long fields, while brand, nickname,
     * position, battery, user, btName and alarmPositions stay null until their setters run.
     */
    public SecurityBikeInfo(String bikeId, String bikeModelName, boolean isAntitheftOn, boolean isAlarmOn, boolean isInUse, int accuracy, long lastUpdateDate) {
        this.bikeId = bikeId;
        this.bikeModelName = bikeModelName;
        this.isAntitheftOn = isAntitheftOn;
        this.isAlarmOn = isAlarmOn;
        this.isInUse = isInUse;
        this.accuracy = accuracy;
        this.lastUpdateDate = lastUpdateDate;
    }

    //------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------

    public Integer getAccuracy() {
        return accuracy;
    }

    public List<AlarmPositionDTO> getAlarmPositions() {
        return alarmPositions;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public String getBikeBrandName() {
        // A null brand comes back as an empty string, so callers can display or concatenate it
        // without a null check; an empty brand is returned as it is.
        if(bikeBrandName == null)
            return "";
        return bikeBrandName;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBikeModelName() {
        return bikeModelName;
    }

    public String getBikeNickname() {
        // Both a null and an empty nickname yield an empty string, so this getter never returns
        // null.
        if(bikeNickname == null || bikeNickname.isEmpty())
            return "";
        return bikeNickname;
    }

    public String getBtName() {
        return btName;
    }

    public Long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getLastUserName() {
        return lastUserName;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public Float getSoc() {
        return soc;
    }

    public boolean isAlarmOn() {
        return isAlarmOn;
    }

    public boolean isAntitheftOn() {
        return isAntitheftOn;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Keeps the list reference passed in without copying it, so later changes to that list show
     * through getAlarmPositions.
     */
    public void setAlarmPositions(List<AlarmPositionDTO> alarmPositions) {
        this.alarmPositions = alarmPositions;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeModelName(String bikeModelName) {
        this.bikeModelName = bikeModelName;
    }

    public void setBikeNickname(String bikeNickname) {
        this.bikeNickname = bikeNickname;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setIsAlarmOn(boolean alarmOn) {
        isAlarmOn = alarmOn;
    }

    public void setIsAntitheftOn(boolean antitheftOn) {
        isAntitheftOn = antitheftOn;
    }

    public void setIsInUse(boolean inUse) {
        isInUse = inUse;
    }

    public void setLastUpdateDate(Long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLastUserName(String lastUserName) {
        this.lastUserName = lastUserName;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    /**
     * Sets both coordinates in one call, so a new fix cannot leave the latitude of one reading
     * paired with the longitude of another, as can happen between separate setLatitude and
     * setLongitude calls.
     */
    public void setPosition(Float latitude, Float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSoc(Float soc) {
        this.soc = soc;
    }
}
