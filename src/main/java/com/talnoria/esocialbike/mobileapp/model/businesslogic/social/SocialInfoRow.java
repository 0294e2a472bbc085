/*
 * Builds the profile statistics rows for the current user, each pairing a drawable, a title string
 * resource and a subtitle text. populateList reads every value from the user held by
 * UserSingleton. It formats each value with the distance, unit, date and exchange-rate helpers and
 * the given Context's strings. It falls back to a null subtitle when the user or that value is
 * absent. The rows themselves are plain mutable holders with no behaviour of their own.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import app.util.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.exchangerates.ExchangeRatesLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;
import java.util.Locale;

public class SocialInfoRow {

    /**
     * Android resource ids, not text; whoever displays the row resolves them.
     */
    private int imageResId;
    private int titleResId;
    /**
     * Text ready to show; null marks a value the user does not have, and readers of the row must
     * handle it.
     */
    private String subtitle;

    /**
     * Creates a row with an image, a title and an optional subtitle.
     */
    public SocialInfoRow(int imageRes, int titleRes, String subtitle) {
        this.imageResId = imageRes;
        this.titleResId = titleRes;
        this.subtitle = subtitle;
    }

    /**
     * Clears the given list and refills it in place, then returns the same list. All thirteen rows
     * are always added, even when the data is missing; a missing value gives a null subtitle. The
     * add order at the end is the display order.
     */
    public static List<SocialInfoRow> populateList(List<SocialInfoRow> list, Context context) {
        // Clearing first means a repeated call replaces the rows instead of appending a second
        // set.
        list.clear();
        SocialInfoRow mileage;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getMileage() != null) {
            // The number is converted with the user's own isMetric flag, while the unit label
            // below follows AppHelpers.isMetricUnits, so the two come from separate settings.
            String distance = DistanceHelper.getDistanceUserRelated(UserSingleton.get().getUser().getUsageStats().getMileage(), UserSingleton.get().getUser().isMetric());
            String unit;
            if (AppHelpers.isMetricUnits()) {
                unit = context.getString(R.string.route_km);
            } else {
                unit = context.getString(R.string.route_miglia);
            }
            // Joins the converted value, a space and the unit label.
            mileage = new SocialInfoRow(R.drawable.esb_profile_distance, R.string.social_info_mileage, AppHelpers.concatThree(distance, " ", unit));
        } else {
            mileage = new SocialInfoRow(R.drawable.esb_profile_distance, R.string.social_info_mileage, null);
        }
        SocialInfoRow totalRideTime;
        // A total ride time of zero is treated like a missing one and gives a null subtitle.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalRideTime() != null && UserSingleton.get().getUser().getUsageStats().getTotalRideTime().intValue() != 0) {
            // DateHelper turns the integer total into display text using the context.
            String totRideTime = DateHelper.calculateTime(context, UserSingleton.get().getUser().getUsageStats().getTotalRideTime().intValue());
            totalRideTime = new SocialInfoRow(R.drawable.esb_profile_time, R.string.social_info_tot_ride_time, totRideTime);
        } else {
            totalRideTime = new SocialInfoRow(R.drawable.esb_profile_time, R.string.social_info_tot_ride_time, null);
        }
        SocialInfoRow routes;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getRoutes() != null) {
            // The route count is shown as its plain decimal string.
            routes = new SocialInfoRow(R.drawable.esb_profile_routes, R.string.social_info_routes, String.valueOf(UserSingleton.get().getUser().getRoutes()));
        } else {
            routes = new SocialInfoRow(R.drawable.esb_profile_routes, R.string.social_info_routes, null);
        }
        SocialInfoRow elevationGain;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalElevationGain() != null) {
            // Elevation totals go through the same distance conversion and the same km or mile
            // labels as mileage.
            String distance = DistanceHelper.getDistanceUserRelated(UserSingleton.get().getUser().getUsageStats().getTotalElevationGain(), UserSingleton.get().getUser().isMetric());
            String unit;
            if (AppHelpers.isMetricUnits()) {
                unit = context.getString(R.string.route_km);
            } else {
                unit = context.getString(R.string.route_miglia);
            }
            elevationGain = new SocialInfoRow(R.drawable.esb_profile_elevation_gain, R.string.social_info_elevation_gain, AppHelpers.concatThree(distance, " ", unit));
        } else {
            elevationGain = new SocialInfoRow(R.drawable.esb_profile_elevation_gain, R.string.social_info_elevation_gain, null);
        }
        SocialInfoRow elevationLoss;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalElevationLoss() != null) {
            String distance = DistanceHelper.getDistanceUserRelated(UserSingleton.get().getUser().getUsageStats().getTotalElevationLoss(), UserSingleton.get().getUser().isMetric());
            String unit;
            if (AppHelpers.isMetricUnits()) {
                unit = context.getString(R.string.route_km);
            } else {
                unit = context.getString(R.string.route_miglia);
            }
            elevationLoss = new SocialInfoRow(R.drawable.esb_profile_elevation_loss, R.string.social_info_elevation_loss, AppHelpers.concatThree(distance, " ", unit));
        } else {
            elevationLoss = new SocialInfoRow(R.drawable.esb_profile_elevation_loss, R.string.social_info_elevation_loss, null);
        }
        SocialInfoRow co2Saved;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getMileage() != null) {
            // Mileage is cut to an int, multiplied by 0.0002 and truncated again: 12,345 gives
            // 2.469, shown as 2.
            int co2 = (int)(UserSingleton.get().getUser().getUsageStats().getMileage().intValue() * 0.0002);
            co2Saved = new SocialInfoRow(R.drawable.esb_profile_co2, R.string.social_info_co2,  String.valueOf(co2) + " " + context.getString(R.string.kilos));
        } else {
            co2Saved = new SocialInfoRow(R.drawable.esb_profile_co2, R.string.social_info_co2, null);
        }
        SocialInfoRow fuelSaved;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalFuelCostSaved() != null) {
            ExchangeRatesLogic exchangeRatesLogic = new ExchangeRatesLogic();
            // The result array is read by position: index 2 sets the decimal places, index 0 is
            // the number and index 1 the text placed after it.
            Object[] params = exchangeRatesLogic.getConvertedTotalFuelCostSaved(UserSingleton.get().getUser().getUsageStats().getTotalFuelCostSaved());
            // With params {12.5, "X", 2} the pattern becomes "%.2f %s" and the text "12.50 X". The
            // default locale decides the decimal separator. params[0] must be a floating-point
            // value for %f to accept it.
            fuelSaved = new SocialInfoRow(R.drawable.esb_profile_fuel, R.string.social_info_fuel,  String.format(Locale.getDefault(), AppHelpers.newBuilderFrom("%.").append(params[2]).append("f %s").toString(), params[0], params[1]));
        } else {
            fuelSaved = new SocialInfoRow(R.drawable.esb_profile_fuel, R.string.social_info_fuel, null);
        }
        SocialInfoRow achievements;
        // Both counts must be present; the subtitle is the unlocked count, a slash and the
        // getAchievement value, so 3 and 10 give "3/10".
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUnlockedAchievements() != null && UserSingleton.get().getUser().getAchievement() != null) {
            achievements = new SocialInfoRow(R.drawable.esb_profile_cup, R.string.social_info_achievements, String.valueOf(UserSingleton.get().getUser().getUnlockedAchievements()) + "/" + String.valueOf(UserSingleton.get().getUser().getAchievement()));
        } else {
            achievements = new SocialInfoRow(R.drawable.esb_profile_cup, R.string.social_info_achievements, null);
        }
        SocialInfoRow weight;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getWeight() != null) {
            // As with distances, the value uses the user's isMetric flag while the unit pattern
            // follows AppHelpers.isMetricUnits.
            String weightVal = UnitHelper.getWeightUserRelated(UserSingleton.get().getUser().getWeight(), UserSingleton.get().getUser().isMetric());
            String format;
            if (AppHelpers.isMetricUnits()) {
                format = context.getString(R.string.social_info_weight_unit_kg);
            } else {
                format = context.getString(R.string.social_info_weight_unit_lbs);
            }
            // The chosen resource string acts as a format pattern with weightVal as its single
            // argument.
            weight = new SocialInfoRow(R.drawable.esb_profile_weight, R.string.social_info_weight, String.format(Locale.getDefault(), format, weightVal));
        } else {
            weight = new SocialInfoRow(R.drawable.esb_profile_weight, R.string.social_info_weight, null);
        }
        SocialInfoRow height;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getHeight() != null) {
            // The converted height text is shown as returned, with no unit label added here.
            String heightVal = UnitHelper.getHeightUserRelated(UserSingleton.get().getUser().getHeight(), UserSingleton.get().getUser().isMetric());
            height = new SocialInfoRow(R.drawable.esb_profile_height, R.string.social_info_height, heightVal);
        } else {
            height = new SocialInfoRow(R.drawable.esb_profile_height, R.string.social_info_height, null);
        }
        SocialInfoRow birthday;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getBirthday() != null) {
            // FormatUtils turns the stored birthday into display text with the context.
            String string = FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), context);
            birthday = new SocialInfoRow(R.drawable.esb_profile_birthday, R.string.birthday, string);
        } else {
            birthday = new SocialInfoRow(R.drawable.esb_profile_birthday, R.string.birthday, null);
        }
        SocialInfoRow gender;
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getGender() != null) {
            // Matching on M, F and D ignores case. Any other non-null code leaves an empty string
            // rather than null, so the row shows blank text.
            String displayGender = "";
            if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("M")) {
                displayGender = context.getString(R.string.editProfileMaleVerbose);
            } else if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("F")) {
                displayGender = context.getString(R.string.editProfileFemaleVerbose);
            } else if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("D")) {
                displayGender = context.getString(R.string.edit_p_diver);
            }
            gender = new SocialInfoRow(R.drawable.esb_profile_gender, R.string.gender, displayGender);
        } else {
            gender = new SocialInfoRow(R.drawable.esb_profile_gender, R.string.gender, null);
        }
        SocialInfoRow location;
        // With both city and country code non-empty the text is "City, Country". The country name
        // comes from a Locale built with an empty language and shown in the default locale's
        // language, so IT gives Italy under an English default.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty() && UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty()) {
            Locale currentLoc = new Locale("", UserSingleton.get().getUser().getCountryCode());
            String country = currentLoc.getDisplayName();
            location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, UserSingleton.get().getUser().getCity() + ", " + country);
        } else if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty()) {
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty()) {
                location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, null);
            } else if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty()) {
                location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, UserSingleton.get().getUser().getCity());
            } else  {
                location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, null);
            }
        } else if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty()) {
            // A country code without a city shows only the country's display name.
            Locale currentLoc = new Locale("", UserSingleton.get().getUser().getCountryCode());
            String displayName = currentLoc.getDisplayName();
            location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, displayName);
        } else {
            // No user, or neither a city nor a country code, gives a null subtitle.
            location = new SocialInfoRow(R.drawable.esb_profile_location, R.string.location, null);
        }
        list.add(mileage);
        list.add(totalRideTime);
        list.add(routes);
        list.add(elevationGain);
        list.add(elevationLoss);
        list.add(co2Saved);
        list.add(fuelSaved);
        list.add(achievements);
        ApplicationSingleton.getApplication().getSettings().isNoHWConfig();
        list.add(weight);
        list.add(height);
        list.add(birthday);
        list.add(gender);
        list.add(location);

        return list;
    }

    /**
     * Getter for the image resource id of a social info row.
     *
     * @return The image resource id.
     */
    public int getImageResId() {
        return imageResId;
    }

    /**
     * Getter for the subtitle of a social info row.
     *
     * @return The subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Getter for the title resource id of a social info row.
     *
     * @return The title resource id.
     */
    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Setter for the image resource id of a social info row.
     *
     * @param imageRes The image resource id.
     */
    public void setImageResId(int imageRes) {
        this.imageResId = imageRes;
    }

    /**
     * Setter for the subtitle of a social info row.
     *
     * @param subtitle The subtitle of the social info row.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Setter for the title resource id of a social info row.
     *
     * @param titleRes The title resource id.
     */
    public void setTitleResId(int titleRes) {
        this.titleResId = titleRes;
    }

}
