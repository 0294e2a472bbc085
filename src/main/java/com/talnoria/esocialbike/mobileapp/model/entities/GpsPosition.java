package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * Last position of the phone while the security screen follows the current bike, kept as JSON in
 * the shared preferences: the bike serial, the coordinates in degrees and the time in seconds.
 */
public class GpsPosition {

    private String bikeId;

    private Double latitude;

    private Double longitude;

    private Long timestamp;

    public String getBikeId() {
        return bikeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
