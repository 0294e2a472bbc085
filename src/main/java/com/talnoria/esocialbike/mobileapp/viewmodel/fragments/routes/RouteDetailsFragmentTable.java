/*
 * Shows statistics for one route in a table that the user pages through with two pairs of arrow
 * buttons: one pair steps through fixed kilometre ranges and the other through value types.
 * onCreateView builds both lists, selects the first entry of each, binds the views and requests
 * stats for the first range through RouteDetailLogic.getRouteStats, with this fragment as the
 * listener. Changing the range asks the server for new stats. Changing the value type only
 * rebuilds the adapter from the response already held in routeStatsResponse. The fragment attaches
 * to DataLoggerLogic when its view is created and detaches when the view is destroyed.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RoutesStatsResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteStatsAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NestedScrollViewClickFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This class represents the fragment that displays the route information in a table.
 */
public class RouteDetailsFragmentTable extends Fragment implements Observer, VolleyResponseListener {

    /**
     * A reference to the nestedscrollView of the view.
     */
    private NestedScrollViewClickFixed scrollView;

    /**
     * A reference to recycler view.
     */
    private RecyclerView statsRecyclerView;

    /**
     * List of valid range values.
     */
    private List<Integer> kmRanges;

    /**
     * List of valid value types.
     */
    private List<String> valueTypes;

    /**
     * Selected km range.
     */
    private Integer selectedRange;

    /**
     * Selected value type.
     */
    private String selectedValue;

    /**
     * The route detail passed in the fragment arguments.
     */
    private RouteEntityV2 routeEntity;

    /**
     * Route stats response retrieved from server.
     */
    private RoutesStatsResponse routeStatsResponse;

    /**
     * Fragment view.
     */
    private TextView rangeValueText;
    private TextView rangeVariableValueText;
    private TextView currentValueText;
    private ImageView prevRangeButton;
    private ImageView nextRangeButton;
    private ImageView prevValueButton;
    private ImageView nextValueButton;
    private LinearLayout emptyLayout;
    private RelativeLayout tableLayout;

