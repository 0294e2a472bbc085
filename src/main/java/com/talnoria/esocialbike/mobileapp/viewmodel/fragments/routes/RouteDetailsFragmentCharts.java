/*
 * Shows per-kilometre statistics of one route as two line charts: the top one plots the selected
 * variable (speed, elevation or pace) and the bottom one plots elevation. onCreateView reads the
 * route from the arguments, wires four arrow buttons and requests stats for the first range. The
 * reply arrives through onResponseParsed, which stores it in routeStatsResponse and either shows
 * the empty layout or draws both charts. Range arrows fetch fresh stats for the new range, while
 * variable arrows only redraw from the stored reply. The fragment attaches itself as an observer
 * of DataLoggerLogic in onCreateView and detaches in onDestroyView.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RoutesStatsResponse;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the callback target for RouteDetailLogic.getRouteStats and as an Observer of
 * DataLoggerLogic, whose update does nothing here.
 */
public class RouteDetailsFragmentCharts extends Fragment implements VolleyResponseListener, Observer {

    /**
     * Read from the EXTRA_ROUTE_ENTITY argument; only its id is used, as the key of each stats
     * request.
     */
    private RouteEntityV2 routeEntity;
    private TextView rangeValueView;
    private TextView variableValueView;

    /**
     * Always one of rangeValues, so indexOf in the range listeners finds it; sent as the range
     * argument of each stats request and shown with the km label.
     */
    private Integer selectedRange;
    /**
     * Always one of variableNames; setupVariableChart compares it against the speed, pace and
     * elevation strings to pick which per-km field to plot.
     */
    private String selectedVariable;
    private List<Integer> rangeValues;
    private List<String> variableNames;

    private ImageView nextRangeButton;
    private ImageView prevRangeButton;
    private ImageView nextVariableButton;
    private ImageView prevVariableButton;

    private CombinedChart topChart;
    private CombinedChart bottomChart;

    /**
     * Last parsed reply, reused by the variable listeners so that switching variable needs no new
     * request; null until the first reply arrives.
     */
    private RoutesStatsResponse routeStatsResponse;

    /**
     * chartsView and emptyView are shown alternately: the charts when the reply holds kilometres,
     * the empty layout on an error or an empty reply.
     */
    private View chartsView;
    private LinearLayout emptyView;

    /**
     * The bundle must carry a serializable RouteEntityV2 under EXTRA_ROUTE_ENTITY, because
     * onCreateView casts and dereferences it without a check.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new RouteDetailsFragmentCharts();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Paired with detach in onDestroyView, so the observer is registered only while the view
        // exists.
        DataLoggerLogic.get().attach(this);
        View rootView = inflater.inflate(R.layout.fragment_route_details_page_charts, container, false);

        // Load the route entity from the arguments
        routeEntity = (RouteEntityV2) getArguments().getSerializable("EXTRA_ROUTE_ENTITY");

        // Initialize the range value providers
        rangeValues = new ArrayList<>();
        variableNames = new ArrayList<>();

        // Initialize and Load every element of the view:
        rangeValues.add(5);
        rangeValues.add(10);
        rangeValues.add(20);
        rangeValues.add(50);

        // The displayed labels double as keys: setupVariableChart matches selectedVariable against
        // these same string resources.
        variableNames.add(getString(R.string.speed));
        variableNames.add(getString(R.string.elevation));
        variableNames.add(getString(R.string.pace));

        // First the range value view
        rangeValueView = rootView.findViewById(R.id.range_value);
        rangeValueView = rootView.findViewById(R.id.range_value);

        // Then the variable name view
        variableValueView = rootView.findViewById(R.id.range_variable_value);

        // Initialize the buttons
        prevRangeButton = rootView.findViewById(R.id.prev_range);
        nextRangeButton = rootView.findViewById(R.id.next_range);
        prevVariableButton = rootView.findViewById(R.id.prev_value);
        nextVariableButton = rootView.findViewById(R.id.next_value);

        // Starts at the first option of each list, 5 km and speed, before any listener can move
        // the index.
        selectedRange = rangeValues.get(0);
        selectedVariable = variableNames.get(0);
        rangeValueView.setText(getString(R.string.value_integer_km, selectedRange));
        variableValueView.setText(selectedVariable);

        prevRangeButton.setOnClickListener(previousRangeListener);
        nextRangeButton.setOnClickListener(nextRangeListener);

        prevVariableButton.setOnClickListener(previousVariableListener);
        nextVariableButton.setOnClickListener(nextVariableListener);

        // Initialize the charts
        bottomChart = rootView.findViewById(R.id.route_chart_bottom);
        topChart = rootView.findViewById(R.id.route_chart_top);

        emptyView = rootView.findViewById(R.id.route_charts_empty);
        chartsView = rootView.findViewById(R.id.route_charts);

        topChart.disableScroll();
        bottomChart.disableScroll();

        // Load the data
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        DataLoggerLogic.get().detach(this);
        super.onDestroyView();
    }

    /**
     * Required by Observer; changes reported by DataLoggerLogic do not affect these charts.
     */
    @Override
    public void update(Observable observable, Object o) {
    }

