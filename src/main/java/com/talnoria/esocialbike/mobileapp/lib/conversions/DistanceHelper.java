package com.talnoria.esocialbike.mobileapp.lib.conversions;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.Locale;

/**
 * DistanceHelper provides method for manipulate distance
 */
public class DistanceHelper {

    /**
     * Private constructor
     */
    private DistanceHelper() {
    }


    /**
     * Method to round the amount of a double passed as parameter to a decided decimal positions
     *
     * @param value         the real number to be rounded
     * @param decimalPlaces the decimal places
     * @return the amount for the real number el with the decimal places decided
     */
    private static double roundToDecimalPlaces(double value, int decimalPlaces) {
        // Math.rint rounds halves to the even neighbour, so a shifted value of 1234.5 becomes 1234
        // rather than 1235.
        double shift = Math.pow(10, decimalPlaces);
        return Math.rint(value * shift) / shift;
    }

    /**
     * Method to calculate the distance in meters between 2 pairs of coordinates
     *
     * @param lat1, latitude of gps point 1
     * @param lng1, longitude of gps point 1
     * @param lat2, latitude of gps point 2
     * @param lng2, longitude of gps point 2
     * @return the amount of meters between the 2 pairs of coordinates.
     */
    public static double distanceInKmBetweenEarthCoordinates(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula with a mean Earth radius of 6371 km. One degree of latitude comes out
        // at about 111195.
        int earthRadiusKm = 6371;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // The multiplication by 1000 makes the result meters, not kilometers.
        return (earthRadiusKm * c) * 1000;
    }

    /**
     * Method to convert the km to miles
     *
     * @param value, the km to be converted in miles
     * @return the value of km converted in miles
     */
    public static double fromKmToMiles(double value) {
        // 1 mile is 1.609344 km
        value = value * 0.6213711922;
        // For example, 10 km gives 6.214 miles.
        return roundToDecimalPlaces(value, 3);
    }

    /**
     * Method to convert meters in km
     *
     * @param meters, distance expressed in meters
     * @return the meters converted in km
     */
    public static double fromMetersToKm(int meters) {
        // Widened to double first so the division by 1000 is not integer division; 1234 gives
        // 1.234.
        double value = meters;
        return DistanceHelper.roundToDecimalPlaces(value / 1000, 3);
    }

    /**
     * Method to get distance formatted for navigation, according to the distance required.
     * It returns the value of distance in meters/km if metric is "true", otherwise in feet/miles
     *
     * @param distanceInMeters the distance to show in meters
     * @param metric           if "true" the distance has to be in meters/km, otherwise in feet/miles.
     * @return the string representing the distance (in meters or km) if the metric is used, or in feet or miles otherwise
     */
    public static String getDistanceForNavigation(int distanceInMeters, boolean metric) {
        if (metric) {
            // Below 1000 m, whole meters are shown; up to 9999 m, km with one decimal; from 10000
            // m, whole km.
            if (distanceInMeters < 1000)
                return String.format(Locale.getDefault(), "%.0f", (float) distanceInMeters);
            if (distanceInMeters >= 1000 && distanceInMeters < 10000)
                return String.format(Locale.getDefault(), "%.1f", distanceInMeters / (float) 1000);
            if (distanceInMeters >= 10000)
                return String.format(Locale.getDefault(), "%.0f", distanceInMeters / (float) 1000);
        } else {
            double distanceInFeet = distanceInMeters * 3.28084;
            // 0.1 mile is 528 ft, about 161 m. Below that, whole feet are shown; below 10 miles,
            // one decimal; above, whole miles. getUnitForNavigation must use the same thresholds.
            if (distanceInFeet < 0.1 * 5280)
                return String.format(Locale.getDefault(), "%.0f", (float) (distanceInFeet));
            if (distanceInFeet >= 0.1 * 5280 && distanceInFeet < 10 * 5280)
                return String.format(Locale.getDefault(), "%.1f", (distanceInMeters / (float) 1000) * 0.6213711922);
            if (distanceInFeet >= 10 * 5280)
                return String.format(Locale.getDefault(), "%.0f", (distanceInMeters / (float) 1000) * 0.6213711922);
        }
        // The branches above cover every int, so this return is only here to satisfy the compiler.
        return "";
    }

