/*
 * Runs a battery-change flow for the user's current bike. It scans for nearby Bluetooth devices
 * whose names contain a configured prefix, lists them strongest first, connects to the one the
 * user taps, reads the battery's identity data and posts it to the backend as a change request.
 * Reads take one of two paths. Over BLE, a queue of BleCommand objects is advanced by GATT
 * callbacks; over a classic link, a CommandChain runs and a per-command Handler stores each value,
 * then pulls the next command. Both paths fill the shared batteryData map and end in
 * submitBatteryChange. Connection loss, antitheft and write errors appear as dialogs, and
 * dismissing them finishes the host activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import app.util.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFirmwareVersionBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadManufacturerDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDevicesScanner;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleUtils;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.LeScanStopCallback;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.interfaces.CommandListForRegisterListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FoundDeviceAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FoundDeviceItem;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryModelDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeChangeBatteryDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreview;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar.CircularProgressBar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Listens to three sources: the classic Bluetooth manager for adapter state (set in onCreate,
 * cleared in onDestroy), the command-list request used before classic reads, and the BLE service,
 * whose read and write callbacks drive the command queue.
 */
public class ChangeBatteryFragment extends Fragment implements BTConnectionManager.BTConnectionManagerListener, CommandListForRegisterListener, BleServiceListener {


    public final static String TAG = ChangeBatteryFragment.class.getSimpleName();

    /**
     * Command whose reply is awaited. onDataAvailable, onRequestNotSupported and the registration
     * write callbacks all act on it, so it must be set before a request is sent.
     */
    private BleCommand currentCommand;
    /**
     * BLE read queue. startReadingBattery creates it with a capacity equal to the number of
     * commands it adds, because ArrayBlockingQueue.add throws once full. It is set to null when
     * drained.
     */
    private Queue<BleCommand> commandQueue;
    /**
     * Counts the notifications received for currentCommand. processNextCommand resets it, so
     * multi-part replies are counted per command.
     */
    private int responseCount;

    /**
     * True when either of two add-on GATT services exists. When false, each AddonBleCommand is
     * reported as not supported instead of being written.
     */
    private boolean hasAddonService;

    private ListView deviceListView;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView statusIcon;
    private ImageView refreshButton;
    private View searchIcon;
    private View searchLayout;
    private Button actionButton;
    private LottieAnimationView statusAnimation;
    private CircularProgressBar progressBar;


    private FoundDeviceAdapter deviceAdapter;
    /**
     * Set just before the fragment drops the connection itself after a failed request, so the
     * connection-loss callback that follows shows no dialog. The next loss callback clears it, so
     * it silences one event only.
     */
    private boolean suppressConnectionLoss = false;

    private final BTConnectionManager btManager = BTConnectionManager.getInstance();
    private BleDevicesScanner bleScanner;
    private Activity activity;

    /**
     * Maps each accepted device's Bluetooth name to its MAC address. It drops repeat sightings by
     * name and supplies the name list sent to the backend.
     */
    private Map<String, String> foundDevices = new HashMap<>();

    /**
     * Backing list of deviceAdapter, kept sorted by rssiComparator. The click listener reads rows
     * by position, so this list must stay in the order the adapter shows.
     */
    private List<FoundDeviceItem> foundDeviceItems = new ArrayList<>();
    /**
     * Puts the strongest signal first: comparing o2 with o1 places an RSSI of -50 before one of
     * -70.
     */
    private Comparator<FoundDeviceItem> rssiComparator = (o1, o2) -> Integer.compare(o2.rssi, o1.rssi);
    /**
     * One-thread scheduler for DeviceRefreshTask. It is created when a scan finds its first device
     * and shut down when the scan stops or the fragment is destroyed.
     */
    private ScheduledExecutorService scanExecutor;
    /**
     * Name of the tapped device. submitBatteryChange compares it with the current bike's name and
     * sends it as the bike's Bluetooth name, so it must be set before reading starts.
     */
    String selectedDeviceName;
    /**
     * Keys into batteryData. Both the BLE and the classic read paths fill the same keys.
     */
    public static final String BATTERY_MANUFACTURER = "batteryManufacturer";
    public static final String BATTERY_SERIAL = "batterySerial";
    public static final String BATTERY_MODEL = "batteryModel";
    public static final String MANUFACTURER_DATE = "manufacturerDate";
    public static final String DEVICE_CHEMISTRY = "deviceChemistry";
    public static final String DESIGN_CAPACITY = "designCapacity";
    public static final String DESIGN_VOLTAGE = "designVoltage";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String BARCODE_MAP = "barcodeMap";
    /**
     * Classic-link command sequence built in startReadingBattery. runNextChainCommand polls it
     * after each handler result.
     */
    private CommandChain commandChain;
    /**
     * Holds every value as a string: numbers via String.valueOf, the barcode map as JSON text and
     * the classic serial as Arrays.toString text. It also holds a GET_REGISTRATION entry for the
     * registration flag.
     */
    private Map<String, String> batteryData = new HashMap<>();


    public ChangeBatteryFragment() {
        // Required empty public constructor
    }

    public static ChangeBatteryFragment newInstance() {
        return new ChangeBatteryFragment();
    }

