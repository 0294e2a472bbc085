/*
 * Shows two switches for push notification categories and keeps them in step with the server
 * settings. Each switch listener checks connectivity, records both flags as they were, updates its
 * own flag and calls sendPushInfoToServer. That call sends both flags and, on a server error, puts
 * the recorded values back into the flags and switches. The initial settings are requested in
 * onCreateView through PushSettingsHandler, which is given this fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PushNotificationsLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;

public class PushNotificationsSettingsFragment extends Fragment {

    public static final String TAG = PushNotificationsSettingsFragment.class.getSimpleName();

    private PushNotificationsLogic pushLogic;

    /**
     * Flags sent to the server; they start true and change through the switch listeners, through a
     * rollback, or through other classes in this package, since the fields are package-private.
     */
    Boolean newMessagesEnabled = true;
    Boolean warrantyWarningsEnabled = true;

    Boolean pendingNewMessages;
    Boolean pendingWarrantyWarnings;

    /**
     * Both flags as they were just before a switch change; sendPushInfoToServer takes them as its
     * rollback values and clears them.
     */
    private Boolean previousNewMessages;
    private Boolean previousWarrantyWarnings;

    private SwitchCompat newMessSwitch;
    private SwitchCompat warrantyWarningsSwitch;

    /**
     * Sets both switches from the flags. Each setChecked fires the switch listener, but while
     * connected the listener finds the flag already equal and sends nothing.
     */
    static void restoreSwitches(PushNotificationsSettingsFragment fragment) {
        fragment.newMessSwitch.setChecked(fragment.newMessagesEnabled);
        fragment.warrantyWarningsSwitch.setChecked(fragment.warrantyWarningsEnabled);
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static PushNotificationsSettingsFragment newInstance() {
        PushNotificationsSettingsFragment fragment = new PushNotificationsSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the push-settings logic to use it for getting, retrieving and managing the settings.
        pushLogic = new PushNotificationsLogic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_notifications_layout_new, container, false);

        //Configure the switches
        this.newMessSwitch = view.findViewById(R.id.new_mess_id);
        this.warrantyWarningsSwitch = view.findViewById(R.id.warranty_warnings_id);

        // Thumbs and tracks of both switches get the app's default color state lists.
        DrawableCompat.setTintList(newMessSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(warrantyWarningsSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(newMessSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));
        DrawableCompat.setTintList(warrantyWarningsSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));

        this.newMessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Offline, the switch is flipped back and neither the flag nor the server changes.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    // Compares the stored Boolean with the boxed isChecked, so a programmatic
                    // setChecked to the value already stored sends nothing.
                    if (!newMessagesEnabled.equals(isChecked)) {
                        previousNewMessages = newMessagesEnabled;
                        previousWarrantyWarnings = warrantyWarningsEnabled;
                        newMessagesEnabled = isChecked;
                        sendPushInfoToServer();
                    }
                } else {
                    newMessSwitch.setChecked(!isChecked);
                }
            }
        });

        this.warrantyWarningsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    // Same rule as the other switch: send only when the checked state differs from
                    // the stored flag, after recording both previous flags.
                    if (!warrantyWarningsEnabled.equals(isChecked)) {
                        previousNewMessages = newMessagesEnabled;
                        previousWarrantyWarnings = warrantyWarningsEnabled;
                        warrantyWarningsEnabled = isChecked;
                        sendPushInfoToServer();
                    }
                } else {
                    warrantyWarningsSwitch.setChecked(!isChecked);
                }
            }
        });

        //Try to get the notification permissions.
        pushLogic.getPushNotificationPermissions(new PushSettingsHandler(this));

        // The offline toast is skipped while the app is in the background.
        if(!ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) && !LifecycleManager.get().isInBackground()){
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Both flags are always sent together. Handler() binds to the calling thread's Looper, so
     * replies are handled on the thread that made the call. Only codes 2 and 503 produce a toast
     * and put the flags and switches back to their values before the change; all other codes are
     * ignored.
     */
    public void sendPushInfoToServer() {
        // The snapshot is copied into finals for the handler and cleared at once, so a later
        // switch change records its own snapshot instead of reusing this one.
        final Boolean revertNewMessages = previousNewMessages;
        final Boolean revertWarrantyWarnings = previousWarrantyWarnings;
        previousNewMessages = null;
        previousWarrantyWarnings = null;
        //Update the permissions by calling the update method.
        pushLogic.setPushNotificationPermissions(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                    case 503: {
                        Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        // Both are null when sendPushInfoToServer is called without a switch
                        // change before it; the error toast still shows, but nothing is restored.
                        if (revertNewMessages != null && revertWarrantyWarnings != null) {
                            newMessagesEnabled = revertNewMessages;
                            warrantyWarningsEnabled = revertWarrantyWarnings;
                            restoreSwitches(PushNotificationsSettingsFragment.this);
                        }
                        break;
                    }
                }
            }
        }, false, newMessagesEnabled, warrantyWarningsEnabled, false);
    }
}
