/*
 * Holds one recording sample: latitude, longitude, altitude, a distance delta, a timestamp, a
 * pause flag, and ride values such as speed, cadence, kcal, rider power and motor power. Callers
 * fill it through setters and read it back through getters. toJSON serializes the whole object
 * with Gson and then parses that text into an org.json JSONObject, so the JSON keys are the field
 * names.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingGeoData implements Serializable {
  private float alt;
  private double deltaDistance;
  private double lat;
  private double lon;
  private long timestamp;
  private boolean pause;
  private float kcal;
  private float riderPower;
  private float motorPower;
  private float cadence;
  private float speed;

  public float getAlt() {
    return alt;
  }

  public float getCadence() {
    return cadence;
  }

  public double getDeltaDistance() {
    return deltaDistance;
  }

  public float getKcal() {
    return kcal;
  }

  public double getLat() {
    return lat;
  }

  public double getLon() {
    return lon;
  }

  public float getMotorPower() {
    return motorPower;
  }

  public float getRiderPower() {
    return riderPower;
  }

  public float getSpeed() {
    return speed;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean isPause() {
    return pause;
  }

  public void setAlt(float alt) {
    this.alt = alt;
  }

  public void setCadence(float cadence) {
    this.cadence = cadence;
  }

  public void setDeltaDistance(double deltaDistance) {
    this.deltaDistance = deltaDistance;
  }

  public void setKcal(float kcal) {
    this.kcal = kcal;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLon(double lon) {
    this.lon = lon;
  }

  public void setMotorPower(float motorPower) {
    this.motorPower = motorPower;
  }

  public void setPause(boolean pause) {
    this.pause = pause;
  }

  public void setRiderPower(float riderPower) {
    this.riderPower = riderPower;
  }

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public JSONObject toJSON() throws JSONException {
    // A new Gson instance is built on every call. The default Gson never skips primitive fields,
    // so a sample with nothing set still sends lat 0, speed 0 and pause false.
    String json = (new GsonBuilder()).create().toJson(this);
    // The Gson text is reparsed into an org.json object, and JSONException is declared for that
    // parse.
    return new JSONObject(json);
  }

}