    /**
     * ClickListener for prev range button.
     */
    private View.OnClickListener prevRangeListener = v -> {
        // selectedRange is only ever set from kmRanges, so indexOf finds it. For example, at 10 km
        // (index 1) this moves to 5 km, while at 5 km (index 0) newPosition is -1 and the click
        // does nothing and sends no request.
        int itemPosition = kmRanges.indexOf(selectedRange);
        int newPosition = itemPosition - 1;
        if (newPosition < 0) return;
        selectedRange = kmRanges.get(newPosition);
        rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));
        // The table keeps its current adapter until the new reply reaches onResponseParsed, which
        // then calls updateTable.
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, this);
    };

    /**
     * ClickListener for next range button.
     */
    private View.OnClickListener nextRangeListener = v -> {
        int itemPosition = kmRanges.indexOf(selectedRange);
        int newPosition = itemPosition + 1;
        // At 50 km (index 3 of 4), newPosition is 4, which is greater than size - 1 = 3, so the
        // click is ignored.
        if (newPosition > kmRanges.size() - 1) return;
        selectedRange = kmRanges.get(newPosition);
        rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, this);
    };

    /**
     * ClickListener for prev value button.
     */
    private View.OnClickListener prevValueListener = v -> {
        int itemPosition = valueTypes.indexOf(selectedValue);
        int newPosition = itemPosition - 1;
        if (newPosition < 0) return;
        selectedValue = valueTypes.get(newPosition);
        rangeVariableValueText.setText(selectedValue);
        currentValueText.setText(selectedValue);
        // No request is sent here: the table is rebuilt from the stats already held in
        // routeStatsResponse, using the new value type.
        updateTable();
    };

    /**
     * ClickListener for next value button.
     */
    private View.OnClickListener nextValueListener = v -> {
        int itemPosition = valueTypes.indexOf(selectedValue);
        int newPosition = itemPosition + 1;
        if (newPosition > valueTypes.size() - 1) return;
        selectedValue = valueTypes.get(newPosition);
        rangeVariableValueText.setText(selectedValue);
        currentValueText.setText(selectedValue);
        updateTable();
    };

    /**
     * Acts only when a response with a non-empty km array is held; otherwise the visibility of the
     * table and empty layouts is left as it was. Each call creates a new layout manager and a new
     * adapter, which receives the current range and value type.
     */
    private void updateTable() {
        if (routeStatsResponse != null && routeStatsResponse.getKmArray() != null && !routeStatsResponse.getKmArray().isEmpty()) {
            UserInterfaceHelper.show(tableLayout);
            UserInterfaceHelper.hide(emptyLayout);

            statsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The list sits inside the NestedScrollViewClickFixed, so it does not scroll on its
            // own and instead moves with the outer scroll view.
            statsRecyclerView.setNestedScrollingEnabled(false);
            statsRecyclerView.setHasFixedSize(false);

            statsRecyclerView.setAdapter(new RouteStatsAdapter(getActivity(), routeStatsResponse.getKmArray(), selectedRange, selectedValue));
        }
    }

    /**
     * Creates a new instance of this fragment, using the provided parameters.
     *
     * @see RouteDetailsFragmentTable
     */
    public static Fragment getInstance(Bundle args) {
        // The args must hold a serializable RouteEntityV2 under "EXTRA_ROUTE_ENTITY", because
        // onCreateView reads it and every stats request uses its id.
        RouteDetailsFragmentTable fragment = new RouteDetailsFragmentTable();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method invoked when the fragment view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Attach the observer
        DataLoggerLogic.get().attach(this);

        View myView = inflater.inflate(R.layout.fragment_route_details_page_two, container, false);

        kmRanges = new ArrayList<>();
        valueTypes = new ArrayList<>();
        // Ranges are kept in ascending order, and the prev and next buttons walk this order
        // without wrapping around.
        kmRanges.add(5); kmRanges.add(10); kmRanges.add(20); kmRanges.add(50);
        // The value types are localized strings, so selectedValue and the text given to the
        // adapter are the translated labels.
        valueTypes.add(getString(R.string.speed)); valueTypes.add(getString(R.string.elevation)); valueTypes.add(getString(R.string.pace));
        selectedRange = kmRanges.get(0);
        selectedValue = valueTypes.get(0);

        // getArguments() must not be null and must contain the entity, or the id lookups further
        // down fail.
        routeEntity = (RouteEntityV2) getArguments().getSerializable("EXTRA_ROUTE_ENTITY");

        scrollView = (NestedScrollViewClickFixed) myView.findViewById(R.id.nScrollView);
        statsRecyclerView = (RecyclerView) myView.findViewById(R.id.route_stats_recyclerview);

        rangeValueText = (TextView) myView.findViewById(R.id.range_value);
        rangeValueText = (TextView) myView.findViewById(R.id.range_value);
        currentValueText = (TextView) myView.findViewById(R.id.current_value_show);
        rangeVariableValueText = (TextView) myView.findViewById(R.id.range_variable_value);
        prevRangeButton = (ImageView) myView.findViewById(R.id.prev_range);
        nextRangeButton = (ImageView) myView.findViewById(R.id.next_range);
        prevValueButton = (ImageView) myView.findViewById(R.id.prev_value);
        nextValueButton = (ImageView) myView.findViewById(R.id.next_value);
        emptyLayout = (LinearLayout) myView.findViewById(R.id.route_table_empty);
        tableLayout = (RelativeLayout) myView.findViewById(R.id.route_table);

        rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));
        rangeVariableValueText.setText(selectedValue);
        currentValueText.setText(selectedValue);
        prevRangeButton.setOnClickListener(prevRangeListener);
        nextRangeButton.setOnClickListener(nextRangeListener);
        prevValueButton.setOnClickListener(prevValueListener);
        nextValueButton.setOnClickListener(nextValueListener);

        // The first request is sent only after every view is bound, because the response callbacks
        // use tableLayout and emptyLayout.
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, this);

        return myView;
    }

    /**
     * Method invoked when the fragment view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Pairs with the attach in onCreateView, so the fragment stops observing once its view is
        // gone.
        DataLoggerLogic.get().detach(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    @Override
    public void onResponseSuccess(String tag, String res) {
        // The raw success callback shows the empty state. The table only becomes visible through
        // onResponseParsed and updateTable, and only when the km array holds data.
        UserInterfaceHelper.hide(tableLayout);
        UserInterfaceHelper.show(emptyLayout);
    }

    @Override
    public void onResponseError(String tag, int statusCode) {
        UserInterfaceHelper.hide(tableLayout);
        UserInterfaceHelper.show(emptyLayout);
    }

    @Override
    public void onResponseParsed(String tag, Object response) {
        // The parsed object must be a RoutesStatsResponse; it is kept so that later value-type
        // changes can redraw without a new request.
        routeStatsResponse = (RoutesStatsResponse) response;
        updateTable();
    }
}
