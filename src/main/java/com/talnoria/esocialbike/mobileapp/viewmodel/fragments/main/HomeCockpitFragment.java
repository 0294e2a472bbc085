/*
 * Drives the ride cockpit screen: it shows speed, assist level, autonomy and the motor/cyclist
 * power split, and switches between a connect-to-bike panel and a recording panel depending on the
 * Bluetooth and recording state. Data arrives through many listener callbacks: GPS positions from
 * the map manager, bike connection and BLE data events, autonomy, assist level, calories and route
 * registration updates. Most of these feed a few private update methods that write the views, and
 * those methods post to the main looper where a caller may be on another thread. Listeners are
 * registered in onResume and removed in onPause, so updates flow only while the fragment is
 * resumed; onResumeFragment repeats the same state refresh through the pager lifecycle callback.
 * Accurate GPS positions are also forwarded to the positioner and to the navigation, autonomy,
 * ride-time and calories managers, and to the route recording while it runs.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.ProfileUpdatedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.WeatherUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.NavigationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar.CockpitProgressBar;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

public class HomeCockpitFragment extends Fragment implements Observer, HomePagePagerAdapter.FragmentLifecycle,
        OnAutonomyChangedListener, SKCurrentPositionListener,
        BleServiceListener, CaloriesManager.CaloriesManagerListener, RouteRegistrationManager.RouteRegistrationListener,
        RecordingLayout.RecordingLayoutListener, WeatherUtil.WeatherUtilListener, OnAssistLevelChangedListener,
        ProfileUpdatedListener {

    /**
     * Per-unit multipliers indexed by updateSpeed, applied after the speed is multiplied by 3600
     * and treating the incoming speed as metres per second. Index 0 gives kilometres per hour and
     * index 1 miles per hour: a speed of 10 becomes 36 at index 0 and 22.32 at index 1.
     */
    private static final double[] speedUnitFactors = new double[]{0.001, 0.00062};

    public static final String TAG = HomeCockpitFragment.class.getSimpleName();
    private static int sessionFlagA = 1, sessionFlagB = 0;
    private boolean autonomyRequested = false;

    private ConstraintLayout mainWrapper;
    private View realReachView;

    private View connectLayout;
    RecordingLayout recordingLayout;
    private RelativeLayout halfCircleLayout;
    private CockpitCountersLayout countersLayout;
    private TextView assistLevelText;
    private TextView autonomyText;
    private CockpitProgressBar progressBar;
    private TextView speedValueText, speedUnitText;
    private TextView totalPowerText;
    private TextView cyclistPowerText;
    private TextView motorPowerText;
    private Menu optionsMenu;

    /**
     * Obtained in onResume and kept across pauses; it stays null until the first successful
     * getInstance call.
     */
    private SKMapManager mapManager;

    /**
     * Last raw speed passed to updateSpeed, stored before unit conversion so that onResume can
     * redraw it in the current unit.
     */
    private double currentSpeed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fields such as currentSpeed and mapManager
        // survive a rotation, while onCreateView runs again and rebinds the view fields.
        setRetainInstance(true);
        // Needed for onCreateOptionsMenu to be called at all; the menu itself is inflated only in
        // landscape.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_cockpit, container, false);
        // Registers this fragment as a listener of the bike connection logic each time a view is
        // created.
        BikeConnectionLogic.getInstance().addListener(this);

        this.assistLevelText = (TextView) view.findViewById(R.id.cockpit_assist_level);
        this.autonomyText = (TextView) view.findViewById(R.id.cockpit_autonomy);
        this.recordingLayout = (RecordingLayout) view.findViewById(R.id.recording_cockpit_layout);
        this.progressBar = (CockpitProgressBar) view.findViewById(R.id.cockpit_progress);
        this.speedValueText = (TextView) view.findViewById(R.id.cockpit_speed_value);
        this.speedUnitText = (TextView) view.findViewById(R.id.cockpit_speed_unit);
        this.totalPowerText = (TextView) view.findViewById(R.id.cockpit_total_power);
        this.cyclistPowerText = (TextView) view.findViewById(R.id.cyclist_power);
        this.motorPowerText = (TextView) view.findViewById(R.id.motor_power);
        this.mainWrapper = (ConstraintLayout) view.findViewById(R.id.cockpit_main_wrapper);
        this.halfCircleLayout = (RelativeLayout) view.findViewById(R.id.cockpit_layout_half_circle);
        this.countersLayout = (CockpitCountersLayout) view.findViewById(R.id.cockpit_counters_layout);


        this.connectLayout = view.findViewById(R.id.connect_to_bike_layout);
        this.realReachView = view.findViewById(R.id.real_reach);
        this.realReachView.setOnClickListener(new CockpitReachClickListener(HomeCockpitFragment.this));
        this.connectLayout.setOnClickListener(new CockpitBluetoothClickListener(HomeCockpitFragment.this));


        // Init data
        this.updateAssistLevel();
        // Starts from neutral readings. Power 0 shows the wattage only when a bike is connected,
        // and speed 0 formats as zero in the user's unit until the first accurate GPS fix arrives.
        this.updatePower(0);
        this.updateSpeed(0d);
        // The connected pair shows the recording panel and removes the connect panel (GONE). The
        // disconnected pair keeps the recording panel's space (INVISIBLE) and shows the connect
        // panel.
        if (BTConnectionManager.isBikeConnected()) {

            this.setConnectedLayout(View.VISIBLE, View.GONE);

        } else {
            this.setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }


        // Shows the last autonomy saved in shared preferences right away, before AutonomyManager
        // reports a fresh value. The cached value goes straight to updateAutonomy as kilometres,
        // whereas onAutonomyChanged divides by 1000 first.
        final BatteryDiagnosticDataDTO cachedDiagnostic = BatteryDiagnosticDataDTO.getFromSharedPreferences();
        if (cachedDiagnostic != null && cachedDiagnostic.getAutonomy() != null) {
            this.updateAutonomy(cachedDiagnostic.getAutonomy());
        }


        return view;
    }

    /**
     * Applies the two panel visibilities, re-renders the recording panel and, when the host is
     * NavigationActivity, calls its onConnected. That host call happens for both visibility pairs,
     * including the disconnected pair that onConnected passes when the bike is not reported
     * connected.
     */
    private void setConnectedLayout(int recordingLayoutVisibility, int connectLayoutVisibility) {
        this.recordingLayout.setVisibility(recordingLayoutVisibility);
        this.connectLayout.setVisibility(connectLayoutVisibility);
        this.renderRecordingLayout();

        if (getActivity() != null && (getActivity() instanceof NavigationActivity)) {
            NavigationActivity activity = ((NavigationActivity) getActivity());
            activity.onConnected();
        }
    }

    /**
     * Falls back to the connect panel only when no recording runs, so an ongoing recording keeps
     * its controls after Bluetooth drops. The assist, cyclist and motor labels are reset to not
     * available in every case.
     */
    private void showDisconnectedState() {

        if (!RouteRegistrationManager.getInstance().isRecording()) {
            this.recordingLayout.setVisibility(View.INVISIBLE);
            this.connectLayout.setVisibility(View.VISIBLE);
            this.renderRecordingLayout();
        }
        this.updateAssistLevel();

        this.cyclistPowerText.setText(R.string.not_available);
        this.motorPowerText.setText(R.string.not_available);
        // updatePower shows not available here as long as the connection manager already reports
        // the bike as disconnected.
        this.updatePower(0);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu exists only in landscape. In portrait optionsMenu stays null, and the
        // updateMenuItems calls from the registration callbacks return at once.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);
            this.optionsMenu = menu;
            this.updateMenuItems(menu);
        }
    }

    /**
     * Refreshes the page-switch menu. Bike and social are hidden while a route is recorded,
     * navigation and cockpit stay visible, and the items post their bus page events only when the
     * user has a current bike.
     */
    private void updateMenuItems(Menu menu) {
        if (menu == null) return;

        MenuItem bike = menu.findItem(R.id.bike);
        MenuItem navigation = menu.findItem(R.id.navigation);
        MenuItem social = menu.findItem(R.id.social);
        MenuItem cockpit = menu.findItem(R.id.cockpit);
        // Returns without changes when the inflated menu lacks any of the four items.
        if (bike == null || navigation == null || social == null || cockpit == null) return;
        cockpit.setIcon(R.drawable.esb_seg_cockpit);

        if (RouteRegistrationManager.getInstance().isRecording()) {
            // Hide other pages while recording
            bike.setVisible(false);
            social.setVisible(false);
        } else {
            // Show other pages
            bike.setVisible(true);
            social.setVisible(true);
        }


        if (UserSingleton.get().getCurrentBike() != null) {

            bike.setOnMenuItemClickListener(item -> {
                BusManager.getInstance().post(new GoToHomeBikeEvent());
                return true;
            });

            navigation.setOnMenuItemClickListener(item -> {
                BusManager.getInstance().post(new GoToHomeNavigationEvent());
                return true;
            });

            social.setOnMenuItemClickListener(item -> {
                BusManager.getInstance().post(new GoToHomeSocialEvent());
                return true;
            });

            cockpit.setOnMenuItemClickListener(item -> {
                BusManager.getInstance().post(new GoToHomeCockpitEvent());
                return true;
            });
        } else {
            // Without a current bike the items still consume the click by returning true, but they
            // post no event, so the page does not change.
            bike.setOnMenuItemClickListener(item -> true);
            navigation.setOnMenuItemClickListener(item -> true);
            social.setOnMenuItemClickListener(item -> true);
            cockpit.setOnMenuItemClickListener(item -> true);
        }
    }


    public HomeCockpitFragment() {
        new CountDownTimer(30 * 60 * 1000, 15 * 60 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                //nothing to do here
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Factory that stores the bundle as fragment arguments, which Android hands back when it
     * recreates the fragment.
     */
    public static HomeCockpitFragment newInstance(Bundle bundle) {
        HomeCockpitFragment fragment = new HomeCockpitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the GPS listener again in case onPause did not run with a manager set;
        // mapManager is null if onResume never obtained it.
        if (this.mapManager != null) {
            this.mapManager.removeCurrentPositionListener(HomeCockpitFragment.this);
        }
    }

    @Override
    public void onResumeFragment() {

        this.updateAssistLevel();
        this.updateRecordingPage();

        if (getActivity() != null && getActivity() instanceof MainPageActivity) {
            MainPageActivity activity = ((MainPageActivity) getActivity());
            activity.bindToolbarBackground(this);
        }

        if (mapManager != null) {
            mapManager.isDay();
        }
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AutonomyManager.getInstance().addOnAutonomyChangedListener(HomeCockpitFragment.this);

        this.renderRecordingLayout();

        // A recording that is running or paused keeps the recording panel visible even without a
        // Bluetooth connection; only the idle and disconnected combination shows the connect
        // panel.
        if (!RouteRegistrationManager.getInstance().isRecording()
                && !RouteRegistrationManager.getInstance().isPaused()
                && !BTConnectionManager.isBikeConnected()) {
            this.showDisconnectedState();
        } else {
            this.setConnectedLayout(View.VISIBLE, View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every registration here has a matching removal in onPause, so these callbacks reach the
        // fragment only between onResume and onPause.
        BusManager.getInstance().register(this);

        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        CaloriesManager.get().registerListener(this);
        RouteRegistrationManager.getInstance().registerListener(this);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);

        // A failure to obtain the map manager or to start location updates is only printed. The
        // null checks in onPause and onDetach cover a mapManager that was never set.
        try {
            mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());
            mapManager.addCurrentPositionListener(HomeCockpitFragment.this);
            mapManager.startLocationUpdates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The recording panel reports start, stop or pause, and find-your-bike through the
        // RecordingLayoutListener callbacks further down.
        this.recordingLayout.registerListener(this);
        this.renderRecordingLayout();

        this.updateAssistLevel();
        this.updateRecordingPage();
        // Redraws the raw speed kept across pause and rotation, re-evaluating the unit in case the
        // user's setting changed meanwhile.
        this.updateSpeed(currentSpeed);

        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Same panel decision as in onResumeFragment, taken after all listeners are registered.
        if (!RouteRegistrationManager.getInstance().isRecording()
                && !RouteRegistrationManager.getInstance().isPaused()
                && !BTConnectionManager.isBikeConnected()) {
            this.showDisconnectedState();

        } else {
            this.setConnectedLayout(View.VISIBLE, View.GONE);
        }

    }

    @Override
    public void onPause() {
        // Unregisters the same set that onResume registers. The keep-screen-on flag is cleared
        // after super.onPause, so the display may sleep once the cockpit leaves the foreground.
        BusManager.getInstance().unregister(this);
        CaloriesManager.get().unregisterListener(this);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        RouteRegistrationManager.getInstance().unregisterListener(this);

        if (this.mapManager != null) {
            this.mapManager.removeCurrentPositionListener(HomeCockpitFragment.this);
        }
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
        this.recordingLayout.unregisterListener(this);
        super.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


    }

    // ========================= RECORDING LAYOUT ============================== //

    private void renderRecordingLayout() {
        // Renders the shared recording widget in its cockpit variant; it is called after any
        // change that can alter the connection or recording state.
        this.recordingLayout.render(RecordingLayout.MasterView.COCKPIT);
    }

    /**
     * Starting a recording first switches the counters to the matching page and then begins a
     * fresh counter session in RouteCountersManager; find-your-bike does the same.
     */
    @Override
    public void onStartRecordingLayoutShow() {
        this.updateRecordingPage();
        RouteCountersManager.getInstance().resetSession();
    }

    /**
     * Stopping or pausing keeps the current session counters and only refreshes the counters page.
     */
    @Override
    public void onStopPauseRecordingLayoutShow() {
        this.updateRecordingPage();
    }

    @Override
    public void onFindYourBikeLayoutShown() {
        this.updateRecordingPage();
        RouteCountersManager.getInstance().resetSession();
    }

    /**
     * Page 1 is the session page, and it is enabled only while recording. Otherwise the counters
     * return to page 0 with the session page disabled.
     */
    private void updateRecordingPage() {
        // Update the page layout
        if (RouteRegistrationManager.getInstance().isRecording()) {
            this.countersLayout.setSessionPageEnabled(true);
            this.countersLayout.setCurrentLayoutPage(1);
            this.countersLayout.bindCurrentPageLayout();
        } else {
            this.countersLayout.setSessionPageEnabled(false);
            this.countersLayout.setCurrentLayoutPage(0);
            this.countersLayout.bindCurrentPageLayout();
        }
    }

    // ========================== UPDATE UI ===================================== //
    private void updateAssistLevel() {
        // Checks isAdded at call time and then posts the work to the main looper, so callers on
        // any thread can use it.
        if (isAdded()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                        if (BTConnectionManager.isBikeConnected()) {
                            if (DataLoggerLogic.get().bikeHasController()) {
                                // An assist level of -1, a missing current bike or a detached
                                // activity shows not available. Otherwise the abbreviation and the
                                // level are drawn in light and medium fonts, with not available as
                                // the level text when the manager has no label.
                                if (UserSingleton.get().getCurrentBike() != null && AssistLevelManager.getInstance().getAssistLevel().intValue() != -1 && getActivity() != null) {
                                    UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), getString(R.string.assist_level_abbreviation), AssistLevelManager.getInstance().getCurrentAssistLevelAsString() == null ? getString(R.string.not_available) : AssistLevelManager.getInstance().getCurrentAssistLevelAsString(), R.string.font_path_light, R.string.font_path_medium, this.assistLevelText, true, false, false);
                                } else {
                                    this.assistLevelText.setText(R.string.not_available);
                                }
                            } else {
                                this.assistLevelText.setText(R.string.not_available);
                            }
                        } else {
                            this.assistLevelText.setText(R.string.not_available);
                        }

                    }
            );
        }
    }

    private void updateAutonomy(final int autonomyInKm) {
        // Posts to the main looper like updateAssistLevel, with a second detach check inside the
        // posted block because getString needs an attached activity.
        if (isAdded()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (getActivity() == null) {
                    return;
                }
                // Negative values show not available on both the cockpit label and the recording
                // panel.
                if (autonomyInKm >= 0) {
                    // Without a user the value is formatted in kilometres. With a user and
                    // non-metric app units, the value is multiplied by 0.62, so 40 becomes 24.8,
                    // and the unit label comes from the user's own isMetric flag rather than from
                    // the app setting.
                    if (UserSingleton.get().getUser() == null) {
                        this.autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_km) + " " + getString(R.string.route_km), (float) autonomyInKm));
                        this.recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_km) + " " + getString(R.string.route_km), (float) autonomyInKm));
                     } else if (!AppHelpers.isMetricUnits()) {
                        this.autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_mi) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), autonomyInKm * 0.62));
                        this.recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_mi) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), autonomyInKm * 0.62));
                    } else {
                        this.autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_km) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomyInKm));
                        this.recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_km) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomyInKm));


                    }

                } else {
                    this.autonomyText.setText(getString(R.string.not_available));
                    this.recordingLayout.setAutonomy(getString(R.string.not_available));
                }

            });
        }
    }

    /**
     * Stores the raw speed in currentSpeed, picks the unit and converts with speedUnitFactors.
     * With no user the index stays 0 and kilometres are used; a user with non-metric app units
     * switches to index 1 and miles.
     */
    private void updateSpeed(double speedValue) {
        if (isAdded()) {
            String units = getString(R.string.speed_unit_km);
            int index = 0;
            if (UserSingleton.get().getUser() != null) {
                if (!AppHelpers.isMetricUnits()) {
                    index = 1;
                    units = getString(R.string.speed_unit_mi);
                } else {
                    index = 0;
                    units = getString(R.string.speed_unit_km);
                }
            }
            // Update the speed
            this.currentSpeed = speedValue;

            // Check for unit measurement
            final double factor = speedValue * 3600 * speedUnitFactors[index];

            // If not null, update the label
            String localizedKmSpeed = String.format(getString(R.string.speed_value), factor);
            // When the formatted text holds a dot, the integer part is drawn full size in the
            // medium font and the dot plus decimals at half size in the light font; a formatted
            // 36.5 splits into 36 and .5. Text without a dot, as with a comma separator, is set
            // plainly.
            if (localizedKmSpeed.contains(".")) {
                String[] splitResult = localizedKmSpeed.split(Pattern.quote("."));

                // Bind big and small type

                UserInterfaceHelper.setText(speedValueText,
                        splitResult[0],
                        AppHelpers.newBuilderFrom(".").append(splitResult[1]).toString(),
                        R.string.font_path_medium,
                        R.string.font_path_light,
                        1f, 0.5f);

                // Left padding grows with the digit count of the integer part at 30 scaled pixels
                // per digit, so two digits at a scaledDensity of 3 give 180 pixels.
                int pixels = (int) (splitResult[0].length() * 30 * getResources().getDisplayMetrics().scaledDensity);
                speedValueText.setPadding(pixels, 0, 0, 0);

            } else {
                this.speedValueText.setText(localizedKmSpeed);
            }

            // Set the unit
            this.speedUnitText.setText(units);
        }
    }


    /**
     * Shows the value with the watt symbol only while the bike is connected; otherwise it shows
     * not available with an empty suffix, whatever power was passed.
     */
    private void updatePower(double power) {
        if (isAdded()) {
            if (BTConnectionManager.isBikeConnected()) {
                UserInterfaceHelper.setText(this.totalPowerText,
                        getString(R.string.cockpit_total_power, power),
                        getString(R.string.symbol_watt),
                        R.string.font_path_bold, R.string.font_path_light,
                        1f, 1f, R.color.color_esb_red, R.color.color_black);
            } else {
                UserInterfaceHelper.setText(this.totalPowerText,
                        getString(R.string.not_available),
                        "",
                        R.string.font_path_bold, R.string.font_path_light,
                        1f, 1f, R.color.color_esb_red, R.color.color_black);
            }
        }
    }

    // ============================== LISTENERS ================================ //
    @Override
    public void onAutonomyChanged(final int newValue) {
        // Integer division by 1000 truncates before display, so 40500 becomes 40. Values of -1000
        // or lower arrive negative and show not available.
        this.updateAutonomy(newValue / 1000);
    }

    // =============================== EVENTS =================================== //

    @Override
    public void onCaloriesUpdate(double caloriesMade, Double kcalPerHour) {
        // Negative calorie totals are ignored. Valid ones are stored in RouteCountersManager, and
        // its listeners are then notified.
        if (caloriesMade >= 0) {
            RouteCountersManager.getInstance().notifyCaloriesValue(caloriesMade);
            RouteCountersManager.getInstance().notifyListeners();
        }
    }

    @Override
    public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data) {
        // Takes the elapsed time from the registration manager rather than from the data argument,
        // then notifies the counters listeners.
        RouteCountersManager.getInstance().notifyElapseValue(RouteRegistrationManager.getInstance().getElapsedRouteTime());
        RouteCountersManager.getInstance().notifyListeners();

    }

    /**
     * Menu visibility depends on the recording state, so start and stop refresh the menu, while a
     * pause leaves it unchanged.
     */
    @Override
    public void onRegistrationStarted() {
        this.updateMenuItems(this.optionsMenu);
    }

    @Override
    public void onRegistrationPaused() {

    }

    @Override
    public void onRegistrationStopped() {
        this.updateMenuItems(this.optionsMenu);
    }


    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {
        // Only fixes with a horizontal accuracy of 10 or better are used. A less accurate fix is
        // dropped entirely, so speed, autonomy, ride time, calories and recording all skip it.
        if (skPosition.getHorizontalAccuracy() <= 10) {
            // Report the new GPS position to the positioner
            SKPositionerManager.getInstance().reportNewGPSPosition(skPosition);

            // Notify other business managers
            NavigationRecordLogic.getInstance().notifyPositionChanged(skPosition);

            // Speeds below the threshold are shown as standing still
            if (skPosition.getSpeed() > 0.56f) {
                // At index 0 the 0.56 threshold converts to 0.56 × 3600 × 0.001 = 2.016, so slower
                // movement reads as zero on the display.
                this.updateSpeed(skPosition.getSpeed());
            } else {
                this.updateSpeed(0f);
            }
            // These managers receive the raw speed, including values that the display showed as
            // zero.
            AutonomyManager.getInstance().reportNewSpeedAvailable(skPosition.getSpeed());
            RideTimeManager.get().reportNewSpeed(true, skPosition.getSpeed());
            CaloriesManager.get().reportNewLocation(true, skPosition);

            Location locationFromZentatec = new Location("");
            locationFromZentatec.setLatitude(skPosition.getCoordinate().getLatitude());
            locationFromZentatec.setLongitude(skPosition.getCoordinate().getLongitude());
            locationFromZentatec.setAltitude(skPosition.getAltitude());
            locationFromZentatec.setAccuracy((float) skPosition.getHorizontalAccuracy());

            // Positions go to the registration manager only while a recording runs and is not
            // paused.
            if (RouteRegistrationManager.getInstance().isRecording() &&
                    !RouteRegistrationManager.getInstance().isPaused()) {
                RouteRegistrationManager.getInstance().addLocation(skPosition);

            }

            // The recording panel's own manager keeps a list of node coordinates. A position whose
            // latitude and longitude exactly equal the last stored node is not appended, so
            // standing still adds no repeated points.
            if (recordingLayout.getRouteRegistrationManager().isRecording() &&
                    !recordingLayout.getRouteRegistrationManager().isPaused()) {

                if (!recordingLayout.getRouteRegistrationManager().getmListOfNodes().isEmpty()) {
                    if (((SKCoordinate) recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1)).getLongitude() == skPosition.getCoordinate().getLongitude() &&
                            ((SKCoordinate) recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1)).getLatitude() == skPosition.getCoordinate().getLatitude()) {
                        // Returning here only skips the append, since the append is the last step
                        // of this method.
                        return;
                    }
                }

                recordingLayout.getRouteRegistrationManager().getmListOfNodes().add(skPosition.getCoordinate());
            }

        }
    }

    @Override
    public void onServiceDiscovered() {

    }


    @Override
    public void onConnectionFailed() {
        //do nothing here
    }

    /**
     * Both disconnect overloads lead to the same state, whatever the address or status.
     */
    @Override
    public void onDisconnected(String sourceAddress) {
        this.showDisconnectedState();
    }

    @Override
    public void onDisconnected(String sourceAddress, int status) {
        this.showDisconnectedState();
    }

    /**
     * Rechecks the connection manager rather than trusting the callback. A connect event that
     * arrives before the manager reports the bike connected leaves the connect panel visible.
     */
    @Override
    public void onConnected(String sourceAddress) {
        if (BTConnectionManager.isBikeConnected()) {

            this.setConnectedLayout(View.VISIBLE, View.GONE);

        } else {
            this.setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }
    }

    /**
     * Makes the same connection-manager check and panel choice as the address variant.
     */
    @Override
    public void onConnected() {
        if (BTConnectionManager.isBikeConnected()) {

            this.setConnectedLayout(View.VISIBLE, View.GONE);

        } else {
            this.setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }
    }

    @Override
    public void onRPMUpdate(double rpm) {
        //do nothing
    }

    @Override
    public void onAutonomyCalculationFailed() {
        // When the autonomy value fails in retrieving, from whatever way we tried to read this value,
        // reset the value to stand for "no value available"
        Handler handler = new Handler(Looper.getMainLooper());

        // Post
        handler.post(() -> {
            if (getActivity() == null) {
                return;
            }
            this.autonomyText.setText(getString(R.string.not_available));
            this.recordingLayout.setAutonomy(getString(R.string.not_available));
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any Observable notification is treated as a possible assist level change.
        this.updateAssistLevel();
    }

    /**
     * Expresses the motor and cyclist values as whole percentages of maxCalories and shows
     * maxCalories as the total power. With motor 30, cyclist 20 and max 50, the bar and labels
     * read 60% and 40%. When disconnected, the bar is emptied and both labels read not available.
     */
    static void updateProgressBar(HomeCockpitFragment fragment, double motorCalories, double cyclistCalories, double maxCalories) {
        if (BTConnectionManager.isBikeConnected()) {
            int motorPercentage = (int) Math.round((motorCalories * 100f) / maxCalories);
            int cyclistPercentage = (int) Math.round((cyclistCalories * 100f) / maxCalories);
            fragment.updatePower(maxCalories);
            fragment.progressBar.setProgress(motorPercentage, cyclistPercentage);
            fragment.motorPowerText.setText(motorPercentage + "%");
            fragment.cyclistPowerText.setText(cyclistPercentage + "%");
        } else {
            fragment.progressBar.setProgress(0, 0);
            fragment.updatePower(maxCalories);
            fragment.cyclistPowerText.setText(R.string.not_available);
            fragment.motorPowerText.setText(R.string.not_available);
        }
    }

    @Override
    public void onUpdateCaloriesData(double maxTotalticks, double assistTicks, double currentTicks, double propulsionPercent) {
        // Runs on the UI thread and passes maxTotalticks as the motor value, currentTicks as the
        // cyclist value and assistTicks as the maximum.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeCockpitFragment.updateProgressBar(HomeCockpitFragment.this, maxTotalticks, currentTicks, assistTicks);
            }
        });

    }

    @Override
    public void onProfileUpdated() {
        // A profile change only triggers a counters notification; the cockpit labels refresh on
        // their next update.
        RouteCountersManager.getInstance().notifyListeners();
    }

    @Override
    public void onAssistLevelChanged(String assistLabel) {
        this.updateAssistLevel();
    }

    @Override
    public void onAssistLevelReadFailed() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the label is written on the UI thread, whichever thread
        // reports the failure.
        handler.post(() -> assistLevelText.setText(R.string.not_available));
    }

    @Override
    public void onRequestNotSupported(boolean isReadCommand) {

    }

    @Override
    public void onRequestWriteSuccess(String message) {

    }

    @Override
    public void onRequestWriteGenericError(int errorCode, String message) {

    }

    /**
     * Any incoming BLE data re-renders the recording panel; the service and characteristic
     * identifiers are not inspected.
     */
    @Override
    public void onDataAvailable(String serviceUuid, String characteristicUuid, String rawData, byte[] bytes) {
        // Update the recording layout
        this.renderRecordingLayout();
    }

    /**
     * Weather success and failure are handled alike, both by calling mapManager.isDay().
     */
    @Override
    public void onGetWeatherForecastSuccess(ForecastResponseDTO forcastResponseDTO) {
        mapManager.isDay();
    }

    @Override
    public void onGetWeatherForecastFailed(int weatherFailure) {
        mapManager.isDay();
    }

    @Override
    public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener) {
        //do nothing
    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener) {
        //do nothing
    }

    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener listener) {
        //do nothing
    }

    @Override
    public void writeSetStatusAntitheft(String command) {
        //do nothing
    }


}
