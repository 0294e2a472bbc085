/*
 * Presents one bike's detail menu, wiring each row of the layout in onCreate. Profile and passport
 * are fetched through BikeListLogic, with a response listener that gets an intent prepared for the
 * target screen. Statistics opens directly with the bike, and removal asks for confirmation before
 * its request. isOnline guards every request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeRemoveLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import app.util.AppHelpers;

/**
 * The details of the bike given as "bikeEntity": its profile, its passport and its statistics,
 * each on its own screen, and its removal, which ends this screen with result code 111.
 */
public class BikeDetailsActivity extends BaseActivity {

    /**
     * This screen, for the listeners of its requests.
     */
    Context context;

    private BikeEntity bike;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_details);
        context = this;
        // Precondition: the intent carries the bike as a Serializable extra, since the title is
        // read from it straight away.
        bike = (BikeEntity) getIntent().getSerializableExtra("bikeEntity");
        addToolbar(bike.getNameExtended(), true);

        findViewById(R.id.bike_details_profile).setOnClickListener(v -> {
            if (isOnline()) {
                // The listener receives the intent prepared for BikeProfileActivity; nothing is
                // started from this click itself.
                BikeListLogic.getBikeProfile(new BikeProfileResponseListener(this, new Intent(this, BikeProfileActivity.class)));
            }
        });
        findViewById(R.id.bike_details_passport).setOnClickListener(v -> {
            if (isOnline()) {
                BikeListLogic.getBikePassport(new BikePassportResponseListener(this, new Intent(this, BikePassportActivity.class)));
            }
        });
        findViewById(R.id.bike_details_statistics).setOnClickListener(v -> {
            // No network check here: the bike already in hand is passed straight on.
            final Intent intent = new Intent(this, BikeStatisticsActivity.class);
            intent.putExtra("bikeEntity", bike);
            startActivity(intent);
        });
        findViewById(R.id.bike_details_remove).setOnClickListener(v ->
                OkCancelDialog.newInstance(dialog -> {
                    if (isOnline()) {
                        new BikeRemoveLogic().remove(AppHelpers.getUserId(), bike.getId(), new BikeRemoveResponseListener(this));
                    }
                }, R.string.remove_bike_confirm, getString(R.string.remove_bike))
                        .show(getSupportFragmentManager(), OkCancelDialog.TAG));
    }

    /**
     * @return whether the network is there; if not, the user is told
     */
    private boolean isOnline() {
        if (!ConnectionHelper.isConnected(this)) {
            // The no-network notice is shown, and the caller then skips its request.
            noNet.show();
            return false;
        }
        return true;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
