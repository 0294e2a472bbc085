/*
 * The last add-bike wizard step. It asks for the user's email and, on confirm, sends the bike id
 * from the arguments to BikeListLogic.setConnectToBikeForRegister, with this fragment as the
 * listener. When the "userConnectToBike" call succeeds, the bike is stored locally on the user,
 * then clock, battery serial and warranty data are applied, data logger work is restarted, and an
 * AddBikeConfirmationDialog is shown. That dialog's finish callback either shares the new bike and
 * ends the wizard after the share succeeds, or ends the wizard at once. A not-found error is shown
 * as a wrong email.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.util.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeBrandEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeConfirmationDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the network listener, the confirmation dialog's finish listener and the share
 * listener, so every later step of the flow calls back into this one instance.
 */
public class AddBikeFragmentPage6 extends Fragment implements VolleyResponseListener, AddBikeConfirmationDialog.OnFinishButtonClickedListener, ShareUtil.ShareListener {

    private EditText emailEditText;
    private TextView titleText;
    private Wizard wizard;
    private BaseActivity activity;
    /**
     * The tag is looked up in the fragment manager before the progress dialog is shown, so
     * repeated confirm taps never add a second copy.
     */
    private static final String progressDialogTag = AppHelpers.appendClassNameAndSuffix(AddBikeFragmentPage6.class, new StringBuilder(), "_TAG_PROGRESS_DIALOG");
    /**
     * One dialog instance is created with the fragment, shown on confirm and dismissed by
     * whichever response callback runs first.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    private TextView connectionCompletedText;
    /**
     * The warranty dialog is shown under this tag only when no fragment with the tag exists yet,
     * so it appears at most once at a time.
     */
    public static final String TAG_WARRANTY_ALERT = "TAG_WARRANTY_ALERT";

    /**
     * The bundle must hold the keys read later: "FIND_BIKE_BY_BT_NAME_RESPONSE",
     * "BT_NAME_TO_CONNECT" and "BIKE_IS_PLUS".
     */
    public static AddBikeFragmentPage6 newInstance(Bundle args) {
        AddBikeFragmentPage6 fragmentPage = new AddBikeFragmentPage6();
        fragmentPage.setArguments(args);
        return fragmentPage;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts require the host to be an AddBikeWizardActivity, which is also a
        // BaseActivity; any other host throws ClassCastException here.
        this.activity = (BaseActivity)activity;
        this.wizard = ((AddBikeWizardActivity) activity).getWizard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected, so the confirm action would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // The slide distance is the screen width. With a width of 1080 px, entering animates
        // translationX from 1080 to 0 and leaving animates it from 0 to 1080, each over 400 ms.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point win = new Point();
        display.getSize(win);
        int width = win.x;
        ObjectAnimator anim;
        if (enter) {
            anim = ObjectAnimator.ofFloat(this, "translationX", width, 0);
        } else {
            anim = ObjectAnimator.ofFloat(this, "translationX", 0, width);
        }
        anim.setDuration(400);
        return anim;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_bike_confirm_email, container, false);
        titleText = (TextView) v.findViewById(R.id.title_text);
        emailEditText = (EditText) v.findViewById(R.id.userEmail);
        connectionCompletedText = (TextView) v.findViewById(R.id.connection_completed);

