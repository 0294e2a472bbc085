/*
 * Loads the warranty of the current bike and passes it to the single fragment. createFragment
 * remembers the fragment as the update listener, and onCreate starts the request. The parsed
 * result comes back through this activity's own VolleyResponseListener callbacks.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo.WarrantyInfoFragment;

import app.util.AppHelpers;

/**
 * The warranty of the current bike: it asks the server for it and hands it to
 * {@link WarrantyInfoFragment}.
 */
public class WarrantyActivity extends TitledSingleFragmentActivity implements VolleyResponseListener {

    /**
     * Receives the warranty once it arrives.
     */
    public interface OnWarrantyInfoUpdateListener {
        void notifyWarrantyInfo(WarrantyEntity warrantyEntity);
    }

    /**
     * The fragment made by the latest createFragment call; onResponseParsed hands the warranty to
     * it.
     */
    private OnWarrantyInfoUpdateListener warrantyInfoUpdateListener;

    @Override
    protected Fragment createFragment(final int id) {
        // The fragment gets an empty argument bundle. Its content comes only through
        // notifyWarrantyInfo.
        final WarrantyInfoFragment fragment = WarrantyInfoFragment.newInstance(new Bundle());
        warrantyInfoUpdateListener = fragment;
        return fragment;
    }

    @Override
    protected String getFragmentTag(final int id) {
        return WarrantyInfoFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.WarrantyActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BikeEntity bike = UserSingleton.get().getCurrentBike();
        // Without a current bike no request is sent, and the fragment receives no warranty.
        if (bike != null) {
            // The request carries both the battery serial and the bike id.
            new BikeDetailLogic().getWarrantyInfo(bike.getBatterySerial(), bike.getId(), this);
        }
    }

    @Override
    public void onResponseParsed(final String tag, final Object data) {
        // The parsed object is cast to WarrantyEntity and passed on unchanged.
        warrantyInfoUpdateListener.notifyWarrantyInfo((WarrantyEntity) data);
    }

    /**
     * The raw text is not used: the warranty arrives through onResponseParsed.
     */
    @Override
    public void onResponseSuccess(final String tag, final String message) {
    }

    @Override
    public void onResponseError(final String tag, final int errorCode) {
        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
    }
}
