package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.CalculateReachActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;
import com.karumi.dexter.Dexter;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link LinearLayout} class used to perform recording operations and navigation.
 */
public class RecordingLayout extends LinearLayout implements RouteRegistrationManager.RouteRegistrationListener {
    /**
     * Interface listener to perform actions when an event in the layout happens
     */
    public interface RecordingLayoutListener {
        /**
         * Call this method to perform operations when the layout is changed to the stopped state
         */
        public void onStartRecordingLayoutShow();

        /**
         * Call this method to perform operations when the layout is changed to the recording state
         */
        public void onStopPauseRecordingLayoutShow();

        /**
         * Call this method to perform operations when the layout is changed to the bike_search state
         */
        public void onFindYourBikeLayoutShown();
    }

    /**
     * Enumeration to handle the top layout position of the app.
     */
    public enum MasterView {
        COCKPIT,
        MAP,
        NAVIGATION
    }

    /**
     * ImageView representing the start recording button
     */
    private ImageView startRecordingButton;
    /**
     * LinearLayout representing the whole layout
     */
    private LinearLayout recordRideButton;
    /**
     * RelativeLayout representing the layout on the left side
     */
    private RelativeLayout recordLayoutLeft;
    /**
     * RelativeLayout representing the layout on the right side
     */
    private RelativeLayout recordLayoutRight;
    /**
     * LinearLayout representing the layout for the recording buttons
     */
    private LinearLayout recordControlsLayout;
    /**
     * ImageView representing the stop recording button
     */
    private ImageView stopRecordingButton;
    /**
     * ImageView representing the pause/play recording button
     */
    private ImageView pauseRecordingButton;
    /**
     * TextView representing the title
     */
    private TextView recordTextView;
    /**
     * TextView representing the subtitle
     */
    private TextView recordTextSubtitle;
    /**
     * ImageView representing the real reach button
     */
    private ImageView realReachButton;
    /**
     * TextView representing the autonomy
     */
    private TextView navigationAutonomy;
    /**
     * ImageView representing the find your bike button
     */
    private ImageView findYourBikeButton;
    /**
     * TextView representing the current recording time
     */
    private TextView navigationInfoText;
    /**
     * Flag indicating whether real reach should be shown
     */
    private boolean showRealReachControls;
    /**
     * Flag indicating whether the right background is grey instead of white
     */
    private boolean rightBackgroundGrey;
    /**
     * int representing the background drawable
     */
    private int rightBackgroundDrawable;
    /**
     * {@link RouteRegistrationManager} handling all the recording operations
     */
    private RouteRegistrationManager routeRegistrationManager;
    /**
     * double representing the number of meters traveled
     */
    double totalMeters;
    /**
     * int representing the elapsed time of the running route, in seconds
     */
    int elapsedRouteTime;
    /**
     * String with the type of route recorded
     */
    private String routeType;
    /**
     * String with the title of the route recorded
     */
    private String routeTitle;

    /**
     * List of the registered listeners
     */
    private List<RecordingLayoutListener> listeners = new ArrayList<>();