    /**
     * Method tp calculate the distance depending on the system of metric we are using
     * It returns the value of distance in km if the variable is "true", in other case in miles.
     * REMEMBER: The distance must be pass in input it is expressed in meters('distanceInMeter')
     *
     * @param distanceInMeter the distance in meters to be converted. REMEMBER THAT THE DISTANCE IS EXPRESSED IN METERS
     * @param metric          a boolean, if is "true" it returns the values in metric, of chose this, in imperial
     * @param bundleDistance  the format string used to display the distance
     * @return the String Value of the distance passed in input in the right system of metric.
     */
    public static String getDistanceUserRelated(int distanceInMeter, Boolean metric, String bundleDistance) {
        if (metric) {
            // bundleDistance must accept one floating-point argument. A null metric throws
            // NullPointerException when it is unboxed.
            return String.format(Locale.getDefault(), bundleDistance, distanceInMeter / (float) 1000);
        } else {
            return String.format(Locale.getDefault(), bundleDistance, (distanceInMeter / (float) 1000) * 0.6213711922);
        }
    }

    /**
     * Method to calculate the distance depending on the system of metric we are using
     * It returns the value of distance in km if the variable is "true", in other case in miles.
     *
     * @param distanceInMeter the distance in meters to be converted. REMEMBER THAT THE DISTANCE IS EXPRESSED IN METERS
     * @param metric          a boolean, if is "true" it returns the values in metric, of chose this, in imperial
     * @return the float Value of the distance passed in input in the right system of metric.
     */
    public static float getDistanceUserRelatedVal(float distanceInMeter, Boolean metric) {
        if (metric) {
            return distanceInMeter / 1000;
        } else {
            return (float) ((distanceInMeter / 1000) * 0.6213711922);
        }
    }


    /**
     * Method to calculate the speed depending on the system of metric we are using
     * It returns the value of speed in km/h if the variable is "true", in other case in miles/h.
     *
     * @param speedInMS the speed in m/s to be converted. REMEMBER THAT THE SPEED IS EXPRESSED IN M/S
     * @param metric    a boolean, if is "true" it returns the values in metric, of chose this, in imperial
     * @return the value of the speed passed in input in the right system of metric.
     */
    public static double getSpeedInUserUnit(double speedInMS, Boolean metric) {
        // 1 m/s is 3.6 km/h, so 5 m/s gives 18 km/h, or about 11.18 mph.
        double speedInKmH = speedInMS * 3.6;

        if (metric) {
            return speedInKmH;
        } else {
            return (speedInKmH * (0.6213711922));
        }
    }

    /**
     * Method to get the unit of measure for the amount of meters passed has parameters
     *
     * @param c        the context used
     * @param distance the amount of meters to be converted in the unit of measure
     * @param metric   boolean to indicate the use of metric or imperial
     * @return String representing the units of measurement
     */
    public static String getUnitForNavigation(Context c, int distance, boolean metric) {
        String units = "";
        // These unit thresholds must stay in step with getDistanceForNavigation, or the number and
        // its unit will disagree.
        if (metric) {
            if (distance < 1000) {
                units = c.getString(R.string.route_distance_meters);
            } else {
                units = c.getString(R.string.route_km);
            }
        } else {
            double distanceInFeet = distance * 3.28084;
            if (distanceInFeet < 0.1 * 5280) {
                units = c.getString(R.string.route_distance_feet);
            } else {
                units = c.getString(R.string.route_miglia);
            }
        }
        return units;
    }

    /**
     * Method tp calculate the distance depending on the system of metric we are using
     * It returns the value of distance in km if the variable is "true", in other case in miles.
     * REMEMBER: The distance must be pass in input it is expressed in meters('distanceInMeter')
     *
     * @param distanceInMeter the distance in meters to be converted
     * @param metric          a boolean, if is "true" it returns the values in metric, of chose this, in imperial
     * @return the String Value of the distance passed in input in the right system of metric.
     */
    public static String getDistanceUserRelated(Integer distanceInMeter, Boolean metric) {
        String distanceToShow = "";
        if (metric) {
            // Always two decimals, for example 1234 m gives "1.23" km or "0.77" miles. A null
            // distance throws NullPointerException when it is unboxed.
            distanceToShow = String.format(Locale.getDefault(), "%.2f", (float) ((float) distanceInMeter / 1000));
        } else {
            distanceToShow = String.format(Locale.getDefault(), "%.2f", ((float) distanceInMeter / 1000) * 0.6213711922);
        }
        return distanceToShow;
    }

}
