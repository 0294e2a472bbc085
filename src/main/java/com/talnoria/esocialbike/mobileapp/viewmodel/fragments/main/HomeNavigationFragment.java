/*
 * Shows the ride map screen: it sets up a map surface, centers it on the rider, draws the bike's
 * last known location as a marker and the route being recorded as a polyline, and shows distance,
 * speed, calories and autonomy figures over the map. Position updates arrive in
 * onCurrentPositionUpdate, are filtered by accuracy and passed on to the route, autonomy,
 * ride-time and calorie managers, whose callbacks post text updates back to the main thread. A
 * search box waits for typing to pause, then queries Places autocomplete inside a box around the
 * current position. Picking a prediction or a map POI opens SelectRouteActivity with start and end
 * coordinates. Listeners are registered in onResume and removed in onPause, which also saves the
 * search state into the fragment arguments so that onResumeFragment can restore it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.ResultListAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.SelectRouteActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKMapCustomPOI;
import com.zentatec.ngx.map.SKMapPOI;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.SKPOICluster;
import com.zentatec.ngx.map.SKPolyline;
import com.zentatec.ngx.map.SKPulseAnimationSettings;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKPOIListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import app.util.AppHelpers;

/**
 * Reacts to map surface, tap, zoom and POI events, position updates, Bluetooth connection events,
 * server responses and manager counters, all through callbacks on this one fragment. Many of those
 * callbacks can arrive off the UI thread, so text changes are posted to the main looper and are
 * dropped once getActivity() returns null. Drawing on the map waits until onSurfaceCreated has
 * stored mapSurfaceView.
 */
