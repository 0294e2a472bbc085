package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.util.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDevicesScanner;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleUtils;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.LeScanStopCallback;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FoundDeviceAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FoundDeviceItem;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreview;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar.CircularProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <h1>AddBikeFragmentPage2</h1> <p>
 * Fragment containing the page 2 of the procedure to add a bike to the user bike list, where it is possible to
 * find the bike that will be added to the list.
 * </p>
 * <p>
 * This fragment extends the Fragment and implements the BTConnectionManagerListener to centralize response handling
 * of the BTConnectionManager instances and the VolleyResponseListener to receive feedback on web requests.
 * The interaction between fragment and activity is handled by passing the corresponding instance of AddBikeWizardActivity
 * when the fragment is attached to this activity.
 * </p>
 * <p>
 * On resume, if the Bluetooth is already enabled it starts searching for nearby bikes, while in other
 * cases it starts the chain of events that requires to enable the BT and, if accepted, performs the search procedure.
 * </p>
 */
public class AddBikeFragmentPage2 extends Fragment implements VolleyResponseListener, BTConnectionManager.BTConnectionManagerListener
{
    // Constants ///////////////////////////////////////////////////////////////

    /**
     * Enable bluetooth request code
     */
    private static final int ENABLE_BT_REQUEST_CODE = 1;

    /**
     * Tag used to perform the findBikeByBTName API call
     */
    public static final String FIND_BIKE = "FIND_BIKE";

    /**
     * Identifier for the result passed in bundles to next step of procedure
     */
    public static final String FIND_BIKE_BY_BT_NAME_RESPONSE = "FIND_BIKE_BY_BT_NAME_RESPONSE";

    public static final String BIKE_IS_PLUS = "BIKE_IS_PLUS";

    /**
     * Bundle key holding the Bluetooth name chosen in the list, passed on to the next step.
     */
    public static final String BT_NAME_TO_CONNECT = "BT_NAME_TO_CONNECT";

    /**
     * Tag under which the progress dialog is added. It is looked up before showing so that only
     * one instance exists.
     */
    private static final String PROGRESS_DIALOG_TAG = AppHelpers.appendClassNameAndSuffix(AddBikeFragmentPage2.class, new StringBuilder(), "_TAG_PROGRESS_DIALOG");

    // Private members /////////////////////////////////////////////////////////

    /**
     * Floating button to refresh the bluetooth scanner
     */
    FloatingActionButton refreshFab;

    /**
     * Main icon of the searching view
     */
    ImageView searchIcon;

    /**
     * Icon of the bluetooth connecting view
     */
    ImageView connectingImage;

    /**
     * Layout of the whole view
     */
    private RelativeLayout rootLayout;

    /**
     * Search description label
     */
    TextView searchDescriptionLabel;

    /**
     * Button to start/restart the bluetooth search
     */
    private Button refreshButton;

    /**
     * Label describing the search result
     */
    TextView searchResultDescriptionLabel;

    /**
     * Progress wheel shown while searching
     */
    CircularProgressBar searchProgress;

    /**
     * Activity referred to the parent Wizard
     */
    private AppCompatActivity activity;

    /**
     * Header image to signal the number of bikes found
     */
    private ImageView headerImage;

    /**
     * Shadow to improve separation of the header and the list
     */
    private View shadowView;

    /**
     * The ListView that contains actual search results
     */
    private ListView foundDeviceList;

    /**
     * Adapter that manages contents of the foundDeviceList
     */
    private FoundDeviceAdapter adapter;

    /**
     * List containing the bikes found
     */
    private List<FoundDeviceItem> foundDevices = new ArrayList();

    /**
     * Gradient drawable used for the error layout
     */
    private Drawable gradientDrawable;

    /**
     * Bike not found error drawable
     */
    private Drawable noBikesDrawable;

    /**
     * Searching drawable
     */
    private Drawable searchDrawable;

    /**
     * Bike found drawable
     */
    Drawable foundDrawable;

