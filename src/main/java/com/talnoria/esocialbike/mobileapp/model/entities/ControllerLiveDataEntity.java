/*
 * Holds one reading of controller and motor values as a plain mutable bean. It covers voltages,
 * currents, temperatures, speeds and speed limits, assist level, remaining range, total distance,
 * a thrust-factor list and a Unix timestamp. Every field is a boxed type, so null means the value
 * was not supplied and callers must check before unboxing. There is no logic beyond getters and
 * setters, and unlike BikeEntity and DiagnosticDataEntity the class does not implement
 * Serializable.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.List;

public class ControllerLiveDataEntity {
    /**
     * The setter keeps the list it is given and the getter returns that same list, so the entity
     * and its callers share one mutable instance.
     */
    private List<Integer> thrustFactor;

    /**
     * Fields without an initializer default to null, exactly like those explicitly set to null
     * below; the two styles behave the same.
     */
    private Integer mActualMotorInputVoltage;
    private Integer mActualControllerTorqueSensorVoltage;
    private Float mActualMotorTemperature;
    private Float mBikeBoostSpeedLimit;
    private Float mActualPedalSpeed;
    private Integer mMotorActualInputCurrent = null;
    private Float mControllerActualTemperature = null;
    private Float mControllerActualSpeed = null;
    private Integer controllerActualAssistLevel = null;
    /**
     * The Max* fields sit beside the actual readings they bound, but nothing in this class
     * compares them or keeps an actual value under its maximum.
     */
    private Float mMaxControllerTemperature = null;
    private Integer mMaxControllerCurrent = null;
    private Float mMaxMotorTemperature = null;
    private Integer mRemainingRangeInSupportMode;
    private Float mBikeSpeedLimit;
    private Float mStartSpeedAssistance;
    private Integer mTotalDistance;
    /**
     * Stored as a Long, wide enough for timestamp values beyond the Integer range.
     */
    private Long mUnixTimestamp;

    public Integer getActualControllerTorqueSensorVoltage() {
        return mActualControllerTorqueSensorVoltage;
    }

    public Integer getActualMotorInputVoltage() {
        return mActualMotorInputVoltage;
    }

    public Float getActualMotorTemperature() {
        return mActualMotorTemperature;
    }

    public Float getActualPedalSpeed() {
        return mActualPedalSpeed;
    }

    public Float getBikeBoostSpeedLimit() {
        return mBikeBoostSpeedLimit;
    }

    public Float getBikeSpeedLimit() {
        return mBikeSpeedLimit;
    }

    /**
     * Reads controllerActualAssistLevel, which, like thrustFactor, lacks the m prefix the other
     * fields use. The getter and setter names drop the prefix for every field, so accessor names
     * do not reveal the field spelling.
     */
    public Integer getControllerActualAssistLevel() {
        return controllerActualAssistLevel;
    }

    public Float getControllerActualSpeed() {
        return mControllerActualSpeed;
    }

    public Float getControllerActualTemperature() {
        return mControllerActualTemperature;
    }

    public Integer getMaxControllerCurrent() {
        return mMaxControllerCurrent;
    }

    public Float getMaxControllerTemperature() {
        return mMaxControllerTemperature;
    }

    public Float getMaxMotorTemperature() {
        return mMaxMotorTemperature;
    }

    public Integer getMotorActualInputCurrent() {
        return mMotorActualInputCurrent;
    }

    public Integer getRemainingRangeInSupportMode() {
        return mRemainingRangeInSupportMode;
    }

    public Float getStartSpeedAssistance() {
        return mStartSpeedAssistance;
    }

    public List<Integer> getThrustFactor() {
        return thrustFactor;
    }

    public Integer getTotalDistance() {
        return mTotalDistance;
    }

    public Long getUnixTimestamp() {
        return mUnixTimestamp;
    }

    public void setActualControllerTorqueSensorVoltage(Integer mActualControllerTorqueSensorVoltage) {
        this.mActualControllerTorqueSensorVoltage = mActualControllerTorqueSensorVoltage;
    }

    public void setActualMotorInputVoltage(Integer mActualMotorInputVoltage) {
        this.mActualMotorInputVoltage = mActualMotorInputVoltage;
    }

    public void setActualMotorTemperature(Float mActualMotorTemperature) {
        this.mActualMotorTemperature = mActualMotorTemperature;
    }

    public void setActualPedalSpeed(Float mActualPedalSpeed) {
        this.mActualPedalSpeed = mActualPedalSpeed;
    }

    public void setBikeBoostSpeedLimit(Float mBikeBoostSpeedLimit) {
        this.mBikeBoostSpeedLimit = mBikeBoostSpeedLimit;
    }

    public void setBikeSpeedLimit(Float mBikeSpeedLimit) {
        this.mBikeSpeedLimit = mBikeSpeedLimit;
    }

    public void setControllerActualAssistLevel(Integer controllerActualAssistLevel) {
        this.controllerActualAssistLevel = controllerActualAssistLevel;
    }

    public void setControllerActualSpeed(Float mControllerActualSpeed) {
        this.mControllerActualSpeed = mControllerActualSpeed;
    }

    public void setControllerActualTemperature(Float mControllerActualTemperature) {
        this.mControllerActualTemperature = mControllerActualTemperature;
    }

    public void setMaxControllerCurrent(Integer mMaxControllerCurrent) {
        this.mMaxControllerCurrent = mMaxControllerCurrent;
    }

    public void setMaxControllerTemperature(Float mMaxControllerTemperature) {
        this.mMaxControllerTemperature = mMaxControllerTemperature;
    }

    public void setMaxMotorTemperature(Float mMaxMotorTemperature) {
        this.mMaxMotorTemperature = mMaxMotorTemperature;
    }

    public void setMotorActualInputCurrent(Integer motorActualInputCurrent) {
        this.mMotorActualInputCurrent = motorActualInputCurrent;
    }

    public void setRemainingRangeInSupportMode(Integer mRemainingRangeInSupportMode) {
        this.mRemainingRangeInSupportMode = mRemainingRangeInSupportMode;
    }

    public void setStartSpeedAssistance(Float mStartSpeedAssistance) {
        this.mStartSpeedAssistance = mStartSpeedAssistance;
    }

    /**
     * Replaces the reference rather than copying it, so passing null makes getThrustFactor return
     * null.
     */
    public void setThrustFactor(List<Integer> mThrustFactor) {
        this.thrustFactor = mThrustFactor;
    }

    public void setTotalDistance(Integer mTotalDistance) {
        this.mTotalDistance = mTotalDistance;
    }

    public void setUnixTimestamp(Long unixTimestamp) {
        this.mUnixTimestamp = unixTimestamp;
    }
}
