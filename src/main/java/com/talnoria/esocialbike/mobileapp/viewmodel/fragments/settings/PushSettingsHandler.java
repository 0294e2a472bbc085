/*
 * Main-thread handler for the push notification settings request. It parses the JSON answer into
 * four boolean fields on the fragment and then asks it to redraw its switches, or shows a server
 * error toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

class PushSettingsHandler extends Handler
{
    final PushNotificationsSettingsFragment fragment;

    PushSettingsHandler(PushNotificationsSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
            // What 0 carries the JSON answer in msg.obj; String.valueOf turns a null obj into the
            // text "null", which then fails to parse.
            case 0:
                String jsonAnswer = String.valueOf(msg.obj);
                try
                {
                    JSONObject obj = new JSONObject(jsonAnswer);
                    // The keys are copied into the fragment fields in this order. restoreSwitches
                    // runs only after all four have been set, so the switches are redrawn only
                    // from a complete answer.
                    fragment.pendingNewMessages = obj.getBoolean("allowComment");
                    fragment.newMessagesEnabled = obj.getBoolean("allowMessage");
                    fragment.warrantyWarningsEnabled = obj.getBoolean("allowWarranty");
                    fragment.pendingWarrantyWarnings = obj.getBoolean("allowFollower");
                    PushNotificationsSettingsFragment.restoreSwitches(fragment);
                }
                catch (JSONException e)
                {
                    // A missing key or invalid JSON ends up here. Fields assigned before the
                    // failure keep their new values, and the switches are not redrawn.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            // What 2 reports a failed request; every other code, including 1, is ignored.
            case 2:
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