    /**
     * Manager of the device's bluetooth state and connections
     */
    private final BTConnectionManager btConnectionManager = BTConnectionManager.getInstance();

    /**
     * BLE device scanner.
     */
    private BleDevicesScanner bleScanner;

    /**
     * Executor scheduler to resume the search process periodically
     */
    private ScheduledExecutorService scanExecutor;

    /**
     * Bluetooth name of the device selected in the list
     */
    private String selectedBtName;

    /**
     * Factory method that returns a new instance of the AddBikeFragmentPage2 class given the needed parameters
     *
     * @param arguments the arguments Bundle that contains additional information
     */
    public static AddBikeFragmentPage2 newInstance(Bundle arguments)
    {
        // set arguments
        AddBikeFragmentPage2 fragment = new AddBikeFragmentPage2();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Maps each accepted Bluetooth name to its device address. It is cleared together with
     * foundDevices in resetSearchUi.
     */
    Map<String, String> foundAddresses = new HashMap<>();

    /**
     * Asks the server for extra data on every found name and copies each returned battery serial
     * onto the matching list item. Nothing is sent when no device has been found yet.
     */
    final void fetchAdditionalData()
    {
        if (!foundAddresses.isEmpty())
        {
            ArrayList<String> btNames = new ArrayList<>(foundAddresses.keySet());
            BikeListLogic.get().bikeAdditionalData(btNames, new VolleyResponseListener()
            {
                @Override
                public void onResponseSuccess(String tag, String response)
                {
                    BikePreview[] previews = (BikePreview[]) AppHelpers.parseJson(response, BikePreview[].class);
                    // An empty reply leaves the list untouched.
                    if (previews.length == 0)
                        return;
                    // Items are matched by Bluetooth name. A preview with a null battery serial
                    // never overwrites a value that is already set.
                    for (BikePreview p : previews)
                        for (final FoundDeviceItem item : foundDevices)
                            if (item.deviceName.equals(p.getBtName()) && p.getBatterySerial() != null)
                                item.batterySerial = p.getBatterySerial();
                    adapter.notifyDataSetChanged();
                }

                // Failures of this request are ignored, so items simply keep whatever battery
                // serial they already had.
                @Override
                public void onResponseError(String tag, int error)
                {

                }

                @Override
                public void onResponseParsed(String tag, Object response)
                {

                }
            });
        }
    }

    /**
     * This Bundle is reused across selections. Each new selection overwrites the two keys that
     * proceedWithBike writes.
     */
    private Bundle pendingArguments = new Bundle();

    /**
     * Decides whether the next Bluetooth-enabled event navigates to the next step or starts a new
     * scan. navigateToNextStep sets it back to false.
     */
    private boolean navigateOnReturn = false;

    /**
     * Navigation goes through the Bluetooth-enabled check first, so the next step always starts
     * with Bluetooth on. If Bluetooth is off, the enable request runs and onActivityResult then
     * navigates.
     */
    private void proceedWithBike(FindByBTNameDto result)
    {
        pendingArguments.putSerializable(FIND_BIKE_BY_BT_NAME_RESPONSE, result);
        pendingArguments.putString(AddBikeFragmentPage2.BT_NAME_TO_CONNECT, selectedBtName);
        navigateOnReturn = true;
        btConnectionManager.isBluetoothEnabledWithListener(AddBikeFragmentPage2.FIND_BIKE);
    }

    // Other /////////////////////////////////////////////////////////////////////

    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

    // Internal methods ////////////////////////////////////////////////////////

    /**
     * Comparator of bikes found, based on the rssi parameter comparison
     */
    private Comparator<FoundDeviceItem> rssiComparator = new Comparator<FoundDeviceItem>()
    {
        @Override
        public int compare(FoundDeviceItem arg0, FoundDeviceItem arg1)
        {
            // Arguments are swapped on purpose, so the list is sorted by descending RSSI and the
            // strongest signal comes first (e.g. -40 dBm is placed before -70 dBm).
            return Integer.valueOf(arg1.rssi).compareTo(Integer.valueOf(arg0.rssi));
        }
    };

    /**
     * Broadcast receiver to intercept the responses of the bluetooth device scan
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the intent carries no RSSI, Short.MIN_VALUE is used, so such a device
                // always sorts to the bottom of the list.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                onDeviceFound(AddBikeFragmentPage2.this, rssi, device);
            }
            // When discovery is finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                onScanFinished(AddBikeFragmentPage2.this);
            }
        }
    };

    private LeScanStopCallback scanStopCallback = new LeScanStopCallback()
    {
        @Override
        public void onLeScanStopped()
        {
            onScanFinished(AddBikeFragmentPage2.this);
        }
    };

    static void onDeviceFound(final AddBikeFragmentPage2 f, int rssi, final BluetoothDevice device)
    {
        // Devices without a name or address are ignored, because the name is both the map key and
        // the value matched against the server data.
        if (device == null || device.getName() == null || device.getAddress() == null)
            return;

        // Every named device is recorded in the shared new-devices list before the genuine and
        // duplicate filters run, so that list can hold devices this page never shows.
        BTConnectionManager.getNewDevices().add(device);

        String deviceName = device.getName();
        // if genuine device
        final boolean isGenuineDevice = f.getActivity() != null && deviceName != null && deviceName.contains(f.getString(R.string.sitael_prefix));

        // skip devices already found or not matching the requested bluetooth name
        if (!isGenuineDevice || f.foundAddresses.containsKey(deviceName) ||
                (f.getArguments() != null && f.getArguments().containsKey("ARG_BLUETOOTH_NAME") &&
                        f.getArguments().getString("ARG_BLUETOOTH_NAME") != null && !f.getArguments().getString("ARG_BLUETOOTH_NAME").isEmpty() &&
                        !deviceName.equals(f.getArguments().getString("ARG_BLUETOOTH_NAME"))))
            return;

        // Create the FoundDeviceItem
        FoundDeviceItem foundDeviceItem = new FoundDeviceItem(rssi, deviceName, device.getAddress());

        // Update the UI
        f.foundDevices.add(foundDeviceItem);
        // The list is re-sorted after every insertion, so the indexes of items already shown can
        // shift as new devices arrive.
        Collections.sort(f.foundDevices, f.rssiComparator);
        f.adapter.notifyDataSetChanged();

        // foundAddresses is filled after foundDevices. Its keys also serve as the duplicate filter
        // and as the names sent to bikeAdditionalData.
        f.foundAddresses.put(deviceName, device.getAddress());

        // if first device add header view
        if (f.foundDevices.size() == 1)
        {
            // set the visibility of the ListView which contains the devices
            f.foundDeviceList.setVisibility(View.VISIBLE);
            // disable refresh button
            f.refreshButton.setVisibility(View.GONE);
            // set main layout background
            f.rootLayout.setBackgroundColor(f.getActivity().getResources().getColor(R.color.default_color));
            // show shadow to divide header from content
            f.shadowView.setVisibility(View.VISIBLE);
            // show image header
            f.headerImage.setVisibility(View.VISIBLE);
            // load additional data of the found devices
            f.fetchAdditionalData();
            // create scan executor and scheduled task
            if (f.scanExecutor != null)
                f.scanExecutor.shutdown();
            f.scanExecutor = Executors.newScheduledThreadPool(1);
            // The periodic task is created only when the first device appears. It first runs after
            // 5 seconds, then every 5 seconds, until onScanFinished or onDestroy shuts the
            // executor down.
            f.scanExecutor.scheduleAtFixedRate(new PageTwoRefresher(f), 5, 5, TimeUnit.SECONDS);
        }
    }

    static void onScanFinished(AddBikeFragmentPage2 f)
    {
        // The executor is null until a device has been found, so a scan that ends with no results
        // skips the shutdown.
        if (f.scanExecutor != null)
            f.scanExecutor.shutdown();

        // Additional data is requested again at the end of the scan, so devices found after the
        // first request also receive their battery serial.
        f.fetchAdditionalData();

        // Update the UI on the main thread.
        new Handler(Looper.getMainLooper()).post(new BikesFoundUpdater(f));
    }

    /**
     * Method to call if no bikes have been found. It performs the necessary UI changes to signal that no bikes are available
     */
    static void showNoBikesFound(AddBikeFragmentPage2 f)
    {
        // set the text of the searchDescriptionLabel
        f.searchDescriptionLabel.setText(R.string.add_bike_no_bike_found);
        // show error description
        f.searchResultDescriptionLabel.setText(R.string.add_bike_no_bike_found_description);
        // hide progress wheel and show error icon
        // ... progress wheel
        f.searchProgress.setVisibility(View.GONE);
        // ... icon
        f.connectingImage.setImageDrawable(f.noBikesDrawable);
        // hide list to prevent clicking inside
        f.foundDeviceList.setVisibility(View.GONE);
        // show refresh button
        f.refreshButton.setVisibility(View.VISIBLE);
        // hide header
        f.headerImage.setVisibility(View.GONE);
        // set background to non-flat
        f.rootLayout.setBackgroundDrawable(f.gradientDrawable);
        // hide shadow as it is useless
        f.shadowView.setVisibility(View.GONE);
    }


    /**
     * Resets the UI to the searching state and clears the previous results
     */
    private void resetSearchUi()
    {
        searchResultDescriptionLabel.setVisibility(View.INVISIBLE);

        // set the text of the searchDescriptionLabel
        searchDescriptionLabel.setText(R.string.add_bike_searching_for_bikes);

        // remove error or previous connection message and show the progress wheel and the searching icon
        searchProgress.setVisibility(View.VISIBLE);
        // ... result icon
        connectingImage.setImageDrawable(searchDrawable);
        // ... search icon
        searchIcon.setVisibility(View.VISIBLE);

        // remove previous entries
        foundDevices.clear();
        foundAddresses.clear();
        adapter.notifyDataSetChanged();

        // hide refresher
        refreshFab.setVisibility(View.GONE);

        //disable ListView (which contains the previously found devices)
        foundDeviceList.setVisibility(View.GONE);
        // hide refresh button
        refreshButton.setVisibility(View.GONE);
        //hide image header
        headerImage.setVisibility(View.GONE);
        // hide shadow
        shadowView.setVisibility(View.GONE);
        // set layout background to gradient
        rootLayout.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Performs a request to restart the search if it is not currently active
     */
    private void restartSearch()
    {
        // Does nothing while a classic discovery or BLE scan is running, so repeated taps cannot
        // clear results in the middle of a scan.
        if (BTConnectionManager.getAdapter().isDiscovering() || (bleScanner != null && bleScanner.isScanning()))
            return;

        resetSearchUi();
        btConnectionManager.isBluetoothEnabledWithListener("REFRESH");
    }

    /**
     * Arguments given to this fragment are merged in last, so any key they share with the pending
     * bundle replaces the value set in proceedWithBike.
     */
    private void navigateToNextStep(Bundle bundle)
    {
        if (getActivity() != null)
        {
            // Reset property
            navigateOnReturn = false;
            // Add arguments
            if (getArguments() != null)
                bundle.putAll(getArguments());
            // Navigate.
            ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(bundle);
        }
    }

    // Methods /////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Proceed only if it is requested the enable bluetooth.
        switch (requestCode)
        {
            // Only the enable request code is handled. A result of 1 resumes the pending action
            // and a cancel shows the no-bikes state; any other result does nothing.
            case ENABLE_BT_REQUEST_CODE:
                // Check if the bluetooth adapter has been actually enabled.
                if (resultCode == 1)
                {
                    if (navigateOnReturn)
                        navigateToNextStep(pendingArguments);
                    else
                        scanDeviceWithPermission();
                }
                // Check if the user canceled the operation.
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    // The no-bikes UI change is posted to the main looper so it runs on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showNoBikesFound(AddBikeFragmentPage2.this);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Create Intent and register bluetooth broadcasts receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered here and unregistered in onDetach. Both calls are skipped
        // when no activity is available.
        if (getActivity() != null)
            getActivity().registerReceiver(bluetoothReceiver, intentFilter);

        //...initialize adapter of the list of found devices
        adapter = new FoundDeviceAdapter(activity, foundDevices);

        // The list adapter is created here, before onCreateView binds it. After every change to
        // foundDevices, notifyDataSetChanged must be called.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onBluetoothAdapterEnabled(String id)
    {
        if (navigateOnReturn)
            navigateToNextStep(pendingArguments);
        else
            scanDeviceWithPermission();
    }

    @Override
    public void onBluetoothAdapterNotEnabled(String id)
    {
        // The discoverable request also makes the system turn Bluetooth on, and its result returns
        // under ENABLE_BT_REQUEST_CODE.
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1);
        startActivityForResult(discoverableIntent, ENABLE_BT_REQUEST_CODE);
    }

    @Override
    public void onBluetoothAdapterNotFound(String id)
    {
        ErrorDialog dialog = ErrorDialog.newInstance(R.string.bt_no_bluetooth_found, getString(R.string.alert_title_error));
        dialog.show(activity.getSupportFragmentManager(), "BLUETOOTH_NOT_FOUND");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Set the response parser to this, to keep response handling in one place.
        btConnectionManager.setListener(this);

        // Entering this page always drops any active bike connection and tells the wizard that the
        // user forced the disconnection.
        if (BTConnectionManager.isBikeConnected())
        {
            BikeConnectionLogic.getInstance().dropConnection();
            if (getActivity() != null)
                ((AddBikeWizardActivity) getActivity()).setUserForcedDisconnection(true);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        // Retrieve the display dimensions.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Set the animation and return its value.
        final Animator endAnimation;
        // On enter, the page slides in from the right edge (translationX from the display width to
        // 0). On exit it slides back out to the right. Both animations last 400 ms.
        if (enter)
            endAnimation = ObjectAnimator.ofFloat(this, "translationX", size.x, 0);
        else
            endAnimation = ObjectAnimator.ofFloat(this, "translationX", 0, size.x);
        endAnimation.setDuration(400);
        return endAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_add_bike_page_2, container, false);

        // the ListView used to display the bluetooth found devices
        foundDeviceList = (ListView) v.findViewById(R.id.found_device_list);

        // gradient drawable initialization
        gradientDrawable = getActivity().getResources().getDrawable(R.drawable.deep_gradient_horizontal);

        // CircularProgressBar in which there is the loader for the search
        searchProgress = (CircularProgressBar) v.findViewById(R.id.circularProgressSearch);
        // the ImageView to be changed with the warning in case of error
        connectingImage = (ImageView) v.findViewById(R.id.bt_connecting_image);
        // main layout
        rootLayout = (RelativeLayout) v.findViewById(R.id.page2_root_layout);

        // initialize drawables
        noBikesDrawable = getActivity().getResources().getDrawable(R.drawable.esb_addbike_nobikes);
        searchDrawable = getActivity().getResources().getDrawable(R.drawable.esb_addbike_search);
        // used search icon
        searchIcon = (ImageView) v.findViewById(R.id.search_icon);
        // used bike found icon
        foundDrawable = getActivity().getResources().getDrawable(R.drawable.esb_addbike_found);

        // the fab to scan again for devices
        refreshFab = (FloatingActionButton) v.findViewById(R.id.refreshButton);
        refreshFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restartSearch();
            }
        });

