package com.talnoria.esocialbike.mobileapp.lib.conversions;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DateHelper provides method for manipulate dates
 */

public class DateHelper {

    /**
     * Private constructor
     */
    private DateHelper() {
    }

    /**
     * Method to get the locale associated to a language code
     *
     * @param lang, the language code
     * @return the locale associated to the language code
     */
    private static Locale localeForLanguageCode(String lang) {
        // Codes other than "en", "de", "it" and "fr", including null, fall back to English.
        Locale locale = Locale.ENGLISH;
        if ("en".equals(lang)) {
            locale = Locale.ENGLISH;

        } else if ("de".equals(lang)) {
            locale = Locale.GERMAN;

        } else if ("it".equals(lang)) {
            locale = Locale.ITALIAN;

        } else if ("fr".equals(lang)) {
            locale = Locale.FRENCH;
        }
        return locale;
    }

    /**
     * Method to calculate the duration time of an activity or a route
     *
     * @param context the context of activity
     * @param seconds the amount of seconds to convert
     * @return the sring representing the total duration time in years/months/days/hours/minutes/seconds
     */
    public static String calculateTime(Context context, long seconds) {
        // Splits seconds into years, months, days, hours, minutes and seconds, largest unit first;
        // for example 90061 gives 1 day, 1 hour, 1 minute and 1 second.
        long remaingTime = seconds;
        String string_days, string_hours, string_minutes, string_months, string_years, string_seconds;

        string_days = context.getString(R.string.route_description_duration_days);
        string_hours = context.getString(R.string.route_description_duration_hours);
        string_minutes = context.getString(R.string.route_description_duration_minutes);
        string_years = context.getString(R.string.route_description_duration_years);
        string_months = context.getString(R.string.route_description_duration_month);
        string_seconds = context.getString(R.string.route_description_duration_seconds);

        // Units with a zero count are left as empty strings, so an input of 0 returns an empty
        // string.
        String timeString = "";
        String years = "";
        String months = "";
        String days = "";
        String hours = "";
        String minutes = "";
        String secs = "";


        long second = 1L;
        long minute = 60L * second;
        long hour = 60L * minute;
        long day = 24L * hour;
        // Months and years have fixed lengths of 30 and 365 days, with no calendar lookup.
        long month = 30L * day;
        long year = 365L * day;

        // Each step leaves only the remainder for the smaller units, so the order of these blocks
        // must stay largest to smallest.
        if (remaingTime >= year) {
            int yearNumber = (int) (remaingTime / year);
            remaingTime = remaingTime % year;
            // The unit text is appended to the format pattern itself, so a '%' in the string
            // resource would be read as a format specifier.
            String yearsDisplay = String.format(Locale.getDefault(), "%01d" + string_years, yearNumber);
            years = yearsDisplay + " ";
        }

        if (remaingTime >= month) {
            int monthNumber = (int) (remaingTime / month);
            remaingTime = remaingTime % month;
            String monthsDisplay = String.format(Locale.getDefault(), "%01d" + string_months, monthNumber);
            months = monthsDisplay + " ";
        }

        if (remaingTime >= day) {
            int dayNumber = (int) (remaingTime / day);
            remaingTime = remaingTime % day;

            String daysDisplay = String.format(Locale.getDefault(), "%01d" + string_days, dayNumber);
            days = daysDisplay + " ";
        }
        if (remaingTime >= hour) {

            int hourNumber = (int) (remaingTime / hour);
            remaingTime = remaingTime % hour;

            String hoursDisplay = String.format(Locale.getDefault(), "%01d" + string_hours, hourNumber);
            hours = hoursDisplay + " ";
        }
        if (remaingTime >= minute) {

            int minutesNumber = (int) (remaingTime / minute);
            remaingTime = remaingTime % minute;

            String minutesDisplay = String.format(Locale.getDefault(), "%01d" + string_minutes, minutesNumber);
            minutes = minutesDisplay + " ";
        }
        if (remaingTime > 0) {
            String secondsDisplay = String.format(Locale.getDefault(), "%01d" + string_seconds, remaingTime);
            secs = secondsDisplay;
        }

        // Every part except seconds carries a trailing space, so the result ends with a space when
        // the seconds part is empty.
        timeString = years + months + days + hours + minutes + secs;

        return timeString;
    }

