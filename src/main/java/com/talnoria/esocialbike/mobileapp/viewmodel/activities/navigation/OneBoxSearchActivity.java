/*
 * Screen with a single search box that queries Places autocomplete. Typing is debounced by a
 * SearchTextWatcher, whose TextCompletedRunnable calls runOneLineSearch once the text has at least
 * two characters. Results arrive in onSuccess or onFailure, fill the list shared with the adapter
 * and end any pull-to-refresh. Choosing a prediction fetches its place and opens
 * SelectRouteActivity with the start and selected coordinates, then closes this screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.ResultListAdapter;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentatec.ngx.positioner.SKPosition;
import app.ui.common.messaging.ActivityMessenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OneBoxSearchActivity extends ZentatecActivity implements OnCompleteListener<AutocompletePredictionBufferResponse>,
        OnSuccessListener<AutocompletePredictionBufferResponse>,
        OnFailureListener {
    private static final String TAG = OneBoxSearchActivity.class.getSimpleName();

    /* Place Autocomplete */
    protected GeoDataClient mGeoDataClient;

    /* Search */
    ResultListAdapter resultAdapter;
    /**
     * The same list instance is given to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the view.
     */
    List<AutocompletePrediction> predictions;
    EditText searchField;

    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing null options creates a client with default settings.
        mGeoDataClient = Places.getGeoDataClient(this, null);

        //load components into resources
        searchField = (EditText) findViewById(R.id.oneboxsearchterm);
        // Each search waits until no key has been pressed for 200 ms.
        searchField.addTextChangedListener(new SearchTextWatcher(200));

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.oneboxsearch_resultList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        predictions = new ArrayList<>();
        // The adapter reports clicks to a ResultClickListener that holds this activity.
        resultAdapter = new ResultListAdapter(this, predictions, new ResultClickListener(this));

        recyclerView.setAdapter(resultAdapter);

        //Refresh SmartLayout
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        //material header without bezier wave
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));

        //loadmore footer
        refreshLayout.setEnableLoadmore(false);

        //content is not translated along with the header
        refreshLayout.setEnableHeaderTranslationContent(false);

        //refresh listener
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onComplete(@NonNull Task<AutocompletePredictionBufferResponse> task) {
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        // Any failed autocomplete request shows the no-network alert, and a running refresh is
        // stopped so its spinner does not stay visible.
        ActivityMessenger.showMessage(this, R.string.alert_no_net, ApplicationSingleton.getApplication(), 0);

        if(refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Wait till typing is done and makes a new search
     */
    class SearchTextWatcher implements TextWatcher {
        final Handler handler;
        private int delayMillis;

        SearchTextWatcher(int delayMillis) {
            // The handler is created in onCreate, so the delayed searches run on the main thread.
            handler = new Handler();
            this.delayMillis = delayMillis;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            TextCompletedRunnable textCompletedRunnable = new TextCompletedRunnable(this, s);
            // Every keystroke drops the pending search before scheduling a new one. For example,
            // if "pa" and then "par" are typed within 200 ms, only "par" is searched.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(textCompletedRunnable, delayMillis);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * Eventually runs a search if the user stops to type
     */
    class TextCompletedRunnable implements Runnable {
        CharSequence s;
        SearchTextWatcher searchTextWatcher;

        public TextCompletedRunnable(SearchTextWatcher searchTextWatcher, CharSequence s) {
            this.searchTextWatcher = searchTextWatcher;
            this.s = s;
        }

        @Override
        public void run() {
            // Text shorter than two characters starts no search and leaves the current results on
            // screen.
            if (s.length() >= 2) {
                runOneLineSearch(s.toString());
            }
        }
    }


    /*
     * Runs the search via Google Places autocomplete
     */
    public void runOneLineSearch(final String searchText) {
        // With no known position the search is centred on latitude 0, longitude 0.
        if (currentPosition == null) {
            currentPosition = new SKPosition(0, 0);
        }


        // The bounds span one degree each way from the position. For example, a position of (40.0,
        // -3.0) gives corners (41.0, -2.0) and (39.0, -4.0).
        LatLng topLeftCoordinates = new LatLng(currentPosition.getCoordinate().getLatitude() + 1.0, currentPosition.getCoordinate().getLongitude() + 1.0);
        LatLng lowerRightCoordinates = new LatLng(currentPosition.getCoordinate().getLatitude() - 1.0, currentPosition.getCoordinate().getLongitude() - 1.0);
        LatLngBounds bounds = LatLngBounds.builder()
                .include(topLeftCoordinates)
                .include(lowerRightCoordinates)
                .build();

        // The bounds bias the predictions towards that area, and the null filter leaves the result
        // types unrestricted.
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(searchText, bounds, null);

        // This activity receives the outcome through its onSuccess and onFailure methods.
        results.addOnSuccessListener(this);
        results.addOnFailureListener(this);
    }

    /**
     * Fetches the place of the selected prediction and opens the route selection for it
     */
    void openPrediction(AutocompletePrediction prediction) {
        // onPlaceFetched reads currentPosition, so it is set to (0, 0) here if still null.
        if (currentPosition == null) {
            currentPosition = new SKPosition(0, 0);
        }
        mGeoDataClient.getPlaceById(prediction.getPlaceId())
                .addOnSuccessListener(places -> onPlaceFetched(places));
    }

    @Override
    public void onSuccess(AutocompletePredictionBufferResponse autocompletePredictions) {
        // Each prediction is frozen into this list, so it stays usable after the response buffer
        // is released below.
        List<AutocompletePrediction> autocompletePredict = new ArrayList<AutocompletePrediction>();
        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
        // An empty response leaves the previous results untouched.
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                autocompletePredict.add(iterator.next().freeze());
            }
            autocompletePredictions.release();

            predictions.clear();
            // If the field was cleared while the request was running, the list is left empty
            // instead of showing results for old text.
            if (searchField.getText().length() == 0) {
                resultAdapter.notifyDataSetChanged();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                return;
            }
            predictions.addAll(autocompletePredict);

            if (currentPosition == null) {
                currentPosition = new SKPosition(0, 0);
            }
            // The adapter orders the new predictions using the current coordinate.
            resultAdapter.sort(currentPosition.getCoordinate());
            resultAdapter.notifyDataSetChanged();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
        } else {
            // The buffer is released in the empty case too.
            autocompletePredictions.release();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
        }
    }

    public void onPlaceFetched(PlaceBufferResponse places) {
        // Only the first place in the response is used.
        Intent slectRoute = new Intent(this, SelectRouteActivity.class);
        // Both positions are passed as two-element arrays of latitude followed by longitude.
        slectRoute.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION",
                new double[]{currentPosition.getCoordinate().getLatitude(),
                currentPosition.getCoordinate().getLongitude()});
        slectRoute.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION",
                new double[]{places.get(0).getLatLng().latitude, places.get(0).getLatLng().longitude});
        slectRoute.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", places.get(0).getAddress());
        startActivity(slectRoute);
        // The buffer is released only after all values have been copied into the intent.
        places.release();

        // Location updates are stopped before this screen finishes.
        currentPositionProvider.stopLocationUpdates();
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_oneboxsearch;
    }
}
