package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.util.Constants;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.squareup.picasso.Picasso;

/**
 * Manage generic usecases of navigation service
 *
 */
public abstract class ZentatecActivity extends BaseActivity implements BaseActivity.OnDispatchActivityEventListener, SKCurrentPositionListener
{
	/* -----------------------------------------------------------
	 *   Constants
	 */

	/** Class TAG **/
	private static final String logTag = ZentatecActivity.class.getSimpleName();

	/** Units of distance 0-Based **/
	protected static final String ZERO_BASED_KM_FORMAT_TEMPLATE = "%.0f";

	/** Units of distance **/
	protected static final String GENERAL_KM_FORMAT_TEMPLATE = "%.2f";

	/* -----------------------------------------------------------
	 *   Attributes
	 */

	/** GPS signal lost and found toast layout**/
	View signalLostLayout;


	/** Current position **/
	protected SKPosition currentPosition;

	/**
	 * View which darkens the activity background in case an alarm starts
	 */
	private ImageView backgroundOverlayView;
    /**
     * Object which checks (every TIME_TO_WAIT_MS ms)
     * if there has been any location update in the this amount of time. If not, then it prompts the user
     * that the GPS connection could be unstable.
     */
    private Handler handler = new Handler();
    /** Time limit for GPS connection to be unstable */
    private static final long TIME_TO_WAIT_MS = 5000L;
    /** Keeps track of the system time of the latest position update */
    private long lastPositionTime;
    /** Weak signal counter. After 3 consecutive updates with accuracy of at least 150, signal is really weak */
    private byte weakSignalCount;
    /**
     * Runs every TIME_TO_WAIT_MS on the handler. Only the time since the last update counts, not
     * its accuracy. E.g. last update at 10,000 ms, check at 15,200 ms: delay 5,200 >= 5,000, so
     * the lost layout is shown.
     */
    private Runnable gpsCheckRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            long currentTime = System.currentTimeMillis();
            long delay = currentTime - lastPositionTime;
            TalnoriaLogger.logDebug(logTag, "CURRENT HERE: " + lastPositionTime);
            TalnoriaLogger.logDebug(logTag, "DELAY: " + delay);
            // This check only ever shows the lost layout. Hiding it again is left to a later
            // accurate position update.
            if (delay >= TIME_TO_WAIT_MS)
            {
                handleGpsSignalLost();
            }

