package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * <p>Handler for the server responses received in {@link NewPrivacyPolicyActivity}.
 */
class PrivacyPolicyHandler extends Handler
{
    final NewPrivacyPolicyActivity activity;

    /**
     * Class constructor.
     *
     * @param activity The {@link NewPrivacyPolicyActivity} instance.
     */
    PrivacyPolicyHandler(NewPrivacyPolicyActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Handles the server response message.
     *
     * @param msg The server message.
     */
    public void handleMessage (Message msg)
    {
        super.handleMessage(msg);
        // Codes not listed here are ignored. Code 503 shows the activity's noNet dialog.
        switch (msg.what)
        {
            case 2:
                Toast.makeText(activity,activity.getString(R.string.alert_server_error),Toast.LENGTH_SHORT).show();
                break;
            case 503:
                activity.noNet.show();
                break;
            // Returns RESULT_OK to the caller and closes the activity. This is the last case, so
            // nothing falls through.
            case 3:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
         }
    }
}
