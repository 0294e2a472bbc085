package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body sent when a navigation starts; the field names are the JSON keys. The initial
 * position is left out when unset.
 */
public class NavigationStartRequest {
  private String bikeId;
  private NavigationPosition initialPosition;
  private String requestUserId;

  public void setBikeId(String bikeId) {
    this.bikeId = bikeId;
  }

  public void setInitialPosition(NavigationPosition initialPosition) {
    this.initialPosition = initialPosition;
  }

  public void setRequestUserId(String requestUserId) {
    this.requestUserId = requestUserId;
  }

  public JSONObject toJSON() throws JSONException {
    String json = (new GsonBuilder()).create().toJson(this);
    return new JSONObject(json);
  }
}
