/*
 * Shows the summary of a ride that has just been recorded: distance, duration, average speed and
 * the current date, plus a map with the recorded track drawn as a polyline and markers at its
 * start and end. onCreate takes the recorded locations from RouteRegistrationManager, ends
 * recording, and reads the distance and time from the intent extras. The user can set a title and
 * a route type through dialogs, which store their choices in fields for later use. The delete and
 * confirm buttons both call endRoute, which builds a NavigationEndRequest and hands it to
 * RouteRecorderLogic with messageHandler. The handler acts only on replies to a save: on success
 * it updates the cached counters, offers sharing and closes the screen, and when there is no
 * connection it offers a retry (endRoute(true)) or a discard (endRoute(false)).
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.RoutesChangedEvent;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteRecorderLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2.RouteTypes;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;
import com.talnoria.esocialbike.mobileapp.services.rest.request.routes.NavigationEndRequest;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShareRouteConfirmationDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SpinnerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.SKPolyline;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class RouteSummaryActivity extends BaseActivity implements SKMapSurfaceCreatedListener, SpinnerDialog.SpinnerDialogListener, EditTextDialog.EditTextDialogListener, ShareRouteConfirmationDialog.OnFinishButtonClickedListener, ShareUtil.ShareListener, OkCancelDialog.OkCancelDialogListener, SKAnnotationListener {

	/**
	 * Used as the fragment tag when the title and type dialogs are shown.
	 */
	public static String TAG = RouteSummaryActivity.class.getSimpleName();
	/**
	 * Holds the remote value of the chosen route type. It stays empty until the spinner dialog is
	 * confirmed and is sent as it is in the end request.
	 */
	private String routeType;

	private Context context;

	/**
	 * A snapshot taken in onCreate and read by both onSurfaceCreated for drawing and endRoute for
	 * the final position and the save check.
	 */
	private List<LocationEntity> recordedLocations;

	private LinearLayout deleteRouteButton;
	private FloatingActionButton confirmRouteButton;

	private TextView distanceView;
	private TextView timeView;
	private TextView speedAvgView;
	private TextView dateTimeView;
	private TextView typeValueView;
	private TextView titleValueView;

	private RelativeLayout titleLayout;
	private RelativeLayout typeLayout;
	/**
	 * Set only through onConfirm(String). It is pre-filled into the title dialog and sent as the
	 * request title.
	 */
	private String routeTitle;

	private SKMapViewHolder mapViewHolder;
	private SKMapSurfaceView mapSurfaceView;
	/**
	 * Next annotation ID; each addMarker call takes the current value and increments it, so the
	 * start and end markers get distinct IDs 0 and 1.
	 */
	private int annotationCount = 0;

	/**
	 * Distance in meters from the extras, reused for the displayed distance, the CO2 units, the
	 * request distance and sharing.
	 */
	double totalMeters = 0;
	/**
	 * Ride duration from the extras. It is multiplied by 1000 to get milliseconds for sharing, so
	 * it is in seconds.
	 */
	int elapsedTime = 0;

	/**
	 * Built anew on each endRoute call, read by messageHandler to know whether the reply belongs
	 * to a save, and set to null after every handled message.
	 */
	private NavigationEndRequest navigationEndRequest;

	/**
	 * Finishes without a transition animation and removes the track overlay. It is called by the
	 * handler once a save succeeds.
	 */
	static void closeActivity(RouteSummaryActivity activity) {
		activity.finish();
		activity.overridePendingTransition(0, 0);
		activity.mapSurfaceView.clearAllOverlays();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_summary);

		Bundle extras = getIntent().getExtras();
		context = this;

		// The track is fetched before endRecording is called, so the summary works on the list
		// obtained at this point.
		recordedLocations = RouteRegistrationManager.getInstance().getRecordedGeoData();
		RouteRegistrationManager.getInstance().endRecording();

		mapViewHolder = findViewById(R.id.route_summary_map);
		// The listeners are registered before the surface exists, so onSurfaceCreated runs later
		// and draws the track.
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);

		distanceView = findViewById(R.id.route_summary_distance);
		timeView = findViewById(R.id.route_summary_time);
		speedAvgView = findViewById(R.id.route_summary_speedavg);
		dateTimeView = findViewById(R.id.route_summary_datetime);

		typeValueView = findViewById(R.id.route_summary_type_value);
		titleValueView = findViewById(R.id.route_summary_title_value);

		deleteRouteButton = findViewById(R.id.delete_route_button);
		deleteRouteButton.setOnClickListener(deleteClickListener);
		confirmRouteButton = findViewById(R.id.confirm_route_button);
		confirmRouteButton.setOnClickListener(confirmClickListener);

		titleLayout = findViewById(R.id.route_summary_title);
		typeLayout = findViewById(R.id.route_summary_type);

		titleLayout.setOnClickListener(titleClickListener);
		typeLayout.setOnClickListener(typeClickListener);

		routeType = "";
		routeTitle = "";

		// Bundle.getDouble and getInt return 0 for a missing key, so absent extras give a zero
		// distance and time, not an error.
		totalMeters = extras.getDouble("totalMeters");
		// Example: 12345 m gives 12.345 km.
		double calculatedKms = totalMeters / 1000;
		double speedAvg = RouteCountersManager.getInstance().getSessionAvgspeed();
		elapsedTime = extras.getInt("elapsedRouteTime");
		String metersVal = getString(R.string.route_description_value_km);
		String milesVal = getString(R.string.route_description_value_mi);
		// Formats the moment the summary opens, not the start of the ride, as weekday name, day of
		// month and hour.minute in the default locale.
		String dateTime = new SimpleDateFormat("EEEE, dd - HH.mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		String values;
		String unit;
		// Metric display only when a user is logged in and metric units are set; otherwise miles,
		// e.g. 12.345 km * 0.62 = 7.6539 mi, formatted by the string resource.
		if (UserSingleton.get().getUser() != null && AppHelpers.isMetricUnits()) {
			values = String.format(metersVal, calculatedKms);
			unit = getString(R.string.speed_unit_km);
		} else {
			values = String.format(milesVal, calculatedKms * 0.62);
			unit = getString(R.string.speed_unit_mi);
		}

		dateTimeView.setText(dateTime);
		distanceView.setText(values);
		timeView.setText(DateHelper.calculateTime(this, elapsedTime));

		// The speed number is not converted here; only the unit label follows the choice above. A
		// zero or negative average leaves the view's layout text.
		if (speedAvg > 0) {
			speedAvgView.setText(getString(R.string.double_one_precision, speedAvg) + unit);
		}
	}

	/**
	 * Discard: the request is sent with saveData false.
	 */
	private View.OnClickListener deleteClickListener = (View v) -> endRoute(false);

	/**
	 * Confirm: the request is sent with saveData true.
	 */
	private View.OnClickListener confirmClickListener = (View v) -> endRoute(true);

	private View.OnClickListener titleClickListener = (View v) -> {
		// The dialog is pre-filled with the current title; its result arrives in
		// onConfirm(String).
		final EditTextDialog dialog = EditTextDialog.newInstance(RouteSummaryActivity.this)
				.withPlaceholder(getString(R.string.route_name))
				.withTitle(getString(R.string.route_name))
				.withDefaultValue((routeTitle == null || routeTitle.isEmpty()) ? "" : routeTitle);

		dialog.show(getSupportFragmentManager(), TAG);
	};


	private View.OnClickListener typeClickListener = (View v) -> {
		// LinkedHashMap keeps the enum declaration order in the spinner; the selected key comes
		// back through onConfirm(Object).
		final LinkedHashMap<RouteTypes, String> map = new LinkedHashMap<>();
		for (RouteTypes type : RouteTypes.values()) {
			map.put(type, type.getLabel(RouteSummaryActivity.this));
		}

		final SpinnerDialog dialog = SpinnerDialog.newInstance(getString(R.string.route_type), "",
				map,
				getString(R.string.alert_ok),
				getString(R.string.alert_cancel),
				RouteSummaryActivity.this);
		dialog.show(getSupportFragmentManager(), TAG);
	};

	/**
	 * coord[0] is the latitude and coord[1] the longitude. A minimum zoom level of 0 keeps the pin
	 * visible at every zoom, and the layout is inflated without a parent because the annotation
	 * view hosts it.
	 */
	private void addMarker(int ID, int layoutRes, double[] coord) {
		//PIN creation
		SKAnnotation annotation = new SKAnnotation(ID);

		annotation.setLocation(new SKCoordinate(coord[0], coord[1]));
		SKAnnotationView annotationView = new SKAnnotationView();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = inflater.inflate(layoutRes, null, false);
		annotationView.setView(newView);


		annotation.setAnnotationView(annotationView);
		annotation.setMinimumZoomLevel(0);
		mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
	}

	private void endRoute(boolean saveData) {
		// Without a logged-in user nothing happens, neither a request nor closing the screen.
		if (UserSingleton.get().getUser() != null) {
			User user = UserSingleton.get().getUser();

			navigationEndRequest = new NavigationEndRequest();

			// The final position is set only when points exist. An empty track sends no final
			// position.
			if (recordedLocations.size() > 0) {
				// Set the final position which corresponds to the last location recorded
				LocationEntity location = (LocationEntity) AppHelpers.getFromOffset(recordedLocations, -1);
				NavigationPosition navigationPosition = NavigationPosition.fromLocationEntity(location);
				navigationEndRequest.setFinalPosition(navigationPosition);
			}

			navigationEndRequest.setRequestUserId(user.getUserId());
			navigationEndRequest.setRouteId(NavigationRecordLogic.getInstance().getRouteId());
			// Integer division truncates: 36000 m gives 36 / 120 = 0.3, sent as 0, and 240000 m
			// gives 2.
			int co2 = (int) ((totalMeters / 1000) / 120);
			navigationEndRequest.setCo2unit(co2);
			navigationEndRequest.setSaveData(saveData);

			navigationEndRequest.setRouteType(routeType);
			navigationEndRequest.setTitle(routeTitle);
			// Receives the distance in whole meters, truncated, so 1234.9 m becomes 1234.
			navigationEndRequest.setKm((int) totalMeters);
			navigationEndRequest.setTime(elapsedTime);

			navigationEndRequest.setTemperature((float) RouteRegistrationManager.getInstance().getLastTemperature());

			// The screen closes right after sending. Because saveData is false, messageHandler
			// ignores the reply codes and only clears the request.
			if (!saveData) {
				// Send the route without saving it and close the summary
				RouteRecorderLogic routeRecorderLogic = new RouteRecorderLogic();
				routeRecorderLogic.saveRoute(navigationEndRequest, messageHandler);
				finish();
				overridePendingTransition(0, 0);
				if (mapSurfaceView != null) {
					mapSurfaceView.clearAllOverlays();
				}
			} else {
				// Save the route
				if (NavigationRecordLogic.getInstance().getRouteId() == 0 || recordedLocations.size() <= 0) {
					// A route id and at least one recorded location are needed to save the route
					ErrorDialog.newInstance(R.string.route_no_point_text,
							getString(R.string.warranty_alert_title))
							.show(getSupportFragmentManager(), ErrorDialog.TAG);
				} else {
					// The screen stays open here until messageHandler receives the reply.
					RouteRecorderLogic routeRecorderLogic = new RouteRecorderLogic();
					routeRecorderLogic.saveRoute(navigationEndRequest, messageHandler);
				}
			}
		}
	}

	/**
	 * Handles the save reply, for a save only: code 500 shows a toast, 503 offers a retry dialog and
	 * 3, the success, offers the share and closes the screen. The request is cleared after every
	 * message.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Server error
			if (msg.what == 500 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
				Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
			}
			// If no connection is available
			else if (msg.what == 503 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
				OkCancelDialog.newInstance(RouteSummaryActivity.this, R.string.save_route_no_net_text, getString(R.string.alert_no_net_title), R.string.save_route_retry, R.string.save_route_delete_continue).show(getSupportFragmentManager(), "");
			}
			// If the navigation ended successfully (a discarded route's screen is closed already)
			else if (msg.what == 3 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
				// Resetting the ID to 0 makes a later endRoute(true) show the no-point error
				// instead of sending a second save.
				NavigationRecordLogic.getInstance().setRouteId(0);

				//Update routes number in cache
				if (UserSingleton.get().getUser().getRoutes() != null) {
					UserSingleton.get().getUser().setRoutes(UserSingleton.get().getUser().getRoutes() + 1);

					if(msg.obj != null && msg.obj instanceof Integer){
						// msg.obj is treated as meters and converted with DistanceHelper. A bike
						// whose km value is null starts from 0.
						Integer value =  (int) msg.obj;
						double currentKm = 0;
						if(UserSingleton.get().getCurrentBike().getKm() != null){
							currentKm = UserSingleton.get().getCurrentBike().getKm();
						}
						UserSingleton.get().getCurrentBike().setKm(currentKm + DistanceHelper.fromMetersToKm(value));
					}

					// Tells event-bus subscribers that the route list changed.
					BusManager.getInstance().post(new RoutesChangedEvent());
				}

				ShareRouteConfirmationDialog.newInstance(RouteSummaryActivity.this).show(getSupportFragmentManager(), ShareRouteConfirmationDialog.TAG);

				// Reload the user's personal page data
				HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());

				// Runs after the share dialog is shown and the personal page reload is requested.
				closeActivity(RouteSummaryActivity.this);
			}

			// Clearing after every message means a duplicate reply no longer passes the save
			// checks above.
			navigationEndRequest = null;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		mapViewHolder.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.onResume();
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapViewHolder) {
		// mapSurfaceView is assigned only here, which is why endRoute checks it for null before
		// clearing overlays.
		mapSurfaceView = this.mapViewHolder.getMapSurfaceView();
		// Removes any earlier pins and overlays before the track is drawn again.
		mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
		mapSurfaceView.clearAllOverlays();
		mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
		mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
		mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
		mapSurfaceView.getMapSettings().setFollowPositions(false);
		mapSurfaceView.getMapSettings().setCurrentPositionShown(false);
		setGrayScaleMapStyle(mapSurfaceView);

		if (recordedLocations != null && recordedLocations.size() > 0) {
			List<LocationEntity> locationPoints = recordedLocations;

			if (mapSurfaceView != null && locationPoints != null && !locationPoints.isEmpty()) {

				// All four extremes start at the first point. Coordinates are stored as strings,
				// and Double.parseDouble throws on text that is not numeric.
				SKCoordinate northMost = new SKCoordinate(Double.parseDouble(locationPoints.get(0).getLat()), Double.parseDouble(locationPoints.get(0).getLon()));
				SKCoordinate eastMost = new SKCoordinate(Double.parseDouble(locationPoints.get(0).getLat()), Double.parseDouble(locationPoints.get(0).getLon()));
				SKCoordinate southMost = new SKCoordinate(Double.parseDouble(locationPoints.get(0).getLat()), Double.parseDouble(locationPoints.get(0).getLon()));
				SKCoordinate westMost = new SKCoordinate(Double.parseDouble(locationPoints.get(0).getLat()), Double.parseDouble(locationPoints.get(0).getLon()));
				ArrayList<SKCoordinate> nodes = new ArrayList<SKCoordinate>();
				for (int i = 0; i < locationPoints.size(); i++) {
					SKCoordinate node = new SKCoordinate(Double.parseDouble(locationPoints.get(i).getLat()), Double.parseDouble(locationPoints.get(i).getLon()));
					// A point is kept only if it differs from the last kept node. Extremes and
					// markers are updated only for kept points, so no end marker appears when the
					// last point repeats the one before it.
					if (nodes.isEmpty() || ((SKCoordinate) AppHelpers.getFromEnd(nodes, 1)).getLongitude() != node.getLongitude() || ((SKCoordinate) AppHelpers.getFromEnd(nodes, 1)).getLatitude() != node.getLatitude()) {
						nodes.add(node);
						if (node.getLatitude() > northMost.getLatitude()) {
							northMost = node;
						}
						if (node.getLatitude() < southMost.getLatitude()) {
							southMost = node;
						}
						if (node.getLongitude() > eastMost.getLongitude()) {
							eastMost = node;
						}
						if (node.getLongitude() < westMost.getLongitude()) {
							westMost = node;
						}
						// With a single point only the end-marker branch runs, giving one pin
						// instead of two stacked pins.
						if (i == 0 && locationPoints.size() != 1) {
							addMarker(annotationCount++, R.layout.layout_pointer_blue_shadow, new double[]{node.getLatitude(), node.getLongitude()});
						}
						if (i == locationPoints.size() - 1) {
							addMarker(annotationCount++, R.layout.layout_pointer_blue_shadow, new double[]{node.getLatitude(), node.getLongitude()});
						}
					}
				}

				// The NW corner takes the highest latitude and lowest longitude, the SE corner the
				// lowest latitude and highest longitude. Example: points (10, 5) and (12, 3) give
				// NW (12, 3) and SE (10, 5).
				SKCoordinate NWBoundingBoxCoordinate = new SKCoordinate(northMost.getLatitude(), westMost.getLongitude());
				SKCoordinate SEBoundingBoxCoordinate = new SKCoordinate(southMost.getLatitude(), eastMost.getLongitude());
				SKBoundingBox bounding_box = new SKBoundingBox(NWBoundingBoxCoordinate, SEBoundingBoxCoordinate);

				SKPolyline poly = new SKPolyline();
				// The line and its outline use the same color at equal size, so the outline does
				// not stand out.
				poly.setColor(colorToRgbaArray(ContextCompat.getColor(this, R.color.color_esb_blue)));
				poly.setLineSize(8);
				poly.setIdentifier(9999);
				poly.setNodes(nodes);
				poly.setOutlineSize(8);
				poly.setOutlineColor(colorToRgbaArray(ContextCompat.getColor(this, R.color.color_esb_blue)));
				mapSurfaceView.addPolyline(poly);

				// The view fits the whole track with padding given in dp and converted to pixels;
				// one side gets 40 dp and the others 20 dp.
				mapSurfaceView.fitBoundingBox(bounding_box, UserInterfaceHelper.fromDpToPx(this, 20), UserInterfaceHelper.fromDpToPx(this, 20), UserInterfaceHelper.fromDpToPx(this, 40), UserInterfaceHelper.fromDpToPx(this, 20));
			}
		}
	}

	protected void setGrayScaleMapStyle(SKMapSurfaceView mapView) {
		// The grayscale style is loaded from a subfolder of the map resources path set when the
		// map SDK was initialised.
		SKMapViewStyle mapViewStyle = new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");
		mapView.getMapSettings().setMapStyle(mapViewStyle);
	}

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return null;
	}

	@Override
	public void onAnnotationSelected(SKAnnotation skAnnotation) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onConfirm(Object object) {
		if (object instanceof RouteEntityV2.RouteTypes && object != null) {
			RouteEntityV2.RouteTypes routeTypeObj = (RouteEntityV2.RouteTypes) object;
			// The remote value is stored for the request, while the view shows its label, or "not
			// available" when the value is empty.
			routeType = routeTypeObj.getRemoteValue();

			// Show the selected route type
			typeValueView.setText(
					(routeType == null || routeType.isEmpty()) ? getString(R.string.not_available) : RouteTypes.getLabel(this, routeType));
		}
	}

	@Override
	public void onConfirm(String object) {
		// An empty title is stored and sent as empty; only the view swaps in the hint text.
		String routeTitle = object;
		this.routeTitle = routeTitle;

		// Show the route title
		titleValueView.setText(
				(routeTitle == null || routeTitle.isEmpty()) ? getString(R.string.insert_hint) : routeTitle);
	}

	private float[] colorToRgbaArray(int color) {
		// Splits an ARGB int into normalised [r, g, b, a]. Example: 0x80FF0000 gives [1.0, 0.0,
		// 0.0, 128/255 ≈ 0.502].
		return new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, ((color >> 24) & 0xFF) / 255f};
	}

	@Override
	public void onFinishButtonClicked(ShareRouteConfirmationDialog dialog, ShareRouteConfirmationDialog.DismissAction action, boolean share_fb, boolean share_twitter) {
		// Branches on the enum's ordinal, so the cases depend on DismissAction's declaration
		// order: 0 shares and 1 dismisses the dialog.
		switch (action.ordinal()) {
			case 0:
				// Shares only when online and a current bike exists. The bike's brand entity is
				// read without a null check.
				if (ConnectionHelper.isConnected(this)) {
					BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();

					if (bikeEntity != null)
						ShareUtil.get().share(AppHelpers.getUserId(),
								share_fb, share_twitter,
								bikeEntity.getBikeSerial(),
								SocialContentBean.ContentType.ROUTE,
								bikeEntity.getBrandEntity().getName(),
								bikeEntity.getDisplayName(),
								totalMeters / 1000, elapsedTime * 1000L, // in km and ms, as share takes them
								this, this);
				} else {
					Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:
				dialog.dismissAllowingStateLoss();
				break;
		}

	}

	@Override
	public void onCancel(DialogInterface arg0, int arg1) {

	}

	@Override
	public void onShareError() {

	}

	@Override
	public void onShareSuccess() {

	}

	@Override
	public void showAllowTwitterError() {
	}

	/**
	 * Cancel pressed
	 */
	@Override
	public void onCancelPressed(OkCancelDialog dialog) {
		// The no-connection dialog's cancel choice sends the route as discarded and closes the
		// screen.
		endRoute(false);
	}

	/**
	 * OK pressed
	 */
	@Override
	public void onOkPressed(OkCancelDialog dialog) {
		// The no-connection dialog's OK choice retries the save with the same title and type.
		endRoute(true);
	}
}