    /**
     * Method to convert the value of the time indicated by the comment to display (Ex, the comment post 2 hours ago)
     *
     * @param context the context of activity
     * @param created time created comment
     * @return the value of the indicates the time created comment (the minute, hours, days...)
     */
    public static String calculateTimeForComment(Context context, long created) {
        String time;
        String minutes = context.getString(R.string.navigation_minutes);
        String hours = context.getString(R.string.hours);

        // The created value is compared in epoch seconds, so callers must pass seconds, not
        // milliseconds.
        long currentTimeStamp = System.currentTimeMillis() / 1000L;

        long deltaSeconds = currentTimeStamp - created;

        // 3600, 86400 and 31536000 are one hour, one day and 365 days in seconds.
        if (deltaSeconds < 3600L) { //<1 hour newest mode
            // The cast applies before the division, and the division truncates, so 119 seconds
            // shows as 1 minute.
            time = (int) deltaSeconds / 60 + " " + minutes;
        } else if (deltaSeconds < 86400L) { //<1 day newest mode
            time = (int) deltaSeconds / 3600 + " " + hours;
        } else if (deltaSeconds < 31536000L) { //<1 year newest mode
            // Multiplies seconds by 1000 because Date takes milliseconds; created is a long, so
            // the product does not overflow int.
            Date d = new Date(created * 1000);

            String patternDate = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMM");
            SimpleDateFormat s = new SimpleDateFormat(patternDate, Locale.getDefault());
            java.text.DateFormat localTimeFormat = DateFormat.getTimeFormat(context);
            // The label_post_year resource takes two string arguments: the day and month first,
            // then the local time.
            time = String.format(context.getString(R.string.label_post_year), s.format(d), localTimeFormat.format(d));
        } else { //> 1 year newest mode
            Date d = new Date(created * 1000);
            // getBestDateTimePattern reorders day, month and year as the default locale expects.
            String patternDate = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy");
            SimpleDateFormat s = new SimpleDateFormat(patternDate, Locale.getDefault());
            time = s.format(d);
        }

        return time;
    }

    /**
     * Method to convert the value of the time indicated by the post to display (Ex, the posts post 2 hours ago)
     *
     * @param context the context of activity
     * @param created time created posts
     * @return the value of the indicates the time created posts (the minutes, hours, days...)
     */
    public static String calculateTimeForPost(Context context, long created) {
        String time;

        long now = System.currentTimeMillis() / 1000L;

        long deltaSeconds = now - created;

        if (deltaSeconds < 3600L) {
            Resources res = context.getResources();

            int diff = (int) deltaSeconds / 60;
            // getQuantityString picks the plural form from diff and also receives diff as its
            // format argument.
            String minutes = res.getQuantityString(R.plurals.number_of_minutes, diff, diff) + " " + context.getString(R.string.label_fa);
            time = diff + " " + minutes;
        } else if (deltaSeconds < 86400L) { //<1 day newest mode
            Resources res = context.getResources();
            int diff = (int) deltaSeconds / 3600;
            String hours = res.getQuantityString(R.plurals.number_of_hours, diff, diff) + " " + context.getString(R.string.label_fa);
            time = diff + " " + hours;
        } else if (deltaSeconds < 31536000L) { //<1 year newest mode
            Date d = new Date(created * 1000); // long to date!!!
            // Uses the full month name, where calculateTimeForComment uses the abbreviated one.
            String patternDate = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMMM");
            SimpleDateFormat s = new SimpleDateFormat(patternDate, Locale.getDefault());
            java.text.DateFormat localTimeFormat = DateFormat.getTimeFormat(context);

            time = String.format(context.getString(R.string.label_post_year), s.format(d), localTimeFormat.format(d));

        } else { //> 1 year newest mode
            Date d = new Date(created * 1000);
            String patternDate = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd MMMM yyyy");
            SimpleDateFormat s = new SimpleDateFormat(patternDate, Locale.getDefault());
            time = s.format(d);
        }
        return time;
    }

    /**
     * Method to get the name of the current month
     *
     * @param languageCode, the language in which the information is required
     * @return the name of the current month
     */
    public static String currentMonth(String languageCode) {
        // The month name is in the language given by the code, while the current date comes from
        // the default time zone.
        return new SimpleDateFormat("MMMM", localeForLanguageCode(languageCode)).format(Calendar.getInstance().getTime());
    }

    /**
     * Method to get the current month as integer
     *
     * @return the current month as int
     */
    public static int currentMonthAsInt() {
        // Calendar.MONTH is zero-based, so 1 is added to return 1 for January through 12 for
        // December.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Method to get the current year
     *
     * @return the current year
     */
    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Method to get the first day of the month
     *
     * @param month the month chosen
     * @param year  the year chosen
     * @return the unix timestamp of the first day of the month
     */
    public static int firstDayOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based and converted to Calendar's zero-based month. set() leaves
        // the milliseconds of the current time in place; the division by 1000 below drops them.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        // The zone and DST offsets are those of the requested month.
        long utcOffset = (long) calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Adding the offset turns local midnight into the same wall-clock time read as UTC; in
        // UTC+1 without DST, local midnight on 1 January is 23:00 UTC on 31 December, and adding
        // 3600000 ms gives 00:00 UTC on 1 January.
        return (int) ((calendar.getTimeInMillis() + utcOffset)/1000);
    }

