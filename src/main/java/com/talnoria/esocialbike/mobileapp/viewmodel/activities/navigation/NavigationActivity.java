/*
 * Runs turn-by-turn bicycle navigation in an activity that shows either a map surface or a cockpit
 * fragment, together with route guidance, arrival estimates, remaining range, assist level and
 * ride-recording controls. onCreate wires the views and builds the voice-advisor settings from the
 * device locale. Navigation itself starts only in onSurfaceCreated, once the map surface exists,
 * and the navigationInProgress flag decides whether to start it or just re-aim the camera. The
 * navigation library then drives the screen through onUpdateNavigationState,
 * onSignalNewAdviceWithInstruction and onDestinationReached, while the autonomy, assist-level,
 * Bluetooth and route-recording callbacks refresh the lower panels. onDestroy stops the route and
 * any recording unless the activity is only being recreated for a configuration change, and
 * leaving the screen goes through a confirmation dialog that returns to route selection.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.TTSManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.SwipeLinearLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.NavigatorComingSoonDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.navigation.SKNavigationSettings;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.util.SKDistanceUnitType;

import java.util.Calendar;
import java.util.Locale;

/**
 * The one activity receives map gestures, navigation and routing events, range and assist updates,
 * swipe gestures, Bluetooth callbacks and recording events; many of these callbacks have empty
 * bodies because only some events change this screen.
 */
