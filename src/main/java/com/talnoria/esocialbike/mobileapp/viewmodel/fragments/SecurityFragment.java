/*
 * Shows the user's bikes on a map for the anti-theft screen and keeps that map current. A
 * location-and-status request to SecurityLogic comes back through onResponseSuccess, which parses
 * the bike list. Once the map surface exists, refreshMap draws accuracy circles, coloured pointers
 * and, for alarms, a red track with start and end markers, and a tap on a marker fills a details
 * panel from markerInfos. Two one-shot CountDownTimers repeat that request after 90 s, or after 30
 * s while a bike is in alarm, and each refresh or server error starts the right one again.
 * Meanwhile the Google API client connects in onResume, the location settings and fine-location
 * permission are checked, and each fix of 10 m or better is stored as JSON under GPS_POSITION. Bus
 * events for connection changes, alarms and sent positions update the header or fetch the status
 * again, and onPause stops the client, the bus and both timers.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.util.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.BikeInAlarmEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnPositionSendInSaveRTData;
import com.talnoria.esocialbike.mobileapp.interfaces.UpdateAntitheftStatusListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.MarkerInfo;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.AlarmPositionDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GpsPosition;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.os.SettingsHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityHistoryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.LocationSettingsDisabledDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKCircle;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.map.SKPolyline;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the network, location, map and alarm callbacks itself, so every result lands on this
 * one object and its shared fields. The host activity must be a SecurityActivity, because the
 * location-settings dialog casts getActivity() to it.
 */
