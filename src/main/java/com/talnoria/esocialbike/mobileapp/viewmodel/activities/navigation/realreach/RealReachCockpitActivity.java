/*
 * Shows, on a map around the current GPS position, the area a bicycle can reach with the battery
 * autonomy reported by AutonomyManager, next to readouts for assist level, autonomy and state of
 * charge. The map surface is created asynchronously, and the overlay can only be drawn once
 * onSurfaceCreated has stored mapView. Autonomy, assist-level and state-of-charge listeners are
 * registered in onResume. Each autonomy or assist-level callback, each position change and each
 * toggle of the round-trip switch redraws the overlay through showRealReach. showRealReach reads
 * the switch's current state and the manager's latest autonomy.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.util.AppHelpers;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnStateOfChargeChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.ZentatecActivity;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKPulseAnimationSettings;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.realreach.SKRealReachListener;
import com.zentatec.ngx.map.realreach.SKRealReachSettings;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;

public class RealReachCockpitActivity extends ZentatecActivity implements SKMapSurfaceCreatedListener,
        OnAutonomyChangedListener, SKRealReachListener,
        OnAssistLevelChangedListener, OnStateOfChargeChangedListener {

    /**
     * Stays null until onSurfaceCreated runs, which is why showRealReach and onDestroy both check
     * it before touching the map.
     */
    protected SKMapSurfaceView mapView;
    private SKMapViewHolder mapViewHolder;
    /**
     * Inflated and measured only on the first surface creation; later surface creations reuse the
     * same view as the position icon.
     */
    private View currentPositionView;
    protected Switch mRoundTrip;
    private TextView assistLevelValue;
    private TextView autonomyValue;
    private TextView batteryStatusValue;
    private TextView labelView;

    /**
     * Last position received, used only to skip redrawing the overlay when a new fix has exactly
     * the same coordinates.
     */
    private SKPosition currentPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_reach_cockpit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.real_reach_title));
        mapViewHolder = findViewById(R.id.map_surface_holder);

        mRoundTrip = findViewById(R.id.round_trip_toggle);
        // Starts checked, so the first overlays are drawn as round trips until the user flips the
        // switch.
        mRoundTrip.setChecked(true);
        mRoundTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRealReach(isChecked);
            }
        });

        assistLevelValue = findViewById(R.id.assist_level_value);
        autonomyValue = findViewById(R.id.autonomy_value);
        batteryStatusValue = findViewById(R.id.battery_status_value);
        labelView = findViewById(R.id.label);

        // Map creation is asynchronous; the map is configured and the overlay becomes drawable
        // only when this listener's onSurfaceCreated is called.
        mapViewHolder.setMapSurfaceCreatedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display awake while the cockpit is in the foreground; onPause clears the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapViewHolder.onResume();
        // Each of these callbacks wraps its view and map work in runOnUiThread.
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);
        StateOfChargeManager.getInstance().addOnStateOfChargeChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
        StateOfChargeManager.getInstance().removeOnAssistLevelChangedListener(this);
        mapViewHolder.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is still null if the surface was never created, so map cleanup is skipped in
        // that case.
        if (mapView != null) {
            mapView.clearAllOverlays();
            mapView.deleteAllAnnotationsAndCustomPOIs();
            mapView.clearRealReachDisplay();
        }
        mapViewHolder = null;
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder surfaceHolder) {
        mapView = mapViewHolder.getMapSurfaceView();

        // use 2d map mode
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);

        // set zoom enable and rotation gestures
        mapView.getMapSettings().setMapZoomingEnabled(true);
        mapView.getMapSettings().setMapRotationEnabled(true);
        // With no heading mode and position following disabled, the camera stays where it is on
        // GPS updates; framing is done by centerOnCurrentPosition here and by fitBoundingBox after
        // each overlay calculation.
        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapView.getMapSettings().setFollowPositions(false);


        if (currentPositionView == null) {
            // inflate a custom view from a xml layout
            currentPositionView = getLayoutInflater().inflate(R.layout.layout_custom_view_current_position, null, false);
            // compute the size of the custom view
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            currentPositionView.measure(measuredWidth, measuredHeight);
        }
        // set the custom view as current position
        mapView.showCurrentPositionIconForCcp(false);
        mapView.setCurrentPositionIconFromView(currentPositionView);

        // set the pulse animation effect
        SKPulseAnimationSettings pulseAnimationSettings = new SKPulseAnimationSettings();
        // Continuous pulse around the position icon, 1000 ms outward and 1000 ms back.
        pulseAnimationSettings.setContinuous(true);
        pulseAnimationSettings.setDuration(1000);
        pulseAnimationSettings.setDurationOut(1000);
        pulseAnimationSettings.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);
        mapView.setCurrentPositionIconPulseAnimation(pulseAnimationSettings);

        setGrayScaleMapStyle(mapView);
        // Zoom level 15, animated over 500 ms.
        mapView.centerOnCurrentPosition(15.f, true, 500);

        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);
    }

    /**
     * The autonomy is multiplied by 1000 and passed with the METER unit, so it is treated as
     * kilometres: 42.5 becomes a 42500 m range. A value of -1 means no autonomy is available, and
     * the method then does nothing, leaving any previous overlay on the map.
     */
    protected void showRealReach(boolean isRoundTripChecked) {
        if (mapView != null) {
            SKPositionerManager positionerManager = SKPositionerManager.getInstance();
            double autonomy = AutonomyManager.getInstance().getAutonomy();
            double userAutonomy = autonomy * 1000;
            if (autonomy != -1) {
                mapView.clearRealReachDisplay();
                SKRealReachSettings realReachSettings = new SKRealReachSettings();
                realReachSettings.setLocation(positionerManager.getCurrentGPSPosition(false).getCoordinate());
                realReachSettings.setMeasurementUnit(SKRealReachSettings.SKRealReachMeasurementUnit.METER);
                realReachSettings.setRange((float) userAutonomy);
                realReachSettings.setTransportMode(SKRealReachSettings.SKRealReachVehicleType.BICYCLE);
                realReachSettings.setRoundTrip(isRoundTripChecked);
                // The listener is attached before the display request so the finished calculation
                // reaches onRealReachCalculationCompleted.
                mapView.setRealReachListener(this);
                mapView.displayRealReachWithSettings(realReachSettings);
            }
        }
    }

    @Override
    public void onRealReachCalculationCompleted(SKBoundingBox currentBoundingBox) {
        // Frames the computed reach area with 60 dp of padding on every side, converted to pixels
        // for this screen.
        mapView.fitBoundingBox(currentBoundingBox, UserInterfaceHelper.fromDpToPx(this, 60), UserInterfaceHelper.fromDpToPx(this, 60),
                UserInterfaceHelper.fromDpToPx(this, 60), UserInterfaceHelper.fromDpToPx(this, 60));
    }

    @Override
    public void onAutonomyChanged(int autonomy) {
        runOnUiThread(() -> {
            showRealReach(mRoundTrip.isChecked());
            // The distance is formatted with "%.0f " (no decimals) using the user's metric flag,
            // then joined with the unit label; the number is bold at size 18 and the unit light at
            // size 15.
            UserInterfaceHelper.combineMultipleStringWithSize(this,
                    DistanceHelper.getDistanceUserRelated(autonomy, UserSingleton.get().getUser().isMetric(), "%.0f "),
                    getString(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia),
                    R.string.font_path_bold,
                    R.string.font_path_light,
                    18,
                    15,
                    autonomyValue);
        });
    }

    @Override
    public void onAutonomyCalculationFailed() {
        runOnUiThread(() -> {
            autonomyValue.setText(R.string.not_available);
            // The overlay is still redrawn; showRealReach reads the manager's stored autonomy, so
            // nothing new is drawn while that value is -1.
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    public void onAssistLevelChanged(String assistLevel) {
        runOnUiThread(() -> {
            // The assist level is shown only when the controller's live data includes a remaining
            // range in support mode; otherwise the field is hidden and the label switches to the
            // plain autonomy text.
            if (DataLoggerLogic.get().getControllerLiveData() != null && DataLoggerLogic.get().getControllerLiveData().getRemainingRangeInSupportMode() != null) {
                assistLevelValue.setText(assistLevel);
                assistLevelValue.setVisibility(View.VISIBLE);
                labelView.setText(R.string.assistant_lvl_real_reach);
            } else {
                assistLevelValue.setVisibility(View.GONE);
                labelView.setText(R.string.autonomy_text_real_reach);
            }
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    public void onAssistLevelReadFailed() {
        runOnUiThread(() -> {
            if (DataLoggerLogic.get().getControllerLiveData() != null && DataLoggerLogic.get().getControllerLiveData().getRemainingRangeInSupportMode() != null) {
                // Same visibility rule as onAssistLevelChanged, but showing the not-available text
                // in place of a level.
                assistLevelValue.setText(R.string.not_available);
                assistLevelValue.setVisibility(View.VISIBLE);
                labelView.setText(R.string.assistant_lvl_real_reach);
            } else {
                assistLevelValue.setVisibility(View.GONE);
                labelView.setText(R.string.autonomy_text_real_reach);
            }
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    public void onStateOfChargeChanged(int stateOfCharge) {
        // The integer charge value is inserted into the battery_status format string.
        runOnUiThread(() -> batteryStatusValue.setText(String.format(getString(R.string.battery_status), stateOfCharge)));
    }

    @Override
    public void onStateOfChargeReadFailed() {
        runOnUiThread(() -> batteryStatusValue.setText(R.string.not_available));
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        super.onCurrentPositionUpdate(currentPosition);

        // The first fix always redraws, because no previous position exists yet. Later fixes
        // redraw only when the latitude or longitude differs by exact double comparison.
        boolean sameCoordinates = false;
        if (this.currentPosition != null) {
            sameCoordinates = this.currentPosition.getCoordinate().getLatitude() == currentPosition.getCoordinate().getLatitude() &&
                    this.currentPosition.getCoordinate().getLongitude() == currentPosition.getCoordinate().getLongitude();
        }

        if (!sameCoordinates) {
            showRealReach(mRoundTrip.isChecked());
        }

        // Stored after the comparison, so the next update is checked against this fix.
        this.currentPosition = currentPosition;
    }
}
