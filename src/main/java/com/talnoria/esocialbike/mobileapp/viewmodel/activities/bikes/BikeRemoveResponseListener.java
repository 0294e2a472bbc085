/*
 * Handles the server reply to removing a bike from BikeDetailsActivity. After a parsed success it
 * shows a toast and drops the cached bike list for the current user. It then force-stops and
 * closes the bike connection, sets result 111 and lowers the owned-bike count by one. Last, it
 * reloads the bike list and finishes the activity however that reload ends. On an error, code 412
 * shows an info dialog and keeps the activity open, and any other code shows a toast and finishes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;

class BikeRemoveResponseListener implements VolleyResponseListener {

    final BikeDetailsActivity activity;

    BikeRemoveResponseListener(BikeDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseSuccess(String tag, String message) {


    }

    @Override
    public void onResponseParsed(String tag, Object data) {
        Toast.makeText(activity.context, activity.context.getString(R.string.bike_removed_successfully), Toast.LENGTH_SHORT).show();

        // Cache key is the bikeUserList path, an underscore, then the current user's id, so only
        // this user's cached list entry is reset.
        VolleyRestHelper.getInstance().resetCache(activity.context, ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
        // The force-stop flag is set before closeConnectionAndSendToServer so that call already
        // sees it.
        BikeConnectionLogic.getInstance().setmForceStopConnection(true);
        BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("requestCode", 111);
        // The caller gets resultCode 111, with the same value in the requestCode extra.
        activity.setResult(111, returnIntent);
        UserSingleton.get().getUser().setOwnedBikeNumber(UserSingleton.get().getUser().getOwnedBikeNumber() - 1);

        // Try to update bike list
        BikeListLogic.getBikeList(new VolleyResponseListener()
        {
            // All three reload callbacks finish the activity, so it closes whether or not the list
            // refresh worked.
            @Override
            public void onResponseSuccess(String tag, String message)
            {
                activity.finish();
            }

            @Override
            public void onResponseParsed(String tag, Object data)
            {
                activity.finish();
            }

            @Override
            public void onResponseError(String tag, int errorCode)
            {
                // The toast uses the application context because the activity finishes on the next
                // line.
                Toast.makeText(ApplicationSingleton.getApplication(), activity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        // 412 is the only code that keeps the activity open; the dialog uses the
        // remove_bike_antitheft_is_on text, and every other code toasts and closes.
        if (errorCode == 412) {
            ShowInfoDialog dialog = ShowInfoDialog.newInstance(activity.getString(R.string.remove_bike), activity.getString(R.string.remove_bike_antitheft_is_on));
            dialog.show(activity.getSupportFragmentManager(), ShowInfoDialog.TAG);
        } else {
            Toast.makeText(activity.context, activity.context.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
