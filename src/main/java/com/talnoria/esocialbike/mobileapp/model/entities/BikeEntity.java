/*
 * Holds one bike's profile as a mutable bean: identity and serials, brand, model and nickname,
 * assist-level range, usage counters, last known coordinates, board services, battery model data
 * and the antitheft and alarm flags. Gson annotations map several fields to JSON keys that differ
 * from the field names, while unannotated fields use their own names. A few getters derive values:
 * a full name, a name with the nickname, and a track-and-trace test on the board-service list. Two
 * volatile flags are coupled so that switching antitheft off also clears the alarm state.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, every object it holds must also be serializable for Java
 * serialization of a bike to succeed. That includes the brand and battery model entities and the
 * actual list implementations.
 */
public class BikeEntity implements Serializable {

    @SerializedName("serialNumber")
    private String bikeSerial;
    @SerializedName("btName")
    private String btName;
    /**
     * Starts as an empty brand object rather than null, so the null check in getFullName only
     * takes its fallback after setBrandEntity(null).
     */
    private BikeBrandEntity brandEntity = new BikeBrandEntity();
    private String batterySerial;
    private List<String> barCodeMap;
    private Integer co2;
    private Integer currentAssistLevel;
    private Integer minAssistLevel;
    private Integer maxAssistLevel;
    private Integer time;
    private Integer totDaysInArow;
    private String firmwareVersion;
    private Boolean isCurrentBike;
    @SerializedName("bikeModel")
    private String name;
    @SerializedName("bikeNickname")
    private String nickname;
    private Double km;
    @SerializedName("bikeFrameSn")
    private String bikeFrameSn;
    private String lastUsedDate;
    @SerializedName("bikeImage")
    private String img;
    @SerializedName("boardServices")
    private List<Integer> boardServices;
    @SerializedName("purchaseDate")
    private String purchaseDate;
    private String id;
    private Float lastLatitude;
    private Float lastLongitude;
    /**
     * Mapped to the JSON key ebikePlusEnabled; as a primitive it reads false when never set.
     */
    @SerializedName("ebikePlusEnabled")
    private boolean isPlus;

    private BatteryModelDataEntity batteryModelDataEntity = new BatteryModelDataEntity();

    private String typeCode;

    /**
     * Volatile, so a write on one thread is seen by later reads on other threads. The two flags
     * are written as separate steps, so a reader can briefly see one updated and the other not.
     */
    private volatile boolean isAntitheftOn = false;
    private volatile boolean isInAlarm = false;

    /**
     * -1 marks the assist levels and both coordinates as unknown. They stay -1 until the matching
     * setter runs, which lets callers tell unset values from real ones.
     */
    public BikeEntity() {
        currentAssistLevel = -1;
        minAssistLevel = -1;
        maxAssistLevel = -1;
        lastLongitude = lastLatitude = -1f;
    }

    public List<String> getBarCodeMap() {
        return barCodeMap;
    }

    public BatteryModelDataEntity getBatteryModelDataEntity() {
        return batteryModelDataEntity;
    }

    public String getBatterySerial() {
        return batterySerial;
    }

    public String getBikeFrameSn() {
        return bikeFrameSn;
    }

    public String getBikeSerial() {
        return bikeSerial;
    }

    public List<Integer> getBoardServices() {
        return boardServices;
    }

    public BikeBrandEntity getBrandEntity() {
        return brandEntity;
    }

    public String getBtName() {
        return btName;
    }

    public Integer getCo2() {
        return co2;
    }

    public Integer getControllerAssistantLevel() {
        return currentAssistLevel;
    }

    /**
     * Returns the same field as getModel, the one mapped to the JSON key bikeModel.
     */
    public String getDisplayName() {
        return name;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Joins the brand name and the model with one space. For example, brand name "Alpha" and model
     * "X1" give "Alpha X1"; without a brand object only the model is returned.
     */
    public String getFullName() {
        if (getBrandEntity() != null) {
            return getBrandEntity().getName() + " " + name;
        }
        return name;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public Double getKm() {
        return km;
    }

    public Float getLastLatitude() {
        return lastLatitude;
    }

    public Float getLastLongitude() {
        return lastLongitude;
    }

    public String getLastUsedDate() {
        return lastUsedDate;
    }

    public Integer getMaxAssistLevel() {
        return maxAssistLevel;
    }

    public Integer getMinAssistLevel() {
        return minAssistLevel;
    }

    public String getModel() {
        return name;
    }

    /**
     * Returns the bare model name when the nickname is null or empty. Otherwise it appends the
     * nickname in parentheses, so model "X1" with nickname "Blue" gives "X1 (Blue)".
     */
    public String getNameExtended() {
        if (nickname == null || nickname.isEmpty()) {
            return name;
        }
        return name + " (" + nickname + ")";
    }

    public String getNickname() {
        return nickname;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getTotDaysInArow() {
        return totDaysInArow;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public boolean hasNickname() {
        return nickname != null && !nickname.isEmpty();
    }

    public boolean isAntitheftOn() {
        return isAntitheftOn;
    }

    public Boolean isCurrentBike() {
        return isCurrentBike;
    }

    public boolean isInAlarm() {
        return isInAlarm;
    }

    public boolean isPlus() {
        return isPlus;
    }

    /**
     * True only when the list exists, is non-empty and its first code is 0. Later entries are
     * never examined, so [1, 0] gives false.
     */
    public boolean isTrackAndTrace() {
        return boardServices != null && !boardServices.isEmpty() && boardServices.get(0) == 0;
    }

    public void setBarCodeMap(List<String> barCodeMap) {
        this.barCodeMap = barCodeMap;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public void setBikeFrameSn(String bikeFrameSn) {
        this.bikeFrameSn = bikeFrameSn;
    }

    public void setBikeSerial(String bikeSerial) {
        this.bikeSerial = bikeSerial;
    }

    public void setBoardServices(List<Integer> boardServices) {
        this.boardServices = boardServices;
    }

    public void setBrandEntity(BikeBrandEntity brandEntity) {
        this.brandEntity = brandEntity;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setCo2(Integer co2) {
        this.co2 = co2;
    }

    public void setControllerAssistantLevel(Integer controllerAssistantLevel) {
        this.currentAssistLevel = controllerAssistantLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Turning antitheft off also clears the alarm flag, while turning it on leaves the alarm flag
     * as it was. setIsInAlarm does not look at antitheft, so the order of calls to the two setters
     * decides the final state.
     */
    public void setIsAntitheftOn(boolean isAntitheftOn) {
        this.isAntitheftOn = isAntitheftOn;
        if (!isAntitheftOn) {
            isInAlarm = false;
        }
    }

    public void setIsCurrentBike(Boolean currentBike) {
        isCurrentBike = currentBike;
    }

    public void setIsInAlarm(boolean isInAlarm) {
        this.isInAlarm = isInAlarm;
    }

    public void setIsPlus(boolean isPlus) {
        this.isPlus = isPlus;
    }

    public void setKm(Double km) {
        this.km = km;
    }

    public void setLastLatitude(Float lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public void setLastLongitude(Float lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public void setLastUsedDate(String lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }

    public void setMaxAssistLevel(Integer maxAssistLevel) {
        this.maxAssistLevel = maxAssistLevel;
    }

    public void setMinAssistLevel(Integer minAssistLevel) {
        this.minAssistLevel = minAssistLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setTotDaysInArow(Integer totDaysInArow) {
        this.totDaysInArow = totDaysInArow;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
