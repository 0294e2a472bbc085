/*
 * Holds one route as a mutable bean: callers fill it through the setters while reading a route,
 * and screens read it back through the getters. Nothing is derived inside the class, so each
 * getter returns exactly the last value set, and the save month and year agree with saveTime only
 * when the caller sets all three together.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.List;

/**
 * A route of the user's route list or route details. km and the elevations are in kilometers and
 * saveTime in epoch milliseconds; optional numbers are -1 and optional texts null when absent. The
 * save month (0 = January) and year come from saveTime.
 */
public class RouteEntity {

    /**
     * Boxed, so unlike id it can hold null.
     */
    private Integer bikeId;
    private String bikeImage;
    private String bikeName;
    private String brandName;
    private float elevationGain;
    private float elevationLoss;
    private int eval;
    private List<LocationEntity> geodata;
    private int id;
    /**
     * A boxed Double, so getKm returns null until setKm has been called, while the primitive
     * fields start at 0, not -1, until they are set.
     */
    private Double km;
    private String pathImage;
    private int saveMonth;
    private long saveTime;
    private int saveYear;
    private int severity;
    private String shareDate;
    private float speedAvg;
    private long time;
    private String title;
    private String type;

    public float getElevationGain() {
        return elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public int getEval() {
        return eval;
    }

    public int getId() {
        return id;
    }

    /**
     * Unboxing this into a double throws NullPointerException when setKm was never called.
     */
    public Double getKm() {
        return km;
    }

    public String getPathImage() {
        return pathImage;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public int getSeverity() {
        return severity;
    }

    public float getSpeedAvg() {
        return speedAvg;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeImage(String bikeImage) {
        this.bikeImage = bikeImage;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public void setEval(int eval) {
        this.eval = eval;
    }

    public void setGeodata(List<LocationEntity> geodata) {
        this.geodata = geodata;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The double is autoboxed, so once km is set it can no longer return to null through this
     * class.
     */
    public void setKm(double km) {
        this.km = km;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setSaveMonth(int saveMonth) {
        this.saveMonth = saveMonth;
    }

    /**
     * Only saveTime changes here; saveMonth and saveYear keep their old values unless their own
     * setters are called too.
     */
    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSaveYear(int saveYear) {
        this.saveYear = saveYear;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public void setSpeedAvg(float speedAvg) {
        this.speedAvg = speedAvg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
