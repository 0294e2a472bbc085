/*
 * The first add-bike step. It finds a bike either from a scanned QR or barcode, read through
 * ZXing's IntentIntegrator, or from a serial number typed by the user. Both inputs go to
 * findBikeBySerial, which, when online, calls BikeListLogic.findByBikeSerial. It then passes the
 * serial and the Bluetooth name from the response to the wizard's next page in a bundle. Demo
 * accounts get an alert instead of a scan or lookup. An overlay shown while the soft keyboard is
 * open swallows touches, and each resume stops Bluetooth discovery and registers this fragment
 * with the BTConnectionManager.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.util.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class AddBikeFragmentPageScanQR extends Fragment implements ErrorDialog.ErrorDialogListener, BTConnectionManager.BTConnectionManagerListener {

    private View scanQrLayout;
    private View overlayView;
    private EditText serialText;
    private Button checkSerialButton;
    private AppCompatActivity activity;
    /**
     * This is the manager's shared instance; onResume sets this fragment as its listener.
     */
    private final BTConnectionManager btConnectionManager = BTConnectionManager.getInstance();

    /**
     * The keys under which navigateToNextPage puts the serial and the Bluetooth name for the next
     * wizard page.
     */
    public static final String ARG_BIKE_SERIAL = "ARG_BIKE_SERIAL", ARG_BLUETOOTH_NAME = "ARG_BLUETOOTH_NAME";
    public static final String NEXT_PAGE = "NEXT_PAGE";

    public static AddBikeFragmentPageScanQR newInstance(Bundle args) {
        AddBikeFragmentPageScanQR fragmentPage = new AddBikeFragmentPageScanQR();
        fragmentPage.setArguments(args);
        return fragmentPage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that do not belong to the scanner, so
        // other activity results are ignored here.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Stores the contents of the read QR code
            String readContent = scanResult.getContents();
            if (readContent != null) {
                // Content containing this prefix, in any letter case, is treated as a link that
                // carries the bike id.
                String BIKE_ID_URL = "http://qr.example?ID=";
                if (readContent.toLowerCase().contains(BIKE_ID_URL.toLowerCase())) {
                    //online code
                    String bikeId = readContent.replaceAll("(?i)" + Pattern.quote(BIKE_ID_URL), "");
                    findBikeBySerial(bikeId);
                } else {
                    //barcode
                    findBikeBySerial(readContent);
                }
            } else {
                // No QR code was read or the scan activity was cancelled
                if (getActivity() != null) {
                    // Null contents mean nothing was read or the scan was cancelled. The dialog
                    // requires the host to be a BaseActivity.
                    ErrorDialog.newInstance(R.string.qr_code_read_error).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
        if (activity != null) {
            // The callback relies on onCreateView having assigned overlayView before the keyboard
            // first opens; it shows the overlay when the keyboard is open and removes it
            // otherwise.
            KeyboardVisibilityEvent.setEventListener(
                    activity,
                    isOpen -> overlayView.setVisibility(isOpen ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // Only the exit gets an animation, sliding right by the screen width over 400 ms, for
        // example from 0 to 1080 px; on enter null is returned.
        Animator anim = null;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point win = new Point();
        display.getSize(win);
        int width = win.x;

        if (!enter) {
            anim = ObjectAnimator.ofFloat(this, "translationX", 0, width);
            anim.setDuration(400);
        }
        return anim;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_bike_page_scan_qr, container, false);
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        checkSerialButton = v.findViewById(R.id.check_serial);
        checkSerialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button checks both that a user exists and that it is a demo account, while
                // the scan area and the text field check isDemoAccount alone.
                if(UserSingleton.get().getUser()!=null && AppHelpers.isDemoAccount()){
                    ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

                }else {
                    // The typed text is sent exactly as entered, with no trimming.
                    String serialText = AddBikeFragmentPageScanQR.this.serialText.getText().toString();
                    findBikeBySerial(serialText);
                }
            }
        });

        TextView description = v.findViewById(R.id.qr_description);
        description.setText(R.string.scan_qr_description);

        scanQrLayout = v.findViewById(R.id.scan_qr_layout);
        scanQrLayout.setOnClickListener(v1 -> {
            if(AppHelpers.isDemoAccount()){
                ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            }else {
                // forFragment sends the scan result to this fragment's onActivityResult rather
                // than to the activity's.
                IntentIntegrator integrator = IntentIntegrator.forFragment(AddBikeFragmentPageScanQR.this);
                // The timeout is given in milliseconds, so the scan gives up after 10 seconds.
                integrator.setTimeout(10000);
                integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setOrientationLocked(true);
            }
        });

        serialText = v.findViewById(R.id.serial_text);
        if(AppHelpers.isDemoAccount()){
            // TYPE_NULL stops the keyboard from entering text for demo accounts; tapping the field
            // shows the demo alert instead.
            serialText.setInputType(InputType.TYPE_NULL);
            checkSerialButton.setEnabled(true);
        }
        serialText.setOnClickListener(v12 -> {
            if(AppHelpers.isDemoAccount()){
                ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            }
        });
        serialText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button follows the text length: typing one character enables it and deleting
                // the last one disables it.
                checkSerialButton.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        overlayView = v.findViewById(R.id.overlay);
        // TouchConsumer returns true for every event, so while the overlay is visible the views
        // beneath it receive no touches.
        overlayView.setOnTouchListener(TouchConsumer.INSTANCE);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up button moves the wizard back one page, provided the fragment is still
            // attached.
            case android.R.id.home:
                if (getActivity() != null) {
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigatePrevious();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels into course bluetooth scanning
        BluetoothAdapter bluetoothAdapter = BTConnectionManager.getAdapter();
        // Any Bluetooth discovery in progress is cancelled each time this page comes back to the
        // foreground.
        bluetoothAdapter.cancelDiscovery();

        // The listener is set again on every resume. The three adapter callbacks below have empty
        // bodies, so these events cause no change on this page.
        btConnectionManager.setListener(this);
    }

    @Override
    public void onDismiss(ErrorDialog errorDialog) {

    }

    @Override
    public void onBluetoothAdapterEnabled(String connectionType) {

    }

    @Override
    public void onBluetoothAdapterNotEnabled(String connectionType) {

    }

    @Override
    public void onBluetoothAdapterNotFound(String connectionType) {

    }

    /**
     * Method to find the bike using the serial
     *
     * @param serial bike serial
     */
    private void findBikeBySerial(String serial) {
        //Check the internet
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

            // The keyboard is hidden only when a request is sent; when offline, only the
            // no-network toast is shown.
            OSUtils.hideKeyboard(getActivity());

            //call the service
            BikeListLogic.get().findByBikeSerial(serial, new VolleyResponseListener() {
                @Override
                public void onResponseError(String tag, int errorCode) {
                    // Every error gives the same server-error toast, and the user stays on this
                    // page.
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponseParsed(String tag, Object response) {

                }

                @Override
                public void onResponseSuccess(String tag, String response) {
                    // btName stays empty when the body is empty, is not valid JSON, or lacks the
                    // key. For example, {"btName":"X"} gives "X".
                    String brand = "";
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("btName")) {
                                brand = jsonResponse.getString("btName");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The next page is opened after every successful response, even when no
                    // Bluetooth name was found.
                    navigateToNextPage(AddBikeFragmentPageScanQR.this, serial, brand);
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Navigates to next page
     *
     * @param scanQr AddBikeFragmentPageScanQR
     * @param serial String: bike serial
     * @param btName String: bluetooth name
     */
    static void navigateToNextPage(AddBikeFragmentPageScanQR scanQr, String serial, String btName) {
        // Does nothing once the fragment is detached. When attached, the host must be an
        // AddBikeWizardActivity so that the wizard can be taken from it.
        if (scanQr.getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_BIKE_SERIAL, serial);
            bundle.putString(ARG_BLUETOOTH_NAME, btName);

            Wizard wizard = ((AddBikeWizardActivity) scanQr.getActivity()).getWizard();
            wizard.navigateNext(bundle);
        }
    }
}
