/*
 * Drives the home page for the user's current bike: bike image and name, the Bluetooth connection
 * switch, the antitheft switch and status, the feature buttons and a short hourly weather strip.
 * MainPageActivity pushes bike, Bluetooth and antitheft changes through the
 * OnBikeDataUpdateListener callbacks. These redraw the views and also post Otto events for
 * landscape views, and the @Produce methods replay the latest values to new subscribers. A touch
 * flag separates user toggles from programmatic setChecked calls. A user toggle connects or
 * disconnects Bluetooth, or changes the antitheft directly on a connected bike or remotely through
 * RemoteAntitheftListener and RemoteAntitheftTimer. Weather is requested once a position fix and
 * network exist, then refreshed by a 30-minute timer.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAlarmLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAntitheftStatusLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnChangeBikeInfo;
import com.talnoria.esocialbike.mobileapp.eventbus.events.UpdateBTStateHomeBikeBottomLand;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Forecast;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Hourly;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.WeatherUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeStatisticsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

/**
 * Class that manages all the UI related to the home bike page
 */
public class HomeBikeFragment extends Fragment implements MainPageActivity.OnBikeDataUpdateListener, HomePagePagerAdapter.FragmentLifecycle, WeatherUtil.WeatherUtilListener, SKCurrentPositionListener {
    /**
     * The TAG constant used for debugging
     */
    public static final String TAG = HomeBikeFragment.class.getSimpleName();
    /**
     * Values for FAB_CURRENT_STATE.
     */
    public static final int FAB_STATE_COLLAPSED = 0;
    public static final int FAB_STATE_EXPANDED = 1;
    /**
     * Query prefix placed between the bike-image endpoint path and the bike's image id when image
     * URLs are built, giving server path + bikeGetImage path + "?image=" + image id.
     */
    public static final String IMAGE = "?image=";
    /**
     * Static and mutable, so a single value is shared by every instance of this fragment and any
     * class can change it; it starts collapsed.
     */
    public static int FAB_CURRENT_STATE = FAB_STATE_COLLAPSED;
    private SwitchCompat connectionSwitch;
    private LottieAnimationView connectionProgressAnimation;
    /**
     * Set by touchListener when the user touches a switch and cleared by that switch's
     * checked-change listener. Because of these flags the listeners act only on user toggles,
     * while setChecked calls from status updates change the switch without starting a connection
     * or an antitheft change.
     */
    private boolean antitheftSwitchTouched, connectionSwitchTouched;
    private RelativeLayout bikeControlLayout, weatherLayout;
    private TextView weatherValueNow, weatherValue1h, weatherValue2h, weatherValue3h;
    private ImageView weatherIconNow, weatherIcon1h, weatherIcon2h, weatherIcon3h;
    private SKMapManager mapManager;
    private HomeBikeFragmentListener listener;
    private RelativeLayout floatingButtonLayout;
    private ImageView bikeLogo;
    private TextView bikeName;
    private TextView bikeNickname;
    private LinearLayout expandLayout;
    private RelativeLayout bottomSheetLayout;
    /**
     * Package-private, like antitheftIcon and waitRemoteAntitheftAnimation, so that
     * RemoteAntitheftListener and RemoteAntitheftTimer in this package can revert the switch,
     * re-enable it and stop the wait animation.
     */
    SwitchCompat antitheftSwitch;
    private RelativeLayout antitheftLayout;
    private ImageView bluetoothStatusIcon;
    private TextView bluetoothStatusText;
    private ImageView antitheftStatusIcon;
    private TextView antitheftLabel;
    private TextView antitheftStatusText;
    private ImageButton diagnosticButton;
    private ImageButton securityButton;
    private ImageButton infoButton;
    private ImageButton warrantyButton;
    ImageView antitheftIcon;
    LottieAnimationView waitRemoteAntitheftAnimation;
    private Button addBikeButton;
    /**
     * Set by onNoBikesFound and cleared by onUpdateCurrentBikeInfo; onFragmentUnselected reads it
     * to decide whether to reapply the no-bike layout.
     */
    private boolean noBikesFound;
    /**
     * Last state passed to onUpdateBluetoothStateImage, stored even when the fragment is detached,
     * so produceBtStatus can replay it; null before the first call.
     */
    private BluetoothState bluetoothState;
    /**
     * Set by showAlarmState and cleared by hideAlarmState; produceAlarmStatus returns it to new
     * subscribers.
     */
    private boolean alarmActive;
    private RelativeLayout waitLayout;
    /**
     * Written only in the landscape branch of onUpdateAntitheftStatus, so produceAntitheftStatus
     * returns the last landscape value, or false before any.
     */
    private boolean antitheftEnabled;
    private final Handler fragmentHandler = new Handler();
    /**
     * Turned true by the first request sent from refreshWeather and never set back to false in
     * this class. Since the instance is retained, later refreshes come only from refreshTimer, not
     * from onResume or position updates.
     */
    private boolean weatherRequested = false;
    /**
     * Runs for 30 minutes with a 15-minute tick that does nothing. onFinish calls refreshWeather,
     * which cancels and restarts this timer, so the weather refreshes every 30 minutes until
     * onDestroy cancels it.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(30 * 60 * 1000, 15 * 60 * 1000) {
        public void onTick(long millisUntilFinished) {
            //empty function
        }

        public void onFinish() {
            refreshWeather();
        }
    };
    /**
     * Shared by the four feature buttons. Once onDetach has cleared listener, a tap does nothing.
     * The warranty button starts BikeStatisticsActivity directly, passing the current bike as the
     * "bikeEntity" extra.
     */
    private View.OnClickListener clickListener = view -> {
        if (listener != null) {
            switch (view.getId()) {
                case R.id.home_button_diagnostic:
                    listener.onOpenDiagnosticActivity();
                    break;
                case R.id.home_button_info:
                    listener.onOpenBikeInfoActivity();
                    break;
                case R.id.home_button_security:
                    listener.onOpenSecurityActivity();
                    break;
                case R.id.home_button_warranty: {
                    Intent statisticsIntent = new Intent(HomeBikeFragment.this.getActivity(), BikeStatisticsActivity.class);
                    BikeEntity selectedBikeEntity = UserSingleton.get().getCurrentBike();
                    // A missing current bike or a bike without an id shows the server-error toast
                    // instead of opening statistics.
                    if (selectedBikeEntity == null || selectedBikeEntity.getId() == null) {
                        if (getActivity() != null) {
                            Toast.makeText(HomeBikeFragment.this.getActivity(),
                                    getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        statisticsIntent.putExtra("bikeEntity", selectedBikeEntity);
                        startActivity(statisticsIntent);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    /**
     * Records which switch was touched and returns false, so the switch still handles the touch
     * and toggles itself; the checked-change callback that follows then sees the flag set.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.connection_switch) {
                connectionSwitchTouched = true;
            } else if (view.getId() == R.id.antitheftSwitch) {
                antitheftSwitchTouched = true;
            }
            return false;
        }
    };

    /**
     * The visibility value comes from an integer resource rather than a View constant in code, so
     * it can vary with the resource configuration.
     */
    private void updateAntitheftVisibility() {
        antitheftStatusIcon.setVisibility(getResources().getInteger(R.integer.antitheft_code));
    }

    private void setBottomBlueBackground() {
        if (bikeControlLayout != null && getActivity() != null) {
            bikeControlLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.layout_rounded_bottom_blue_gradient_horizontal));
        }
    }

    /**
     * Posts to the main looper so that Picasso's into() runs on the UI thread whatever thread
     * calls this; the unknown-weather drawable shows while loading and on failure.
     */
    private void loadWeatherIcon(String url, ImageView image) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
                Picasso.with(getActivity())
                .load(url)
                .placeholder(R.drawable.esb_weather_unknown)
                .error(R.drawable.esb_weather_unknown)
                .into(image)
        );
    }

    /**
     * Walks the expand layout's children and matches the security and warranty buttons by id. A
     * shown security button takes its visibility from an integer resource, a shown warranty button
     * becomes VISIBLE, and either one becomes GONE when hidden; other children are left as they
     * are.
     */
    private void setSecurityAndWarrantyVisibility(boolean security, boolean warranty) {
        int childCount = expandLayout.getChildCount();
        boolean show_security = security;
        boolean show_warranty = warranty;
        for (int currentChild = 0; currentChild < childCount; currentChild++) {
            int id = expandLayout.getChildAt(currentChild).getId();
            if (id == R.id.home_button_security) {
                expandLayout.getChildAt(currentChild).setVisibility(show_security ? getResources().getInteger(R.integer.security_page_code) : View.GONE);
            }
            if (expandLayout.getChildAt(currentChild).getId() == R.id.home_button_warranty) {
                expandLayout.getChildAt(currentChild).setVisibility(show_warranty ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Allows to connect or disconnect to the bike
     *
     * @param isChecked State of the check button
     */
    private void connectOrDisconnectBike(boolean isChecked) {
        // Turning on first clears the force-stop flag, then asks BikeListLogic to check Bluetooth.
        // The handler resets the denied-activation flag and passes msg.what on to
        // MainPageActivity. The switch stays disabled until a later Bluetooth state update enables
        // it again.
        if (isChecked) {
            BikeConnectionLogic.getInstance().setmForceStopConnection(false);
            BikeListLogic.get().checkIfBTisEnabled(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (getActivity() instanceof MainPageActivity) {
                        ((MainPageActivity) getActivity()).setUserDeniedBluetoothActivation(false);
                        ((MainPageActivity) getActivity()).onCheckBTResponseReceived(msg.what);
                    }
                }
            });
        } else {
            // Turning off sets the force-stop flag before closing the connection and passes true
            // to closeConnectionAndSendToServer.
            BikeConnectionLogic.getInstance().setmForceStopConnection(true);
            BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
        }
    }

    /**
     * Restarting the timer first means every refresh, whether from a position fix, onResume or the
     * timer itself, moves the next timed refresh 30 minutes away.
     */
    private void refreshWeather() {
        refreshTimer.cancel();
        refreshTimer.start();
        try {
            mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());
            // Registers for position updates, so that when no position is known yet
            // onCurrentPositionUpdate can trigger the first request.
            mapManager.addCurrentPositionListener(this);
            if (mapManager.getCurrentPosition() != null) {
                double currentLatitude = mapManager.getCurrentPosition().getCoordinate().getLatitude();
                double currentLongitude = mapManager.getCurrentPosition().getCoordinate().getLongitude();
                // A request is sent only when the network is up and both latitude and longitude
                // are non-zero; otherwise weatherRequested stays false and the next position
                // update or onResume tries again.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) && currentLatitude!=0 && currentLongitude!=0)
                {
                    // Set before the request, so later position updates don't start another one;
                    // the reply comes back in onGetWeatherForecastSuccess or
                    // onGetWeatherForecastFailed.
                    weatherRequested = true;
                    WeatherUtil.getWeatherForecast(Double.valueOf(currentLatitude).toString(), Double.valueOf(currentLongitude).toString(), this);
                }
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed; the timer has already been restarted,
            // so the next attempt comes after 30 minutes.
            e.printStackTrace();
        }
    }

    /**
     * Used to update the bluetooth status to the UI
     *
     * @param currentBTStatus The current Bluetooth status
     */
    static void updateBluetoothStatus(HomeBikeFragment HomeBikeFragment, HomeBikeFragment.BluetoothState currentBTStatus) {
        // if the activity view has been destroyed we do not update Bluetooth status
        if (HomeBikeFragment.getActivity() == null || BTConnectionManager.isBikeConnected() || BikeConnectionLogic.getInstance().isConnectionInProgress())
            return;

        // Static helper that takes the fragment explicitly and is called from the Bluetooth check
        // in onViewCreated. It writes nothing while the fragment is detached, while a bike is
        // connected or while a connection is in progress, so the displays set by
        // onUpdateBluetoothStateImage for those cases are left alone.
        switch (currentBTStatus) {
            case ENABLED:
                // ENABLED shows the not-connected text and leaves the switch unchecked and usable.
                // DISABLED and OFF change only the icon and text and leave the switch as it is.
                // Any other state goes straight to hiding the progress animation.
                HomeBikeFragment.bluetoothStatusIcon.setImageLevel(0);
                HomeBikeFragment.bluetoothStatusText.setText(HomeBikeFragment.getString(R.string.bt_text_ko));
                HomeBikeFragment.connectionSwitch.setChecked(false);
                HomeBikeFragment.connectionSwitch.setEnabled(true);
                break;
            case DISABLED:
            case OFF:
                HomeBikeFragment.bluetoothStatusIcon.setImageLevel(0);
                HomeBikeFragment.bluetoothStatusText.setText(HomeBikeFragment.getString(R.string.bt_text_off));
                break;
        }

        // Every call that gets past the early return ends here, so the connection animation is
        // stopped whatever the state.
        HomeBikeFragment.connectionProgressAnimation.setVisibility(View.GONE);
        HomeBikeFragment.connectionProgressAnimation.cancelAnimation();
    }

    /**
     * Used by the landscape path of notifyAlarmEvent. It swaps the status icon to the alarm icon
     * and the blue background only when an activity exists, but the flag, the event and the
     * visibility update run either way.
     */
    static void showAlarmState(HomeBikeFragment HomeBikeFragment) {
        // The flag is set before posting, so produceAlarmStatus returns the same value as the
        // event that was just sent.
        HomeBikeFragment.alarmActive = true;
        BusManager.getInstance().post(new NotifyAlarmLand(true));
        if (HomeBikeFragment.getActivity() != null) {
            HomeBikeFragment.antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(HomeBikeFragment.getActivity(), R.drawable.esb_alarm_icon));
            HomeBikeFragment.setBottomBlueBackground();
        }
        HomeBikeFragment.updateAntitheftVisibility();
    }

    /**
     * Landscape counterpart of clearing the alarm: it clears the flag, posts
     * NotifyAlarmLand(false) and restores the on or off antitheft icon from the current bike. With
     * no bike or no activity, only the flag and the event change.
     */
    static void hideAlarmState(HomeBikeFragment HomeBikeFragment) {
        HomeBikeFragment.alarmActive = false;
        BusManager.getInstance().post(new NotifyAlarmLand(false));
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        if (bike != null) {
            if (HomeBikeFragment.getActivity() != null) {
                if (bike.isAntitheftOn()) {
                    HomeBikeFragment.antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(HomeBikeFragment.getActivity(), R.drawable.esb_antitheft_on_icon));
                } else {
                    HomeBikeFragment.antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(HomeBikeFragment.getActivity(), R.drawable.esb_antitheft_off_icon));
                }
            }
        }
    }

    /**
     * Builds the fragment with the given bundle attached through setArguments.
     */
    public static HomeBikeFragment newInstance(Bundle arguments) {
        HomeBikeFragment fragment = new HomeBikeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Method to be recall every sec to check if the remote antitheft operation was performed
     */
    static void checkRemoteAntitheftStatus(HomeBikeFragment fragment, boolean enabled, boolean[] responseReceived, CountDownTimer timer) {
        // Called on every RemoteAntitheftTimer tick, about once a second. It asks SecurityLogic
        // for the user's location and status, and hands the fragment, the requested state, the
        // shared responseReceived flag and the timer to AntitheftResponseListener, which receives
        // the reply.
        SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getUserId(), new AntitheftResponseListener(fragment, enabled, responseReceived, timer));
    }

    private void checkAntitheftSwitch() {
        // A programmatic check like this doesn't start an antitheft change, because
        // antitheftSwitchTouched is set only by a touch.
        antitheftSwitch.setChecked(true);
    }

    private void uncheckAntitheftSwitch() {
        // Unchecking also restores the default blue bottom background, replacing the alarm
        // background set by notifyAlarmEvent.
        antitheftSwitch.setChecked(false);
        setBottomBlueBackground();
    }

    private void setBluetoothIcon(int visibility, int level) {
        try {
            bluetoothStatusIcon.setVisibility(visibility);
            bluetoothStatusIcon.setImageLevel(level);
        } catch (NullPointerException e) {
            // bluetoothStatusIcon might be null if we try to access while the fragment is not visible and it was destroyed
        }
    }

    /**
     * The null checks let this run before onCreateView has bound the views; it only ever enables,
     * never disables.
     */
    private void enableSwitches() {
        if (antitheftLayout != null) {
            antitheftLayout.setEnabled(true);
        }
        if (antitheftSwitch != null) {
            antitheftSwitch.setEnabled(true);
        }
    }

    /**
     * The switch has already moved when this runs. If listener is null (detached), nothing happens
     * and the switch keeps the toggled position.
     */
    private void setAntitheftEnabled(boolean enable) {
        if (listener != null) {
            // bike connected
            if (BTConnectionManager.isBikeConnected()) {
                if (enable) {
                    //Not enable antitheft if battery of the bike really low (SPS)
                    if (DataLoggerLogic.get().getLatestBoardStatusRegisterEntity() != null && DataLoggerLogic.get().getLatestBoardStatusRegisterEntity().getSPS() == 1) {
                        // The warning dialog is shown on BaseActivity.currentActivity rather than
                        // this fragment's activity, and its dismiss callback does nothing;
                        // enabling is not sent in this case.
                        ErrorDialog.newInstance(R.string.alert_battery_out_of_charge,
                                BaseActivity.currentActivity.getString(R.string.alert_title_warning),
                                dialog -> {
                                }).show(((BaseActivity)BaseActivity.currentActivity).getSupportFragmentManager(), ErrorDialog.TAG);
                    } else  {
                        // The status text is set immediately, before any confirmation arrives from
                        // the bike.
                        listener.setStatusAntitheft("ANTITHEFT_ON");
                        antitheftStatusText.setText(R.string.bike_antitheft_is_on);
                    }
                } else {
                    // Disabling first calls handleAlarmSound(0) on the media player, then sends
                    // the off status.
                    MediaPlayerHelpers.getInstance(getActivity().getApplicationContext()).handleAlarmSound(0);
                    listener.setStatusAntitheft("ANTITHEFT_OFF");
                    antitheftStatusText.setText(R.string.bike_antitheft_is_off);
                }
                // Runs after either branch, including the case blocked by low battery.
                SecurityLogic.getInstance().invalidateAlarmRouteListCache();
                // Puts the switch back to where it was before the touch. antitheftSwitchTouched
                // was already cleared, so this doesn't re-enter setAntitheftEnabled; the new state
                // is shown later by status updates such as onUpdateAntitheftStatus.
                antitheftSwitch.setChecked(!enable);
            }
            // bike NOT connected
            else {
                // Without a Bluetooth link the change is sent remotely. It is refused with an
                // error dialog, and the switch reverted, when the current bike entity is in alarm
                // or when its Bluetooth name is in the stored list of bikes in alarm.
                if (UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().isInAlarm()) {
                    // info dialog if the antitheft is inAlarm already
                    ErrorDialog.newInstance(
                            R.string.remote_antitheft_remove_alarm,
                            getString(R.string.alert_title_error)
                    ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    antitheftSwitch.setChecked(!enable);
                } else if (UserSingleton.get().getCurrentBike() != null && DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
                    // info dialog if the antitheft is inAlarm already
                    ErrorDialog.newInstance(
                            R.string.remote_antitheft_remove_alarm,
                            getString(R.string.alert_title_error)
                    ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    antitheftSwitch.setChecked(!enable);
                } else {
                    // check if connected to the net
                    if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                        // With no network a toast is shown and the switch is reverted; no request
                        // is made.
                        AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                        antitheftSwitch.setChecked(!enable);
                    }
                    // connected to the net
                    else {
                        // The wait animation replaces the antitheft icon and the switch is
                        // disabled; RemoteAntitheftListener or RemoteAntitheftTimer restores all
                        // three.
                        waitRemoteAntitheftAnimation.setVisibility(View.VISIBLE);
                        antitheftIcon.setVisibility(View.GONE);
                        waitRemoteAntitheftAnimation.playAnimation();
                        antitheftSwitch.setEnabled(false);
                        // A one-element array serves as a mutable flag shared by the listener, the
                        // polling timer and every status poll. It starts false, and the timer's
                        // onFinish reads it to decide whether to report a failure.
                        final boolean[] responseReceived = new boolean[1];
                        responseReceived[0] = false;
                        SecurityLogic.getInstance().setRemoteAntitheft(UserSingleton.get().getCurrentBike().getId(), enable, new RemoteAntitheftListener(this, enable, responseReceived));
                    }
                }
            }
        }
    }

    /**
     * Gets the last known Bluetooth status.
     *
     * @return The current Bluetooth status
     */
    public BluetoothState getmBluetoothStateHomeBikeBottomLand() {
        return bluetoothState;
    }

    /**
     * Acts only when the current bike's Bluetooth name is in the stored alarm list. The UI work
     * runs in a Runnable posted to the main looper, so callers on any thread are served.
     */
    @Override
    public void notifyAlarmEvent() {
        //Change UI to inform bike is in alarm
        if (UserSingleton.get().getCurrentBike() != null && DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Landscape delegates to showAlarmState and returns, skipping the switch
                    // updates at the end of the Runnable; portrait paints the alarm look directly.
                    if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                        showAlarmState(HomeBikeFragment.this);
                        return;
                    } else {
                        if (getActivity() != null) {
                            UserInterfaceHelper.setSwitchCompactColorAlarm(getActivity(), connectionSwitch);
                            UserInterfaceHelper.setSwitchCompactColorAlarm(getActivity(), antitheftSwitch);
                            antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_alarm_icon));
                            antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                            antitheftStatusText.setText(getString(R.string.plus_antitheft_remove_alarm));
                            bikeControlLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.layout_rounded_bottom_alarm));
                            // Unless the alarm sound is snoozed, the bike image becomes a turn-off
                            // button. A tap snoozes the sound, reloads the bike's own image and
                            // removes its own click listener, so the button works only once per
                            // alarm display.
                            if (!(MediaPlayerHelpers.getInstance(getActivity()).isSnoozed()))
                            {
                                bikeLogo.setImageResource(R.drawable.esb_turnoff_button);
                                bikeLogo.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                MediaPlayerHelpers.getInstance(getActivity()).snooze(true);
                                                // Same URL form as in onUpdateCurrentBikeInfo:
                                                // server path, bikeGetImage path, IMAGE and the
                                                // bike's image id.
                                                String bikeUrl = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage");
                                                bikeUrl+= IMAGE + UserSingleton.get().getCurrentBike().getImg();
                                                Picasso.with(getActivity())
                                                        .load(Uri.parse(bikeUrl))
                                                        .placeholder(R.drawable.esb_logo_start_big)
                                                        .error(R.drawable.esb_logo_start_big)
                                                        .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                                                        .centerCrop()
                                                        .transform(new CircleTransformation())
                                                        .into(bikeLogo);
                                                bikeLogo.setOnClickListener(null);
                                            }
                                        }
                                );
                            }
                        }
                    }
                    // In portrait the antitheft switch always ends checked and enabled while the
                    // alarm is shown, whatever the bike's stored antitheft value.
                    updateAntitheftVisibility();
                    checkAntitheftSwitch();
                    antitheftSwitch.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void notifyNotInAlarmEvent() {
        // Unlike notifyAlarmEvent, this has no precondition; the Runnable posted to the main
        // looper clears the alarm look whenever it is called.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Landscape hands off to hideAlarmState and returns before the switch sync below.
                if (UserInterfaceHelper.getScreenOrientation(HomeBikeFragment.this.getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                    hideAlarmState(HomeBikeFragment.this);
                    return;
                } else {
                    if (HomeBikeFragment.this.getActivity() != null) {
                        //set switches
                        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), connectionSwitch);
                        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), antitheftSwitch);
                        //set layout background
                        setBottomBlueBackground();
                        //set bike image
                        String imageUrl = (UserSingleton.get().getCurrentBike() != null) ? ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") + IMAGE + UserSingleton.get().getCurrentBike().getImg() : "";
                        Picasso.with(getActivity())
                                .load(Uri.parse(imageUrl))
                                .placeholder(R.drawable.esb_logo_start_big)
                                .error(R.drawable.esb_logo_start_big)
                                .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                                .centerCrop()
                                .transform(new CircleTransformation())
                                .into(bikeLogo);
                    }
                }
                // The switch and icon follow the bike's stored isAntitheftOn value; with no
                // current bike both are left unchanged.
                final BikeEntity bike = UserSingleton.get().getCurrentBike();
                if (bike != null) {
                    antitheftSwitch.setEnabled(true);
                    if (bike.isAntitheftOn()) {
                        checkAntitheftSwitch();
                        if (getActivity() != null) {
                            antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                        }
                    } else {
                        if (getActivity() != null) {
                            antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                        }
                        uncheckAntitheftSwitch();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a MainPageActivity host registers this fragment as its bike data listener, but
        // every host must implement HomeBikeFragmentListener, or attaching fails with the
        // ClassCastException below.
        if (activity instanceof MainPageActivity) {
            ((MainPageActivity) activity).setOnBikeDataUpdateListener(this);
        }

        // check that the containing activity implements our callback
        try {
            listener = (HomeBikeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeBikeFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained: the instance and its fields (timer, flags, weatherRequested) survive
        // configuration changes such as rotation, while the views are rebuilt in onCreateView.
        // This is why the orientation is checked at each call rather than stored.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In landscape the menu switches between the bike, navigation, social and cockpit pages by
        // posting a GoTo event on the bus. With no current bike the items consume clicks and do
        // nothing.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);
            final MenuItem bike = menu.findItem(R.id.bike);
            bike.setIcon(R.drawable.esb_seg_bike);
            final MenuItem navigation = menu.findItem(R.id.navigation);
            final MenuItem social = menu.findItem(R.id.social);
            final MenuItem cockpit = menu.findItem(R.id.cockpit);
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
                bike.setOnMenuItemClickListener(item -> true);
                navigation.setOnMenuItemClickListener(item -> true);
                social.setOnMenuItemClickListener(item -> true);
                cockpit.setOnMenuItemClickListener(item -> true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every view field; setHasOptionsMenu makes
        // onCreateOptionsMenu run for this fragment.
        View v = inflater.inflate(R.layout.fragment_home_bike, container, false);
        setHasOptionsMenu(true);
        //Antitheft layout
        antitheftLabel = (TextView) v.findViewById(R.id.antitheft_label);
        bikeLogo = (ImageView) v.findViewById(R.id.bikeLogo);
        floatingButtonLayout = (RelativeLayout) v.findViewById(R.id.homePageFloatingButton);
        antitheftStatusIcon = (ImageView) v.findViewById(R.id.antitheft_status_icon);
        antitheftIcon = (ImageView) v.findViewById(R.id.antitheft_icon);
        bikeName = (TextView) v.findViewById(R.id.bikeName);
        bikeNickname = (TextView) v.findViewById(R.id.bikeNickname);
        expandLayout = (LinearLayout) v.findViewById(R.id.morph_layout_expand_inner);
        bottomSheetLayout = (RelativeLayout) v.findViewById(R.id.bottom_sheet_layout);
        waitLayout = (RelativeLayout) v.findViewById(R.id.waitLayout);
        antitheftSwitch = (SwitchCompat) v.findViewById(R.id.antitheftSwitch);
        connectionSwitch = (SwitchCompat) v.findViewById(R.id.connection_switch);
        antitheftLayout = (RelativeLayout) v.findViewById(R.id.anti_theft_layout);

        waitRemoteAntitheftAnimation = (LottieAnimationView) v.findViewById(R.id.wait_remote_antitheft);

        bluetoothStatusIcon = (ImageView) v.findViewById(R.id.bluetooth_status_icon);
        connectionProgressAnimation = (LottieAnimationView) v.findViewById(R.id.connection_in_progress);
        bluetoothStatusText = (TextView) v.findViewById(R.id.bluetooth_status_description);
        //Buttons elements
        securityButton = (ImageButton) v.findViewById(R.id.home_button_security);

        addBikeButton = (Button) v.findViewById(R.id.home_add_bike_button);
        antitheftStatusText = (TextView) v.findViewById(R.id.antitheft_status_description);
        bikeControlLayout = (RelativeLayout) v.findViewById(R.id.bike_control_layout);
        diagnosticButton = (ImageButton) v.findViewById(R.id.home_button_diagnostic);
        infoButton = (ImageButton) v.findViewById(R.id.home_button_info);
        warrantyButton = (ImageButton) v.findViewById(R.id.home_button_warranty);
        weatherLayout = (RelativeLayout) v.findViewById(R.id.home_weather_info);
        /* Sets the button click listeners */
        securityButton.setOnClickListener(clickListener);
        diagnosticButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        warrantyButton.setOnClickListener(clickListener);
        // The touch listeners set the flags that the checked-change listeners below check before
        // acting.
        connectionSwitch.setOnTouchListener(touchListener);
        antitheftSwitch.setOnTouchListener(touchListener);


        //Weather
        weatherValueNow = (TextView) v.findViewById(R.id.weather_value_now);
        weatherValue1h = (TextView) v.findViewById(R.id.weather_value_1h);
        weatherValue2h = (TextView) v.findViewById(R.id.weather_value_2h);
        weatherValue3h = (TextView) v.findViewById(R.id.weather_value_3h);
        weatherIconNow = (ImageView) v.findViewById(R.id.weather_value_now_ico);
        weatherIcon1h = (ImageView) v.findViewById(R.id.weather_value_1h_ico);
        weatherIcon2h = (ImageView) v.findViewById(R.id.weather_value_2h_ico);
        weatherIcon3h = (ImageView) v.findViewById(R.id.weather_value_3h_ico);

        // After a user toggle the switch is disabled, so it can't be toggled again while the
        // operation runs; onUpdateBluetoothStateImage enables it again for the OFF, DISABLED,
        // CONNECTED and DISCONNECTED states.
        connectionSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // if the user touched the check it means that the state of the checkbox would change
            if (connectionSwitchTouched) {
                // we reset the touch reference
                connectionSwitchTouched = false;
                // we disable the switch because the user already pressed it
                connectionSwitch.setEnabled(false);
                // we call connect/disconnect method
                connectOrDisconnectBike(isChecked);
            }
        });


        // setup listener for antitheft switch
        antitheftSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // if the user touched the check it means that the state of the checkbox would change
            if (antitheftSwitchTouched) {
                // The flag is cleared before the call, so the setChecked(!enable) reverts inside
                // setAntitheftEnabled don't come back into this listener.
                antitheftSwitchTouched = false;
                setAntitheftEnabled(isChecked);
            }
        });
        // Both switches start with the default colors and enabled, and the nickname starts blank
        // until onUpdateCurrentBikeInfo fills it.
        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), antitheftSwitch);
        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), connectionSwitch);
        enableSwitches();
        bikeNickname.setText("");

        return v;
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {
        // Position fixes trigger a refresh only until the first weather request has been sent.
        if (!weatherRequested) {
            refreshWeather();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here ends the 30-minute refresh cycle; because the instance is retained, the
        // timer keeps running across rotations until this point.
        refreshTimer.cancel();
    }

    @Override
    public void onDetach() {
        // Cleared so that the feature buttons, the add-bike button and setAntitheftEnabled do
        // nothing after detach.
        listener = null;
        super.onDetach();
    }

    @Subscribe
    public void onFragmentUnselected(MainPageActivity.OnHomePageUnselectedEvent event) {
        // As a bus subscriber this fires only between onResume and onPause. It reapplies the
        // no-bike layout when no bike is selected and onNoBikesFound has already run.
        if (UserSingleton.get().getCurrentBike() == null && noBikesFound) {
            onNoBikesFound();
        }
    }

    @Override
    public void onGetWeatherForecastFailed(int error_code) {
        // On failure every temperature shows the undefined-temperature string; the icons keep
        // whatever they showed before.
        if (getActivity() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                weatherValueNow.setText(getString(R.string.weather_undefined_temp));
                weatherValue1h.setText(getString(R.string.weather_undefined_temp));
                weatherValue2h.setText(getString(R.string.weather_undefined_temp));
                weatherValue3h.setText(getString(R.string.weather_undefined_temp));
            });
        }
    }

    @Override
    public void onGetWeatherForecastSuccess(ForecastResponseDTO weatherForecastDTO) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {

            if (getActivity() != null) {
                // Map day mode is on unless the current isDay string equals exactly "false"; any
                // other value counts as day.
                if (mapManager != null) {
                    mapManager.setDay(!(weatherForecastDTO.getCurrent().isDay().equals("false")));
                }
                // Takes the value of whichever entry the forecast map's iterator returns first.
                Forecast forecast = weatherForecastDTO.getForecast().entrySet().iterator().next().getValue();
                Date d = new Date();
                Calendar hour = Calendar.getInstance();
                hour.setTime(d);
                int startHour = hour.get(Calendar.HOUR_OF_DAY);
                //temperature +1h
                int h1 = startHour + 1;
                // The index is the current hour of day plus an offset. When it runs past the end
                // of the hourly list, it is replaced by |h - size|.
                Hourly f1 = forecast.getHourly().get(h1 >= forecast.getHourly().size() ? Math.abs(h1 - forecast.getHourly().size()) : h1);
                //temperature +2h
                int h2 = startHour + 2;
                // Example with a 24-entry hourly list at 23:00: h1=24 becomes index 0, h2=25 index
                // 1 and h3=26 index 2. At 10:00 the indexes are 11, 12 and 13 unchanged.
                Hourly f2 = forecast.getHourly().get(h2 >= forecast.getHourly().size() ? Math.abs(h2 - forecast.getHourly().size()) : h2);
                //temperature +3h
                int h3 = startHour + 3;
                Hourly f3 = forecast.getHourly().get(h3 >= forecast.getHourly().size() ? Math.abs(h3 - forecast.getHourly().size()) : h3);

                // Temperatures are parsed from strings with Float.valueOf and formatted by the
                // celsius_temp string; a non-numeric value throws NumberFormatException inside the
                // posted Runnable.
                weatherValueNow.setText(getString(R.string.celsius_temp, Float.valueOf(weatherForecastDTO.getCurrent().getTemperature())));
                weatherValue1h.setText(getString(R.string.celsius_temp, Float.valueOf(f1.getTemperature())));
                weatherValue2h.setText(getString(R.string.celsius_temp, Float.valueOf(f2.getTemperature())));
                weatherValue3h.setText(getString(R.string.celsius_temp, Float.valueOf(f3.getTemperature())));

                // Each slot shows the first icon URL of its hour or of the current conditions,
                // loaded through loadWeatherIcon.
                String url = f1.getWeatherIcons().get(0);
                loadWeatherIcon(url, weatherIcon1h);

                url = f2.getWeatherIcons().get(0);
                loadWeatherIcon(url, weatherIcon2h);

                url = f3.getWeatherIcons().get(0);
                loadWeatherIcon(url, weatherIcon3h);

                url = weatherForecastDTO.getCurrent().getWeatherIcons().get(0);
                loadWeatherIcon(url, weatherIconNow);
            }
        });
    }

    @Override
    public void onNoBikesFound() {
        // Shows the add-bike state. It sets noBikesFound, hides the feature row, the antitheft
        // views and the weather, and makes the four feature buttons non-clickable.
        noBikesFound = true;
        waitLayout.setVisibility(View.GONE);
        bikeLogo.setVisibility(View.VISIBLE);
        floatingButtonLayout.setVisibility(View.VISIBLE);
        bikeName.setVisibility(View.VISIBLE);
        bottomSheetLayout.setVisibility(View.VISIBLE);
        expandLayout.setVisibility(View.GONE);
        antitheftStatusIcon.setVisibility(View.GONE);
        antitheftLayout.setVisibility(View.GONE);
        weatherLayout.setVisibility(View.GONE);
        diagnosticButton.setClickable(false);
        securityButton.setClickable(false);
        infoButton.setClickable(false);
        warrantyButton.setClickable(false);
        bikeNickname.setText("");
        // The caption, status text, switch and image changes need an attached activity for
        // getString and Picasso; the visibility changes above are applied even without one.
        if (getActivity() != null && isAdded()) {
            // The add-bike caption is built from two strings in medium and light fonts, or is a
            // single string when isBrandZEG() returns true.
            if (!ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
                String firstPart = getString(R.string.home_page_add);
                String secondPart = getString(R.string.home_page_bike);
                UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), firstPart, secondPart, R.string.font_path_medium, R.string.font_path_light, bikeName, true, false, false);
            } else {
                bikeName.setText(R.string.bulls_add_bike_text);
            }
            bluetoothStatusText.setText(getString(R.string.home_page_no_bike_added));
            connectionSwitch.setVisibility(View.GONE);
            connectionProgressAnimation.setVisibility(View.GONE);
            Picasso.with(getActivity())
                    .load(R.drawable.esb_logo_addbike_big)
                    .placeholder(R.drawable.esb_logo_addbike_big)
                    .error(R.drawable.esb_logo_addbike_big)
                    .into(bikeLogo);
        }
        // The click handler checks listener only when clicked, so a tap after detach does nothing.
        addBikeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOpenAddBikeWizard();
            }
        });
    }

    @Override
    public void onPause() {
        // Unregistered before super, matching the register in onResume, so no bus event or
        // producer call reaches a paused fragment.
        BusManager.getInstance().unregister(HomeBikeFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering also makes Otto call the @Produce methods below for any existing subscribers
        // of their event types.
        BusManager.getInstance().register(HomeBikeFragment.this);
        // Resume rebuilds the page in this order: the alarm display if any bike is in alarm, then
        // the bike info or no-bike layout, then a weather request if none has been sent.
        // onUpdateAntitheftStatus returns early for a bike in the alarm list, so the alarm look is
        // kept.
        if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
            this.notifyAlarmEvent();
        }
        if (UserSingleton.get().getCurrentBike() != null)  {
            onUpdateCurrentBikeInfo(UserSingleton.get().getCurrentBike());
        } else {
            onNoBikesFound();
        }
        if (!weatherRequested) {
            refreshWeather();
        }
    }

    @Override
    public void onResumeFragment() {
        // Pager callback for when this page becomes current; it casts the host to MainPageActivity
        // and asks it to set the toolbar background for this fragment.
        if (getActivity() != null) {
            ((MainPageActivity) getActivity()).bindToolbarBackground(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateAntitheftStatus(boolean enabled) {
        // Returns with no current bike, or when the current bike is in the stored alarm list, so
        // an alarm display is never replaced by an on/off display here.
        if (UserSingleton.get().getCurrentBike() == null
                || DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
            return;
        }

        //UI update for the security page
        if (getActivity() != null) {

            if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape stores the value for produceAntitheftStatus, posts it, then updates
                // the status icon, text and switch.
                this.antitheftEnabled = enabled;
                BusManager.getInstance().post(new NotifyAntitheftStatusLand(enabled));
                updateAntitheftVisibility();
                if (enabled) {
                    antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                    antitheftStatusText.setText(R.string.bike_antitheft_is_on);
                    checkAntitheftSwitch();
                } else {
                    antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                    antitheftStatusText.setText(R.string.bike_antitheft_is_off);
                    uncheckAntitheftSwitch();
                }
            } else {
                // Portrait resets the switch colors and reloads the bike image, undoing the alarm
                // colors and the turn-off image set by notifyAlarmEvent.
                UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), antitheftSwitch);
                UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), connectionSwitch);
                String imageUrl = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") + IMAGE + UserSingleton.get().getCurrentBike().getImg();
                Picasso.with(getActivity())
                        .load(Uri.parse(imageUrl))
                        .placeholder(R.drawable.esb_logo_start_big)
                        .error(R.drawable.esb_logo_start_big)
                        .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                        .centerCrop()
                        .transform(new CircleTransformation())
                        .into(bikeLogo);
                antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                updateAntitheftVisibility();
                antitheftStatusText.setText(R.string.bike_antitheft_is_checking);

                // The "checking" text set above is replaced in the same call by the on or off
                // text, since the activity was already checked.
                if (enabled) {
                    checkAntitheftSwitch();
                    if (getActivity() != null) {
                        antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                        antitheftStatusText.setText(R.string.bike_antitheft_is_on);
                    }

                } else {
                    if (getActivity() != null) {
                        antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                        antitheftStatusText.setText(R.string.bike_antitheft_is_off);
                    }
                    uncheckAntitheftSwitch();
                }
            }
        }
    }

    @Override
    public void onUpdateBluetoothStateImage(BluetoothState currentBluetoothState) {
        // The state is stored and posted before the attached check, so produceBtStatus and
        // landscape views stay current even when this fragment's views can't be updated.
        setmBluetoothStateHomeBikeBottomLand(currentBluetoothState);
        BusManager.getInstance().post(new UpdateBTStateHomeBikeBottomLand(currentBluetoothState));
        if (!(this.isAdded()) || getActivity() == null) {
            return;
        }
        // The setChecked calls below are programmatic and don't start a connection, because
        // connectionSwitchTouched is false unless the user has just touched the switch. Icon
        // levels used: 0 for off, disabled, disconnected and no-bike; 1 connected; 2 connecting
        // (icon hidden); 3 error.
        try {
            switch (currentBluetoothState) {
                case OFF:
                    enableSwitches();
                    setBluetoothIcon(View.VISIBLE, 0);
                    bluetoothStatusText.setText(getString(R.string.bt_text_off));
                    connectionSwitch.setChecked(false);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    connectionSwitch.setEnabled(true);
                    if (connectionProgressAnimation != null) {
                        connectionProgressAnimation.setVisibility(View.GONE);
                        connectionProgressAnimation.cancelAnimation();
                    }
                    break;
                case ENABLED:
                    // ENABLED changes the UI only when there is no current bike: it shows the
                    // no-bike text and hides the switch. With a bike selected nothing is changed.
                    if (UserSingleton.get().getCurrentBike() == null) {
                        enableSwitches();
                        setBluetoothIcon(View.VISIBLE, 0);
                        bluetoothStatusText.setText(getString(R.string.home_page_no_bike_added));
                        connectionSwitch.setVisibility(View.GONE);
                        if (connectionProgressAnimation != null) {
                            connectionProgressAnimation.setVisibility(View.GONE);
                            connectionProgressAnimation.cancelAnimation();
                        }
                    }
                    break;
                case DISABLED:
                    enableSwitches();
                    setBluetoothIcon(View.VISIBLE, 0);
                    bluetoothStatusText.setText(getString(R.string.bt_text_off));
                    connectionSwitch.setChecked(false);
                    connectionSwitch.setEnabled(true);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    if (connectionProgressAnimation != null) {
                        connectionProgressAnimation.setVisibility(View.GONE);
                        connectionProgressAnimation.cancelAnimation();
                    }
                    break;
                case CONNECTED:
                    enableSwitches();
                    setBluetoothIcon(View.VISIBLE, 1);
                    bluetoothStatusText.setText(getString(R.string.bt_text_ok));
                    connectionSwitch.setChecked(true);
                    connectionSwitch.setEnabled(true);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    connectionProgressAnimation.setVisibility(View.GONE);
                    connectionProgressAnimation.cancelAnimation();

                    break;
                case DISCONNECTED:
                    enableSwitches();
                    setBluetoothIcon(View.VISIBLE, 0);
                    bluetoothStatusText.setText(getString(R.string.bt_text_ko));
                    connectionSwitch.setChecked(false);
                    connectionSwitch.setEnabled(true);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    connectionProgressAnimation.setVisibility(View.GONE);
                    connectionProgressAnimation.cancelAnimation();
                    break;
                case CONNECTION_IN_PROGRESS:
                    enableSwitches();
                    // While connecting, the animation replaces the icon and the switch shows on
                    // but is locked.
                    setBluetoothIcon(View.GONE, 2);
                    if (connectionProgressAnimation != null) {
                        connectionProgressAnimation.setVisibility(View.VISIBLE);
                        connectionProgressAnimation.playAnimation();
                    }
                    bluetoothStatusText.setText(getString(R.string.home_page_connection_in_progress));
                    connectionSwitch.setChecked(true);
                    connectionSwitch.setEnabled(false);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    enableSwitches();
                    // ERROR leaves the switch unchecked and disabled; a later state such as
                    // DISCONNECTED is needed to enable it again.
                    setBluetoothIcon(View.VISIBLE, 3);
                    bluetoothStatusText.setText(getString(R.string.home_page_bt_error));
                    connectionSwitch.setChecked(false);
                    connectionSwitch.setEnabled(false);
                    connectionSwitch.setVisibility(View.VISIBLE);
                    if (connectionProgressAnimation != null) {
                        connectionProgressAnimation.setVisibility(View.GONE);
                        connectionProgressAnimation.cancelAnimation();
                    }
                    break;
                default:
                    break;
            }


        } catch (Exception e) {
            // Any exception in the switch, for instance from a view that is null here, is recorded
            // to Crashlytics and swallowed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onUpdateConnectionState(BluetoothState currentConnectionState) {
        // Only DISCONNECTED and CONNECTION_IN_PROGRESS are handled; every other state is ignored
        // by this callback.
        if (currentConnectionState == BluetoothState.DISCONNECTED) {
            onUpdateBluetoothStateImage(BluetoothState.DISCONNECTED);
            enableSwitches();
        } else if (currentConnectionState == BluetoothState.CONNECTION_IN_PROGRESS) {
            onUpdateBluetoothStateImage(BluetoothState.CONNECTION_IN_PROGRESS);
        }
    }

    @Override
    public void onUpdateCurrentBikeInfo(BikeEntity currentBike) {
        // currentBike must not be null, since it is dereferenced below. The image URL is the
        // server path, the bikeGetImage path, IMAGE and the image id, and OnChangeBikeInfo is
        // posted so landscape views reload the image.
        noBikesFound = false;
        String bikeUrl = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage");
        bikeUrl += IMAGE + currentBike.getImg();
        if (getActivity() != null) {
            Picasso.with(getActivity())
                    .load(Uri.parse(bikeUrl))
                    .placeholder(R.drawable.esb_logo_start_big)
                    .error(R.drawable.esb_logo_start_big)
                    .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(bikeLogo);
            //notify the animation view listeners in land to update the image
            BusManager.getInstance().post(new OnChangeBikeInfo());
        }
        String mBikeBrand = "";
        if (currentBike.getBrandEntity() != null && currentBike.getBrandEntity().getName() != null && !currentBike.getBrandEntity().getName().isEmpty()) {
            mBikeBrand = currentBike.getBrandEntity().getName();
        }
        String mBikeDisplayName = "";
        if (currentBike.getDisplayName() != null && !currentBike.getDisplayName().isEmpty()) {
            mBikeDisplayName = currentBike.getDisplayName();
        }
        // Bluetooth display priority: a connected bike first; then, with Bluetooth on, connecting
        // or disconnected; otherwise OFF.
        if (BTConnectionManager.isBikeConnected()) {
            onUpdateBluetoothStateImage(BluetoothState.CONNECTED);
        } else if (ApplicationSingleton.getApplication().isBluetoothOn()) {
            if (BikeConnectionLogic.getInstance().isConnectionInProgress()) {
                onUpdateBluetoothStateImage(BluetoothState.CONNECTION_IN_PROGRESS);
            } else {
                onUpdateBluetoothStateImage(BluetoothState.DISCONNECTED);
            }
        } else {
            onUpdateBluetoothStateImage(BluetoothState.OFF);
        }
        // bikeName receives the brand plus the display name but is hidden below. bikeNickname
        // shows the nickname, or the display name when the nickname is null or empty.
        UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), mBikeBrand, mBikeDisplayName, R.string.font_path_medium, R.string.font_path_light, bikeName, true, false, false);
        if (currentBike.getNickname() != null && !currentBike.getNickname().isEmpty()) {
            UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), "", currentBike.getNickname(), R.string.font_path_thin, R.string.font_path_thin, bikeNickname, true, false, false);
        } else {
            UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), "", mBikeDisplayName, R.string.font_path_thin, R.string.font_path_thin, bikeNickname, true, false, false);
        }
        bikeName.setVisibility(View.GONE);
        bikeNickname.setVisibility(View.VISIBLE);
        bottomSheetLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);
        bikeLogo.setVisibility(View.VISIBLE);
        diagnosticButton.setClickable(true);
        securityButton.setClickable(true);
        infoButton.setClickable(true);
        warrantyButton.setClickable(true);
        weatherLayout.setVisibility(View.VISIBLE);
        // A user with a plus bike on a BLE connection whose current bike has track-and-trace gets
        // the security button only. Other users with a plus bike get both buttons, and users
        // without one get warranty only.
        if (UserSingleton.get().getUser().userHasPlusBike()) {
            if (BikeConnectionLogic.getInstance().isBleConnection()) {
                if (UserSingleton.get().getUser().getCurrentBike() != null && UserSingleton.get().getUser().getCurrentBike().isTrackAndTrace()) {
                    setSecurityAndWarrantyVisibility(true, false);
                } else {
                    //dummy or missing trackAndTrace parameter in settings of the bike
                    setSecurityAndWarrantyVisibility(true, true);

                }
            } else {
                setSecurityAndWarrantyVisibility(true, true);
            }
        } else {
            setSecurityAndWarrantyVisibility(false, true);
        }

        // For a plus bike an alarm goes to notifyAlarmEvent; otherwise the antitheft state comes
        // from the singleton's current bike when set, else from the passed bike. Non-plus bikes
        // hide the antitheft row and icon.
        if (currentBike.isPlus()) {

            if (currentBike.isInAlarm()) {
                notifyAlarmEvent();
            } else {
                if (UserSingleton.get().getCurrentBike() != null) {
                    onUpdateAntitheftStatus(UserSingleton.get().getCurrentBike().isAntitheftOn());
                } else {
                    onUpdateAntitheftStatus(currentBike.isAntitheftOn());
                }
            }
            antitheftLayout.setVisibility(getResources().getInteger(R.integer.antitheft_code));
        } else {
            antitheftLayout.setVisibility(View.GONE);
            antitheftStatusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserHasBikes() {
        // Shows the antitheft row (visibility from a resource) and the feature row, and hides the
        // floating add-bike layout.
        antitheftLayout.setVisibility(getResources().getInteger(R.integer.antitheft_code));
        floatingButtonLayout.setVisibility(View.GONE);
        expandLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserSingleton user = UserSingleton.get();
        boolean hasBike = false;
        BikeListLogic bikeListLogic = BikeListLogic.get();
        // hasBike stays false when there is no user, and then no Bluetooth check runs.
        if (user.getUser() != null) {
            hasBike = bikeListLogic.checkIfBike(user.getUser().getUserId());
        }
        if (hasBike) {
            // msg.what 0 and 1 are shown as DISABLED and 2 as ENABLED; other values change
            // nothing. updateBluetoothStatus then skips the update while a bike is connected or
            // connecting.
            BikeListLogic.get().checkIfBTisEnabled(new Handler() {
                  @Override
                public void handleMessage(Message msg) {
                      super.handleMessage(msg);
                      switch (msg.what) {
                          case 0:
                          case 1:
                              updateBluetoothStatus(HomeBikeFragment.this, BluetoothState.DISABLED);
                              break;
                          case 2:
                              updateBluetoothStatus(HomeBikeFragment.this, BluetoothState.ENABLED);
                              break;
                      }
                  }
              });
        }
    }

    /**
     * Otto producers: a new subscriber to these event types gets the current alarm, antitheft or
     * Bluetooth value without waiting for the next change. They are active only while the fragment
     * is registered, between onResume and onPause.
     */
    @Produce
    public NotifyAlarmLand produceAlarmStatus() {
        return new NotifyAlarmLand(alarmActive);
    }

    @Produce
    public NotifyAntitheftStatusLand produceAntitheftStatus() {
        return new NotifyAntitheftStatusLand(antitheftEnabled);
    }

    @Produce
    public UpdateBTStateHomeBikeBottomLand produceBtStatus() {
        // Before the first onUpdateBluetoothStateImage call the event carries a null state.
        return new UpdateBTStateHomeBikeBottomLand(getmBluetoothStateHomeBikeBottomLand());
    }

    public void setmBluetoothStateHomeBikeBottomLand(BluetoothState mBluetoothState) {
        this.bluetoothState = mBluetoothState;
    }

    /**
     * Enum that defines the possible Bluetooth states
     */
    public enum BluetoothState {
        /**
         * BT is disabled by the user
         */
        OFF,
        /**
         * BT is enabled on the device but here is no bike added
         */
        ENABLED,
        /**
         * BT is enabled on the device but disconnected
         */
        DISABLED,
        /**
         * BT is enabled on the device and the bike is connected
         */
        CONNECTED,
        /**
         * BT is enabled on the device BUT the bike is disconnected
         */
        DISCONNECTED,
        /**
         * BT is enabled on the device and there is a connecting procedure in progress
         */
        CONNECTION_IN_PROGRESS,
        /**
         * BT is enabled on the device and an error is occurred
         */
        ERROR
    }
}