        // The stored email is set only as a hint, so the field's text stays empty and the user
        // still has to type an address that passes validation.
        if (UserSingleton.get().getUser()!= null && !"".equals(UserSingleton.get().getUser().getEmail())){
            emailEditText.setHint(UserSingleton.get().getUser().getEmail());
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:
                OSUtils.hideKeyboard(getActivity());
                // Empty text and text that fails FormatUtils.isValidEmail both give the same
                // toast, and no request is sent.
                if ("".equals(emailEditText.getText().toString()) || !FormatUtils.isValidEmail(emailEditText.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.add_bike_enter_valid_email, Toast.LENGTH_SHORT).show();
                } else {
                    if (ConnectionHelper.isConnected(getActivity())) {
                        // If the argument is missing, nothing is sent and no dialog appears, but
                        // the click is still consumed below.
                        FindByBTNameDto response = (FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
                        if (response != null) {
                            //call the service
                            BikeListLogic.get().setConnectToBikeForRegister(response.getBikeId(), AddBikeFragmentPage6.this, emailEditText.getText().toString(), null);
                            // The progress dialog is shown after the request is queued and only
                            // while the activity and its fragment manager exist.
                            if (activity != null && activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().findFragmentByTag(progressDialogTag) == null) {
                                progressDialog.show(activity.getSupportFragmentManager(), progressDialogTag);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true consumes the confirm action on every path, including failed
                // validation and no network.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        // The dialog is closed before the tag is checked, so an error for any tag closes it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if ("userConnectToBike".equals(tag)) {
            // A 404 is read as an unknown email. The title turns red and the header text changes.
            // The getActivity check keeps getResources from running on a detached fragment.
            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if (getActivity() != null) {
                    titleText.setText(R.string.add_bike_wrong_email);
                    titleText.setTextColor(getResources().getColor(R.color.color_esb_red));
                    connectionCompletedText.setText(R.string.add_bike_wrong_email_header);
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Nothing happens here; this screen acts only on the raw string passed to onResponseSuccess.
     */
    @Override
    public void onResponseParsed(String tag, Object response) {
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if ("userConnectToBike".equals(tag)) {
            try {
                // If the body is not valid JSON, the constructor throws before addBikeToUser runs,
                // so the catch sets the clock while the bike is not added locally.
                JSONObject jsonResponse = new JSONObject(response);
                addBikeToUser();
                // getBoolean and getLong throw JSONException when the key is missing, which skips
                // the rest of the try block: the bike is added, but the clock, battery serial and
                // warranty steps are skipped.
                Boolean isWarrantyAboutToExpire = jsonResponse.getBoolean("isWarrantyAboutToExpire");
                // optString gives an empty string when the key is absent, and the isEmpty check
                // below then leaves the current bike's battery serial unchanged.
                String batterySerial = jsonResponse.optString("batterySerial");
                long timeStampMillis = jsonResponse.getLong("timestamp");
                // The timestamp is taken as epoch milliseconds. For example, 0 would become 1
                // January 1970 UTC, which is then sent to setClockOnBoard.
                Date currentDate = new Date(timeStampMillis);
                DataLoggerLogic.get().setClockOnBoard(currentDate);
                if(UserSingleton.get().getUser()!= null && UserSingleton.get().getUser().getCurrentBike() != null && !batterySerial.isEmpty()){
                    UserSingleton.get().getUser().getCurrentBike().setBatterySerial(batterySerial);
                }
                // The warranty alert needs all of these: the brand setting is not ZEG, the server
                // flag is true, the activity is present, and no dialog with TAG_WARRANTY_ALERT is
                // already showing.
                if (!ApplicationSingleton.getApplication().getSettings().isBrandZEG() && isWarrantyAboutToExpire &&
                        activity != null && activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().findFragmentByTag(TAG_WARRANTY_ALERT) == null) {
                    ErrorDialog.newInstance(R.string.warranty_alert_text, getString(R.string.warranty_alert_title)).show(activity.getSupportFragmentManager(), TAG_WARRANTY_ALERT);
                }
            }catch (JSONException ex){
                // For any JSON failure above, the clock comes from
                // BikeListLogic.setClockBoardFromGoogle instead of the response timestamp.
                BikeListLogic.get().setClockBoardFromGoogle();
            }

            // The command list is loaded only when the connection is not BLE. getCommandList is
            // used when checkFirstBikeConnection returns false, and getCommandListFromDB when it
            // returns true.
            if(BikeConnectionLogic.getInstance().isBleConnection() == false) {
                if (DataLoggerLogic.get().checkFirstBikeConnection() == false) {
                    DataLoggerLogic.get().getCommandList();
                } else {
                    DataLoggerLogic.get().getCommandListFromDB();
                }
            }
            // killScheduler is called before doCyclicalOperation; these two run on every success,
            // including after a JSON failure.
            DataLoggerLogic.get().killScheduler();
            DataLoggerLogic.get().doCyclicalOperation();

            if (getActivity() != null) {
                // The dialog gets this fragment as its finish listener and receives the wizard
                // when shown, and it is created only while the fragment is attached.
                final AddBikeConfirmationDialog dialog = AddBikeConfirmationDialog.newInstance(AddBikeFragmentPage6.this, activity);
                dialog.show(activity.getSupportFragmentManager(), AddBikeConfirmationDialog.TAG, wizard);
            }
        }
    }

    @Override
    public void onFinishButtonClicked(AddBikeConfirmationDialog dialog, AddBikeConfirmationDialog.DismissAction action, boolean shareFacebook, boolean shareTwitter) {
        // The switch is on the enum's ordinal, so 0 means share and finish and 1 means finish
        // only. Reordering DismissAction's constants would swap these behaviours.
        switch (action.ordinal()) {
            case 0:
                //Share and finish
                if (ConnectionHelper.isConnected(activity)) {
                    // Only the user's current bike is shared. If there is none, nothing is shared
                    // and the wizard stays open.
                    final BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();
                    if (bikeEntity != null) {
                        // This fragment is the ShareListener, so the wizard ends only in
                        // onShareSuccess. onShareError does nothing, which leaves the dialog and
                        // the wizard as they are.
                        ShareUtil.get().share(AppHelpers.getUserId(), shareFacebook, shareTwitter, bikeEntity.getBikeSerial(), SocialContentBean.ContentType.NEW_BIKE,
                                bikeEntity.getBrandEntity().getName(), bikeEntity.getDisplayName(), null, null, this,
                                activity);
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                //Finish
                if (getActivity() != null) {
                    // dismissAllowingStateLoss lets the dialog close even after the activity's
                    // state has been saved, where a plain dismiss would throw.
                    dialog.dismissAllowingStateLoss();
                    wizard.finishWizard();
                }
                break;
        }
    }

    @Override
    public void showAllowTwitterError() {
        // Shown through the activity's fragment manager under ErrorDialog.TAG when ShareUtil
        // reports that Twitter access is missing.
        ErrorDialog.newInstance(R.string.share_allow_tw, getString(R.string.alert_title_error)).show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShareError() {

    }

    @Override
    public void onShareSuccess() {
        // This is the only place where a share leads to the end of the wizard.
        wizard.finishWizard();
    }

    /**
     * Registers the bike with BikeListLogic.addBike, using the user id, or an empty id when there
     * is no user. It then builds a local BikeEntity from the first brand and first model in the
     * response's network info. Both lists must hold at least one entry, or get(0) throws.
     */
    private void addBikeToUser(){
        final FindByBTNameDto response = (FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
        if (response!= null) {

            if (UserSingleton.get().getUser() != null) {
                BikeListLogic.get().addBike(AppHelpers.getUserId(), response.getBikeId(),
                        getArguments().getString("BT_NAME_TO_CONNECT"),
                        getArguments().getBoolean("BIKE_IS_PLUS"));

            } else {
                BikeListLogic.get().addBike("", response.getBikeId(),
                        getArguments().getString("BT_NAME_TO_CONNECT"),
                        getArguments().getBoolean("BIKE_IS_PLUS"));
            }

            BikeEntity currentBikeEntity = new BikeEntity();
            BikeBrandEntity brandEntity = new BikeBrandEntity();
            brandEntity.setImgLogo(response.getNetworkInfo().getBrands().get(0).getManufacturerImage());
            brandEntity.setName(response.getNetworkInfo().getBrands().get(0).getBrand());
            currentBikeEntity.setBikeSerial(response.getBikeId());
            // The bike id from the response becomes both the local id and the bike serial, while
            // the frame serial comes from the network info.
            currentBikeEntity.setId(response.getBikeId());
            currentBikeEntity.setBrandEntity(brandEntity);
            // The purchase date is stored as epoch milliseconds in text; a Date of 1500 ms is
            // saved as "1500".
            currentBikeEntity.setPurchaseDate(String.valueOf(response.getNetworkInfo().getPurchaseDate().getTime()));
            currentBikeEntity.setImg(response.getNetworkInfo().getBikeModels().get(0).getModelImage());
            currentBikeEntity.setBtName(getArguments().getString("BT_NAME_TO_CONNECT"));
            currentBikeEntity.setName(response.getNetworkInfo().getBikeModels().get(0).getModelName());
            currentBikeEntity.setIsPlus(getArguments().getBoolean("BIKE_IS_PLUS"));
            currentBikeEntity.setBikeFrameSn(response.getNetworkInfo().getBikeSerial());

            User user = UserSingleton.get().getUser();
            if (user != null) {
                user.addNewBike(currentBikeEntity);
                // The current bike is chosen by Bluetooth name, the same value stored on the
                // entity with setBtName above.
                user.setCurrentBike(getArguments().getString("BT_NAME_TO_CONNECT"));
            }

        }
    }
}