public class NavigationActivity extends ZentatecActivity implements SKMapSurfaceCreatedListener,
        SKPanListener, SKZoomListener, SKMapsInitializationListener, SKNavigationListener,
        OnAutonomyChangedListener, SKCompassListener, OnAssistLevelChangedListener,
        SwipeLinearLayout.OnSwipeListener, BleServiceListener,
        RouteRegistrationManager.RouteRegistrationListener, RecordingLayout.RecordingLayoutListener, SKRouteListener {

    public static final String EXTRA_FROM_CRASH = "EXTRA_FROM_CRASH";
    private static final String TAG = NavigationActivity.class.getSimpleName();

    private SKMapViewHolder mapViewHolder;
    /**
     * Stays null until onSurfaceCreated takes it from the holder, so every map call that runs
     * earlier has no view to act on.
     */
    private SKMapSurfaceView mapSurfaceView;
    private ImageView centerPositionButton;
    private TextView etaText;
    private TextView toaText;
    private TextView remainingDistanceText;
    private TextView currentAdviceText;
    private ImageView currentAdviceImage;
    private TextView nextAdviceText;
    private Button terminateButton;
    private TextView autonomyText;
    private View assistLevelLayout;
    private TextView assistLevelText;
    private RecordingLayout recordingLayout;
    private SwipeLinearLayout draggableLine;
    private LinearLayout navigationDataLayout;
    private ImageView cockpitButton;
    private ImageView controlSoundButton;
    private Button connectToBikeButton;

    /**
     * Created in onCreate and set to null in onDestroy; the position and disconnect forwarding
     * methods check for null before using it.
     */
    private HomeCockpitFragment cockpitFragment;
    /**
     * Tag under which the cockpit fragment is placed in its container, so a later replace with the
     * same tag swaps it out instead of stacking a second copy.
     */
    public static final String NAVIGATION_COCKPIT_TAG = "NavigationCockpitTag";
    private LinearLayout cockpitLayout;
    private CockpitCountersLayout cockpitCountersLayout;

    /**
     * True when the activity was recreated from saved state; onSurfaceCreated then keeps the
     * existing route alternatives instead of clearing them.
     */
    private boolean restoredFromState;
    /**
     * Kept from onCreate so onResume can restore whether the cockpit or the map was showing when
     * the state was saved.
     */
    private Bundle savedInstanceState;

    /**
     * Set once navigation is started in onSurfaceCreated, and cleared when the destination is
     * reached or the activity is destroyed for good; every new instance starts with false.
     */
    private boolean navigationInProgress;

    //*** Life cycle methods ***

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_navigation;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // The activity is its own tracker-event listener, handled by onDispatchTrackerEvent below.
        return this;
    }

    @Override
    protected void setUpToolbar() {
        // The layout may not contain a toolbar with this id; the title is set either way.
        Toolbar toolbarHome = findViewById(getToolbarId());
        if (toolbarHome != null) {
            setSupportActionBar(toolbarHome);
        }
        setToolbarTitle(getString(R.string.navigation_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBarLayout mToolbar = findViewById(R.id.appbar);

        // Registering here means all map and navigation setup waits for onSurfaceCreated, which
        // runs once the surface is ready.
        mapViewHolder = findViewById(R.id.map_surface_holder);
        mapViewHolder.setMapSurfaceCreatedListener(this);

        centerPositionButton = findViewById(R.id.center_my_position);
        etaText = findViewById(R.id.navigation_eta);
        toaText = findViewById(R.id.navigation_toa);
        remainingDistanceText = findViewById(R.id.navigation_remaining_distance);
        currentAdviceText = findViewById(R.id.current_advice_text);
        currentAdviceImage = findViewById(R.id.current_advice_image);
        nextAdviceText = findViewById(R.id.next_advice_text);
        terminateButton = findViewById(R.id.terminate_navigation);
        autonomyText = findViewById(R.id.navigation_autonomy_text);
        assistLevelLayout = findViewById(R.id.navigation_assist_level);
        assistLevelText = findViewById(R.id.navigation_assist_level_text);
        draggableLine = findViewById(R.id.draggable_line);
        draggableLine.setOnSwipeListener(this);
        recordingLayout = findViewById(R.id.recording_navigation_layout);
        navigationDataLayout = findViewById(R.id.navigation_data_layout);
        cockpitButton = findViewById(R.id.navigation_cockpit_button);
        controlSoundButton = findViewById(R.id.controlsound_buttton);
        connectToBikeButton = findViewById(R.id.connect_to_bike_layout);
        cockpitCountersLayout = findViewById(R.id.cockpit_counters_layout);

        FragmentManager fragmentManager = getFragmentManager();
        // A fresh cockpit fragment is made on each onCreate; replace removes whatever sits in the
        // container, so recreation leaves only the new one.
        cockpitFragment = HomeCockpitFragment.newInstance(new Bundle());

        fragmentManager.beginTransaction().replace(R.id.navigation_cockpit_fragment, cockpitFragment, NAVIGATION_COCKPIT_TAG).commit();

        cockpitLayout = findViewById(R.id.navigation_cockpit_layout);
        cockpitButton.setOnClickListener(cockpitSwitchListener);
        controlSoundButton.setOnClickListener(soundToggleListener);
        // Uniform auto-sizing lets assist-level labels of different lengths fit the fixed box.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(assistLevelText,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Hides the assist block at once when the bike has no controller, before any assist value
        // arrives.
        updateAssistLevelVisibility();

        centerPositionButton.setOnClickListener(new NavigationClickListener(this));
        terminateButton.setOnClickListener(new LeaveNavigationClickListener(this));
        autonomyText.setOnClickListener(new RealReachClickListener(this));
        connectToBikeButton.setOnClickListener(new BluetoothConnectClickListener(this));

        Locale currentLocale = Locale.getDefault();
        Locale selectedLocale;

        // Locale.equals compares both language and country, so only the exact Italy, Germany and
        // France locales pick their language; for example de_AT or fr_CA fall through to English.
        if (currentLocale.equals(Locale.ITALY)) {
            selectedLocale = Locale.ITALIAN;
        } else if (currentLocale.equals(Locale.GERMANY)) {
            selectedLocale = Locale.GERMAN;
        } else if (currentLocale.equals(Locale.FRANCE)) {
            selectedLocale = Locale.FRENCH;
        } else {
            selectedLocale = Locale.ENGLISH;
        }
        TTSManager.get();
        // The advisor speaks through text-to-speech in the chosen language, and the two-letter
        // code also names the voice.
        SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
        String languageCode;
        if (selectedLocale.equals(Locale.ITALIAN)) {
            advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_IT);
            languageCode = "it";
        } else if (selectedLocale.equals(Locale.GERMAN)) {
            advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_DE);
            languageCode = "de";
        } else if (selectedLocale.equals(Locale.FRENCH)) {
            advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_FR);
            languageCode = "fr";
        } else {
            advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
            languageCode = "en";
        }
        // Both paths hang off the map resources folder: with a resources path R, the config is
        // read from R/Advisor and the language files from R/Advisor/Languages.
        advisorSettings.setAdvisorConfigPath(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "/Advisor");
        advisorSettings.setResourcePath(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "/Advisor/Languages");
        advisorSettings.setAdvisorVoice(languageCode);
        advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.TEXT_TO_SPEECH);
        // Set on the route manager here, before onSurfaceCreated starts navigation, so the first
        // spoken advice already uses this language.
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);

        // Both listeners are removed again in onDestroy and also in onDestinationReached.
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);
        // Null on a fresh launch, non-null after recreation such as a rotation.
        restoredFromState = savedInstanceState != null;
        this.savedInstanceState = savedInstanceState;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // Landscape hides the system bars for a full-screen map, portrait keeps them;
        // onWindowFocusChanged later hides them on every focus gain in either orientation.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            OSUtils.hideSystemUI(this);
        } else {
            OSUtils.showSystemUI(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map holder has to follow the activity's resume and pause so its surface runs only
        // while the screen is visible.
        mapViewHolder.onResume();
        // Keeps the display awake only while the activity is in front; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Added on each resume but removed only in onDestroy, so recording events also reach a
        // paused activity.
        RouteRegistrationManager.getInstance().registerListener(this);
        // A bundle without the key reads false, which counts as "cockpit shown". Because the field
        // keeps the onCreate bundle, this branch runs on every resume of this instance, not only
        // the first.
        if(savedInstanceState != null && !savedInstanceState.getBoolean("navigationCockpitFragmentHidden")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (cockpitLayout != null) {
                cockpitLayout.setVisibility(View.VISIBLE);
            }
            ft.show(cockpitFragment);
            mapViewHolder.setVisibility(View.GONE);
            cockpitButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_switch_icon));
            cockpitFragment.onResumeFragment();
            ft.commit();
        }

        // Brings the recording and connect panels up to date before the recording layout starts
        // sending its own show events.
        refreshRecordingState();
        recordingLayout.registerListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapViewHolder.onPause();
        // Pairs with the registration in onResume so the recording layout calls back only while
        // the activity is visible.
        recordingLayout.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as "hidden", i.e. the cockpit container is GONE; onResume reads the same key.
        outState.putBoolean("navigationCockpitFragmentHidden", cockpitLayout.getVisibility() == View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
        RouteRegistrationManager.getInstance().unregisterListener(this);
        // isChangingConfigurations is true during a rotation, so the route, navigation and any
        // recording survive recreation; otherwise the route is cleared, guidance stops and an
        // active recording is ended.
        if (isNavigationInProgress() && !isChangingConfigurations()) {
            navigationInProgress = false;
            SKRouteManager.getInstance().clearCurrentRoute();
            SKNavigationManager.getInstance().stopNavigation();
            if (RouteRegistrationManager.getInstance().isRecording()) {
                RouteRegistrationManager.getInstance().endRecording();
            }
        }
        // Dropping these references makes late callbacks skip their null-checked forwarding.
        mapViewHolder = null;
        cockpitFragment = null;
        // Shuts down the shared speech manager together with the screen that used it.
        TTSManager.get().shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home arrow and the back key both go through goBack's confirmation. The volume case
        // has no return, so after toggling, the result comes from the superclass.
        switch (id){
            case android.R.id.home:
                goBack();
                return true;
            case R.id.set_volume:
                // When muted, speech is re-enabled and the icon shows sound on; otherwise the
                // current speech is stopped and the icon shows sound off. Spoken advice is also
                // gated by isMute in onSignalNewAdviceWithInstruction.
                if (TTSManager.get().isMute()) {
                    TTSManager.get().setMute(false);
                    item.setIcon(R.drawable.esb_audio_on);
                } else {
                    TTSManager.get().stop();
                    item.setIcon(R.drawable.esb_audio_off);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    //*** Map specific methods ***

    /**
     * Configures the map to follow the current position along the route.
     */
    final void configureMapForNavigation() {
        // Used when navigation is already running while a surface is created, to put the camera
        // back into follow mode along the route.
        mapSurfaceView.setZoom(30);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        mapSurfaceView.getMapSettings().setFollowPositions(true);
        SKPosition currentPosition = SKPositionerManager.getInstance().getCurrentGPSPosition(true);

        // Without a GPS fix there is no heading to turn to, so the camera keeps its bearing.
        if(currentPosition!=null){
            mapSurfaceView.animateToBearing((float) currentPosition.getHeading(), true, 1000);
        }
    }

    @Override
    public void onActionPan() {
        // A pan can arrive before the surface is ready. Turning follow mode off keeps the camera
        // where the user moved it, while the position icon stays visible.
        if(mapSurfaceView != null){
            final SKMapSettings mapSettings = mapSurfaceView.getMapSettings();
            mapSettings.setInertiaPanningEnabled(true);
            mapSettings.setMapZoomingEnabled(true);
            mapSettings.setMapRotationEnabled(true);

            mapSurfaceView.getMapSettings().setFollowPositions(false);
            mapSurfaceView.getMapSettings().setCurrentPositionShown(true);
            mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        }
    }

    @Override
    public void onActionZoom() {
        TalnoriaLogger.logDebug(TAG,"Zoom action");
    }

    @Override
    public void onCompassSelected() {
        // Only ROTATING_MAP switches to ROTATING_HEADING; every other mode, including the ROUTE
        // mode set by configureMapForNavigation and onActionPan, switches to ROTATING_MAP.
        if (mapSurfaceView.getMapSettings().getHeadingMode() == SKMapSettings.SKHeadingMode.ROTATING_MAP) {
            mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_HEADING);
        } else {
            mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
        }
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // After the superclass handles the position, it is also passed to the cockpit so its
        // readings stay current even while it is hidden.
        super.onCurrentPositionUpdate(currentPosition);
        if (cockpitFragment != null) {
            cockpitFragment.onCurrentPositionUpdate(currentPosition);
        }
    }

    /**
     * The toggle decides by the cockpit container's visibility. When it is GONE, the cockpit is
     * shown, the map hidden and the button shows the navigation icon for switching back; otherwise
     * the reverse. Both paths call onResumeFragment and commit one transaction at the end.
     */
    private View.OnClickListener cockpitSwitchListener = v -> {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(cockpitLayout.getVisibility() == View.GONE) {
            if (cockpitLayout != null) {
                cockpitLayout.setVisibility(View.VISIBLE);
            }
            ft.show(cockpitFragment);
            mapViewHolder.setVisibility(View.GONE);
            cockpitButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_switch_icon));
            cockpitFragment.onResumeFragment();
        }
        else {
            if (cockpitLayout != null) {
                cockpitLayout.setVisibility(View.GONE);
            }
            ft.hide(cockpitFragment);
            mapViewHolder.setVisibility(View.VISIBLE);
            cockpitButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_cockpit_switch_icon));
            cockpitFragment.onResumeFragment();
        }
        ft.commit();
    };

    /**
     * Same mute toggle as the menu item, but with the round icons of the on-screen button; each
     * control updates only its own icon.
     */
    private View.OnClickListener soundToggleListener =
            v -> {
                if (TTSManager.get().isMute()){
                    TTSManager.get().setMute(false);
                    controlSoundButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_soundon_icon_circle));
                }
                else {
                    TTSManager.get().stop();
                    controlSoundButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_sound_icon_circle));
                }
            };

    @Override
    public void onDestinationReached() {

        // Stops range and assist updates before the arrival dialog, so late values do not change
        // the final screen.
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
        // Stops guidance only once; after the flag is cleared, onDestroy skips its own stop.
        if (isNavigationInProgress()) {
            navigationInProgress = false;
            SKRouteManager.getInstance().clearCurrentRoute();
            SKNavigationManager.getInstance().stopNavigation();
        }
        // Shows a distance of zero in the user's units and the flag image to mark arrival.
        UserInterfaceHelper.combineMultipleStringWithSize(this, DistanceHelper.getDistanceForNavigation(0, UserSingleton.get().getUser().isMetric()) + " "
                        , DistanceHelper.getUnitForNavigation(this, 0, UserSingleton.get().getUser().isMetric())
                        , R.string.font_path_medium
                        , R.string.font_path_light
                        , 20
                        , 16
                        , nextAdviceText);
        currentAdviceImage.setImageResource(R.drawable.esb_navi_flag_white);

        // The destination name comes from the launching intent's extra, and the dialog's callback
        // is finish, which closes the activity and leads into onDestroy.
        final NavigatorComingSoonDialog dialog = NavigatorComingSoonDialog.newInstance(getIntent().getStringExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME"), this::finish);
        dialog.show(getSupportFragmentManager(), NavigatorComingSoonDialog.TAG);
    }

    @Override
    public void onUpdateNavigationState(SKNavigationState navigationState) {
        // The remaining distance is shown in parentheses, "(" plus number and a space, then unit
        // plus ")", in the light font at size 16; the cast to int drops any fraction of the
        // distance.
        UserInterfaceHelper.combineMultipleStringWithSize(this, AppHelpers.newBuilderFrom("(")
                        .append(DistanceHelper.getDistanceForNavigation((int) navigationState.getDistanceToDestination(), UserSingleton.get().getUser().isMetric()))
                        .append(" ").toString()
                , DistanceHelper.getUnitForNavigation(this, (int) navigationState.getDistanceToDestination(), UserSingleton.get().getUser().isMetric()) + ")"
                , R.string.font_path_light
                , R.string.font_path_light
                , 16
                , 16
                , remainingDistanceText);
        // etaText shows the remaining duration, and toaText shows the clock time now plus that
        // many seconds; for example, 1500 seconds at 10:00 gives 10:25.
        etaText.setText(FormatUtils.displayHourAndMinute(this, navigationState.getCurrentAdviceTimeToDestination()));
        Calendar arrivalTime = Calendar.getInstance();
        arrivalTime.add(Calendar.SECOND, navigationState.getCurrentAdviceTimeToDestination());
        toaText.setText(FormatUtils.formatTime(this, arrivalTime.getTime()));
        currentAdviceText.setText(navigationState.getCurrentAdviceNextStreetName());
        // If the advice image file cannot be decoded into a bitmap, the image is hidden instead of
        // leaving the previous maneuver's picture.
        Bitmap adviceBitmap = OSUtils.decodeFileToBitmap(navigationState.getCurrentAdviceVisualAdviceFile());
        if (adviceBitmap != null) {
            currentAdviceImage.setImageBitmap(adviceBitmap);
            currentAdviceImage.setVisibility(View.VISIBLE);
        } else {
            currentAdviceImage.setVisibility(View.GONE);
        }
        // Distance to the next maneuver, with the number at size 15 and the unit at size 9.
        UserInterfaceHelper.combineMultipleStringWithSize(this, DistanceHelper.getDistanceForNavigation(navigationState.getCurrentAdviceDistanceToAdvice(), UserSingleton.get().getUser().isMetric()) + " "
                , DistanceHelper.getUnitForNavigation(this, navigationState.getCurrentAdviceDistanceToAdvice(), UserSingleton.get().getUser().isMetric())
                , R.string.font_path_medium
                , R.string.font_path_light
                , 15
                , 9
                , nextAdviceText);
    }


    @Override
    public void onLibraryInitialized(boolean isSuccess) {
    }

    @Override
    public void onLibraryAlreadyInitialized() {
    }


    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {

        // The surface is only available from here on, so all map and navigation setup happens in
        // this callback.
        mapSurfaceView = mapViewHolder.getMapSurfaceView();
        mapSurfaceView.stopCurrentPositionIconPulseAnimation();

        mapSurfaceView.getMapSettings().setMapPanningEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
        mapSurfaceView.getMapSettings().setCompassShown(true);

        mapViewHolder.setCompassListener(this);
        mapSurfaceView.getMapSettings().setCompassPosition(new SKScreenPoint(0f,420f));
        mapSurfaceView.setCurrentPositionIcon(SKMapSurfaceView.SKCurrentPositionIconArrowType.CCP_ARROW_3D);

        // A fresh start discards route alternatives left over from route selection; a restored
        // activity keeps them.
        if(!restoredFromState) {
            SKRouteManager.getInstance().clearRouteAlternatives();
        }

        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);

        final SKNavigationManager navigationManager = SKNavigationManager.getInstance();
        // The map view is attached before navigation starts so guidance draws on this surface.
        navigationManager.setMapView(mapSurfaceView);

        SKNavigationSettings skNavigationSettings = new SKNavigationSettings();
        // REAL navigation follows the device's live position. The distance unit follows the user's
        // metric setting, giving kilometres and metres or miles and feet, and the mode is BIKE.
        skNavigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
        skNavigationSettings.setShowRealGPSPositions(false);
        skNavigationSettings.setPositionerVerticalAlignment(0.5f);
        skNavigationSettings.setDistanceUnit(UserSingleton.get().getUser().isMetric() ? SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS
                : SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
        skNavigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.BIKE);

        // The listener is set before starting so the first state updates already reach this
        // activity.
        navigationManager.setNavigationListener(this);

        // When guidance is already running, only the camera is re-aimed; otherwise navigation
        // starts, speech is unmuted and the flag is set so a later surface creation does not start
        // it again.
        if (isNavigationInProgress()) {
            configureMapForNavigation();
        } else {
            navigationManager.startNavigation(skNavigationSettings);
            TTSManager.get().setMute(false);
            setNavigationInProgress(true);
        }
    }

    @Override
    public void onDataAvailable(String deviceId, String serviceId, String dataId, byte[] value) {
    }

    @Override
    public void onConnected(String deviceId) {
        // Any change in the Bluetooth connection re-evaluates whether the recording panel or the
        // connect button is shown.
        refreshRecordingState();

    }

    @Override
    public void onConnected() {
        refreshRecordingState();
    }

    @Override
    public void onServiceDiscovered() {
    }

    @Override
    public void onDisconnected(String deviceId) {
        // Disconnects also go to the cockpit fragment, which is null after onDestroy.
        refreshRecordingState();
        if (cockpitFragment != null) {
            cockpitFragment.onDisconnected(deviceId);
        }
    }

    @Override
    public void onDisconnected(String deviceId, int status) {
        refreshRecordingState();
        if (cockpitFragment != null) {
            cockpitFragment.onDisconnected(deviceId, status);
        }
    }

    @Override
    public void onConnectionFailed() {
        refreshRecordingState();
    }

    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener listener) {
    }

    @Override
    public void writeAssistLevel(int level, BleCommandSendManager.SetAssistLevelListener listener) {
    }

    @Override
    public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener) {
    }

    @Override
    public void writeSetStatusAntitheft(String status) {
    }

    //*** Businness logic and UI manipulation ***

    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState trackerState) {
    }

    @Override
    public void onRequestWriteSuccess(String writeParameters) {
    }

    @Override
    public void onRequestWriteGenericError(int errorCode, String writeParameters) {
    }

    @Override
    public void onRequestNotSupported(boolean notifications) {
    }

    @Override
    public void onRegistrationStarted() {
        // Recording start, pause, stop and data changes all recompute the same panel state.
        refreshRecordingState();
    }

    @Override
    public void onStartRecordingLayoutShow() {
        // Each recording-layout show event switches the counters to the page that matches the
        // recording state.
        updateCountersPage();
    }

    @Override
    public void onStopPauseRecordingLayoutShow() {
        updateCountersPage();
    }

    @Override
    public void onFindYourBikeLayoutShown() {
        updateCountersPage();
    }

    @Override
    public void onRegistrationPaused() {
        refreshRecordingState();
    }

    @Override
    public void onRegistrationStopped() {
        refreshRecordingState();
    }

    @Override
    public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData registrationData) {
        refreshRecordingState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars whenever focus returns, in either orientation, which overrides the
        // portrait choice made in onCreate.
        if (hasFocus) {
            OSUtils.hideSystemUI(this);
        }
    }

    /**
     * Updates the recording layout and the connect to bike layout to match the data logging state.
     */
    private void refreshRecordingState() {
        // The recording panel stays visible while recording or paused even without a bike; for
        // example, if the bike disconnects during a paused ride, the user can still resume or stop
        // it.
        if (BTConnectionManager.isBikeConnected() || RouteRegistrationManager.getInstance().isRecording() || RouteRegistrationManager.getInstance().isPaused()) {
            UserInterfaceHelper.show(recordingLayout);
            UserInterfaceHelper.hide(connectToBikeButton);
        } else {
            UserInterfaceHelper.show(connectToBikeButton);
            UserInterfaceHelper.hide(recordingLayout);
        }

        // The layout is re-rendered for the navigation screen whether or not it was just shown.
        if (recordingLayout != null) {
            recordingLayout.render(RecordingLayout.MasterView.NAVIGATION);
        }
    }

    private void updateAssistLevelVisibility() {
        // The assist block only makes sense when the bike reports a controller.
        if (DataLoggerLogic.get().bikeHasController()) {
            assistLevelLayout.setVisibility(View.VISIBLE);
        } else {
            assistLevelLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSignalNewAdviceWithInstruction(String s) {
        // With the TEXT_TO_SPEECH advisor type, advice arrives as instruction text; it is spoken
        // only when not muted.
        if (TTSManager.get().isMute())
            return;
        TTSManager.get().speak(s);
    }

    @Override
    public void onReRoutingStarted() {
    }
    @Override
    public void onOnlineRouteComputationHanging(int i) {
    }

    @Override
    public void onAllRoutesCompleted() {
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] strings, boolean playNow) {
    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] strings, boolean playNow) {
    }

    @Override
    public void onSpeedExceededWithInstruction(String s, boolean playNow) {
    }

    @Override
    public void onTunnelEvent(boolean isInside) {
    }

    @Override
    public void onViaPointReached(int indexOfViaPoint) {
    }

    @Override
    public void onVisualAdviceChanged(boolean bool, boolean bool1, SKNavigationState skNavigationState) {
    }

    @Override
    public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
    }

    @Override
    public void onAutonomyChanged(int i) {
        // View updates are moved to the main thread, whichever thread the manager calls from.
        runOnUiThread(() -> {
            if (autonomyText != null) {
                // The styled text goes to autonomyText, and a plain combined string goes to the
                // recording layout.
                UserInterfaceHelper.combineMultipleStringWithSize(this, DistanceHelper.getDistanceUserRelated(i
                        , UserSingleton.get().getUser().isMetric(), "%.0f") + " "
                        , AppHelpers.isMetricUnits() ? getString(R.string.route_km) : getString(R.string.route_miglia)
                        , R.string.font_path_medium
                        , R.string.font_path_light
                        , 15
                        , 9
                        , autonomyText);
                // The value is converted to the user's unit without decimals. The unit label
                // follows the user's metric setting.
                final String autonomyString = DistanceHelper.getDistanceUserRelated(i
                        , UserSingleton.get().getUser().isMetric(), "%.0f") + " " +
                        (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km)
                                : getString(R.string.route_miglia));
                recordingLayout.setAutonomy(autonomyString);
            }
        });
    }

    @Override
    public void onAutonomyCalculationFailed() {
        runOnUiThread(() -> {
            // Both the navigation bar and the recording layout show "not available" when no range
            // can be computed.
            autonomyText.setText(getString(R.string.not_available));
            recordingLayout.setAutonomy(getString(R.string.not_available));
        });
    }

    @Override
    public void onAssistLevelChanged(String assistLevel) {
        runOnUiThread(() -> {
            // Visibility is checked again on each change, which can bring back a block hidden by
            // onAssistLevelReadFailed.
            updateAssistLevelVisibility();
            // A null string or a level of -1 in the manager means there is no reading to show.
            if (assistLevel != null && AssistLevelManager.getInstance().getAssistLevel() != -1) {
                // A digits-only value such as "3" gets the assist label and a space in front of
                // it; any other text is shown alone with an empty prefix.
                if (assistLevel.matches("\\d+")) {
                    final String html = getString(R.string.navigation_assist_level) + " ";
                    UserInterfaceHelper.combineMultipleStringWithSize(this,html
                            , assistLevel
                            , R.string.font_path_light
                            , R.string.font_path_medium
                            , 9
                            , 15
                            , assistLevelText);
                } else {
                    UserInterfaceHelper.combineMultipleStringWithSize(this, ""
                            , assistLevel
                            , R.string.font_path_light
                            , R.string.font_path_medium
                            , 9
                            , 15
                            , assistLevelText);
                }
            } else {
                assistLevelText.setText(R.string.not_available);
            }
        });
    }

    @Override
    public void onAssistLevelReadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the whole block after a failed read; the next successful change decides
                // visibility again.
                assistLevelLayout.setVisibility(View.GONE);
                assistLevelText.setText(R.string.not_available);
            }
        });
    }

    //*** SwipeLinearLayout.OnSwipeListener ***

    @Override
    public void onSwipeUp() {
        // Swipe up: while recording or paused, the recording panel and navigation data are shown;
        // with no bike connected, only the connect button; with a bike connected but idle, only
        // the recording panel.
        if (recordingLayout.getRouteRegistrationManager().isRecording() || recordingLayout.getRouteRegistrationManager().isPaused()) {
            UserInterfaceHelper.show(recordingLayout, navigationDataLayout);
            UserInterfaceHelper.hide(connectToBikeButton);
        } else {
            if (!BTConnectionManager.isBikeConnected()) {
                UserInterfaceHelper.hide(recordingLayout, navigationDataLayout);
                UserInterfaceHelper.show(connectToBikeButton);
            } else {
                UserInterfaceHelper.show(recordingLayout);
                UserInterfaceHelper.hide(connectToBikeButton, navigationDataLayout);
            }
        }
    }

    @Override
    public void onSwipeDown() {
        // Swipe down keeps the recording panel while recording or paused and otherwise hides all
        // three views.
        if (recordingLayout.getRouteRegistrationManager().isRecording() || recordingLayout.getRouteRegistrationManager().isPaused()) {
            UserInterfaceHelper.show(recordingLayout);
            UserInterfaceHelper.hide(connectToBikeButton, navigationDataLayout);
        } else {
            UserInterfaceHelper.hide(recordingLayout, navigationDataLayout, connectToBikeButton);
        }
    }

    public boolean isNavigationInProgress() {
        return navigationInProgress;
    }

    public void setNavigationInProgress(boolean navigationInProgress) {
        this.navigationInProgress = navigationInProgress;
    }

    /**
     * Shows the session counters page while recording, the first counters page otherwise.*/
    private void updateCountersPage() {
        // A paused ride is not recording, so it gets page 0 with the session page disabled; the
        // page is bound after it is chosen.
        if(cockpitCountersLayout != null) {
            if (RouteRegistrationManager.getInstance().isRecording()) {
                cockpitCountersLayout.setSessionPageEnabled(true);
                cockpitCountersLayout.setCurrentLayoutPage(1);
                cockpitCountersLayout.bindCurrentPageLayout();
            } else {
                cockpitCountersLayout.setSessionPageEnabled(false);
                cockpitCountersLayout.setCurrentLayoutPage(0);
                cockpitCountersLayout.bindCurrentPageLayout();
            }
        }
    }

    @Override
    protected void goBack() {
        final androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check stops repeated back presses from stacking several confirmation dialogs.
        if (fragmentManager.findFragmentByTag(OkCancelDialog.TAG) == null) {
            final OkCancelDialog.OkCancelDialogListener listener = new OkCancelDialog.OkCancelDialogListener() {
                @Override
                public void onOkPressed(OkCancelDialog dialog) {
                    // Without a known position, a (0, 0) coordinate is used so the start-position
                    // extra is always present.
                    if (currentPosition == null) {
                        currentPosition = new SKPosition(0.0, 0.0);
                    }
                    Intent returnToSelectRoute = new Intent(NavigationActivity.this, SelectRouteActivity.class);
                    // The start position is sent as a two-element array of latitude then
                    // longitude; the selected position is passed on unchanged from the launching
                    // intent, which yields null if it was never set.
                    returnToSelectRoute.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{currentPosition.getCoordinate().getLatitude(),
                            currentPosition.getCoordinate().getLongitude()});
                    returnToSelectRoute.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"));
                    startActivity(returnToSelectRoute);
                    // Location updates stop before finish; onDestroy then sees no configuration
                    // change and clears the route, stops guidance and ends any recording.
                    currentPositionProvider.stopLocationUpdates();
                    finish();
                }

                @Override
                public void onCancelPressed(OkCancelDialog dialog) {
                }
            };
            final OkCancelDialog dialog = OkCancelDialog.newInstance(listener, R.string.leave_navigation, getString(R.string.navigation_confirm));
            dialog.show(fragmentManager, OkCancelDialog.TAG);
        }
    }
}