public class HomeNavigationFragment extends Fragment
        implements Observer,
        SKCurrentPositionListener,
        SKMapTapListener,
        OnFailureListener,
        VolleyResponseListener,
        SKMapsInitializationListener,
        OnAutonomyChangedListener,
        HomePagePagerAdapter.FragmentLifecycle,
        BleServiceListener,
        RecordingLayout.RecordingLayoutListener,
        CaloriesManager.CaloriesManagerListener,
        RouteCountersManager.RouteCountersManagerListener,
        SKMapSurfaceCreatedListener,
        SKZoomListener,
        View.OnTouchListener,
        SKAnnotationListener,
        SKPOIListener {

    /**
     * Simple class name, used as the tag for this fragment.
     */
    public static final String TAG = HomeNavigationFragment.class.getSimpleName();

    /**
     * Host context. onAttach(Context) sets it to the context it receives, and onAttach(Activity)
     * sets it to the application context, so the assignment that runs last decides which one is
     * kept. fetchPlaceDetails casts it to FragmentActivity, so it must hold the host activity when
     * a prediction is picked.
     */
    Context context;
    /**
     * The custom layout on top of the map
     */
    private RecordingLayout recordingLayout;
    /**
     * Opens the search panel, but only while a bike is connected.
     */
    private RelativeLayout navigationSearchButton;
    /**
     * Search panel. Its visibility mirrors searchVisible and is restored in onResumeFragment.
     */
    private RelativeLayout searchLayout;
    /**
     * Panel shown by onFindYourBikeLayoutShown and hidden again when a recording layout is shown.
     */
    private RelativeLayout connectToUnlockLayout;
    private ImageView backToMapButton;
    /**
     * Button that asks recordingLayout to show the real reach.
     */
    private ImageView showRealReachButton;
    private ImageView findLocationButton;
    /**
     * Search input. Its text is saved to the arguments on pause and searched again on resume.
     */
    private EditText searchEditText;
    private RecyclerView searchResultList;
    /**
     * Adapter built in onCreateView over the predictions list and notified after each change to
     * that list.
     */
    private ResultListAdapter resultListAdapter;
    /**
     * Autocomplete results. runOneLineSearch and SearchTextWatcher clear and refill this list and
     * then notify resultListAdapter.
     */
    private List<AutocompletePrediction> predictions;
    /**
     * POI records read by onCustomPOISelected. Each record's index is the POI unique ID divided by
     * 100.
     */
    private List<JSONObject> poiList;
    /**
     * Created once with the fragment and reused for every place-detail fetch. Each fetch shows it
     * and dismisses it on success or failure.
     */
    private ProgressDialog progressDialog = ProgressDialog
            .newInstance(R.string.add_bike_please_wait);
    /**
     * Whether the search panel is open. It is written to the arguments under "ARGS_SEARCH_VISIBLE"
     * in onPause and read back in onResumeFragment.
     */
    private boolean searchVisible;
    private TextView distanceText;
    private TextView avgSpeedText;
    private TextView distanceUnitText;
    private TextView speedUnitText;
    private View caloriesSeparator;
    private LinearLayout caloriesContainer;
    private TextView caloriesText;
    /**
     * Block holding the distance, speed and calories figures. It is hidden while the find-bike or
     * start-recording panels are shown, and hidden in landscape.
     */
    private RelativeLayout navigationDataLayout;
    /**
     * Holder of the map surface. Its onPause and onResume calls follow the fragment lifecycle, and
     * it supplies the callout view for POIs.
     */
    SKMapViewHolder mapViewHolder;
    /**
     * Callout reused for POI details and hidden by single or double taps on the map.
     */
    private SKCalloutView calloutView;
    /**
     * Supplies the current position and the position provider. onSurfaceCreated and
     * fetchPlaceDetails dereference it without a null check, so it must be set before they run.
     */
    SKMapManager mapManager;
    // Zoom level used when centering on the current position
    private float zoomLevel = 20.0f;
    /**
     * Null until onSurfaceCreated runs. Every drawing method checks it and returns early while it
     * is null.
     */
    private SKMapSurfaceView mapSurfaceView;
    /**
     * Centers on the rider at a fixed zoom of 15 with a 500 ms animation, not at the remembered
     * zoomLevel. It then turns off following, so the map stays put when the rider moves.
     */
    private View.OnClickListener centerOnPositionListener = (View v) -> {
        if (mapSurfaceView != null) {
            mapSurfaceView.centerOnCurrentPosition(15.0f, true, 500);
            mapSurfaceView.getMapSettings().setFollowPositions(false);
        } else {
            Toast.makeText(context, getString(R.string.find_gps_position), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * A closed search panel stays closed without a bike connection, and a toast explains why.
     */
    private View.OnClickListener searchOpenListener = (View v) -> {
        if (BTConnectionManager.isBikeConnected()) {
            searchLayout.setVisibility(View.VISIBLE);
            searchVisible = true;
            searchEditText.requestFocus();
        } else {
            AppHelpers.showToast(R.string.connect_to_unlock_features, 0);
        }
    };
    /**
     * Hides the keyboard twice, once through the window token of the tapped view and once through
     * the helper, then recenters the map on the rider.
     */
    private View.OnClickListener searchCloseListener = (View v) -> {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        searchLayout.setVisibility(View.GONE);
        searchVisible = false;
        UserInterfaceHelper.hideKeyboard(getActivity());
        goToCurrentPosition();
    };
    /**
     * Delegates directly to the recording layout.
     */
    private View.OnClickListener realReachListener = (View v) -> recordingLayout.realReach();

    /**
     * Renders the recording layout in map mode.
     */
    private void renderMapView() {
        recordingLayout.render(RecordingLayout.MasterView.MAP);
    }

    /**
     * Fetches the details of the specified {@code place}. When the details are
     * retrieved, starts up the {@link SelectRouteActivity} with selected position as
     * extra info.
     *
     * @param place The place to fetch details from.
     */
    static void fetchPlaceDetails(final HomeNavigationFragment caller, final AutocompletePrediction place) {
        // The dialog is shown through the support fragment manager, so the cast needs the context
        // to be a FragmentActivity.
        caller.progressDialog.show(((FragmentActivity) caller.context).getSupportFragmentManager(), ProgressDialog.TAG);

        // Only the ID, the coordinates and the address are requested, which are all that the
        // intent below uses.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Task<FetchPlaceResponse> placeResponse = ApplicationSingleton.getApplication().getPlacesClient().fetchPlace(FetchPlaceRequest.builder(place.getPlaceId(), placeFields).build());

        // The Task listeners run asynchronously, after this static method has returned. The dialog
        // is dismissed first on both paths so it never stays on screen.
        placeResponse.addOnSuccessListener((response) -> {
            Place pickupPlace = response.getPlace();

            if (caller.progressDialog.isShowing()) {
                caller.progressDialog.dismiss();
            }
            // A place without coordinates cannot become a destination, so nothing happens apart
            // from closing the dialog.
            if (pickupPlace.getLatLng() == null) {
                return;
            }

            Intent selectRouteActivityIntent = new Intent(caller.context, SelectRouteActivity.class);

            // The start is the current map position. getCurrentPosition() is dereferenced directly
            // here, unlike in the POI callout path, which falls back to 0.0 and 0.0.
            double[] start =
                    {
                            caller.mapManager.getCurrentPosition().getCoordinate().getLatitude(),
                            caller.mapManager.getCurrentPosition().getCoordinate().getLongitude()
                    };
            double[] end =
                    {
                            pickupPlace.getLatLng().latitude, pickupPlace.getLatLng().longitude
                    };

            // SelectRouteActivity reads the start, the destination and the display name from these
            // extra keys.
            selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", start);
            selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", end);
            selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", pickupPlace.getAddress());

            caller.startActivity(selectRouteActivityIntent);
            // Location updates are stopped only after the route screen has been launched.
            caller.mapManager.getCurrentPositionProvider().stopLocationUpdates();
        }).addOnFailureListener((exception) ->
        {
            if (caller.progressDialog.isShowing()) {
                caller.progressDialog.dismiss();
            }
            // Only ApiException failures are sent to Crashlytics. Every failure shows the same
            // server-error toast through the application context.
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;

                FirebaseCrashlytics.getInstance().recordException(apiException);
            }
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_server_error,
                    Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Draws annotation 1 at the current bike's stored last position. Nothing is drawn if the user,
     * the bike or either coordinate is null.
     */
    private void drawBikeMarker() {
        if (UserSingleton.get() != null && UserSingleton.get().getCurrentBike() != null
                && UserSingleton.get().getCurrentBike().getLastLatitude() != null
                && UserSingleton.get().getCurrentBike().getLastLongitude() != null) {
            // The pair (-1, -1) is skipped, so no marker is drawn for it. A single coordinate of
            // -1 is still drawn.
            if (UserSingleton.get().getCurrentBike().getLastLatitude() == -1 && UserSingleton.get().getCurrentBike().getLastLongitude() == -1)
                return;
            drawAnnotation(1, R.layout.layout_view_find_bike_marker, new double[]
                    {UserSingleton.get().getCurrentBike().getLastLatitude(), UserSingleton.get().getCurrentBike().getLastLongitude()});
        }
    }

    /**
     * At least two recorded nodes are needed. addPolylineOverlay drops the last node, so this
     * leaves one or more points to draw.
     */
    private void drawRouteOverlay() {
        if (recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() > 1) {
            addPolylineOverlay(recordingLayout.getRouteRegistrationManager().getmListOfNodes());
        }
    }

    /**
     * The bundle must not be null, because onPause writes into getArguments() and onResumeFragment
     * reads from it.
     */
    public static HomeNavigationFragment newInstance(Bundle bundle) {
        HomeNavigationFragment fragment = new HomeNavigationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces everything on the map with a single black polyline of width 8 with identifier 9999.
     * clearAllOverlays runs first, so only the latest route is shown.
     */
    public void addPolylineOverlay(List<SKCoordinate> listOfNodes) {
        if (listOfNodes == null || listOfNodes.size() == 0) {
            return;
        }
        if (mapSurfaceView != null) {
            // Colour as RGBA floats in the range 0 to 1, so this is opaque black. The outline uses
            // the same colour.
            float[] color = {0f, 0f, 0f, 1f};
            mapSurfaceView.clearAllOverlays();

            SKPolyline mapPolyline = new SKPolyline();
            mapPolyline.setColor(color);
            mapPolyline.setLineSize(8);
            mapPolyline.setIdentifier(9999);

            // The node list is copied before its newest node is removed, so the caller's list is
            // left unchanged. For example, 5 recorded nodes become a line through the first 4.
            List<SKCoordinate> listOfNodesCopy = new ArrayList<>(listOfNodes);
            listOfNodesCopy.remove(listOfNodesCopy.size() - 1);
            mapPolyline.setNodes(listOfNodesCopy);

            mapPolyline.setOutlineSize((8));
            mapPolyline.setOutlineColor(color);
            mapSurfaceView.addPolyline(mapPolyline);
        }
    }

    /**
     * Clears the previous overlays and annotations set on the map.
     */
    public void clearOverlays() {
        // Nothing is drawn yet before onSurfaceCreated, so there is nothing to clear.
        if (mapSurfaceView == null) {
            return;
        }
        mapSurfaceView.clearAllOverlays();
        // This also removes the bike marker, which only drawBikeMarker puts back.
        mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
    }

    /**
     * Draws an annotation with the given layout at the given position
     */
    public void drawAnnotation(int annotationIdentifier, int resAnnotationLayout, double[] location) {
        // have SKMapSurfaceView field ready
        if (mapSurfaceView == null) {
            return;
        }
        // create an annotation object and set its properties
        SKAnnotation annotation = new SKAnnotation(annotationIdentifier);
        // location must hold at least two values: index 0 is latitude and index 1 is longitude.
        annotation.setLocation(new SKCoordinate(location[0], location[1]));

        SKAnnotationView annotationView = new SKAnnotationView();
        // The layout is inflated with no parent, so each call gets a fresh view for the
        // annotation.
        annotationView.setView(((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resAnnotationLayout, null, false));

        annotation.setAnnotationView(annotationView);

        // show annotation on map
        annotation.setMinimumZoomLevel(0);
        // With a minimum zoom of 0, the annotation is visible at every zoom level allowed by the
        // zoom limits.
        mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    @Override
    public void onActionZoom() {
        // Keeps the user's zoom so that goToCurrentPosition returns to it. This callback is
        // registered in onSurfaceCreated, so mapSurfaceView is set by the time it fires.
        zoomLevel = mapSurfaceView.getZoomLevel();
    }

    public void goToCurrentPosition() {
        if (mapSurfaceView == null) {
            return;
        }
        // Centers with a 500 ms animation, sets the zoom again afterwards, then turns off
        // following so later position updates do not move the camera.
        mapSurfaceView.centerOnCurrentPosition(zoomLevel, true, 500);
        // Restore the previous zoom level
        mapSurfaceView.setZoom(zoomLevel);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
    }

    /**
     * Builds the style from the "grayscalestyle/" folder under the map library's resource path. It
     * dereferences mapSurfaceView, so it is only safe to call after onSurfaceCreated.
     */
    public void greyScaleMapStyle() {
        String resourcesPath = SKMaps.getInstance().getMapInitSettings().getMapResourcesPath();
        SKMapViewStyle mapViewStyle = new SKMapViewStyle(resourcesPath + "grayscalestyle/", "grayscalestyle.json");
        mapSurfaceView.getMapSettings().setMapStyle(mapViewStyle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // recordingLayout is only non-null if a view was created before. On a re-attach the
        // listener and the drawings are restored here.
        if (recordingLayout != null) {
            recordingLayout.registerListener(this);
            drawRouteOverlay();
            drawBikeMarker();
        }
    }

    @Override
    public void onAutonomyCalculationFailed() {
        // Callback may come from a worker thread. The text is set on the main looper, and only
        // while the fragment still has an activity and a layout.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (getActivity() == null) return;
                    if (recordingLayout == null) return;
                    recordingLayout.setAutonomy(getString(R.string.not_available));
                });
    }

    @Override
    public void onAutonomyChanged(int autonomy) {
        // Integer division turns the incoming value into whole units before formatting. For
        // example, 12345 becomes 12, and in imperial units 12 × 0.62 = 7.44.
        final int km = autonomy / 1000;
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (getActivity() == null) return;
                    if (recordingLayout == null) return;
                    // Kilometres are shown when no user is logged in. Otherwise the unit
                    // preference from AppHelpers chooses between miles and kilometres.
                    if (UserSingleton.get().getUser() == null)
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), ((float) km)));
                    else if (!AppHelpers.isMetricUnits())
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_mi), (float) km * .62));
                    else
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), ((float) km)));
                });
    }

    @Override
    public void onCaloriesUpdate(double total, Double current) {
        // Only the total is shown. A negative total is ignored and leaves the previous text in
        // place.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null) {
                if (total >= 0) {
                    caloriesText.setText(getString(R.string.double_zero_precision, total));
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConnected(String bleDeviceName) {
        // Any Bluetooth connection change redraws the recording layout in map mode.
        if (recordingLayout != null) {
            renderMapView();
        }
    }

    @Override
    public void onCountersUpdate(double moveTime, double totalTime, double speedAverage, double speedMax, double speedMaxGPS, double cadence, double totalDistance, double totalSpeedAverage, double totalCalories) {
        // Speed and calories go through runOnUiThread, while distance goes through a main-looper
        // post. Both run on the main thread and are skipped if the fragment has no activity.
        if (getActivity() != null) {

            getActivity().runOnUiThread(() -> {
                avgSpeedText.setText(getActivity().getString(R.string.double_one_precision, totalSpeedAverage));
                caloriesText.setText(getActivity().getString(R.string.double_zero_precision, totalCalories));
            });

            // Truncated before it is handed to DistanceHelper, so 1234.9 becomes 1234.
            final int dist = (int) totalDistance;

            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        if (getActivity() != null) {
                            // Dereferences getUser() without a null check, so this needs a
                            // logged-in user.
                            distanceText.setText(DistanceHelper.getDistanceUserRelated(dist, UserSingleton.get().getUser().isMetric()));
                            // Set the label for the distance
                            distanceUnitText.setText(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);
                        }
                    });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the map library not to keep its GL context when the surface is paused.
        SKMapSurfaceView.setPreserveGLContext(false);
        // Without this call, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu items are only added in landscape. In portrait this fragment contributes nothing to
        // the menu.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);

            MenuItem home = menu.findItem(R.id.bike);
            MenuItem social = menu.findItem(R.id.social);
            MenuItem navigation = menu.findItem(R.id.navigation);
            MenuItem cockpit = menu.findItem(R.id.cockpit);
            // The navigation item uses its own icon to mark this page as the current one.
            navigation.setIcon(R.drawable.esb_seg_nav);

            // The bike and social items are hidden during recording, so only navigation and
            // cockpit stay reachable.
            if (RouteRegistrationManager.getInstance().isRecording()) {
                home.setVisible(false);
                social.setVisible(false);
            } else {
                home.setVisible(true);
                social.setVisible(true);
            }

            if (UserSingleton.get().getCurrentBike() != null) {
                // Each item posts its page event on the bus, and whatever listens for that event
                // switches the page.
                home.setOnMenuItemClickListener((item -> {
                    BusManager.getInstance().post(new GoToHomeBikeEvent());
                    return true;
                }));

                navigation.setOnMenuItemClickListener((item -> {
                    BusManager.getInstance().post(new GoToHomeNavigationEvent());
                    return true;
                }));

                social.setOnMenuItemClickListener((item -> {
                    BusManager.getInstance().post(new GoToHomeSocialEvent());
                    return true;
                }));

                cockpit.setOnMenuItemClickListener((item -> {
                    BusManager.getInstance().post(new GoToHomeCockpitEvent());
                    return true;
                }));
            } else {
                // Without a current bike, clicks are consumed by returning true and do nothing.
                home.setOnMenuItemClickListener((item -> true));
                navigation.setOnMenuItemClickListener((item -> true));
                social.setOnMenuItemClickListener((item -> true));
                cockpit.setOnMenuItemClickListener((item -> true));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_navigation, container, false);

        recordingLayout = rootView.findViewById(R.id.recording_nav_layout);
        navigationSearchButton = rootView.findViewById(R.id.navigation_search_button);
        searchLayout = rootView.findViewById(R.id.fragment_home_search_layout);
        backToMapButton = rootView.findViewById(R.id.back_to_map);
        searchEditText = rootView.findViewById(R.id.oneboxsearchterm);
        searchResultList = rootView.findViewById(R.id.oneboxsearch_resultList);
        findLocationButton = rootView.findViewById(R.id.find_location);
        connectToUnlockLayout = rootView.findViewById(R.id.layout_connect_to_unlock);
        showRealReachButton = rootView.findViewById(R.id.show_real_reach_map_button);
        distanceText = rootView.findViewById(R.id.navigation_distance);
        avgSpeedText = rootView.findViewById(R.id.navigation_avg_speed);
        speedUnitText = rootView.findViewById(R.id.speed_unit);
        distanceUnitText = rootView.findViewById(R.id.distance_unit);
        caloriesSeparator = rootView.findViewById(R.id.navigation_calories_separator);
        caloriesContainer = rootView.findViewById(R.id.navigation_calories_container);

        // The calories row starts hidden. onCountersUpdate and onCaloriesUpdate still set its
        // text, which stays invisible unless something shows the row.
        caloriesSeparator.setVisibility(View.GONE);
        caloriesContainer.setVisibility(View.GONE);

        caloriesText = rootView.findViewById(R.id.navigation_calories);
        navigationDataLayout = rootView.findViewById(R.id.navigation_data_layout);

        findLocationButton.setOnClickListener(centerOnPositionListener);
        navigationSearchButton.setOnClickListener(searchOpenListener);
        backToMapButton.setOnClickListener(searchCloseListener);
        showRealReachButton.setOnClickListener(realReachListener);
        mapViewHolder = rootView.findViewById(R.id.map_surface_holder);

        // Searches start only after the text has stopped changing for 200 ms. See
        // SearchTextWatcher.
        searchEditText.addTextChangedListener(new SearchTextWatcher(200));

        // Requests the storage, phone-state, Wi-Fi and fine-location permissions at once, and the
        // result goes to LocationPermissionListener. onSameThread delivers the callback on the
        // calling thread.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(new LocationPermissionListener(this))
                .onSameThread()
                .check();

        searchResultList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        searchResultList.setLayoutManager(llm);

        // The list is created here and handed to the adapter. The search code refills it later.
        predictions = new ArrayList<>();
        resultListAdapter = new ResultListAdapter(context, predictions, new NavigationPredictionClickListener(this));

        searchResultList.setAdapter(resultListAdapter);

        connectToUnlockLayout.setOnClickListener(new NavigationBluetoothClickListener(this));

        searchEditText.setOnFocusChangeListener(new NavigationFocusKeyboardListener(this));

        // Shows the autonomy stored from the last battery diagnostic before any live value
        // arrives. The units logic is the same as in onAutonomyChanged.
        final BatteryDiagnosticDataDTO batteryDiagnosticDataDTO = BatteryDiagnosticDataDTO.getFromSharedPreferences();
        if (batteryDiagnosticDataDTO != null && batteryDiagnosticDataDTO.getAutonomy() != null) {
            final int km = batteryDiagnosticDataDTO.getAutonomy();
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        if (getActivity() == null) return;
                        if (recordingLayout == null) return;
                        if (UserSingleton.get().getUser() == null)
                            recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), ((float) km)));
                        else if (!AppHelpers.isMetricUnits())
                            recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_mi), (float) km * .62));
                        else
                            recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), ((float) km)));
                    });
        }
        return rootView;
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // Fixes whose horizontal accuracy is above 10 are ignored. The comparison is negated, so a
        // NaN accuracy is ignored too.
        if (getActivity() == null) return;

        if (!(currentPosition.getHorizontalAccuracy() <= 10)) {
            return;
        }

        // Each accepted fix goes to the record logic, the route registration, autonomy, ride time
        // and calories, in that order.
        NavigationRecordLogic.getInstance().notifyPositionChanged(currentPosition);

        // Converts the map library position into an Android Location with coordinates, altitude
        // and accuracy for the route manager. The provider name is left empty.
        Location routeOnLocationChanged = new Location("");
        routeOnLocationChanged.setLatitude(currentPosition.getCoordinate().getLatitude());
        routeOnLocationChanged.setLongitude(currentPosition.getCoordinate().getLongitude());
        routeOnLocationChanged.setAltitude(currentPosition.getAltitude());
        routeOnLocationChanged.setAccuracy((float) currentPosition.getHorizontalAccuracy());

        RouteRegistrationManager.getInstance().onLocationChanged(routeOnLocationChanged);
        AutonomyManager.getInstance().reportNewSpeedAvailable(currentPosition.getSpeed());
        RideTimeManager.get().reportNewSpeed(true, currentPosition.getSpeed());
        CaloriesManager.get().reportNewLocation(true, currentPosition);
        // The session distance is read right after the managers are updated, so the label reflects
        // this fix.
        final int dist = (int) RouteCountersManager.getInstance().getSessionDistance();

        new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (getActivity() == null) return;
                    distanceText.setText(DistanceHelper.getDistanceUserRelated(dist, UserSingleton.get().getUser().isMetric()));
                    distanceUnitText.setText(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);
                });

        // The position is stored only while a recording is running and not paused.
        if (RouteRegistrationManager.getInstance().isRecording() && !RouteRegistrationManager.getInstance().isPaused()) {
            RouteRegistrationManager.getInstance().addLocation(currentPosition);
        }

        // Keeps the layout's node list for drawing separately. A node is appended only when the
        // list is empty or the new coordinate differs from the last node in latitude or longitude,
        // so repeated identical fixes do not grow the route.
        if (recordingLayout != null && recordingLayout.getRouteRegistrationManager().isRecording() && !recordingLayout.getRouteRegistrationManager().isPaused()) {
            if (recordingLayout.getRouteRegistrationManager().getmListOfNodes().isEmpty() || (recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLongitude() != currentPosition.getCoordinate().getLongitude()
                    || recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLatitude() != currentPosition.getCoordinate().getLatitude())) {
                recordingLayout.getRouteRegistrationManager().getmListOfNodes().add(currentPosition.getCoordinate());
                // Redraws the whole polyline for each new node.
                drawRouteOverlay();
            }
        }
    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI customPOI) {
        // The POI's unique ID divided by 100 gives its index in poiList. For example, ID 305 maps
        // to index 3, and IDs 300 to 399 all map to the same record.
        int poiPosInList = customPOI.getUniqueID() / 100;

        // With no POI data loaded, the selection is ignored.
        if (poiList != null && !poiList.isEmpty()) {
            try {
                final Double poiLongitude, poiLatitude;
                String calloutViewText;

                // Values are read with get(...).toString() and parsed. A missing key or a bad
                // number throws and ends up in the catch below.
                poiLongitude = Double.valueOf(poiList.get(poiPosInList).get("poi_lon").toString());
                poiLatitude = Double.valueOf(poiList.get(poiPosInList).get("poi_lat").toString());
                String poiType = "";

                // Known type strings are matched ignoring case and mapped to localized labels. Any
                // other type leaves the label empty, so the text starts with a line break.
                if (poiList.get(poiPosInList).get("poi_type") != null) {
                    String rawPoiType = poiList.get(poiPosInList).getString("poi_type");
                    if (rawPoiType.equalsIgnoreCase("service center")) {
                        poiType = getString(R.string.poi_service_center);
                    } else if (rawPoiType.equalsIgnoreCase("tube machine")) {
                        poiType = getString(R.string.poi_tube_machine);
                    } else if (rawPoiType.equalsIgnoreCase("bicycle accessories")) {
                        poiType = getString(R.string.poi_bike_accessories);
                    } else if (rawPoiType.equalsIgnoreCase("outlet")) {
                        poiType = getString(R.string.poi_outlet_store);
                    }
                }
                // Builds a multi-line text: type, name, then street, postcode and city, each on
                // its own line.
                calloutViewText = poiType.concat("\n" + poiList.get(poiPosInList).get("poi_name").toString())
                        .concat("\n" + poiList.get(poiPosInList).get("poi_street").toString() + "\n" + poiList.get(poiPosInList).get("poi_postcode").toString() + "\n" + poiList.get(poiPosInList).get("poi_city").toString());
                // Web, email and phone lines are added only when the field exists and is not
                // empty.
                if (poiList.get(poiPosInList).get("poi_url") != null && !poiList.get(poiPosInList).getString("poi_url").isEmpty()) {
                    calloutViewText = calloutViewText.concat("\n" + getString(R.string.poi_callout_internet) + ": " + poiList.get(poiPosInList).getString("poi_url"));
                }
                if (poiList.get(poiPosInList).get("poi_email") != null && !poiList.get(poiPosInList).getString("poi_email").isEmpty()) {
                    calloutViewText = calloutViewText.concat("\n" + getString(R.string.poi_callout_email) + ": " + poiList.get(poiPosInList).getString("poi_email"));
                }
                if (poiList.get(poiPosInList).get("poi_phone") != null && !poiList.get(poiPosInList).getString("poi_phone").isEmpty()) {
                    calloutViewText = calloutViewText.concat("\n" + getString(R.string.poi_callout_phone) + ": " + poiList.get(poiPosInList).getString("poi_phone"));
                }

                // The holder's single callout view is reused, and each selection replaces its
                // content.
                calloutView = mapViewHolder.getCalloutView();
                calloutView.setViewColor(Color.WHITE);

                View myCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_popup, null);
                TextView tooltipTitle = (TextView) myCustomView.findViewById(R.id.tooltip_title);
                TextView tooltipDescription = (TextView) myCustomView.findViewById(R.id.tooltip_description);
                final String finalCalloutViewText = calloutViewText;
                ImageView tooltipNavigation = (ImageView) myCustomView.findViewById(R.id.tooltip_navigation);
                // The tap handler starts at 0.0, 0.0 if there is no manager or position. The line
                // breaks of the callout text are turned into spaces to form the destination name.
                tooltipNavigation.setOnClickListener((View view) -> {
                    Intent selectRouteActivityIntent = new Intent(context, SelectRouteActivity.class);

                    double startLat = 0.0;
                    double startLng = 0.0;
                    if (mapManager != null && mapManager.getCurrentPosition() != null) {
                        startLat = mapManager.getCurrentPosition().getCoordinate().getLatitude();
                        startLng = mapManager.getCurrentPosition().getCoordinate().getLongitude();
                    }
                    calloutView.hide();
                    double[] start =
                            {startLat, startLng};
                    double[] end =
                            {poiLatitude, poiLongitude};

                    selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", start);
                    selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", end);
                    selectRouteActivityIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", finalCalloutViewText.replace("\n", " "));

                    startActivity(selectRouteActivityIntent);
                });

                tooltipDescription.setText(calloutViewText);
                // Makes the web address, email and phone number in the description tappable.
                Linkify.addLinks(tooltipDescription, Linkify.ALL);

                calloutView.setCustomView(myCustomView);

                // Raises the callout by 30 so it sits above the POI icon. It is shown at the
                // parsed coordinates.
                calloutView.setVerticalOffset(30f);
                calloutView.showAtLocation(new SKCoordinate(poiLatitude, poiLongitude), true);

            } catch (Exception ex) {
                // The callout is not shown for incomplete POI data
            }

        }
    }

    @Override
    public void onDataAvailable(String deviceName, String mac, String characteristic, byte[] data) {
        if (recordingLayout != null) {
            renderMapView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDisconnected(String bleDeviceName) {
        if (recordingLayout != null) {
            renderMapView();
        }
    }

    @Override
    public void onDoubleTap(SKScreenPoint point) {
        // Any tap on the map hides an open POI callout.
        if (calloutView != null) {
            calloutView.hide();
        }
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_server_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFindYourBikeLayoutShown() {
        // The unlock prompt takes the place of the ride figures.
        UserInterfaceHelper.show(connectToUnlockLayout);
        UserInterfaceHelper.hide(navigationDataLayout);

        // Asks for the bike location only when online and logged in. The reply comes back to
        // onResponseSuccess or onResponseError.
        if (ConnectionHelper.isConnected(context) && UserSingleton.get().getUser() != null) {
            SecurityLogic.getInstance().getLocationAndStatus(UserSingleton.get().getUser().getUserId(), this);
        }
    }

    /**
     * Called when the map library was already set up before this fragment. It does the same as
     * onLibraryInitialized.
     */
    @Override
    public void onLibraryAlreadyInitialized() {
        drawBikeMarker();

        // The custom current-position view is applied only once the surface exists. Otherwise
        // onSurfaceCreated applies it later.
        if (mapSurfaceView != null)
            mapSurfaceView.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
    }

    @Override
    public void onLibraryInitialized(boolean b) {
        drawBikeMarker();
        if (mapSurfaceView != null)
            mapSurfaceView.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
    }

    @Override
    public void onPause() {
        // Undoes every registration made in onResume, so no callbacks touch this fragment's views
        // while it is paused.
        BusManager.getInstance().unregister(this);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);

        CaloriesManager.get().unregisterListener(this);
        RouteCountersManager.getInstance().unregisterListener(this);
        BikeConnectionLogic.getInstance().removeListener(this);

        if (recordingLayout != null) {
            recordingLayout.unregisterListener(this);
        }

        super.onPause();

        // Saves the panel state and the query into the arguments. getArguments() must be non-null,
        // as set up by newInstance.
        getArguments().putBoolean("ARGS_SEARCH_VISIBLE", searchVisible);
        getArguments().putString("ARG_RESULT_LIST", searchEditText.getText().toString());
        mapViewHolder.onPause();

        if (getActivity() != null) {
            // Lets the screen turn off again. onResume and onResumeFragment set this flag.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResponseError(String requestName, int errorCode) {
        // The error toast is shown only to a logged-in user while the fragment is attached.
        if (UserSingleton.get().getUser() != null && getActivity() != null)
            Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseSuccess(String requestName, String successJsonResponse) {
        if (getActivity() == null) return;
        // Nothing is updated without a current bike or with the fragment detached.
        if (UserSingleton.get().getCurrentBike() == null || UserSingleton.get() == null) return;

        Gson gson = new Gson();
        // Only this request name updates coordinates. Other successful responses just redraw the
        // marker from the stored values.
        if (requestName.equals("securityGetLocationAndStatus")) {
            // The response is an array. Every entry whose bike ID matches the current bike writes
            // its coordinates, so with duplicates the last match wins.
            for (SecurityBikeInfo info : gson.fromJson(successJsonResponse, SecurityBikeInfo[].class)) {
                if (info.getBikeId().equals(UserSingleton.get().getCurrentBike().getId())) {
                    UserSingleton.get().getCurrentBike().setLastLatitude(info.getLatitude());
                    UserSingleton.get().getCurrentBike().setLastLongitude(info.getLongitude());
                }
            }
        }
        drawBikeMarker();
    }

    @Override
    public void onResume() {
        // Registers the listeners that onPause removes, before the map holder resumes.
        BusManager.getInstance().register(this);
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);

        RouteCountersManager.getInstance().registerListener(this);
        BikeConnectionLogic.getInstance().addListener(this);
        CaloriesManager.get().registerListener(this);

        // Redraws the marker and the route, since the map may have lost them while paused.
        if (recordingLayout != null) {
            recordingLayout.registerListener(this);
            drawBikeMarker();
            drawRouteOverlay();
        }

        super.onResume();
        mapViewHolder.onResume();

        if (getActivity() != null) {
            // Keeps the screen on while this page is in the foreground.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // renderMapView runs on every resume, whether or not a bike is connected.
        renderMapView();
    }

    @Override
    public void onResumeFragment() {
        if (getActivity() == null) return;
        ((MainPageActivity) getActivity()).bindToolbarBackground(this);

        if (mapSurfaceView != null) {
            goToCurrentPosition();

            mapSurfaceView.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));

            // The ride figures are shown again only during a recording and not in landscape.
            if (RouteRegistrationManager.getInstance().isRecording() && UserInterfaceHelper.getScreenOrientation(getActivity()) != Configuration.ORIENTATION_LANDSCAPE)
                UserInterfaceHelper.show(navigationDataLayout);
        }

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Registers for autonomy again. AutonomyManager decides whether a repeat registration is
        // added twice.
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);

        renderMapView();

        // The values come from the last onPause. On the first run no key exists, and searchVisible
        // keeps its current value.
        if (getArguments().containsKey("ARGS_SEARCH_VISIBLE")) {
            searchVisible = (boolean) getArguments().get("ARGS_SEARCH_VISIBLE");
        }
        // A saved non-empty query is searched again, so the result list is rebuilt after returning
        // to the page.
        if (getArguments().containsKey("ARG_RESULT_LIST") && !((String) getArguments().get("ARG_RESULT_LIST")).isEmpty()) {
            runOneLineSearch((String) getArguments().get("ARG_RESULT_LIST"));
        }

        searchLayout.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSingleTap(SKScreenPoint point) {
        if (calloutView != null) {
            calloutView.hide();
        }
    }

    @Override
    public void onStartRecordingLayoutShow() {
        UserInterfaceHelper.hide(
                connectToUnlockLayout,
                navigationDataLayout
        );
    }

    @Override
    public void onStopPauseRecordingLayoutShow() {
        UserInterfaceHelper.hide(connectToUnlockLayout);

        // The ride figures appear only in portrait, matching onResumeFragment.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) != Configuration.ORIENTATION_LANDSCAPE)
            UserInterfaceHelper.show(navigationDataLayout);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // get the instance of the map surface from the map holder
        mapSurfaceView = mapHolder.getMapSurfaceView();

        // Sets a flat 2D map with zoom and rotation allowed, no heading mode, no following, and
        // zoom limited from 0 to 20.
        SKMapSettings mapSettings = mapSurfaceView.getMapSettings();
        mapSettings.setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSettings.setMapZoomingEnabled(true);
        mapSettings.setMapRotationEnabled(true);
        mapSettings.setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSettings.setFollowPositions(false);
        mapSettings.setZoomLimits(0, 20);

        // Moves to the rider only if a position is already known. mapManager itself must be set
        // before this runs.
        if (mapManager.getCurrentPosition() != null) {
            mapSurfaceView.animateToLocation(mapManager.getCurrentPosition().getCoordinate(), 500);
        }

        // set this fragment to listen to zoom events of the map
        mapHolder.setZoomListener(this);

        //set the fragment as a point of interest listener
        mapHolder.setPoiListener(this);

        //listen to touch events for the map surface
        mapSurfaceView.setOnTouchListener(this);

        //set fragment to listen to map tap actions
        mapHolder.setMapTapListener(this);

        // The check always passes because the field was assigned above. The pulse animation lasts
        // 1000 ms in and 1000 ms out and repeats.
        if (mapSurfaceView != null) {
            SKPulseAnimationSettings pulseAnimation = new SKPulseAnimationSettings();
            pulseAnimation.setContinuous(true);
            pulseAnimation.setDuration(1000);
            pulseAnimation.setDurationOut(1000);
            pulseAnimation.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);

            // Hides the library's own current-position icon and uses the custom inflated view with
            // the pulse instead.
            mapSurfaceView.showCurrentPositionIconForCcp(false);
            mapSurfaceView.setCurrentPositionIconPulseAnimation(pulseAnimation);

            mapSurfaceView.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
        }
        greyScaleMapStyle();
        // Starts the new surface empty. The marker and route come back through drawBikeMarker and
        // drawRouteOverlay on the next resume, attach or library callback.
        clearOverlays();
    }

    @Override
    public void onUpdateCaloriesData(double bikeDistance, double bikeTime, double moveTime, double totalMoveAverage) {
        // A negative average is ignored. The speed unit label changes only when a user is logged
        // in.
        if (totalMoveAverage >= 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getActivity() == null) return;

                avgSpeedText.setText(getString(R.string.double_one_precision, totalMoveAverage));
                //We need to set a label for the user (imperial/metric units)
                if (UserSingleton.get().getUser() != null) {
                    speedUnitText.setText(AppHelpers.isMetricUnits() ? R.string.speed_unit_km : R.string.speed_unit_mi);
                }
            });
        }
    }

    /**
     * Does nothing until a current position is known, because results are bounded and sorted
     * around it.
     */
    public void runOneLineSearch(String query) {
        if (mapManager == null || mapManager.getCurrentPosition() == null)
            return;

        // Limits results to a box one degree each way around the rider. For example, a position of
        // 45.0, 9.0 gives southwest 44.0, 8.0 and northeast 46.0, 10.0.
        LatLng northeast = new LatLng(mapManager.getCurrentPosition().getCoordinate().getLatitude() + 1, mapManager.getCurrentPosition().getCoordinate().getLongitude() + 1);
        LatLng southwest = new LatLng(mapManager.getCurrentPosition().getCoordinate().getLatitude() - 1, mapManager.getCurrentPosition().getCoordinate().getLongitude() - 1);

        // Each query uses a new session token.
        final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        RectangularBounds bounds = RectangularBounds.newInstance(southwest, northeast);
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationRestriction(bounds)
                .setSessionToken(token)
                .setQuery(query)
                .build();

        ApplicationSingleton.getApplication().getPlacesClient().findAutocompletePredictions(request).addOnSuccessListener(
                (response) -> {
                    List<AutocompletePrediction> predictionList = new ArrayList<>();
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        predictionList.add(prediction);
                    }
                    // The old results are cleared before the text check, so a reply that arrives
                    // after the field was emptied leaves the list empty.
                    predictions.clear();
                    if (searchEditText.getText().length() == 0) return;
                    predictions.addAll(predictionList);
                    // Results are sorted by the adapter relative to the current coordinate before
                    // the list is refreshed.
                    resultListAdapter.sort(mapManager.getCurrentPosition().getCoordinate());
                    resultListAdapter.notifyDataSetChanged();
                }
        ).addOnFailureListener((exception) -> {
            // Only ApiException failures show the toast. Other failures are ignored silently.
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_server_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConnected() {
        if (recordingLayout != null) {
            renderMapView();
        }
    }

    @Override
    public void onConnectionFailed() {
        //Do nothing
    }

    @Override
    public void onDisconnected(String bleDeviceName, int connectionStateOnDisconnect) {
        if (recordingLayout != null) {
            renderMapView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the context with the application context. See the note on the context field for
        // why the order of the two onAttach calls matters.
        context = activity.getApplicationContext();
    }

    @Override
    public void onServiceDiscovered() {
        //NOT USEFUL
    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skpoiCluster) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener) {

    }

    @Override
    public void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener) {

    }

    @Override
    public void writeSetStatusAntitheft(String setStatusAntiTheft) {

    }

    @Override
    public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener) {

    }

    @Override
    public void onRPMUpdate(double v) {

    }

    @Override
    public void onRequestNotSupported(boolean bySoftware) {
        // NOT USEFUL
    }

    @Override
    public void onRequestWriteGenericError(int requestTypeId, String characteristicError) {
        //NOT USEFUL
    }

    @Override
    public void onRequestWriteSuccess(String characteristic) {
        //NOT USEFUL
    }

    @Override
    public void onResponseParsed(String requestName, Object result) {
        // NOT USEFUL
    }

    /**
     * Runs the search once the text has not changed for the given delay.
     */
    private class SearchTextWatcher implements TextWatcher {
        private int delayMillis;
        /**
         * Created in onCreateView, so it uses the UI thread's looper, and the posted search runs
         * on the UI thread.
         */
        final Handler handler = new Handler();

        SearchTextWatcher(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Searches only when online. An empty text clears the results instead of
                    // querying, and being offline only shows a toast.
                    if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                        if (charSequence.length() > 0) {
                            runOneLineSearch(charSequence.toString());
                        } else {
                            predictions.clear();
                            resultListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Removes every pending callback of this handler. For example, typing "a", "ab" and
            // "abc" 100 ms apart runs only the search for "abc", 200 ms after the last key.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, delayMillis);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
