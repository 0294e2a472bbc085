/*
 * A non-cancelable, titleless dialog shows only one image on a transparent window. show starts an
 * endless rotation of that image, and dismiss stops it before closing.
 */
package com.talnoria.esocialbike.mobileapp.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A modal spinner: the given drawable turning on a transparent dialog, until dismissed.
 */
public class CustomActivityIndicator extends Dialog {

    private final ImageView image;

    public CustomActivityIndicator(Context context, int drawableResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close the spinner, so only an explicit dismiss removes
        // it.
        setCancelable(false);
        image = new ImageView(context);
        image.setImageResource(drawableResId);
        setContentView(image);
        // Clearing the window background leaves only the image visible, with no dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        super.show();
        // A pivot at 0.5 relative to the view turns the image about its centre. Each turn takes
        // 1000 ms, repeats forever, and runs at constant speed because of the linear interpolator.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotation);
    }

    @Override
    public void dismiss() {
        // The rotation never ends on its own, so it is cleared here before the dialog closes.
        image.clearAnimation();
        super.dismiss();
    }
}