    /**
     * The raw reply text is ignored; drawing waits for the parsed payload in onResponseParsed.
     */
    @Override
    public void onResponseSuccess(String serviceTag, String responseMessage) {
        // Nothing
    }

    @Override
    public void onResponseError(String serviceTag, int statusCode) {
        // Any failed request, including one made after a range change, hides the charts in favour
        // of the empty layout.
        UserInterfaceHelper.hide(chartsView);
        UserInterfaceHelper.show(emptyView);
    }

    @Override
    public void onResponseParsed(String serviceTag, Object payload) {
        // A reply that comes after the screen is left draws nothing.
        if (getActivity() == null) return;
        // Replaces the previous reply, so a range change re-plots both charts from the new data.
        routeStatsResponse = (RoutesStatsResponse) payload;

        // A null reply, a null kilometre list and a list with zero kilometres all count as no
        // data.
        if (null == routeStatsResponse || null == routeStatsResponse.getKmArray() || routeStatsResponse.getKmArray().isEmpty()) {
            UserInterfaceHelper.hide(chartsView);
            UserInterfaceHelper.show(emptyView);
        } else {
            UserInterfaceHelper.show(chartsView);
            UserInterfaceHelper.hide(emptyView);

            // Both setup methods read routeStatsResponse, so it must be assigned before they run.
            setupVariableChart();
            setupElevationChart();
        }
    }

    /**
     * Draws the Elevation chart.
     */
    private void setupElevationChart() {
        // Plots elevation per kilometre on the bottom chart, regardless of selectedVariable; all
        // styling and axis settings are reapplied on every call.
        bottomChart.getDescription().setEnabled(false);
        bottomChart.setBackgroundColor(Color.WHITE);
        bottomChart.setDrawGridBackground(false);
        bottomChart.setDrawBarShadow(false);
        bottomChart.setHighlightFullBarEnabled(false);

        // draw bars behind lines
        bottomChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        Legend legend = bottomChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        // Both y axes start at 0, so values are drawn from zero rather than from the lowest point
        // in the data.
        AxisBase rightAxis = bottomChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        AxisBase leftAxis = bottomChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = bottomChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // The x axis starts at 0 with steps of one kilometre, matching the half-offset entries
        // below.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        CombinedData data = new CombinedData();

        // Load the color and the label
        int color = ContextCompat.getColor(getActivity(), R.color.color_esb_blue);
        String elevationString = getString(R.string.elevation);

        LineData elevationData = new LineData();
        if (null != routeStatsResponse && null != routeStatsResponse.getKmArray() && !routeStatsResponse.getKmArray().isEmpty()) {
            // Prepare data to load the view
            ArrayList<Entry> elevationEntries = new ArrayList<>();
            for (int i = 0; i < routeStatsResponse.getKmArray().size(); i++) {
                // Each kilometre i sits at i + 0.5, the middle of its one-km slot: three
                // kilometres give x = 0.5, 1.5 and 2.5.
                elevationEntries.add(new Entry(i + 0.5f, routeStatsResponse.getKmArray().get(i).getElevation()));
            }
            LineDataSet elevationChartDataSet = new LineDataSet(elevationEntries, elevationString);

            elevationChartDataSet.setColor(color);
            elevationChartDataSet.setLineWidth(2.5f);
            elevationChartDataSet.setCircleColor(color);
            elevationChartDataSet.setCircleRadius(5f);
            elevationChartDataSet.setFillColor(color);
            elevationChartDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            elevationChartDataSet.setDrawValues(true);
            elevationChartDataSet.setValueTextSize(10f);
            elevationChartDataSet.setValueTextColor(color);
            elevationChartDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            elevationChartDataSet.setDrawFilled(true);

            // On API level 18 and above the area under the line gets the gradient drawable; older
            // levels fall back to a plain black fill.
            if (Utils.getSDKInt() >= 18)
                elevationChartDataSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.graph_blue_gradient));
            else
                elevationChartDataSet.setFillColor(Color.BLACK);

