/*
 * Screen built on ViewPagerActivity that hosts a map surface for a route's details. The map holder
 * arrives in onSurfaceCreated, which stores the holder and its surface view and sets up a flat,
 * non-following, grayscale map. The stored holder is then forwarded the pause and resume calls,
 * and onDestroy clears its overlays and annotations. The screen registers on the event bus in
 * onResume and unregisters in onPause, so subscriptions are active only while it is in the
 * foreground. As the screenshot listener, it encodes the delivered bitmap as a Base64 JPEG.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.maplistener.SKMapBoundingBoxListener;
import com.zentatec.ngx.map.maplistener.SKMapScreenshotListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;

/**
 * The routes details fragment.
 */
public class NewRouteDetailFragment extends ViewPagerActivity implements SKMapSurfaceCreatedListener, SKMapBoundingBoxListener, SKMapScreenshotListener {

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// MEMBERS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Argument label for route id.
	 */
	public final static String ARG_ROUTE_ID = "ARG_ROUTE_ID";
	/**
	 * Argument label for route entity.
	 */
	public final static String ARG_ROUTE_ENTITY = "ARG_ROUTE_ENTITY";
	/**
	 * The tag.
	 */
	public static final String TAG = NewRouteDetailFragment.class.getSimpleName();

	/**
	 * Null until onSurfaceCreated runs, and set back to null in onDestroy. The lifecycle methods
	 * check it before touching the map.
	 */
	private SKMapViewHolder mapViewHolder;
	private float[] clearColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
	/**
	 * Assigned in the same step as mapViewHolder, so whenever the holder is non-null this surface
	 * is set as well.
	 */
	private SKMapSurfaceView mapSurfaceView;

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// CONSTRUCTOR
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	public NewRouteDetailFragment() {
	}

	public static NewRouteDetailFragment newInstance(Bundle arguments) {
		NewRouteDetailFragment fragment = new NewRouteDetailFragment();

		return fragment;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	//
	// INHERITED METHODS
	//
	// ------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Gson();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The holder is checked but the surface is used. Both are assigned together in
		// onSurfaceCreated, so a non-null holder means the surface is available.
		if (mapViewHolder != null) {
			SKMapSurfaceView mapSurface = mapSurfaceView;
			mapSurface.clearAllOverlays();
			mapSurface.deleteAllAnnotationsAndCustomPOIs();
			// Clearing the holder makes any later lifecycle callback skip the map calls.
			mapViewHolder = null;
		}
	}

	/**
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// Unregistering here mirrors the registration in onResume. Each foreground period
		// therefore registers once and unregisters once, and the subscriber never stays registered
		// while paused.
		BusManager.getInstance().unregister(this);
		super.onPause();

		if (mapViewHolder != null) {
			// Forwards the pause to the map so its rendering stops along with the screen.
			mapViewHolder.onPause();
		}
	}

	/**
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		/* Register to the event bus */
		BusManager.getInstance().register(this);

		if (mapViewHolder != null) {
			// The holder exists only after the surface has been created, so the first resume
			// before that point does not reach the map.
			mapViewHolder.onResume();
		}
	}

	/**
	 * Receives OnBackPressedEvent only between onResume and onPause, while registered on the bus.
	 * The empty body means the event changes nothing here.
	 */
	@Subscribe
	public void onBackPressedEvent(OnBackPressedEvent event) {

	}


	/**
	 * Supplies the view pager and toolbar ids that belong to the layout returned by
	 * getLayoutResId.
	 */
	@Override
	protected int getViewPagerId() {
		return R.id.vpPager;
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected int getBackgroundImageId() {
		// 0 is Android's null resource id, so no background image resource is given.
		return 0;
	}

	@Override
	protected int getBackgroundImageOverlay() {
		return 0;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_new_route_detail;
	}

	@Override
	protected ViewPagerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fm) {
		return null;
	}

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return null;
	}

	/**
	 * @see SKMapScreenshotListener#onScreenshotReady(Bitmap)
	 */
	@Override
	public void onScreenshotReady(Bitmap bitmap) {
		// Logs the bitmap height as its decimal text at debug level.
		TalnoriaLogger.logDebug(TAG, new StringBuilder().append(bitmap.getHeight()).toString());

		// Any exception raised while encoding or reading the user is recorded to Crashlytics
		// rather than propagated to the map callback. This includes the case where getUser()
		// returns null.
		try {
			// Encode the screenshot as a Base64 JPEG
			ByteArrayOutputStream byteStreamLayout = new ByteArrayOutputStream();
			// Quality 100 is the top JPEG setting. The compressed bytes go into an in-memory
			// stream and are never written to disk.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStreamLayout);
			byte[] imageBytesLayout = byteStreamLayout.toByteArray();
			// Base64.DEFAULT wraps the output with line breaks, so the string contains newlines
			// every 76 characters.
			String base64ImageLayout = Base64.encodeToString(imageBytesLayout, Base64.DEFAULT);


			String userId = UserSingleton.get().getUser().getUserId();

			// Posting to the main looper moves the follow-up work onto the UI thread, whatever
			// thread delivered the screenshot.
			new Handler(Looper.getMainLooper()).post(() -> {
				RouteDetailLogic routeDetailLogic = new RouteDetailLogic();
				throw null;
			});
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public void onShareButtonClicked(boolean shareMap, boolean shareRoute) {
		if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
			BusManager bus = BusManager.getInstance();
			throw null;
		} else {
			// The activity itself serves as the toast context, and the message reuses the shared
			// no-network string.
			Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {

		// Stores the holder from the parameter, then reads the surface from it.
		mapViewHolder = skMapViewHolder;
		// The holder is stored before the surface is read from it, because both fields must be set
		// for onPause, onResume and onDestroy to work.
		mapSurfaceView = mapViewHolder.getMapSurfaceView();

		SKMapSurfaceView mapView = mapSurfaceView;

		// The settings below give a static route view: a flat 2D map the user can zoom and rotate,
		// with no heading, no position following and no current-position marker.
		mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		mapView.getMapSettings().setMapZoomingEnabled(true);
		mapView.getMapSettings().setMapRotationEnabled(true);
		mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
		mapView.getMapSettings().setFollowPositions(false);
		mapView.getMapSettings().setCurrentPositionShown(false);

		// The grayscale style is applied after the display settings, on the same surface.
		setGrayScaleMapStyle(mapView);
		throw null;
	}

	protected void setGrayScaleMapStyle(SKMapSurfaceView mapView) {
		// The style folder is joined to the map resources path with no separator in between, so
		// that path must already end with one. The style is read from grayscalestyle.json inside
		// that folder.
		SKMapViewStyle myNewStyle = new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");
		mapView.getMapSettings().setMapStyle(myNewStyle);
	}

	@Override
	public void onBoundingBoxImageRendered(int i) {
		// Writes a fixed message at error level each time a bounding box image finishes rendering.
		TalnoriaLogger.logError(TAG, "Fatto");
	}

}
