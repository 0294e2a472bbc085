package com.talnoria.esocialbike.mobileapp.services.rest.request.navigation;

import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;

import java.io.Serializable;

/**
 * A position sent at the start or end of a navigation: latitude and longitude in degrees and
 * altitude; the field names are the JSON keys.
 */
public class NavigationPosition implements Serializable {
  private double lat;
  private double lon;
  private float alt;

  public NavigationPosition(double lat, double lon, float alt) {
    this.lat = lat;
    this.lon = lon;
    this.alt = alt;
  }

  /**
   * Parses the texts of a recorded point. A text that is not a number throws
   * NumberFormatException, and a null one NullPointerException.
   */
  public static NavigationPosition fromLocationEntity(LocationEntity location) {
    return new NavigationPosition(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLon()),
        Float.parseFloat(location.getAlt()));
  }
}
