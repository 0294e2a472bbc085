/*
 * Settings screen for crash detection: a switch turns the feature on or off, and four rows open
 * the alert message editor, the countdown picker, the contact list and the received requests. Each
 * switch change first updates the cached user's crash flag and the row styling. If a bike is
 * connected over BLE, the command goes to the bike first and the server update is sent only after
 * the bike confirms it; a failed bike write rolls the switch back. Without BLE the server is
 * updated directly. The countdown picker sends its own server update and shows a progress dialog
 * while it waits.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.EsbParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionContactListActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionEditAlertMessageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CountdownTimePickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

public class CrashDetectionSettingsFragment extends Fragment
{
    public static final String TAG = CrashDetectionSettingsFragment.class.getName();

    private View alertMessageView;
    private View countdownView;
    private View contactsView;
    private View receivedRequestsView;
    private TextView enabledLabel;

    /**
     * One dialog instance is created with the fragment and reused, shown while a countdown update
     * is in flight and dismissed when the response arrives.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

    private SwitchCompat crashSwitch;

    private TextView alertMessageLabel;
    private TextView countdownLabel;
    private TextView alertContactLabel;
    private TextView receivedRequestsLabel;

    /**
     * Reacts to the user flipping the switch. The cached model and UI are updated first, so the
     * screen reflects the choice at once; the bike and server steps below may later undo or
     * confirm it.
     */
    private CompoundButton.OnCheckedChangeListener crashCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
        {
            // When the full chain of user, EsbParam and CrashParam exists, only the enabled flag
            // on the existing CrashParam changes.
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null)
            {
                UserSingleton.get().getUser().getEsbParam().getCrash().setCrashEnabled(isChecked);
                updateViewState();
            }
            else
            {
                // If the chain is incomplete, the user's EsbParam is replaced with a new one
                // holding only the crash flag. When there is no cached user at all, nothing is
                // stored, but the view is still refreshed from the switch.
                if (UserSingleton.get().getUser() != null)
                {
                    EsbParam esbParam = new EsbParam();
                    CrashParam crashParam = new CrashParam();
                    crashParam.setCrashEnabled(isChecked);
                    esbParam.setCrash(crashParam);
                    UserSingleton.get().getUser().setEsbParam(esbParam);
                }
                updateViewState();
            }

            // With a BLE link the bike must accept the new status before the server is told, so
            // the server never records a state the bike refused.
            if(BikeConnectionLogic.getInstance().isBleConnection())
            {
                BleCommandSendManager.CrashStatusListener listener = new BleCommandSendManager.CrashStatusListener()
                {
                    @Override
                    public void onWriteError()
                    {
                        // In case of error revert
                        new Handler(Looper.getMainLooper()).post(()->
                        {
                            // The cached flag is restored before the fragment check so the model
                            // is rolled back even if the screen is already gone.
                            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null)
                            {
                                UserSingleton.get().getUser().getEsbParam().getCrash().setCrashEnabled(!isChecked);
                            }
                            // A detached fragment has no views to fix up, and updateViewState
                            // would need the activity for its colours.
                            if (CrashDetectionSettingsFragment.this.getActivity() == null)
                            {
                                return;
                            }
                            // The listener is removed while the switch is reset, otherwise
                            // setChecked would fire this listener again and send the opposite
                            // command to the bike.
                            crashSwitch.setOnCheckedChangeListener(null);
                            crashSwitch.setChecked(!isChecked);
                            updateViewState();
                            crashSwitch.setOnCheckedChangeListener(crashCheckedListener);
                        });
                    }

                    @Override
                    public void onWriteSuccess()
                    {
                        // postCrashUpdate posts to the main looper itself, so it can be called
                        // from whatever thread delivers this callback.
                        postCrashUpdate(CrashDetectionSettingsFragment.this, isChecked);
                    }
                };

                if (isChecked)
                {
                    BleCommandSendManager.setCrashStatus(CrashStatus.CRASH_ON, listener);
                }
                else
                {
                    BleCommandSendManager.setCrashStatus(CrashStatus.CRASH_OFF, listener);
                }
            }
            else
            {
                // Without a BLE connection the bike is not contacted and the server update goes
                // out right away.
                postCrashUpdate(CrashDetectionSettingsFragment.this, isChecked);
            }
        }
    };

    // Sends the new crash detection state to the server from the main thread
    static void postCrashUpdate(final CrashDetectionSettingsFragment fragment, boolean isChecked)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            // Without a cached user there is no account to update.
            if (UserSingleton.get().getUser() == null)
            {
                return;
            }
            // With no network the server copy is not updated and only a toast is shown; the cached
            // flag keeps the new value.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
            {
                // The request is built from scratch, so only the user id, API key, fbId and crash
                // flag are sent, not the rest of the cached profile.
                UpdateUserDTO userDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());
                userDTO.setFbId(UserSingleton.get().getUser().getFbId());
                EsbParam esbParam = new EsbParam();
                CrashParam crashParam = new CrashParam();
                crashParam.setCrashEnabled(isChecked);
                esbParam.setCrash(crashParam);
                userDTO.setEsbParam(esbParam);

                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                // Server errors reach the user as a toast through CrashSettingsErrorListener,
                // which checks whether the fragment is still attached.
                personalPageLogic.updateProfile(userDTO, false, new CrashSettingsErrorListener(fragment));
            }
            else
            {
                AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Called by the countdown picker with the chosen time in seconds. It sends the countdown to
     * the server together with crashEnabled set to true.
     */
    private void updateCountdown(long timeInSeconds)
    {
        // Update on server args
        if (ConnectionHelper.isConnected(getActivity()))
        {
            UpdateUserDTO userDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getApiKey());

            CrashParam crashParam = new CrashParam();
            crashParam.setCountdown(timeInSeconds);
            EsbParam esbParam = new EsbParam();
            esbParam.setCrash(crashParam);
            crashParam.setCrashEnabled(true);
            userDTO.setEsbParam(esbParam);
            userDTO.setFbId(UserSingleton.get().getUser().getFbId());

            // The host activity must be a BaseActivity, since the dialog needs its support
            // fragment manager.
            progressDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), ProgressDialog.TAG);

            PersonalPageLogic personalPageLogic = new PersonalPageLogic();
            personalPageLogic.updateProfile(userDTO, false, new VolleyResponseListener()
            {
                @Override
                public void onResponseError(String message, int statusCode)
                {
                    // The response can arrive after the fragment has been detached; in that case
                    // the dialog and toast are skipped.
                    if (getActivity() != null)
                    {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseSuccess(String jsonObjectStr, String jwtToken)
                {
                }

                @Override
                public void onResponseParsed(String message, Object response)
                {
                    // A parsed response counts as success here, so the dialog is closed and
                    // nothing else is done.
                    if (getActivity() != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCountdownPicker()
    {
        if (getActivity() != null)
        {
            // The picker's result goes straight to updateCountdown through the method reference.
            // The host must be a BaseActivity, and nothing opens if the fragment is detached.
            CountdownTimePickerDialog.newInstance(getString(R.string.countdown_timer_title), CrashDetectionSettingsFragment.this::updateCountdown).show(((BaseActivity) getActivity()).getSupportFragmentManager(), CountdownTimePickerDialog.TAG);
        }
    }

    /**
     * Styles the screen from the switch's current checked state, not from the cached user, so
     * callers must set the switch before calling this. It reads colours through getActivity and so
     * needs an attached fragment.
     */
    private void updateViewState()
    {
        if (crashSwitch.isChecked())
        {
            enabledLabel.setText(R.string.enable_crash_detection);

            alertMessageLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
            countdownLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
            alertContactLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
            receivedRequestsLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
        }
        else
        {
            enabledLabel.setText(R.string.disabled_crash_detection);

            alertMessageLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.esb_text_black_disabled));
            countdownLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.esb_text_black_disabled));
            alertContactLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.esb_text_black_disabled));
            receivedRequestsLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.esb_text_black_disabled));
        }

        // Disabling the rows also blocks their click listeners, so the editors and the picker can
        // only be opened while crash detection is on.
        receivedRequestsView.setEnabled(crashSwitch.isChecked());
        countdownView.setEnabled(crashSwitch.isChecked());
        contactsView.setEnabled(crashSwitch.isChecked());
        alertMessageView.setEnabled(crashSwitch.isChecked());
    }

    /**
     * The arguments bundle is empty; the screen reads all of its state from UserSingleton when its
     * view is created.
     */
    public static CrashDetectionSettingsFragment newInstance()
    {
        Bundle args = new Bundle();

        CrashDetectionSettingsFragment fragment = new CrashDetectionSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The unused View parameter lets this method serve as an OnClickListener method reference in
     * onCreateView.
     */
    public void openAlertMessageEditor(View view)
    {
        Intent intent = new Intent(getActivity(), CrashDetectionEditAlertMessageActivity.class);
        startActivity(intent);
    }

    public void openContactList(View view)
    {
        Intent intent = new Intent(getActivity(), CrashDetectionContactListActivity.class);
        startActivity(intent);
    }

    public void openReceivedRequests(View view)
    {
        Intent intent = new Intent(getActivity(), CrashDetectionReceivedRequestsActivity.class);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_settings_crash_detection, container, false);

        alertMessageView = rootView.findViewById(R.id.alert_message);
        countdownView = rootView.findViewById(R.id.countdown_time);
        contactsView = rootView.findViewById(R.id.contacts);
        enabledLabel = rootView.findViewById(R.id.enabled_label);
        receivedRequestsView = rootView.findViewById(R.id.received_requests);

        // Each row opens its own screen or dialog. Whether a row can be clicked is controlled
        // later by updateViewState.
        countdownView.setOnClickListener(v -> showCountdownPicker());
        alertMessageView.setOnClickListener(CrashDetectionSettingsFragment.this::openAlertMessageEditor);
        contactsView.setOnClickListener(CrashDetectionSettingsFragment.this::openContactList);
        receivedRequestsView.setOnClickListener(CrashDetectionSettingsFragment.this::openReceivedRequests);

        crashSwitch = rootView.findViewById(R.id.crash_enabled);

        alertMessageLabel = rootView.findViewById(R.id.alert_message_label);
        countdownLabel = rootView.findViewById(R.id.countdown_label);
        alertContactLabel = rootView.findViewById(R.id.alert_contact_label);
        receivedRequestsLabel = rootView.findViewById(R.id.received_requests_label);

        // Demo accounts always see crash detection on with the switch locked. No change listener
        // is attached, so this path never sends commands to the bike or the server.
        if ((UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount()) && getActivity() != null)
        {
            crashSwitch.setChecked(true);
            crashSwitch.setEnabled(false);
            updateViewState();
        }
        else
        {
            // The switch is set from the cached setting before the listener is attached, so this
            // initial setChecked does not trigger BLE or server updates. Without cached crash
            // params, the switch keeps its layout default and the rows keep their default styling.
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null)
            {
                crashSwitch.setChecked(UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled());
                updateViewState();
            }
            crashSwitch.setOnCheckedChangeListener(crashCheckedListener);
        }

        return rootView;
    }
}
