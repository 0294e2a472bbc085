/*
 * Holds a bike profile as strings, set and read through plain accessors. toMap builds an ordered
 * map of display rows from string resource names to field values. A null or empty field becomes
 * "", and other values are used as they are, without trimming. The rows are built by a chain of
 * AppHelpers.putAndGetResourceName calls, where each call's return value is the key for the next
 * field. Two final rows are added with direct puts: a combined tail light and stand light line,
 * and a manual row.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response;

import app.util.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BikeProfileResponse implements Serializable {
  private String battery;
  private String brakes;
  private String controlUnit;
  private String document;
  private String forkBrand;
  private String forkColour;
  private String forkModel;
  private String forkType;
  private String frame;
  private String frameColour;
  private String frameSize;
  private String gear;
  private String gearBrand;
  private String gearShift;
  private String headlight;
  private String model;
  private String motor;
  private String range;
  private String size;
  private String standLight;
  private String tailLight;
  private String type;

  public String getBattery() {
    return battery;
  }

  public String getBrakes() {
    return brakes;
  }

  public String getControlUnit() {
    return controlUnit;
  }

  public String getDocument() {
    return document;
  }

  public String getForkBrand() {
    return forkBrand;
  }

  public String getForkColour() {
    return forkColour;
  }

  public String getForkModel() {
    return forkModel;
  }

  public String getForkType() {
    return forkType;
  }

  public String getFrame() {
    return frame;
  }

  public String getFrameColour() {
    return frameColour;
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

  public String getHeadlight() {
    return headlight;
  }

  public String getModel() {
    return model;
  }

  public String getMotor() {
    return motor;
  }

  public String getRange() {
    return range;
  }

  public String getSize() {
    return size;
  }

  public String getStandLight() {
    return standLight;
  }

  public String getTailLight() {
    return tailLight;
  }

  public String getType() {
    return type;
  }

  public void setBattery(String battery) {
    this.battery = battery;
  }

  public void setBrakes(String brakes) {
    this.brakes = brakes;
  }

  public void setControlUnit(String controlUnit) {
    this.controlUnit = controlUnit;
  }

  public void setDocument(String document) {
    this.document = document;
  }

  public void setForkBrand(String forkBrand) {
    this.forkBrand = forkBrand;
  }

  public void setForkColour(String forkColour) {
    this.forkColour = forkColour;
  }

  public void setForkModel(String forkModel) {
    this.forkModel = forkModel;
  }

  public void setForkType(String forkType) {
    this.forkType = forkType;
  }

  public void setFrame(String frame) {
    this.frame = frame;
  }

  public void setFrameColour(String frameColour) {
    this.frameColour = frameColour;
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

  public void setHeadlight(String headlight) {
    this.headlight = headlight;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setMotor(String motor) {
    this.motor = motor;
  }

  public void setRange(String range) {
    this.range = range;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public void setStandLight(String standLight) {
    this.standLight = standLight;
  }

  public void setTailLight(String tailLight) {
    this.tailLight = tailLight;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * The object returned is a LinkedHashMap, so iteration follows insertion order. That order runs
   * model, frame, size, type, frame size, frame colour, fork brand, fork type, fork model, fork
   * colour, motor, control unit, battery, range, gear shift, gear brand, gear, brakes, headlight,
   * the tail and stand light line, and the manual entry. Keys are resource names from
   * getResourceName, not localized text.
   */
  public HashMap<String, String> toMap(Context context) {
    LinkedHashMap<String, String> result = new LinkedHashMap<>();
    // The chain is seeded with the resource name of the model label. Each later call gets the
    // current key, the value for that key, and the id of the label for the next field.
    String auxKey = context.getResources().getResourceName(R.string.bike_profile_model);
    // Unlike BikePassportResponse, values are not trimmed here, so surrounding spaces in a field
    // reach the map unchanged. Only null or empty values are replaced by "".
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (model != null && !model.isEmpty()) ? model : "", context, R.string.bike_profile_frame);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (frame != null && !frame.isEmpty()) ? frame : "", context, R.string.bike_profile_size);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (size != null && !size.isEmpty()) ? size : "", context, R.string.bike_profile_type);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (type != null && !type.isEmpty()) ? type : "", context, R.string.bike_profile_frame_size);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (frameSize != null && !frameSize.isEmpty()) ? frameSize : "", context, R.string.bike_profile_frame_color);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (frameColour != null && !frameColour.isEmpty()) ? frameColour : "", context, R.string.bike_profile_fork_brand);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (forkBrand != null && !forkBrand.isEmpty()) ? forkBrand : "", context, R.string.bike_profile_fork_type);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (forkType != null && !forkType.isEmpty()) ? forkType : "", context, R.string.bike_profile_fork_model);
    // The fork colour label id uses the same "colour" spelling as the field. The frame colour id
    // passed two calls above uses "color".
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (forkModel != null && !forkModel.isEmpty()) ? forkModel : "", context, R.string.bike_profile_fork_colour);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (forkColour != null && !forkColour.isEmpty()) ? forkColour : "", context, R.string.bike_profile_motor);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (motor != null && !motor.isEmpty()) ? motor : "", context, R.string.bike_profile_control_unit);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (controlUnit != null && !controlUnit.isEmpty()) ? controlUnit : "", context, R.string.bike_profile_battery);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (battery != null && !battery.isEmpty()) ? battery : "", context, R.string.bike_profile_range);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (range != null && !range.isEmpty()) ? range : "", context, R.string.bike_profile_gear_shift);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (gearShift != null && !gearShift.isEmpty()) ? gearShift : "", context, R.string.bike_profile_gear_brand);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (gearBrand != null && !gearBrand.isEmpty()) ? gearBrand : "", context, R.string.bike_profile_gear);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (gear != null && !gear.isEmpty()) ? gear : "", context, R.string.bike_profile_brakes);
    // The id passed here, bike_profile_tail_light, produces the key for the combined row below. No
    // separate key is ever made for the stand light.
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (brakes != null && !brakes.isEmpty()) ? brakes : "", context, R.string.bike_profile_head_light);
    auxKey = AppHelpers.putAndGetResourceName(result, auxKey, (headlight != null && !headlight.isEmpty()) ? headlight : "", context, R.string.bike_profile_tail_light);
    // The row joins tailLight, a space, the localized stand light label, " : " and standLight. For
    // example, tailLight "LED" and standLight "yes" give "LED <label> : yes". When both fields are
    // empty, the value is " <label> : ".
    result.put(auxKey, ((tailLight != null && !tailLight.isEmpty()) ? tailLight : "") + " " + context.getResources().getString(R.string.bike_profile_stand_light) + " : " + ((standLight != null && !standLight.isEmpty()) ? standLight : ""));
    // This row comes from no field. Its key is the manual label's resource name, and its value is
    // the localized text of bike_profile_open_manual.
    result.put(context.getResources().getResourceName(R.string.bike_profile_manual), context.getResources().getString(R.string.bike_profile_open_manual));
    return result;
  }

}
