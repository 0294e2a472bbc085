/*
 * Gathers battery diagnostics into one serializable bean, plus a map of assist levels. These cover
 * state of charge, voltage, capacities, firmware, charge count, model, manufacturer, cell count
 * and state of health. Three boolean flags named ...FromAddon sit beside the model, manufacturer
 * and design capacity; they default to false and no code here ties them to their values.
 * getSohStatus is the only computed member: it matches the raw soh value against sohLevelMap to
 * turn it into a status key. Every other member stores or returns a field unchanged.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;
import java.util.Map;

public class DiagnosticDataEntity implements Serializable {

    /**
     * A fixed version id: instances written with Java serialization can be read back by any build
     * that keeps this number. Changing it makes previously written streams fail to deserialize.
     */
    private static final long serialVersionUID = -1098959292360689898L;
    private Float runTimeToEmpty = null;
    private Integer realtiveSOC = null;
    private Float voltage = null;
    private Float designCapacity = null;
    private Float fullChargeCapacity = null;
    private String firmwareVersion = null;
    private Float mRatedCapacity;
    private String durata = null;
    private Integer chargesNumber = null;
    private boolean batteryModelFromAddon;
    private String batteryModel = null;
    private boolean batteryManufacturerFromAddon;
    private String batteryManufacturer = null;
    private Integer numberOfCells = null;
    private Integer soh = null;
    /**
     * Keys are the status codes that getSohStatus returns, and values are the limits it compares
     * soh against. At runtime the map object must also be serializable for the entity to
     * serialize.
     */
    private Map<Integer, Integer> sohLevelMap = null;
    private boolean designCapacityFromAddon;
    private Map<Integer, String> assistLevelMap;

    public Map<Integer, String> getAssistLevelMap() {
        return assistLevelMap;
    }

    public String getBatteryManufacturer() {
        return batteryManufacturer;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public Integer getChargesNumber() {
        return chargesNumber;
    }

    public Float getDesignCapacity() {
        return designCapacity;
    }

    public String getDurata() {
        return durata;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public Float getFullChargeCapacity() {
        return fullChargeCapacity;
    }

    public Integer getNumberOfCells() {
        return numberOfCells;
    }

    public Float getRatedCapacity() {
        return mRatedCapacity;
    }

    public Integer getRealtiveSOC() {
        return realtiveSOC;
    }

    public Float getRunTimeToEmpty() {
        return runTimeToEmpty;
    }

    public Integer getSoh() {
        return soh;
    }

    public Map<Integer, Integer> getSohLevelMap() {
        return sohLevelMap;
    }

    /**
     * Returns -1 when the map is null or empty, when soh is null, or when no limit is above soh.
     * Each entry is paired with the next entry's limit, or 0 after the last. An entry matches when
     * soh is below its limit, and a later match overwrites an earlier one, so the result depends
     * on the map's iteration order. Only the first entry also matches on equality, and that match
     * returns at once.
     */
    public Integer getSohStatus() {
        Integer sohStatus = -1;
        if (sohLevelMap == null || sohLevelMap.isEmpty()) {
            return sohStatus;
        }
        Object[] keys = sohLevelMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            int currentSohLimit = sohLevelMap.get(keys[i]);
            int previousSohLimit = 0;
            if (sohLevelMap.size() > i + 1) {
                previousSohLimit = sohLevelMap.get(keys[i + 1]);
            }
            Integer currentBatteryStatus = (Integer) keys[i];
            // Example with iteration order {3:100, 2:80, 1:50}. soh 100 returns 3 here. soh 60
            // gives 3, then 2, then fails 60 < 50, so it returns 2. soh 40 ends at 1, and soh 120
            // matches nothing and returns -1.
            if (soh != null && i == 0 && soh == currentSohLimit) {
                return currentBatteryStatus;
            } else if (soh != null && soh >= previousSohLimit && soh < currentSohLimit) {
                sohStatus = currentBatteryStatus;
            } else if (soh != null && soh < currentSohLimit) {
                sohStatus = currentBatteryStatus;
            }
        }
        return sohStatus;
    }

    public Float getVoltage() {
        return voltage;
    }

    public boolean isBatteryManufacturerFromAddon() {
        return batteryManufacturerFromAddon;
    }

    public boolean isBatteryModelFromAddon() {
        return batteryModelFromAddon;
    }

    public boolean isDesignCapacityFromAddon() {
        return designCapacityFromAddon;
    }

    public void setAssistLevelMap(Map<Integer, String> assistLevelMap) {
        this.assistLevelMap = assistLevelMap;
    }

    public void setBatteryManufacturer(String batteryManufacturer) {
        this.batteryManufacturer = batteryManufacturer;
    }

    public void setBatteryManufacturerFromAddon(boolean batteryManufacturerFromAddon) {
        this.batteryManufacturerFromAddon = batteryManufacturerFromAddon;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setBatteryModelFromAddon(boolean batteryModelFromAddon) {
        this.batteryModelFromAddon = batteryModelFromAddon;
    }

    public void setChargesNumber(Integer chargesNumber) {
        this.chargesNumber = chargesNumber;
    }

    public void setDesignCapacity(Float designCapacity) {
        this.designCapacity = designCapacity;
    }

    public void setDesignCapacityFromAddon(boolean designCapacityFromAddon) {
        this.designCapacityFromAddon = designCapacityFromAddon;
    }

    public void setDurata(String durata) {
        this.durata = durata;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFullChargeCapacity(Float fullChargeCapacity) {
        this.fullChargeCapacity = fullChargeCapacity;
    }

    public void setNumberOfCells(Integer numberOfCells) {
        this.numberOfCells = numberOfCells;
    }

    public void setRatedCapacity(Float mRatedCapacity) {
        this.mRatedCapacity = mRatedCapacity;
    }

    public void setRealtiveSOC(Integer realtiveSOC) {
        this.realtiveSOC = realtiveSOC;
    }

    public void setRunTimeToEmpty(Float runTimeToEmpty) {
        this.runTimeToEmpty = runTimeToEmpty;
    }

    public void setSoh(Integer soh) {
        this.soh = soh;
    }

    public void setSohLevelMap(Map<Integer, Integer> sohMap) {
        this.sohLevelMap = sohMap;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }

}