    /**
     * Both attach overloads store the host activity, which the adapter and refreshBikeList use
     * later. This one assumes the context is an Activity and casts it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * Older callback for hosts that still deliver an Activity; it records the same field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Registers for adapter-state callbacks before any search starts. A bike that is already
     * connected is dropped, so the battery connection that follows starts from no link.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.btManager.setListener(this);
        // Reset the current bike connection
        if (BTConnectionManager.isBikeConnected()) {
            BikeConnectionLogic.getInstance().dropConnection();
        }
    }

    /**
     * Stops the BLE scan and the refresh task and unregisters from the manager, so no scan result
     * or adapter callback reaches the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (bleScanner != null) {
            bleScanner.stop();
        }
        if (scanExecutor != null) {
            scanExecutor.shutdownNow();
        }
        btManager.setListener(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View currentView = inflater.inflate(R.layout.fragment_change_battery, container, false);
        // The search button and the refresh icon both start a search; showCloseButton later
        // replaces the button's listener.
        actionButton = (Button) currentView.findViewById(R.id.search_batteries);
        statusAnimation = (LottieAnimationView) currentView.findViewById(R.id.animation);
        searchLayout = currentView.findViewById(R.id.search_layout);
        deviceListView = (ListView) currentView.findViewById(R.id.found_device_list);
        titleText = currentView.findViewById(R.id.change_battery_title);
        descriptionText = currentView.findViewById(R.id.description);
        statusIcon = currentView.findViewById(R.id.btImage);
        progressBar = currentView.findViewById(R.id.circularProgressSearch);
        searchIcon = currentView.findViewById(R.id.search_icon);
        refreshButton = currentView.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(view -> startSearch());
        actionButton.setOnClickListener(view -> startSearch());
        // The adapter shares foundDeviceItems by reference, so calling notifyDataSetChanged after
        // each change to that list is enough to redraw.
        deviceAdapter = new FoundDeviceAdapter(this.activity, foundDeviceItems);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // On a tap the scan stops first. Then the selection is saved and any leftover
            // connection, logger schedule and diagnostic manager state is reset before connecting.
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                ChangeBatteryFragment.this.btManager.cancelDiscovery();
                if (bleScanner != null) {
                    bleScanner.stop();
                }
                FoundDeviceItem item = foundDeviceItems.get(position);
                selectedDeviceName = item.deviceName;
                //being sure to clean any ongoing connection
                BikeConnectionLogic.getInstance().dropConnection();
                DataLoggerLogic.get().killSchedulerForcedByUser();
                DataLoggerLogic.clear();
                AutonomyManager.getInstance().resetInstance();
                AssistLevelManager.getInstance().resetInstance();
                StateOfChargeManager.getInstance().resetInstance();
                // The connect step is posted 500 ms later on a new Handler, after the drop and
                // resets above have been issued.
                new Handler().postDelayed(new DelayedConnectTask(ChangeBatteryFragment.this), 500);
            }
        });
        return currentView;
    }

    /**
     * Shown when the manager reports no adapter; the cast assumes the host is a BaseActivity.
     */
    @Override
    public void onBluetoothAdapterNotFound(String macAddress) {
        ErrorDialog.newInstance(R.string.bt_no_bluetooth_found, getString(R.string.alert_title_error)).show(((BaseActivity) getActivity()).getSupportFragmentManager(), "TAG_BLUETOOTH_NOT_FOUND");
    }

    /**
     * Bluetooth is on, so the search continues with the permission request and the scan.
     */
    @Override
    public void onBluetoothAdapterEnabled(String macAddress) {
        requestPermissionAndScan();
    }

