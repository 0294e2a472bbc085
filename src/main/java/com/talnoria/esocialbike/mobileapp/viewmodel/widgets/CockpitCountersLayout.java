package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;

/**
 * The cockpit's row of three counters, fed by {@link RouteCountersManager} while attached. Page 0
 * shows the ride's average speed, top speed and cadence; page 1, the session page, shows the
 * distance, time and calories of the route being recorded. While the session page is enabled, a
 * tap switches between the two pages.
 */
public class CockpitCountersLayout extends LinearLayout implements RouteCountersManager.RouteCountersManagerListener {

    private static final int RIDE_PAGE = 0;
    private static final int SESSION_PAGE = 1;

    private final TextView[] valueViews = new TextView[3];
    private final TextView[] labelViews = new TextView[3];

    private boolean sessionPageEnabled;
    private int currentLayoutPage = RIDE_PAGE;

    private double totalTime;
    private double speedAverage;
    private double speedMax;
    private double cadence;
    private double totalDistance;
    private double totalCalories;

    public CockpitCountersLayout(Context context) {
        this(context, null);
    }

    public CockpitCountersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < valueViews.length; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            valueViews[i] = new TextView(context);
            valueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            labelViews[i] = new TextView(context);
            labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.addView(valueViews[i]);
            cell.addView(labelViews[i]);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setOnClickListener(v -> {
            if (sessionPageEnabled) {
                currentLayoutPage = currentLayoutPage == RIDE_PAGE ? SESSION_PAGE : RIDE_PAGE;
                bindCurrentPageLayout();
            }
        });
        bindCurrentPageLayout();
    }

    /**
     * Allows or forbids the session page. Takes effect on the next {@link #bindCurrentPageLayout()}.
     */
    public void setSessionPageEnabled(boolean sessionPageEnabled) {
        this.sessionPageEnabled = sessionPageEnabled;
    }

    /**
     * Chooses the page to show, 0 or 1. Takes effect on the next {@link #bindCurrentPageLayout()}.
     */
    public void setCurrentLayoutPage(int currentLayoutPage) {
        this.currentLayoutPage = currentLayoutPage;
    }

    /**
     * Shows the current page with the last counters received. The session page falls back to page 0
     * while it is not enabled.
     */
    public void bindCurrentPageLayout() {
        if (currentLayoutPage == SESSION_PAGE && sessionPageEnabled) {
            boolean metric = AppHelpers.isMetricUnits();
            bind(0, DistanceHelper.getDistanceUserRelated((int) totalDistance, metric) + " "
                    + getContext().getString(metric ? R.string.route_km : R.string.route_miglia), R.string.counters_distance);
            bind(1, DateHelper.fromSecondsToTime((int) totalTime), R.string.counters_time);
            bind(2, getContext().getString(R.string.double_zero_precision, totalCalories), R.string.counters_calories);
        } else {
            bind(0, getContext().getString(R.string.double_one_precision, speedAverage), R.string.avg_speed);
            bind(1, getContext().getString(R.string.double_one_precision, speedMax), R.string.max_speed);
            bind(2, getContext().getString(R.string.double_zero_precision, cadence), R.string.avg_cadence);
        }
    }

    private void bind(int cell, String value, int labelResId) {
        valueViews[cell].setText(value);
        labelViews[cell].setText(labelResId);
    }

    /**
     * May come from any thread, so the page is redrawn on the main thread.
     */
    @Override
    public void onCountersUpdate(double moveTime, double totalTime, double speedAverage, double speedMax, double speedMaxGPS,
                                 double cadence, double totalDistance, double totalSpeedAverage, double totalCalories) {
        post(() -> {
            this.totalTime = totalTime;
            this.speedAverage = speedAverage;
            this.speedMax = speedMax;
            this.cadence = cadence;
            this.totalDistance = totalDistance;
            this.totalCalories = totalCalories;
            bindCurrentPageLayout();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RouteCountersManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        RouteCountersManager.getInstance().unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
