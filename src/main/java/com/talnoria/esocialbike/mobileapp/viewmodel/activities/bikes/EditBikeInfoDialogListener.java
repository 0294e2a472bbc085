/*
 * Saves the special-equipment text that the user confirms in an EditTextDialog on
 * BikePassportActivity. onConfirm sends the text through BikeListLogic.updateBikeInfo. On success,
 * through either callback, it shows a toast and copies the text into the activity's
 * passportResponse. It then rebuilds the adapter data from passportResponse.toMap and redraws the
 * list. On an error it only shows a toast, so the local data keeps its old value; onCancel does
 * nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import app.util.AppHelpers;

import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;

class EditBikeInfoDialogListener implements EditTextDialog.EditTextDialogListener {

    final BikePassportActivity activity;

    EditBikeInfoDialogListener(BikePassportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(final String bikeSpecialEquipment) {
        BikeListLogic.updateBikeInfo(false, bikeSpecialEquipment, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                AppHelpers.showToast(R.string.update_bike_success, Toast.LENGTH_SHORT);
                // The local copy changes only after the server accepts the update, so what is
                // shown matches what was saved.
                activity.passportResponse.setSpecialEquipment(bikeSpecialEquipment);
                ((BikeInfosAdapter) activity.profileList.getAdapter()).setmData(activity.passportResponse.toMap(activity.getApplicationContext()));
                // The adapter gets the new map first, then notifyDataSetChanged redraws the rows
                // from it.
                activity.profileList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onResponseParsed(String tag, Object data) {
                // Same steps as onResponseSuccess, because success can come through either
                // callback.
                AppHelpers.showToast(R.string.update_bike_success, Toast.LENGTH_SHORT);
                activity.passportResponse.setSpecialEquipment(bikeSpecialEquipment);
                ((BikeInfosAdapter) activity.profileList.getAdapter()).setmData(activity.passportResponse.toMap(activity.getApplicationContext()));
                activity.profileList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onResponseError(String tag, int errorCode) {
                // The dialog text is dropped on error; passportResponse and the list stay
                // unchanged.
                AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onCancel() {

    }
}
