/*
 * Gives a navigation-drawer screen a `ViewPager` of fragment pages and a blurred background photo
 * of the user's current bike. It uses androidx fragments and the support `FragmentManager`.
 * Toolbar setup lives in the overridden `setUpToolbar` instead of in `onCreate`. `onCreate` runs
 * the parent's setup first and then looks up views, so the content view must already be in place
 * when it returns. The nested adapter forwards count, item and title to abstract methods.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

/** Abstract class for Activities that have a {@link ViewPager} and a {@link NavigationDrawerActivity} with <b>Fragment pager</b> */
public abstract class ViewPagerNavigationDrawerActivity extends NavigationDrawerActivity {

    // App
    protected ImageView mOverlayImage;

    // View Pager
    protected ViewPager vpPager;
    /**
     * Holds the adapter from getPagerAdapter so subclasses can reach it after onCreate.
     */
    protected FragmentStatePagerAdapter adapterViewPager;
    protected static final String ARGS_POSITION = "ARGS_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class never calls setContentView; the lookups below rely on the parent having set
        // the layout during this call.
        super.onCreate(savedInstanceState);

        // Views
        vpPager = (ViewPager) findViewById(getViewPagerId());
        mOverlayImage = (ImageView) findViewById(getBackgroundImageOverlay());

        // Bind adapter
        adapterViewPager = getPagerAdapter(getSupportFragmentManager());
        // No null check: the layout must contain the getViewPagerId() view.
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
        // The default background shows while loading and on failure; the blur transformation runs
        // on the bitmap before display.
        Picasso.with(this)
                .load(uri)
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default)
                .transform(new BlurTransformation(getApplicationContext()))
                .into(backgroundImage);

    }

    /**
     * Redeclared abstract so every subclass must still name its layout.
     */
    @Override
    protected abstract int getLayoutResId();

    /**
     * Public override; the title is dropped when no action bar is set.
     */
    @Override
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * Same steps as a plain pager screen: look up the toolbar, pad it under the status bar on API
     * 21+, install it as action bar, then set the app label.
     */
    @Override
    protected void setUpToolbar() {
        // mToolbar is inherited; it stays null when the layout has no toolbar, and then no action
        // bar is installed here.
        mToolbar = (Toolbar) findViewById(getToolbarId());
        if (mToolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            }
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_label));
    }

    protected abstract int getViewPagerId();

    protected abstract int getToolbarId();

    protected abstract int getBackgroundImageId();

    protected abstract int getBackgroundImageOverlay();

    /**
     * Called once in onCreate with the support FragmentManager; the result is bound to vpPager.
     */
    protected abstract ViewPagerNavigationDrawerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fragmentManager);


    /**
     * Subclasses implement the three abstract methods instead of the pager callbacks.
     */
    public static abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter {


        public AbstractPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Positions passed to getItem and getPageTitle range from 0 to this count minus one.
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
         * Called whenever the pager needs the page's fragment, including after the state adapter
         * destroyed it, so a new instance per call is expected.
         */
        protected abstract Fragment getCurrentItem(int position);

        protected abstract CharSequence getAbstractPageTitle(int position);
    }
}
