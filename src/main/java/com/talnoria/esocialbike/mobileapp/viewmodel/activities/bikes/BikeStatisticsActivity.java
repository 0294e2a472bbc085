/*
 * Shows statistics for one bike passed in the intent extra "bikeEntity". The screen has a header
 * with the bike's image and names, a stepper that moves through fixed kilometre ranges, a combined
 * power chart and a list of historical figures. onCreate wires the views and calls loadBikeStats,
 * which shows the progress dialog and sends the request through BikeDetailLogic with this activity
 * as listener. The request ends in one of three callbacks, each of which dismisses the dialog and
 * switches between the chart and the empty-state views. onResponseParsed fills the list through
 * populateStats, getData and formatStat, and draws the chart only when the per-kilometre list is
 * non-empty.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats.BikeKm;
import com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats.BikeStatsResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats.HistStats;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeStatsAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NestedScrollViewClickFixed;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public class BikeStatisticsActivity extends BaseActivity implements VolleyResponseListener, BaseActivity.OnDispatchActivityEventListener {

	private ImageView bikeImage, prevRangeButton, nextRangeButton;
	private TextView bikeBrandName, bikeNickname, rangeValueText;
	private RecyclerView statsRecyclerView;
	private CombinedChart bikeChart;
	/**
	 * Always one of rangeOptions; both range listeners locate it with indexOf, so it must hold a
	 * value that is in the list.
	 */
	private Integer selectedRange;
	private List<Integer> rangeOptions;
	private BikeEntity bike;
	private LinearLayout bikeStatsDataEmpty;
	private RelativeLayout bikeInfoName;
	private NestedScrollViewClickFixed scrollView;
	private View noDataNoTracker;
	private CollapsingToolbarLayout collapsingToolbar;
	/**
	 * One dialog instance is reused for every load; each callback dismisses it only if it is
	 * showing.
	 */
	private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

	protected final String[] months = new String[]{
			"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
	};

	/**
	 * Steps one option down and reloads. From 20 (index 2) it moves to 10; at 5 the index becomes
	 * -1 and the click is ignored.
	 */
	private View.OnClickListener previousRangeListener = view -> {
		int selectedRangeIndex =  rangeOptions.indexOf(selectedRange) - 1;

		if (selectedRangeIndex < 0) {
			return;
		}

		selectedRange = rangeOptions.get(selectedRangeIndex);
		rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));

		this.loadBikeStats(selectedRange);
	};

	/**
	 * Steps one option up and reloads. At 50 the index becomes 4, which is past the last index 3,
	 * so the click is ignored.
	 */
	private View.OnClickListener nextRangeListener = view -> {
		int selectedRangeIndex =  rangeOptions.indexOf(selectedRange) + 1;

		if (selectedRangeIndex > rangeOptions.size() - 1 ) {
			return;
		}

		selectedRange = rangeOptions.get(selectedRangeIndex);
		rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));

		this.loadBikeStats(selectedRange);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_statistics);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		addToolbar(getString(R.string.bike_statistics), true);

		Bundle extras = getIntent().getExtras();
		// When the intent has no extras, bike stays null and the header, image and recycler setup
		// below are skipped.
		if (extras != null) {
			bike = (BikeEntity) getIntent().getSerializableExtra("bikeEntity");
		}

		// Replaces only the top margin of the bike info block with status bar height plus toolbar
		// height, so the block starts below the toolbar. The other margins are kept. The cast
		// needs the parent to supply margin layout params.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) findViewById(R.id.bike_info).getLayoutParams();
		int left = mlp.leftMargin;
		int right = mlp.rightMargin;
		int bottom = mlp.bottomMargin;
		int top = OSUtils.getStatusBarHeight(this) + OSUtils.getToolbarHeight(this);
		mlp.setMargins(left, top, right, bottom);

		bikeImage = findViewById(R.id.bikeImage);
		bikeBrandName = findViewById(R.id.bike_brand_name);
		bikeNickname = findViewById(R.id.bike_nickname);
		statsRecyclerView = findViewById(R.id.bike_stats_recycler_view);
		bikeStatsDataEmpty = findViewById(R.id.bikestats_data_empty);
		noDataNoTracker = findViewById(R.id.no_data_no_tracker);
		bikeInfoName = findViewById(R.id.bike_info_name);
		bikeChart = findViewById(R.id.bike_chart);
		scrollView = findViewById(R.id.nScrollView);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);

		prevRangeButton = findViewById(R.id.prev_range);
		nextRangeButton = findViewById(R.id.next_range);
		rangeValueText = findViewById(R.id.range_value);

		// The options must stay in ascending order, because the previous and next buttons move by
		// list index.
		rangeOptions = new ArrayList<>();
		rangeOptions.add(5);
		rangeOptions.add(10);
		rangeOptions.add(20);
		rangeOptions.add(50);

		selectedRange = rangeOptions.get(0);

		prevRangeButton.setOnClickListener(previousRangeListener);
		nextRangeButton.setOnClickListener(nextRangeListener);

		rangeValueText.setText(getString(R.string.value_integer_km, selectedRange));

		if (bike != null){
			if (bike.getImg() != null) {
				// Joins the server path for bikeGetImage and an image query parameter, followed by
				// the bike's image name.
				String bikeImageURL = AppHelpers.newBuilderPair(AppHelpers.appendServerAndPath(new StringBuilder(), "bikeGetImage"), "?image=")
						.append(bike.getImg()).toString();
				Uri image = Uri.parse(bikeImageURL);
				// The placeholder shows while loading and on failure. The image is resized to the
				// carousel's square dimension, center-cropped and clipped to a circle.
				Picasso.with(this).load(image)
						.placeholder(R.drawable.esb_addbike_placeholder)
						.error(R.drawable.esb_addbike_placeholder)
						.resizeDimen(R.dimen.carousel_bike_image_size, R.dimen.carousel_bike_image_size)
						.centerCrop()
						.transform(new CircleTransformation()).into(bikeImage);
			}

			// With a nickname, brand and model share the first line and the nickname goes on the
			// second. Without one, the brand is on the first line and the model on the second.
			if (bike.hasNickname()) {
				bikeBrandName.setText(bike.getBrandEntity().getName() + " " + bike.getModel());
				bikeNickname.setText(bike.getNickname());
			} else {
				bikeBrandName.setText(bike.getBrandEntity().getName());
				bikeNickname.setText(bike.getModel());
			}

			// The list sits inside a nested scroll view, so its own nested scrolling is turned off
			// and the outer view does the scrolling. Fixed size is off because the row count
			// depends on the tracker setting.
			statsRecyclerView.setLayoutManager(new LinearLayoutManager(BikeStatisticsActivity.this));
			statsRecyclerView.setNestedScrollingEnabled(false);
			statsRecyclerView.setHasFixedSize(false);
		}

		loadBikeStats(selectedRange);
	}

	/**
	 * Called from onCreate and on every range change. The dialog is shown before the request, and
	 * whichever listener callback runs afterwards hides it.
	 */
	private void loadBikeStats(int range){
		progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
		BikeDetailLogic.getBikeStats(range, bike.getId(), BikeStatisticsActivity.this);
	}

	/**
	 * Returning this makes BaseActivity forward tracker events to onDispatchTrackerEvent.
	 */
	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {return this;}

	@Override
	public void onDispatchTrackerEvent(TrackerState state) {
		// ALARM switches the toolbar to the alarm gradient and NOT_IN_ALARM switches it back. Any
		// other state leaves the background unchanged.
		if (state == TrackerState.ALARM) getToolbar().setBackgroundResource(R.drawable.deep_gradient_alarm_horizontal);
		else if (state == TrackerState.NOT_IN_ALARM) getToolbar().setBackgroundResource(R.drawable.deep_gradient_horizontal);
	}

	@Override
	public void onResponseError(String reqCode, int error) {
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		UserInterfaceHelper.show(bikeStatsDataEmpty);
		UserInterfaceHelper.hide(bikeChart, bikeInfoName, scrollView);
		Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponseParsed(String reqCode, Object response) {
		// The hardware tracker flag comes from an integer resource: 0 means no tracker.
		boolean no_tracker = getResources().getInteger(R.integer.has_hw_tracker) == 0;

		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}

		try {
			// The response is parsed from its string form. Any exception from parsing, list
			// filling or chart drawing is sent to Crashlytics, and the views stay as they were;
			// the dialog is already gone by then.
			BikeStatsResponse res = BikeStatsResponse.fromJson(response.toString());
			populateStats(res);

			UserInterfaceHelper.hide(bikeStatsDataEmpty);

			// The chart is drawn only when there are per-kilometre entries. Otherwise the empty
			// view is shown, and the no-data hint appears only when a hardware tracker exists. In
			// that branch the name block and scroll view are not re-shown, so they stay hidden
			// after an earlier error.
			if (res.getBikeKmList() != null && !res.getBikeKmList().isEmpty()) {
				drawCombinedChart(res);
				UserInterfaceHelper.show(bikeChart, bikeInfoName, scrollView);
				UserInterfaceHelper.hide(noDataNoTracker);
			} else {
				UserInterfaceHelper.hide(bikeChart);
				UserInterfaceHelper.show(bikeStatsDataEmpty);
				if (!no_tracker) {
					UserInterfaceHelper.show(noDataNoTracker);
				}
			}
		}catch(Exception e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onResponseSuccess(String reqCode, String message) {
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		UserInterfaceHelper.show(bikeStatsDataEmpty);
		UserInterfaceHelper.hide(bikeChart, bikeInfoName, scrollView);
	}

	/**
	 * Styles the chart, then builds a rider-power line, a motor-power line and a total-power bar
	 * set, all from the same per-kilometre list and all on the left axis. Its only caller checks
	 * that this list is non-empty.
	 */
	private void drawCombinedChart(BikeStatsResponse res) {
		bikeChart.getDescription().setEnabled(false);
		bikeChart.setBackgroundColor(Color.WHITE);
		bikeChart.setDrawGridBackground(false);
		bikeChart.setDrawBarShadow(false);
		bikeChart.setHighlightFullBarEnabled(false);

		// draw bars behind lines
		bikeChart.setDrawOrder(new CombinedChart.DrawOrder[]{
				CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
		});

		Legend l = bikeChart.getLegend();
		l.setWordWrapEnabled(true);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

		// Both vertical axes start at zero, so power values are never drawn against a negative
		// base.
		YAxis rightAxis = bikeChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMinimum(0f);

		YAxis leftAxis = bikeChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinimum(0f);

		XAxis xAxis = bikeChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setAxisMinimum(0f);
		// A granularity of 1 keeps axis labels on whole indexes, one per list element.
		xAxis.setGranularity(1f);

		CombinedData data = new CombinedData();

		LineData lineDataRiderPower;
		List<BikeKm> bikeKmList = res.getBikeKmList();
		List<Entry> lineEntriesRider = new ArrayList<>();
		int colorRed = ContextCompat.getColor(this, R.color.color_esb_red);
		String lineLabelRider = getString(R.string.cycling_power);

		if (bikeKmList != null && !bikeKmList.isEmpty()) {
			for (int index = 0; index < bikeKmList.size(); index++){
				final float value = bikeKmList.get(index).getAvgRiderPower();
				// Line points sit half a unit to the right of the bar for the same element:
				// element 0 has its bar at x = 0 and its line point at x = 0.5.
				lineEntriesRider.add(new Entry(index + 0.5f,  value));
			}
			LineDataSet lineDataSet = new LineDataSet(lineEntriesRider, lineLabelRider);
			lineDataSet.setColor(colorRed);
			lineDataSet.setLineWidth(2.5f);
			lineDataSet.setCircleColor(colorRed);
			lineDataSet.setCircleRadius(5f);
			lineDataSet.setFillColor(colorRed);
			lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			lineDataSet.setDrawValues(true);
			lineDataSet.setValueTextSize(10f);
			lineDataSet.setValueTextColor(colorRed);
			lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			lineDataRiderPower = new LineData(lineDataSet);
		} else {
			lineDataRiderPower = new LineData();
		}

		LineData lineDataMotorPower;
		List<BikeKm> bikeKmList1 = res.getBikeKmList();
		List<Entry> lineEntriesMotor = new ArrayList<>();
		int colorBlue = ContextCompat.getColor(this, R.color.color_esb_blue);
		String lineLabelMotor = getString(R.string.engine_power);

		if (bikeKmList1 != null && !bikeKmList1.isEmpty()) {
			for (int index = 0; index < bikeKmList1.size(); index++)
			{
				final float value = bikeKmList1.get(index).getAvgMotorPower();
				lineEntriesMotor.add(new Entry(index + 0.5f, value));
			}
			LineDataSet lineDataSet = new LineDataSet(lineEntriesMotor, lineLabelMotor);
			lineDataSet.setColor(colorBlue);
			lineDataSet.setLineWidth(2.5f);
			lineDataSet.setCircleColor(colorBlue);
			lineDataSet.setCircleRadius(5f);
			lineDataSet.setFillColor(colorBlue);
			lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			lineDataSet.setDrawValues(true);
			lineDataSet.setValueTextSize(10f);
			lineDataSet.setValueTextColor(colorBlue);
			lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			lineDataMotorPower = new LineData(lineDataSet);
		} else {
			lineDataMotorPower = new LineData();
		}

		// Adds the motor set to the rider LineData, so CombinedData holds one LineData with two
		// sets. The index-0 set exists because the caller only passes a non-empty list.
		lineDataRiderPower.addDataSet(lineDataMotorPower.getDataSetByIndex(0));
		data.setData(lineDataRiderPower);

		BarData barData;
		List<BikeKm> bikeKmList2 = res.getBikeKmList();
		int colorBarBegin = ContextCompat.getColor(this, R.color.solid_white);
		int colorBarEnd = ContextCompat.getColor(this, R.color.esb_color_deep_blue_start);
		String barLabel = getString(R.string.total_power);
		List<BarEntry> barEntries = new ArrayList<>();

		if (bikeKmList2 != null && !bikeKmList2.isEmpty()) {
			for (int index = 0; index < bikeKmList2.size(); index++)
			{
				// The bar height is the sum of both averages. For example, rider 120 plus motor 80
				// gives a bar of 200.
				final float value = bikeKmList2.get(index).getAvgRiderPower() + bikeKmList2.get(index).getAvgMotorPower();
				barEntries.add(new BarEntry(index, value));
			}
			BarDataSet barDataSet = new BarDataSet(barEntries, barLabel);
			barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			// Each bar is filled with a vertical gradient from white to deep blue.
			barDataSet.setGradientColor(colorBarBegin, colorBarEnd);
			barData = new BarData(barDataSet);
			barData.setBarWidth(0.9f); // set custom bar width
		} else {
			barData = new BarData();
		}

		data.setData(barData);
		// Widens the x axis slightly beyond the largest x of all sets. With three elements the
		// line points reach 2.5, so the axis ends near 2.75.
		xAxis.setAxisMaximum(data.getXMax() + 0.25f);
		// The data is replaced on every reload, and invalidate forces a redraw with the new data.
		bikeChart.setData(data);
		bikeChart.invalidate();
	}

	private void populateStats(BikeStatsResponse res){
		// The adapter is rebuilt on each load. Without historical stats the previous adapter, if
		// any, stays on screen.
		if (res.getHistStats()!=null){
			statsRecyclerView.setAdapter(
					new BikeStatsAdapter(this, getData(res.getHistStats())));
		}
	}

	/**
	 * Builds the list rows. Pace, average speed and max speed always appear; the six cadence and
	 * power rows are added only when the device has no hardware tracker.
	 */
	private List<BikeStatsAdapter.BikeStatsViewHolderItem> getData(HistStats histStats) {
		BikeStatsAdapter.BikeStatsViewHolderItem item;
		String value;
		List<BikeStatsAdapter.BikeStatsViewHolderItem> data = new ArrayList<>();

		// Pace is split into whole minutes and a seconds remainder: 5.25 gives 5 minutes and 0.25
		// × 60 = 15 seconds, shown as "05:15". A pace of zero or below shows "not available".
		if (histStats.getAvgPace() > 0) {
			Integer avgPaceMin = (int) histStats.getAvgPace();
			String valueString = String.format("%02d:%02d", avgPaceMin, (int) ((histStats.getAvgPace() - avgPaceMin) * 60));
			// distance unit 1 means kilometres
			if (UserSingleton.get().getDistanceUnit() == 1) {
				value = getString(R.string.avg_pace_km, valueString);
			} else {
				value = getString(R.string.avg_pace_mi, valueString);
			}
		} else {
			value = getString(R.string.not_available);
		}
		item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.route_avgpace, R.string.avg_pace, value);
		data.add(item);

		value = formatStat(histStats, "getAvgSpeed", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
		item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.route_avgspeed, R.string.avg_speed, value);
		data.add(item);

		value = formatStat(histStats, "getMaxSpeed", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
		item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.route_maxspeed, R.string.max_speed, value);
		data.add(item);

		// Uses the same resource check as onResponseParsed, so the list and the no-data hint agree
		// on the tracker setting.
		boolean no_tracker = getResources().getInteger(R.integer.has_hw_tracker) == 0;
		if ( no_tracker ) {
			value = formatStat(histStats, "getAvgCadence", R.string.value_rpm);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.route_avgcadence, R.string.avg_cadence, value);
			data.add(item);

			value = formatStat(histStats, "getMaxCadence", R.string.value_rpm);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.route_avgcadence, R.string.route_maxcadence, value);
			data.add(item);

			value = formatStat(histStats, "getAvgRiderPower", R.string.value_w);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.avg_rider_power, R.string.avg_rider_power, value);
			data.add(item);

			value = formatStat(histStats, "getMaxRiderPower", R.string.value_w);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.max_rider_power, R.string.max_rider_power, value);
			data.add(item);

			value = formatStat(histStats, "getAvgMotorPower", R.string.value_w);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.avg_motor_power, R.string.avg_motor_power, value);
			data.add(item);

			value = formatStat(histStats, "getMaxMotorPower", R.string.value_w);
			item = new BikeStatsAdapter.BikeStatsViewHolderItem(R.drawable.max_motor_power, R.string.max_motor_power, value);
			data.add(item);
		}

		return data;
	}

	// Calls the named getter reflectively and formats its result with the given string resources
	private String formatStat(HistStats value, String function, int... id) {
		try {
			// Looks up a public getter with no arguments by name and calls it. A missing method or
			// a failing call falls through to the catch block.
			Object res = value.getClass().getMethod(function).invoke(value);

			// The number of resource ids decides the format. Two ids choose the kilometre or mile
			// string by the user's distance unit; one id is used as given; none returns the raw
			// value's toString. For example, getAvgSpeed with the km and mi ids shows the km text
			// when the unit is 1.
			if (id.length == 2) {
				if (UserSingleton.get().getDistanceUnit() == 1) {
					return getString(id[0], res);
				} else {
					return getString(id[1], res);
				}
			} else if (id.length > 0) {
				return getString(id[0], res);
			} else {
				return res.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failure affects only its own row, which shows "not available" while the other rows
			// are built normally.
			return getString(R.string.not_available);
		}
	}
}