public class SecurityFragment extends Fragment implements VolleyResponseListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        UpdateAntitheftStatusListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>,
        SecurityActivity.OnAlarmEventListener,
        SKMapSurfaceCreatedListener,
        SKAnnotationListener {

    public static final String TAG = SecurityFragment.class.getSimpleName();

    /**
     * Shared by the settings check and the update registration; it asks for high-accuracy fixes
     * every 1000 ms, and never faster than 1000 ms.
     */
    private static final LocationRequest locationRequest =
            LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000)
                    .setFastestInterval(1000);

    private RelativeLayout mapContainer ;
    private TextView descriptionText, bikeModelText, userNameText;
    private ImageView lockImage, batteryImage, backgroundImage;
    private RelativeLayout markerInfoLayout, notConnectedLayout, lastUpdateBox;
    private FloatingActionButton routeHistoryButton;

    /**
     * Details for the panel, keyed by annotation unique ID; each successful status response
     * replaces it with an empty map, refreshMap fills it, and both markers of one alarm track
     * point to the same entry.
     */
    private Map<Integer, MarkerInfo> markerInfos ;
    /**
     * Bike list from the last successful status response; it stays null until one arrives, which
     * keeps onSurfaceCreated from drawing.
     */
    private SecurityBikeInfo[] bikeInfos;

    private SKMapViewHolder mapHolder;
    private SKMapSurfaceView mapSurfaceView;

    /**
     * Accuracy circle per bike, keyed by bike ID, so the next refresh can clear that bike's
     * previous circle before it adds a new one.
     */
    private Map<String, SKCircle> circles = new HashMap<>();
    /**
     * Created up front so the response callbacks can call isShowing() on it without a null test.
     */
    private ProgressDialog progressDialog = ProgressDialog
            .newInstance(com.talnoria.esocialbike.mobileapp.R.string.add_bike_please_wait);

    /**
     * One-shot timers: onTick does nothing and onFinish sends a single status request, so polling
     * goes on only because refreshMap and onResponseError start a timer again.
     */
    private CountDownTimer normalRefreshTimer;
    private CountDownTimer alarmRefreshTimer;

    private GoogleApiClient googleApiClient;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Last device fix, set in onConnected and onLocationChanged and sent with an alarm report;
     * latitude and longitude stay 0 and timestamp, in seconds, stays null until a fix arrives.
     */
    private double latitude;
    private double longitude;
    private Long timestamp;

    private boolean permissionDenied;

    private TextView lastUpdateDateText;

    /**
     * Factory that attaches the given arguments before the fragment is added.
     */
    public static SecurityFragment newInstance(Bundle arguments) {
        SecurityFragment fragment = new SecurityFragment();

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up what outlives the view: the API client, the settings request and both poll
        // timers; the dialog check also runs here, before any view exists.
        super.onCreate(savedInstanceState);

        // this fragment contributes to the options menu of the actionBar
        setHasOptionsMenu(true);

        // Built once per fragment instance; onResume connects it and onPause disconnects it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Must run before any connect, because checkLocationSettings, called from onConnected,
        // reads locationSettingsRequest.
        buildLocationSettingsRequest();

        showLocationSettingsDialogIfNeeded();

        // 90000 ms in total with 45000 ms ticks, and the ticks are ignored. Example: started at
        // t=0, it ticks near 45 s and does nothing, then sends one request at 90 s; the response
        // path then starts a timer again.
        normalRefreshTimer = new CountDownTimer(90000, 45000) {
            @Override
            public void onTick(long l) { /*NOP*/ }

            @Override
            public void onFinish() {
                SecurityLogic.getInstance().getLocationAndStatus(
                        AppHelpers.getUserId(), SecurityFragment.this);
            }
        };

        // Same one-shot shape at 30 s, used while any bike is in alarm, so the track updates three
        // times as often as in the normal cycle.
        alarmRefreshTimer = new CountDownTimer(30000, 15000) {
            @Override
            public void onTick(long l) { /*NOP*/ }

            @Override
            public void onFinish() {
                SecurityLogic.getInstance().getLocationAndStatus(
                        AppHelpers.getUserId(), SecurityFragment.this);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_security, container, false);

        //Map
        mapHolder = (SKMapViewHolder) rootView.findViewById(R.id.map_surface_holder);
        // The map surface is created asynchronously; drawing waits for onSurfaceCreated, which
        // sets mapSurfaceView.
        mapHolder.setMapSurfaceCreatedListener(this);
        mapHolder.setMapAnnotationListener(this);
        mapContainer = (RelativeLayout) rootView.findViewById(R.id.mapContainer) ;

        //Description
        descriptionText = (TextView) rootView.findViewById(R.id.securityDescription);
        bikeModelText = (TextView) rootView.findViewById(R.id.bikeModelName);
        userNameText = (TextView) rootView.findViewById(R.id.userName);

        lockImage = (ImageView) rootView.findViewById(R.id.lockImg);
        batteryImage = (ImageView) rootView.findViewById(R.id.chargeBatteryImg);

        backgroundImage = (ImageView) rootView.findViewById(R.id.backgroundImageToolbar);
        markerInfoLayout = (RelativeLayout) rootView.findViewById(R.id.markerInfo);

        lastUpdateBox = (RelativeLayout) rootView.findViewById(R.id.last_update_box);
        lastUpdateDateText = (TextView) rootView.findViewById(R.id.last_update_date);

        notConnectedLayout = (RelativeLayout) rootView.findViewById(R.id.security_not_connected_layout);

        routeHistoryButton = (FloatingActionButton) rootView.findViewById(R.id.routeHistoryIcon);

        // Locked or not-locked text needs a plus bike connected over Bluetooth and a current bike;
        // with no current bike the layout text stays as inflated, and any other case gets the
        // not-connected text.
        if(DataLoggerLogic.get().isBikePlus() && BTConnectionManager.isBikeConnected()) {
            BikeEntity currentBike = UserSingleton.get().getCurrentBike();
            if(currentBike != null) {
                if(currentBike.isAntitheftOn()) {
                    descriptionText.setText(R.string.security_description_locked);
                } else {
                    descriptionText.setText(R.string.security_description_not_locked);
                }
            }
        } else {
            descriptionText.setText(R.string.security_description_not_connected);
        }

        routeHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SecurityHistoryActivity.class);
                startActivity(intent);
            }
        });

        markerInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //don't propagate click with markerInfo open
            }
        });



        lastUpdateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //don't propagate click with markerInfo open
                //Do nothing
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting the client leads to onConnected, then the settings check, the permission
        // request and location updates, in that order.
        mapHolder.onResume();
        googleApiClient.connect();

        // Sends an immediate request; the timer started below gives the next one, so a resume does
        // not wait the full 30 or 90 s.
        requestLocationAndStatus();
        // Registered after the request; bus events reach this fragment only between here and
        // onPause.
        BusManager.getInstance().register(this);

        // The stored alarm flag picks the rate on resume; refreshMap then switches timers by the
        // alarm state it fetched.
        if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
            if (alarmRefreshTimer != null)
                alarmRefreshTimer.start();
        } else {
            if (normalRefreshTimer != null)
                normalRefreshTimer.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Records whether this screen is attached; onDetach clears it again.
        LifecycleManager.get().setSecurityFragmentAttached(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LifecycleManager.get().setSecurityFragmentAttached(false);
    }

    /**
     * Builds the {@link LocationSettingsRequest} used to check whether the device location
     * settings are satisfied.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Uses the same high-accuracy request as the updates, so the check covers exactly the
        // fixes this screen will ask for.
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(false);
        locationSettingsRequest = builder.build();
    }

    /**
     * Checks the location settings configuration of the device.
     */
    protected void checkLocationSettings() {
        // Runs from onConnected, since the client must be connected; the result comes back to
        // onResult on this fragment.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        googleApiClient,
                        locationSettingsRequest
                );
        result.setResultCallback(this);
    }

    // Interface for Bike in alarm
    @Override
    public void onInAlarm(boolean isInAlarm) {
        // true only applies the red overlay; false restores the default background and the blue
        // button tint and hides both info panels.
        if (isInAlarm) {
            showAlarmOverlay();
        } else {
            backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.esb_bg_overlay));
            routeHistoryButton.setBackgroundTintList(getResources().getColorStateList(R.color.color_esb_blue));
            markerInfoLayout.setVisibility(View.GONE);
            lastUpdateBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume step by step: client, bus and both timers. A response that still arrives
        // later starts no timer, because refreshMap and onResponseError check isResumed().
        googleApiClient.disconnect();
        BusManager.getInstance().unregister(this);
        if (alarmRefreshTimer != null) {
            alarmRefreshTimer.cancel();
        }

        if (normalRefreshTimer != null) {
            normalRefreshTimer.cancel();
        }
        super.onPause();
        mapHolder.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The surface may never have been created, hence the null check; the drawn items are
        // cleared before the holder reference is dropped.
        if(mapSurfaceView != null) {
            mapSurfaceView.clearAllOverlays();
            mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        }
        mapHolder = null;
    }

    // Bus events
    @Subscribe
    public void onPositionSendInSaveRTData(OnPositionSendInSaveRTData event) {
        // A position sent to the server triggers a fresh status fetch, so the map shows the new
        // data.
        requestLocationAndStatus();
    }

    @Subscribe
    public void onBikeInAlarmEventReceived(BikeInAlarmEvent event) {
        // The overlay shows at once. The alarm is reported to the server only with a current bike,
        // an attached activity, network access and a sequence number in the event; it carries the
        // bike's antitheft flag, the alarm flag true, the last device fix and the event's cause.
        // Both the success and the error callback then fetch the status again.
        if (event.isInAlarm) {
            showAlarmOverlay();
            if(UserSingleton.get().getCurrentBike() != null && getActivity() != null) {
                if (ConnectionHelper.isConnected(getActivity())) {
                    if (event.sequenceNumber != null) {
                        SecurityLogic.getInstance()
                                .updateAntitheftStatus(UserSingleton.get().getCurrentBike().isAntitheftOn(), true,
                                        latitude, longitude, timestamp,
                                        UserSingleton.get().getCurrentBike().getBtName(),
                                        event.sequenceNumber, event.alarmCause, this);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onConnectionStateChanged(ConnectionStateEvent event) {
        // Only plus bikes react; for any other bike the event is ignored. Both panels are hidden
        // first, because their contents may no longer match the new state.
        if (DataLoggerLogic.get().isBikePlus()) {
            markerInfoLayout.setVisibility(View.GONE);
            lastUpdateBox.setVisibility(View.GONE);
            switch (event.connectionState) {
                // On connect the header goes back to the locked or not-locked text; with no
                // current bike it falls to not locked.
                case "CONNECTED":
                    showLocationSettingsDialogIfNeeded();
                    BikeEntity bike = UserSingleton.get().getCurrentBike();
                    if (bike != null && bike.isAntitheftOn()) {
                        descriptionText.setText(R.string.security_description_locked);
                    } else {
                        descriptionText.setText(R.string.security_description_not_locked);
                    }

                    // The dialog helper saves its shown flag right after showing, so this second
                    // call cannot show a second dialog in the same pass.
                    if(bike != null && bike.isPlus()) {
                        showLocationSettingsDialogIfNeeded();
                    }

                    // The status is only fetched with network access; otherwise the map keeps the
                    // last response.
                    if(ConnectionHelper.isConnected(getActivity())) {
                        requestLocationAndStatus();
                    }
                    break;
                case "DISCONNECTED":
                    // Redraws the last response with the disconnected colours, grey or not-used,
                    // without a new fetch.
                    descriptionText.setText(R.string.security_description_not_connected);
                    if (mapHolder != null && isAdded()) {
                        refreshMap();
                    }
                    break;
            }
        }
    }

    /**
     * Calls persistence layer to request updated bikes info to Server side
     */
    private void requestLocationAndStatus() {
        SecurityLogic.getInstance().getLocationAndStatus(UserSingleton.get().getUser().getUserId(), this);
    }

    @Override
    public void onResponseParsed(String requestSentName, Object responseParsed) {

    }

    @Override
    public void onResponseSuccess(String requestSentName, String response) {
        // The dialog is dismissed for any request name, before the name is checked.
        if (progressDialog.isShowing())
            progressDialog.dismissAllowingStateLoss();

        Gson gson = new Gson();

        if (requestSentName.equals("securityGetLocationAndStatus")) {
            // The body is a JSON array of bikes; Gson builds a new bikeInfos, which replaces the
            // previous list.
            bikeInfos = gson.fromJson(response, SecurityBikeInfo[].class);

            // A success hides the error layout that onResponseError may have shown and brings the
            // map back.
            notConnectedLayout.setVisibility(View.INVISIBLE);

            if (mapHolder != null) {
                mapHolder.setVisibility(View.VISIBLE);
            }

            // Emptied before refreshMap, so details from the previous response cannot match the
            // new annotations.
            markerInfos = new HashMap<>();

            // If the surface is not ready yet, onSurfaceCreated draws this list later, because
            // bikeInfos is now set.
            if (mapSurfaceView != null && isAdded()) {
                refreshMap();
            }
        } else if (requestSentName.equals("securityGetSettings")) {
            // The parsed settings are passed to the settings screen as the GET_SETTINGS_RESPONSE
            // extra.
            SecuritySettingsResponse securitySettingsResponse =
                    gson.fromJson(response, SecuritySettingsResponse.class);

            Intent intent = new Intent(getActivity(), NewSecuritySettingsActivity.class);
            intent.putExtra("GET_SETTINGS_RESPONSE", securitySettingsResponse);
            startActivity(intent);
        }
    }

    @Override
    public void onResponseError(String requestSentName, int errorCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (requestSentName.equals("securityGetLocationAndStatus")) {
            // The error image is shown in place of the map. The poll goes on, at the rate that the
            // stored alarm flag gives, as onResume starts it.
            mapContainer.setBackgroundResource(R.drawable.security_server_error);
            notConnectedLayout.setVisibility(View.VISIBLE);

            if (mapHolder != null) {
                mapHolder.setVisibility(View.INVISIBLE);
            }

            // Cancel followed by start restarts the chosen timer from its full 30 or 90 s; a
            // paused screen gets no restart.
            CountDownTimer pollTimer = DiagnosticDataPreferences.get().isABikeInAlarm() ? alarmRefreshTimer : normalRefreshTimer;
            pollTimer.cancel();
            if (isResumed()) {
                pollTimer.start();
            }

        } else if (requestSentName.equals("securityGetSettings")) {
            // A failed settings request only shows a no-network toast, and only while an activity
            // is attached.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onUpdateAntitheftResponseSuccess(String response) {
        // Both outcomes of the antitheft update fetch the status again, so the map shows what the
        // server now holds.
        requestLocationAndStatus();
    }

    @Override
    public void onUpdateAntitheftResponseError(String requestName, int statusCode) {
        requestLocationAndStatus();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Seeds the position before any update arrives. It stays unset when the provider has no
        // last fix, or while fine location is not granted yet (requestUpdates asks for it).
        Location location = null;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Location time is in milliseconds; dividing by 1000 gives seconds, e.g. 1234567 ms
            // becomes 1234 s.
            timestamp = location.getTime() / 1000L;
        }
        // The settings check follows whether or not a last fix existed.
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes worse than 10 m are dropped, so the stored position only changes on a precise fix,
        // and only while there is a current bike to store it for.
        if(location.getAccuracy() <= 10 && UserSingleton.get().getCurrentBike() != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            timestamp = location.getTime() / 1000L;

            Double lat, lng;

            lat = latitude;
            lng = longitude;

            // Stored as JSON under GPS_POSITION with the current bike's serial and the fix time in
            // seconds, overwriting the previous position.
            GpsPosition gpsPosition = new GpsPosition();

            gpsPosition.setTimestamp(timestamp);
            gpsPosition.setBikeId(UserSingleton.get().getCurrentBike().getBikeSerial());
            gpsPosition.setLatitude(lat);
            gpsPosition.setLongitude(lng);

            String bikePosition = new Gson().toJson(gpsPosition);

            SharedPreferenceManager.get().save("GPS_POSITION", bikePosition);
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        // SUCCESS and RESOLUTION_REQUIRED both go on to the permission request, and no resolution
        // dialog is started; SETTINGS_CHANGE_UNAVAILABLE or any other code leaves updates off.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                requestUpdates();
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Asks for fine location through Dexter; only when it is granted is this fragment registered
     * for fixes at the request's 1 s interval, and a refusal only sets permissionDenied. A
     * rationale request is continued at once, so no explanation is shown before the system prompt,
     * and onSameThread delivers the listener on the calling thread.
     */
    public void requestUpdates() {
        final SecurityFragment self = this;
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {
                            permissionDenied = false;
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, self);
                        } else {
                            permissionDenied = true;
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    protected void setGrayScaleMapStyle(SKMapSurfaceView mapView) {
        // Loads grayscalestyle.json from the grayscalestyle folder under the map resources path
        // and applies it to the given view.
        SKMapViewStyle skMapViewStyle = new SKMapViewStyle( SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() +
                "grayscalestyle/", "grayscalestyle.json" );
        mapView.getMapSettings().setMapStyle( skMapViewStyle );
    }

    // Map handling.
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // From here on refreshMap can draw, and a response that arrived before the surface existed
        // is drawn now. The device's own position marker is turned off, so only bike positions
        // appear.
        this.mapSurfaceView = mapHolder.getMapSurfaceView();
        setGrayScaleMapStyle(this.mapSurfaceView);
        this.mapSurfaceView.getMapSettings().setCurrentPositionShown(false);

        if (bikeInfos != null && isAdded()) {
            refreshMap();
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        // Centres on the tapped marker, then fills and shows the details panel for it.
        mapSurfaceView.animateToLocation(skAnnotation.getLocation(), 500);
        showMarkerInfo(skAnnotation);
    }

    // Utility functions.
    private void refreshMap() {
        // Redraws the whole map from bikeInfos: for each bike a circle, then either an alarm track
        // with markers or one pointer, with its details recorded in markerInfos. Afterwards it
        // sets the alarm header, switches the poll timers and moves the camera. Nothing is drawn
        // until onSurfaceCreated has set the surface.
        if(mapSurfaceView == null) {
            return;
        }

        // Running identifier for each annotation added in this pass, starting from 0 on every
        // refresh.
        Integer identifierAnnotation = 0;
        SKAnnotation endAlarmAnnotation = null;
        SKAnnotation startAlarmAnnotation = null;

        // Summary values gathered over all bikes and used after the loop for the alarm header and
        // timer, the toast for bikes without coordinates and the final camera move.
        boolean isInAlarm = false;
        boolean gpsDataNotAvailable = false;
        int numberOfAlarms = 0;
        String alarmBikeNickName = "";

        List<SKAnnotation> annotations = new ArrayList<>();

        if(mapSurfaceView != null) {
            // Each refresh starts from an empty map, so every call redraws the full list.
            this.mapSurfaceView.clearAllOverlays();
            this.mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        }

        if(bikeInfos != null) {
            for(SecurityBikeInfo securityBikeInfo : bikeInfos) {
                SKCircle oldCircle = circles.get(securityBikeInfo.getBikeId());

                if(oldCircle != null) {
                    mapSurfaceView.clearOverlay(oldCircle.getIdentifier());
                    circles.remove(securityBikeInfo.getBikeId());
                }

                // Circles are drawn only for bikes not in alarm that report accuracy and both
                // coordinates; the radius is the accuracy truncated to an int, e.g. 12.7 becomes
                // 12.
                if(!securityBikeInfo.isAlarmOn() && securityBikeInfo.getAccuracy() != null && securityBikeInfo.getLatitude() != null && securityBikeInfo.getLongitude() != null) {
                    SKCircle skCircle = new SKCircle();
                    skCircle.setRadius(securityBikeInfo.getAccuracy().intValue());
                    skCircle.setOutlineSize(0);

                    boolean isInUse = securityBikeInfo.isInUse();
                    boolean isAntitheftOn = securityBikeInfo.isAntitheftOn();
                    int colorResId;

                    // Connected and in use gives deep blue with antitheft on and sky blue with it
                    // off; not connected and in use gives grey; a bike not in use always gets the
                    // not-used colour. The pointer layouts below follow the same table.
                    if (BTConnectionManager.isBikeConnected()) {
                        if (isAntitheftOn) {
                            if(isInUse) {
                                colorResId = R.color.color_esb_deep_30;
                            } else {
                                colorResId = R.color.security_not_used_bike_30;
                            }
                        } else if(isInUse) {
                            colorResId = R.color.color_esb_sky_30;
                        } else {
                            colorResId = R.color.security_not_used_bike_30;
                        }
                    } else {
                        if(isInUse) {
                            colorResId = R.color.esb_not_connected_security_grey_30;
                        } else {
                            colorResId = R.color.security_not_used_bike_30;
                        }
                    }

                    // The resolved ARGB int becomes the RGBA float array that setColor takes.
                    float[] color = colorToFloatArray(ContextCompat.getColor(getActivity(), colorResId));

                    skCircle.setColor(color);
                    skCircle.setCircleCenter(new SKCoordinate(securityBikeInfo.getLatitude().floatValue(), securityBikeInfo.getLongitude().floatValue()));

                    mapSurfaceView.addCircle(skCircle);

                    circles.put(securityBikeInfo.getBikeId(), skCircle);
                }

                // With Bluetooth off, an in-use entry for the current bike replaces the header
                // with a text that names its nickname.
                if(!BTConnectionManager.isBikeConnected() && securityBikeInfo.isInUse() && UserSingleton.get().getCurrentBike() != null && securityBikeInfo.getBikeId().equals(UserSingleton.get().getCurrentBike().getId())) {
                    descriptionText.setText(Html.fromHtml(String.format(getString(R.string.security_description_not_connected_not_inuse), securityBikeInfo.getBikeNickname())));
                }

                // isInAlarm is not reset inside the loop, so once one bike is in alarm, each later
                // bike with alarm positions also takes the track branch.
                if(securityBikeInfo.isAlarmOn()) {
                    isInAlarm = true;
                    alarmBikeNickName = securityBikeInfo.getBikeNickname();
                }

                // A bike without coordinates gets no marker; it is flagged for the toast and
                // skipped, and its circle test above has already failed too.
                if(securityBikeInfo.getLatitude() == null || securityBikeInfo.getLongitude() == null){
                    gpsDataNotAvailable = true;
                    continue;
                }

                // The track branch needs the alarm flag and at least one alarm position; all four
                // extreme trackers start at the first position.
                if (isInAlarm && securityBikeInfo.getAlarmPositions() != null && !securityBikeInfo.getAlarmPositions().isEmpty()) {
                    SKCoordinate nodeMin = new SKCoordinate(((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLatitude().floatValue(), ((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLongitude().floatValue());
                    SKCoordinate nodeMax = new SKCoordinate(((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLatitude().floatValue(), ((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLongitude().floatValue());
                    SKCoordinate nodeMin0 = new SKCoordinate(((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLatitude().floatValue(), ((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLongitude().floatValue());
                    SKCoordinate nodeMax0 = new SKCoordinate(((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLatitude().floatValue(), ((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(0)).getLongitude().floatValue());
                    List<SKCoordinate> skPolylineNodes = new ArrayList<>();

                    // the alarm annotations are tracked per bike
                    startAlarmAnnotation = null;
                    endAlarmAnnotation = null;

                    // Example: positions A, A, B. At i=0 A is kept and gets the start marker, at
                    // i=1 the repeat of A is skipped, and at i=2 B gets the end marker and is
                    // kept, so the track is A to B. With a single position only the end marker is
                    // added, and the track has one node.
                    for (int i = 0; i < securityBikeInfo.getAlarmPositions().size(); i++) {
                        SKCoordinate entry = new SKCoordinate(((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(i)).getLatitude().floatValue(), ((AlarmPositionDTO) securityBikeInfo.getAlarmPositions().get(i)).getLongitude().floatValue());

                        // The last position gets the end marker even when it repeats the one
                        // before it.
                        if (i == securityBikeInfo.getAlarmPositions().size() - 1) {
                            endAlarmAnnotation = addAnnotation( identifierAnnotation, getAnnotationLayout(true), new double[] {entry.getLatitude(), entry.getLongitude()});
                            annotations.add(endAlarmAnnotation);
                            identifierAnnotation++;
                        }

                        // A position equal to the previous kept node is skipped for the track and
                        // the start marker.
                        if(!skPolylineNodes.isEmpty()) {
                            SKCoordinate lastEntry = (SKCoordinate) AppHelpers.getFromEndList(skPolylineNodes, 1);
                            if (lastEntry.getLongitude() == entry.getLongitude() && lastEntry.getLatitude() == entry.getLatitude()) {
                                continue;
                            }
                        }

                        skPolylineNodes.add(entry);

                        // i == 0 is always kept, since the node list is still empty then; the
                        // start marker is left out when there is only one position, so the end
                        // marker alone marks it.
                        if (i == 0 && securityBikeInfo.getAlarmPositions().size() != 1) {
                            startAlarmAnnotation = addAnnotation(identifierAnnotation, getAnnotationLayout(false), new double[] {entry.getLatitude(), entry.getLongitude()});
                            annotations.add(startAlarmAnnotation);
                            identifierAnnotation++;
                        }

                        // nodeMin ends at the highest latitude, nodeMax at the lowest, nodeMin0 at
                        // the highest longitude and nodeMax0 at the lowest.
                        if (entry.getLatitude() > nodeMin.getLatitude())
                            nodeMin = entry;

                        if (entry.getLatitude() < nodeMax.getLatitude())
                            nodeMax = entry;

                        if (entry.getLongitude() > nodeMin0.getLongitude())
                            nodeMin0 = entry;

                        if (entry.getLongitude() < nodeMax0.getLongitude())
                            nodeMax0 = entry;
                    }

                    // The corners are rebuilt as (highest latitude, lowest longitude) and (lowest
                    // latitude, highest longitude). Example: kept nodes (41.0, 2.3) and (41.2,
                    // 2.0) give corners (41.2, 2.0) and (41.0, 2.3).
                    nodeMin = new SKCoordinate(nodeMin.getLatitude(), nodeMax0.getLongitude());
                    nodeMax = new SKCoordinate(nodeMax.getLatitude(), nodeMin0.getLongitude());
                    SKBoundingBox bbox = new SKBoundingBox(nodeMin, nodeMax);

                    // Red line and red outline, both 8 wide, with the fixed identifier 9999 for
                    // every track.
                    SKPolyline alarmPolyline = new SKPolyline();
                    alarmPolyline.setColor(colorToFloatArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));
                    alarmPolyline.setLineSize(8);
                    alarmPolyline.setIdentifier(9999);
                    alarmPolyline.setNodes(skPolylineNodes);
                    alarmPolyline.setOutlineSize(8);
                    alarmPolyline.setOutlineColor(colorToFloatArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));

                    this.mapSurfaceView.addPolyline(alarmPolyline);

                    // The camera fits the track with 20, 20, 40 and 20 dp of padding, each
                    // converted to pixels.
                    this.mapSurfaceView.fitBoundingBox(
                            bbox,
                            UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                            UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                            UserInterfaceHelper.fromDpToPx(getActivity(), 40),
                            UserInterfaceHelper.fromDpToPx(getActivity(), 20));

                    // Both track markers share one MarkerInfo, always flagged ALARM_ON, so a tap
                    // on either shows the same alarm panel; a missing battery status falls back to
                    // ND.
                    MarkerInfo markerInfo = new MarkerInfo();
                    markerInfo.setBikeModel(securityBikeInfo.getBikeModelName());
                    markerInfo.setBikeNickname(securityBikeInfo.getBikeNickname());
                    markerInfo.setBikeBrandName(securityBikeInfo.getBikeBrandName());
                    markerInfo.setBatteryStatus(securityBikeInfo.getBatteryStatus() != null ? securityBikeInfo.getBatteryStatus() : "ND");
                    markerInfo.setBikeOwnerName(securityBikeInfo.getLastUserName());

                    markerInfo.setInUse(securityBikeInfo.isInUse());

                    if (securityBikeInfo.getLastUpdateDate() != null) {
                        markerInfo.setLastUpdateDate(securityBikeInfo.getLastUpdateDate());
                    }

                    markerInfo.setAntitheftStatus(MarkerInfo.AntitheftStatuses.ALARM_ON);

                    if(endAlarmAnnotation != null) {
                        markerInfos.put(endAlarmAnnotation.getUniqueID(), markerInfo);
                    }

                    if(startAlarmAnnotation != null) {
                        markerInfos.put(startAlarmAnnotation.getUniqueID(), markerInfo);
                    }

                    // Counted once per track, however many markers the track has.
                    numberOfAlarms++;

                    // The red overlay also needs Bluetooth connected and the bike in use;
                    // otherwise only the track and the header show the alarm.
                    if (BTConnectionManager.isBikeConnected() && securityBikeInfo.isInUse()) {
                        showAlarmOverlay();
                    }
                } else {
                    // Single-pointer branch for bikes with coordinates but no track; a bike in
                    // alarm without positions gets the end-alarm layout.
                    int annotationLayoutId;

                    if (securityBikeInfo.isAlarmOn()) {
                        annotationLayoutId = getAnnotationLayout(true);
                    } else {
                        boolean isInUse = securityBikeInfo.isInUse();
                        boolean isAntitheftOn = securityBikeInfo.isAntitheftOn();

                        if (BTConnectionManager.isBikeConnected()) {
                            if (isAntitheftOn) {
                                if(isInUse) {
                                    annotationLayoutId = R.layout.layout_pointer_blue_shadow;
                                } else {
                                    annotationLayoutId = R.layout.layout_pointer_violet;
                                }
                            } else if(isInUse) {
                                annotationLayoutId = R.layout.layout_pointer_sky_shadow;
                            } else {
                                annotationLayoutId = R.layout.layout_pointer_violet;
                            }
                        } else {
                            if(isInUse) {
                                annotationLayoutId = R.layout.layout_pointer_grey;
                            } else {
                                annotationLayoutId = R.layout.layout_pointer_violet;
                            }
                        }
                    }

                    // The coordinates pass through floatValue before they reach the double array.
                    SKAnnotation annotation = addAnnotation(identifierAnnotation, annotationLayoutId, new double[] { securityBikeInfo.getLatitude().floatValue(), securityBikeInfo.getLongitude().floatValue() });
                    annotations.add(annotation);
                    MarkerInfo markerInfo = new MarkerInfo();
                    markerInfo.setBikeModel(securityBikeInfo.getBikeModelName());
                    markerInfo.setBikeNickname(securityBikeInfo.getBikeNickname());
                    markerInfo.setBikeBrandName(securityBikeInfo.getBikeBrandName());
                    markerInfo.setBatteryStatus(securityBikeInfo.getBatteryStatus() != null ? securityBikeInfo.getBatteryStatus() : "ND");
                    markerInfo.setBikeOwnerName(securityBikeInfo.getLastUserName());
                    markerInfo.setInUse(securityBikeInfo.isInUse());

                    if (securityBikeInfo.getLastUpdateDate() != null) {
                        markerInfo.setLastUpdateDate(securityBikeInfo.getLastUpdateDate());
                    }

                    if (BTConnectionManager.isBikeConnected() && securityBikeInfo.isAlarmOn() && securityBikeInfo.isInUse()) {
                        showAlarmOverlay();
                    }

                    // A bike in alarm here counts toward numberOfAlarms and becomes the marker
                    // focused at the end; any other bike shows antitheft on or off.
                    if (securityBikeInfo.isAlarmOn()) {
                        numberOfAlarms++;
                        markerInfo.setAntitheftStatus(MarkerInfo.AntitheftStatuses.ALARM_ON);
                        endAlarmAnnotation = annotation;
                    } else {
                        markerInfo.setAntitheftStatus(securityBikeInfo.isAntitheftOn() ? MarkerInfo.AntitheftStatuses.ANTITHEFT_ON : MarkerInfo.AntitheftStatuses.ANTITHEFT_OFF);
                    }

                    // Keyed by the marker's unique ID, which showMarkerInfo looks up on a tap.
                    this.markerInfos.put(annotation.getUniqueID(), markerInfo);
                    identifierAnnotation++;
                }
            }
        }

        // One toast covers all bikes without coordinates.
        if (gpsDataNotAvailable) {
            Toast.makeText(getActivity(), R.string.no_available_positions, Toast.LENGTH_SHORT).show();
        }

        if (isInAlarm) {
            // Exactly one timer runs after each refresh while the screen is resumed: the 30 s one
            // while any bike is in alarm, the 90 s one otherwise. onResume starts it again.
            normalRefreshTimer.cancel();
            if (isResumed()) alarmRefreshTimer.start();
            // The header names the last bike in alarm met in the loop.
            descriptionText.setText(Html.fromHtml(getString(R.string.security_description_in_alarm, alarmBikeNickName)));
        } else {
            alarmRefreshTimer.cancel();
            if (isResumed()) normalRefreshTimer.start();
        }

        // With exactly one alarm, the camera centres on its end marker and opens its panel.
        // Otherwise all markers are fitted, unless some bike lacked coordinates, in which case the
        // camera stays as it is; the empty check protects zoomToFitAnnotations, which reads the
        // first element.
        if (endAlarmAnnotation != null && numberOfAlarms == 1) {
            if (mapSurfaceView != null) {
                mapSurfaceView.animateToLocation(endAlarmAnnotation.getLocation(), 500);
                showMarkerInfo(endAlarmAnnotation);
            }
        } else if (!gpsDataNotAvailable && !annotations.isEmpty()) {
            zoomToFitAnnotations(annotations);
        }
    }

    /**
     * Splits an ARGB int into red, green, blue and alpha floats in 0..1, with alpha moved to the
     * end. Example: 0x4D00FF00 gives {0.0, 1.0, 0.0, 77/255 ≈ 0.30}.
     */
    private float[] colorToFloatArray(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        float a = ((color >> 24) & 0xFF) / 255.0f;

        return new float[] {r, g, b, a};
    }

    private int getAnnotationLayout(boolean isEndPosition) {
        // true gives the end-of-alarm pointer and false the start pointer; single alarm pointers
        // also use the end layout.
        return isEndPosition ? R.layout.layout_view_end_location_alarm : R.layout.layout_view_start_location_alarm;
    }

    private SKAnnotation addAnnotation(int identifier, int layoutId, double[] coordinatesIn) {
        // Builds a marker with the given identifier at {latitude, longitude}, an inflated layout
        // as its view and minimum zoom level 0. It is added to the map only when the surface
        // exists, but is returned either way so callers can still record it.
        SKAnnotation myPOIAnnotation = new SKAnnotation(identifier);
        myPOIAnnotation.setLocation(new SKCoordinate(coordinatesIn[0], coordinatesIn[1]));
        SKAnnotationView annotationView = new SKAnnotationView();
        annotationView.setView(((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null, false));

        myPOIAnnotation.setAnnotationView(annotationView);
        myPOIAnnotation.setMinimumZoomLevel(0);

        if(mapSurfaceView != null) {
            this.mapSurfaceView.addAnnotation(myPOIAnnotation, SKAnimationSettings.ANIMATION_NONE);
        }

        return myPOIAnnotation;
    }

    private void showAlarmOverlay() {
        // Only the header background and the history button tint change; onInAlarm(false) restores
        // both.
        backgroundImage.setImageDrawable(getResources().getDrawable( R.drawable.esb_bg_overlay_alarm));
        routeHistoryButton.setBackgroundTintList(getResources().getColorStateList(R.color.color_esb_red_alarm));
    }

    private void updateLockImage(MarkerInfo markerInfo) {
        // ANTITHEFT_OFF gives level 0, and any other status, ALARM_ON included, gives level 1.
        if (markerInfo.getAntitheftStatus().equals(MarkerInfo.AntitheftStatuses.ANTITHEFT_OFF)) {
            lockImage.setImageLevel(0);
        } else {
            lockImage.setImageLevel(1);
        }
    }

    private void showMarkerInfo(SKAnnotation annotation) {
        // Looks up the details of the tapped marker; with no entry the panel is still shown,
        // holding its previous content.
        MarkerInfo markerInfo = this.markerInfos.get(annotation.getUniqueID());

        if (markerInfo != null) {
            // The text order depends on the current bike, not the tapped one: with a non-empty
            // nickname the lines are brand and model, then the tapped bike's nickname; otherwise
            // model, then brand.
            if(UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().getNickname() != null && !UserSingleton.get().getCurrentBike().getNickname().isEmpty()) {
                bikeModelText.setText(markerInfo.getBikeBrandName() + " " + markerInfo.getBikeModel());
                userNameText.setText(markerInfo.getBikeNickname());
            } else {
                bikeModelText.setText(markerInfo.getBikeModel());
                userNameText.setText(markerInfo.getBikeBrandName());
            }

            // Battery statuses map to drawable levels 0 to 5, and any status not listed shows
            // level 6.
            switch (markerInfo.getBatteryStatus()) {
                case DISCHARGED:
                    batteryImage.setImageLevel(0);
                    break;
                case CHARGE1:
                    batteryImage.setImageLevel(1);
                    break;
                case CHARGE2:
                    batteryImage.setImageLevel(2);
                    break;
                case FULLY_CHARGE:
                    batteryImage.setImageLevel(3);
                    break;
                case DETACHED:
                    batteryImage.setImageLevel(4);
                    break;
                case IN_CHARGE:
                    batteryImage.setImageLevel(5);
                    break;
                default:
                    batteryImage.setImageLevel(6);
                    break;
            }

            // Alarm comes before the connection state: red panel and lock level 2. Connected and
            // in use picks sky or deep by the antitheft flag; connected but not in use, or not
            // connected, takes the lock level from updateLockImage with the not-used or grey
            // colour.
            if (markerInfo.getAntitheftStatus().equals(MarkerInfo.AntitheftStatuses.ALARM_ON)) {
                markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_90_alarm));
                lockImage.setImageLevel(2);
            } else if (BTConnectionManager.isBikeConnected()) {
                if(markerInfo.isInUse()) {
                    if (markerInfo.getAntitheftStatus().equals(MarkerInfo.AntitheftStatuses.ANTITHEFT_OFF)) {
                        markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_sky_90));
                        lockImage.setImageLevel(0);
                    } else if (markerInfo.getAntitheftStatus().equals(MarkerInfo.AntitheftStatuses.ANTITHEFT_ON)) {
                        markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.color_deep_alpha_90));
                        lockImage.setImageLevel(1);
                    }
                } else {
                    updateLockImage(markerInfo);
                    markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.security_not_used_bike));
                }
            } else {
                if(markerInfo.isInUse()) {
                    markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.esb_not_connected_security_grey_90));
                } else {
                    markerInfoLayout.setBackgroundColor(getResources().getColor(R.color.security_not_used_bike));
                }
                updateLockImage(markerInfo);
            }

            // The date is in seconds, so it is multiplied by 1000 for Date, e.g. 1234 becomes
            // 1234000 ms; without a date the box keeps its last visibility.
            if (markerInfo.getLastUpdateDate() != null && getActivity() != null) {
                lastUpdateDateText.setText(FormatUtils.formatDateAndTime(new Date(markerInfo.getLastUpdateDate().longValue() * 1000L), getActivity()));
                lastUpdateBox.setVisibility(View.VISIBLE);
            }
        }

        markerInfoLayout.setVisibility(View.VISIBLE);
    }

    public void zoomToFitAnnotations(List<SKAnnotation> annotationList) {
        // Fits the camera around all given markers using the same corner rule as the alarm track;
        // the list must hold at least one marker and mapSurfaceView must be set.
        SKCoordinate nodeMin = annotationList.get(0).getLocation();
        SKCoordinate nodeMax = annotationList.get(0).getLocation();
        SKCoordinate nodeMin0 = annotationList.get(0).getLocation();
        SKCoordinate nodeMax0 = annotationList.get(0).getLocation();

        for (SKAnnotation skAnnotation : annotationList) {
            if (skAnnotation.getLocation().getLatitude() > nodeMin.getLatitude())
                nodeMin = skAnnotation.getLocation();
            if (skAnnotation.getLocation().getLatitude() < nodeMax.getLatitude())
                nodeMax = skAnnotation.getLocation();
            if (skAnnotation.getLocation().getLongitude() > nodeMin0.getLongitude())
                nodeMin0 = skAnnotation.getLocation();
            if (skAnnotation.getLocation().getLongitude() < nodeMax0.getLongitude())
                nodeMax0 = skAnnotation.getLocation();
        }
        // Example: markers at (41.0, 2.3), (41.2, 2.0) and (41.1, 2.1) give corners (41.2, 2.0)
        // and (41.0, 2.3).
        nodeMin = new SKCoordinate(nodeMin.getLatitude(), nodeMax0.getLongitude());
        nodeMax = new SKCoordinate(nodeMax.getLatitude(), nodeMin0.getLongitude());
        SKBoundingBox bbox = new SKBoundingBox(nodeMin, nodeMax);
        mapSurfaceView.fitBoundingBox(bbox,
                UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                UserInterfaceHelper.fromDpToPx(getActivity(), 40),
                UserInterfaceHelper.fromDpToPx(getActivity(), 20));
    }

    private void showLocationSettingsDialogIfNeeded() {
        // Only a plus bike connected over Bluetooth is checked: location off shows one message,
        // and any mode other than high accuracy shows another.
        if(BTConnectionManager.isBikeConnected()) {
            BikeEntity bike = UserSingleton.get().getCurrentBike();
            if(bike != null && (bike.isPlus())) {
                if(SettingsHelper.getLocationMode(getActivity()) == Settings.Secure.LOCATION_MODE_OFF) {
                    // Both messages share the saved
                    // DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN flag, so once either has
                    // been shown neither appears again; the tag check stops a second copy while
                    // one is open. The dialog goes through SecurityActivity's support fragment
                    // manager.
                    if(!SharedPreferenceManager.get().getBoolean("DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN", false) &&
                            getFragmentManager().findFragmentByTag(LocationSettingsDisabledDialog.TAG) == null) {
                        LocationSettingsDisabledDialog.newInstance(R.string.location_settings_disabled_message, (SecurityActivity) getActivity()).show(((SecurityActivity) getActivity()).getSupportFragmentManager(), LocationSettingsDisabledDialog.TAG);
                        SharedPreferenceManager.get().save("DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN", true);
                    }
                } else if(SettingsHelper.getLocationMode(getActivity()) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    if(!SharedPreferenceManager.get().getBoolean("DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN", false) &&
                            getFragmentManager().findFragmentByTag(LocationSettingsDisabledDialog.TAG) == null) {
                        LocationSettingsDisabledDialog.newInstance(R.string.location_settings_high_accuracy_disabled, (SecurityActivity) getActivity()).show(((SecurityActivity) getActivity()).getSupportFragmentManager(), LocationSettingsDisabledDialog.TAG);
                        SharedPreferenceManager.get().save("DIALOG_LOCATION_SETTINGS_SECURITY_DISABLED_SHOWN", true);
                    }
                }
            }
        }
    }
}
