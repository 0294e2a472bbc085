/*
 * Runs the add-bike wizard. It builds the page list (seven pages with a QR scan page first for the
 * ZEG brand setting, six otherwise), starts the wizard in the content frame, and finishes with
 * RESULT_OK once the wizard reports completion. Back, toolbar-home and error-dialog dismissals
 * move between pages and may drop the bike's Bluetooth link. The userForcedDisconnection flag is
 * shared by these paths and the Bluetooth receiver: paths that drop the link on purpose set it so
 * the receiver skips its error dialog, and the receiver clears it afterwards. Connecting first
 * asks for fine location permission.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike;

import android.Manifest;
import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage5;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage6;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPageScanQR;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardListener;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPageListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * App Activity used to add a Bike to the User's Profile, by following steps of {@link WizardPage} Wizard pages.<br>
 */
public class AddBikeWizardActivity extends NavigationDrawerActivity implements
        WizardPageListener, WizardListener,
        ErrorDialog.ErrorDialogListener, FragmentManager.OnBackStackChangedListener, BaseActivity.OnDispatchActivityEventListener,
        SelectCountryDialog.OnCountrySelectedListener {

    /* CONSTANTS */
    public static final int ADD_BIKE_REQUEST_CODE = 3;
    /**
     * Fragment tag of the unexpected-disconnection dialog. The receiver checks it so it does not
     * show a second copy, and onDismiss uses it to send the wizard back to its first page.
     */
    public static final String TAG_BLUETOOTH_DISCONNECTED_DIALOG = "TAG_BLUETOOTH_DISCONNECTED_DIALOG";
    /**
     * Intent extra key, built from this class's simple name, holding the simple name of the
     * launching activity; onWizardFinished compares that value with MainPageActivity's simple
     * name.
     */
    public static final String EXTRA_CALLING_ACTIVITY = AddBikeWizardActivity.class.getSimpleName() + "_EXTRA_CALLING_ACTIVITY";

    /* UI */
    private Wizard wizard;

    /* FIELDS */
    private boolean userForcedDisconnection; // BT disconnection forced not by connection failing
    /**
     * Single receiver of country selections. Attaching a new one replaces the old one, and
     * onSelected drops selections while none is attached.
     */
    private EditCountryListener countryListener;

    public interface EditCountryListener {
        void onCountrySelected(Country country);
    }

    /**
     * Attach the interface for {@link SelectCountryDialog} callback.
     *
     * @param countryListener The interface attached.
     */
    public void attachFragmentListener(EditCountryListener countryListener) {
        this.countryListener = countryListener;
    }

    /**
     * Checks permission before executing connection
     */
    public void connectWithPermission() {
        // The connection to the current bike's Bluetooth name starts only if the permission is
        // granted, and a denial does nothing. The current bike must be set, because its name is
        // read without a null check.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        /**
                         * This method will be called when a permission rationale is required.
                         * The method is invoked when the user first denies a request but not if he selects
                         * the "Never again" checkbox in the permission dialog.
                         */
                        permissionToken.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // check if all permissions are granted
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            bikeConnectionLogic.connectToBike(UserSingleton.get().getCurrentBike().getBtName());
                        }
                    }
                })
                .onSameThread().check();
    }

    /**
     * Back button behavior.
     */
    public void doBackNavigation() {
        // Wizard indexes are positions in the builder's page list, so with the ZEG setting (scan
        // page at index 0) an index names a different page than in the six-page list. Leaving from
        // index 0 finishes with result code -250.
        if (wizard == null || wizard.getCurrentIndex() == 0) {

            // If we are in the first Wizard's page...

            setResult(-250);
            finish();
        } else if (wizard.getCurrentIndex() > 2 && wizard.getCurrentIndex() != 4) {

            // If we are in one of the later pages (except index 4), go back to the first page and drop the connection

            wizard.returnToFirst();

            // The flag is set only when a link was actually up, so the receiver does not report
            // this drop as an error.
            if (BTConnectionManager.isBikeConnected()) {
                BikeConnectionLogic.getInstance().dropConnection();
                userForcedDisconnection = true;
            }
        } else {

            // Otherwise go back one page...

            if (wizard.getCurrentIndex() == 2 && BTConnectionManager.isBikeConnected()) {
                // Indexes 1, 2 and 4 step back one page. Only index 2 drops a live link, and it
                // marks the drop as intended first.
                userForcedDisconnection = true;
                BikeConnectionLogic.getInstance().dropConnection();
            }

            wizard.navigatePrevious();
        }
    }

    public Wizard getWizard() {
        return wizard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes either to ShareUtil while a share is in progress, or otherwise to the
        // application's callback manager, never to both.
        if (ShareUtil.get().isSharingInProgress()) {
            ShareUtil.get().onActivityResult(requestCode, resultCode, data);
        } else {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.isDrawerOpen()) {
            closeDrawer();
        } else {
            doBackNavigation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Just in case...
        if (BikeConnectionLogic.getInstance().getScanner() != null && BikeConnectionLogic.getInstance().getScanner().isScanning()) {
            // Any scan still running is stopped before the wizard is built.
            BikeConnectionLogic.getInstance().getScanner().stop();
        }

        Wizard.Builder builder;
        if (ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
            // extra QR code scan page only for this brand configuration
            builder = new Wizard.Builder(this,
                    new AddBikeWizardPageScanQR(),
                    new AddBikeWizardPage1(),
                    new AddBikeWizardPage2(),
                    new AddBikeWizardPage3(),
                    new AddBikeWizardPage4(),
                    new AddBikeWizardPage5(),
                    new AddBikeWizardPage6());
        } else {
            builder = new Wizard.Builder(this,
                    new AddBikeWizardPage1(),
                    new AddBikeWizardPage2(),
                    new AddBikeWizardPage3(),
                    new AddBikeWizardPage4(),
                    new AddBikeWizardPage5(),
                    new AddBikeWizardPage6());
        }
        // This activity is both the page listener and the wizard listener, so page changes and
        // completion are reported back here.
        wizard = builder.containerId(R.id.content_frame).pageListener(this).wizardListener(this).build();
        // The second init argument is true only when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            wizard.init(null, false);
        } else {
            wizard.init(null, true);
        }
        getSupportActionBar().setTitle(R.string.AddBikeWizardActivity);
    }

    @Override
    protected void onDestroy() {

        // Just in case...
        if (BikeConnectionLogic.getInstance().getScanner() != null && BikeConnectionLogic.getInstance().getScanner().isScanning()) {
            BikeConnectionLogic.getInstance().getScanner().stop();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(ErrorDialog dialog) {
        /*
            1) Generic Connection Error Dialogs and ANTITHEFT error dialogs are handled here.
            2) For those errors, we must reset wizard page, so we specifically need to navigatePrevious.
               Also, notice that we set userForcedDisconnection to true (if we don't reflect disconnection in
               "userForcedDisconnection", a second ErrorDialog for the BT disconnection is shown)
         */
        if ("TAG_GENERIC_CONNECTION_ERROR_DIALOG".equals(dialog.getTag()) || "TAG_ANTITHEFT_ON_ERROR_DIALOG".equals(dialog.getTag())) {
            userForcedDisconnection = true;
            getBluetoothLeService().getBleManager().close();
            wizard.navigatePrevious();
        } else if (wizard.isConfirmationDialogOpen()) {
            // The confirmation-dialog check runs before the disconnection-tag check. So while it
            // is open, dismissing any other dialog, the disconnection dialog included, retries the
            // connection instead of returning to the first page. No retry happens without a
            // current bike.
            if (UserSingleton.get().getCurrentBike() != null) {
                connectWithPermission();
            }
        } else if (TAG_BLUETOOTH_DISCONNECTED_DIALOG.equals(dialog.getTag())) {
            // After an unexpected disconnection, the flow restarts from the first page.
            wizard.returnToFirst();
        }
    }

    @Override
    public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState cannotSendTrackerTransmission) {
        // no transmission to send implemented here
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button follows the same back navigation as the back button.
            doBackNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageChanged(int index, WizardPage page) {
        // no behavior needed after navigating to page
    }

    @Override
    public void onSelected(Country country) {
        if (countryListener != null) countryListener.onCountrySelected(country);
    }

    @Override
    public void onStart() {
        super.onStart();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The receiver is registered here and unregistered in onStop, so disconnections are only
        // noticed between those two calls.
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }

        super.onStop();
    }

    @Override
    public void onWizardFinished() {
        // RESULT_OK is set first. When the activity was launched from MainPageActivity, the result
        // is set again with an Intent naming MainPageActivity as its data.
        setResult(RESULT_OK);
        if (getIntent().hasExtra(EXTRA_CALLING_ACTIVITY)) {

            final String callingActivity = getIntent().getStringExtra(EXTRA_CALLING_ACTIVITY);
            if (callingActivity.equals(MainPageActivity.class.getSimpleName())) {
                final Intent intent = new Intent(this, MainPageActivity.class);
                setResult(RESULT_OK, intent);
            }

        }

        finish();
    }

    /**
     * Lets other code mark a disconnection it causes as intended, so the receiver shows no error
     * dialog for it.
     */
    public void setUserForcedDisconnection(boolean value) {
        userForcedDisconnection = value;
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected int getSectionId() {
        // Marks the add-bike item as this screen's section in the navigation drawer.
        return R.id.navigation_drawer_item_add_bike;
    }

    /* RECEIVERS */

    // Shows an error dialog when the bike's BT connection drops without the user asking for it
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In the no-hardware configuration, disconnections are ignored entirely and the flag
            // is left unchanged.
            if (ApplicationSingleton.getApplication().getSettings().isNoHWConfig()) {
                return;
            }

            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices whose name contains the configured prefix string count; devices
                // with other names or no name are ignored.
                if (device != null && device.getName() != null
                        && device.getName().contains(getString(R.string.sitael_prefix))) {
                    // The dialog is skipped when the drop was intended, or when a disconnection or
                    // generic connection error dialog is already showing.
                    if (!userForcedDisconnection
                            && getSupportFragmentManager().findFragmentByTag(TAG_BLUETOOTH_DISCONNECTED_DIALOG) == null
                            && getSupportFragmentManager().findFragmentByTag("TAG_GENERIC_CONNECTION_ERROR_DIALOG") == null) {
                        ErrorDialog.newInstance(R.string.text_bt_connection_error,
                                getString(R.string.text_bt_connection_error_title))
                                .show(getSupportFragmentManager(), TAG_BLUETOOTH_DISCONNECTED_DIALOG);
                    }
                    // The flag is cleared after each matching broadcast, whether or not a dialog
                    // was shown, so one intended drop silences only the next such broadcast.
                    userForcedDisconnection = false;
                }
            }
        }
    };
}
