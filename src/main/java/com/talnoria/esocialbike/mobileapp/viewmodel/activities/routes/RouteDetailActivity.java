/*
 * Shows one recorded route: a header with title, severity, bike, save time and a round bike image,
 * built from a RouteEntityV2 passed in the intent, above a three-page pager with map, charts and
 * table fragments that each receive the entity in their arguments. The edit button opens
 * RouteEditActivity for a result. onActivityResult either closes this screen passing result 2795
 * back, or takes the edited route, refreshes the header, reloads the route from the server and
 * notifies routeUpdatedListener. While resumed, the activity is registered on the event bus so
 * ShareRouteEvent posts are forwarded to ShareUtil.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.util.AppHelpers;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ShareRouteEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes.RouteDetailsFragmentCharts;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes.RouteDetailsFragmentMap;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes.RouteDetailsFragmentTable;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RouteDetailActivity extends ViewPagerActivity implements BaseActivity.OnDispatchActivityEventListener, ShareUtil.ShareListener {

    //------------------------------------------------------------------------ CONSTANTS
    public static final String EXTRA_ROUTE_ENTITY = "EXTRA_ROUTE_ENTITY";

    //------------------------------------------------------------------------ ATTRIBUTES
    private RouteEntityV2 routeEntity;

    private TabLayout tabLayout;

    private LinearLayout evaluationLayout;
    private TextView titleView;
    private TextView severityView;
    private TextView bikeView;
    private TextView datetimeView;
    private RatingBar evaluationRatingBar;
    private ImageView routeImageView;
    private ImageButton editRouteButton;
    private ImageButton shareRouteButton;

    /**
     * Optional; called only after the server reload following an edit, and skipped when null.
     */
    private RouteUpdatedListener routeUpdatedListener;

    //------------------------------------------------------------------------ ONCLICK LISTENER
    private View.OnClickListener editClickListener = view -> {
        HashMap<String, Serializable> hash = new HashMap<>();
        // The edit screen receives the whole entity to work on.
        hash.put(RouteDetailActivity.EXTRA_ROUTE_ENTITY, routeEntity);     // put the activity entity as a extra to activity
        UserInterfaceHelper.openActivityForResult(this, RouteEditActivity.class, hash);
    };
    @Deprecated
    private View.OnClickListener shareClickListener = view -> {


    };

    /**
     * Update the views using the {@link #routeEntity} attribute content
     */
    private void updateViews() {
        // A negative severity hides the whole evaluation block, for example -1; otherwise the
        // number is shown as text, so 3 shows "3".
        if (routeEntity.getSeverity() < 0) {
            UserInterfaceHelper.hide(evaluationLayout);
        } else {
            severityView.setText(String.valueOf(routeEntity.getSeverity()));
        }

        // A null or empty title falls back to the not-available string.
        titleView.setText(!(routeEntity.getTitle() == null) && !routeEntity.getTitle().isEmpty() ? routeEntity.getTitle() : getString(R.string.not_available));

        // An empty bike name leaves the layout's existing text in place.
        if (!routeEntity.getBikeFullName().isEmpty())
            bikeView.setText(routeEntity.getBikeFullName());

        // The save time is treated as epoch milliseconds and shown only when positive. The day is
        // in the device locale, such as "Monday, 07 - 14.30".
        if (routeEntity.getSaveTime() > 0) {
            SimpleDateFormat s = new SimpleDateFormat("EEEE, dd - HH.mm", Locale.getDefault());
            String format = s.format(new Date(routeEntity.getSaveTime()));
            datetimeView.setText(format);
        }

        if (routeEntity.getBikeImage() != null && !routeEntity.getBikeImage().isEmpty()) {
            // The image URL is the server path, then the bikeGetImage endpoint path, then the
            // image name as the image query parameter.
            String url = ApplicationSingleton.getApplication().getServerPath()
                    + ApplicationSingleton.getApplication().getPath("bikeGetImage")
                    + "?image=" + routeEntity.getBikeImage();

            // The same drawable covers loading and failure; the image is resized to a square
            // dimension, center-cropped and then cut into a circle.
            Picasso.with(this)
                    .load(Uri.parse(url))
                    .placeholder(R.drawable.no_route_image)
                    .error(R.drawable.no_route_image)
                    .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                    .centerCrop().transform(new CircleTransformation())
                    .into(routeImageView);
        }
    }

    /**
     * Disable ViewPager swipe.
     */
    public void disableViewPagerSwipe() {
        vpPager.setSwipeAllowed(false);
    }

    //------------------------------------------------------------------------ GETTERS
    @Override
    protected ViewPagerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fragmentManager) {
        return new RouteDetailViewPager(fragmentManager);
    }

    //------------------------------------------------------------------------ INTERFACE IMPLEMENTED METHODS

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on request code 355. Result 2795 is passed on to this activity's
        // caller, which closes the screen; result 2796 carries the edited route in the data extra.
        if (resultCode == 2795 && requestCode == 355) {
            setResult(2795);
            finish();
        } else if (resultCode == 2796 && requestCode == 355) {
            RouteEntityV2 route = (RouteEntityV2) data.getSerializableExtra(EXTRA_ROUTE_ENTITY);
            routeEntity = route;
            updateViews();
            // Reloads the route from the server; only the parsed callback acts. It checks the tag
            // so that only the route-detail endpoint's response replaces the entity.
            RouteDetailLogic.getRouteV2Details(AppHelpers.getUserId(), routeEntity.getId(), new VolleyResponseListener() {
                @Override
                public void onResponseError(String tag, int errorCode) {
                }

                @Override
                public void onResponseSuccess(String tag, String jsonString) {
                }

                @Override
                public void onResponseParsed(String tag, Object parsedContent) {
                    if (tag.equals(RouteDetailLogic.getRouteDetailEndpoint())) {
                        routeEntity = (RouteEntityV2) parsedContent;
                        updateViews();
                        if (routeUpdatedListener != null) {
                            routeUpdatedListener.onRouteUpdated(routeEntity);
                        }
                    }
                }
            });
        }
        // Runs for every result, including the edit results above: it goes to ShareUtil while a
        // share is in progress, otherwise to the application's callback manager.
        if (ShareUtil.get().isSharingInProgress()) {
            ShareUtil.get().onActivityResult(requestCode, resultCode, data);
        } else {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling so bus subscribers learn the screen is being
        // left.
        BusManager.getInstance().post(new OnBackPressedEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.navigator_select_rout_details));

        setupTabLayout();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // updateViews, called at the end of onCreate, dereferences this entity.
        routeEntity = (RouteEntityV2) getIntent().getSerializableExtra(EXTRA_ROUTE_ENTITY);
        evaluationLayout = findViewById(R.id.item_evaluation_layout);
        titleView = findViewById(R.id.route_title);
        severityView = findViewById(R.id.route_severity);
        bikeView = findViewById(R.id.route_bike);
        datetimeView = findViewById(R.id.route_datetime);
        evaluationRatingBar = findViewById(R.id.route_evaluation);
        routeImageView = findViewById(R.id.route_image);
        editRouteButton = findViewById(R.id.edit_route_button);
        shareRouteButton = findViewById(R.id.share_route_button);

        editRouteButton.setOnClickListener(editClickListener);
        shareRouteButton.setOnClickListener(shareClickListener);

        updateViews();

    }

    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState trackerState) {

        // Only the ALARM and NOT_IN_ALARM states change the toolbar gradient; any other state
        // leaves it as it is.
        if (trackerState == BaseActivity.OnDispatchActivityEventListener.TrackerState.ALARM) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_gradient_alarm_horizontal));
        } else if (trackerState == BaseActivity.OnDispatchActivityEventListener.TrackerState.NOT_IN_ALARM) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_gradient_horizontal));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like back, including the bus event.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistered here and registered in onResume, so ShareRouteEvent is received only while
        // the screen is in the foreground.
        BusManager.getInstance().unregister(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }

    @Subscribe
    public void onShareRouteEvent(ShareRouteEvent shareRouteEvent) {
        // Every field of the event is forwarded, with this activity as both the context and the
        // share listener.
        ShareUtil.get().share(AppHelpers.getUserId(), shareRouteEvent.shareOnFacebook, shareRouteEvent.shareOnTwitter, shareRouteEvent.routeId, SocialContentBean.ContentType.ROUTE,
                shareRouteEvent.brandName, shareRouteEvent.bikeName, shareRouteEvent.routeDistance, shareRouteEvent.routeTime, this, this);
    }

    @Override
    public void onShareSuccess() {
        //Not needed
    }

    @Override
    public void onShareError() {
        //Not needed
    }

    public void setRouteUpdatedListener(RouteUpdatedListener routeUpdatedListener) {
        this.routeUpdatedListener = routeUpdatedListener;
    }

    public void setupTabLayout() {
        this.tabLayout = findViewById(R.id.route_tab_layout);

        // In landscape the tab bar is hidden, but it is still bound to the pager below.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.tabLayout.setVisibility(View.GONE);
        } else {
            this.tabLayout.setVisibility(View.VISIBLE);
        }

        if (tabLayout != null) {
            // Binding creates one tab per page; because page titles are null, updateTabs then
            // gives the three tabs their icons.
            tabLayout.setupWithViewPager(vpPager);
            ((RouteDetailViewPager) adapterViewPager).updateTabs(tabLayout);
        }
    }


    public interface RouteUpdatedListener {
        void onRouteUpdated(RouteEntityV2 routeEntity);
    }

    public class RouteDetailViewPager extends ViewPagerActivity.AbstractPagerAdapter {

        /**
         * Must match the three cases in getCurrentItem and the three tabs that updateTabs
         * dereferences.
         */
        public static final int ROUTE_DETAIL_PAGES = 3;

        public RouteDetailViewPager(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        protected Fragment getCurrentItem(int pos) {

            // A fresh bundle per page carries the routeEntity value current at the moment the page
            // is created.
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_ROUTE_ENTITY, routeEntity);

            switch (pos) {
                case 0:
                    return RouteDetailsFragmentMap.getInstance(args);

                case 1:
                    return RouteDetailsFragmentCharts.getInstance(args);

                case 2:
                    return RouteDetailsFragmentTable.getInstance(args);

                // Positions past 2 return null and do not occur while the page count is 3.
                default:
                    return null;
            }
        }

        @Override
        protected CharSequence getAbstractPageTitle(int position) {
            // No titles; the tabs are identified by the icons set in updateTabs.
            return null;
        }

        @Override
        public int getNumberOfItems() {
            return ROUTE_DETAIL_PAGES;
        }

        public void updateTabs(TabLayout tabLayout) {

            if (tabLayout == null) {
                return;
            }

            // Assumes the layout is already bound to the three-page pager; any missing tab would
            // make the setIcon calls below fail.
            TabLayout.Tab tab1 = tabLayout.getTabAt(0);
            TabLayout.Tab tab2 = tabLayout.getTabAt(1);
            TabLayout.Tab tab3 = tabLayout.getTabAt(2);

            tab1.setIcon(R.drawable.route_tab_1);
            tab2.setIcon(R.drawable.esb_seg_chart);
            tab3.setIcon(R.drawable.esb_seg_details);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_route_details;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vpPager;
    }

    @Override
    protected int getBackgroundImageId() {
        return R.id.backgroundImage;
    }

    @Override
    protected int getBackgroundImageOverlay() {
        return R.id.backgroundImageOverlay;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returning this makes the base activity deliver tracker alarm changes to
        // onDispatchTrackerEvent.
        return this;
    }
}
