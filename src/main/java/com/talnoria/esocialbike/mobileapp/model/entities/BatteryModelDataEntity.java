package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Battery data read from the bike's battery: manufacturer, model, chemistry, design values,
 * manufacture date (yyyy-MM-dd), firmware version, the barcode map and the raw serial. A design
 * value of 0 means not read.
 */
public class BatteryModelDataEntity implements Serializable, Cloneable {

    private Integer barcodeFirstByte;
    private List<String> barcodeMap;
    private String batteryManufacturer;
    private String batteryModel;
    /**
     * True once the raw serial has been read in this connection.
     */
    private boolean batterySerialHandled;
    private float designCapacity;
    private float designVoltage;
    private String deviceChemistry;
    private String firmwareVersion;
    private String manufacturerDate;
    /**
     * The serial bytes as read from the battery.
     */
    private byte[] rawBatterySerial;

    /**
     * A shallow copy: the barcode map and the raw serial array stay shared with the original.
     */
    @Override
    public BatteryModelDataEntity clone() throws CloneNotSupportedException {
        return (BatteryModelDataEntity) super.clone();
    }

    public Integer getBarcodeFirstByte() {
        return barcodeFirstByte;
    }

    public List<String> getBarcodeMap() {
        return barcodeMap;
    }

    public String getBatteryManufacturer() {
        return batteryManufacturer;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public float getDesignCapacity() {
        return designCapacity;
    }

    public float getDesignVoltage() {
        return designVoltage;
    }

    public String getDeviceChemistry() {
        return deviceChemistry;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getManufacturerDate() {
        return manufacturerDate;
    }

    public byte[] getRawBatterySerial() {
        return rawBatterySerial;
    }

    public boolean isBatterySerialHandled() {
        return batterySerialHandled;
    }

    public void setBarcodeFirstByte(Integer barcodeFirstByte) {
        this.barcodeFirstByte = barcodeFirstByte;
    }

    public void setBarcodeMap(List<String> barcodeMap) {
        this.barcodeMap = barcodeMap;
    }

    public void setBatteryManufacturer(String batteryManufacturer) {
        this.batteryManufacturer = batteryManufacturer;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setBatterySerialHandled(boolean batterySerialHandled) {
        this.batterySerialHandled = batterySerialHandled;
    }

    public void setDesignCapacity(float designCapacity) {
        this.designCapacity = designCapacity;
    }

    public void setDesignVoltage(float designVoltage) {
        this.designVoltage = designVoltage;
    }

    public void setDeviceChemistry(String deviceChemistry) {
        this.deviceChemistry = deviceChemistry;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setManufacturerDate(String manufacturerDate) {
        this.manufacturerDate = manufacturerDate;
    }

    public void setRawBatterySerial(byte[] rawBatterySerial) {
        this.rawBatterySerial = rawBatterySerial;
    }
}