            // Reschedules on every run, so the check keeps repeating until onDestroy removes it.
            rescheduleGpsCheck();
        }
    };

    /* -----------------------------------------------------------
	 *   Lifecycle
	 */

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Must come before any findViewById below, which all look in this layout.
		setContentView(getLayoutResId());

		// Installs the toolbar as action bar before the next line uses it.
		setUpToolbar();



        // Relies on an action bar being present, either from the toolbar set up above or from the
        // theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ImageView backgroundImageView = (ImageView)findViewById(R.id.backgroundImage);
		String url = "";
		// The image URL is only built when a current bike is set. The same placeholder and error
		// drawable cover loading and failure.
		if(UserSingleton.get().getCurrentBike() != null)
		{
			url = Constants.SERVER_ADDRESS + Constants.SERVER_APP_CONTEXT + "bikeGetImage" + "?image=" + UserSingleton.get().getCurrentBike().getImg();
		}

		Picasso.with(this)
				.load(Uri.parse(url))
				.placeholder(R.drawable.esb_background_default)
				.error(R.drawable.esb_background_default)
				.transform(new BlurTransformation(getApplicationContext()))
				.into(backgroundImageView);

		backgroundOverlayView = (ImageView)findViewById(R.id.backgroundImageOverlay);

		signalLostLayout = findViewById(R.id.signal_lost_layout);

        currentPositionProvider = null;
        TalnoriaLogger.logDebug(logTag, "Registering: " + this.getClass().getSimpleName());

        // Position updates arrive through onCurrentPositionUpdate on this activity.
        currentPositionProvider = new SKCurrentPositionProvider(this);

        currentPositionProvider.setCurrentPositionListener(this);

        // Location sources are chosen by what hardware the device reports.
        boolean gpsNetworkMode = NavigationUtil.hasGpsModule(this);
        boolean wifiNetworkMode = NavigationUtil.hasNetworkModule(this);

        currentPositionProvider.requestLocationUpdates(gpsNetworkMode, wifiNetworkMode, true);

        // Removing first keeps at most one pending check, even if onCreate runs again on this
        // handler.
        handler.removeCallbacks(gpsCheckRunnable);
        // First check after 5 s, matching TIME_TO_WAIT_MS.
        handler.postDelayed(gpsCheckRunnable, 5000L);
    }
	
	/* -----------------------------------------------------------
	 * Internal methods
	 */

    /**
     * Set title for tool bar
     * @param toolbarTitle
     */
	protected void setToolbarTitle(String toolbarTitle){
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(toolbarTitle);
        }
    }

    /**
     * Set the {@link Toolbar} when this activity is created.
     * <p>
     * In case any customized toolbar is used with X id, the X id have to be defined yet 
     */
    protected void setUpToolbar(){
		Toolbar toolbar = (Toolbar)findViewById(getToolbarId());
		if(toolbar != null){
			// On API 21 and up, padding by the status bar height keeps toolbar content below the
			// status bar.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
                toolbar.setPadding(0, OSUtils.getStatusBarHeight(this),0, 0);
            }

            setSupportActionBar(toolbar);
		}
                // Runs even without a toolbar. setToolbarTitle does nothing when there is no
                // action bar.
                setToolbarTitle(getString(R.string.navigation_title));

	}

    /**
     * Default id of toolbar
     */
    protected int getToolbarId(){
        return R.id.toolbar;
    }

    /**
     * Stops position updates before finishing. onDestroy stops them again.
     */
    protected void goBack()
    {
        currentPositionProvider.stopLocationUpdates();
        finish();
    }

    /* -----------------------------------------------------------
	 *   Auxiliary methods
	 */
    /**
     * Provides the on create id layout
     * @return id of the layout to be displayed
     */
    protected abstract int getLayoutResId();

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition)
    {
        // Copies only latitude, longitude, altitude and accuracy. Speed and time are not carried
        // into this Location.
        Location location = new Location("");
        location.setLatitude(currentPosition.getCoordinate().getLatitude());
        location.setLongitude(currentPosition.getCoordinate().getLongitude());
        location.setAltitude(currentPosition.getAltitude());
        location.setAccuracy((float) currentPosition.getHorizontalAccuracy());

            RouteRegistrationManager.getInstance().onLocationChanged(location);

        // Stamped on every update regardless of accuracy, so gpsCheckRunnable only reports loss
        // when updates stop arriving.
        lastPositionTime = System.currentTimeMillis();
        TalnoriaLogger.logDebug(logTag, "CURRENT POS: " + lastPositionTime + " " + this.getClass().getSimpleName());
        this.currentPosition = currentPosition;
        SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);

        // Speed is narrowed from the SDK value to float for each consumer.
        AutonomyManager.getInstance().reportNewSpeedAvailable((float) currentPosition.getSpeed());

        RideTimeManager.get().reportNewSpeed(true, (float) currentPosition.getSpeed());

        CaloriesManager.get().reportNewLocation(true, currentPosition);

        // If signal is weak for at least three consecutive times, prompt GPS signal loss
        if (this.currentPosition.getHorizontalAccuracy() < 150.0D)
        {
            // Any reading under 150 resets the streak and hides the lost layout, posted on every
            // such update. E.g. 200, 180, 120 never reaches 3.
            this.weakSignalCount = 0;
            TalnoriaLogger.logInfo(logTag, "GPS Signal Recovered");

            runOnUiThread(new SignalRecoveredRunnable(this));
        } else if(++this.weakSignalCount >= 3)
        {
            // Reset after reporting, so 200, 180, 160 shows the layout on the third reading, and a
            // fourth weak one starts again at 1.
            this.weakSignalCount = 0;
            TalnoriaLogger.logInfo(logTag, "GPS Signal Lost");

            runOnUiThread(new SignalLostRunnable(this));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removed first so no pending check runs against a destroyed activity.
        handler.removeCallbacks(gpsCheckRunnable);
        currentPositionProvider.stopLocationUpdates();
        super.onDestroy();
    }


    /** Reschedule GPS loss check */
    private void rescheduleGpsCheck()
    {
        // Clears any queued copy so only one check is ever pending.
        this.handler.removeCallbacks(this.gpsCheckRunnable);
        this.handler.postDelayed(this.gpsCheckRunnable, TIME_TO_WAIT_MS);
    }

    /** Handle Gps disconnection */
    private void handleGpsSignalLost()
    {
        TalnoriaLogger.logInfo(logTag, "GPS Signal Lost");
        runOnUiThread(new SignalLostRunnable(this));
    }

    /* -----------------------------------------------------------
	 *   OnDispatchActivityEventListener
	 */

	@Override
	public void onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState trackerState)
	{
		// Tracker states other than ALARM and NOT_IN_ALARM leave the overlay unchanged.
		if (trackerState == OnDispatchActivityEventListener.TrackerState.ALARM)
		{
			tintLayoutForAlarm(true);
		}
		else if (trackerState == OnDispatchActivityEventListener.TrackerState.NOT_IN_ALARM)
		{
			tintLayoutForAlarm(false);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like goBack, stopping location updates before
            // finishing.
            case android.R.id.home:
                goBack();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this activity so tracker events reach onDispatchTrackerEvent.
     */
    @Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
	{
		return  this;
	}

    /* -----------------------------------------------------------
	 *   Auxiliary methods
	 */

	private void tintLayoutForAlarm(boolean value)
	{
		// The overlay drawable is swapped together with the alarm sound call, so the two stay in
		// step.
		if (value)
		{
			mediaPlayerHelpers.handleAlarmSound(1);
			backgroundOverlayView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
		}
		else
		{
			mediaPlayerHelpers.handleAlarmSound(0);
			backgroundOverlayView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

    /*
     * Navigation service attributes
     */
    //Provider
    protected SKCurrentPositionProvider currentPositionProvider;


    /* -----------------------------------------------------------
	 *   Auxiliary methods
	 */

    protected void setGrayScaleMapStyle(SKMapSurfaceView mapView)

    {
        // Style folder under the map resources path and the style file inside it
        SKMapViewStyle grayScaleStyle = new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/","grayscalestyle.json");
        mapView.getMapSettings().setMapStyle(grayScaleStyle);


    }
}
