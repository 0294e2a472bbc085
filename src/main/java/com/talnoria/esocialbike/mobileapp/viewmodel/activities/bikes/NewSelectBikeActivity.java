/*
 * Activity that pages through the user's bikes and lets them choose one to connect to over
 * Bluetooth. The first bike list comes as JSON in the BIKE_LIST extra. It is refreshed from the
 * server, or marked offline, on resume and on bus events, and SelectBikePagerAdapter builds a
 * BikeDetailFragment for each bike. Confirming a page calls switchToBike, which tears down the
 * current connection and diagnostic state and checks Bluetooth through a Handler.
 * connectWithPermission then asks for fine location and connects with connectionHandler. A failed
 * connection shows a retry/abort dialog, and two aborts stop retrying.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ChangeCurrentBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBikeListChangedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerNavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo.BikeDetailFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewSelectBikeActivity extends ViewPagerNavigationDrawerActivity implements BaseActivity.OnDispatchActivityEventListener
{
    /**
     * Intent extra key holding the bike list as a JSON array of BikeEntity.
     */
    public static final String BIKE_LIST = "BIKE_LIST";
    /**
     * Created once in onCreate, shown on each connection attempt and dismissed by
     * connectionHandler.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts aborts in the connection error dialog; it goes back to 0 on a successful connection
     * or on the second abort.
     */
    private int connectionErrorCount;
    /**
     * The bike that was current when switchToBike ran, or null; it is the fallback when
     * switchToBike gets an empty name.
     */
    private String currentBtName;
    /**
     * The bike the user last picked; pressing OK in the error dialog retries it.
     */
    private String selectedBtName;
    /**
     * The bike that connectWithPermission will connect to.
     */
    private String targetBtName;
    /**
     * Replaced with a new list by an online refresh, so the adapter always reads the field, not a
     * saved reference.
     */
    private List<BikeEntity> bikeList = new ArrayList<>();

    /**
     * Each callback posts its UI work to the main looper, so dialogs are touched on the UI thread
     * whichever thread reports the connection.
     */
    private BikeConnectionLogic.BikeConnectionHandler connectionHandler = new BikeConnectionLogic.BikeConnectionHandler()
    {
        @Override
        public void onBikeConnected(String btName, boolean connected)
        {
            super.onBikeConnected(btName, connected);
            // A successful connection clears the abort counter and the inherited
            // userChoseAnotherBike flag.
            connectionErrorCount = 0;
            userChoseAnotherBike = false;
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissProgress(NewSelectBikeActivity.this);
                }
            });
        }

        @Override
        public void onConnectionLost()
        {
            // After the base handling, the progress dialog is closed and the retry dialog is
            // offered for the previously current bike.
            super.onConnectionLost();
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissProgress(NewSelectBikeActivity.this);
                    showErrorForCurrentBike(NewSelectBikeActivity.this);
                }
            });
        }
    };

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_select_bike;
    }

    @Override
    protected int getSectionId()
    {
        return R.id.navigation_drawer_item_select_bike;
    }

    @Override
    protected int getViewPagerId()
    {
        return R.id.vpPager;
    }

    @Override
    protected int getToolbarId()
    {
        return R.id.toolbar;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
    {
        return this;
    }

    @Override
    protected AbstractPagerAdapter getPagerAdapter(FragmentManager fm)
    {
        return new SelectBikePagerAdapter(fm);
    }

    @Override
    protected int getBackgroundImageId()
    {
        return R.id.backgroundImage;
    }

    @Override
    protected int getBackgroundImageOverlay()
    {
        return R.id.backgroundImageOverlay;
    }

    public class SelectBikePagerAdapter extends AbstractPagerAdapter
    {
        public SelectBikePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        protected CharSequence getAbstractPageTitle(int position)
        {
            return null;
        }

        /**
         * Each page gets its own bundle holding the bike at the same index in bikeList.
         */
        @Override
        protected Fragment getCurrentItem(int position)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_BIKE_ENTITY", (Serializable) bikeList.get(position));
            return BikeDetailFragment.newInstance(bundle);
        }

        /**
         * POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged, so a
         * replaced bikeList shows up on screen.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        /**
         * The page count follows bikeList, and the field is read each time.
         */
        @Override
        public int getNumberOfItems()
        {
            return bikeList.size();
        }

    }

    /**
     * Switches the connection to btName, and an empty string means reconnect to the current bike.
     * For example, switchToBike("") while bike B1 is current sets targetBtName to B1. The switch
     * itself finishes only through the Bluetooth check callback below.
     */
    private void switchToBike(String btName)
    {
        userChoseAnotherBike = true;
        selectedBtName = btName;
        // The old connection, data logger and diagnostic managers are cleared before the new bike
        // is chosen.
        bikeConnectionLogic.closeConnectionAndSendToServer(false);
        DataLoggerLogic.get().killSchedulerForcedByUser();
        DataLoggerLogic.clear();
        AutonomyManager.getInstance().resetInstance();
        AssistLevelManager.getInstance().resetInstance();
        StateOfChargeManager.getInstance().resetInstance();
        // Read after the connection is closed; null when the user has no current bike.
        currentBtName = UserSingleton.get().getCurrentBike() != null ? UserSingleton.get().getCurrentBike().getBtName() : null;
        if (!"".equals(btName))
        {
            targetBtName = btName;
        }
        else
        {
            targetBtName = currentBtName;
        }
        BikeListLogic.get().setCaller(this);
        // The handler gets 0 when no Bluetooth adapter is found, 1 when Bluetooth is off and 2
        // when it is on and the bike can be connected.
        BikeListLogic.get().checkIfBTisEnabled(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 0:
                        ErrorDialog.newInstance(R.string.bt_no_bluetooth_found).show(getSupportFragmentManager(), ErrorDialog.TAG);
                        ApplicationSingleton.getApplication().setBluetoothOn(false);
                        VolleyRestHelper.getInstance().setBtOn(false);
                        break;

                    case 1:
                        ApplicationSingleton.getApplication().setBluetoothOn(false);
                        VolleyRestHelper.getInstance().setBtOn(false);
                        Intent discoverableIntent =
                                new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        // A discoverable duration of 1 makes an accepted request return resultCode
                        // 1, and onActivityResult treats that as Bluetooth on and connects.
                        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1);
                        startActivityForResult(discoverableIntent, 1);
                        break;

                    case 2:
                        ApplicationSingleton.getApplication().setBluetoothOn(true);
                        VolleyRestHelper.getInstance().setBtOn(true);
                        connectWhenReady(NewSelectBikeActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Connects only when the inherited bikeConnectionLogic exists; otherwise the switch stops here
     * with nothing more done.
     */
    static void connectWhenReady(NewSelectBikeActivity activity)
    {
        if (activity.bikeConnectionLogic != null)
        {
            activity.connectWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        boolean refreshList = true;
        // Request code 4 is the add-bike wizard started from the floating button; coming back from
        // it always finishes this activity, whatever the result.
        if (requestCode == 4)
        {
            finish();
        }
        else
        {
            switch (resultCode)
            {
                // Bluetooth was just turned on through the discoverable request, so it connects
                // and skips the list refresh.
                case 1:
                    refreshList = false;
                    ApplicationSingleton.getApplication().setBluetoothOn(true);
                    VolleyRestHelper.getInstance().setBtOn(true);

                    if (bikeConnectionLogic != null)
                    {
                        connectWithPermission();
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    //Switch to current even if the user press cancel
                    UserSingleton.get().getUser().setCurrentBike(currentBtName);

                    break;
                default:
                    break;
            }

            if (refreshList)
            {
                refreshBikeList();
            }
        }
    }

    @Subscribe
    public void onBikeListChanged(OnBikeListChangedEvent event)
    {
        // Only events flagged as a real change trigger a network or offline refresh.
        if (event.bikeListChanged)
        {
            refreshBikeList();
        }
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog)
    {
        super.onCancelPressed(dialog);
        // The first abort retries the current bike with switchToBike(""). The second abort stops
        // retrying, makes targetBtName the current bike, refreshes and resets the counter. For
        // example, counts go 0 to 1 (retry), then 1 to 2 (give up), then back to 0.
        if (dialog.getTag().equals("BIKE_CONNECTION_ERROR"))
        {
            connectionErrorCount++;
            if (connectionErrorCount == 2)
            {
                userChoseAnotherBike = false;
                UserSingleton.get().getUser().setCurrentBike(targetBtName);
                refreshBikeList();
                connectionErrorCount = 0;
            }
            else
            {
                switchToBike("");
            }
        }
    }

    @Subscribe
    public void onChangeCurrentBikeSelected(ChangeCurrentBikeEvent event)
    {
        if (event.itemId == R.id.action_confirm)
        {
            // The visible pager index picks the bike, which relies on pages being built in
            // bikeList order.
            switchToBike(bikeList.get(vpPager.getCurrentItem()).getBtName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The list is filled before super.onCreate so it already holds the bikes when the base
        // class runs its setup.
        Collections.addAll(bikeList, new Gson().fromJson(getIntent().getStringExtra(BIKE_LIST), BikeEntity[].class));

        super.onCreate(savedInstanceState);
        progressDialog = ProgressDialog.newInstance(R.string.please_wait_dialog_progress);

        setToolbarTitle(getString(R.string.navigation_drawer_item_select_bike));

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        if (indicator != null)
        {
            indicator.setViewPager(vpPager);
        }

        FloatingActionButton mFabAddBikeButton = (FloatingActionButton) findViewById(R.id.addBikeButton);
        if (mFabAddBikeButton != null)
        {
            mFabAddBikeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Adding a bike needs a network connection; shutdownConnectionOperations runs
                    // before the wizard starts with request code 4, and offline the inherited
                    // noNet message is shown.
                    if (ConnectionHelper.isConnected(NewSelectBikeActivity.this))
                    {
                        shutdownConnectionOperations();
                        Intent intent = new Intent(NewSelectBikeActivity.this, AddBikeWizardActivity.class);
                        startActivityForResult(intent, 4);
                    }
                    else
                    {
                        noNet.show();
                    }
                }
            });
        }

    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state)
    {
        // Uses the enum ordinal, so state 2 turns on the alarm look and every other state turns it
        // off; reordering TrackerState changes which state sounds the alarm.
        switch (state.ordinal())
        {
            case 2:
                tintLayoutForAlarm(true);
                break;

            default:
                tintLayoutForAlarm(false);
                break;
        }
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog)
    {
        super.onOkPressed(dialog);
        // OK in the error dialog retries the bike the user last picked.
        if (dialog.getTag().equals("BIKE_CONNECTION_ERROR"))
        {
            switchToBike(selectedBtName);
        }
    }

    @Override
    protected void onPause()
    {
        // Unregisters before super.onPause, matching the register call in onResume, so bus events
        // stop while the screen is paused.
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    private void refreshBikeList()
    {
        // Online, the server list replaces bikeList and errors are ignored. Offline, the
        // current-bike flag is worked out again from local data.
        if (ConnectionHelper.isConnected(NewSelectBikeActivity.this))
        {
            // Try to update network bikes
            BikeListLogic.getBikeList(new VolleyResponseListener()
            {
                @Override
                public void onResponseSuccess(String tag, String message)
                {

                }

                @Override
                public void onResponseParsed(String tag, Object data)
                {
                    // data is cast unchecked to List<BikeEntity>; the whole list is swapped, not
                    // merged.
                    bikeList = (List<BikeEntity>) data;
                    // The reply may come after the activity is destroyed, so the adapter is
                    // notified only while it still exists.
                    if (!isDestroyed())
                    {
                        adapterViewPager.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponseError(String tag, int code)
                {

                }
            });
        }
        else
        {
            // Update OFF-line bikes information
            for (int i = 0; i < bikeList.size(); i++)
            {
                // When there is no current bike, every bike is marked as not current.
                if (UserSingleton.get().getCurrentBike() != null && bikeList.get(i).getBtName().equals(UserSingleton.get().getCurrentBike().getBtName()))
                {
                    bikeList.get(i).setIsCurrentBike(true);
                }
                else
                {
                    bikeList.get(i).setIsCurrentBike(false);
                }
            }

            if (!isDestroyed())
            {
                adapterViewPager.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering before the refresh lets bus events that come during the reload be handled.
        BusManager.getInstance().register(this);
        refreshBikeList();
    }

    @Override
    public void showConnectionErrorDialog()
    {
        // No dialog while finishing, and the tag lookup keeps several failures from stacking more
        // than one error dialog.
        if (isFinishing())
        {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag("BIKE_CONNECTION_ERROR") == null)
        {
            OkCancelDialog.newInstance(this, R.string.bike_not_found, getString(R.string.text_insert_code_error2_title), R.string.text_insert_code_error_btn_try, R.string.text_insert_code_error_btn_abort)
                    .show(getSupportFragmentManager(), "BIKE_CONNECTION_ERROR");
        }
    }

    /**
     * true passes 1 to handleAlarmSound and uses the alarm overlay and toolbar color; false passes
     * 0 and brings back the normal look.
     */
    private void tintLayoutForAlarm(boolean runInBackground)
    {
        if (runInBackground)
        {
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_falu_alpha_125));
        }
        else
        {
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_header));
        }
    }

    static void dismissProgress(NewSelectBikeActivity activity)
    {
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
        {
            // dismissAllowingStateLoss lets the posted callbacks close the dialog even after the
            // activity has saved its state.
            activity.progressDialog.dismissAllowingStateLoss();
        }
    }

    static void showErrorForCurrentBike(NewSelectBikeActivity activity)
    {
        // Only shows the error when a bike was current before; the retry then aims at that bike.
        if (activity.currentBtName != null)
        {
            activity.targetBtName = activity.currentBtName;
            activity.showConnectionErrorDialog();
        }
    }

    public void connectWithPermission()
    {

        // When the has_hw_tracker resource equals 2, no permission or Bluetooth connection is
        // attempted and the bike is simply marked as connected.
        if (getResources().getInteger(R.integer.has_hw_tracker) == 2)
        {
            BTConnectionManager.setBikeConnected(true);
            BikeConnectionLogic.getInstance().setBikeAsConnected(targetBtName, false, false);
        }
        else
        {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener()
                    {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                        {
                            // The rationale step continues straight away without showing an
                            // explanation.
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report)
                        {
                            // If fine location is denied nothing happens, and no progress or error
                            // is shown.
                            if (report.areAllPermissionsGranted())
                            {
                                progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
                                // Retry count is set before connectToBike so the attempt uses it.
                                bikeConnectionLogic.setConnectionRetry(1);

                                bikeConnectionLogic.connectToBike(connectionHandler, targetBtName);

                                if (LifecycleManager.get().isInBackground())
                                {
                                    // Registered only while the app is in the background; the
                                    // listener removes itself the first time the app returns to
                                    // the foreground.
                                    LifecycleManager.get().registerListener(new LifecycleManager.Listener()
                                    {

                                        @Override
                                        public void onBecameForeground()
                                        {
                                            LifecycleManager.get().unregisterListener(this);
                                        }

                                        @Override
                                        public void onBecameBackground()
                                        {

                                        }
                                    });
                                }
                            }
                        }
                    })
                    .onSameThread()
                    .check();
        }
    }
}
