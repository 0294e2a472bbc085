package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body carrying the samples recorded during a navigation since the last send; the field
 * names are the JSON keys. routeId is left out until the server has given one.
 */
public class NavigationRecordRequest {
  private String bikeId;
  private List<RecordingGeoData> recordingGeodata;
  private String requestUserId;
  private Integer routeId;

  public void setBikeId(String bikeId) {
    this.bikeId = bikeId;
  }

  public void setRecordingGeodata(List<RecordingGeoData> recordingGeodata) {
    this.recordingGeodata = recordingGeodata;
  }

  public void setRequestUserId(String requestUserId) {
    this.requestUserId = requestUserId;
  }

  public void setRouteId(int routeId) {
    this.routeId = routeId;
  }

  public JSONObject toJSON() throws JSONException {
    String json = (new GsonBuilder()).create().toJson(this);
    return new JSONObject(json);
  }
}
