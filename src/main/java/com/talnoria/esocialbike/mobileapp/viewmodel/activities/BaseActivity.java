package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.ui.CustomActivityIndicator;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of every screen of the app.
 * <p>
 * It keeps the screen in front in {@link #currentActivity}, holds the helpers that the screens
 * share (application, preferences, alarm siren, bike connection) and connects to the current
 * bike. It receives the tracker notifications of the bike and hands the alarm state to the
 * {@link OnDispatchActivityEventListener} that each subclass returns from
 * {@link #getOnDispatchActivityEventListener()}: on every resume, and whenever the bike reports
 * an alarm.
 */
public abstract class BaseActivity extends AppCompatActivity implements TrackerNotificationListener {

    /**
     * The screen in front, set on create and on resume; null once it is destroyed and no other
     * screen took its place.
     */
    public static Activity currentActivity;

    /**
     * True while the main page exists; the main page keeps it.
     */
    protected static boolean isInMainPageActivity;

    protected ApplicationSingleton mApp;
    /**
     * The preferences shared by all screens.
     */
    protected SharedPreferences prefBase;
    protected MediaPlayerHelpers mediaPlayerHelpers;
    protected BikeConnectionLogic bikeConnectionLogic;
    /**
     * Progress indicator of a subclass; null until the subclass creates it.
     */
    protected CustomActivityIndicator spinner;
    /**
     * Shown when an action needs the network and there is none.
     */
    public Toast noNet;
    /**
     * Set by a subclass that asks for {@link #forceFullScreenActivity()}.
     */
    protected boolean isFullscreen;
    /**
     * Set while the user is switching to another bike.
     */
    protected boolean userChoseAnotherBike;

    /**
     * The toolbar installed by {@link #addToolbar(String, boolean, boolean)}.
     */
    private Toolbar toolbar;

    /**
     * The in-app messages (the push service's and the battery alerts) that come while this screen is in front.
     */
    private final BroadcastReceiver inAppMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showInAppMessage(intent);
        }
    };

    /**
     * Receives the alarm state of the bike.
     */
    public interface OnDispatchActivityEventListener {

        /**
         * The alarm state of the tracker. The order is relied upon: ALARM is the third constant.
         */
        enum TrackerState {
            NOT_IN_ALARM,
            ANTITHEFT,
            ALARM
        }

        void onDispatchTrackerEvent(TrackerState trackerState);
    }

    /**
     * @return the listener to hand the alarm state to, or null when the screen shows none.
     */
    protected abstract OnDispatchActivityEventListener getOnDispatchActivityEventListener();

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The fonts set up in the application reach the views through the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        mApp = ApplicationSingleton.getApplication();
        prefBase = PreferenceManager.getDefaultSharedPreferences(this);
        // The siren is loaded once, before any screen plays it.
        mediaPlayerHelpers = MediaPlayerHelpers.getInstance(getApplicationContext());
        mediaPlayerHelpers.initMediaPlayer();
        bikeConnectionLogic = BikeConnectionLogic.getInstance();
        noNet = Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;

        // The screen in front receives the alarms of the bike.
        bikeConnectionLogic.setTrackerNotificationListener(this);
        DataLoggerLogic.get().setTrackerNotificationListener(this);

        dispatchStoredAlarmState();
        LocalBroadcastManager.getInstance(this).registerReceiver(inAppMessageReceiver,
                new IntentFilter(EsocialBikeGcmListenerService.GCM_IN_APP_RESULT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inAppMessageReceiver);
        super.onPause();
    }

    /**
     * Shows the body of an in-app message; one without a body shows nothing. A bike alarm's (types 7 to 11)
     * redraws the alarm state that the push service recorded; a crash alert (14) shows the crash, as the screen
     * opened from its notification does.
     */
    private void showInAppMessage(final Intent intent) {
        final String body = intent.getStringExtra(EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY);
        if (body == null) {
            return;
        }
        showPopUpAch(R.drawable.esb_list_message, body, 0, false);
        final int type = intent.getIntExtra(EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE, 0);
        if (type >= 7 && type <= 11) {
            dispatchStoredAlarmState();
        } else if (type == 14) {
            DiagnosticDataPreferences.get().setBikeCrashReceived(
                    intent.getStringExtra(EsocialBikeGcmListenerService.GCM_CRASH_USERNAME)
                    + "|" + intent.getDoubleExtra(EsocialBikeGcmListenerService.GCM_CRASH_LATITUDE, 0)
                    + "|" + intent.getDoubleExtra(EsocialBikeGcmListenerService.GCM_CRASH_LONGITUDE, 0)
                    + "|" + intent.getLongExtra(EsocialBikeGcmListenerService.GCM_CRASH_TIME, 0)
                    + "|" + intent.getStringExtra(EsocialBikeGcmListenerService.GCM_USER_ID));
            showCrashDetectedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) {
            currentActivity = null;
            bikeConnectionLogic.setTrackerNotificationListener(null);
            DataLoggerLogic.get().setTrackerNotificationListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow of the toolbar goes back, unless the subclass already went back on it.
        if (item.getItemId() == android.R.id.home && !isFinishing()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAlarmEventReceived(final String eventType, final Integer distance, final boolean fomobeAlarm) {
        runOnUiThread(() -> dispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ALARM));
    }

    @Override
    public void onCrashReceived(final String severity) {
        // The screens show no crash of the own bike.
    }

    /**
     * Hands the stored state, whether a bike is in the list of bikes in alarm, to the listener of this screen.
     */
    private void dispatchStoredAlarmState() {
        dispatchTrackerEvent(DiagnosticDataPreferences.get().isABikeInAlarm()
                ? OnDispatchActivityEventListener.TrackerState.ALARM
                : OnDispatchActivityEventListener.TrackerState.NOT_IN_ALARM);
    }

    /**
     * Hands the state to the listener of this screen, if it has one.
     */
    private void dispatchTrackerEvent(final OnDispatchActivityEventListener.TrackerState trackerState) {
        final OnDispatchActivityEventListener listener = getOnDispatchActivityEventListener();
        if (listener != null) {
            listener.onDispatchTrackerEvent(trackerState);
        }
    }

    /**
     * Opens the local database, so the DAOs find it.
     */
    protected void initializeDB() {
        SQLiteManager.getInstance().getSQLiteDB();
    }

    /**
     * Installs the toolbar of the layout (id {@code toolbar}) as action bar, below the status bar.
     */
    protected void addToolbar(final String title, final boolean showHomeAsUp) {
        addToolbar(title, showHomeAsUp, true);
    }

    /**
     * Installs the toolbar of the layout (id {@code toolbar}) as action bar.
     *
     * @param title             the title shown
     * @param showHomeAsUp      whether the up arrow is shown
     * @param padUnderStatusBar whether the toolbar's content is moved below the status bar
     */
    protected void addToolbar(final String title, final boolean showHomeAsUp, final boolean padUnderStatusBar) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        if (padUnderStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Hides the system bars when the subclass asked for a full screen.
     */
    protected void forceFullScreenActivity() {
        if (isFullscreen) {
            OSUtils.hideSystemUI(this);
        }
    }

    /**
     * @return the orientation of the screen, as {@link android.content.res.Configuration} gives it.
     */
    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * @return the BLE service of the bike connection.
     */
    public BleService getBluetoothLeService() {
        return bikeConnectionLogic.getBleService();
    }

    /**
     * Asks for the location permission, which the bike scan needs, then connects to the current
     * bike.
     */
    public void checkPermissionAndConnect() {
        withPermission(Manifest.permission.ACCESS_FINE_LOCATION, this::connectToCurrentBike);
    }

    /**
     * Goes on with the share that {@link ShareUtil#share} prepared, once the storage permission
     * is granted.
     */
    public void shareWithPermission() {
        withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> ShareUtil.get().shareContent());
    }

    /**
     * Asks for the permission, on this thread, and runs {@code onGranted} once it is granted; a
     * denial does nothing.
     */
    private void withPermission(final String permission, final Runnable onGranted) {
        Dexter.withActivity(this)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(final PermissionGrantedResponse response) {
                        onGranted.run();
                    }

                    @Override
                    public void onPermissionDenied(final PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final PermissionRequest permission,
                                                                   final PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Connects to the current bike, if the user has one.
     */
    public void connectToCurrentBike() {
        if (UserSingleton.get().getCurrentBike() != null) {
            connectToBike(UserSingleton.get().getCurrentBike().getBtName());
        }
    }

    public void connectToBike(final String bluetoothName) {
        bikeConnectionLogic.connectToBike(bluetoothName);
    }

    /**
     * Shows whether the bike is connected; the screens that show it override this.
     */
    protected void setConnectedImage(final boolean connected) {
    }

    /**
     * Called when an {@link ErrorDialog} shown with this screen as listener is closed; subclasses
     * that act on it override this.
     */
    public void onDismiss(final ErrorDialog dialog) {
    }

    /**
     * Tells the user that the bike could not be reached, once: a dialog already shown is not
     * shown again.
     */
    public void showConnectionErrorDialog() {
        if (isFinishing()
                || getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_DISCONNECTED_DIALOG") != null) {
            return;
        }
        ErrorDialog.newInstance(R.string.text_bt_connection_error, getString(R.string.text_bt_connection_error_title))
                .show(getSupportFragmentManager(), "TAG_BLUETOOTH_DISCONNECTED_DIALOG");
    }

    /**
     * Shows a short message with an icon, such as an achievement.
     *
     * @param iconRes       the icon
     * @param text          the message
     * @param points        the points earned, shown after the message when above 0
     * @param shortDuration whether the message shows briefly rather than long
     */
    protected void showPopUpAch(@DrawableRes final int iconRes, final String text, final int points,
                                final boolean shortDuration) {
        final int padding = UserInterfaceHelper.fromDpToPx(this, 12);
        final LinearLayout popUp = new LinearLayout(this);
        popUp.setGravity(Gravity.CENTER_VERTICAL);
        popUp.setPadding(padding, padding, padding, padding);
        popUp.setBackgroundResource(R.drawable.layout_rounded_white);

        final ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        popUp.addView(icon);

        final TextView message = new TextView(this);
        message.setPadding(padding, 0, 0, 0);
        message.setText(points > 0 ? text + " +" + points : text);
        popUp.addView(message);

        final Toast toast = new Toast(getApplicationContext());
        toast.setView(popUp);
        toast.setDuration(shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the crash of a followed rider that a push notification stored
     * ("fullName|lat|lon|ts|userId"), once: the stored crash is cleared.
     */
    protected void showCrashDetectedDialog() {
        final String crash = DiagnosticDataPreferences.get().getBikeCrashReceived();
        if (crash == null || crash.isEmpty() || isFinishing()) {
            return;
        }
        DiagnosticDataPreferences.get().setBikeCrashReceived(null);

        final String[] fields = crash.split("\\|", -1);
        final Uri position = Uri.parse("geo:0,0?q=" + fields[1] + "," + fields[2]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.crash_detected_title)
                .setMessage(getString(R.string.crash_detected_message, fields[0]))
                .setPositiveButton(R.string.crash_detected_show_position,
                        (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, position)))
                .setNegativeButton(R.string.alert_dialog_ok, null)
                .show();
    }
}
