package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Request telling the server that the battery of a bike was changed: the bike, the requesting
 * user, the new battery serial and the new battery's model data. Unset fields are left out of the
 * JSON.
 */
public class BikeChangeBatteryDTO {

    private BatteryModelDataDTO batteryModelData;

    private String bikeId;

    private String btName;

    private String newBatterySerial;

    private String requestUserId;

    public void setBatteryModelData(BatteryModelDataDTO batteryModelData) {
        this.batteryModelData = batteryModelData;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setNewBatterySerial(String newBatterySerial) {
        this.newBatterySerial = newBatterySerial;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }
}
