/*
 * Write-only request body: the caller fills it through the setters, and it is read back only when
 * serialized, since there are no getters. Every field has a nullable type, so any setter that is
 * never called leaves its key out.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

/**
 * Request registering a bike to its owner: the bike as found on its network, the owner's data and
 * the battery data read from the bike. The JSON keys are the field names; unset fields are left
 * out.
 */
public class BikeInsertRequest {

    /**
     * The field names are the JSON keys, so renaming a field, or changing the case of one of its
     * letters, changes what is sent.
     */
    private String batterymanufacturer;
    /**
     * The three dates here, batterymanufacturerdate, birthdate and purchasedate, are plain
     * strings, so the caller decides their format before setting them.
     */
    private String batterymanufacturerdate;
    private String batterymodel;
    private String batteryserial;
    private String bikemodel;
    private String birthdate;
    private String bluetoothname;
    /**
     * boardServices and firmwareVersion are the only camelCase names; every other key is all lower
     * case, and each must keep its exact spelling.
     */
    private List<Integer> boardServices;
    private String chemistry;
    private String city;
    private String dealer;
    private Float designcapacity;
    private Float designvoltage;
    private String email;
    private String firmwareVersion;
    private String name;
    private String network;
    private String phone;
    private String purchasedate;
    private String realbikeserial;
    private String sex;
    private String surname;
    private String userid;

    public void setBatterymanufacturer(String batterymanufacturer) {
        this.batterymanufacturer = batterymanufacturer;
    }

    public void setBatterymanufacturerdate(String batterymanufacturerdate) {
        this.batterymanufacturerdate = batterymanufacturerdate;
    }

    public void setBatterymodel(String batterymodel) {
        this.batterymodel = batterymodel;
    }

    public void setBatteryserial(String batteryserial) {
        this.batteryserial = batteryserial;
    }

    public void setBikemodel(String bikemodel) {
        this.bikemodel = bikemodel;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setBluetoothname(String bluetoothname) {
        this.bluetoothname = bluetoothname;
    }

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it before sending
     * show up in the JSON.
     */
    public void setBoardServices(List<Integer> boardServices) {
        this.boardServices = boardServices;
    }

    public void setChemistry(String chemistry) {
        this.chemistry = chemistry;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    /**
     * This setter takes a primitive float, so once it is called the field is never null and its
     * key is always sent; setDesigncapacity(0f) sends 0.0 instead of leaving the key out.
     * setDesignvoltage behaves the same way.
     */
    public void setDesigncapacity(float designcapacity) {
        this.designcapacity = designcapacity;
    }

    public void setDesignvoltage(float designvoltage) {
        this.designvoltage = designvoltage;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPurchasedate(String purchasedate) {
        this.purchasedate = purchasedate;
    }

    public void setRealbikeserial(String realbikeserial) {
        this.realbikeserial = realbikeserial;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
