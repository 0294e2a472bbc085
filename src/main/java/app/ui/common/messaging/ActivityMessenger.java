package app.ui.common.messaging;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;

/**
 * Messages to the user from wherever the app is: the screen in front, and short messages shown
 * on it.
 */
public final class ActivityMessenger {

    private ActivityMessenger() {
    }

    /**
     * @return the screen in front, or null when none is
     */
    public static Activity getCurrentActivity() {
        return BaseActivity.currentActivity;
    }

    /**
     * Shows the message as a toast, on the activity's UI thread.
     *
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showMessage(Activity activity, int messageResId, Context context, int duration) {
        activity.runOnUiThread(() -> Toast.makeText(context, messageResId, duration).show());
    }
}
