package com.talnoria.esocialbike.mobileapp.lib.conversions;

import java.util.Locale;

/**
 * UnitHelper provides method for manipulate units
 */
public class UnitHelper {

    /**
     * Method to convert a values of temperature from Celsius to Fahrenheit
     *
     * @param value, the value of temperature expressed in Celsius to convert in Fahrenheit
     * @return the value of temperature in Fahrenheit of the value which it was passed in input.
     */
    public static float fromCelsiusToFahrenheit(float value) {
        // For example, 20 °C gives 68 °F.
        return (float) (value * 1.8 + 32);
    }

    /**
     * Method to convert an amount of feet/inches in centimeters.
     *
     * @param feet,   amount of feet to be converted
     * @param inches, the inches as remainger of the feet conversion
     * @return the double amount of centimeters for the given amount of feet/inches
     */
    public static Double fromFeetInchesToCentimeters(int feet, int inches) {
        // One foot is 30.48 cm and one inch is 2.54 cm, so 5 ft 10 in gives 177.8 cm.
        return ((double) feet) * 30.48d + ((double) inches) * 2.54d;
    }

    /**
     * Method to convert the amout of pound to kilograms
     *
     * @param pound, amount of pound to be converted
     * @return the amount of kilograms corresponding to the amount of pound to be converted
     */
    public static Double fromLbToKilos(int pound) {
        // The double divisor forces floating-point division; 150 lb gives about 68.04 kg.
        return pound / (2.20462);
    }

    /**
     * Method to get the height of the user according to the unit of measure of the current user, if it is imperial o metric
     *
     * @param heightCM, height of the user expressed in centimeters
     * @param metric    "true" if metric is settled, false otherwise
     * @return the String of height according to the metric
     */
    public static String getHeightUserRelated(Double heightCM, boolean metric) {
        String strH = "";

        if (metric) {
            // intValue truncates, so 180.9 cm shows as "180 cm". A null height throws
            // NullPointerException.
            strH = String.format(Locale.getDefault(), "%d cm", (heightCM.intValue()));

        } else {
            double heightInch = heightCM / (2.54d);
            int feet = (int) (Math.floor(heightInch / 12));
            // Inches are floored, not rounded; 180 cm is 70.87 in, shown as 5' 10''.
            int inches = (int) (Math.floor(heightInch - (feet * 12)));
            strH = String.format(Locale.getDefault(), "%d' %d''", feet, inches);
        }
        return strH;
    }

    /**
     * Method to get the value (in according with the unit of measure) of the user according to the unit of measure of the current user, if it is imperial o metric
     *
     * @param heightCM, height of the user expressed in centimeters
     * @param metric    "true" if metric is settled, false otherwise
     * @return the value of height according to the metric
     */
    public static double[] getHeightValueUserRelated(Double heightCM, boolean metric) {
        double[] toRet = new double[2];

        if (metric) {
            // In metric mode only the first element is set; the second stays 0.
            toRet[0] = heightCM;

        } else {
            double heightInch = heightCM / (2.54d);
            int feet = (int) (Math.floor(heightInch / 12));
            int inches = (int) (Math.floor(heightInch - (feet * 12)));

            toRet[0] = feet;
            toRet[1] = inches;
        }
        return toRet;
    }

    /**
     * Method to get the weight of the user according to the unit of measure of the current user, if it is imperial o metric
     *
     * @param weight, the value of weight expressed in KG
     * @param metric  "true" if metric is settled(convert in KG), false otherwise(convert in Lb)
     * @return the String of weight according to the metric
     */
    public static String getWeightUserRelated(Double weight, boolean metric) {
        String strW = "";

        if (metric) {
            // Math.round on a Double returns a long, which matches %d; 70 kg shows as "70", and as
            // "154" lb in the imperial branch.
            strW = String.format(Locale.getDefault(), "%d", Math.round(weight));
        } else {
            strW = String.format(Locale.getDefault(), "%d", Math.round(weight * 2.20462));
        }

        return strW;
    }

    /**
     * Method to get the value of weight according to the metric
     *
     * @param weight, the value of weight expressed in KG
     * @param metric  "true" if metric is settled(convert in KG), false otherwise(convert in Lb)
     * @return the value of weight according to the metric
     */
    public static Double getWeightValueUserRelated(Double weight, boolean metric) {

        if (metric) {
            return weight;
        } else {
            // 2.20462 lb per kg, matching the divisor in fromLbToKilos.
            return weight * 2.20462;
        }

    }
}
