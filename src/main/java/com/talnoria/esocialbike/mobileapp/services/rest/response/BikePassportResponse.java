/*
 * Holds a bike passport as strings, one field per passport entry, set and read through plain
 * accessors. toMap turns the fields into an ordered map for display. Each key comes from a string
 * resource name, and each value is the field's trimmed text, or an empty string when the field is
 * null or empty. The entries are built by a chain of AppHelpers.putAndGetResourceName calls, where
 * each call's return value is the key handed to the next call. The last field, purcaseDate, is put
 * into the map directly.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response;

import app.util.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BikePassportResponse implements Serializable {
  private String battery;
  private String forkColor;
  private String frame;
  private String frameColor;
  private String frameNumber;
  private String frameSize;
  private String gear;
  private String gearBrand;
  private String gearShift;
  private String itemNumber;
  private String model;
  private String motor;
  private String owner;
  /**
   * Kept as the raw string; no date parsing or formatting happens in this class.
   */
  private String purcaseDate;
  private String serialNumber;
  private String size;
  private String specialEquipment;
  private String type;

  public String getBattery() {
    return battery;
  }

  public String getForkColor() {
    return forkColor;
  }

  public String getFrame() {
    return frame;
  }

  public String getFrameColor() {
    return frameColor;
  }

  public String getFrameNumber() {
    return frameNumber;
  }

  public String getFrameSize() {
    return frameSize;
  }

  public String getGear() {
    return gear;
  }

  public String getGearBrand() {
    return gearBrand;
  }

  public String getGearShift() {
    return gearShift;
  }

  public String getItemNumber() {
    return itemNumber;
  }

  public String getModel() {
    return model;
  }

  public String getMotor() {
    return motor;
  }

  public String getOwner() {
    return owner;
  }

  public String getPurcaseDate() {
    return purcaseDate;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getSize() {
    return size;
  }

  public String getSpecialEquipment() {
    return specialEquipment;
  }

  public String getType() {
    return type;
  }

  public void setBattery(String battery) {
    this.battery = battery;
  }

  public void setForkColor(String forkColor) {
    this.forkColor = forkColor;
  }

  public void setFrame(String frame) {
    this.frame = frame;
  }

  public void setFrameColor(String frameColor) {
    this.frameColor = frameColor;
  }

  public void setFrameNumber(String frameNumber) {
    this.frameNumber = frameNumber;
  }

  public void setFrameSize(String frameSize) {
    this.frameSize = frameSize;
  }

  public void setGear(String gear) {
    this.gear = gear;
  }

  public void setGearBrand(String gearBrand) {
    this.gearBrand = gearBrand;
  }

  public void setGearShift(String gearShift) {
    this.gearShift = gearShift;
  }

  public void setItemNumber(String itemNumber) {
    this.itemNumber = itemNumber;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setMotor(String motor) {
    this.motor = motor;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setPurcaseDate(String purcaseDate) {
    this.purcaseDate = purcaseDate;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public void setSpecialEquipment(String specialEquipment) {
    this.specialEquipment = specialEquipment;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * The declared return type is HashMap, but the object returned is a LinkedHashMap, so a caller
   * that iterates it sees entries in the order they are built here. That order runs item number,
   * serial number, frame number, model, frame, size, type, frame size, frame colour, fork colour,
   * motor, battery, gear shift, gear brand, gear, owner, special equipment and purchase date. Keys
   * are resource names from getResourceName, not the localized label text.
   */
  public HashMap<String, String> toMap(Context context) {
    LinkedHashMap<String, String> result = new LinkedHashMap<>();
    // The chain is seeded with the resource name of the first label. Each later call gets the
    // current key, the value for that key, and the id of the label for the next field.
    String auxKey = context.getResources().getResourceName(R.string.bike_item_number);
    // A null or empty field becomes "", and any other value is trimmed. For example, " 12345 "
    // becomes "12345". A value made only of spaces is not empty, so it passes the check and trims
    // to "".
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.itemNumber != null && !this.itemNumber.isEmpty()) ? this.itemNumber.trim() : "", context, R.string.bike_serial_number);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.serialNumber != null && !this.serialNumber.isEmpty()) ? this.serialNumber.trim() : "", context, R.string.bike_frame_number);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.frameNumber != null && !this.frameNumber.isEmpty()) ? this.frameNumber.trim() : "", context, R.string.bike_profile_model);
    // The label ids passed along the chain switch from the bike_ set to bike_profile_ names for
    // model, frame, size and type, and then return to bike_ names. Each field still lines up with
    // the id passed one call earlier.
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.model != null && !this.model.isEmpty()) ? this.model.trim() : "", context, R.string.bike_profile_frame);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.frame != null && !this.frame.isEmpty()) ? this.frame.trim() : "", context, R.string.bike_profile_size);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.size != null && !this.size.isEmpty()) ? this.size.trim() : "", context, R.string.bike_profile_type);
    // To move or add a passport entry, change the field argument and the next label id in the same
    // call. The key for any field is always the one returned by the call above it.
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.type != null && !this.type.isEmpty()) ? this.type.trim() : "", context, R.string.bike_frame_size);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.frameSize != null && !this.frameSize.isEmpty()) ? this.frameSize.trim() : "", context, R.string.bike_frame_color);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.frameColor != null && !this.frameColor.isEmpty()) ? this.frameColor.trim() : "", context, R.string.bike_fork_color);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.forkColor != null && !this.forkColor.isEmpty()) ? this.forkColor.trim() : "", context, R.string.bike_motor);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.motor != null && !this.motor.isEmpty()) ? this.motor.trim() : "", context, R.string.bike_battery);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.battery != null && !this.battery.isEmpty()) ? this.battery.trim() : "", context, R.string.bike_gear_shift);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.gearShift != null && !this.gearShift.isEmpty()) ? this.gearShift.trim() : "", context, R.string.bike_gear_brand);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.gearBrand != null && !this.gearBrand.isEmpty()) ? this.gearBrand.trim() : "", context, R.string.bike_gear);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.gear != null && !this.gear.isEmpty()) ? this.gear.trim() : "", context, R.string.bike_owner);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.owner != null && !this.owner.isEmpty()) ? this.owner.trim() : "", context, R.string.bike_special_equipment);
    // The id passed here, bike_purcase_date, produces the key that the final put below uses for
    // purcaseDate.
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (this.specialEquipment != null && !this.specialEquipment.isEmpty()) ? this.specialEquipment.trim() : "", context, R.string.bike_purcase_date);
    // Written with a direct put because no label follows the last field, so there is no next key
    // to compute.
    result.put(auxKey, (this.purcaseDate != null && !this.purcaseDate.isEmpty()) ? this.purcaseDate.trim() : "");
    return result;
  }

}
