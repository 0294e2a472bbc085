package com.talnoria.esocialbike.mobileapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers over the system UI: bars, keyboard and image files.
 */
public final class OSUtils {

    private OSUtils() {
    }

    /**
     * @return the height of the status bar in pixels, 0 when the system gives none
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * @return the height of the action bar of the context's theme, in pixels
     */
    public static int getToolbarHeight(Context context) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        return height;
    }

    /**
     * Hides the status and navigation bars (immersive sticky mode).
     */
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the status and navigation bars again, the layout staying under them.
     */
    public static void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Hides the soft keyboard from the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @return the image of the file, or null when it cannot be decoded
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @return the image of the file, or null when there is no file or it cannot be decoded
     */
    public static Bitmap decodeFileToBitmap(String path) {
        return decodeFile(path);
    }
}
