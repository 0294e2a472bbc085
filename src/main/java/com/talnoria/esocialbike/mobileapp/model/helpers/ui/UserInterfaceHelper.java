package com.talnoria.esocialbike.mobileapp.model.helpers.ui;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * @className
 * UserInterfaceHelper
 * <p/>
 * @description
 * This class provides some methods to manage, change and notify the User Interface, or some of its elements.
 */
public class UserInterfaceHelper {
    /**
     * Request code used by openActivityForResult. Callers match it in onActivityResult.
     */
    public static final int ACTIVITY_STARTED_FOR_RESULT = 355;

    // Color stuff
    public static final int COLOR_SWITCH_DEFAULT = R.color.esb_switch_color_default;
    /**
     * Color state list resources, so the tint follows the switch's checked and enabled states.
     */
    public static final int COLOR_SWITCH_THUMB_DEFAULT = R.color.esb_thumb_color_default;
    public static final int COLOR_SWITCH_ALARM = R.color.esb_switch_color_alarm;
    public static final int COLOR_SWITCH_THUMB_ALARM = R.color.esb_thumb_color_alarm;

    /**
     * These are string resource ids holding font asset paths. Callers resolve them with getString
     * before loading the font.
     */
    public static final int SANS_SERIF_THIN = R.string.font_path_thin;
    public static final int SANS_SERIF_LIGHT = R.string.font_path_light;
    public static final int SANS_SERIF_REGULAR = R.string.font_path_regular;
    public static final int SANS_SERIF_MEDIUM = R.string.font_path_medium;
    public static final int SANS_SERIF_BOLD = R.string.font_path_bold;

    /**
     * This constructor has been made private to prevent the creation of objects from this class.
     * Thus, protecting from the instantiation of this class.
     */
    private UserInterfaceHelper() {
    }

    /**
     * This method sets the background with the specified color
     *
     * @param view         View on which we want to change the background color
     * @param ColorResource The color with which we want to change the background color
     */
    public static void changeBackgroundColor(View view, int ColorResource) {
        // ColorResource is a resource id, resolved against the view's own context.
        int newColorBackground = ContextCompat.getColor(view.getContext(), ColorResource);

        view.setBackgroundColor(newColorBackground);
    }

    /**
     * This method sets the background with the specified drawable
     *
     * @param view             View on which we want to change the background drawable
     * @param DrawableResource The drawable with which we want to change the background color
     */
    public static void changeBackgroundDrawable(View view, int DrawableResource) {
        Drawable newDrawableBackground = ContextCompat.getDrawable(view.getContext(), DrawableResource);

        view.setBackground(newDrawableBackground);
    }

    /**
     * This method sets the background of a view with the specified drawable, fading in it.
     *
     * @param view             View on which we want to change the background drawable
     * @param DrawableResource The drawable with which we want to change the background color
     * @param duration         The duration of the fade in
     */
    public static void changeBackgroundDrawableFadeIn(View view, int DrawableResource, int duration) {
        // The current background is the start layer and the new drawable the end layer of the
        // crossfade.
        TransitionDrawable transitionFadeIn = new TransitionDrawable(new Drawable[]{view.getBackground(), view
                .getResources().getDrawable(DrawableResource)});
        view.setBackground(transitionFadeIn);
        // The duration is in milliseconds.
        transitionFadeIn.startTransition(duration);
    }

    /**
     * This method sets the background of a view with the specified drawable, fading in it.
     *
     * @param view             View on which we want to change the background drawable
     * @param DrawableResource The drawable with which we want to change the background color
     */
    public static void changeBackgroundDrawableFadeIn(View view, int DrawableResource) {
        // Default fade of 200 ms.
        changeBackgroundDrawableFadeIn(view, DrawableResource, 200);
    }

