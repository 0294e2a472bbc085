package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * Live battery values shown in the diagnostic graphs and sent with the real time data: pack
 * voltage and current, cell voltages, safety and permanent-disable status words, and the elapsed
 * time of the reading. A value not read is null.
 */
public class GraphDataEntity {

    private Float[] cellVoltage;
    private Float current;
    private int[] permanentDisableStatus;
    private int[] safetyStatus;
    private int time;
    private Float voltage;

    public Float[] getCellVoltage() {
        return cellVoltage;
    }

    public Float getCurrent() {
        return current;
    }

    public int[] getPermanentDisableStatus() {
        return permanentDisableStatus;
    }

    public int[] getSafetyStatus() {
        return safetyStatus;
    }

    public Float getVoltage() {
        return voltage;
    }

    public void setCellVoltage(Float[] cellVoltage) {
        this.cellVoltage = cellVoltage;
    }

    public void setCurrent(Float current) {
        this.current = current;
    }

    public void setPermanentDisableStatus(int[] permanentDisableStatus) {
        this.permanentDisableStatus = permanentDisableStatus;
    }

    public void setSafetyStatus(int[] safetyStatus) {
        this.safetyStatus = safetyStatus;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }
}