    /**
     * A discoverability request with a one-second duration prompts the user and turns Bluetooth
     * on. Request code 1 is matched in onActivityResult.
     */
    @Override
    public void onBluetoothAdapterNotEnabled(String macAddress) {
        //force BT activation
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1);
        startActivityForResult(discoverableIntent, 1);
    }

    /**
     * For a discoverability request the platform returns the accepted duration as the result code.
     * Result code 1 therefore matches the one second asked for and means Bluetooth is now on. A
     * cancel posts the no-battery layout to the main looper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 1) {
            if (resultCode == 1) {
                // we start the discovery
                requestPermissionAndScan();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the BT is not enabled
                new Handler(Looper.getMainLooper()).post(this::showNoBatteryFound);
            }
        }
    }

    /**
     * No-result layout. The title separates a missing or disabled adapter from an enabled adapter
     * that found nothing.
     */
    private void showNoBatteryFound() {
        BluetoothAdapter ba = BleUtils.getBluetoothAdapter(getActivity());
        if ((ba != null) && (ba.isEnabled())) {
            titleText.setText(R.string.change_battery_no_battery_found);
        } else {
            titleText.setText(R.string.bt_disabled);
        }
        descriptionText.setText(R.string.add_bike_no_bike_found_description);
        progressBar.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.esb_addbike_nobikes);
        deviceListView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Updates GUI elements when scan stops.
     */
    public void updateFoundState() {
        //exit if no device is found, notify user
        if (foundDevices.isEmpty()) {
            // Same title choice as showNoBatteryFound: an enabled adapter means nothing matched,
            // otherwise Bluetooth is reported disabled.
            BluetoothAdapter ba = BleUtils.getBluetoothAdapter(getActivity());
            if ((ba != null) && (ba.isEnabled())) {
                //bt is enabled
                titleText.setText(R.string.change_battery_no_battery_found);
            } else {
                titleText.setText(R.string.bt_disabled);
            }
            descriptionText.setText(R.string.add_bike_no_bike_found_description);
            progressBar.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.esb_addbike_nobikes);
            deviceListView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

        } else {
            // With at least one device the list stays visible and the refresh icon returns, so the
            // user can scan again.
            progressBar.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.esb_addbattery_found);
            titleText.setText(R.string.change_battery_found);
            descriptionText.setText(R.string.change_battery_found_description);
            refreshButton.setVisibility(View.VISIBLE);
        }
        searchIcon.setVisibility(View.GONE);
        descriptionText.setVisibility(View.VISIBLE);
    }


    /**
     * Called by BleDevicesScanner when its scan ends. It stops the refresh schedule, asks the
     * backend once more for the serials of every device found, then posts the layout update to the
     * main looper because it changes views.
     */
    private LeScanStopCallback scanStopCallback = new LeScanStopCallback() {
        @Override
        public void onLeScanStopped() {
            //at this point we have reached a timeout and if there are no devices
            // found we should warn the user in some way
            if (ChangeBatteryFragment.this.scanExecutor != null) {
                ChangeBatteryFragment.this.scanExecutor.shutdown();
            }
            //fetch list of additionals data of found devices as battery serial
            fetchBikeAdditionalData();


            new Handler(Looper.getMainLooper()).post(ChangeBatteryFragment.this::updateFoundState);
        }
    };


    /**
     * Does nothing while a classic discovery or BLE scan is running. Otherwise it resets the
     * layout and both device collections, then asks the manager whether Bluetooth is on. The
     * search continues from the adapter callbacks this fragment implements.
     */
    private void startSearch() {
        if (BTConnectionManager.getAdapter().isDiscovering() || (bleScanner != null && bleScanner.isScanning())) {
            return;
        }
        //display searching state
        descriptionText.setVisibility(View.GONE);
        titleText.setText(R.string.esb_add_battery_searching);
        progressBar.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.esb_addbattery_search);
        searchIcon.setVisibility(View.VISIBLE);
        //clear previous devices found
        foundDeviceItems.clear();
        // Both collections are cleared together, so the name check in onScanSuccess does not skip
        // devices seen in an earlier scan.
        foundDevices.clear();
        deviceAdapter.notifyDataSetChanged();
        refreshButton.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        btManager.isBluetoothEnabledWithListener("REFRESH");

    }

    /**
     * Scanning needs fine location permission. If it is denied, nothing happens and the layout
     * stays as startSearch left it.
     */
    private void requestPermissionAndScan() {
        //ask for location permission
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new PermissionListener() {
            // Devices without BLE fall back to classic discovery. Otherwise one BleDevicesScanner
            // is created and reused, and a scan that is already running is restarted, so a refresh
            // opens a fresh scan window.
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                //start scan
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    //use normal bt scan
                    BTConnectionManager.getInstance().discoverDevices();
                } else {
                    //use the BLE scan
                    BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(getActivity());
                    // Without an adapter the scan is skipped and the searching layout is not
                    // applied here.
                    if (adapter == null) {
                        return;
                    }
                    
                    //done this way because we can add the callback to register new devices
                    BluetoothAdapter.LeScanCallback callback = (bluetoothDevice, rssi, bytes) -> {
                        ChangeBatteryFragment.this.onScanSuccess(rssi, bluetoothDevice);
                    };
                    // The scanner keeps the callbacks it was built with, so every later scan
                    // reuses the first callback and stop callback.
                    if (bleScanner == null) {
                        bleScanner = new BleDevicesScanner(adapter, callback, scanStopCallback);
                    }
                    if (!bleScanner.isScanning()) {
                        bleScanner.start();
                    } else {
                        // to refresh the scan directly
                        bleScanner.stop();
                        bleScanner.start();
                    }
                    //display searching state
                    searchLayout.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.esb_addbattery_search);
                    progressBar.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.esb_add_battery_searching);
                    descriptionText.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);


                }
            }


            // A denied permission ends the search without any message.
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            // Continuing the request lets the system dialog appear again without showing a
            // rationale first.
            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }


        }).check();

    }


    /**
     * Handles one scan hit. Every device with a name and address goes into the manager's
     * new-device list, but only names containing the prefix string and not seen yet become rows.
     * The rows are re-sorted on each insert. The first accepted device also shows the list, starts
     * the serial lookup and starts the refresh schedule; the stop callback looks up all devices
     * again.
     */
    private void onScanSuccess(int rssi, BluetoothDevice device) {
        if (device == null || device.getName() == null || device.getAddress() == null) {
            // Skip the invalid device object
            return;
        }
        
        BTConnectionManager.getNewDevices().add(device);
        String btName = device.getName();
        //if the bt name contains the sitael name we shows it
        boolean isValidBT = false;
        // getActivity is checked because getString needs the fragment to be attached.
        if (getActivity() != null && btName != null && btName.contains(getString(R.string.sitael_prefix))) {
            isValidBT = true;
        }
        // Duplicates are dropped by name, so two devices advertising the same name show as one row
        // with the first address seen.
        if (isValidBT && !foundDevices.containsKey(btName)) {
            FoundDeviceItem deviceItem = new FoundDeviceItem(rssi, btName, device.getAddress());
            // sort found device by their signal strenght
            foundDeviceItems.add(deviceItem);
            Collections.sort(foundDeviceItems, rssiComparator);
            deviceAdapter.notifyDataSetChanged();

            foundDevices.put(btName, device.getAddress());
            //refresh list of device and trigger check for additional data
            if (foundDeviceItems.size() == 1) {
                //set visible the list
                deviceListView.setVisibility(View.VISIBLE);
                fetchBikeAdditionalData();
                //periodic refresh task for the found devices, every 5 seconds
                scanExecutor = Executors.newScheduledThreadPool(1);
                scanExecutor.scheduleAtFixedRate(new DeviceRefreshTask(this), 5, 5, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * Sends the names of all found devices to the backend and copies each returned battery serial
     * onto the row with the same Bluetooth name. It does nothing when no device was found. An
     * empty reply or an error leaves the rows unchanged, and a null serial in the reply keeps any
     * earlier value.
     */
    final void fetchBikeAdditionalData() {
        if (!foundDevices.isEmpty()) {
            ArrayList<String> btNames = new ArrayList<>(foundDevices.keySet());
            BikeListLogic.get().bikeAdditionalData(btNames, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String typeResponse, String json) {
                    BikePreview[] bikes = (BikePreview[]) AppHelpers.parseJson(json, BikePreview[].class);
                    if (bikes.length != 0) {
                        for (BikePreview bike : bikes) {
                            for (FoundDeviceItem device : foundDeviceItems) {
                                if (device.deviceName.equals(bike.getBtName())) {
                                    if (bike.getBatterySerial() != null) {
                                        device.batterySerial = bike.getBatterySerial();
                                    }
                                }
                            }
                        }


                        // Redraws once per reply, after all rows have been updated.
                        deviceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponseParsed(String tag, Object item) {
                }

                @Override
                public void onResponseError(String typeResponseError, int errorCode) {
                }
            });
        }
    }


    @Override
    public void onConnected() {

    }


    /**
     * Called when the command list requested for a classic connection arrives. The fromBle flag is
     * not used; reading starts either way.
     */
    @Override
    public void onCommandListReceived(boolean fromBle) {
        startReadingBattery();
    }

    /**
     * Starts reading the connected battery. Over BLE it fills commandQueue and sends the first
     * command, and the GATT callbacks trigger each later step. Over a classic link it builds a
     * CommandChain from the per-code Handlers and runs its first command, and each Handler then
     * calls runNextChainCommand. Both paths end in submitBatteryChange.
     */
    private void startReadingBattery() {
        //Read battery data using the battery connected
        if (BikeConnectionLogic.getInstance().isBleConnection()) {
            //check if it does support the BMS add on service
            hasAddonService = BikeConnectionLogic.getInstance().getBleService().checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") || BikeConnectionLogic.getInstance().getBleService().checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb");
            // Registers this fragment for the service's data, write and not-supported callbacks,
            // which drive the queue.
            BikeConnectionLogic.getInstance().getBleService().setServiceListener(this);
            // this is to check is the firmware support the battery registration
            if (BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d", "1f4a7916-6ca1-4143-a791-828c9d590464")) {
                commandQueue = new ArrayBlockingQueue<>(10);
                commandQueue.add(new GetSetRegistrationCommand());
            } else {
                commandQueue = new ArrayBlockingQueue<>(9);
            }
            // The barcode map and the serial are read first; submitBatteryChange uses both to
            // resolve the serial.
            commandQueue.add(new ReadBarcodeMapBleCommand());

            commandQueue.add(new ReadBatterySerialBleCommand());

            commandQueue.add(new ReadBatteryManufacturerBleCommand());

            commandQueue.add(new ReadBatteryModelBleCommand());

            commandQueue.add(new ReadManufacturerDateBleCommand());

            commandQueue.add(new ReadDeviceChemistryBleCommand());

            commandQueue.add(new ReadDesignCapacityBleCommand());

            commandQueue.add(new ReadDesignVoltageBleCommand());

            commandQueue.add(new ReadFirmwareVersionBleCommand());

            // Sends only the first command; each reply or skip callback sends the next one.
            processNextCommand();
        } else {
            HashMap<String, BluetoothCommandLogEntity> serializerMap = new HashMap<>();
            DataLoggerLogic dataLoggerLogic = DataLoggerLogic.get();
            HashMap<String, Handler> handlers = new HashMap<>();
            // Each handler is registered under a command code string, the chain is built from this
            // map, and each handler writes one batteryData entry.
            handlers.put("1c", serialHandler);
            handlers.put("20", manufacturerHandler);
            handlers.put("21", modelHandler);
            handlers.put("1b", manufacturerDateHandler);
            handlers.put("22", chemistryHandler);
            handlers.put("18", capacityHandler);
            handlers.put("19", voltageHandler);
            handlers.put("f8", firmwareHandler);
            handlers.put("f9", barcodeHandler);
            commandChain = new CommandChain(dataLoggerLogic.getCmdManager(), handlers, 0, serializerMap, true);
            // Only the first command runs here; the handlers advance the chain through
            // runNextChainCommand. The cast assumes the chain's queue holds Command objects.
            Command command = (Command) commandChain.getCommandQueue().poll();
            command.execute();

        }
    }

    /**
     * Sends the next queued BLE command, or finishes reading when the queue is empty or absent. If
     * the registration characteristic exists and GET_REGISTRATION is not 1, finishing first writes
     * the byte 1 to it, and onRequestWriteSuccess then submits; otherwise it submits at once. The
     * command type picks the service: add-on commands are written, controller and tracker commands
     * are read.
     */
    void processNextCommand() {
        // Reset here so each command's notification count starts at zero.
        responseCount = 0;
        if (commandQueue == null || commandQueue.isEmpty()) {
            // Setting the queue to null marks reading as done.
            commandQueue = null;
            if (BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d", "1f4a7916-6ca1-4143-a791-828c9d590464")) {
                // A missing entry, as when the registration read was skipped, counts as not
                // registered. A value such as "1", taken from the first reply byte, counts as
                // registered.
                boolean isRegistered = batteryData.containsKey("GET_REGISTRATION") && Integer.valueOf(batteryData.get("GET_REGISTRATION")) == 1;
                if (isRegistered) {
                    submitBatteryChange();
                } else {
                    //register the battery
                    currentCommand = new GetSetRegistrationCommand();
                    TrackerBleService trackerService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                    BikeConnectionLogic.getInstance().getBleService().writeServiceData(trackerService, "1f4a7916-6ca1-4143-a791-828c9d590464", new byte[]{1});
                }
            } else {
                //we just register the battery
                submitBatteryChange();
            }
        } else {
            AddonBleService addonService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");// Get command from queue
            // poll cannot return null here, because the queue was checked to be non-empty above.
            currentCommand = commandQueue.poll();
            TalnoriaLogger.logDebug(TAG, "Get service data Command: " + currentCommand.getName() + " " + DataConversionHelper.getRawDataAsString(currentCommand.getData()));
            if (currentCommand instanceof AddonBleCommand) {
                if (hasAddonService) {
                    // An add-on command is written to the add-on service's BMS data UUID, and its
                    // reply arrives through onDataAvailable.
                    BikeConnectionLogic.getInstance().getBleService().writeServiceData(addonService, addonService.getWriteBmsDataUUID(), currentCommand.getData());
                } else {
                    // add on service not available, we call the request not supported for this command
                    onRequestNotSupported(true);
                }
            } else if (currentCommand instanceof ControllerBleCommand) {
                // Check if the bike has a controller
                if (DataLoggerLogic.get().bikeHasController()) {
                    ControllerBleService ctrService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
                    // The controller characteristic is read, and its value comes back through
                    // onDataAvailable.
                    BikeConnectionLogic.getInstance().getBleService().readCharacteristicData(ctrService, ((ControllerBleCommand) currentCommand).getCharacteristicUUID(ctrService));
                }
            } else if (currentCommand instanceof TrackerBleCommand) {
                TrackerBleService trService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                // A tracker command is read only if its characteristic exists in the tracker
                // service. Otherwise it is skipped through onRequestNotSupported, so the queue
                // keeps moving.
                boolean isSupported = BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic(trService.getServiceUUID(), ((TrackerBleCommand) currentCommand).getCharacteristicUUID(trService));
                if (isSupported) {
                    BikeConnectionLogic.getInstance().getBleService().readCharacteristicData(trService, ((TrackerBleCommand) currentCommand).getCharacteristicUUID(trService));
                } else {
                    onRequestNotSupported(true);
                }
            }
        }
    }

    /**
     * Builds the change request from batteryData and posts it. If the tapped device has the
     * current bike's Bluetooth name, it shows the same-battery error and sends nothing. Missing
     * values leave their fields unset. A failed request drops the connection and shows the failure
     * screen; no network shows a toast and the failure screen.
     */
    private void submitBatteryChange() {
        if (selectedDeviceName.equals(UserSingleton.get().getCurrentBike().getBtName())) {
            //This is the current devices connected!
            statusAnimation.setVisibility(View.VISIBLE);
            statusAnimation.setAnimation("icn-failed.json");
            titleText.setText(R.string.change_battery_operation_error);
            statusAnimation.playAnimation();
            descriptionText.setText(R.string.change_battery_error_same_battery);
            descriptionText.setVisibility(View.VISIBLE);
            showCloseButton();
        } else {
            // Values arrive as strings. Capacity and voltage are parsed back with Float.valueOf,
            // so a stored "500.0" gives 500.0f.
            BatteryModelDataDTO newBatteryDTO = new BatteryModelDataDTO();
            newBatteryDTO.setBatteryManufacturer(batteryData.get(BATTERY_MANUFACTURER));
            // A date string that is not yyyy-MM-dd text, as both reads store it, is recorded to
            // Crashlytics, and the date is left unset.
            try {
                if (batteryData.get(MANUFACTURER_DATE) != null) {
                    newBatteryDTO.setBatteryManufacturerDate(new SimpleDateFormat("yyyy-MM-dd").parse(batteryData.get(MANUFACTURER_DATE)));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            newBatteryDTO.setBatteryModel(batteryData.get(BATTERY_MODEL));
            newBatteryDTO.setChemistry(batteryData.get(DEVICE_CHEMISTRY));
            if (batteryData.get(DESIGN_CAPACITY) != null) {
                newBatteryDTO.setDesignCapacity(Float.valueOf(batteryData.get(DESIGN_CAPACITY)));
            }
            if (batteryData.get(DESIGN_VOLTAGE) != null) {
                newBatteryDTO.setDesignVoltage(Float.valueOf(batteryData.get(DESIGN_VOLTAGE)));
            }
            //Needed to read battery serial and act accordingly
            Gson gson = new Gson();
            // The serial is held as JSON array text. Gson turns text such as "[16, 39, 0, 0]", as
            // the classic path writes it, into a byte array, and a missing entry gives null.
            byte[] battery_serial = gson.fromJson(batteryData.get(BATTERY_SERIAL), byte[].class);

            // The barcode map is parsed as a list. "[]", which is stored when the map read is not
            // supported, gives an empty list and so leads to the plain integer serial.
            List<String> barcodeMap = gson.fromJson(batteryData.get(BARCODE_MAP), List.class);


            BikeChangeBatteryDTO changeDTO = new BikeChangeBatteryDTO();
            // A null or all-zero serial leaves the new serial unset.
            if (battery_serial != null && !FormatUtils.isAllZero(battery_serial)) {
                //reverse array
                ArrayUtils.reverse(battery_serial);
                // even if the serial is the barcode index we have to do it since the other bikes are calling for the serial field in bike addlogic
                if ((barcodeMap != null && !barcodeMap.isEmpty()) && (barcodeMap.size() >= 1 && barcodeMap.size() <= 5)) {

                    //means we need to get the barcode from the batteries barcode map using the value we found inside battery serial
                    if (battery_serial[1] == -1 && battery_serial[2] == -1 && battery_serial[3] == -1) {
                        // we are good to use the barcode
                        if (battery_serial[0] >= 1 && battery_serial [0] <= 5){
                            // If bytes 1 to 3 are all -1 after the reversal, byte 0 picks a
                            // barcode-map entry by one-based position. A stored serial [-1, -1,
                            // -1, 2] reverses to [2, -1, -1, -1] and selects the second entry,
                            // index 1. A byte 0 outside 1 to 5 leaves the serial unset.
                            changeDTO.setNewBatterySerial(FormatUtils.cleanShitFromFW(barcodeMap.get(battery_serial[0] - 1)));
                        }
                    } else if (battery_serial.length == 4) {
                        // Otherwise a four-byte serial becomes a number. ByteBuffer reads
                        // big-endian, so after the reversal the stored bytes are read as
                        // little-endian: stored [16, 39, 0, 0] reverses to [0, 0, 39, 16], which
                        // is 0x2710 = 10000 and is sent as "10000".
                        changeDTO.setNewBatterySerial(FormatUtils.cleanShitFromFW(Integer.toString(ByteBuffer.wrap(battery_serial).getInt())));
                    }
                } else if (battery_serial.length == 4) {
                    // The same conversion is used when there is no barcode map of one to five
                    // entries; a serial that is not four bytes long leaves the field unset.
                    changeDTO.setNewBatterySerial(FormatUtils.cleanShitFromFW(Integer.toString(ByteBuffer.wrap(battery_serial).getInt())));
                }
            }

            //Set the bike Id
            changeDTO.setBikeId(UserSingleton.get().getCurrentBike().getId());
            //Set the bt name of the bike
            changeDTO.setBtName(selectedDeviceName);
            //set the requesting user
            changeDTO.setRequestUserId(UserSingleton.get().getUser().getUserId());
            //Set the battery data
            changeDTO.setBatteryModelData(newBatteryDTO);
            // Without a network connection no request is sent; the read data is dropped and the
            // failure screen is shown.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                BikeDetailLogic.bikeChangeBattery(changeDTO, new VolleyResponseListener() {
                    // The reply body is not read. The logger scheduler is stopped before
                    // doCyclicalOperation is called, so the logger restarts from a stopped state.
                    @Override
                    public void onResponseSuccess(String typeResponse, String json) {
                        // We don't care about any response let's force bike refresh
                        ChangeBatteryFragment.showSuccess(ChangeBatteryFragment.this);
                        ChangeBatteryFragment.refreshBikeList(ChangeBatteryFragment.this);
                        DataLoggerLogic.get().killScheduler();
                        DataLoggerLogic.get().doCyclicalOperation();
                    }

                    @Override
                    public void onResponseParsed(String tag, Object item) {
                    }

                    @Override
                    public void onResponseError(String typeResponseError, int errorCode) {
                        // The flag must be set before dropConnection, so the connection-loss
                        // callback caused by this drop does not open the generic error dialog over
                        // the failure screen.
                        suppressConnectionLoss = true;
                        BikeConnectionLogic.getInstance().dropConnection();
                        showFailure();
                        ChangeBatteryFragment.refreshBikeList(ChangeBatteryFragment.this);
                    }
                });
            } else {
                AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                showFailure();
            }
        }
    }

    /**
     * Final layout for success and both failures. The search button becomes a close button that
     * finishes the host with RESULT_OK whatever the outcome, replacing the startSearch listener
     * set in onCreateView.
     */
    private void showCloseButton() {
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);

        actionButton.setText(R.string.close);
        actionButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        searchLayout.setVisibility(View.VISIBLE);
    }

    private void showFailure() {
        statusAnimation.setVisibility(View.VISIBLE);
        statusAnimation.setAnimation("icn-failed.json");
        statusAnimation.playAnimation();
        titleText.setText(R.string.change_battery_operation_error);
        descriptionText.setText(R.string.change_battery_operation_error_description);
        descriptionText.setVisibility(View.VISIBLE);
        showCloseButton();
    }

    @Override
    public void onRequestWriteGenericError(int errorCode, String characteristicUUID) {
        // Only a failed write of the registration characteristic is handled apart. A retry dialog
        // is shown if the fragment is still attached, and the queue is not advanced from this
        // method.
        if (characteristicUUID.equals("1f4a7916-6ca1-4143-a791-828c9d590464")) {
            if (getActivity() != null) {
                OkCancelDialog.newInstance(new RegistrationRetryListener(this), R.string.registration_error_body, getString(R.string.registration_error_title)).show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
            }
            return;
        }

        // The queue advances after a failed write of any other characteristic.
        processNextCommand();
    }

    @Override
    public void onRequestNotSupported(boolean ble) {
        // Reached from the service and from processNextCommand when this bike cannot serve a
        // command. An unsupported barcode-map read stores an empty list, so submitBatteryChange
        // still finds a map; other commands leave their key unset before the queue moves on.
        TalnoriaLogger.logDebug(TAG, "Command " + currentCommand.getName() + " not supported");
        if ("GET_BARCODE_MAP".equals(currentCommand.getName())) {
            Gson gson = new Gson();
            batteryData.put(BARCODE_MAP, gson.toJson(new ArrayList<String>(), List.class));
        }
        processNextCommand();
    }

    @Override
    public void onDataAvailable(String serviceUUID, String characteristicUUID, String uuid, byte[] value) {
        // Adds one notification to currentCommand. Once the command has all its parts, it parses
        // them into batteryData and sends the next command. Commands that wait for a reply need
        // two notifications, except the barcode map, whose count depends on its first byte; other
        // commands finish on the first. Data that arrives with no current command, as after
        // onRequestWriteSuccess clears it, is ignored.
        if (currentCommand != null) {
            boolean nextCommand = true;

            TalnoriaLogger.logDebug(TAG, "Command ble: " + currentCommand.getName() + " " + Arrays.toString(value));

            if (currentCommand.isWaitResponse()) {
                currentCommand.addResponse(value);
                responseCount++;

                if (currentCommand instanceof ReadBarcodeMapBleCommand) {
                    //Barcode map reading command, to read the complete command with /MTU bytes the remote devices sends (MTU size is 20 bytes by default)  this method is used
                    int barcodeMapSize = (int) (0xff & currentCommand.getResponse()[0]); //0xff in order to remove  sign from the index
                    // The part count is ceil((size + 1) / 20). A first byte of 45 needs ceil(46 /
                    // 20) = 3 parts, and 0xC8, masked to 200, needs ceil(201 / 20) = 11.
                    if (responseCount != Math.ceil((barcodeMapSize + 1) / 20d)) { //Keep adding elements till all the response have been loaded
                        nextCommand = false;
                    }
                } else {
                    //General case with command that notify always two times
                    if (responseCount != 2) { //Keep adding elements till all the response have been loaded
                        nextCommand = false;
                    }
                }
            } else {
                currentCommand.addResponse(value);
            }

            // An incomplete reply returns early; responseCount keeps its value until
            // processNextCommand resets it.
            if (!nextCommand) {
                return;
            }

            // Dates are stored as yyyy-MM-dd text, the same pattern submitBatteryChange parses
            // back.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Gson gson = new Gson();

            switch (currentCommand.getName()) {

                case "READ_BATTERY_MANUFACTURER":
                    String manufacturerString = ((ReadBatteryManufacturerBleCommand) currentCommand).parse();
                    batteryData.put(BATTERY_MANUFACTURER, manufacturerString);
                    break;

                case "READ_MANUFACTURER_DATE":
                    Date manufacturerDate = ((ReadManufacturerDateBleCommand) currentCommand).parse();
                    // A null date is stored as an empty string, which fails to parse in
                    // submitBatteryChange and leaves the request's date unset.
                    String dateString = "";
                    if (manufacturerDate != null) {
                        dateString = simpleDateFormat.format(manufacturerDate);
                    }

                    batteryData.put(MANUFACTURER_DATE, dateString);

                    break;
                case "READ_CHEMISTRY":
                    String chemistryString = ((ReadDeviceChemistryBleCommand) currentCommand).parse();
                    batteryData.put(DEVICE_CHEMISTRY, chemistryString);
                    break;

                case "READ_DESIGN_CAPACITY":
                    float designCapacity = ((ReadDesignCapacityBleCommand) currentCommand).parse();
                    batteryData.put(DESIGN_CAPACITY, String.valueOf(designCapacity));
                    break;

                case "READ_DESIGN_VOLTAGE":
                    float designVoltage = ((ReadDesignVoltageBleCommand) currentCommand).parse();
                    batteryData.put(DESIGN_VOLTAGE, String.valueOf(designVoltage));
                    break;

                case "READ_FIRMWARE_VERSION":
                    String firmwareString = ((ReadFirmwareVersionBleCommand) currentCommand).parse();
                    batteryData.put(FIRMWARE_VERSION, firmwareString);
                    break;
                case "READ_BATTERY_MODEL":
                    String modelString = ((ReadBatteryModelBleCommand) currentCommand).parse();
                    batteryData.put(BATTERY_MODEL, modelString);
                    break;
                case "GET_SET_REGISTRATION":
                    // Only the first parsed byte is kept, as decimal text, which
                    // processNextCommand compares with 1.
                    batteryData.put("GET_REGISTRATION", String.valueOf(((GetSetRegistrationCommand) currentCommand).parse()[0]));
                    break;
                case "GET_BARCODE_MAP":
                    // The map is stored as JSON text and read back as a List in
                    // submitBatteryChange.
                    batteryData.put(BARCODE_MAP, gson.toJson(((ReadBarcodeMapBleCommand) currentCommand).parse(), List.class));
                    break;
                case "READ_BATTERY_SERIAL":
                    // Stored exactly as parse returns it; submitBatteryChange parses this text as
                    // a JSON byte array.
                    batteryData.put(BATTERY_SERIAL, ((ReadBatterySerialBleCommand) currentCommand).parse());
                    break;
                // Commands without a case store nothing but still move the queue on.
                default:
                    break;
            }

            processNextCommand();
        }
    }

    @Override
    public void onRequestWriteSuccess(String characteristicUUID) {

        // Only the registration write is acted on. The change is submitted at once and the flag is
        // set afterwards, so later checks treat the battery as registered. Add-on command writes
        // are ignored here, because their replies advance the queue through onDataAvailable.
        if (characteristicUUID.equals("1f4a7916-6ca1-4143-a791-828c9d590464")) {
            submitBatteryChange();
            // mark the registration as already done
            batteryData.put("GET_REGISTRATION", "1");
            currentCommand = null;
        }
    }


    /**
     * Events from the classic manager's connection are not used by this screen.
     */
    @Override
    public void onConnected(String macAddress) {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onDisconnected(String macAddress) {

    }

    @Override
    public void onDisconnected(String macAddress, int oldState) {

    }

    @Override
    public void onServiceDiscovered() {
    }

    /**
     * These writes are left empty; this screen only reads from the battery.
     */
    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener setAssistLevelListener) {

    }

    @Override
    public void writeThrustFactors(int[] thrustLevel, BleCommandSendManager.ThrustFactorListener thrustFactorListener) {

    }

    @Override
    public void writeSetStatusAntitheft(String uuidDigi) {

    }

    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener crashStatusListener) {

    }

    // message.what 1 carries the read value, 3 and 4 report a connection problem
    private Handler serialHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    byte[] ss = (byte[]) msg.obj;
                    // The raw serial is cut or zero-padded to exactly four bytes and stored as
                    // Arrays.toString text. A two-byte {16, 39} becomes "[16, 39, 0, 0]", the JSON
                    // array that submitBatteryChange reads back.
                    byte[] convertedBytes = Arrays.copyOf(ss, 4);
                    batteryData.put(BATTERY_SERIAL, Arrays.toString(convertedBytes));
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                // On a connection problem the chain is not advanced from here; the data logger is
                // told instead.
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                // Codes 5 and 6 move to the next command without storing a value, so the serial
                // stays unset.
                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler manufacturerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String man = (String) msg.obj;

                    batteryData.put(BATTERY_MANUFACTURER, man);
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                // Code 9 also skips to the next command without storing a value.
                case 9:
                    runNextChainCommand(ChangeBatteryFragment.this);

                    break;
            }
        }
    };

    private Handler modelHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String model = (String) msg.obj;

                    batteryData.put(BATTERY_MODEL, model);
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                case 9:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };


    private Handler manufacturerDateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String manufacturerDate = (String) msg.obj;
                    // The date string is stored as delivered. submitBatteryChange parses it with
                    // yyyy-MM-dd, and any other format leaves the date unset.
                    batteryData.put(MANUFACTURER_DATE, manufacturerDate);
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler chemistryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String chemistry = (String) msg.obj;
                    batteryData.put(DEVICE_CHEMISTRY, chemistry);
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler capacityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj must be a boxed Float. The value is stored as text, such as "500.0".
                    float capacity = (float) msg.obj;
                    batteryData.put(DESIGN_CAPACITY, String.valueOf(capacity));
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler voltageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Same Float cast and text storage as the capacity handler.
                    float voltage = (float) msg.obj;
                    batteryData.put(DESIGN_VOLTAGE, String.valueOf(voltage));
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler firmwareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String firmware = (String) msg.obj;
                    batteryData.put(FIRMWARE_VERSION, firmware);
                    runNextChainCommand(ChangeBatteryFragment.this);

                    break;
                // Code 8 is handled only by this handler and skips to the next command, like 5 and
                // 6.
                case 8:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                case 5:
                case 6:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    private Handler barcodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            switch (msg.what) {
                case 1:
                    List<String> map = (List<String>) msg.obj;
                    // The list is stored as JSON, as in the BLE path.
                    batteryData.put(BARCODE_MAP, gson.toJson(map, List.class));
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;

                // Code 9 advances without storing, so BARCODE_MAP can stay absent and
                // submitBatteryChange then gets a null map and uses the plain integer serial.
                case 9:
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;

                case 5:
                case 6:
                    // Codes 5 and 6 store an empty list instead, matching the BLE not-supported
                    // case.
                    batteryData.put(BARCODE_MAP, gson.toJson(new ArrayList<String>(), List.class));
                    runNextChainCommand(ChangeBatteryFragment.this);
                    break;
            }
        }
    };

    /**
     * Runs the next chain command, or submits the change once the chain is empty or was never
     * built. Every handler calls it after storing or skipping, so the submit follows the handler
     * of the last command.
     */
    static void runNextChainCommand(ChangeBatteryFragment changeBatteryFragment) {
        if (changeBatteryFragment.commandChain != null && !changeBatteryFragment.commandChain.getCommandQueue().isEmpty()) {
            Command command = (Command) changeBatteryFragment.commandChain.getCommandQueue().poll();
            command.execute();
        } else {
            changeBatteryFragment.submitBatteryChange();
        }
    }

    //Connection handler used for connect button
    BikeConnectionLogic.BikeConnectionHandler connectionHandler = new BikeConnectionLogic.BikeConnectionHandler() {


        @Override
        public void onBikeConnected(String btName, boolean isBlePresent) {
            super.onBikeConnected(btName, isBlePresent);
            // Classic connections request the command list first, and reading starts when its
            // arrival is reported through onCommandListReceived.
            if (!BikeConnectionLogic.getInstance().isBleConnection()) {
                DataLoggerLogic.get().getCommandListForRegister(ChangeBatteryFragment.this, isBlePresent);
            } else {
                // BLE connections start reading at once, without the command-list step.
                startReadingBattery();
            }

        }

        @Override
        public void onConnectionLost(String bt) {
            // Each loss callback either shows the generic error or consumes the suppress flag, so
            // only the one drop made after a failed request is silenced.
            if (!suppressConnectionLoss) {


                ChangeBatteryFragment.showGenericConnectionError(ChangeBatteryFragment.this);
            } else {
                suppressConnectionLoss = false;
            }
        }

        @Override
        public void onConnectionLost() {
            // Same handling for the variant without a device name.
            if (!suppressConnectionLoss) {


                ChangeBatteryFragment.showGenericConnectionError(ChangeBatteryFragment.this);
            } else {
                suppressConnectionLoss = false;
            }
        }

        @Override
        public void onAntitheftOn() {
            // An active antitheft stops the flow. The connection is dropped and an error dialog is
            // shown; dismissing it closes the screen.
            super.onAntitheftOn();
            BikeConnectionLogic.getInstance().dropConnection();
            ChangeBatteryFragment.showAntitheftError(ChangeBatteryFragment.this);
        }

        @Override
        public void onBleCommandFailed(BleCommand command) {
            // A failed BLE command is treated like a lost connection and follows the same suppress
            // rule.
            super.onBleCommandFailed(command);
            if (!suppressConnectionLoss) {
                ChangeBatteryFragment.showGenericConnectionError(ChangeBatteryFragment.this);
            } else {
                suppressConnectionLoss = false;
            }
        }


    };

    /**
     * Connecting layout: hides the list and refresh icon and shows the progress bar with the
     * connection title.
     */
    static void showConnectingState(ChangeBatteryFragment changeBatteryFragment) {
        changeBatteryFragment.deviceListView.setVisibility(View.GONE);
        changeBatteryFragment.refreshButton.setVisibility(View.GONE);
        changeBatteryFragment.titleText.setText(R.string.home_page_connection_in_progress);
        changeBatteryFragment.statusIcon.setImageResource(R.drawable.esb_addbattery_connection);
        changeBatteryFragment.descriptionText.setVisibility(View.GONE);
        changeBatteryFragment.progressBar.setVisibility(View.VISIBLE);
        changeBatteryFragment.searchIcon.setVisibility(View.GONE);
    }

    /**
     * Shows at most one antitheft dialog, found by its tag, and only while the fragment is added.
     * The connection is dropped even when no dialog is shown, and dismissing the dialog finishes
     * the host activity.
     */
    static void showAntitheftError(ChangeBatteryFragment changeBatteryFragment) {
        if (changeBatteryFragment == null) {
            throw null;
        } else {
            BikeConnectionLogic.getInstance().dropConnection();
            ErrorDialog.ErrorDialogListener listener = d -> changeBatteryFragment.onAntitheftErrorDismissed(d);
            if (changeBatteryFragment.getActivity() != null && ((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager() != null) {
                if (((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager().findFragmentByTag("TAG_ANTITHEFT_ON_ERROR_DIALOG") == null) {
                    if (changeBatteryFragment.isAdded()) {
                        ErrorDialog.newInstance(R.string.add_bike_antitheft_on_alert_body, changeBatteryFragment.getString(R.string.add_bike_antitheft_on_alert_title), listener).show((((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager()), "TAG_ANTITHEFT_ON_ERROR_DIALOG");

                    }
                }
            }
        }
    }

    /**
     * Same pattern for the generic connection error, except that nothing happens, not even the
     * drop, when the fragment is not added.
     */
    static void showGenericConnectionError(ChangeBatteryFragment changeBatteryFragment) {
        if (changeBatteryFragment.isAdded()) {
            BikeConnectionLogic.getInstance().dropConnection();
            ErrorDialog.ErrorDialogListener listener = d -> changeBatteryFragment.onConnectionErrorDismissed(d);
            if (changeBatteryFragment.getActivity() != null && ((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager() != null) {
                if (((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager().findFragmentByTag("TAG_GENERIC_CONNECTION_ERROR_DIALOG") == null) {
                    ErrorDialog.newInstance(R.string.add_bike_generic_error_alert_body, changeBatteryFragment.getString(R.string.add_bike_generic_error_alert_title), listener).show((((BaseActivity) changeBatteryFragment.getActivity()).getSupportFragmentManager()), "TAG_GENERIC_CONNECTION_ERROR_DIALOG");
                }
            }
        }
    }

    /**
     * Both dismissal callbacks close the host activity if it is still attached, without setting a
     * result.
     */
    public void onAntitheftErrorDismissed(ErrorDialog listener) {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }

    }

    //our error dialogs present this dismissed listener
    public void onConnectionErrorDismissed(ErrorDialog errorDialog) {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    /**
     * Success layout, the same as showFailure but with the success animation and texts, then the
     * close button.
     */
    static void showSuccess(ChangeBatteryFragment changeBatteryFragment) {
        changeBatteryFragment.statusAnimation.setVisibility(View.VISIBLE);
        changeBatteryFragment.statusAnimation.setAnimation("icn-success.json");
        changeBatteryFragment.titleText.setText(R.string.change_battery_operation_success);
        changeBatteryFragment.statusAnimation.playAnimation();
        changeBatteryFragment.descriptionText.setText(R.string.change_battery_operation_success_description);
        changeBatteryFragment.descriptionText.setVisibility(View.VISIBLE);
        changeBatteryFragment.showCloseButton();
    }

    /**
     * Clears the cached bike-list reply, keyed by the bikeUserList path, an underscore and the
     * user id, so path P and user 42 give "P_42". It then requests the list again with a callback
     * that does nothing, so a later read is not served from the cleared entry.
     */
    static void refreshBikeList(ChangeBatteryFragment changeBatteryFragment) {
        if (changeBatteryFragment == null) {
            throw null;
        } else {
            VolleyRestHelper.getInstance().resetCache(changeBatteryFragment.activity, ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
            HTTPClientUtil.getInstance().getBikeListRecursive(AppHelpers.getUserId(), list -> {
            });
        }
    }
}
