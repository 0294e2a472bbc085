/*
 * Carries battery model values in nullable wrapper fields, so a value that was never read or never
 * received stays null rather than reading as zero. Outgoing values are filled through the setters,
 * and incoming ones are read through the getters. The two groups overlap only for manufacturer,
 * model and design capacity.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Battery model data exchanged with the server: in the diagnostic data it comes from the server,
 * in a battery change it is sent as read from the battery.
 */
public class BatteryModelDataDTO implements Serializable {

    private String batteryManufacturer;

    /**
     * This field has a setter but no getter, so it leaves the object only when the object is
     * serialized.
     */
    private Date batteryManufacturerDate;

    private String batteryModel;

    private String chemistry;

    private Float designCapacity;

    private Float designVoltage;

    /**
     * numberOfCells and ratedCapacity have getters but no setters, so they hold values only when
     * the object is built from received data.
     */
    private Integer numberOfCells;

    private Float ratedCapacity;

    public String getBatteryManufacturer() {
        return batteryManufacturer;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public Float getDesignCapacity() {
        return designCapacity;
    }

    public Integer getNumberOfCells() {
        return numberOfCells;
    }

    public Float getRatedCapacity() {
        return ratedCapacity;
    }

    public void setBatteryManufacturer(String batteryManufacturer) {
        this.batteryManufacturer = batteryManufacturer;
    }

    public void setBatteryManufacturerDate(Date batteryManufacturerDate) {
        this.batteryManufacturerDate = batteryManufacturerDate;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setChemistry(String chemistry) {
        this.chemistry = chemistry;
    }

    public void setDesignCapacity(Float designCapacity) {
        this.designCapacity = designCapacity;
    }

    public void setDesignVoltage(Float designVoltage) {
        this.designVoltage = designVoltage;
    }
}
