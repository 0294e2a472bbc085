/*
 * Holds the summary figures of one route: speeds, cadence, power, elevation, slope, energy,
 * timing, bike details, and nested extra info and weather objects. Instances are built from JSON
 * by fromJson, which fills fields by name through Gson, and can then be changed through the
 * setters. The "InUnit" getters pass stored values to DistanceHelper along with the metric flag of
 * the user held by UserSingleton, so they depend on a user having been set there. The nested
 * RouteTypes enum turns a type name into a localized label taken from the app's string resources.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import app.util.AppHelpers;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RouteEntityV2 implements Comparable<RouteEntityV2>, Serializable, Cloneable {

    /**
     * Boxed so that it stays null when the JSON has no id, whereas the primitive fields fall back
     * to 0.
     */
    private Integer id;
    private long time;
    private String date;
    private String startTime;
    private String endTime;
    private float maxSpeed;
    private float avgSpeed;
    private float paceAvg;
    private float cadenceMax;
    private float cadenceAvg;
    private float mPowerMax;
    private float mPowerAvg;
    private float rPowerMax;
    private float rPowerAvg;
    private float totPowerMax;
    private float totPowerAvg;
    private int severity;
    private int eval;
    private float distance;             /* m */
    private float elevationGain;        /* km */
    private float maxElevation;         /* km */
    private float elevationLoss;        /* km */
    private float slopeAvg;
    private float slopeMax;
    private float kCal;
    private String title;
    private String type;
    private String gpxLink;
    private String pathImage;
    /**
     * Stored exactly as set or parsed; getSaveTime multiplies by 1000 on the way out, so
     * setSaveTime(5) followed by getSaveTime() returns 5000.
     */
    private long saveTime;

    private String bikeImage;
    private String bikeId;
    private String bikeBrandName;
    private String bikeName;

    /**
     * The serialized name equals the field name, so Gson maps the "otherInfo" key, and below the
     * "weather" key, onto nested objects of these types.
     */
    @SerializedName("otherInfo")
    private RouteOtherInfo otherInfo;

    @SerializedName("weather")
    private RouteDetailsWeather weather;

    /**
     * The constant names double as string resource names, which getLabel uses for lookup, and as
     * the source of getRemoteValue.
     */
    public enum RouteTypes {
        TREKKING, ROAD, MTB;

        public String getLabel(Context ctx) {
            Resources res = ctx.getResources();
            // getIdentifier searches the app package for a string resource named exactly like the
            // constant, for example "MTB", and returns 0 when there is none; the label then falls
            // back to the raw constant name.
            int resourceId = res.getIdentifier(this.name(), "string", ctx.getPackageName());
            if (resourceId != 0)
                return res.getString(resourceId);
            return this.name();
        }

        public String getRemoteValue() {
            // Both halves are upper-cased, so the result equals name(); ROAD gives "ROAD".
            return this.name().substring(0, 1).toUpperCase() + this.name().substring(1).toUpperCase();
        }

        public static String getLabel(Context ctx, String name) {
            // The input is upper-cased before valueOf, so "mtb" resolves to MTB. A name matching
            // no constant, such as "gravel", throws IllegalArgumentException, and a null name
            // throws NullPointerException.
            RouteTypes rt = RouteTypes.valueOf(name.toUpperCase());
            return rt.getLabel(ctx);
        }
    }


    public static RouteEntityV2 fromJson(String jResponse) throws JsonSyntaxException {
        // A new Gson is built on every call. JSON keys are matched to field names, keys with no
        // matching field are ignored, and missing keys leave fields at their defaults. Malformed
        // input throws JsonSyntaxException.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jResponse, RouteEntityV2.class);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the primitive fields are copied, but the copy and the
        // original share the same otherInfo and weather objects, so a change made through one is
        // seen by the other.
        return super.clone();
    }


    // Region getter and setter
    public float getAvgSpeed() {
        return avgSpeed;
    }

    public float getAvgSpeedInUnit() {
        // The raw avgSpeed is passed with the metric flag of the user in UserSingleton. A user
        // must be set first: with none, getUser() returns null and this call throws
        // NullPointerException. The same holds for every other InUnit getter here.
        return (float) DistanceHelper.getSpeedInUserUnit(avgSpeed, UserSingleton.get().getUser().isMetric());
    }

    public String getBikeBrandName() {
        return bikeBrandName;
    }

    public String getBikeFullName() {
        // A null brand becomes an empty string. The result is therefore the empty string when both
        // brand and name are null, and the brand alone when only the name is null.
        String bike = bikeBrandName == null ? "" : bikeBrandName;

        if (bikeName != null)
            bike = AppHelpers.newBuilderPair(bike, " ").append(bikeName).toString();

        return bike;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBikeImage() {
        return bikeImage;
    }

    public String getBikeName() {
        return bikeName;
    }

    public float getCadenceAvg() {
        return cadenceAvg;
    }

    public float getCadenceMax() {
        return cadenceMax;
    }

    public String getDate() {
        return date;
    }

    public float getDistance() {
        return distance;
    }

    public float getDistanceKm() {
        // The metres value is divided by 1000 and rounded to three decimals with Math.rint, which
        // rounds exact halves to the even neighbour. For example, 12345.6 m becomes 12.3456, which
        // is scaled to 12345.6, rounded to 12346 and divided back to 12.346.
        return (float) (Math.rint(((distance / 1000.f) * Math.pow(10, 3))) / Math.pow(10, 3));
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public float getElevationGainInUnit() {
        // The value is multiplied by 1000 to go from the stored kilometres to metres before the
        // user-unit conversion; an elevationGain of 0.35 is passed as 350.
        return DistanceHelper.getDistanceUserRelatedVal((elevationGain * 1000), UserSingleton.get().getUser().isMetric());
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public float getElevationLossInUnit() {
        // Same scaling as the gain: the stored kilometres are multiplied by 1000 before being
        // handed to DistanceHelper.
        return DistanceHelper.getDistanceUserRelatedVal((elevationLoss * 1000), UserSingleton.get().getUser().isMetric());
    }

    public String getEndTime() {
        return endTime;
    }

    public int getEval() {
        return eval;
    }

    public List<LocationEntity> getGeodata() {
        return null;
    }

    public String getGpxLink() {
        return gpxLink;
    }

    public Integer getId() {
        return id;
    }

    public float getMaxElevation() {
        return maxElevation;
    }

    public float getMaxElevationInUnit() {
        // The stored kilometres are scaled by 1000, as for gain and loss, before the user-unit
        // conversion.
        return DistanceHelper.getDistanceUserRelatedVal((maxElevation * 1000), UserSingleton.get().getUser().isMetric());
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getMaxSpeedInUnit() {
        // Converted exactly like getAvgSpeedInUnit, and with the same need for a user in
        // UserSingleton.
        return (float) DistanceHelper.getSpeedInUserUnit(maxSpeed, UserSingleton.get().getUser().isMetric());
    }

    public RouteOtherInfo getOtherInfo() {
        return otherInfo;
    }

    public float getPaceAvg() {
        return paceAvg;
    }

    public String getPathImage() {
        return pathImage;
    }

    public long getSaveTime() {
        // The getter and setter are not symmetric. The value is scaled by 1000 only when read, so
        // copying getSaveTime() into setSaveTime() multiplies it by 1000 again.
        return saveTime * 1000;
    }

    public int getSeverity() {
        return severity;
    }

    public float getSlopeAvg() {
        return slopeAvg;
    }

    public float getSlopeMax() {
        return slopeMax;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public float getTotPowerAvg() {
        return totPowerAvg;
    }

    public float getTotPowerMax() {
        return totPowerMax;
    }

    public String getType() {
        return type;
    }

    public RouteDetailsWeather getWeather() {
        return weather;
    }

    public float getkCal() {
        return kCal;
    }

    public float getmPowerAvg() {
        return mPowerAvg;
    }

    public float getmPowerMax() {
        return mPowerMax;
    }

    public float getrPowerAvg() {
        return rPowerAvg;
    }

    public float getrPowerMax() {
        return rPowerMax;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeImage(String bikeImage) {
        this.bikeImage = bikeImage;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setCadenceAvg(float cadenceAvg) {
        this.cadenceAvg = cadenceAvg;
    }

    public void setCadenceMax(float cadenceMax) {
        this.cadenceMax = cadenceMax;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEval(int eval) {
        this.eval = eval;
    }

    public void setGpxLink(String gpxLink) {
        this.gpxLink = gpxLink;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMaxElevation(float maxElevation) {
        this.maxElevation = maxElevation;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setOtherInfo(RouteOtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPaceAvg(float paceAvg) {
        this.paceAvg = paceAvg;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setSlopeAvg(float slopeAvg) {
        this.slopeAvg = slopeAvg;
    }

    public void setSlopeMax(float slopeMax) {
        this.slopeMax = slopeMax;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotPowerAvg(float totPowerAvg) {
        this.totPowerAvg = totPowerAvg;
    }

    public void setTotPowerMax(float totPowerMax) {
        this.totPowerMax = totPowerMax;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeather(RouteDetailsWeather weather) {
        this.weather = weather;
    }

    public void setkCal(float kCal) {
        this.kCal = kCal;
    }

    public void setmPowerAvg(float mPowerAvg) {
        this.mPowerAvg = mPowerAvg;
    }

    public void setmPowerMax(float mPowerMax) {
        this.mPowerMax = mPowerMax;
    }

    public void setrPowerAvg(float rPowerAvg) {
        this.rPowerAvg = rPowerAvg;
    }

    public void setrPowerMax(float rPowerMax) {
        this.rPowerMax = rPowerMax;
    }
    // Endregion

    @Override
    public int compareTo(@NonNull RouteEntityV2 o) {
        return 0;
    }
}
