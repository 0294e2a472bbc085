/*
 * Carries the data sent when a route ends: route id and type, final position, km, time, co2unit,
 * eval, severity, weather and temperature, picture ids, a thumbnail id, a title and a saveData
 * flag. Fields are filled through setters and read through getters. toJSON turns the object into
 * Gson text and parses that text into an org.json JSONObject, with keys equal to the field names.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.routes;

import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationEndRequest implements Serializable {
  private int co2unit;
  private int eval;
  /**
   * Nested object; Gson writes it as a JSON object built from its own fields.
   */
  private NavigationPosition finalPosition;
  private int km;
  private List<String> picIds;
  private String requestUserId;
  private int routeId;
  private String routeType;
  private boolean saveData;
  private int severity;
  private float temperature;
  private int time;
  private String title;
  private String tumbId;
  private String weather;

  public int getCo2unit() {
    return co2unit;
  }

  public int getEval() {
    return eval;
  }

  public NavigationPosition getFinalPosition() {
    return finalPosition;
  }

  public int getKm() {
    return km;
  }

  public List<String> getPicIds() {
    return picIds;
  }

  public String getRequestUserId() {
    return requestUserId;
  }

  public int getRouteId() {
    return routeId;
  }

  public String getRouteType() {
    return routeType;
  }

  public int getSeverity() {
    return severity;
  }

  public float getTemperature() {
    return temperature;
  }

  public int getTime() {
    return time;
  }

  public String getTitle() {
    return title;
  }

  public String getTumbId() {
    return tumbId;
  }

  public String getWeather() {
    return weather;
  }

  public boolean isSaveData() {
    return saveData;
  }

  public void setCo2unit(int co2unit) {
    this.co2unit = co2unit;
  }

  public void setEval(int eval) {
    this.eval = eval;
  }

  public void setFinalPosition(NavigationPosition finalPosition) {
    this.finalPosition = finalPosition;
  }

  public void setKm(int km) {
    this.km = km;
  }

  /**
   * The setter keeps the caller's list itself, not a copy, so changes the caller makes to that
   * list later appear in the next toJSON.
   */
  public void setPicIds(List<String> picIds) {
    this.picIds = picIds;
  }

  public void setRequestUserId(String requestUserId) {
    this.requestUserId = requestUserId;
  }

  public void setRouteId(int routeId) {
    this.routeId = routeId;
  }

  public void setRouteType(String routeType) {
    this.routeType = routeType;
  }

  public void setSaveData(boolean saveData) {
    this.saveData = saveData;
  }

  public void setSeverity(int severity) {
    this.severity = severity;
  }

  public void setTemperature(float temperature) {
    this.temperature = temperature;
  }

  public void setTime(int time) {
    this.time = time;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTumbId(String tumbId) {
    this.tumbId = tumbId;
  }

  public void setWeather(String weather) {
    this.weather = weather;
  }

  /**
   * The default Gson leaves out String, List and NavigationPosition fields that are null. Int,
   * float and boolean fields are always written, so an unset routeId is sent as 0 and an unset
   * saveData as false.
   */
  public JSONObject toJSON() throws JSONException {
    // A new Gson instance is built for each call. A JSONException from parsing the Gson text
    // reaches the caller.
    String json = (new GsonBuilder()).create().toJson(this);
    return new JSONObject(json);
  }

}
