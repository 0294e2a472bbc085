package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.squareup.picasso.Picasso;

/**
 * Navigation drawer activity that hosts a single fragment in its content frame.
 */
public abstract class NavigationDrawerSingleFragmentActivity extends NavigationDrawerActivity {

    protected FrameLayout mFrameLayout;
    protected ImageView mOverlayImage;

    /**
     * replace removes whatever fragment is in content_frame. The tag from getFragmentTag lets the
     * fragment be found again later.
     */
    protected void commitFragment(int position){
        FragmentManager fragmentManager = getFragmentManager();
        // Update the fragment content.
        Fragment fragment = createFragment(position);

        final String fragmentTag = getFragmentTag(position);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment,fragmentTag)
                .commit();
    }

    protected abstract Fragment createFragment(int position);

    protected abstract String getFragmentTag(int position);

    @Override
    protected int getLayoutResId() { return R.layout.activity_drawer_main_single_fragment_container; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay view is looked up here because tintLayoutForAlarm uses it, so that method
        // only works after onCreate.
        super.onCreate(savedInstanceState);
        //Overlay drawn above the hero image
        mOverlayImage = findViewById(R.id.backgroundImageOverlay);
        //Set up  the hero in the page once data is available
        setUpToolbarImage();
        //default fragment
        mFrameLayout = findViewById(R.id.content_frame);
        // Position 0 is committed on every onCreate, including recreation, so a fragment the
        // system restored is replaced.
        commitFragment(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void putFragmentContainerUnderToolbar(){
        // The cast needs content_frame to sit in a RelativeLayout. The top margin becomes the
        // dimension in pixels, truncated to int, and the other margins are reset to 0.
        if(mFrameLayout!=null){
            //get the current LayoutParams
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
            params.setMargins(0, (int) ((int) getResources().getDimension(R.dimen.marginTop_fragment_container)),0,0);
            mFrameLayout.setLayoutParams(params);
        }

    }

    /**
     * set up the toolbar image depending on the current bike
     **/
    protected void setUpToolbarImage() {
        ImageView ivHeader = findViewById(R.id.backgroundImage);
        // urlBike remains empty when the user has no current bike. Otherwise it is built with
        // AppHelpers.appendServerAndPath for "bikeGetImage", followed by "?image=" and the bike's
        // image value.
        String urlBike = "";
        if (UserSingleton.get().getCurrentBike() != null) {
            urlBike =
                    AppHelpers.newBuilderPair(AppHelpers.appendServerAndPath(new StringBuilder(), "bikeGetImage"), "?image=").append(UserSingleton.get().getCurrentBike().getImg()).toString();
        }
        //puts an image into the hero component of the ui
        Picasso.with(this)
                .load(Uri.parse(urlBike))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(ivHeader);
    }

    /**
     * Set the tint colour of the background and alarm banner in case of alert/success and play
     * the sound.
     *
     * @param isInAlarm true : red (alarm)
     *                  false : default color for the user
     */
    protected void tintLayoutForAlarm(boolean isInAlarm) {
        // Both branches set the sound, overlay and toolbar, so calling with false fully reverts
        // the alarm theme.
        if(isInAlarm){
            // in case of an alarm the alarm sound occur
            mediaPlayerHelpers.handleAlarmSound(1); // 1 to play the sound, 0 to stop it
            //Alarm design/theme
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_alarm_horizontal));
        } else {
            //No alarm design/theme
            mediaPlayerHelpers.handleAlarmSound(0); // 1 to play the sound, 0 to stop it
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackground(getResources().getDrawable(R.drawable.deep_gradient_horizontal));
        }
    }
}
