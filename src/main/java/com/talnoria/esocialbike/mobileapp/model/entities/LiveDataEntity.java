/*
 * Holds one set of battery pack readings tied to a serial, as a plain mutable bean. It covers pack
 * voltage and current, maximum voltages, currents and temperature, relative state of charge,
 * remaining and full-charge capacity, run time to empty, remaining charge time and state of
 * health. Every field is boxed, so any reading not supplied stays null. The class does not
 * implement Serializable.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

public class LiveDataEntity {

    private String serial;
    private Float maxPackVoltage;
    private Float maxCurrentRegistered;
    private Float maxChargeCurrent;
    private Float maxDischargeCurrent;
    private Float maxCellVoltage;
    private Float packVoltage;
    private Float packCurrent;
    /**
     * An Integer, matching realtiveSOC in DiagnosticDataEntity, so the value can pass between the
     * two without conversion.
     */
    private Integer relSOC;
    private Float remainingCapacity;
    private Float fullChargeCapacity;
    /**
     * An Integer here but a Float in DiagnosticDataEntity, so copying run time to empty between
     * the two needs a conversion.
     */
    private Integer runTimeToEmpty;
    private Integer remainingChargeTime;
    /**
     * A Float here, while DiagnosticDataEntity keeps soh as an Integer that getSohStatus compares
     * with integer limits. Moving this value there requires the caller to choose rounding or
     * truncation.
     */
    private Float stateOfHealth;
    private Float maxTemperature;

    public Float getFullChargeCapacity() {
        return fullChargeCapacity;
    }

    public Float getMaxCellVoltage() {
        return maxCellVoltage;
    }

    public Float getMaxChargeCurrent() {
        return maxChargeCurrent;
    }

    public Float getMaxCurrentRegistered() {
        return maxCurrentRegistered;
    }

    public Float getMaxDischargeCurrent() {
        return maxDischargeCurrent;
    }

    public Float getMaxPackVoltage() {
        return maxPackVoltage;
    }

    public Float getMaxTemperature() {
        return maxTemperature;
    }

    public Float getPackCurrent() {
        return packCurrent;
    }

    public Float getPackVoltage() {
        return packVoltage;
    }

    public Integer getRelSOC() {
        return relSOC;
    }

    public Float getRemainingCapacity() {
        return remainingCapacity;
    }

    public Integer getRemainingChargeTime() {
        return remainingChargeTime;
    }

    public Integer getRunTimeToEmpty() {
        return runTimeToEmpty;
    }

    public String getSerial() {
        return serial;
    }

    public Float getStateOfHealth() {
        return stateOfHealth;
    }

    public void setFullChargeCapacity(Float fullChargeCapacity) {
        this.fullChargeCapacity = fullChargeCapacity;
    }

    public void setMaxCellVoltage(Float maxCellVoltage) {
        this.maxCellVoltage = maxCellVoltage;
    }

    public void setMaxChargeCurrent(Float maxChargeCurrent) {
        this.maxChargeCurrent = maxChargeCurrent;
    }

    public void setMaxCurrentRegistered(Float maxCurrentRegistered) {
        this.maxCurrentRegistered = maxCurrentRegistered;
    }

    public void setMaxDischargeCurrent(Float maxDischargeCurrent) {
        this.maxDischargeCurrent = maxDischargeCurrent;
    }

    public void setMaxPackVoltage(Float maxPackVoltage) {
        this.maxPackVoltage = maxPackVoltage;
    }

    public void setMaxTemperature(Float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setPackCurrent(Float packCurrent) {
        this.packCurrent = packCurrent;
    }

    public void setPackVoltage(Float packVoltage) {
        this.packVoltage = packVoltage;
    }

    public void setRelSOC(Integer relSOC) {
        this.relSOC = relSOC;
    }

    public void setRemainingCapacity(Float remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    public void setRemainingChargeTime(Integer remainingChargeTime) {
        this.remainingChargeTime = remainingChargeTime;
    }

    public void setRunTimeToEmpty(Integer runTimeToEmpty) {
        this.runTimeToEmpty = runTimeToEmpty;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStateOfHealth(Float stateOfHealth) {
        this.stateOfHealth = stateOfHealth;
    }
}