    /**
     * Method to convert a date to unix timestamp
     *
     * @param date the date
     * @return the date converted into the unix timestamp
     */
    public static String fromDateToUnixTimestamp(Date date) {
        // Uses the current zone and DST offsets, whatever the date being converted.
        long utcOffset = (long) Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
        // Subtracts the offset, which is the reverse of the shift applied in firstDayOfMonth.
        long unixTimestamp = (date.getTime() - utcOffset)/1000;
        return String.valueOf(unixTimestamp);
    }

    /**
     * Method to convert the time expressed in second to human readable time
     *
     * @param seconds the amount of seconds to convert
     * @return the string representing the seconds converted in hours and minutes, or simply seconds if less than a minute
     */
    public static String fromSecondToHumanReadableTime(int seconds, String h, String m, String s) {

        int remainSecs = seconds;
        // LinkedHashMap keeps insertion order, so hours come before minutes. If h and m are equal
        // strings, the second put overwrites the value and only one unit remains.
        LinkedHashMap<String, Integer> timeUnits = new LinkedHashMap<String, Integer>();
        timeUnits.put(h, 3600);
        timeUnits.put(m, 60);

        // Under a minute, only seconds are shown; from 60 upward, leftover seconds are dropped, so
        // 3725 gives "1 h, 2 m".
        if (remainSecs < 60) {
            return remainSecs + " " + s;
        }
        String timeString = "";
        int value;
        for (Map.Entry<String, Integer> t : timeUnits.entrySet()) {
            value = remainSecs / t.getValue();
            if (value == 0)
                continue;
            if (!timeString.isEmpty()) {
                timeString = timeString + ", ";
            }
            timeString = new StringBuilder(timeString).append(value).append(" ").append(t.getKey()).toString();
            remainSecs -= (t.getValue() * value);
        }
        return timeString;
    }

    /**
     * Method to convert the time expressed in second to human readable time in form of "X hours:Y minutes"
     *
     * @param seconds the seconds to be converted in the unit of measure
     * @return the string which represent the time of the route
     */
    public static String fromSecondsToHoursMins(int seconds) {
        // For example, 3725 gives "01:02". Hours are not capped, so 100 hours or more gives three
        // digits.
        return DateHelper.getHoursFromSeconds(seconds) + ":" + DateHelper.getMinutesFromSeconds(seconds);
    }

    /**
     * Method to convert the time expressed in second to human readable time in form of "X hours:Y minutes:Z seconds"
     *
     * @param seconds the seconds to be converted in the unit of measure
     * @return the string which represent the time of the route
     */
    public static String fromSecondsToTime(int seconds) {
        return DateHelper.getHoursFromSeconds(seconds) + ":" + DateHelper.getMinutesFromSeconds(seconds) + ":" + DateHelper.getSecondsFromSeconds(seconds);

    }

