/*
 * Hosts one InboxCommentFragment under a non-fullscreen toolbar. While that fragment is built, it
 * copies the launching intent's extras into the fragment's argument bundle and sets the toolbar
 * title from the "titleLabel" extra. The toolbar background is the current user's profile image,
 * downloaded by URL and blurred. Tracker events reach onDispatchTrackerEvent through the dispatch
 * listener and switch the window between alarm and normal styling. The up arrow and the back key
 * both go through onBackPressed, which also dismisses the soft keyboard.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivityNoFullScreen;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxCommentFragment;
import com.squareup.picasso.Picasso;

public class NewInboxCommentActivity extends SingleFragmentActivityNoFullScreen implements BaseActivity.OnDispatchActivityEventListener
{
    @Override
    protected Fragment createFragment(int id)
    {
        // The int and boolean extras fall back to 0 and false when absent, while the string extras
        // are passed on as null. getExtras() is dereferenced without a check, so the launching
        // intent must carry extras.
        final Intent intent = this.getIntent();
        final Bundle bundleForFragment = new Bundle();
        bundleForFragment.putInt("code", intent.getIntExtra("code", 0));
        bundleForFragment.putBoolean("isTicket", intent.getBooleanExtra("isTicket", false));
        bundleForFragment.putBoolean("blacklist", intent.getBooleanExtra("blacklist", false));
        bundleForFragment.putString("gruppo", intent.getStringExtra("gruppo"));
        bundleForFragment.putString("comments", intent.getExtras().getString("comments"));
        bundleForFragment.putString("type", intent.getExtras().getString("type"));
        bundleForFragment.putString("brand", intent.getExtras().getString("brand"));

        // The title is set as a side effect of building the fragment, so it is applied whenever
        // the superclass asks for the fragment.
        this.setToolbarTitle(intent.getExtras().getString("titleLabel"));
        return InboxCommentFragment.newInstance(bundleForFragment);
    }

    @Override
    protected String getFragmentTag(int id)
    {
        return InboxCommentFragment.TAG;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        // Returning this activity makes its onDispatchTrackerEvent the receiver of tracker events.
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The action bar is null-checked before the up arrow and its accessibility description are
        // configured, so a theme without one does not crash here.
        if ( this.getSupportActionBar() != null )
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    /**
     * Appends the "userGetImage" request segment to the server base path, then an "?image=" query
     * naming the file as the user id plus ".jpg", so the URL ends in image=42.jpg for user id 42.
     */
    protected String getProfileImageUrl(User user)
    {
        final String requestSub = "userGetImage";
        StringBuilder url = new StringBuilder().append(mApp.getServerPath());
        AppHelpers.appendPath(mApp, requestSub, url);
        url = AppHelpers.newBuilderPair(url.toString(), "?image=").append(user.getUserId()).append(".jpg");

        return url.toString();
    }

    @Override
    protected void setUpToolbarImage()
    {
        final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

        // A logged-in user is expected in UserSingleton, because getProfileImageUrl dereferences
        // it without a null check.
        final User user = UserSingleton.get().getUser();

        // The default background drawable is shown while loading and on failure, and the blur is
        // applied to the downloaded bitmap before it reaches the view.
        Picasso.with(this).load(this.getProfileImageUrl(user))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(backgroundImage);

    }

    @Override
    public void onBackPressed()
    {
        // The keyboard is hidden after the superclass back handling, using whichever view still
        // has focus; with no focused view the keyboard is left as it is.
        super.onBackPressed();

        //Hide the Input Keyboard
        final View mView = this.getCurrentFocus();

        if (mView != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow behaves exactly like the back key, keyboard dismissal included.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state)
    {
        // Only the third tracker state tints the layout for an alarm
        if (state.ordinal() != 2)
        {
            tintLayoutForAlarm(false);
        }
        else
        {
            tintLayoutForAlarm(true);
        }
    }

    /**
     * In alarm mode it sets the alarm status-bar color (Lollipop and later only, where
     * setStatusBarColor exists), calls the inherited sound helper with 1, swaps in the alarm
     * overlay and tints the toolbar. The false branch reverses each of these steps with 0 and the
     * normal colors.
     */
    private void tintLayoutForAlarm(boolean isAlarmTriggered)
    {
        if (isAlarmTriggered)
        {
            // Change UI to notify Alarm on Tracker to User
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_esb_falu_alarm));
            }
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackgroundColor(this.getResources().getColor(R.color.color_falu_alpha_125));
        }
        else
        {
            // Restore normal UI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_esb_deep));
            }
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackgroundColor(this.getResources().getColor(R.color.color_header));
        }
    }

}
