/*
 * Mutable holder for one battery event; every field has a getter and a setter that store the value
 * as given, with no checks. The numeric fields are primitives, so an unset voltage, temperature,
 * charge value or timestamp reads as 0 rather than as missing, unlike the nullable Float values of
 * GraphDataEntity.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One battery event as sent to the server: the bike serial, the event type and time, and the
 * battery values recorded with it.
 */
public class LogEventEntity {

    private float aSoc;
    private String barcode;
    private int cellWorstCase;
    private float rSoc;
    /**
     * Stored as given; nothing here checks order or uniqueness across events.
     */
    private int sequenceNumber;
    private String serial;
    private float temp1;
    private float temp2;
    /**
     * A long, so the time can be converted to milliseconds (times 1000) without int overflow.
     */
    private long timestamp;
    private String type;
    private float voltage;

    /**
     * Spelled getaSoc, not getASoc: by JavaBeans naming, getASoc would map to a property named
     * ASoc, so this form keeps the property name equal to the field aSoc.
     */
    public float getaSoc() {
        return aSoc;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getCellWorstCase() {
        return cellWorstCase;
    }

    /**
     * Same JavaBeans spelling as getaSoc, keeping the property name rSoc.
     */
    public float getrSoc() {
        return rSoc;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public String getSerial() {
        return serial;
    }

    public float getTemp1() {
        return temp1;
    }

    public float getTemp2() {
        return temp2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setaSoc(float aSoc) {
        this.aSoc = aSoc;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCellWorstCase(int cellWorstCase) {
        this.cellWorstCase = cellWorstCase;
    }

    public void setrSoc(float rSoc) {
        this.rSoc = rSoc;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTemp1(float temp1) {
        this.temp1 = temp1;
    }

    public void setTemp2(float temp2) {
        this.temp2 = temp2;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }
}
