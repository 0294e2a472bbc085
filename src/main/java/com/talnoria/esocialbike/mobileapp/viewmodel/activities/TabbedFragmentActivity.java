package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * An extension of {@link BaseActivity} that shows {@link Fragment}s in a {@link ViewPager}.
 */
public abstract class TabbedFragmentActivity extends BaseActivity
        implements BaseActivity.OnDispatchActivityEventListener {

    private ImageView overlayImage;
    protected ViewPager mViewPager;
    protected TabLayout tabLayout;

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**
     * Plays or stops the alarm sound and switches the action bar background between the
     * alarm gradient and the normal one.
     *
     * @param isAlarming a {@code boolean} value indicating the alarm state.
     */
    private void tintLayoutForAlarm(final boolean isAlarming) {
        // Retints the action bar rather than a toolbar field, so this works whether the action bar
        // comes from the layout's toolbar or from the theme. An action bar must exist.
        if (isAlarming) { // alarm triggered
            // playing the sound
            mediaPlayerHelpers.handleAlarmSound(1);
            // setting background
            getSupportActionBar().setBackgroundDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal)
            );
        } else { // alarm not triggered
            // stopping the sound
            mediaPlayerHelpers.handleAlarmSound(0);
            // setting normal background
            getSupportActionBar().setBackgroundDrawable(
                    ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal)
            );
        }
    }

    /**
     * The layout used to represent this Activity.
     * <p>
     * This layout needs the {@link ViewPager} with id {@code viewpager} and the
     * {@link TabLayout} with id {@code tabContainer} for the Activity to be correctly executed;
     * it can also contain a {@link Toolbar}.
     *
     * @return the {@code int} value that identifies the layout.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_tabbed_fragment;
    }

    /**
     * Used to get the {@link AbstractPagerAdapter} for the {@link ViewPager} of
     * {@link TabbedFragmentActivity}.
     * <p>
     * To proper subclass {@link AbstractPagerAdapter} read on its documentation.
     *
     * @param fragmentManager the {@link FragmentManager} that an adapter has to pass to a
     *                        {@link FragmentStatePagerAdapter} to instantiate it.
     * @return a {@link AbstractPagerAdapter fully instantiated and initialized}.
     */
    protected abstract AbstractPagerAdapter getFragmentPagerAdapter(
            final FragmentManager fragmentManager);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before the lookups, and the toolbar must be installed before the
        // title and home-as-up are applied.
        super.onCreate(savedInstanceState);

        // applying the layout defined, which surely has a ViewPager
        setContentView(getLayoutResId());

        // finding the toolbar defined inside the layout
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) { // if the layout has one

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // give the Toolbar a
                // spot under the statusbar
                toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            }
            // subscribe this Toolbar as the Toolbar of this Activity
            setSupportActionBar(toolbar);
        }

        // set the default Title
        setToolbarTitle(getString(R.string.social_activity));
        // Requires an action bar at this point, either from the layout's toolbar or from the
        // theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        overlayImage = (ImageView) findViewById(R.id.backgroundImageOverlay);
        // getting the ViewPager
        this.mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // setting per each item a fragment
        mViewPager.setAdapter(getFragmentPagerAdapter(getFragmentManager()));

        // The layout must contain R.id.tabContainer. The tabs take their labels from the adapter's
        // getPageTitle, so the adapter must be set before this call.
        tabLayout = (TabLayout) findViewById(R.id.tabContainer);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Sets the title of the Toolbar.
     *
     * @param title the title that will appear under Toolbar.
     */
    protected void setToolbarTitle(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onDispatchTrackerEvent(final TrackerState trackerState) {
        // Other tracker states leave the current tint and sound unchanged.
        if (trackerState == TrackerState.ALARM) {
            tintLayoutForAlarm(true);
        } else if (trackerState == TrackerState.NOT_IN_ALARM) {
            tintLayoutForAlarm(false);
        }
    }

    /**
     * Adapter for {@link ViewPager} of {@link TabbedFragmentActivity}
     * <p>
     * Shows different {@link Fragment}s per each {@code int position}.
     */
    public abstract static class AbstractPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter destroys off-screen pages and saves their state. getItem may
         * be called again for a position seen before, so it should build a fresh fragment each
         * time.
         */
        public AbstractPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            return getCurrentItem(position);
        }

        /**
         * Used to get the {@link Fragment} at a given {@code position} of the adapter.
         *
         * @param position the {@code int} value for the {@link Fragment} {@code position} into the
         *                 adapter.
         * @return the {@link Fragment} at position {@code position}.
         */
        protected abstract Fragment getCurrentItem(final int position);

        @Override
        public int getCount() {
            // Positions run from 0 to getNumberOfItems() - 1, and getCurrentItem and
            // getAbstractPageTitle must accept each of them.
            return getNumberOfItems();
        }

        /**
         * Used to get the number of items found inside the adapter.
         * <p>
         * This method is complemented by {@link #getCurrentItem(int)}, which is used to span the
         * set of fragments into the adapter.
         *
         * @return an {@code int} indicating how many items the adapter has.
         */
        public abstract int getNumberOfItems();

        @Override
        public CharSequence getPageTitle(final int position) {
            return getAbstractPageTitle(position);
        }

        /**
         * A {@link CharSequence} which represents the title of each {@link Fragment}.
         *
         * @param position the {@code int} value for the {@link Fragment} {@code position} into the
         *                 adapter.
         * @return a {@link CharSequence} equivalent to the title of the {@link Fragment} at
         * position {@code position} into the adapter.
         */
        protected abstract CharSequence getAbstractPageTitle(final int position);
    }
}
