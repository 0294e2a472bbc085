/*
 * Holds what is shown for one bike marker: brand, model, nickname, owner, battery and antitheft
 * state, whether the bike is in use, and a last update value. Every field has a plain getter and
 * setter except the battery setter, which maps a status string to a BatteryStatus constant.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

public class MarkerInfo {
    private String bikeBrandName;
    private String bikeModel;
    private String bikeNickname;
    private String bikeOwnerName;
    private BatteryStatus batteryStatus;
    private AntitheftStatuses antitheftStatus;
    private boolean inUse;
    /**
     * Boxed Long, so it stays null until setLastUpdateDate is called; callers that unbox it must
     * check for null first.
     */
    private Long lastUpdateDate;


    public AntitheftStatuses getAntitheftStatus() {
        return antitheftStatus;
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public String getBikeBrandName() {
        return bikeBrandName;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public String getBikeNickname() {
        return bikeNickname;
    }

    public String getBikeOwnerName() {
        return bikeOwnerName;
    }

    public Long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Takes the enum constant directly, unlike setBatteryStatus, so no string mapping or fallback
     * happens here.
     */
    public void setAntitheftStatus(AntitheftStatuses antitheftSatus) {
        this.antitheftStatus = antitheftSatus;
    }

    /**
     * Matches the exact, case-sensitive constant name; any other text, such as charge1 or FULL,
     * falls back to ND. The argument must not be null, because equals is called on it.
     */
    public void setBatteryStatus(String batteryStatus) {
        if (batteryStatus.equals("CHARGE1"))
            this.batteryStatus = BatteryStatus.CHARGE1;
        else if (batteryStatus.equals("CHARGE2"))
            this.batteryStatus = BatteryStatus.CHARGE2;
        else if (batteryStatus.equals("DETACHED"))
            this.batteryStatus = BatteryStatus.DETACHED;
        else if (batteryStatus.equals("DISCHARGED"))
            this.batteryStatus = BatteryStatus.DISCHARGED;
        else if (batteryStatus.equals("FULLY_CHARGE"))
            this.batteryStatus = BatteryStatus.FULLY_CHARGE;
        else if (batteryStatus.equals("IN_CHARGE"))
            this.batteryStatus = BatteryStatus.IN_CHARGE;
        else
            this.batteryStatus = BatteryStatus.ND;

    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public void setBikeNickname(String bikeNickname) {
        this.bikeNickname = bikeNickname;
    }

    public void setBikeOwnerName(String bikeOwnerName) {
        this.bikeOwnerName = bikeOwnerName;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setLastUpdateDate(Long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }


    public enum AntitheftStatuses {
        ANTITHEFT_ON, ANTITHEFT_OFF, ALARM_ON
    }

    /**
     * ND is the value setBatteryStatus assigns when the input string matches none of the other six
     * names.
     */
    public enum BatteryStatus {
        IN_CHARGE, DETACHED, FULLY_CHARGE, DISCHARGED, CHARGE1, CHARGE2, ND
    }
}