            // Set data to the chart
            elevationData.addDataSet(elevationChartDataSet);
        }

        data.setData(elevationData);
        // Leaves a margin past the last point: with three kilometres XMax is 2.5 and the axis ends
        // at 2.75.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        bottomChart.setData(data);
        bottomChart.invalidate();
    }

    /**
     * Uses the {@link RoutesStatsResponse} to prepare the graph.
     */
    private void setupVariableChart() {
        // Same styling as the elevation chart, but in red and without an area fill; the plotted
        // field depends on selectedVariable.
        topChart.getDescription().setEnabled(false);
        topChart.setBackgroundColor(Color.WHITE);
        topChart.setDrawGridBackground(false);
        topChart.setDrawBarShadow(false);
        topChart.setHighlightFullBarEnabled(false);

        // draw bars behind lines
        topChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        Legend legend = topChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        AxisBase rightAxis = topChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        AxisBase leftAxis = topChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = topChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        CombinedData data = new CombinedData();

        // Load the color and the label
        int color = ContextCompat.getColor(getActivity(), R.color.color_esb_red);
        // The legend label comes from a fixed resource rather than from selectedVariable.
        String variableString = getString(R.string.selected_name);

        LineData variableData = new LineData();
        if (null != routeStatsResponse && null != routeStatsResponse.getKmArray() && !routeStatsResponse.getKmArray().isEmpty()) {
            // Prepare data to load the view
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < routeStatsResponse.getKmArray().size(); i++) {
                // Each comparison reloads the localized string from the activity; the one equal to
                // selectedVariable decides whether speed, pace or elevation of kilometre i is
                // added at x = i + 0.5.
                if (selectedVariable.equals(getActivity().getString(R.string.speed)))
                    values.add(new Entry(i + 0.5f, routeStatsResponse.getKmArray().get(i).getSpeed()));

                if (selectedVariable.equals(getActivity().getString(R.string.pace)))
                    values.add(new Entry(i + 0.5f, routeStatsResponse.getKmArray().get(i).getPace()));

                if (selectedVariable.equals(getActivity().getString(R.string.elevation)))
                    values.add(new Entry(i + 0.5f, routeStatsResponse.getKmArray().get(i).getElevation()));
            }
            LineDataSet lineChartDataSet = new LineDataSet(values, variableString);

            lineChartDataSet.setColor(color);
            lineChartDataSet.setLineWidth(2.5f);
            lineChartDataSet.setCircleColor(color);
            lineChartDataSet.setCircleRadius(5f);
            lineChartDataSet.setFillColor(color);
            lineChartDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineChartDataSet.setDrawValues(true);
            lineChartDataSet.setValueTextSize(10f);
            lineChartDataSet.setValueTextColor(color);
            lineChartDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            // Set data to the chart
            variableData.addDataSet(lineChartDataSet);
        }

        data.setData(variableData);
        // Same margin rule as the elevation chart: the axis ends a quarter kilometre after the
        // last entry.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        topChart.setData(data);
        topChart.invalidate();
    }

    /**
     * The onClickListener for the previous range button.
     * <p>
     * Loads the previous activities range on the charts once the button is pressed.
     */
    private View.OnClickListener previousRangeListener = v -> {
        // Example: with 20 km selected, indexOf gives 2, so the new range is 10; at 5 km the index
        // becomes -1 and the click is ignored.
        int nextIndex = rangeValues.indexOf(selectedRange) - 1;

        if (nextIndex < 0)
            return;

        selectedRange = rangeValues.get(nextIndex);
        rangeValueView.setText(getString(R.string.value_integer_km, selectedRange));
        // Only the label updates at once; the charts redraw when the new stats arrive in
        // onResponseParsed.
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, RouteDetailsFragmentCharts.this);
    };

    /**
     * The onClickListener for the next range button.
     * <p>
     * Loads the next activities range on the charts once the button is pressed.
     */
    private View.OnClickListener nextRangeListener = v -> {
        // Example: at 50 km, index 3 + 1 = 4 exceeds the last index 3, so the click is ignored;
        // from 10 km the new range is 20.
        int nextIndex = rangeValues.indexOf(selectedRange) + 1;

        if (nextIndex > rangeValues.size() - 1)
            return;

        selectedRange = rangeValues.get(nextIndex);
        rangeValueView.setText(getString(R.string.value_integer_km, selectedRange));
        RouteDetailLogic.getRouteStats(routeEntity.getId(), selectedRange, RouteDetailsFragmentCharts.this);
    };

    /**
     * The onClickListener for the previous variable button.
     * <p>
     * Loads the previous activities variable on the charts once the button is pressed.
     */
    private View.OnClickListener previousVariableListener = v -> {
        // No request is sent here: the new variable is re-plotted from the stored
        // routeStatsResponse.
        int nextIndex = variableNames.indexOf(selectedVariable) - 1;

        if (nextIndex < 0)
            return;

        selectedVariable = variableNames.get(nextIndex);

        variableValueView.setText(selectedVariable);
        // Only the top chart is redrawn by this listener.
        setupVariableChart();
    };

    /**
     * The onClickListener for the next variable button.
     * <p>
     * Loads the next activities variable on the charts once the button is pressed.
     */
    private View.OnClickListener nextVariableListener = v -> {
        int nextIndex = variableNames.indexOf(selectedVariable) + 1;

        if (nextIndex > variableNames.size() - 1)
            return;

        selectedVariable = variableNames.get(nextIndex);

        variableValueView.setText(selectedVariable);
        // Redraws the top chart for the new variable and then the bottom elevation chart, both
        // from the same stored reply.
        setupVariableChart();
        setupElevationChart();
    };
}
