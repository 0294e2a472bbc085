/*
 * Hosts a SelectBikeModelFragment built from the intent's extras and acts as its click listener. A
 * selection arrives by one of two paths. The int variant returns the chosen index to the caller at
 * once. The String variant compares the chosen model with UserSingleton's current bike, sends a
 * model change through BikeListLogic, clears the cached bike list and fetches it again, and
 * finishes only after the new list arrives.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.SelectBikeModelFragment;

import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public class SelectBikeModelActivity extends SingleFragmentActivity implements SelectBikeModelFragment.OnClickListener {

    public static final String EXTRA_MODELS = "EXTRA_MODELS";
    public static final String EXTRA_BRANDS = "EXTRA_BRANDS";

    public static final String EXTRA_SELECTED_ITEM = "EXTRA_SELECTED_ITEM";

    @Override
    protected Fragment createFragment(final int itemId) {
        // at the item creation time you decide what fragment to allocate and with what data
        if(getIntent().hasExtra(EXTRA_MODELS) && getIntent().hasExtra(EXTRA_BRANDS)){
            // The extras are cast to ArrayList<String> unchecked; models plus brands takes the
            // first branch, models alone the second, and neither gives a fragment created with no
            // data and no listener.
            return SelectBikeModelFragment.newInstance((ArrayList<String>) getIntent().getSerializableExtra(EXTRA_MODELS), (ArrayList<String>)getIntent().getSerializableExtra(EXTRA_BRANDS), this);
        } else if(getIntent().hasExtra(EXTRA_MODELS)){
            return SelectBikeModelFragment.newInstance((ArrayList<String>) getIntent().getSerializableExtra(EXTRA_MODELS), this);
        }else{
            return SelectBikeModelFragment.newInstance();
        }
    }

    @Override
    protected String getFragmentTag(final int itemId) {
        // Every itemId maps to the same tag, and the base class only ever commits item 0.
        return SelectBikeModelFragment.TAG;
    }

    @Override
    public void onClick(final int model) {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_ITEM, model);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on super.onCreate having installed the layout's Toolbar as the action bar
        // and set the default title; the title set here then replaces that default.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_bike_select_model);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if(id == android.R.id.home) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final String selectedModel) {
        // An absent or empty "bikeId" extra falls back to the current bike, so the model change
        // always targets some bike id.
        String bId = getIntent().getStringExtra("bikeId");

        if(bId == null || bId.isEmpty()){
            bId = UserSingleton.get().getCurrentBike().getId();
        }

        // nothing to change if the current bike already has the selected model
        if(UserSingleton.get().getCurrentBike().getModel().equals(selectedModel)
            && UserSingleton.get().getCurrentBike().getId().equals(bId)){
            // Returning here leaves the screen open with no result set.
            return;
        }


        // When offline only a toast is shown and the activity stays open, so the user can retry.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            BikeListLogic.get().changeBikeModel(bId, selectedModel,
                    new VolleyResponseListener() {
                        @Override
                        public void onResponseSuccess(final String response, final String interfaceKey) {
                            // The cache key is the "bikeUserList" path, an underscore and the user
                            // id; for user id 42 it ends in "_42". Clearing it forces the
                            // following fetch to hit the server instead of returning the stale
                            // list.
                            VolleyRestHelper.getInstance().resetCache(SelectBikeModelActivity.this, ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
                            // Trigger a new async request for the list of bikes
                            HTTPClientUtil.getInstance().getBikeListRecursive(AppHelpers.getUserId(), new HTTPClientUtil.OnBikeListReceivedListener() {
                                @Override
                                public void onBikeListReceived(final List<BikeEntity> bikeList) {
                                    // RESULT_OK is set only when the launcher passed requestCode
                                    // 4; otherwise the activity finishes with no result.
                                    if (getIntent().getIntExtra("requestCode", 0) == 4) {
                                        setResult(RESULT_OK);
                                    }
                                    // The received list is not used here; its arrival only marks
                                    // when it is time to close.
                                    SelectBikeModelActivity.this.finish();

                                }
                            });
                        }

                        @Override
                        public void onResponseParsed(final String response, final Object typedResponse) {
                        }

                        @Override
                        public void onResponseError(final String message, final int responseCode) {
                            // On a server error the activity stays open and the current bike's
                            // model is left unchanged locally.
                            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);

                        }
                    });
        }else{
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

}