        // buttons (that for restarting the search in case of error or data retrival error)
        refreshButton = (Button) v.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restartSearch();
            }
        });
        // TextViews
        searchDescriptionLabel = (TextView) v.findViewById(R.id.search_description_label);
        searchResultDescriptionLabel = (TextView) v.findViewById(R.id.search_result_description_label);

        //...set the adapter on the list of found devices
        foundDeviceList.setAdapter(adapter);

        // initialize layout's header image
        headerImage = (ImageView) v.findViewById(R.id.headerImage);
        // initialize shadow view
        shadowView = v.findViewById(R.id.shadow);

        foundDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Both kinds of scan are stopped before the lookup, so no more devices are added
                // while the chosen bike is being queried.
                btConnectionManager.cancelDiscovery();
                if (bleScanner != null)
                    bleScanner.stop();
                // Positions index foundDevices in its current RSSI order, which is the order the
                // list displays.
                FoundDeviceItem selectedItem = foundDevices.get(position);

                selectedBtName = selectedItem.deviceName;

                if (getActivity() != null)
                {
                    if (ConnectionHelper.isConnected(getActivity()))
                    {
                        String batterySerial = null;
                        // An explicit bike serial is sent only when the argument exists and is
                        // non-empty. Otherwise null is passed.
                        if (getArguments() != null && getArguments().containsKey("ARG_BIKE_SERIAL") &&
                                getArguments().getString("ARG_BIKE_SERIAL") != null && !getArguments().getString("ARG_BIKE_SERIAL").isEmpty())
                        {
                            // If the activity has been called with an explicit bike serial, then set it.
                            batterySerial = getArguments().getString("ARG_BIKE_SERIAL");
                        }

                        // find bike
                        BikeListLogic.get().findByBluetoothName(AppHelpers.getUserId(), selectedItem.deviceName, batterySerial, AddBikeFragmentPage2.this);

                        // The tag, isAdded and isShowing checks keep repeated taps from adding the
                        // same progress dialog twice.
                        if (activity != null && activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG) == null &&
                                !progressDialog.isAdded() && !progressDialog.isShowing())
                            progressDialog.show(activity.getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
                    }

                    else
                        Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy()
    {
        // Terminate the scheduler.
        if (scanExecutor != null && !scanExecutor.isShutdown())
            scanExecutor.shutdown();

        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        // This unregisters the receiver registered in onAttach. The check is skipped when the
        // activity is already gone.
        if (getActivity() != null && bluetoothReceiver != null)
            getActivity().unregisterReceiver(bluetoothReceiver);

        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Move to the previous step of the wizard.
            if (getActivity() != null)
                ((AddBikeWizardActivity) getActivity()).getWizard().navigatePrevious();
            // Return true as the item was handled
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    // Response listeners //////////////////////////////////////////////////////

    @Override
    public void onResponseError(String tag, int error)
    {
        // On error, the dialog is dismissed allowing state loss, so the call does not throw if the
        // activity state has already been saved.
        if (progressDialog.isShowing())
            progressDialog.dismissAllowingStateLoss();

        // Only the bike lookup is handled here. Errors with other tags are ignored apart from
        // closing the dialog.
        if (tag.equals("bikeFindByBtName"))
        {
            // Resume the searching process.
            restartSearch();

            // 412 means the bike is already in the user's list.
            if (error == 412)
                // show error (bike already in list)
            {
                if (activity != null && activity.getSupportFragmentManager() != null &&
                        activity.getSupportFragmentManager().findFragmentByTag("TAG_BIKE_ALREADY_IN_BIKE_LIST") == null)
                    ErrorDialog.newInstance(R.string.alert_bike_in_list_description, getString(R.string.alert_bike_in_list_title))
                            .show(activity.getSupportFragmentManager(), "TAG_BIKE_ALREADY_IN_BIKE_LIST");
            }

            else if (error == 503)
            {
                if (activity != null && activity.getSupportFragmentManager() != null &&
                        activity.getSupportFragmentManager().findFragmentByTag("TAG_NO_NET_ERROR") == null)
                    ErrorDialog.newInstance(R.string.alert_no_net, getString(R.string.alert_no_net_title))
                            .show(activity.getSupportFragmentManager(), "TAG_NO_NET_ERROR");
            }

            else if (error == 404)
            {
                // The 404 dialog reuses the TAG_NO_NET_ERROR tag, so a 404 dialog and a 503 dialog
                // block each other while one is shown.
                if (activity != null && activity.getSupportFragmentManager() != null &&
                        activity.getSupportFragmentManager().findFragmentByTag("TAG_NO_NET_ERROR") == null)
                    ErrorDialog.newInstance(R.string.alert_not_census, getString(R.string.alert_title_warning))
                            .show(activity.getSupportFragmentManager(), "TAG_NO_NET_ERROR");
            }

            else
            {
                if (activity != null && activity.getSupportFragmentManager() != null &&
                        activity.getSupportFragmentManager().findFragmentByTag("TAG_SERVER_ERROR") == null)
                    ErrorDialog.newInstance(R.string.alert_server_error, getString(R.string.alert_no_net_title))
                            .show(activity.getSupportFragmentManager(), "TAG_SERVER_ERROR");
            }
        }
    }

    @Override
    public void onResponseParsed(String tag, Object parsedResponse)
    {
    }

    @Override
    public void onResponseSuccess(String tag, String response)
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (tag.equals("bikeFindByBtName"))
        {
            // Dates in the reply are parsed as year-month-day, e.g. 2020-03-15.
            GsonBuilder gson = new GsonBuilder().setDateFormat("yyyy-MM-dd");
            FindByBTNameDto result = gson.create().fromJson(response, FindByBTNameDto.class);

            // An already registered bike goes straight on. An unregistered one goes on only when
            // network info with both bike models and shops is present; otherwise a no-info dialog
            // appears and the search restarts.
            if (!result.isAlreadyRegistered())
            {
                // Check if finished.
                if (result.getNetworkInfo() != null && result.getNetworkInfo().getBikeModels() != null && result.getNetworkInfo().getShops() != null)
                    proceedWithBike(result);
                else
                {
                    if (activity != null && activity.getSupportFragmentManager() != null &&
                            activity.getSupportFragmentManager().findFragmentByTag("TAG_NO_INFO") == null)
                        ErrorDialog.newInstance(R.string.alert_no_info)
                                .show(activity.getSupportFragmentManager(), "TAG_NO_INFO");
                    // Resume the process.
                    restartSearch();
                }
            }
            else
            {
                proceedWithBike(result);
            }
        }
    }

    @Override
    public void onResume()
    {
        // Every resume clears earlier results and starts a fresh scan.
        super.onResume();

        // reset UI
        resetSearchUi();

        scanDeviceWithPermission();
    }

    public void scanDeviceWithPermission()
    {
        // Fine location permission is requested before scanning, because Bluetooth scan results
        // are not delivered to the app without it.
        Dexter.withActivity(getActivity()).withPermissions("android.permission.ACCESS_FINE_LOCATION").withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
            {
                // The request continues without showing a rationale.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                // When permission is denied, no scan starts and the page stays in the searching
                // state.
                if (report.areAllPermissionsGranted())
                {
                    // Without BLE support, classic discovery is used and its results arrive
                    // through bluetoothReceiver. With BLE support, results come from the LE
                    // callback and the scan's end from scanStopCallback.
                    if (!getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
                    {
                        BTConnectionManager.getInstance().discoverDevices();
                    }
                    else
                    {
                        final BluetoothAdapter bluetoothAdapter = BleUtils.getBluetoothAdapter(getActivity());
                        if (bluetoothAdapter == null)
                        {
                            // Without an adapter, no scan starts and the page stays in the
                            // searching state.
                            return;
                        }
                        BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
                        {
                            @Override
                            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord)
                            {
                                AddBikeFragmentPage2.onDeviceFound(AddBikeFragmentPage2.this, rssi, device);
                            }
                        };
                        // The scanner is created once. Later calls reuse it together with the
                        // callbacks from its first creation.
                        if (bleScanner == null)
                            bleScanner = new BleDevicesScanner(bluetoothAdapter, leScanCallback, scanStopCallback);
                        // The scan starts only when it is not already running, so overlapping
                        // calls from onResume and the Bluetooth-enabled callback do not start it
                        // twice.
                        if (!bleScanner.isScanning())
                            bleScanner.start();
                    }
                }
            }
        }).onSameThread().check();
    }
}
