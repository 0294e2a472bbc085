/*
 * Builds a screen with a toolbar, a `CustomViewPager` of fragment pages and a blurred background
 * photo of the user's current bike. Subclasses supply the layout, the view ids and the adapter
 * through abstract hooks, which `onCreate` calls in a fixed order. The layout is set before any
 * view is looked up. The nested adapter forwards the pager's count, item and title callbacks to
 * three abstract methods.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.pager.CustomViewPager;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

/** Abstract class for Activities that have a {@link CustomViewPager} with <b>Fragment pager</b> */
public abstract class ViewPagerActivity extends BaseActivity {

    // App
    protected Toolbar mToolbar;
    /**
     * Looked up in onCreate from getBackgroundImageOverlay(); this class only stores it for
     * subclasses.
     */
    protected ImageView mOverlayImage;

    // View Pager
    protected CustomViewPager vpPager;
    /**
     * Holds whatever getPagerAdapter returned, so subclasses can reach the adapter after onCreate.
     */
    protected FragmentStatePagerAdapter adapterViewPager;
    protected static final String ARGS_POSITION = "ARGS_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below, or each lookup returns null.
        setContentView(getLayoutResId());

        // Toolbar
        mToolbar = (Toolbar) findViewById(getToolbarId());
        // The toolbar is optional; setToolbarTitle checks for a missing action bar, so the title
        // call below still does no harm.
        if (mToolbar != null) {
            // On API 21 and later, top padding equal to the status bar height pushes the toolbar
            // content below the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            }
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_label));

        // Views
        vpPager = (CustomViewPager) findViewById(getViewPagerId());
        mOverlayImage = (ImageView) findViewById(getBackgroundImageOverlay());

        // Bind adapter
        adapterViewPager = getPagerAdapter(getFragmentManager());
        // The layout must contain the getViewPagerId() view; the result is used here without a
        // null check.
        vpPager.setAdapter(adapterViewPager);

        // Background
        ImageView backgroundImage = (ImageView) findViewById(getBackgroundImageId());
        // The link is built only when a current bike is selected.
        String imageLink = "";
        if (UserSingleton.get().getCurrentBike() != null) {
            // Joins the server address and the "bikeGetImage" path, then "?image=" and the bike's
            // getImg() value.
            imageLink = AppHelpers.newBuilderPair(AppHelpers.appendServerAndPath(new StringBuilder(), "bikeGetImage"), "?image=").append(UserSingleton.get().getCurrentBike().getImg()).toString();
        }
        Uri uri = Uri.parse(imageLink);
        // The default background shows while loading and again on failure; the blur is applied to
        // the bitmap before it is displayed.
        Picasso.with(this)
                .load(uri)
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(backgroundImage);

    }

    /**
     * Without an action bar the title is silently dropped.
     */
    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * Inflated first in onCreate; it must hold every id returned by the hooks below.
     */
    protected abstract int getLayoutResId();

    /**
     * Must name a CustomViewPager, or the cast in onCreate fails.
     */
    protected abstract int getViewPagerId();

    protected abstract int getToolbarId();

    protected abstract int getBackgroundImageId();

    /**
     * The overlay view is only stored, never changed here.
     */
    protected abstract int getBackgroundImageOverlay();

    /**
     * Called once in onCreate; the result is stored in adapterViewPager and bound to vpPager.
     */
    protected abstract ViewPagerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fragmentManager);


    /**
     * Subclasses implement the three abstract methods instead of the pager callbacks.
     */
    public static abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter {


        public AbstractPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Positions later passed to getItem and getPageTitle range from 0 to this count minus
            // one.
            return getNumberOfItems();
        }

        @Override
        public Fragment getItem(int position) {
            return getCurrentItem(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getAbstractPageTitle(position);
        }


        public abstract int getNumberOfItems();

        /**
         * The pager calls this whenever a page needs a fragment, including after a state adapter
         * destroyed an off-screen page, so a new fragment per call is expected.
         */
        protected abstract Fragment getCurrentItem(int position);

        protected abstract CharSequence getAbstractPageTitle(int position);
    }
}
