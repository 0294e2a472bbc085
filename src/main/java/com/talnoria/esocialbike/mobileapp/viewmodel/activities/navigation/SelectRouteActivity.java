/*
 * Shows three bicycle routes (fastest, shortest, quietest) between the start and destination
 * coordinates passed in the launching intent, and lets the user pick one before opening
 * turn-by-turn navigation or a reach view. onCreate wires the buttons. Once the map surface
 * exists, onSurfaceCreated configures the map and schedules calculateRoutesDelayed. The shared
 * route manager then reports each route to onRouteCalculationCompleted, which records its ID in
 * routeIds and enables the matching button, and onAllRoutesCompleted preselects the fastest route.
 * Autonomy updates arrive through the autonomy listener, and leaving the screen clears all routes
 * and stops location updates.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.CalculateReachActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKPulseAnimationSettings;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKInternetConnectionListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteAlternativeSettings;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteRestrictions;
import com.zentatec.ngx.routing.SKRouteSettings;

import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectRouteActivity extends ZentatecActivity implements
		SKMapSurfaceCreatedListener, SKInternetConnectionListener,
		SKPanListener, SKZoomListener, SKMapsInitializationListener, SKRouteListener, OnAutonomyChangedListener, SKAnnotationListener {


	/**
	 * Intent extra keys. The two position extras are two-element double arrays whose [0] and [1]
	 * are passed to SKCoordinate in that order. All three extras are forwarded unchanged to the
	 * activities started from here.
	 */
	public static final String EXTRA_START_POSITION = "SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION";
	public static final String EXTRA_SELECTED_POSITION = "SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION";
	public static final String EXTRA_DESTINATION_NAME = "SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME";

	/**
	 * Stays null until onSurfaceCreated runs; calculateRoutesDelayed and onRouteCalculationFailed
	 * dereference it without a check, so they depend on the surface having been created first.
	 */
	private SKMapSurfaceView mapSurfaceView;
	private SKMapViewHolder mapViewHolder;
	/**
	 * Inflated once and reused, because onSurfaceCreated only inflates it while it is still null.
	 */
	private View currentPositionView;

	private TextView distanceText;
	private TextView timeText;

	private SKAnnotation destinationAnnotation;
	/**
	 * Route IDs in the order the route manager reports them. That order need not match the
	 * buttons, so findRouteIndex looks routes up by mode instead of by position. The list is
	 * emptied before every new calculation.
	 */
	private List<Integer> routeIds = new ArrayList<>();
	/**
	 * Fixed order: 0 fastest, 1 shortest, 2 quietest. selectRoute, findRouteIndex and the switch
	 * in onRouteCalculationCompleted all rely on these indexes.
	 */
	private Button[] routeButtons;

	private ImageView centerPositionButton;

	private TextView autonomyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize the MapSurfaceView
		SKMapSurfaceView.setPreserveGLContext(false);
		mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
		mapViewHolder.setMapAnnotationListener(this);

		distanceText = (TextView) findViewById(R.id.route_distance);
		timeText = (TextView) findViewById(R.id.route_time);

		centerPositionButton = (ImageView) findViewById(R.id.center_my_position);

		//starting navigation
		FloatingActionButton startNavigationFab = (FloatingActionButton) findViewById(R.id.fab_start_navigation);

		//selecting route
		this.routeButtons = new Button[]{
				(Button) findViewById(R.id.button_fastest_route),
				(Button) findViewById(R.id.button_shortest_route),
				(Button) findViewById(R.id.button_quietest_route),
		};

		// Each button passes its fixed index. The click has no effect until a route of that mode
		// is present in routeIds.
		this.routeButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRoute(0);
			}
		});
		this.routeButtons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRoute(1);
			}
		});
		this.routeButtons[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRoute(2);
			}
		});

		startNavigationFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing happens until at least one route has been calculated. GPS is checked
				// before the network, so only the first missing requirement is reported; with GPS
				// off and no network, the user sees only the GPS toast.
				if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
					//we need a stable GPS connection
					if (!NavigationUtil.isGpsEnabled(SelectRouteActivity.this)) {
						Toast.makeText(SelectRouteActivity.this,
								R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
					}
					else {
						if (!ConnectionHelper.isConnected(SelectRouteActivity.this)) {
							Toast.makeText(SelectRouteActivity.this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
						}
						else {
							openNavigation(SelectRouteActivity.this);
						}
					}
				}
			}
		});

		autonomyText = (TextView) findViewById(R.id.navigation_select_route_autonomy);
		autonomyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the has_hw_tracker resource equals 2, the reach calculator opens directly,
				// without any of the GPS, bike or network checks in the other branch.
				if (Integer.valueOf(getResources().getInteger(R.integer.has_hw_tracker)) == 2){
					Intent intent = new Intent(SelectRouteActivity.this, CalculateReachActivity.class);
					startActivity(intent);
				}
				else {
					//we need a stable GPS connection
					if (NavigationUtil.isGpsEnabled(SelectRouteActivity.this) && currentPosition != null && currentPosition.getCoordinate().getLatitude()!= 0 && currentPosition.getCoordinate().getLongitude() != 0) {

						// The preceding check treats a latitude or longitude of exactly 0 as
						// having no fix. Here a connected bike is required, and the autonomy must
						// be any value other than -1 or 0. The network is checked last, and only
						// then is the reach view opened with the same position extras.
						if (BTConnectionManager.isBikeConnected() && AutonomyManager.getInstance().getAutonomy() != -1 && AutonomyManager.getInstance().getAutonomy() != 0) {

							if (ConnectionHelper.isConnected(SelectRouteActivity.this)) {
								Intent intent = new Intent(SelectRouteActivity.this, RealReachCockpitActivity.class);
								intent.putExtra(EXTRA_START_POSITION, getIntent().getDoubleArrayExtra(EXTRA_START_POSITION));
								intent.putExtra(EXTRA_SELECTED_POSITION, getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION));
								startActivity(intent);
							}
							else {
								Toast.makeText(SelectRouteActivity.this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(SelectRouteActivity.this, R.string.no_real_reach, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(SelectRouteActivity.this,
								R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});



		//add listeners
		mapViewHolder.setMapSurfaceCreatedListener(this);
		// Registered here and removed in onDestroy. Both handlers post their work through
		// runOnUiThread, so they can be invoked from any thread.
		AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		
		// Nulling the holder makes a still-pending delayed route calculation return early.
		// Clearing the route listener stops the shared route manager from calling back into this
		// finished activity.
		super.onDestroy();
		// release resources
		mapViewHolder = null;
		SKRouteManager.getInstance().setRouteListener(null);
		AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// notify the map view of pause events
		mapViewHolder.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// notify the map view of resume events
		mapViewHolder.onResume();
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapHolder) {
		// This is the only place that sets mapSurfaceView and starts route calculation, so the
		// routes are recalculated each time a surface is created.
		mapSurfaceView = mapViewHolder.getMapSurfaceView();
		mapSurfaceView.getMapSettings()
				.setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
		mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
		mapSurfaceView.getMapSettings().setHeadingMode(
				SKMapSettings.SKHeadingMode.NONE);
		mapSurfaceView.getMapSettings().setFollowPositions(false);

		//current position
		if (currentPositionView == null) {
			currentPositionView = getLayoutInflater().inflate(R.layout.layout_custom_view_current_position, null, false);
			currentPositionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}
		// The default icon is switched off in favour of the custom view inflated above.
		mapSurfaceView.showCurrentPositionIconForCcp(false);
		mapSurfaceView.setCurrentPositionIconFromView(currentPositionView);

		// The pulse runs continuously, taking 1000 ms in and 1000 ms out.
		SKPulseAnimationSettings skPulseAnimationSettings = new SKPulseAnimationSettings();
		skPulseAnimationSettings.setContinuous(true);
		skPulseAnimationSettings.setDuration(1000);
		skPulseAnimationSettings.setDurationOut(1000);
		skPulseAnimationSettings.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);
		mapSurfaceView.setCurrentPositionIconPulseAnimation(skPulseAnimationSettings);

		//center position
		centerPositionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// we center the map on the saved position
				if (currentPosition == null) {
					// A missing position is replaced by (0,0). The real-reach check in onCreate
					// rejects zero coordinates, so this placeholder still counts as having no fix
					// there.
					currentPosition = new SKPosition(0, 0);
				}
				if (mapSurfaceView != null) {
					mapSurfaceView.centerOnCurrentPosition(17f, true, 500);
			    }
			}
		});

		//calculate route for all the modes
		setGrayScaleMapStyle(mapSurfaceView);

		// The start and destination are read from the same intent extras that
		// calculateRoutesDelayed uses for the marker, so the marker and the route end agree.
		calculateRoutesDelayed(getIntent().getDoubleArrayExtra(EXTRA_START_POSITION), getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION), 500);
	}

	//methods used to calculate routes
	private void clearRoutes() {
		// Clears cached, current and alternative routes, plus every annotation. Without this, an
		// old destination marker or old routes would remain after a recalculation or after leaving
		// the screen.
		SKRouteManager.getInstance().clearAllRoutesFromCache();
		SKRouteManager.getInstance().clearCurrentRoute();
		SKRouteManager.getInstance().clearRouteAlternatives();
		if (mapSurfaceView != null) {
			mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
		}
	}

	/**
	 * The destination marker is always placed at the intent's selected position, while routing
	 * uses the two parameters. The caller passes that same extra as destinationPosition. The
	 * method requires mapSurfaceView to be set, and delayMs postpones only the routing, not the
	 * clearing or the marker.
	 */
	final void calculateRoutesDelayed(final double[] startPosition, final double[] destinationPosition, int delayMs) {
		clearRoutes();

		double[] selectedPosition = getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION);
		//add a destination annotation
		destinationAnnotation = new SKAnnotation(10);
		destinationAnnotation.setLocation(new SKCoordinate(selectedPosition[0], selectedPosition[1]));
		SKAnnotationView destinationAnnotationView = new SKAnnotationView();
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_view_destination, null, false);
		destinationAnnotationView.setView(view);
		destinationAnnotation.setAnnotationView(destinationAnnotationView);
		destinationAnnotation.setMinimumZoomLevel(0);
		mapSurfaceView.addAnnotation(destinationAnnotation, SKAnimationSettings.ANIMATION_NONE);

		// Emptied before posting, so IDs from an earlier calculation cannot be matched to the new
		// routes.
		if (routeIds != null) {
			routeIds.clear();
		}

		// The no-argument Handler binds to the calling thread's Looper, so the runnable runs on
		// the thread that called this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity was destroyed during the delay (onDestroy nulls the holder), so no
				// calculation is started.
				if (mapViewHolder == null) {
					return;
				}
				// configure route settings and calculate route
				final SKRouteSettings route = new SKRouteSettings();
				route.setStartCoordinate(new SKCoordinate(startPosition[0], startPosition[1]));
				route.setDestinationCoordinate(new SKCoordinate(destinationPosition[0], destinationPosition[1]));
				// The main mode is fastest, and each of the two alternatives below asks for one
				// route. That gives at most three routes, one per button.
				route.setMaximumReturnedRoutes(3);
				route.setDestinationIsPoint(false);
				route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);
				route.setRouteExposed(true);
				final SKRouteRestrictions routeRestrictions = new SKRouteRestrictions();
				// This single restrictions object is shared by the main route and both
				// alternatives, so all three avoid highways, ferries and toll roads.
				routeRestrictions.setHighWaysAvoided(true);
				routeRestrictions.setFerriesAvoided(true);
				routeRestrictions.setTollRoadsAvoided(true);
				route.setRouteRestrictions(routeRestrictions);

				// Set just before calculating so that every completion and failure callback
				// reaches this activity.
				SKRouteManager.getInstance().setRouteListener(SelectRouteActivity.this);

				// set up the route alternatives settings
				final SKRouteAlternativeSettings alternative1 = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);
				alternative1.setNumberOfRoutesInThisMode(1);
				alternative1.setRouteRestrictions(routeRestrictions);
				final SKRouteAlternativeSettings alternative2 = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST);
				alternative2.setRouteRestrictions(routeRestrictions);
				alternative2.setNumberOfRoutesInThisMode(1);
				List<SKRouteAlternativeSettings> alternativeRouteSettings = new ArrayList<>();
				alternativeRouteSettings.add(alternative1);
				alternativeRouteSettings.add(alternative2);
				route.setAlternativeRouteModes(alternativeRouteSettings);
				// launch the routing

				SKRouteManager.getInstance().calculateRoute(route);

			}
		}, delayMs);
	}

	// implement initialization listener
	@Override
	public void onLibraryInitialized(boolean arg0) {
	}

	@Override
	public void onLibraryAlreadyInitialized() {
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_select_route;
	}
	// implement internet connection listener
	@Override
	public void onInternetConnectionNeeded() {
		TalnoriaLogger.logDebug("INTERNET", "needed");
	}

	// implement pan and zoom listeners
	@Override
	public void onActionPan() {
	}

	@Override
	public void onActionZoom() {
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
		// A route reported twice is stored only once, so each route occupies a single slot in
		// routeIds.
		if (!routeIds.contains(skRouteInfo.getRouteID())) {
			routeIds.add(skRouteInfo.getRouteID());
		}

		// Enables the button whose index matches the reported mode; a shortest route, for example,
		// enables button 1. Any other mode changes nothing.
		switch (skRouteInfo.getMode()) {
			case BICYCLE_FASTEST:
				this.routeButtons[0].setEnabled(true);
				break;
			case BICYCLE_QUIETEST:
				this.routeButtons[2].setEnabled(true);
				break;
			case BICYCLE_SHORTEST
					:this.routeButtons[1].setEnabled(true);
				break;
		}
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
	}

	/**
	 * position is the button index (0 fastest, 1 shortest, 2 quietest). The reported route with
	 * the matching mode is selected. A click is ignored until that route has been reported.
	 */
	private void selectRoute(int position) {
		// index points into routeIds, not into routeButtons. For example, if the routes arrived as
		// quietest, fastest, shortest, clicking button 0 gives index 1.
		int index = findRouteIndex(position);
		if (index >= 0) {
			// Every button is deselected first, so exactly one shows as selected afterwards.
			for (Button button : this.routeButtons) {
				button.setSelected(false);
			}

			this.routeButtons[position].setSelected(true);


			SKRouteManager.getInstance().setCurrentRouteByUniqueId(routeIds.get(index));

			// zoom to route
			SKRouteManager.getInstance().zoomMapToCurrentRoute(position);

			//show some details about the route
			if (UserSingleton.get().getUser() != null && position >= 0) {
				// Distance and time are shown only when a user exists, because the units come from
				// that user's isMetric flag.
				SKRouteInfo skRouteInfo = SKRouteManager.getInstance().getRouteInfo(routeIds.get(index));

				//show the distance of the route
				UserInterfaceHelper.combineMultipleStringWithSize(this, DistanceHelper.getDistanceForNavigation(skRouteInfo.getDistance(), UserSingleton.get().getUser().isMetric()) + " ", DistanceHelper.getUnitForNavigation(this, skRouteInfo.getDistance(), UserSingleton.get().getUser().isMetric()), R.string.font_path_medium, R.string.font_path_light, 15, 14, distanceText);

				//show the time of the route
				int[] parts = FormatUtils.splitSecondToTimeComponent(skRouteInfo.getEstimatedTime());
				// parts[0] and parts[1] are each padded to two digits and joined by a colon; for
				// parts 1 and 5 the text is "01:05 ", followed by the hours label.
				String value = AppHelpers.concatStrings(String.format(Locale.getDefault(),"%02d:%02d", parts[0], parts[1]), " ");
				UserInterfaceHelper.combineMultipleStringWithSize(this, value, getString(R.string.hours), R.string.font_path_medium, R.string.font_path_light, 15, 14, timeText);
			}
		}
	}

	private int findRouteIndex(int position) {
		// Position 0 maps to fastest and 1 to shortest; any other value maps to quietest. The loop
		// returns the first stored route with that mode. It returns -1 when no stored route has
		// that mode, including when a route's info is null.
		SKRouteSettings.SKRouteMode mode = position == 0 ? SKRouteSettings.SKRouteMode.BICYCLE_FASTEST
				: position == 1 ? SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST : SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST;
		for (int i = 0; i < routeIds.size(); i++) {
			SKRouteInfo info = SKRouteManager.getInstance().getRouteInfo(routeIds.get(i));
			if (info != null && info.getMode() == mode) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home button leaves the screen the same way as back.
				goBack();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAllRoutesCompleted() {
		// The fastest route is selected automatically once all calculations end, if it was
		// calculated.
		if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
			// The count only proves that some route exists. If no fastest route was reported,
			// findRouteIndex returns -1 and no route is preselected.
			selectRoute(0);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	@Override
	protected void goBack() {
		// Clearing here keeps the shared route manager from holding these routes for the next
		// screen. currentPositionProvider is inherited, and its location updates are stopped
		// before finishing.
		clearRoutes();
		currentPositionProvider.stopLocationUpdates();
		finish();
	}

	@Override
	public void onOnlineRouteComputationHanging(int i) {
		
	}

	@Override
	public void onRouteCalculationFailed(final SKRoutingErrorCode skRoutingErrorCode) {
		//the route calculation has failed - take the appropriate action based on the error code
		//make sure that the dialog is shown only once
		if (currentPosition == null) {
			// The placeholder lets the bounding box be built; the map then fits the area from
			// (0,0) to the destination marker. destinationAnnotation is set by
			// calculateRoutesDelayed before any calculation starts.
			currentPosition = new SKPosition(0, 0);
		}
		SKBoundingBox boundingBox = new SKBoundingBox(currentPosition.getCoordinate(), destinationAnnotation.getLocation());
		// Three edges get 50 dp of padding and one gets 50 + 40 dp.
		mapSurfaceView.fitBoundingBox(boundingBox, UserInterfaceHelper.fromDpToPx(this, 50), UserInterfaceHelper.fromDpToPx(this, 50), UserInterfaceHelper.fromDpToPx(this, 50 + 40), UserInterfaceHelper.fromDpToPx(this, 50));
		// No results offers a new search, an offline app shows only a toast, and every other error
		// code offers a retry. Both dialogs use the same tag.
		if (skRoutingErrorCode == SKRoutingErrorCode.NO_RESULTS_FOUND) {
			if (getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
				OkCancelDialog.newInstance(new SelectRouteCancelListener(this), R.string.alert_title, getString(R.string.navigation_no_result_found), R.string.navigation_new_search, R.string.setting_ko_btn).show(getSupportFragmentManager(), OkCancelDialog.TAG);
			}
		}
		else if (skRoutingErrorCode == SKRoutingErrorCode.APP_OFFLINE) {
			// Uses the application context for the toast rather than this activity.
			Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
		}
		else {
			if (getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null){
				OkCancelDialog.newInstance(new SelectRouteConfirmListener(this), R.string.navigation_retry_route_calculation, getString(R.string.generic_error_alert_title), R.string.retry, R.string.setting_ko_btn).show(getSupportFragmentManager(),OkCancelDialog.TAG);
			}
		}
	}

	/**
	 * Forwards all three extras unchanged, stops the inherited location updates and finishes this
	 * screen, so it is not left on the back stack under the navigation screen.
	 */
	static void openNavigation(SelectRouteActivity selectRouteActivity) {
		Intent intent = new Intent(selectRouteActivity, NavigationActivity.class);
		intent.putExtra(EXTRA_START_POSITION, selectRouteActivity.getIntent().getDoubleArrayExtra(EXTRA_START_POSITION));
		intent.putExtra(EXTRA_SELECTED_POSITION, selectRouteActivity.getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION));
		intent.putExtra(EXTRA_DESTINATION_NAME, selectRouteActivity.getIntent().getStringExtra(EXTRA_DESTINATION_NAME));
		selectRouteActivity.startActivity(intent);
		selectRouteActivity.currentPositionProvider.stopLocationUpdates();
		selectRouteActivity.finish();
	}

	@Override
	public void onAnnotationSelected(SKAnnotation skAnnotation) {

	}

	@Override
	public void onAutonomyChanged(int autonomy) {
		// Posts to the UI thread because the views may only be changed there. The null check
		// covers a callback that arrives before onCreate has assigned autonomyText.
		runOnUiThread(() -> {
			//update the autonomy
			if (autonomyText != null) {
				// The number is converted using the user's isMetric flag, while the unit label
				// comes from AppHelpers.isMetricUnits. getUser() must be non-null when this runs.
				UserInterfaceHelper.combineMultipleStringWithSize(this, DistanceHelper.getDistanceUserRelated(autonomy, UserSingleton.get().getUser().isMetric(), "%.0f") + " ", getString(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia), R.string.font_path_medium, R.string.font_path_light, 15, 14, autonomyText);
			}
		});
	}

	@Override
	public void onAutonomyCalculationFailed() {
		runOnUiThread(() -> {
			if (autonomyText != null){
				// On failure the autonomy label shows a fixed not-available text instead of a
				// distance.
				autonomyText.setText(R.string.not_available);
			}
		});
	}
}