    /**
     * Instantiates a new Recording layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public RecordingLayout(Context context, @Nullable AttributeSet attrs) {
        // Field initializers, including the click listeners and the empty listener list, run after
        // super() and before the rest of this body. That is why they are already set when they are
        // attached below.
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this view, so the findViewById calls below only find ids that exist in
        // record_ride_layout.
        inflater.inflate(R.layout.record_ride_layout, this, true);

        routeRegistrationManager = RouteRegistrationManager.getInstance();
        // Registered with the shared manager, so this layout is updated on start, pause, stop and
        // data changes from any source, until it leaves its window (onDetachedFromWindow).
        routeRegistrationManager.registerListener(this);

        startRecordingButton = (ImageView) findViewById(R.id.start_stop_button_map);
        recordRideButton = (LinearLayout) findViewById(R.id.record_ride_layout);
        recordLayoutLeft = (RelativeLayout) findViewById(R.id.record_ride_layout_left);
        recordLayoutRight = (RelativeLayout) findViewById(R.id.record_ride_layout_right);
        recordControlsLayout = (LinearLayout) findViewById(R.id.change_ride_layout);
        stopRecordingButton = (ImageView) findViewById(R.id.stop_recording);
        pauseRecordingButton = (ImageView) findViewById(R.id.pause_recording);
        recordTextView = (TextView) findViewById(R.id.record_text);
        recordTextSubtitle = (TextView) findViewById(R.id.record_text_subtitle);
        realReachButton = (ImageView) findViewById(R.id.show_real_reach_map);
        navigationAutonomy = (TextView) findViewById(R.id.navigation_autonomy);
        findYourBikeButton = (ImageView) findViewById(R.id.find_your_bike);
        navigationInfoText = (TextView) findViewById(R.id.navigation_info_text_map);

        startRecordingButton.setOnClickListener(startRecordingListener);
        pauseRecordingButton.setOnClickListener(pauseRecordingListener);
        stopRecordingButton.setOnClickListener(stopRecordingListener);
        realReachButton.setOnClickListener(realReachListener);
        findYourBikeButton.setOnClickListener(findYourBikeListener);

        // Parse the "Theme" XML attributes for this layout.
        if (attrs == null)
            throw new IllegalArgumentException("Must have to pass the attributes");

        // With defStyleAttr and defStyleRes at 0, no default style is applied. Values come from
        // the XML attributes, otherwise the defaults given below.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RecordingLayout,
                0, 0);

        try {
            // The indices are positions in the generated R.styleable.RecordingLayout array, not
            // attribute ids. Real reach controls default to shown, and the grey background
            // defaults to off.
            showRealReachControls = a.getBoolean(1, true);
            rightBackgroundGrey = a.getBoolean(0, false);
            if (rightBackgroundGrey)
                rightBackgroundDrawable = R.drawable.layout_rounded_grey;
            else
                rightBackgroundDrawable = R.drawable.layout_rounded_white;
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        // null means no MasterView. When not recording and no bike is connected, no branch in
        // render() applies and the view stays as inflated. No outer listener is registered yet, so
        // none is notified.
        render(null);
    }

    /**
     * Shows the default layout to start the registration of a route
     */
    private void showStoppedState() {
        // No route is running in this state, so the timer always reads zero seconds.
        navigationInfoText.setText(DateHelper.fromSecondsToTime(0));

        // The left (record) side takes 60% of the row. The recording state swaps this to 40/60.
        UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.6f);
        UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.4f);

        UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, rightBackgroundDrawable);
        UserInterfaceHelper.changeBackgroundDrawable(recordLayoutLeft, R.drawable.layout_rounded_red);
        // The right side is transparent so the outer background drawable shows through. The
        // recording state does the inverse: the right side gets the drawable and the left side
        // goes transparent.
        UserInterfaceHelper.changeBackgroundColor(recordLayoutRight, R.color.transparent);

        UserInterfaceHelper.changeText(recordTextView, R.string.record);
        UserInterfaceHelper.changeText(recordTextSubtitle, R.string.your_ride);

        UserInterfaceHelper.hide(recordControlsLayout, findYourBikeButton);
        // Without real reach controls, the time text takes the space of the real reach button and
        // the autonomy text.
        if (showRealReachControls) {
            UserInterfaceHelper.show(startRecordingButton, realReachButton, navigationAutonomy);
            UserInterfaceHelper.hide(navigationInfoText);
        } else {
            UserInterfaceHelper.show(startRecordingButton, navigationInfoText);
            UserInterfaceHelper.hide(realReachButton, navigationAutonomy);
        }

        // Outer listeners are notified only after the views are updated.
        for (RecordingLayoutListener listener : listeners) {
            listener.onStartRecordingLayoutShow();
        }
    }

    /**
     * Switches the layout from STOPPED to RECORD mode, when the recording operations are active.
     *
     * @param isPaused a boolean indicating whether the current status if RECORDING or PAUSED.
     */
    private void showRecordingState(boolean isPaused) {
        UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.4f);
        UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.6f);

        UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, R.drawable.layout_rounded_blue);
        UserInterfaceHelper.changeBackgroundDrawable(recordLayoutRight, rightBackgroundDrawable);
        UserInterfaceHelper.changeBackgroundColor(recordLayoutLeft, R.color.transparent);

        UserInterfaceHelper.changeText(recordTextView, R.string.change);
        UserInterfaceHelper.changeText(recordTextSubtitle, R.string.your_ride);

        UserInterfaceHelper.show(recordControlsLayout, navigationInfoText);
        // Read from the manager rather than the elapsedRouteTime field, so the timer is current
        // before the first onRegistrationDataChanged.
        navigationInfoText.setText(DateHelper.fromSecondsToTime(routeRegistrationManager.getElapsedRouteTime()));

        UserInterfaceHelper.hide(startRecordingButton, realReachButton, navigationAutonomy, findYourBikeButton);
        // Play icon while paused (a tap resumes), pause icon while running.
        pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), isPaused ? R.drawable.esb_play_icon : R.drawable.esb_pause_icon));

        for (RecordingLayoutListener listener : listeners) {
            listener.onStopPauseRecordingLayoutShow();
        }
    }

    /**
     * Gets find your bike button.
     *
     * @return the find your bike button
     */
    public ImageView getFindYourBikeButton() {
        return findYourBikeButton;
    }

    /**
     * Gets navigation autonomy.
     *
     * @return the navigation autonomy
     */
    public TextView getNavigationAutonomy() {
        return navigationAutonomy;
    }

    /**
     * Gets pause recording button.
     *
     * @return the pause recording button
     */
    public ImageView getPauseRecordingButton() {
        return pauseRecordingButton;
    }

    /**
     * Gets real reach button.
     *
     * @return the real reach button
     */
    public ImageView getRealReachButton() {
        return realReachButton;
    }

    /**
     * Gets record controls layout.
     *
     * @return the record controls layout
     */
    public LinearLayout getRecordControlsLayout() {
        return recordControlsLayout;
    }

    /**
     * Gets record layout left.
     *
     * @return the record layout left
     */
    public RelativeLayout getRecordLayoutLeft() {
        return recordLayoutLeft;
    }

    /**
     * Gets record layout right.
     *
     * @return the record layout right
     */
    public RelativeLayout getRecordLayoutRight() {
        return recordLayoutRight;
    }

    /**
     * Gets record ride button.
     *
     * @return the record ride button
     */
    public LinearLayout getRecordRideButton() {
        return recordRideButton;
    }

    /**
     * Gets record text view.
     *
     * @return the record text view
     */
    public TextView getRecordTextView() {
        return recordTextView;
    }

    /**
     * Gets right background drawable.
     *
     * @return the right background drawable
     */
    public int getRightBackgroundDrawable() {
        // A drawable resource id, set in the constructor from the grey-background attribute.
        return rightBackgroundDrawable;
    }

    /**
     * Gets route registration manager.
     *
     * @return the route registration manager
     */
    public RouteRegistrationManager getRouteRegistrationManager() {
        return routeRegistrationManager;
    }

    /**
     * Gets route title.
     *
     * @return the route title
     */
    public String getRouteTitle() {
        return routeTitle;
    }

    /**
     * Gets route type.
     *
     * @return the route type
     */
    public String getRouteType() {
        return routeType;
    }

    /**
     * Gets start recording button.
     *
     * @return the start recording button
     */
    public ImageView getStartRecordingButton() {
        return startRecordingButton;
    }

    /**
     * Gets stop recording button.
     *
     * @return the stop recording button
     */
    public ImageView getStopRecordingButton() {
        return stopRecordingButton;
    }

    /**
     * Gets m elapsed route time.
     *
     * @return the m elapsed route time
     */
    public int getmElapsedRouteTime() {
        // Seconds, copied from the manager on each data change and reset to 0 by the start button.
        return elapsedRouteTime;
    }

    /**
     * Gets m total meters.
     *
     * @return the m total meters
     */
    public double getmTotalMeters() {
        // Session distance from RouteCountersManager, copied on each data change and reset to 0 by
        // the start button.
        return totalMeters;
    }

    /**
     * Method called when the route registration value changes.
     *
     * @param data a {@link RouteRegistrationManager.RouteRegistrationData} object with the latest registration data.
     */
    @Override
    public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data) {
        // The data argument is not used. Both counters are read from the managers at call time.
        elapsedRouteTime = routeRegistrationManager.getElapsedRouteTime();
        totalMeters = RouteCountersManager.getInstance().getSessionDistance();
        navigationInfoText.setText(DateHelper.fromSecondsToTime(elapsedRouteTime));
    }

    /**
     * Method called when the route registration is paused or resumed.
     */
    @Override
    public void onRegistrationPaused() {
        // Ignored once recording has stopped. While recording, the icon follows the manager's
        // paused state, whatever triggered the change.
        if (routeRegistrationManager.isRecording()) {
            if (routeRegistrationManager.isPaused())
                pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_play_icon));
            else
                pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_pause_icon));
        }
    }

    /**
     * Method called when the route registration is started.
     */
    @Override
    public void onRegistrationStarted() {
        // The paused flag comes from the manager rather than assuming a running recording.
        showRecordingState(routeRegistrationManager.isPaused());
    }

    /**
     * Method called when the route registration is stopped.
     */
    @Override
    public void onRegistrationStopped() {
        showStoppedState();
    }

    /**
     * Triggered when {@link #realReachButton} is clicked
     */
    private OnClickListener realReachListener = (View v) -> realReach();

    /**
     * Triggered when {@link #pauseRecordingButton} is clicked
     */
    private OnClickListener pauseRecordingListener = (View v) -> {
        // Taps are ignored when not recording. The icon is changed before the manager call, and
        // onRegistrationPaused then sets it again from the manager's state.
        if (routeRegistrationManager.isRecording()) {
            if (routeRegistrationManager.isPaused()) {
                pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_pause_icon));
                routeRegistrationManager.resumeRecording();
            } else {
                pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_play_icon));
                routeRegistrationManager.pauseRecording();
            }
        }
    };

    /**
     * Triggered when {@link #stopRecordingButton} is clicked
     */
    private OnClickListener stopRecordingListener = (View v) -> {
        // Only acts while recording. This listener does not stop the recording itself. When all
        // four permissions are granted, RecordingPermissionsListener opens the route summary with
        // this layout's totals. If any is denied, nothing happens and recording goes on.
        if (!routeRegistrationManager.isRecording())
            return;
        // The request runs on BaseActivity.currentActivity, not on this view's context.
        // onSameThread delivers the result on the calling thread, here the UI thread.
        Dexter.withActivity(BaseActivity.currentActivity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION).withListener(new RecordingPermissionsListener(RecordingLayout.this)).onSameThread().check();
    };

    /**
     * Triggered when {@link #findYourBikeButton} is clicked
     */
    private OnClickListener findYourBikeListener = (View v) -> {
    };

    /**
     * Triggered when {@link #startRecordingButton} is clicked
     */
    private OnClickListener startRecordingListener = (View v) -> {
        // Repeated taps while recording are ignored.
        if (routeRegistrationManager.isRecording())
            return;
        // The counters are zeroed before starting, so the new route never shows the previous
        // route's totals. The switch to the recording layout comes from onRegistrationStarted, not
        // from here.
        elapsedRouteTime = 0;
        totalMeters = 0;
        routeRegistrationManager.startRecording();
    };

    /**
     * Method called for the real reach section.
     */
    public void realReach() {
        // With a hardware tracker of type 2 the reach calculation screen is opened directly
        if (Integer.valueOf(getContext().getResources().getInteger(R.integer.has_hw_tracker)) == 2) {
            Intent realReachRequestActivity = new Intent(getContext(), CalculateReachActivity.class);
            getContext().startActivity(realReachRequestActivity);
            // Returning here skips the GPS, bike, autonomy and network checks below.
            return;
        }
        // Check the GPS is on
        if (!NavigationUtil.isGpsEnabled(getContext())) {
            // The checks run in order: GPS, then bike and autonomy, then network. Only the first
            // one that fails shows a toast.
            Toast.makeText(getContext(), R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
        } else if (!BTConnectionManager.isBikeConnected() || AutonomyManager.getInstance().getAutonomy() == -1 || AutonomyManager.getInstance().getAutonomy() == 0) {
            // An autonomy of -1 or 0 is treated as having no reach to show, even with a connected
            // bike.
            Toast.makeText(getContext(), R.string.no_real_reach, Toast.LENGTH_SHORT).show();
        } else {
            // Check if the internet connection is active
            boolean cnx = ConnectionHelper.isConnected(getContext());
            if (cnx) {
                // Open the navigation map with RealReach calculated
                Intent realReachActivity = new Intent(getContext(), RealReachCockpitActivity.class);
                // Reached only with GPS on, a bike connected, autonomy not -1 or 0, and a network
                // connection.
                getContext().startActivity(realReachActivity);
            } else {
                Toast.makeText(getContext(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers a new {@link RecordingLayoutListener} to this class.
     *
     * @param listener a {@link RecordingLayoutListener} object which wants to be registered to this class.
     */
    public void registerListener(RecordingLayoutListener listener) {
        if (listeners == null)
            return;
        // Duplicates are kept, so a listener added twice is called twice per state change.
        listeners.add(listener);
    }

    /**
     * Renders the layout in a specific state.
     *
     * @param view a {@link MasterView} representing where the layout is currently located.
     */
    public void render(MasterView view) {
        // Priority is recording, then a connected bike, then the map view. In any other case
        // nothing is changed and the layout keeps its last state.
        if (routeRegistrationManager.isRecording())
            showRecordingState(routeRegistrationManager.isPaused());
        else if (BTConnectionManager.isBikeConnected())
            showStoppedState();
        else if (view != null && view.equals(MasterView.MAP)) {
            // Same 60/40 split as the stopped state, but the left side is blue and offers find
            // your bike instead of record.
            UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.6f);
            UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.4f);

            UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, rightBackgroundDrawable);
            UserInterfaceHelper.changeBackgroundDrawable(recordLayoutLeft, R.drawable.layout_rounded_blue);

            UserInterfaceHelper.changeText(recordTextView, R.string.find);
            UserInterfaceHelper.changeText(recordTextSubtitle, R.string.your_bike);

            if (showRealReachControls)
                UserInterfaceHelper.show(realReachButton, navigationAutonomy, findYourBikeButton);
            else {
                UserInterfaceHelper.show(findYourBikeButton);
                UserInterfaceHelper.hide(realReachButton, navigationAutonomy);
            }

            // The timer is hidden too, since no route is running in this state.
            UserInterfaceHelper.hide(startRecordingButton, recordControlsLayout, navigationInfoText);

            for (RecordingLayoutListener listener : listeners) {
                listener.onFindYourBikeLayoutShown();
            }
        }
    }

    /**
     * Sets autonomy.
     *
     * @param autonomyStr the autonomy str
     */
    public void setAutonomy(String autonomyStr) {
        // Goes through the getter, so the text lands on whatever view setNavigationAutonomy last
        // set.
        getNavigationAutonomy().setText(autonomyStr);
    }

    /**
     * Sets find your bike button.
     *
     * @param findYourBikeButton the find your bike button
     */
    public void setFindYourBikeButton(ImageView findYourBikeButton) {
        this.findYourBikeButton = findYourBikeButton;
    }

    /**
     * Sets navigation autonomy.
     *
     * @param navigationAutonomy the navigation autonomy
     */
    public void setNavigationAutonomy(TextView navigationAutonomy) {
        this.navigationAutonomy = navigationAutonomy;
    }

    /**
     * Sets pause recording button.
     *
     * @param pauseRecordingButton the pause recording button
     */
    public void setPauseRecordingButton(ImageView pauseRecordingButton) {
        this.pauseRecordingButton = pauseRecordingButton;
    }

    /**
     * Sets real reach button.
     *
     * @param realReachButton the real reach button
     */
    public void setRealReachButton(ImageView realReachButton) {
        this.realReachButton = realReachButton;
    }

    /**
     * Sets record controls layout.
     *
     * @param recordControlsLayout the record controls layout
     */
    public void setRecordControlsLayout(LinearLayout recordControlsLayout) {
        this.recordControlsLayout = recordControlsLayout;
    }

    /**
     * Sets record layout left.
     *
     * @param recordLayoutLeft the record layout left
     */
    public void setRecordLayoutLeft(RelativeLayout recordLayoutLeft) {
        this.recordLayoutLeft = recordLayoutLeft;
    }

    /**
     * Sets record layout right.
     *
     * @param recordLayoutRight the record layout right
     */
    public void setRecordLayoutRight(RelativeLayout recordLayoutRight) {
        this.recordLayoutRight = recordLayoutRight;
    }

    /**
     * Sets record ride button.
     *
     * @param recordRideButton the record ride button
     */
    public void setRecordRideButton(LinearLayout recordRideButton) {
        this.recordRideButton = recordRideButton;
    }

    /**
     * Sets record text view.
     *
     * @param recordTextView the record text view
     */
    public void setRecordTextView(TextView recordTextView) {
        this.recordTextView = recordTextView;
    }

    /**
     * Sets right background drawable.
     *
     * @param rightBackgroundDrawable the right background drawable
     */
    public void setRightBackgroundDrawable(int rightBackgroundDrawable) {
        this.rightBackgroundDrawable = rightBackgroundDrawable;
    }

    /**
     * Sets route registration manager.
     *
     * @param routeRegistrationManager the route registration manager
     */
    public void setRouteRegistrationManager(RouteRegistrationManager routeRegistrationManager) {
        // Replacing the manager does not move the registration made in the constructor. Callbacks
        // keep coming from the instance registered there.
        this.routeRegistrationManager = routeRegistrationManager;
    }

    /**
     * Sets route title.
     *
     * @param routeTitle the route title
     */
    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    /**
     * Sets route type.
     *
     * @param routeType the route type
     */
    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    /**
     * Sets start recording button.
     *
     * @param startRecordingButton the start recording button
     */
    public void setStartRecordingButton(ImageView startRecordingButton) {
        // Replacing a view does not attach its click listener or add it to the layout. Later show
        // and hide calls act on the new reference.
        this.startRecordingButton = startRecordingButton;
    }

    /**
     * Sets stop recording button.
     *
     * @param stopRecordingButton the stop recording button
     */
    public void setStopRecordingButton(ImageView stopRecordingButton) {
        this.stopRecordingButton = stopRecordingButton;
    }

    /**
     * Sets m elapsed route time.
     *
     * @param elapsedRouteTimeS the elapsed route time s
     */
    public void setmElapsedRouteTime(int elapsedRouteTimeS) {
        this.elapsedRouteTime = elapsedRouteTimeS;
    }

    /**
     * Sets m total meters.
     *
     * @param totalMeters the total meters
     */
    public void setmTotalMeters(double totalMeters) {
        this.totalMeters = totalMeters;
    }

    /**
     * Unregister a listener from this class.
     *
     * @param listener the listener
     */
    public void unregisterListener(RecordingLayoutListener listener) {
        // A null listener is ignored. ArrayList.remove drops only the first occurrence, so a
        // listener added twice stays registered once.
        if (listener == null)
            return;
        listeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        routeRegistrationManager.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        routeRegistrationManager.unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