    /**
     * This method changes the weight of a view.
     *
     * @param view   The view of which we want to change the weight
     * @param weight The new weight
     */
    public static void changeLayoutWeight(View view, float weight) {
        // Only LinearLayout params carry a weight. Views in other parents are left unchanged.
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;

            // Editing the params field in place does not trigger layout, so the parent is asked to
            // re-layout.
            view.getParent().requestLayout();
        }
    }

    /**
     * This method changes the text in the specified TextView
     *
     * @param view         TextView in which we want to change the text visualized
     * @param StringResource The new text to show
     */
    public static void changeText(TextView view, int StringResource) {
        view.setText(view.getContext().getString(StringResource));
    }

    /**
     * This method combines two Strings applying a different font style, size and color for each.
     *
     * @param ctx            Context associated with the component where we want to use this method
     * @param firstString    First String to display
     * @param secondString   Second String to display
     * @param firstFontPath  Font type of the first String to display
     * @param secondFontPath Font type of the last String to display
     * @param size           Size of the first String
     * @param lastTextSize   Size of the last String
     * @param target         TextView where we want to display both Strings
     * @param firstColor     Color of the first String
     * @param lastColor      Color of the last String
     */
    @Deprecated
    public static void combineMultipleStringWithSizeAndColor(Context ctx, String firstString, String secondString, int firstFontPath,
                                                             int secondFontPath, int size, int lastTextSize, TextView target,
                                                             int firstColor, int lastColor) {
        // We set the new fonts style
        CalligraphyTypefaceSpan customStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(firstFontPath)));
        // Each string gets its own font span. The font arguments are string resources holding
        // asset paths, not typefaces.
        CalligraphyTypefaceSpan secondStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(secondFontPath)));

        // Now we set the size and the new fonts style for the first string
        SpannableStringBuilder stringBuilderHourFirst = new SpannableStringBuilder(firstString);
        // EXCLUSIVE_EXCLUSIVE keeps these spans from extending over the second string when it is
        // appended.
        stringBuilderHourFirst.setSpan(customStyleFont, 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan(int) expects pixels, so the sp sizes are converted first.
        stringBuilderHourFirst.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, size)), 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Now we set the size and the new fonts style for the last string
        SpannableStringBuilder stringBuilderHourLast = new SpannableStringBuilder(secondString);
        stringBuilderHourLast.setSpan(secondStyleFont, 0, secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderHourLast.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, lastTextSize)), 0,
                secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A color of 0 means no color span, so that part keeps the TextView's own text color.
        if (lastColor != 0) {
            stringBuilderHourLast.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(lastColor)), 0,
                    secondString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (firstColor != 0) {
            stringBuilderHourFirst.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(firstColor)), 0,
                    firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Once the first string and the last string are done we add them to a TextView
        target.setText(stringBuilderHourFirst.append(stringBuilderHourLast));
    }

    /**
     * This method combines two Strings applying a different font style and size, and sets the result
     * on a Button instead of a TextView object.
     *
     * @param ctx          Context associated with the component where we want to use this method
     * @param firstString   First String to display
     * @param lastString    Second String to display
     * @param firstTypeface Font type of the first String to display
     * @param lastTypeface  Font type of the last String to display
     * @param size          Size of the first String
     * @param lastTextSize  Size of the last String
     * @param target        Button in which both Strings will be displayed
     */
    @Deprecated
    public static void combineMultipleStringWithSize(Context ctx, String firstString, String lastString, int firstTypeface,
                                                     int lastTypeface, int size, int lastTextSize, Button target) {
        // We set the new fonts style
        CalligraphyTypefaceSpan customStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(firstTypeface)));
        // Same span layout as the TextView variant, without colors. The size is converted from sp
        // to pixels.
        CalligraphyTypefaceSpan secondStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(lastTypeface)));

        // Now we set the size and the new fonts style for the first string
        SpannableStringBuilder stringBuilderHourFirst = new SpannableStringBuilder(firstString);
        stringBuilderHourFirst.setSpan(customStyleFont, 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderHourFirst.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, size)), 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Now we set the size and the new fonts style for the last string
        SpannableStringBuilder stringBuilderHourLast = new SpannableStringBuilder(lastString);
        stringBuilderHourLast.setSpan(secondStyleFont, 0, lastString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderHourLast.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, lastTextSize)), 0,
                lastString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Once the first string and the last string are done we add them to the Button
        target.setText(stringBuilderHourFirst.append(stringBuilderHourLast));
    }

    /**
     * This method combines two Strings applying a different font style and size, and sets the result
     * on a TextView instead of a Button object.
     *
     * @param ctx            Context associated with the component where we want to use this method
     * @param firstString    First String to display
     * @param lastString     Second String to display
     * @param firstFontPath  Font type of the first String to display
     * @param secondFontPath Font type of the last String to display
     * @param size           Size of the first String
     * @param lastTextSize   Size of the last String
     * @param target         TextView in which both Strings will be displayed
     */
    @Deprecated
    public static void combineMultipleStringWithSize(Context ctx, String firstString, String lastString, int firstFontPath,
                                                     int secondFontPath, int size, int lastTextSize, TextView target) {
        // We set the new fonts style
        CalligraphyTypefaceSpan customStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(firstFontPath)));
        // Identical to the Button overload except for the target type.
        CalligraphyTypefaceSpan secondStyleFont = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(ctx.getAssets(), ctx.getString(secondFontPath)));

        // Now we set the size and the new fonts style for the first string
        SpannableStringBuilder stringBuilderHourFirst = new SpannableStringBuilder(firstString);
        stringBuilderHourFirst.setSpan(customStyleFont, 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderHourFirst.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, size)), 0, firstString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Now we set the size and the new fonts style for the last string
        SpannableStringBuilder stringBuilderHourLast = new SpannableStringBuilder(lastString);
        stringBuilderHourLast.setSpan(secondStyleFont, 0, lastString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderHourLast.setSpan(new AbsoluteSizeSpan(fromSpToPx(ctx, lastTextSize)), 0,
                lastString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Once the first string and the last string are done we add them to a TextView
        target.setText(stringBuilderHourFirst.append(stringBuilderHourLast));
    }

    /**
     * This method converts a size in pixels to dps (Density-Independent Pixels).
     *
     * @param dp The value in pixels to be converted
     * @param ctx Context associated with the component where we want to use this method
     * @return Float representing the size in dps
     */
    public static float convertPixelsToDp(float dp, Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Divides pixels by the density factor, e.g. 300 px at 480 dpi gives 300 / 3 = 100 dp. The
        // parameter named dp holds pixels.
        return dp / (metrics.densityDpi / 160f);
    }

    /**
     * This method converts a drawable to a bitmap image.
     *
     * @param drawable The drawable wich we want to transform into a bitmap image.
     * @return The bitmap generated by this method
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // The bitmap takes the drawable's intrinsic size. Drawables that report -1, such as a
        // plain color, make createBitmap throw IllegalArgumentException.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole bitmap, or the drawable paints only part of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); // Bounds of the drawing
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * This method converts from dps (Density-Independent Pixels) to pixels.
     *
     * @param ctx Context associated with the component where we want to use this method.
     * @param dp  The value of the dps to be converted
     * @return Integer representing the size in pixels
     */
    public static int fromDpToPx(Context ctx, int dp) {
        // The result is truncated toward zero, e.g. 10 dp at density 2.625 gives 26.25, then 26
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx
                .getResources().getDisplayMetrics());
    }

    /**
     * This method splits the minutes into hours and minutes and displays them through the remaining charge time text.
     *
     * @param minutes The minutes to be converted
     * @param target  The TextView in which the result will be displayed
     */
    public static void fromMinutesToHHmm(Context ctx, int minutes, TextView target) {
        // First we calculate the hours
        int hours = minutes / 60;
        // Splits the total into whole hours and leftover minutes, e.g. 135 gives 2 h 15 min. A
        // negative input such as -75 gives -1 h -15 min.
        int newMinutes = minutes - hours * 60;

        String smallFont = ctx.getString(R.string.diagnostic_one_hundred_percent);
        String biggestFont = ctx.getString(R.string.diagnostic_remaining_charge_time, hours, newMinutes);

        // The remaining-time string goes first with font_path_light, then the fixed string with
        // font_path_medium, joined by a space.
        mediumAndLightFontFamily(ctx, biggestFont, smallFont, R.string.font_path_light, R.string.font_path_medium,
                target, true, false, false);
    }

    /**
     * This method converts the sps to pixel units.
     *
     * @param ctx Context associated with the component where we want to use this method
     * @param sp  SP value to convert to units
     * @return Integer which represents the size in pixels
     */
    public static int fromSpToPx(Context ctx, int sp) {
        // Unlike dp, sp also scales with the user's font size setting. The result is truncated the
        // same way.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx
                .getResources().getDisplayMetrics());
    }

    /**
     * This method generates a String with the complete URL of a picture routed in the server
     *
     * @param pictureName Name of the picture routed in the server
     * @return String which contains the complete URL to access to the picture
     */
    public static String getBikeImageUrl(String pictureName) {
        StringBuilder bikeImageUrl = new StringBuilder();

        // The URL is the server base and path followed by the image query parameter carrying
        // pictureName.
        AppHelpers.appendServerAndPath(bikeImageUrl, "bikeGetImage");
        return AppHelpers.concatThree(bikeImageUrl.toString(), "?image=", pictureName);
    }

    /**
     * This method generates a String with the complete URL of a picture routed in the server.
     *
     * @param bikeEntity Entity with all the information related with the bike object to which we
     *                   want to obtain the complete url of its image.
     * @return New String which represents the complete URL of the whole image
     */
    public static String getBrandImageUrl(BikeEntity bikeEntity) {

        // A bike without a brand yields an empty string, never null.
        String brandImageUrl = "";
        if (bikeEntity.getBrandEntity() != null) {
            StringBuilder stringBuilder = new StringBuilder();

            AppHelpers.appendServerAndPath(stringBuilder, "bikeGetLandscapeBrandImage");
            brandImageUrl = AppHelpers.newBuilderPair(stringBuilder.toString(), "?image=").append(bikeEntity.getBrandEntity().getImgLogo()).toString();
        }

        return brandImageUrl;
    }

    /**
     * This method converts a date String to a specific String format.
     *
     * @param timestamp Date String in UNIX timestamp
     * @return String date with the format specified in the application
     */
    public static String getDateToString(String timestamp) {
        // The timestamp is in seconds and is multiplied by 1000, e.g. "60" becomes 60000 ms. A
        // non-numeric value throws NumberFormatException.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ApplicationSingleton.getApplication());
        String formatDateString;

        if (timestamp == null) {
            // A null timestamp returns the locale's date pattern itself instead of a date.
            formatDateString = ((SimpleDateFormat) dateFormat).toPattern();
        } else {
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTimeInMillis(Long.parseLong(timestamp) * 1000L);

            // Formatting and re-parsing with "yyyy-MM-dd" drops the time of day, leaving local
            // midnight of that date.
            String formatDateTimeString = dateTimeFormat.format(dateTime.getTime());

            Date finalDate = new Date();
            try {
                finalDate = dateTimeFormat.parse(formatDateTimeString);

            } catch (ParseException e) {
                // On a parse failure finalDate keeps its initial value, the current time, and that
                // is what gets formatted.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            formatDateString = dateFormat.format(finalDate);
        }

        return formatDateString;
    }

    /**
     * This method returns an int which represents the orientation of the screen.
     * If you want to now if the screen is landscape or portrait, compare the result of this method
     * with these orientation types:
     * Configuration.ORIENTATION_PORTRAIT
     * Configuration.ORIENTATION_LANDSCAPE
     * Configuration.ORIENTATION_SQUARE
     *
     * @param activity Current activity in which this method will be used
     * @return Int which idenifies the type of orientation the screen has.
     */
    public static int getScreenOrientation(Activity activity) {
        // 0 is Configuration.ORIENTATION_UNDEFINED, returned when there is no activity.
        int orientation = 0;

        // If Current Activity is NOT null, we get the orientation type.
        if (activity != null) {
            orientation = activity.getResources().getConfiguration().orientation;
        }

        return orientation;
    }

    /**
     * This method creates a SpannableStringBuilder with a new font and its relative size.
     *
     * @param ctx          Context associated with the component where we want to use this method
     * @param srcText      Text to display
     * @param typefacePath Font type we want to apply to the text
     * @param relativeSize The relative size of the text
     * @return New SpannableStringBuilder with the new font and its relative size
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context ctx, String srcText, int typefacePath, float relativeSize) {
        // We set the new fonts style
        CalligraphyTypefaceSpan customStyleFont = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), ctx
                .getString(typefacePath)));

        // Now we set the size and the new fonts style for the first string
        SpannableStringBuilder stringBuilderHourFirst = new SpannableStringBuilder(srcText);
        stringBuilderHourFirst.setSpan(customStyleFont, 0, srcText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // RelativeSizeSpan multiplies the TextView's text size, e.g. 1.5f on 16sp text gives 24sp.
        stringBuilderHourFirst.setSpan(new RelativeSizeSpan(relativeSize), 0, srcText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return stringBuilderHourFirst;
    }

    /**
     * This method returns a specific string, if the value is "null" or null.
     * If this is not the case, the normal value is returned.
     *
     * @param ctx   Context associated with the component where we want to use this method
     * @param value Value which is going to check if it might show a "null" value in the UI.
     * @return "not available" String, if the "value" variable is equals to null or "null".
     */
    public static String getValueOrNotAvailable(Context ctx, String value) {
        String result = value;

        // The literal text "null" is treated the same as a null reference.
        if ((value == null) || (value.equals("null"))) {
            result = ctx.getString(R.string.not_available);
        }

        return result;
    }

    /**
     * This method sets the visibility of a View or a group of Views to "Gone"
     */
    public static void hide(View... views) {
        // An empty call does nothing. A null element throws NullPointerException.
        if (views.length <= 0) {
            return;
        }

        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * This method hides the android keyboard.
     *
     * @param activity The current activity in which we want to hide the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();

        // Gives the call below a view even when nothing has focus.
        if (view == null) {
            view = new View(activity);
        }

        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This method sets the visibility of a view or group of Views to "Invisible".
     *
     * @param views View or Views to hide
     */
    public static void invisible(View... views) {
        // An empty call does nothing. A null element throws NullPointerException.
        if (views.length <= 0) {
            return;
        }

        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method catches both strings and formats them with two different fonts.
     * It sets the final string into the TextView distributed as a parameter
     *
     * @param ctx           Context associated with the component where we want to use this method
     * @param mediumText    Biggest string to display
     * @param lightText     Smallest string to display
     * @param mediumTypeFacePath Font type of the biggest string
     * @param lightTypeFacePath  Font type of the smallest string
     * @param target        TextView in which the final string will be displayed
     * @param addSpace      Flag to add an extra space between the two strings
     * @param addUnderline  Flag to add an underline to the biggest font
     * @param addUnderline2 Flag to add an underline to the smallest font
     */
    public static void mediumAndLightFontFamily(Context ctx, String mediumText, String lightText, int mediumTypeFacePath,
                                                int lightTypeFacePath, TextView target, boolean addSpace, boolean addUnderline,
                                                boolean addUnderline2) {
        // Without a context no fonts can be loaded, so target keeps its current text.
        if (ctx == null) {
            return;
        }

        // A NullPointerException, e.g. from a null text, is swallowed and target is left
        // unchanged.
        try {
            // We set the new fonts style
            CalligraphyTypefaceSpan bigCustomStyleFont = new CalligraphyTypefaceSpan(
                    TypefaceUtils.load(ctx.getAssets(), ctx.getString(mediumTypeFacePath)));
            CalligraphyTypefaceSpan lightCustomStyleFont = new CalligraphyTypefaceSpan(
                    TypefaceUtils.load(ctx.getAssets(), ctx.getString(lightTypeFacePath)));

            // Now we set the new fonts style for the medium text
            SpannableStringBuilder mediumSetSpan = new SpannableStringBuilder(mediumText);
            mediumSetSpan.setSpan(bigCustomStyleFont, 0, mediumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (addUnderline) {
                mediumSetSpan.setSpan(new UnderlineSpan(), 0, mediumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Now we set the new fonts style for the light text
            SpannableStringBuilder lightSetSpan = new SpannableStringBuilder(lightText);
            lightSetSpan.setSpan(lightCustomStyleFont, 0, lightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (addUnderline2) {
                lightSetSpan.setSpan(new UnderlineSpan(), 0, lightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Once the first string and the last string are done we add them to a TextView
            if (target != null) {
                if (addSpace) {
                    // The single space gets no style, because the exclusive spans do not grow over
                    // appended text.
                    target.setText(mediumSetSpan.append(" ").append(lightSetSpan));
                } else {
                    target.setText(mediumSetSpan.append(lightSetSpan));
                }
            }
        } catch (NullPointerException e) {
            // Do not do anything. This should never happen, but just in case, prevent a crash.
        }
    }

    /**
     * Open an Activity
     *
     * @param activity Current activity from which the new one is opened
     * @param extras   Extras
     */
    public static void openActivity(Activity activity, Class ActivityToOpen, @Nullable Map<String, Serializable> extras) {
        // A null activity starts nothing. A null or empty map adds no extras, and each value is
        // put as a Serializable.
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityToOpen);
            if ((extras != null) && (extras.size() > 0)) {
                for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            // We launch the new activity
            activity.startActivity(intent);
        }
    }

    /**
     * Open an Activity for result
     *
     * @param activity Current activity from which the new one is opened
     * @param extras   Extras
     */
    public static void openActivityForResult(Activity activity, Class ActivityToOpen, @Nullable Map<String, Serializable> extras) {
        // Same as openActivity, but the result comes back with ACTIVITY_STARTED_FOR_RESULT as the
        // request code.
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityToOpen);
            if ((extras != null) && (extras.size() > 0)) {
                for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            // We launch the new activity
            activity.startActivityForResult(intent, ACTIVITY_STARTED_FOR_RESULT);
        }
    }

    /**
     * This method resizes a Drawable.
     *
     * @param ctx                   Context associated with the component where we want to use this method
     * @param currentDrawableResize Drawable to resize
     * @param width                 New width
     * @param height                New height
     * @return Resized Drawable
     */
    public static Drawable resize(Context ctx, Drawable currentDrawableResize, int width, int height) {
        // Only BitmapDrawable is accepted; any other drawable throws ClassCastException. Width and
        // height are in dp.
        Bitmap currentDrawableBitmap = ((BitmapDrawable) currentDrawableResize).getBitmap();
        // We get the new width and height of the actual depending the density
        int newWidth = fromDpToPx(ctx, width);
        int newHeight = fromDpToPx(ctx, height);

        // We obtain the new bitmap with the new width and height
        Bitmap newBitmap = Bitmap.createScaledBitmap(currentDrawableBitmap, newWidth, newHeight, false);

        // Then we transform the bitmap to drawable
        Resources resources = ctx.getResources();
        currentDrawableResize = new BitmapDrawable(resources, newBitmap);

        return currentDrawableResize;
    }

    /**
     * This method sets the regular font TypeFace for each tab displayed in a TabLayout
     *
     * @param activity     The activity in which the TabLayour is running
     * @param appTabLayout The TabLayout we want to change the font style
     */
    public static void setCustomTabFont(Activity activity, TabLayout appTabLayout) {

        // Assumes child 0 of the TabLayout is a ViewGroup holding one ViewGroup per tab. The casts
        // throw ClassCastException otherwise.
        ViewGroup vg = (ViewGroup) appTabLayout.getChildAt(0);

        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Every TextView inside a tab gets the regular font, loaded from assets once per
                // label.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(activity.getAssets(),
                            activity.getString(R.string.font_path_regular)));
                }
            }
        }
    }

    /**
     * This method colorizes a drawable with a specific color.
     *
     * @param ctx        Context associated with the component where we want to use this method
     * @param colorPath  The color we want to apply to the Drawable
     * @param toColorize The drawable we want to change the color
     */
    public static void setDrawableFilterColor(Context ctx, int colorPath, Drawable toColorize) {
        if (toColorize != null) {
            // The resource is read as text and parsed by Color.parseColor, so it must hold a form
            // such as "#RRGGBB". Other text throws IllegalArgumentException.
            String newColorString = ctx.getResources().getString(colorPath);
            int parsedNewColor = Color.parseColor(newColorString);

            // SRC_ATOP keeps the drawable's own alpha and paints the color only over its opaque
            // pixels.
            PorterDuffColorFilter colorFilterNewColor = new PorterDuffColorFilter(parsedNewColor, PorterDuff.Mode.SRC_ATOP);
            toColorize.setColorFilter(colorFilterNewColor);
        }
    }

    /**
     * This method changes the colors in a SwitchCompact Component.
     *
     * @param ctx         Context associated with the component where we want to use this method
     * @param switchView  Component in which we want to change its color
     * @param colorThumb  Color for the thumb in the SwitchCompact
     * @param colorSwitch Color for the switch in the SwitchCompact
     */
    public static void setSwitchCompactColor(Context ctx, SwitchCompat switchView, int colorThumb, int colorSwitch) {
        if ((switchView != null) && (ctx != null)) {
            // Both arguments are color state list resource ids, one for the thumb and one for the
            // track.
            ColorStateList thumbColorStateList = ctx.getResources().getColorStateList(colorThumb);

            ColorStateList switchtColorStateList = ctx.getResources().getColorStateList(colorSwitch);

            // setTintList
            DrawableCompat.setTintList(switchView.getThumbDrawable(), thumbColorStateList);
            DrawableCompat.setTintList(switchView.getTrackDrawable(), switchtColorStateList);
        }
    }

    /**
     * Applies the alarm thumb and track colors. Does nothing if either argument is null.
     */
    public static void setSwitchCompactColorAlarm(Context ctx, SwitchCompat switchView) {
        if ((switchView != null) && (ctx != null)) {
            ColorStateList thumbColorStateList = ctx.getResources().getColorStateList(COLOR_SWITCH_THUMB_ALARM);

            ColorStateList switchtColorStateList = ctx.getResources().getColorStateList(COLOR_SWITCH_ALARM);

            // setTintList
            DrawableCompat.setTintList(switchView.getThumbDrawable(), thumbColorStateList);
            DrawableCompat.setTintList(switchView.getTrackDrawable(), switchtColorStateList);
        }
    }

    /**
     * Applies the default thumb and track colors. Does nothing if either argument is null.
     */
    public static void setSwitchCompactColorDefault(Context ctx, SwitchCompat switchView) {
        if ((switchView != null) && (ctx != null)) {
            ColorStateList thumbColorStateList = ctx.getResources().getColorStateList(COLOR_SWITCH_THUMB_DEFAULT);

            ColorStateList switchtColorStateList = ctx.getResources().getColorStateList(COLOR_SWITCH_DEFAULT);

            // setTintList
            DrawableCompat.setTintList(switchView.getThumbDrawable(), thumbColorStateList);
            DrawableCompat.setTintList(switchView.getTrackDrawable(), switchtColorStateList);
        }
    }

    /**
     * This method sets two Strings with different fonts and size into the specific TextView Component.
     *
     * @param target      The TextView object in which we want to display the two separated strings.
     * @param strBig      The biggest text.
     * @param strLittle   The smallest text.
     * @param bigTextSize Biggest text size.
     * @param typeface_bold  The biggest font type.
     */
    public static void setText(TextView target, String strBig, String strLittle, int typeface_bold, int typeface_light,
                               float bigTextSize, float smallTextSize) {
        // The sizes here are RelativeSizeSpan multipliers of the TextView's text size, not sp
        // values.
        target.setText(getSpannableStringBuilder(target.getContext(), strBig, typeface_bold, bigTextSize).append(
                getSpannableStringBuilder(target.getContext(), strLittle, typeface_light, smallTextSize)));
    }

    /**
     * This method sets the visibility of a View or group of Views to "Shown"
     */
    public static void show(View... views) {
        // An empty call does nothing. A null element throws NullPointerException.
        if (views.length <= 0) {
            return;
        }

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method shows the android keyboard.
     *
     * @param activity The current activity in which we want to show the keyboard.
     */
    public static void showKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // Gives showSoftInput a view even when nothing has focus.
        if (view == null) {
            view = new View(activity);
        }

        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(view, 0);
    }

    /**
     * This method changes the text color of view.
     *
     * @param target    The TextView that we want to change its text color
     * @param colorPath The new color.
     */
    public static void textColor(TextView target, int colorPath) {
        if (target == null) {
            return;
        }

        target.setTextColor(ContextCompat.getColor(target.getContext(), colorPath));
    }

    /**
     * This method updates the margins of an element, the alignment and the Rules.
     *
     * @param ctx     Context associated with the view
     * @param params  The parameters where we want to add the margins
     * @param target  The view object on which we want to add the margins
     * @param left    The new value for the margin left
     * @param top     The new value for the margin top
     * @param right   The new value for the margin right
     * @param bottom  The new value for the margin bottom
     * @param rule    The type of alignment we want to set into the view
     */
    public static void updateViewMargin(Context ctx, View target, RelativeLayout.LayoutParams params, int left, int top, int right, int bottom,
                                        int rule) {
        // Margins arrive in dp and are converted to pixels before they are set.
        left = fromDpToPx(ctx, left);
        top = fromDpToPx(ctx, top);
        right = fromDpToPx(ctx, right);
        bottom = fromDpToPx(ctx, bottom);

        // We change the margins
        params.setMargins(left, top, right, bottom);
        // We add the rule alignment
        params.addRule(rule);

        // params must suit target's parent, a RelativeLayout. Setting them again makes the view
        // re-layout.
        target.setLayoutParams(params);
    }

    /**
     * This method sets two Strings with different fonts and size into the specific TextView Component and
     * applying a new color to each one.
     *
     * @param target      The TextView object in which we want to display the two separated strings.
     * @param strBig      The biggest text.
     * @param strLittle   The smallest text.
     * @param fontMedium  The biggest font type.
     * @param fontLight   The smallest font type.
     * @param bigTextSize Biggest text size.
     * @param colorBig    The new color for the bigFont.
     * @param colorSmall  The new color for the smallFont.
     */
    public static void setText(TextView target, String strBig, String strLittle, int fontMedium, int fontLight,
                               float bigTextSize, float smallTextSize, int colorBig, int colorSmall) {
        // The color spans are added on top of the font and size spans. colorBig and colorSmall are
        // color resource ids.
        SpannableStringBuilder bigStringStyled = getSpannableStringBuilder(target.getContext(), strBig, fontMedium, bigTextSize);

        SpannableStringBuilder littleStringStyled = getSpannableStringBuilder(target.getContext(), strLittle, fontLight,
                smallTextSize);

        // We set the new color to each styledString
        bigStringStyled.setSpan(new ForegroundColorSpan(
                target.getResources().getColor(colorBig)), 0, strBig.length(), 0);

        littleStringStyled.setSpan(new ForegroundColorSpan(
                target.getResources().getColor(colorSmall)), 0, strLittle.length(), 0);

        target.setText(bigStringStyled.append(littleStringStyled));
    }

}