    /**
     * Method to convert unix timestamp to date
     *
     * @param unixTimestamp    the unix timestamp
     * @param stringFormat     the format of the date in output
     * @param languageCode, the language in which the string as to be displayed
     * @return the date as string in the format indicate by stringFormat, or null if the timestamp is not a number
     */
    public static String fromUnixTimestampToDate(String unixTimestamp, String stringFormat, String languageCode) {
        try {
            // Long.parseLong also throws NumberFormatException on null, so a null timestamp
            // returns null. An invalid pattern still throws IllegalArgumentException out of this
            // method.
            long unixSeconds = Long.parseLong(unixTimestamp);
            long unixMilliSeconds = unixSeconds * 1000;
            java.util.Date date = new java.util.Date(unixMilliSeconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(stringFormat, localeForLanguageCode(languageCode));
            return simpleDateFormat.format(date);
        } catch (NumberFormatException e) {
            TalnoriaLogger.logError(DateHelper.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    /**
     * Method to convert unix timestamp to localized date
     *
     * @param unixTimestamp    the unix timestamp
     * @return the date as string in the short date format of the default locale, or null if the timestamp is not a number
     */
    public static String fromUnixTimestampToLocalizedDate(String unixTimestamp) {
        try {
            // The SHORT style and the field order come from the default locale, for example
            // 1/31/24 in the US.
            java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            long unixSeconds = Long.parseLong(unixTimestamp);
            long unixMilliSeconds = unixSeconds * 1000;
            java.util.Date date = new java.util.Date(unixMilliSeconds);
            return df.format(date);
        } catch (NumberFormatException e) {
            TalnoriaLogger.logError(DateHelper.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    /**
     * Method to get the format of "X hours:Y minutes"
     *
     * @param minutes the amount of time in minutes to be converted in the unit of measure
     * @return the string representing the amount of time given in input in the format "X hours:Y minutes"
     */
    public static String getHHMMToShow(int minutes, String hours, String min) {
        // For example, 125 minutes gives "2 h : 05 m". The unit strings become part of the format
        // pattern, and the default locale is used.
        int hour = minutes / 60;
        int minute = minutes % 60;

        return String.format(("%d " + hours + " : %02d " + min), hour, minute);
    }

    /**
     * Method to get the amount of hours from a value passed in seconds
     *
     * @param seconds the amount of time to be converted in the unit of measure
     * @return the string which contains the amount of hours
     */
    public static String getHoursFromSeconds(int seconds) {
        int hours = seconds / 3600;
        return twoDigitString(hours);
    }

    /**
     * Method to get the amount of minutes from a value passed in seconds
     *
     * @param seconds the amount of time to be converted in the unit of measure
     * @return the string which contains the amount of minutes
     */
    public static String getMinutesFromSeconds(int seconds) {
        // Takes minutes within the hour only, so 3725 gives "02".
        int minutes = (seconds % 3600) / 60;
        return twoDigitString(minutes);
    }

    /**
     * Method to retrieve the amount of seconds from a value passed in seconds
     *
     * @param seconds the amount of time to be converted in the unit of measure
     * @return the string which contains the amount of seconds
     */
    public static String getSecondsFromSeconds(int seconds) {
        int scnds = seconds % 60;
        return twoDigitString(scnds);
    }

    /**
     * Method to get the time show in hours, minutes and seconds according to the elapsed time
     *
     * @param currentTime the current time in seconds
     * @param cachedTime  the reference time in seconds
     * @return the string representing the elapsed time, or the date of cachedTime if at least a day has passed
     */
    public static String getTimeToShow(long currentTime,
                                       long cachedTime,
                                       String hoursBundle,
                                       String minutesBundle,
                                       String secondsBundle,
                                       String agoBundle,
                                       String DaysBundle) {
        // Both times are in seconds. At a difference of one day or more, DaysBundle is used as the
        // date pattern rather than as a unit label.
        long k = currentTime - cachedTime;
        if (k >= 60 * 60 * 24) {
            return DateHelper.fromUnixTimestampToDate(String.valueOf(cachedTime), DaysBundle);
        } else {

            int diffSeconds = (int) (currentTime - cachedTime);
            // A cached time later than the current time counts as zero elapsed seconds.
            if (!(diffSeconds > 0))
                diffSeconds = 0;

            StringBuilder oneHourAgo = new StringBuilder();

            // Hours and minutes appear only when they are not zero, while seconds always appear;
            // 3725 gives "01 h 02 m 05 s ago".
            if (!DateHelper.getHoursFromSeconds(diffSeconds).equals("00")) {
                oneHourAgo.append(DateHelper.getHoursFromSeconds(diffSeconds)).append(" ").append(hoursBundle);
            }

            if (!DateHelper.getMinutesFromSeconds(diffSeconds).equals("00")) {
                oneHourAgo.append(new StringBuilder(" ")
                        .append(DateHelper.getMinutesFromSeconds(diffSeconds))
                        .append(" ")
                        .append(minutesBundle)
                        .toString());
            }
            oneHourAgo.append(new StringBuilder(" ")
                    .append(DateHelper.getSecondsFromSeconds(diffSeconds))
                    .append(" ")
                    .append(secondsBundle)
                    .append(" ")
                    .append(agoBundle)
                    .toString());

            // trim removes the leading space left when the hours part is absent.
            return oneHourAgo.toString().trim();
        }

    }

    /**
     * Method that helps to express a minutes/seconds like 02/2; 03/5;
     *
     * @param units the units to process(minutes/seconds)
     * @return the string two digit, 00, 01...09, 10, 11, 12...59
     */
    public static String twoDigitString(int units) {
        // Values 0 to 9 get a leading zero, and values of 10 or more are returned unchanged.
        if (units == 0)
            return "00";

        if ((units / 10) == 0)
            return "0" + units;

        return String.valueOf(units);
    }

    /**
     * Method to get date from unix timestamp.
     *
     * @param unixTimestamp the unix timestamp to be converted in the date
     * @param stringFormat  the format we want for the data
     * @return the string in the format stringFormat, or null if the timestamp is not a number
     */
    public static String fromUnixTimestampToDate(String unixTimestamp, String stringFormat) {
        try {
            // Long.valueOf also throws NumberFormatException on null. The date is formatted in the
            // default locale, unlike the three-argument overload, which takes a language code.
            Long unixSeconds = Long.valueOf(unixTimestamp);
            unixSeconds *= 1000;
            java.util.Date date = new java.util.Date(unixSeconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());
            return simpleDateFormat.format(date);
        } catch (NumberFormatException e) {
            TalnoriaLogger.logError(DateHelper.class.getSimpleName(), e.getMessage());
        }
        return null;
    }
}
