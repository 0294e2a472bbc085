/*
 * Holds controller values in nullable wrapper fields that are filled one by one through the
 * setters. The object is mostly write-only: the serial number is the single value that can be read
 * back, and the other values leave the object only when it is serialized.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Static data read from the motor controller and sent once per connection as
 * "controllerStaticData". The JSON keys are the field names; values not read stay null and are
 * left out.
 */
public class ControllerData {

    private String controllerSerialNumber;
    private Float lowerLimitStaticCurrent;
    private Float motorInputCurrentLimit;
    /**
     * The magnet count is the one whole-number value; every other numeric reading is a Float.
     */
    private Integer motorMagnetsQuantity;
    private Float motorOutputCurrentLimit;
    private Float motorPhaseAngle;
    private Float powerLimit;
    /**
     * The production date is kept as the string read from the controller, not parsed into a date.
     */
    private String productionDate;
    private Float temperatureProtectionLimit;
    private Float upperLimitStaticCurrent;
    private Float wheelCircumference;

    public String getControllerSerialNumber() {
        return controllerSerialNumber;
    }

    public void setControllerSerialNumber(String controllerSerialNumber) {
        this.controllerSerialNumber = controllerSerialNumber;
    }

    /**
     * The setters take wrapper types, so passing null clears a value and drops its key from the
     * JSON.
     */
    public void setLowerLimitStaticCurrent(Float lowerLimitStaticCurrent) {
        this.lowerLimitStaticCurrent = lowerLimitStaticCurrent;
    }

    public void setMotorInputCurrentLimit(Float motorInputCurrentLimit) {
        this.motorInputCurrentLimit = motorInputCurrentLimit;
    }

    public void setMotorMagnetsQuantity(Integer motorMagnetsQuantity) {
        this.motorMagnetsQuantity = motorMagnetsQuantity;
    }

    public void setMotorOutputCurrentLimit(Float motorOutputCurrentLimit) {
        this.motorOutputCurrentLimit = motorOutputCurrentLimit;
    }

    public void setMotorPhaseAngle(Float motorPhaseAngle) {
        this.motorPhaseAngle = motorPhaseAngle;
    }

    public void setPowerLimit(Float powerLimit) {
        this.powerLimit = powerLimit;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setTemperatureProtectionLimit(Float temperatureProtectionLimit) {
        this.temperatureProtectionLimit = temperatureProtectionLimit;
    }

    public void setUpperLimitStaticCurrent(Float upperLimitStaticCurrent) {
        this.upperLimitStaticCurrent = upperLimitStaticCurrent;
    }

    public void setWheelCircumference(Float wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }
}
