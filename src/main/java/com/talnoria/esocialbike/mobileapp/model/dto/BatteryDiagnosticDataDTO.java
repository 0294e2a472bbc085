/*
 * Holds a bike battery's diagnostic readings as nullable boxed fields, filled through setters or
 * by Gson from JSON. getFromSharedPreferences rebuilds an instance from JSON stored in shared
 * preferences, under a key built from the id of the bike that UserSingleton reports as current.
 * getSohStatus ranks soh against sohLevelList after calling sortSohLevelList. Reading the status
 * therefore reorders that list in place for every holder of the same list.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class which represents the updated values to show in the screen. It is represented by an attribute per
 * each displayable piece of information.
 */
public class BatteryDiagnosticDataDTO implements Serializable {

    private List<AssistLevelListDTO> assistLevelList;

    private Integer autonomy;

    private Integer autonomyCalc;

    private BatteryModelDataDTO batteryModelData;

    private Long chargeDuration;

    private Integer chargePercentage;

    private String fwVersion;

    private Long lastChargeDate;

    private Long lastUpdateTime;

    private Integer numberOfCharges;

    private Double packVoltage;

    private Integer soh;

    /**
     * Threshold entries read by getSohStatus. Each entry's value must be non-null because sorting
     * compares them, and the list's order changes after any getSohStatus call.
     */
    private List<SohLevelDTO> sohLevelList;

    /**
     * Retrieves the current BatteryDiagnosticDataDTO stored in Shared Preferences or null if it hasn't been saved.
     */
    public static BatteryDiagnosticDataDTO getFromSharedPreferences() {
        // Without a current bike there is no id to build the key from, so null is returned without
        // reading preferences.
        if (UserSingleton.get().getCurrentBike() == null) {
            return null;
        }
        // Each bike gets its own key, e.g. id 42 reads lastDiagnosticData_42. When nothing is
        // stored, the default null reaches Gson, whose fromJson returns null for null input, so
        // the result is null in that case too.
        final String diagnosticDataSt = SharedPreferenceManager.get().getString("lastDiagnosticData_" + UserSingleton
                .get().getCurrentBike().getId(), null);
        return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(diagnosticDataSt,
                BatteryDiagnosticDataDTO.class);
    }

    /**
     * Sorts sohLevelList by value, highest first.
     */
    private void sortSohLevelList() {
        // Sorts in place with the comparator arguments swapped, which gives descending order:
        // values 50, 100, 80 become 100, 80, 50.
        Collections.sort(sohLevelList, new Comparator<SohLevelDTO>() {

            @Override
            public int compare(SohLevelDTO lhs, SohLevelDTO rhs) {
                return rhs.getValue().compareTo(lhs.getValue());
            }
        });
    }

    public List<AssistLevelListDTO> getAssistLevelList() {
        return assistLevelList;
    }

    public Integer getAutonomy() {
        return autonomy;
    }

    public Integer getAutonomyCalc() {
        return autonomyCalc;
    }

    public BatteryModelDataDTO getBatteryModelData() {
        return batteryModelData;
    }

    public Long getChargeDuration() {
        return chargeDuration;
    }

    public Integer getChargePercentage() {
        return chargePercentage;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public Long getLastChargeDate() {
        return lastChargeDate;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Integer getNumberOfCharges() {
        return numberOfCharges;
    }

    public Double getPackVoltage() {
        return packVoltage;
    }

    public Integer getSoh() {
        return soh;
    }

    public List<SohLevelDTO> getSohLevelList() {
        return sohLevelList;
    }

    /**
     * Returns the index of the lowest threshold still above soh, or the top entry's index when soh
     * equals the highest value. It returns -1 when soh is null, the list is null or empty, or soh
     * exceeds every threshold. With values 100 (index 0), 80 (index 1) and 50 (index 2): soh 60
     * gives 1, soh 30 gives 2, soh 100 gives 0, soh 80 gives 0 since 80 is not below 80, and soh
     * 120 gives -1.
     */
    public Integer getSohStatus() {
        Integer sohStatus = -1;
        if (sohLevelList != null && !sohLevelList.isEmpty()) {
            sortSohLevelList();
            for (int i = 0; i < sohLevelList.size(); i++) {
                final int currentThreshold = sohLevelList.get(i).getValue();
                // The last entry's lower bound is 0, so the final band runs from 0 up to its own
                // value.
                final int nextThreshold = sohLevelList.size() > i + 1 ? sohLevelList.get(i + 1).getValue() : 0;
                final int currentThresholdIndex = sohLevelList.get(i).getIndex();
                // Only the highest threshold returns on an exact match; an exact match on a lower
                // one falls through and keeps the band above it.
                if (soh != null && i == 0 && soh == currentThreshold) {
                    return currentThresholdIndex;
                } else if (soh != null && soh >= nextThreshold && soh < currentThreshold) {
                    sohStatus = currentThresholdIndex;
                } else if (soh != null && soh < currentThreshold) {
                    sohStatus = currentThresholdIndex;
                }
            }
        }
        return sohStatus;
    }

    public void setAssistLevelList(List<AssistLevelListDTO> assistLevelList) {
        this.assistLevelList = assistLevelList;
    }

    public void setAutonomy(Integer autonomy) {
        this.autonomy = autonomy;
    }

    public void setAutonomyCalc(Integer autonomyCalc) {
        this.autonomyCalc = autonomyCalc;
    }

    public void setBatteryModelData(BatteryModelDataDTO batteryModelData) {
        this.batteryModelData = batteryModelData;
    }

    public void setChargeDuration(Long chargeDuration) {
        this.chargeDuration = chargeDuration;
    }

    public void setChargePercentage(Integer chargePercentage) {
        this.chargePercentage = chargePercentage;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setLastChargeDate(Long lastChargeDate) {
        this.lastChargeDate = lastChargeDate;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNumberOfCharges(Integer numberOfCharges) {
        this.numberOfCharges = numberOfCharges;
    }

    public void setPackVoltage(Double packVoltage) {
        this.packVoltage = packVoltage;
    }

    public void setSoh(Integer soh) {
        this.soh = soh;
    }

    public void setSohLevelList(List<SohLevelDTO> sohLevelList) {
        this.sohLevelList = sohLevelList;
    }

}
