/*
 * Runs the app's Bluetooth link to a bike, picking classic or BLE, retrying failed attempts and
 * publishing connection, antitheft and alarm state. connectToBike waits two seconds, starts a
 * 30-second watchdog, then either connects classic at once or scans. A BLE match is handed to
 * BikeConnectTask, and the link's callbacks come back through the BleServiceListener methods.
 * onServiceDiscovered enables the services found; on a tracker bike the security read's reply in
 * onDataAvailable finishes the connection or registration. Failures go through retryOrDisconnect
 * and retryConnect until the retry limit, then handleDisconnect, all sharing flags on the
 * singleton from getInstance.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDevicesScanner;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleUtils;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.LeScanStopCallback;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.BikeInAlarmEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.ConnectedThread;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.os.ApiLevelHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.UserSingletonUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Produce;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BikeConnectionLogic implements BleServiceListener {
    /**
     * Default hooks a screen can extend to follow connection progress; each method here is a no-op
     * unless noted. Subclasses that override the connection methods must call super, or the static
     * watchdog timer is not cancelled and fires handleDisconnect 30 seconds after the attempt
     * began.
     */
    public static class BikeConnectionHandler {
        public void onConnectionLost() {
            tickTimer.cancel();
        }
        public void onConnectionLost(String reason) {
            tickTimer.cancel();
        }
        /**
         * Besides stopping the watchdog, a fresh connection clears the per-ride mileage, ride time
         * and calories counters so the new ride starts from zero.
         */
        public void onBikeConnected(String serial, boolean isBikePlus) {
            tickTimer.cancel();
            MileageManager.get().resetInstance();
            RideTimeManager.get().resetInstance();
            CaloriesManager.get().resetInstance();
        }

        public void onAntitheftOff() {
        }

        public void onAntitheftOn() {
        }

        public void onAlarmOn() {
        }

        public void onBleCommandFailed(BleCommand command) {
        }
    }

    /**
     * Lazily created by getInstance; the static tickTimer reaches the object only through
     * getInstance, so there is one shared connection state for the app.
     */
    private static BikeConnectionLogic instance;
    /**
     * The BLE command whose reply is awaited; onDataAvailable treats replies differently when it
     * is a SecurityNotifyBleCommand, and commandTimer reports it as failed on timeout.
     */
    private BleCommand currentCommand;
    private TrackerBleService trackerService;
    private GetStatusBleCommand statusCommand;
    private BleDevicesScanner scanner;
    /**
     * Holds only the single target device; it is cleared and refilled on each attempt before being
     * handed to BTConnectionManager for classic connections.
     */
    private List<BluetoothDevice> newDevices = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BikeConnectionHandler connectionHandler;
    /**
     * Secondary BLE listeners that receive every callback forwarded after this class has handled
     * it; created on the first addListener call, so it stays null until then.
     */
    private List<BleServiceListener> listeners;

    BleService bleService;
    /**
     * True only between onConnected(String) and a disconnect; it selects whether disconnects tear
     * down the BLE link or the classic socket.
     */
    private boolean bleConnected = false;
    private boolean antitheftOn;
    private boolean alarmActive;
    private boolean connectionInProgress;
    private boolean statusPending;
    private boolean commandPending;
    /**
     * Set by connectToBikeForRegister; while true, completion goes to handleConnected instead of
     * the normal connected path, and it is cleared once registration completes.
     */
    private boolean registering;
    private boolean registerRequired;
    /**
     * Set from the user flag in closeConnectionAndSendToServer; while true, handleDisconnect and
     * handleConnectionLost do not call onConnectionLost on the handler.
     */
    private boolean closeRequested;

    /**
     * True while a classic (non-BLE) connect started from the scan is underway, so the scan-stop
     * callback does not treat the stopped scan as a failure.
     */
    private boolean classicConnecting = false;

    private TrackerNotificationListener trackerListener;

    /**
     * One-shot cancel: the delayed task in connectToBike returns early if it is set, and resets it
     * to false so only the next attempt is skipped.
     */
    private boolean forceStopConnection;
    private String connectedAddress;
    /**
     * Upper bound on attempts, lowered by setConnectionRetry and restored to 20 by resetRetry;
     * retryConnect also caps at a fixed 20, so values above 20 have no effect.
     */
    private int retryLimit = 20;
    private String bikeName;
    /**
     * Guards the scan callback so only the first matching advertisement starts a connection; reset
     * before each scan and on BLE connect.
     */
    private boolean scanDeviceFound = false;
    private ConnectHandler connectHandler;
    /**
     * Starts at 1 and grows by one per retry. With the default limit of 20, retries happen at
     * counts 1 through 19, so 19 reconnects are tried before handleDisconnect.
     */
    private int retryCount = 1;
    private BleCommandSendManager.CrashStatusListener crashStatusListener;

    private static String BT_LOG_NAME = "BleConnectionLogin";

    /**
     * Connection watchdog lasting 30 seconds with a log tick every 15 seconds. connectToBike
     * restarts it, the connected and lost paths cancel it, and if it runs out the singleton is
     * disconnected. Being static, it is shared by every caller.
     */
    private static CountDownTimer tickTimer = new CountDownTimer(30000, 15000) {

        public void onTick(long millisUntilFinished) {
            TalnoriaLogger.logInfo(BT_LOG_NAME, "Tick timer" + millisUntilFinished);
        }

        public void onFinish() {
            TalnoriaLogger.logInfo(BT_LOG_NAME, "Tick finished");
            BikeConnectionLogic.getInstance().handleDisconnect();
        }
    };

    /**
     * Shared failure path: a stray scan is stopped first, then a bike still marked connected is
     * fully torn down, and otherwise a retry is tried unless the antitheft is on, in which case
     * nothing further happens.
     */
    private void retryOrDisconnect() {
        if (scanner != null && scanner.isScanning())
            scanner.stop();

        if (BTConnectionManager.isBikeConnected() == true)
            handleDisconnect();
        else if (antitheftOn != true) {
            retryConnect();
        }
    }

    /**
     * Main-thread handler passed to BikeListLogic for the connect and disconnect server calls;
     * message 2 is the only one handled and shows the server-error toast.
     */
    private Handler alertHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    Toast.makeText(ApplicationSingleton.getApplication().getContext(),
                            ApplicationSingleton.getApplication().getContext().getString(R.string.alert_server_error),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs when a BLE scan ends. If no BLE link was made and no classic connect is pending, the
     * scan is treated as a failed attempt: any half-open GATT link is dropped and the retry logic
     * decides what follows.
     */
    private LeScanStopCallback scanStopCallback = new LeScanStopCallback() {
        @Override
        public void onLeScanStopped() {
            if (!bleConnected && !classicConnecting) {
                if (bleService != null) {
                    bleService.getBleManager().disconnect();
                }
                retryOrDisconnect();
            }
        }
    };

    /**
     * Full teardown after retries are exhausted, the watchdog fires or the bike name is invalid.
     * It closes both links, notifies the handler unless the user asked to close, resets the retry
     * counters and, if no bike remains connected, toasts the disconnection, using the saved
     * display name for bikeName when one exists.
     */
    private void handleDisconnect() {
        if (scanner != null)
            scanner.stop();

        closeConnection();

        if (connectionHandler != null && !closeRequested)
            connectionHandler.onConnectionLost();

        resetRetry();

        String savedBikeName = BikeListLogic.getSavedBikeMap(ApplicationSingleton.getApplication().getContext()).get(this.bikeName);

        if (!BTConnectionManager.isBikeConnected()) {
            if (savedBikeName != null) {
                Toast.makeText(ApplicationSingleton.getApplication().getContext(),
                        ApplicationSingleton.getApplication().getContext().getString(R.string.bt_disconnect_from,
                                savedBikeName), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ApplicationSingleton.getApplication().getContext(),
                        ApplicationSingleton.getApplication().getContext().getString(R.string.bt_disconnect_from,
                                bikeName), Toast.LENGTH_SHORT).show();
            }
        }

        notifyConnectionState(false);
    }

    /**
     * Closes whichever link is active. For BLE it first disables the addon and tracker services
     * and resets the logger's command chain, then disconnects and closes GATT; it reinstalls this
     * object as the service listener before close. A classic link is closed only when no BLE link
     * was up.
     */
    private void disconnectBle(boolean isUserDisconnect) {
        if (bleService != null && bleConnected) {
            AddonBleService addonService = (AddonBleService) BleServiceFactory.getService(
                    "ADDON_SERVICE");

            if (addonService != null) {
                bleService.enableService(addonService, false);
            }

            if (bleService.checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d")) {
                TrackerBleService trackerService = (TrackerBleService) BleServiceFactory
                        .getService("TRACKER_SERVICE");
                if (trackerService != null) {
                    bleService.enableService(trackerService, false);
                }
            }

            if(DataLoggerLogic.getBleCommandChain() != null) {
                DataLoggerLogic.getBleCommandChain().resetBleCommandChain();
            }

            bleService.getBleManager().disconnect();
            bleService.setServiceListener(BikeConnectionLogic.this);
            bleService.getBleManager().close();
        }

        if (bleConnected) {
            bleConnected = false;
        } else {
            BTConnectionManager.closeConnection();
            classicConnecting = false;
        }

        // A user-initiated disconnect stops the logger's scheduler through a separate call from an
        // automatic one, so the logger can tell the two apart.
        if (isUserDisconnect) {
            DataLoggerLogic.get().killSchedulerForcedByUser();
        } else {
            DataLoggerLogic.get().killScheduler();
        }

        setmConnectionInProgress(false);
        BTConnectionManager.setBikeConnected(false);
        BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));
    }

    /**
     * Lighter than handleDisconnect: it only publishes the disconnected state and resets counters,
     * without closing links, stopping a scan or showing a toast, because the link is already gone
     * when BLE reports it.
     */
    private void handleConnectionLost(String reason) {
        BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));

        if (connectionHandler != null && !closeRequested)
            connectionHandler.onConnectionLost(reason);

        resetRetry();
        setmConnectionInProgress(false);
        BTConnectionManager.setBikeConnected(false);
        notifyConnectionState(false);
    }

    /**
     * Completes a connection during registration: marks the bike connected and informs the
     * handler, but skips setBikeAsConnected, so the server is not told of the connection here.
     */
    private void handleConnected(String deviceSerial, boolean isBikePlus) {
        BTConnectionManager.setBikeConnected(true);
        BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED"));
        notifyConnectionState(true);
        setmConnectionInProgress(false);
        if (connectionHandler != null)
            connectionHandler.onBikeConnected(deviceSerial, isBikePlus);
    }

    /**
     * Retries only while retryCount is below both 20 and retryLimit. For example, after
     * setConnectionRetry(3) the counts go 1 to 2, 2 to 3, then 3 fails the test, giving two
     * retries before handleDisconnect.
     */
    private void retryConnect() {
        if (retryCount < 20 && retryCount < retryLimit) {
            retryCount++;
            connectToBike(connectionHandler, bikeName);
        } else {
            handleDisconnect();
        }
    }

    private void resetRetry() {
        retryCount = 1;
        retryLimit = 20;
    }

    /**
     * Receives classic-connection messages from BTConnectionManager. Message 0 starts
     * authentication; message 1 treats the link as up and takes the normal or registration success
     * path; messages 3, 4 and 6 detach the handler and retry.
     */
    private class ConnectHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 0:
                    // The authentication call may block and be interrupted; an interruption
                    // abandons the attempt with a full disconnect rather than a retry.
                    try {
                        DataLoggerLogic.get().getCmdManager().authenticate(this);
                    } catch (InterruptedException e) {
                        handleDisconnect();
                    }
                    break;
                case 1:
                    clearConnectedThread(BikeConnectionLogic.this);
                    // A classic link is recorded as a non-tracker bike with a battery system,
                    // since the BLE service probing that sets these flags does not run on this
                    // path.
                    DataLoggerLogic.get().setBikePlus(false);
                    DataLoggerLogic.get().setBikeHasBms(true);
                    if (!registering) {
                        onConnectSuccess(BikeConnectionLogic.this);
                    } else {
                        // Both registration flags are cleared before the success call so later
                        // callbacks take the normal path.
                        registering = false;
                        registerRequired = false;
                        onRegisterConnectSuccess(BikeConnectionLogic.this);
                    }

                    break;
                case 3:
                    clearConnectedThread(BikeConnectionLogic.this);
                    retryConnect();
                    break;
                case 4:
                    clearConnectedThread(BikeConnectionLogic.this);
                    retryConnect();
                    break;
                case 6:
                    clearConnectedThread(BikeConnectionLogic.this);
                    retryConnect();
                    break;
            }
        }
    }

    /**
     * Pulisce l'oggetto connectedThread
     */
    static void clearConnectedThread(BikeConnectionLogic logic) {
        // Detaching the handler from the connected thread stops further classic messages from
        // reaching this ConnectHandler; dropping the field lets the next attempt create a new one.
        ConnectedThread connectedThread = BTConnectionManager.getConnectedThread();

        if (connectedThread != null) {

            connectedThread.sethConnected(null);
        }

        logic.connectHandler = null;
    }

    /**
     * Classic-connection success path: marks the bike connected, reports the connection to the
     * server with no antitheft or alarm, stops the watchdog, resets retries and clears bikeName.
     * It then loads the logger's command list, from the device or the database depending on
     * checkFirstBikeConnection, and restarts the cyclical logger.
     */
    static void onConnectSuccess(BikeConnectionLogic logic) {
        DataLoggerLogic dataLoggerLogic = DataLoggerLogic.get();
        BTConnectionManager.setBikeConnected(true);

        BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED"));
        logic.setBikeAsConnected(logic.bikeName, false, false);
        logic.setmConnectionInProgress(false);

        tickTimer.cancel();
        if (logic.connectionHandler != null)
            logic.connectionHandler.onBikeConnected(logic.bikeName, false);

        logic.notifyConnectionState(true);
        logic.resetRetry();
        // bikeName is cleared after use, so a later retryConnect would pass an empty name to
        // connectToBike.
        logic.bikeName = "";

        if (!dataLoggerLogic.checkFirstBikeConnection()) {
            dataLoggerLogic.getCommandList();
        } else {
            dataLoggerLogic.getCommandListFromDB();
        }

        dataLoggerLogic.killScheduler();
        dataLoggerLogic.doCyclicalOperation();
    }

    /**
     * Registration variant of the classic success path: same notifications and resets, but it does
     * not mark the bike connected, tell the server, or start the logger.
     */
    static void onRegisterConnectSuccess(BikeConnectionLogic logic) {
        logic.setmConnectionInProgress(false);

        tickTimer.cancel();
        if (logic.connectionHandler != null)
            logic.connectionHandler.onBikeConnected(logic.bikeName, false);

        logic.notifyConnectionState(true);
        logic.resetRetry();
        logic.bikeName = "";
    }

    /**
     * Observers of DataLoggerLogic receive a one-entry map whose "connected" key holds the new
     * state.
     */
    private void notifyConnectionState(boolean connected) {
        HashMap<String, Boolean> connectionState = new HashMap<>();

        connectionState.put("connected", connected);
        DataLoggerLogic.get().notifyObservers(connectionState);
    }

    public void connectToBikeOneShot(final BikeConnectionHandler handler,
                                     final String bikeName) {
        connectToBike(handler, bikeName);
    }

    /**
     * Checks for the addon service under either of its two UUIDs; the first one selects 128-bit
     * addressing on the service before it is enabled. Whether either UUID is present also sets the
     * bike's battery-system flag.
     */
    public void checkAddonService() {
        if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347")
                || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")) {
            AddonBleService addonService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
            if (addonService != null) {
                if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347")) {
                    addonService.setShouldUse128Bit(true);
                } else  {
                    addonService.setShouldUse128Bit(false);
                }
                bleService.enableService(addonService, true);
            }
            DataLoggerLogic.get().setBikeHasBms(true);
        } else {
            DataLoggerLogic.get().setBikeHasBms(false);
        }
    }


    /**
     * Each call schedules the whole attempt two seconds later on the main thread;
     * setmForceStopConnection(true) in the meantime cancels it. A null handler keeps the current
     * connectionHandler. getRemoteDevice throws IllegalArgumentException for a malformed address,
     * which ends in handleDisconnect.
     */
    public void connectToBike(final BikeConnectionHandler handler,
                              final String bikeName) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (forceStopConnection) {
                        forceStopConnection = false;

                        return;
                    }

                    setmConnectionInProgress(true);
                    tickTimer.cancel();
                    TalnoriaLogger.logInfo(BT_LOG_NAME, "Tick timer cancel + start!");
                    // The watchdog is cancelled and restarted so every attempt, including retries,
                    // gets a full 30 seconds.
                    tickTimer.start();

                    if (handler != null)
                        connectionHandler = handler;

                    BikeConnectionLogic.this.bikeName = bikeName;
                    connectHandler = new ConnectHandler();

                    // get bike mac address from its bt name
                    String btMacAddress = BikeListLogic.get().fromBtNameToMACAddress(
                            BikeConnectionLogic.this.bikeName);

                    // With no classic adapter the attempt ends silently: the watchdog keeps
                    // running and will later call handleDisconnect.
                    if (BTConnectionManager.getAdapter() == null) {
                        return;
                    }

                    final BluetoothDevice btDevice = BTConnectionManager.getAdapter()
                            .getRemoteDevice(btMacAddress);

                    newDevices.clear();
                    newDevices.add(btDevice);

                    // Devices without Bluetooth LE skip scanning and open a classic connection to
                    // the stored address straight away.
                    if (!ApplicationSingleton.getApplication().getContext()
                            .getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        BTConnectionManager.setNewDevice(newDevices);
                        BTConnectionManager.connectDevice(connectHandler, btMacAddress);
                    } else {
                        classicConnecting = false;
                        final BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ApplicationSingleton.getApplication().getContext());

                        if (adapter == null) {
                            return;
                        }

                        BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                            @Override
                            public void onLeScan(final BluetoothDevice device,
                                                 final int rssi, final byte[] scanRecord) {
                                // The address is looked up again from the current bikeName, so a
                                // match succeeds on either the stored MAC address or the
                                // advertised name.
                                String btMacAddress = BikeListLogic.get().fromBtNameToMACAddress(
                                        BikeConnectionLogic.this.bikeName);
                                if (!scanDeviceFound && scanner.isScanning()) {
                                    if ((device.getAddress() != null && device.getAddress().equals(btMacAddress))
                                            || (device.getName() != null && device.getName().equals(BikeConnectionLogic.this.bikeName))) {
                                        // Chooses BLE for LE-only devices and for dual-mode
                                        // devices except on API 21 exactly. For example, a
                                        // dual-mode device on API 22 connects by BLE, while on API
                                        // 21 it falls to the classic branch below; devices of
                                        // unknown type are ignored.
                                        if ((device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
                                                && ApiLevelHelper.isLowerThan(Build.VERSION_CODES.LOLLIPOP))
                                                || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
                                                && ApiLevelHelper.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1))
                                                || device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                                            // BleConnect
                                            if (bleService != null) {
                                                // The scan is stopped before the connect task is
                                                // queued; because bleService is required, a match
                                                // found while it is null is skipped and the scan
                                                // keeps running.
                                                scanner.stop();

                                                scanDeviceFound = true;

                                                Handler handler = new Handler(Looper.getMainLooper());
                                                // The BLE connection is opened by BikeConnectTask
                                                // 600 ms after the scan stops, on the main thread.
                                                handler.postDelayed(new BikeConnectTask(BikeConnectionLogic.this, device), 600);

                                            }
                                        } else if (device.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                                            // Classic BT connect
                                            scanDeviceFound = true;
                                            scanner.stop();
                                            // Setting this before the scan-stop callback runs
                                            // keeps that callback from treating the stopped scan
                                            // as a failure.
                                            classicConnecting = true;
                                            try {
                                                BTConnectionManager.setNewDevice(newDevices);
                                                BTConnectionManager.connectDevice(connectHandler,
                                                        btMacAddress);
                                            } catch (InterruptedException ex) {
                                                FirebaseCrashlytics.getInstance().recordException(ex);
                                            }
                                        }
                                    }
                                }
                            }
                        };

                        scanDeviceFound = false;

                        // The scanner is built once and reused, so the scan callback and stop
                        // callback given on the first attempt stay attached to it.
                        if (scanner == null) {
                            scanner = new BleDevicesScanner(adapter, mLeScanCallback, scanStopCallback);
                        }

                        if (!scanner.isScanning()) {
                            scanner.start();
                        }
                    }

                    // The command manager is pointed at the classic connection manager on every
                    // attempt, whichever link type is used.
                    DataLoggerLogic.get().getCmdManager()
                            .setBtManager(BTConnectionManager.getInstance());
                } catch (IllegalArgumentException e) {
                    TalnoriaLogger.logError("BikeConnectionLogic", "BT name anomalo");
                    handleDisconnect();
                } catch (InterruptedException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }, 2000);
    }

    public void connectToBike(final String bikeName) {
        connectToBike(null, bikeName);
    }

    /**
     * Starts a connection that ends in registration: the success paths clear registering, and
     * registerRequired decides whether the registration write is sent after the security read. Any
     * pending force-stop is cleared so the attempt is not skipped.
     */
    public void connectToBikeForRegister(final BikeConnectionHandler handler,
                                         final String bikeName, final boolean registerRequired) {

        registering = true;
        this.registerRequired = registerRequired;
        forceStopConnection = false;

        connectToBike(handler, bikeName);
    }

    /**
     * Resets in-progress and connected flags and publishes the disconnected state before closing
     * links, so listeners see the change even if closing fails.
     */
    public void closeConnection() {
        setmConnectionInProgress(false);
        BTConnectionManager.setBikeConnected(false);
        BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));

        // When a BLE link is up, the classic connection is not closed here.
        if (bleService != null) {
            bleService.getBleManager().disconnect();
            bleService.getBleManager().close();
        }
        if (bleService == null || !bleConnected) {
            BTConnectionManager.closeConnection();
        }

        DataLoggerLogic.get().killScheduler();
    }

    /**
     * User or app close that also reports the disconnection to the server for the current bike.
     * The user flag is stored first so the disconnect callbacks do not report an unexpected loss
     * to the handler.
     */
    public void closeConnectionAndSendToServer(boolean isUserDisconnect) {
        closeRequested = isUserDisconnect;
        disconnectBle(isUserDisconnect);

        BikeEntity currentBike = UserSingleton.get().getCurrentBike();

        if (currentBike != null) {
            String bikeSerial = currentBike.getBikeSerial();
            BikeListLogic.get().setDisconnectToBike(bikeSerial, alertHandler);
        }
    }

    /**
     * Closes the link as a non-user disconnect and does not contact the server.
     */
    public void dropConnection() {
        disconnectBle(false);
    }

    /**
     * @return the bleService
     */
    public BleService getBleService() {
        return bleService;
    }

    /**
     * @return the scanner
     */
    public BleDevicesScanner getScanner() {
        return scanner;
    }

    /**
     * @return the antitheftOn
     */
    public boolean isAntitheftOn() {
        return antitheftOn;
    }

    /**
     * @return the bleConnected
     */
    public boolean isBleConnection() {
        return bleConnected;
    }

    /**
     * @return the connectionInProgress
     */
    public boolean isConnectionInProgress() {
        return connectionInProgress;
    }

    /**
     * Marks the bike connected, reports it to the server with the given antitheft and alarm flags,
     * stops the watchdog and tells the handler. The bus event is posted through the main looper,
     * since callers may run on BLE callback threads; the connected flag is set before it.
     */
    public void notifyConnectionSuccessful(String deviceSerial,
                                           boolean isBikePlus, boolean silent, boolean isInAlarm) {

        BTConnectionManager.setBikeConnected(true);

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED"));

            }
        });

        setBikeAsConnected(deviceSerial, silent, isInAlarm);

        notifyConnectionState(true);
        setmConnectionInProgress(false);

        tickTimer.cancel();
        if (connectionHandler != null) {
            connectionHandler.onBikeConnected(deviceSerial, isBikePlus);
        }
    }

    /**
     * Otto calls this producer when a subscriber registers, so new subscribers get the current
     * state; an attempt in progress reports connecting even if an older link is still marked
     * connected.
     */
    @Produce
    public ConnectionStateEvent notifyLastConnectionEvent() {
        if (isConnectionInProgress()) {
            return new ConnectionStateEvent("CONNECTING");
        } else {
            return new ConnectionStateEvent(BTConnectionManager.isBikeConnected() ? "CONNECTED" : "DISCONNECTED");
        }
    }

    @Override
    public void onConnected(String deviceSerial) {
        scanDeviceFound = false;
        bleConnected = true;
        BTConnectionManager.setBikeConnected(true);
        if (scanner.isScanning())
            scanner.stop();

        connectedAddress = deviceSerial;
        resetRetry();
        bikeName = "";

        if (listeners != null && !listeners.isEmpty()) {
            for (
                    final Iterator<BleServiceListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                iterator.next().onConnected(deviceSerial);
            }
        }

    }

    /**
     * A failed BLE attempt stops the logger's scheduler and then retries or disconnects like a
     * failed scan.
     */
    @Override
    public void onConnectionFailed() {
        DataLoggerLogic.get().killScheduler();
        retryOrDisconnect();
    }

    @Override
    public void onConnected() {
        if (listeners != null && !listeners.isEmpty()) {
            for (
                    final Iterator<BleServiceListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                iterator.next().onConnected();
            }
        }
    }

    /**
     * Handles every BLE notification and read. Unless a security read is pending, tracker status
     * notifications are handled and consumed here first. Otherwise a pending command takes the
     * reply; the security reply sets antitheft and alarm state and finishes the connection. With
     * no command pending, the logger's cyclical operation is restarted instead.
     */
    @Override
    public void onDataAvailable(String serviceUuid, String characteristicUuid,
                                String property, byte[] valueBytes) {
        TalnoriaLogger.logDebug("BikeConnectionLogic", "characteristicUUid: " + characteristicUuid + " text: "
                + property + " data: " + Arrays.toString(valueBytes));
        boolean isHandled = false;

        if (!(currentCommand instanceof SecurityNotifyBleCommand)) {

            switch (characteristicUuid) {
                case "574a23ff-b6ae-40ec-a702-f4782054a5d2":
                    // When a crash-status write is outstanding, the next notification on this
                    // characteristic is taken as its acknowledgement; the listener is fired once
                    // and then cleared so later notifications are parsed as status.
                    if (crashStatusListener != null) {
                        crashStatusListener.onWriteSuccess();
                        crashStatusListener = null;
                    } else {
                        TalnoriaLogger.logDebug("BikeConnectionLogic", "Data notify received: " + Arrays.toString(valueBytes));
                        // The payload needs at least seven bytes. Byte 0 is the antitheft flag,
                        // byte 1 the discharged flag, bytes 2–3 and 5–6 are little-endian shorts
                        // combined into the sequence number, and byte 7, when present, is the
                        // error code. For example [1,1,…] is an alarm, and [0,1,…,5] is a crash
                        // report.
                        boolean antitheftNotify = (valueBytes[0] == 1);
                        boolean discharged = (valueBytes[1] == 1);
                        final short sequenceH = ByteBuffer.wrap(valueBytes, 2, 3)
                                .order(ByteOrder.LITTLE_ENDIAN).getShort();
                        final short sequenceL = ByteBuffer.wrap(valueBytes, 5, 2)
                                .order(ByteOrder.LITTLE_ENDIAN).getShort();
                        final Integer errCode = valueBytes.length >= 8 ? (int) valueBytes[7] : null;

                        // Alarm state is applied on the main thread because it touches the bus,
                        // the current bike and preferences; the final flag passed to the tracker
                        // listener distinguishes this live notification from the connection-time
                        // read.
                        if (discharged && antitheftNotify) {
                            // alarm event received
                            mainHandler.post(() -> {
                                BusManager.getInstance()
                                        .post(new BikeInAlarmEvent(
                                                true,
                                                FormatUtils.getSequenceNumber(sequenceH, sequenceL),
                                                errCode));
                                if (UserSingleton.get().getCurrentBike() != null) {
                                    UserSingleton.get().getCurrentBike().setIsInAlarm(true);
                                    // kept where the screens read the alarm state, until it is turned off
                                    DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
                                }
                                DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
                                if (trackerListener != null) {
                                    trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sequenceH, sequenceL), errCode, true);
                                }
                            });
                        } else if (discharged && errCode != null && errCode == 5) {
                            if (trackerListener != null) {
                                trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sequenceH, sequenceL));
                            }
                        } else {
                            // antitheft event received
                            BusManager.getInstance().post(new AntitheftStatusChangeEvent(antitheftNotify ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(sequenceH, sequenceL)));
                        }
                    }

                    isHandled = true;

                    break;
            }

            if (isHandled)
                return;
        }

        if (commandPending) {
            // A reply ends the pending command: the timeout is cancelled before it can report a
            // failure, and the pending flag clears so a later notification is not taken as another
            // reply.
            currentCommand.addResponse(valueBytes);
            commandTimer.cancel();
            commandPending = false;

            if (currentCommand instanceof SecurityNotifyBleCommand) {
                boolean antitheftNotify = (valueBytes[0] == 1);
                boolean discharged = (valueBytes[1] == 1);
                // Same layout as the notification above; the optional byte 8 marks a crash event.
                final short sequenceH = ByteBuffer.wrap(valueBytes, 2, 3)
                        .order(ByteOrder.LITTLE_ENDIAN).getShort();
                final short sequenceL = ByteBuffer.wrap(valueBytes, 5, 2)
                        .order(ByteOrder.LITTLE_ENDIAN).getShort();
                final Integer errCode = valueBytes.length >= 8 ? (int) valueBytes[7] : null;
                boolean crashEvent9 = false;
                boolean res = false;

                if (valueBytes.length >= 9  && valueBytes[8] == 1) {
                    crashEvent9 = true;
                }

                // Sends the user's crash setting to the bike unless byte 8 reports a crash while
                // crash detection is enabled. res records that a write was issued, so registration
                // is finished from its callbacks, success or error, instead of directly below.
                if (UserSingleton.get().getUser() != null
                        && UserSingleton.get().getUser().getEsbParam() != null
                        && UserSingleton.get().getUser().getEsbParam().getCrash() != null
                        && !(crashEvent9 &&
                        UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled())) {

                    CrashStatus crashStatus = UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled() ? CrashStatus.CRASH_ON : CrashStatus.CRASH_OFF;
                    BleCommandSendManager.setCrashStatus(
                            crashStatus,
                            new BleCommandSendManager.CrashStatusListener() {
                                @Override
                                public void onWriteSuccess() {
                                    if (!antitheftOn && registering) {
                                        registering = false;
                                        registerRequired = false;
                                        handleConnected(connectedAddress, DataLoggerLogic.get().isBikePlus());
                                    }
                                }

                                @Override
                                public void onWriteError() {
                                    if (!antitheftOn && registering) {
                                        registering = false;
                                        registerRequired = false;
                                        handleConnected(connectedAddress, DataLoggerLogic.get().isBikePlus());
                                    }
                                }
                            });
                    res = true;
                }

                if (discharged && antitheftNotify) {
                    // alarm event received
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            BusManager.getInstance()
                                    .post(new BikeInAlarmEvent(
                                            true,
                                            FormatUtils.getSequenceNumber(
                                                    sequenceH, sequenceL), errCode));
                            if (UserSingleton.get().getCurrentBike() != null) {
                                UserSingleton.get().getCurrentBike().setIsInAlarm(true);
                                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
                            }
                            DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
                            if (trackerListener != null) {
                                trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sequenceH, sequenceL), errCode, false);
                            }

                        }
                    });

                } else if (discharged && errCode != null && errCode == 5) {
                    if(trackerListener != null) {
                        trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sequenceH, sequenceL));
                    }
                } else {
                    // antitheft event received
                    BusManager.getInstance().post(new AntitheftStatusChangeEvent(antitheftNotify ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(sequenceH, sequenceL), false));
                }

                // The stored flags are updated only after the events above, which carry their own
                // copies of the values.
                antitheftOn = antitheftNotify;
                alarmActive = discharged;

                // With the antitheft off, a normal connection is announced and the cyclical logger
                // restarts; during registration it completes here only when no crash write is
                // waiting to finish it.
                if (!antitheftNotify) {
                    if (!registering) {
                        notifyConnectionSuccessful(
                                connectedAddress,
                                DataLoggerLogic.get().isBikePlus(), antitheftOn,
                                alarmActive);

                        if (connectionHandler != null)
                            connectionHandler.onAntitheftOff();

                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().doCyclicalOperation();
                    } else if (!res) {
                        registering = false;
                        registerRequired = false;
                        handleConnected(connectedAddress, DataLoggerLogic.get().isBikePlus());
                    }
                } else {
                    // With the antitheft on, a normal connection is announced and the logger
                    // switches to its scheduler; registration is not finished on this branch, and
                    // the handler learns whether an alarm or only the antitheft is active.
                    if (!registering) {
                        notifyConnectionSuccessful(
                                connectedAddress,
                                DataLoggerLogic.get().isBikePlus(), antitheftOn,
                                alarmActive);

                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().startScheduler();
                    }

                    if (alarmActive) {
                        if (connectionHandler != null)
                            connectionHandler.onAlarmOn();
                    } else {
                        if (connectionHandler != null)
                            connectionHandler.onAntitheftOn();
                    }
                }

                currentCommand = null;

                // Requests registration data by writing a single byte 1 to the tracker, except
                // during a registration that does not require it. A registration completed just
                // above has already cleared registering, so it also reaches this write.
                if (!registering || (registering && registerRequired)) {
                    currentCommand = new GetSetRegistrationCommand();
                    TrackerBleService trackerService = (TrackerBleService) BleServiceFactory
                            .getService("TRACKER_SERVICE");
                    getInstance()
                            .getBleService()
                            .writeServiceData(
                                    trackerService,
                                    "1f4a7916-6ca1-4143-a791-828c9d590464",
                                    new byte[]{1});
                }
            }

            // Secondary listeners see replies only while a command was pending; consumed tracker
            // notifications and unsolicited data are not forwarded to them.
            if (listeners != null && !listeners.isEmpty()) {
                for (final Iterator<BleServiceListener> iterator = listeners
                        .iterator(); iterator.hasNext(); ) {
                    iterator.next().onDataAvailable(serviceUuid,
                            characteristicUuid, property, valueBytes);

                }
            }
        } else {
            TalnoriaLogger.logDebug("BikeConnectionLogic", "mCommandExecutionTimerStarted false");
            DataLoggerLogic.get().killScheduler();
            DataLoggerLogic.get().doCyclicalOperation();
        }
    }

    /**
     * A loss of an established BLE link clears the link, antitheft and alarm state, publishes the
     * loss without retrying, and reinstalls this object as the service listener.
     */
    @Override
    public void onDisconnected(String deviceSerial) {
        bleConnected = false;

        antitheftOn = false;
        alarmActive = false;

        handleConnectionLost(deviceSerial);
        bleService.setServiceListener(BikeConnectionLogic.this);
        DataLoggerLogic.get().killScheduler();

        if (listeners != null && !listeners.isEmpty()) {
            for (
                    final Iterator<BleServiceListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                iterator.next().onDisconnected(deviceSerial);
            }
        }
    }

    @Override
    public void onDisconnected(String deviceSerial, int errorCode) {

        // Error code 133 is sent down the failure path, which retries, while any other code is
        // treated as a lost connection with no retry. For example, a 133 on the first attempt
        // leads to retryConnect and a new attempt.
        if (errorCode == 133) {
            bleConnected = false;

            antitheftOn = false;
            alarmActive = false;

            onConnectionFailed();
            bleService.setServiceListener(BikeConnectionLogic.this);
            DataLoggerLogic.get().killScheduler();
        } else {
            bleConnected = false;

            antitheftOn = false;
            alarmActive = false;

            handleConnectionLost(deviceSerial);
            bleService.setServiceListener(BikeConnectionLogic.this);
            DataLoggerLogic.get().killScheduler();
        }


        if (listeners != null && !listeners.isEmpty()) {
            for (
                    final Iterator<BleServiceListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                iterator.next().onDisconnected(deviceSerial, errorCode);

            }
        }
    }

    /**
     * An unsupported request fails both a pending crash-status write and a pending command; each
     * is reported once and then cleared.
     */
    @Override
    public void onRequestNotSupported(boolean isWriteCommand) {
        if (crashStatusListener != null) {
            crashStatusListener.onWriteError();
            crashStatusListener = null;
        }

        if (commandPending) {
            commandTimer.cancel();
            commandPending = false;
            if (connectionHandler != null)
                connectionHandler.onBleCommandFailed(currentCommand);
        }
    }

    /**
     * A generic write error ends a status write and fails a pending crash-status write, but leaves
     * any pending command to its timeout.
     */
    @Override
    public void onRequestWriteGenericError(int errCode, String errorMsg) {
        statusPending = false;

        if (crashStatusListener != null) {
            crashStatusListener.onWriteError();
            crashStatusListener = null;
        }
    }

    @Override
    public void onRequestWriteSuccess(String characteristicUuid) {
        if (statusPending) {
            statusPending = false;
        }
    }

    /**
     * Ignored while the logger is running a command chain. The tracker branch starts the security
     * read and its 5-second timeout; such bikes are announced later in onDataAvailable, while
     * bikes without a tracker are announced or registered here at once.
     */
    @Override
    public void onServiceDiscovered() {
        if (!DataLoggerLogic.get().isExecutingCommandChain()) {
            checkAddonService();

            // Cerca all'interno dei servizi di casa
            if (bleService.checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db")
                    || bleService.checkGattService("0000ffb0-0000-1000-8000-00805f9b34fb")) {
                ControllerBleService controllService = (ControllerBleService) BleServiceFactory
                        .getService("CONTROLLER_SERVICE");

                if (controllService != null) {

                    // The controller's first UUID means 128-bit addressing; it is enabled with
                    // notifications on the given characteristic.
                    if (bleService.checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db")) {
                        controllService.setShouldUse128Bit(true);
                    } else  {
                        controllService.setShouldUse128Bit(false);
                    }

                    DataLoggerLogic.get().setBikeHasController(true);
                    bleService.enableService(
                            controllService,
                            true,
                            "63a2911a-6ca7-44ca-b1ce-fc0604151a3f");
                }
            } else {
                DataLoggerLogic.get().setBikeHasController(false);
            }

            if (bleService.checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d")) {
                TrackerBleService tracker = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                if (tracker != null) {
                    bleService.enableService(tracker, true);
                }

                DataLoggerLogic.get().setBikePlus(true);
                SecurityNotifyBleCommand securityCommand = new SecurityNotifyBleCommand();
                currentCommand = securityCommand;
                getBleService().readCharacteristicData(tracker, securityCommand.getCharacteristicUUID(tracker));
                startTimer();

            } else {
                DataLoggerLogic.get().setBikePlus(false);
            }
            // Anything thrown while completing the connection is rethrown unchecked, so it is not
            // swallowed on the callback thread.
            try {
                if (DataLoggerLogic.get().isBikePlus() != true) {

                    if (!registering) {
                        notifyConnectionSuccessful(connectedAddress,
                                DataLoggerLogic.get().isBikePlus(), false, false);
                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().doCyclicalOperation();
                    } else {
                        registering = false;
                        registerRequired = false;
                        handleConnected(connectedAddress, DataLoggerLogic.get().isBikePlus());
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Records the current bike locally and reports the connection to the server. Over BLE it sends
     * a ten-slot capability list with slots 0–3 for addon, controller, tracker and registration;
     * for example, addon and tracker give [1,0,1,0,0,0,0,0,0,0]. A classic link sends null. An
     * unknown serial reports an empty serial.
     */
    public void setBikeAsConnected(String serialOfTheBike, boolean antitheftOn,
                                   boolean isInAlarm) {
        String bikeSerial = "";
        ArrayList<Integer> bleCapabilities = null;

        if (serialOfTheBike == null || "".equals(serialOfTheBike))
            serialOfTheBike = "";

        // A null serial is replaced by an empty string before it reaches the user object.
        UserSingleton.get().getUser().setCurrentBike(serialOfTheBike);
        BikeEntity selectedBike = UserSingleton.get().getUser().getOwnedBike(serialOfTheBike);

        if (bleConnected) {
            bleCapabilities = new ArrayList<>();
            boolean hasAddon = bleService
                    .checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347")
                    || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb");
            boolean hasController = bleService
                    .checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db")
                    || bleService.checkGattService("0000ffb0-0000-1000-8000-00805f9b34fb");
            boolean hasTracker = bleService
                    .checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d");
            boolean hasRegistration = bleService
                    .checkGattService("5a636553-6147-46eb-af7a-2d4e7b49dd94");

            for (int i = 0; i < 10; i++) {
                bleCapabilities.add(0);
            }

            bleCapabilities.set(0, (hasAddon) ? 1
                    : 0);
            bleCapabilities.set(1,
                    (hasController) ? 1 : 0);
            bleCapabilities.set(2,
                    (hasTracker) ? 1 : 0);
            bleCapabilities.set(3,
                    (hasRegistration) ? 1 : 0);
        }

        if (selectedBike != null) {
            selectedBike.setIsAntitheftOn(antitheftOn);
            selectedBike.setIsInAlarm(isInAlarm);
            bikeSerial = selectedBike.getBikeSerial();
        }

        UserSingletonUtil.saveSingleton(ApplicationSingleton.getApplication().getContext());
        BikeListLogic.get().setConnectToBike(bikeSerial, bleCapabilities,
                alertHandler);
    }

    public void setBikeConnectionHandler(BikeConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    /**
     * @param bleService the bleService to set
     */
    public void setBleService(BleService bleService) {
        // A service already listening through a BleCommandChain keeps that listener, so a running
        // command chain still gets its callbacks; otherwise this object takes over.
        this.bleService = bleService;
        if (!(this.bleService.getServiceListener() instanceof BleCommandChain))
            this.bleService.setServiceListener(BikeConnectionLogic.this);
    }

    /**
     * Sets the limit checked by retryConnect until the next resetRetry restores 20.
     */
    public void setConnectionRetry(int retryCount) {
        retryLimit = retryCount;
    }

    /**
     * @param trackerNotificationListener the trackerNotificationListener to set
     */
    public void setTrackerNotificationListener(
            TrackerNotificationListener trackerNotificationListener) {
        this.trackerListener = trackerNotificationListener;
    }

    /**
     * @param connectionInProgress the connectionInProgress to set
     */
    public void setmConnectionInProgress(boolean connectionInProgress) {
        this.connectionInProgress = connectionInProgress;
    }

    /**
     * Cancels only the next delayed attempt from connectToBike, which resets the flag when it sees
     * it.
     */
    public void setmForceStopConnection(boolean forceStopConnection) {
        this.forceStopConnection = forceStopConnection;

    }

    /**
     * Five-second timeout for a BLE command; on expiry the handler learns that the current command
     * failed and the pending flag clears, so a late reply is not matched to it.
     */
    private CountDownTimer commandTimer = new CountDownTimer(5000, 2500) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            if (connectionHandler != null)
                connectionHandler.onBleCommandFailed(currentCommand);

            commandPending = false;
        }
    };

    /**
     * Must be called right after the command is sent; onDataAvailable only treats data as a reply
     * while commandPending is set.
     */
    public void startTimer() {
        commandTimer.start();
        commandPending = true;
    }

    /**
     * Stops scanning, the in-progress flag and the watchdog, but does not close an open link.
     */
    public void stopConnectionForLogout() {
        if (scanner != null && scanner.isScanning()) {
            scanner.stop();
        }

        if (connectionInProgress) {
            setmConnectionInProgress(false);
        }

        tickTimer.cancel();
    }

    @Override
    public void writeCrashStatus(final CrashStatus status, final BleCommandSendManager.CrashStatusListener listener) {
        statusCommand = new GetStatusBleCommand();
        statusPending = true;

        crashStatusListener = listener;

        TrackerBleService trackerService = (TrackerBleService) BleServiceFactory
                .getService("TRACKER_SERVICE");
        if (trackerService != null) {
            if (status == CrashStatus.CRASH_ON) {
                statusCommand.setStatus("CRASH_ON");
                bleService.writeServiceData(trackerService,
                        statusCommand.getCharacteristicUUID(trackerService),
                        statusCommand.getSetCrashOn());
            } else if (status == CrashStatus.CRASH_OFF) {
                statusCommand.setStatus("CRASH_OFF");
                bleService.writeServiceData(trackerService,
                        statusCommand.getCharacteristicUUID(trackerService),
                        statusCommand.getSetCrashOff());

            } else if (status == CrashStatus.CRASH_RESET) {
                statusCommand.setStatus("CRASH_RESET");
                bleService.writeServiceData(trackerService,
                        statusCommand.getCharacteristicUUID(trackerService),
                        statusCommand.getSetResetCrashOn());
            }
        }
    }

    @Override
    public void writeThrustFactors(final int[] thrustFactors, final BleCommandSendManager.ThrustFactorListener listener) {
    }

    @Override
    public void writeSetStatusAntitheft(String status) {
        this.statusCommand = new GetStatusBleCommand();
        statusPending = true;
        this.trackerService = (TrackerBleService) BleServiceFactory
                .getService("TRACKER_SERVICE");
        if ("ANTITHEFT_ON".equalsIgnoreCase(status)) {
            if (this.trackerService != null) {
                statusCommand.setStatus("ANTITHEFT_ON");
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().startScheduler();
                    }
                });
                bleService.writeServiceData(this.trackerService, statusCommand.getCharacteristicUUID(this.trackerService),
                        statusCommand.getSetStatusOn());
            }
        } else {
            if (this.trackerService != null) {
                statusCommand.setStatus("ANTITHEFT_OFF");
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().doCyclicalOperation();

                    }
                });

                DataLoggerLogic.get().doCyclicalOperation();
                bleService.writeServiceData(this.trackerService, statusCommand.getCharacteristicUUID(this.trackerService),
                        statusCommand.getSetStatusOff());
            }
        }
    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener) {

    }

    /**
     * Registering the new singleton with the bus enables the producer above, which reports its
     * current connection state to each new subscriber.
     */
    public static BikeConnectionLogic getInstance() {
        if (instance == null) {
            instance = new BikeConnectionLogic();
            BusManager.getInstance().register(instance);
        }

        return instance;
    }

    public void addListener(BleServiceListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are not checked, so a listener added twice receives every callback twice.
        listeners.add(listener);
    }

    public void removeListener(BleServiceListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
