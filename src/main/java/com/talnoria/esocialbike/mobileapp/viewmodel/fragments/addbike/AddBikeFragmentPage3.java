/*
 * Third step of the add-bike wizard: it ends any earlier bike session, asks for fine location
 * permission, connects to the bike named by the BT name argument, and moves the wizard on once the
 * bike is ready. onCreate resets the connection, the data logger and the diagnostic singletons,
 * then after 500 ms calls connectWithPermission, which hands connectionHandler to
 * BikeConnectionLogic. On connect the page shows the found state. Over BLE it navigates at once;
 * otherwise it waits for DataLoggerLogic to call onCommandListReceived. Lost connections, failed
 * BLE commands and an active antitheft lead to error dialogs, and errorPending holds a generic
 * error until onResume while the wizard activity is hidden.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.interfaces.CommandListForRegisterListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar.CircularProgressBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddBikeFragmentPage3 extends Fragment implements CommandListForRegisterListener {
    /**
     * Fragment-manager tags for the two error dialogs. Looking them up by tag keeps each dialog
     * from being shown twice at the same time.
     */
    public static final String TAG_GENERIC_CONNECTION_ERROR_DIALOG = "TAG_GENERIC_CONNECTION_ERROR_DIALOG";
    public static final String TAG_ANTITHEFT_ON_ERROR_DIALOG = "TAG_ANTITHEFT_ON_ERROR_DIALOG";

    // Widgets
    ImageView connectingImage;
    Drawable foundDrawable;
    CircularProgressBar searchProgressBar;

    private TextView checkText;

    /**
     * Search result from the previous page, read from the arguments in onCreate. Navigation is
     * skipped when it is null, and its registered flag picks the wizard route.
     */
    private FindByBTNameDto bikeSearchResult;
    private AppCompatActivity hostActivity;

    /**
     * Set whenever the generic connection error is raised, whether it was shown or deferred while
     * the wizard was hidden. onResume shows it and onCommandListReceived clears it.
     */
    private boolean errorPending;
    /**
     * Set by onAntitheftOn and never reset here. Once it is true, connection-lost callbacks no
     * longer show the generic error, so only the antitheft dialog appears.
     */
    private boolean antitheftTriggered;
    private Drawable noBikesDrawable;

    /**
     * Callbacks from BikeConnectionLogic for the register connection started in
     * connectWithPermission. The UI changes in them are posted to the main looper rather than run
     * on the calling thread.
     */
    private BikeConnectionLogic.BikeConnectionHandler connectionHandler = new BikeConnectionLogic.BikeConnectionHandler() {
        @Override
        public void onBikeConnected(String bikeMacAddress, boolean bikeIsNew) {
            super.onBikeConnected(bikeMacAddress, bikeIsNew);

            // Non-BLE connections need the command list before moving on. DataLoggerLogic reports
            // back through onCommandListReceived, which then navigates.
            if (!BikeConnectionLogic.getInstance().isBleConnection()) {
                DataLoggerLogic.get().getCommandListForRegister(AddBikeFragmentPage3.this, bikeIsNew);
            }

            handleBikeConnected(bikeIsNew);
        }

        @Override
        public void onConnectionLost() {
            if(!antitheftTriggered) {
                super.onConnectionLost();
                showGenericConnectionError();
            }
            // The UI reset runs only while the fragment is attached, because getString needs the
            // fragment attached. It is posted to the main looper so the views are touched on the
            // main thread.
            if (isAdded()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (connectingImage != null) {
                            connectingImage.setImageDrawable(noBikesDrawable);
                        }
                        if (searchProgressBar != null) {
                            searchProgressBar.setVisibility(View.GONE);
                        }

                        checkText.setText(getString(R.string.add_bike_connection_failed));
                    }
                });
            }
        }

        @Override
        public void onConnectionLost(String lostMacAddress) {
            // Only the loss of this page's bike counts: the lost address is compared with the
            // address mapped from the BT name argument. A null address or another bike's address
            // skips both the error dialog and the UI reset. The base handler's no-argument
            // onConnectionLost still runs whenever antitheft is off.
            String btName = getArguments().getString("BT_NAME_TO_CONNECT");
            String macAddress = BikeListLogic.get().fromBtNameToMACAddress(btName);
            if(!antitheftTriggered) {
                super.onConnectionLost();
                if(lostMacAddress!=null && lostMacAddress.equals(macAddress)) {
                    showGenericConnectionError();
                }
            }
            if (isAdded() && lostMacAddress!=null && lostMacAddress.equals(macAddress)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (connectingImage != null) {
                            connectingImage.setImageDrawable(noBikesDrawable);
                        }
                        if (searchProgressBar != null) {
                            searchProgressBar.setVisibility(View.GONE);
                        }

                        checkText.setText(getString(R.string.add_bike_connection_failed));
                    }
                });
            }
        }

        @Override
        public void onBleCommandFailed(BleCommand command) {
            super.onBleCommandFailed(command);
            showGenericConnectionError();
        }

        @Override
        public void onAntitheftOn(){
            super.onAntitheftOn();
            // The flag is set before the connection is dropped, so any connection-lost callback
            // that follows skips the generic error.
            antitheftTriggered = true;

            BikeConnectionLogic.getInstance().dropConnection();
            // The wizard activity is told the disconnection was forced by the user. This step is
            // skipped when the fragment has no activity.
            if(getActivity()!=null){
                ((AddBikeWizardActivity)getActivity()).setUserForcedDisconnection(true);
            }
            showAntitheftDialog();
        }

    };

    private void handleBikeConnected(boolean bikeIsNew) {

        // The main-looper handler makes the UI update run on the main thread, whatever thread
        // delivers onBikeConnected.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new PageThreeUpdater(this));

        // Over BLE there is no command list to wait for, so move on right away
        if (BikeConnectionLogic.getInstance().isBleConnection()) {
            navigateToNextStep(bikeIsNew);
        }
    }

    /**
     * Static, with a weak reference, so a pending post does not keep the fragment reachable. run()
     * does nothing if the fragment was collected or is no longer added.
     */
    private static class PageThreeUpdater implements Runnable {

        private final WeakReference<AddBikeFragmentPage3> fragmentWeakRef;

        PageThreeUpdater(AddBikeFragmentPage3 hostFragment) {
            this.fragmentWeakRef = new WeakReference<>(hostFragment);
        }

        @Override
        public void run() {

            AddBikeFragmentPage3 hostFragment = this.fragmentWeakRef.get();

            if (hostFragment == null
                    || !hostFragment.isAdded()) {

                return;
            }

            // Update UI elements to bike found.

            if (hostFragment.connectingImage != null) {
                hostFragment.connectingImage.setImageDrawable(hostFragment.getActivity().getResources().getDrawable(R.drawable.esb_addbike_found));

            }

            if (hostFragment.searchProgressBar != null) {
                hostFragment.searchProgressBar.setVisibility(View.GONE);
            }

            hostFragment.checkText.setText(R.string.add_bike_connection_established);
        }

    }

    /**
     * Builds the next page's bundle from the search result, the bikeIsNew flag stored as
     * BIKE_IS_PLUS, the BT name and every argument this page received.
     */
    private void navigateToNextStep(boolean bikeIsNew) {

        Bundle bundle = new Bundle();

        //Pass all info to next page
        bundle.putSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE", this.bikeSearchResult);
        bundle.putBoolean("BIKE_IS_PLUS", bikeIsNew);

        //Send bt name to next page
        if(getArguments()!=null){

            String btName = this.getArguments().getString("BT_NAME_TO_CONNECT");
            bundle.putString("BT_NAME_TO_CONNECT", btName);

        }

        //Send all the data got from previous pages in this next page bundle
        if(getArguments()!=null) {
            // putAll runs last, so any key already in the arguments overwrites the value put
            // above. For example, if the arguments hold BIKE_IS_PLUS=false and bikeIsNew is true,
            // the next page receives false.
            bundle.putAll(getArguments());
        }

        if (isAdded()) {
            // Navigation happens only while attached and with a search result. A bike not yet
            // registered goes to the next page; an already registered one goes through
            // navigateForward with 3.
            if (this.bikeSearchResult != null) {
                if(!this.bikeSearchResult.isAlreadyRegistered()) {
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(bundle);
                }else{
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigateForward(bundle, 3);
                }
            }
        }

    }

    /**
     * Creates the page with the given arguments.
     */

    public static AddBikeFragmentPage3 newInstance(Bundle bundle) {
        AddBikeFragmentPage3 fragment = new AddBikeFragmentPage3();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        //Establish connection
        if (getArguments() != null) {
            this.bikeSearchResult = (FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");

            final String btName = getArguments().getString("BT_NAME_TO_CONNECT");

            // Tears down any earlier session before connecting. It drops the current link, stops
            // and clears the data logger, and resets the autonomy, assist-level and
            // state-of-charge managers, so the new connection starts from a reset state.
            BikeConnectionLogic.getInstance().dropConnection();

            DataLoggerLogic.get().killSchedulerForcedByUser();
            DataLoggerLogic.clear();

            AutonomyManager.getInstance().resetInstance();
            AssistLevelManager.getInstance().resetInstance();
            StateOfChargeManager.getInstance().resetInstance();

            // The connection starts 500 ms later on a Handler bound to the calling thread. The
            // runnable checks isAdded, so a page removed within that delay does not connect.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (bikeSearchResult != null && isAdded()) {
                        connectWithPermission(btName, bikeSearchResult.isAlreadyRegistered());
                    }

                }
            }, 500);
        } else {
            // Without arguments there is no bike to connect to, so the generic error path runs at
            // once.
            showGenericConnectionError();
        }
    }

    /**
     * Requests ACCESS_FINE_LOCATION through Dexter and connects only if it is granted. On denial
     * no connection attempt is made and no error is shown here.
     */
    public void connectWithPermission(String btName, boolean alreadyRegistered){

        Dexter.withActivity(AddBikeFragmentPage3.this.getActivity())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            BikeConnectionLogic.getInstance().connectToBikeForRegister(connectionHandler, btName, alreadyRegistered);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the system request without showing a rationale of its own.
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();

    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Slides the page horizontally by the screen width over 400 ms: entering moves from width
        // to 0, and leaving moves from 0 to width. On a 1080 px wide display, an entering page
        // starts 1080 px to the right.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        float to = (float) width;

        Animator anim = null;
        if (enter) {
            anim = ObjectAnimator.ofFloat(this, "translationX", to, 0);
        } else {
            anim = ObjectAnimator.ofFloat(this, "translationX", 0, to);
        }
        anim.setDuration(400);
        return anim;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for its support fragment manager, which both dialogs use. The cast throws
        // ClassCastException if the host is not an AppCompatActivity.
        this.hostActivity = (AppCompatActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootLayout = inflater.inflate(R.layout.bike_add_bike_wizard_bt_connection_layout, container, false);

        connectingImage = (ImageView) rootLayout.findViewById(R.id.bt_connecting_image);
        // noBikesDrawable is the image shown when the connection is lost.
        noBikesDrawable = getActivity().getResources().getDrawable(R.drawable.esb_addbike_nobikes);
        foundDrawable = getActivity().getResources().getDrawable(R.drawable.esb_addbike_found);

        searchProgressBar = (CircularProgressBar) rootLayout.findViewById(R.id.circularProgressSearch);
        checkText = (TextView) rootLayout.findViewById(R.id.check_text);

        return rootLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The back arrow sends the wizard back one page. A live bike connection is then
                // marked as forced by the user and dropped, and the event is consumed by returning
                // true.
                if(getActivity()!=null){
                    ((AddBikeWizardActivity)getActivity()).getWizard().navigatePrevious();
                    if(BTConnectionManager.isBikeConnected()) {
                        ((AddBikeWizardActivity)getActivity()).setUserForcedDisconnection(true);
                        BikeConnectionLogic.getInstance().dropConnection();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows a deferred error. The flag is cleared first, but showGenericConnectionError sets
        // it to true again in both of its branches.
        if (this.errorPending) {

            this.errorPending = false;
            showGenericConnectionError();
        }
    }

    @Override
    public void onCommandListReceived(boolean bikeIsNew) {
        // Completes the non-BLE path started in onBikeConnected. The pending error is cleared
        // before navigating.
        this.errorPending = false;
        navigateToNextStep(bikeIsNew);
    }

    private void showAntitheftDialog(){
        // Shown only while attached and when no dialog with the antitheft tag exists, so repeated
        // callbacks show it once.
        if (hostActivity != null && hostActivity.getSupportFragmentManager() != null
                && hostActivity.getSupportFragmentManager().findFragmentByTag(TAG_ANTITHEFT_ON_ERROR_DIALOG) == null
                && isAdded()) {

            //Show error dialog
            ErrorDialog dialog = ErrorDialog.newInstance(R.string.add_bike_antitheft_on_alert_body, getString(R.string.add_bike_antitheft_on_alert_title));
            dialog.show(hostActivity.getSupportFragmentManager(), TAG_ANTITHEFT_ON_ERROR_DIALOG);
        }
    }

    private void showGenericConnectionError() {
        // While the wizard activity is not visible, only the flag is set so onResume can show the
        // error later. The connection is not dropped.
        if (isAdded() && LifecycleManager.get().isAddBikeWizardActivityVisible()) {
            // In the visible case the connection is dropped, and the dialog is shown unless one
            // with the same tag is already present.
            this.errorPending = true;
            BikeConnectionLogic.getInstance().dropConnection();

            //Show error dialog
            if (hostActivity != null && hostActivity.getSupportFragmentManager() != null
                    && hostActivity.getSupportFragmentManager().findFragmentByTag(TAG_GENERIC_CONNECTION_ERROR_DIALOG) == null) {
                ErrorDialog dialog = ErrorDialog.newInstance(R.string.add_bike_generic_error_alert_body, getString(R.string.add_bike_generic_error_alert_title));
                dialog.show(hostActivity.getSupportFragmentManager(), TAG_GENERIC_CONNECTION_ERROR_DIALOG);
            }
        } else if (isAdded()) {
            this.errorPending = true;
        }
    }

}
