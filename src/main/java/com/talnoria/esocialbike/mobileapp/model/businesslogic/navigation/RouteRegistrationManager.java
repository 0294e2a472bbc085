/*
 * Tracks one route recording at a time: startRecording sends a navigation start request, and only
 * the success callback from NavigationRecordLogic turns recording on, resets the per-route state
 * and starts a once-per-second ticker. While recording, onLocationChanged adds the distance
 * between accepted fixes to the shared RouteRegistrationData. The ticker writes the elapsed time
 * into that object and passes it to every registered listener. pauseRecording and resumeRecording
 * shift startTime so paused periods are left out of the elapsed time. endRecording stops the
 * ticker and replaces the data with a fresh, zeroed object.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationStartRequest;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton that also listens to NavigationRecordLogic for the outcome of the start
 * request it sends.
 */
public class RouteRegistrationManager implements NavigationRecordLogic.NavigationRecordLogicListener {

    private static RouteRegistrationManager instance;

    /**
     * Meters covered since the previous accepted fix; setLastDistance can also overwrite it.
     */
    private double lastDistance = 0;
    private Location lastLocation;
    /**
     * Negated elapsed time in milliseconds at the moment of pausing; resumeRecording adds it to
     * the current clock to rebuild startTime.
     */
    private long pausedTime = 0;
    private boolean paused;
    private boolean recording;
    /**
     * Null until onStartNavigationSuccess or setRecordedGeoData assigns a list.
     */
    private ArrayList<LocationEntity> recordedGeoData;
    private RouteRegistrationData registrationData;
    private final Set<RouteRegistrationListener> listeners = new HashSet<>();
    private List<SKCoordinate> listOfNodes;
    private double lastTemperature;
    /**
     * Posted runs of the ticker happen on the main thread, so listeners get their data-changed
     * calls there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Base for elapsed time on SystemClock.elapsedRealtime, which keeps counting in deep sleep and
     * ignores wall-clock changes.
     */
    private long startTime;
    private final Runnable ticker = new Runnable() {
        public void run() {
            // The loop goes on unless recording is paused; a paused tick returns without
            // reposting, which ends the loop until resumeRecording posts it again.
            if (!recording || !paused) {
                if (recording && !paused) {
                    registrationData.setElapsed(SystemClock.elapsedRealtime() - startTime);
                    // Store the new elapsed route time and notify the listeners
                    for (RouteRegistrationListener listener : listeners) {
                        listener.onRegistrationDataChanged(registrationData);
                    }
                }
                // endRecording removes this pending run to stop the loop.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private RouteRegistrationManager() {
        listOfNodes = new ArrayList<>();

        // Registered once, when the singleton is built, so the start success and error callbacks
        // below reach this instance.
        NavigationRecordLogic.getInstance().registerListener(this);
    }

    public static RouteRegistrationManager getInstance() {
        if (instance == null) {
            instance = new RouteRegistrationManager();
        }
        return instance;
    }

    /**
     * Stores coordinate and altitude as strings. recordedGeoData must already exist, either from a
     * started recording or from setRecordedGeoData. Neither recording nor paused is checked.
     */
    public void addLocation(SKPosition realPosition) {
        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setLat(String.valueOf(realPosition.getCoordinate().getLatitude()));
        locationEntity.setLon(String.valueOf(realPosition.getCoordinate().getLongitude()));
        locationEntity.setAlt(String.valueOf(realPosition.getAltitude()));
        recordedGeoData.add(locationEntity);
    }

    public void endRecording() {
        recording = false;
        paused = false;
        handler.removeCallbacks(ticker);
        lastLocation = null;
        // A fresh zeroed object makes getMeters and getElapsedRouteTime report 0 after the route
        // ends; recordedGeoData and listOfNodes are kept.
        registrationData = new RouteRegistrationData();
        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationStopped();
        }
    }

    public int getElapsedRouteTime() {
        int time = 0;
        if (registrationData != null) {
            // Milliseconds to whole seconds, truncated: 59,999 ms gives 59.
            time = (int) (registrationData.getElapsed() / 1000);
        }
        return time;
    }

    public double getLastDistance() {
        return lastDistance;
    }

    public double getLastTemperature() {
        return lastTemperature;
    }

    public double getMeters() {
        double meters = 0.0;
        if (registrationData != null) {
            meters = registrationData.getMeters();
        }
        return meters;
    }

    public ArrayList<LocationEntity> getRecordedGeoData() {
        return recordedGeoData;
    }

    public List<SKCoordinate> getmListOfNodes() {
        return listOfNodes;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public double onLocationChanged(Location location) {
        double distance = 0.0;
        synchronized (this) {
            // Only fixes with an accuracy radius above 0 and at most 10 meters count. A fix with
            // accuracy 12 returns 0 and leaves lastLocation unchanged. Being paused does not block
            // this step.
            if (recording && registrationData != null && location.getAccuracy() > 0.0 && location.getAccuracy() <= 10.0) {
                if (lastLocation != null) {
                    // Straight-line meters from the previous accepted fix; the first fix of a
                    // route gives 0 because lastLocation is cleared on start.
                    distance = lastLocation.distanceTo(location);
                } else {
                    distance = 0.0;
                }
                lastDistance = distance;
                registrationData.addMeters(distance);
                lastLocation = location;
            }
        }
        return distance;
    }


    @Override
    public void onBikeRecordError(int code) {
    }

    @Override
    public void onBikeRecordSuccess() {
    }

    @Override
    public void onStartNavigationError(int errorStatusCode) {
        // Recording state is left untouched; the user only sees a short toast.
        Toast.makeText(ApplicationSingleton.getApplication(), ApplicationSingleton.getApplication().getString(R.string.alert_route_registration_start_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartNavigationSuccess() {
        recording = true;

        // Per-route state is reset here rather than in startRecording, so it changes only once the
        // start has been accepted.
        recordedGeoData = new ArrayList<>();
        lastLocation = null;

        registrationData = new RouteRegistrationData();
        startTime = SystemClock.elapsedRealtime();
        // startTime must already be set, because this tick computes elapsed time from it. The tick
        // runs at once on the calling thread, then posts the next one a second later.
        ticker.run();

        pausedTime = 0;
        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationStarted();
        }
    }

    public void pauseRecording() {
        if (!recording) return;
        paused = true;
        // Example: started at 1,000 ms and paused at 6,000 ms gives pausedTime -5,000. The pending
        // tick sees paused and stops reposting.
        pausedTime = startTime - SystemClock.elapsedRealtime();

        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationPaused();
        }
    }

    public void registerListener(@NonNull RouteRegistrationListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so each listener is called once per event.
            if (listeners.contains(listener)) return;
            listeners.add(listener);
        }
    }

    public void resumeRecording() {
        if (!recording) return;
        paused = false;
        // Continuing the example: resuming at 9,000 ms sets startTime to 4,000, so a tick at
        // 10,000 ms reports 6,000 ms, leaving out the 3 seconds spent paused.
        startTime = SystemClock.elapsedRealtime() + pausedTime;
        // Removing first keeps a single tick loop if a tick is still pending.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }

    public void setLastDistance(double lastDistance) {
        this.lastDistance = lastDistance;
    }

    public void setLastTemperature(double lastTemperature) {
        this.lastTemperature = lastTemperature;
    }

    public void setRecordedGeoData(ArrayList<LocationEntity> recordedGeoData) {
        this.recordedGeoData = recordedGeoData;
    }

    public void setmListOfNodes(List<SKCoordinate> mListOfNodes) {
        this.listOfNodes = mListOfNodes;
    }

    public void startRecording() {
        User user = UserSingleton.get().getUser();
        // Without a current bike nothing is sent and no listener is told.
        if (user.getCurrentBike() == null)
            return;
        listOfNodes = new ArrayList<>();
        NavigationStartRequest request = new NavigationStartRequest();
        request.setBikeId(user.getCurrentBike().getId());
        request.setRequestUserId(user.getUserId());
        // The initial position is included only when an accepted fix is remembered;
        // onStartNavigationSuccess and endRecording both clear it.
        if (lastLocation != null)
            request.setInitialPosition(new NavigationPosition(lastLocation.getLatitude(), lastLocation.getLongitude(), (float) lastLocation.getAltitude()));
        // Recording begins only when NavigationRecordLogic calls back onStartNavigationSuccess; a
        // failure arrives at onStartNavigationError.
        NavigationRecordLogic.getInstance().navigationStart(request);
    }

    public void unregisterListener(@NonNull RouteRegistrationListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) listeners.remove(listener);
        }
    }

    /**
     * onRegistrationDataChanged receives the manager's live data object itself, so its values keep
     * changing after the call.
     */
    public interface RouteRegistrationListener {
        void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data);

        void onRegistrationPaused();

        void onRegistrationStarted();

        void onRegistrationStopped();
    }

    /**
     * Running totals for one route, elapsed from the ticker and meters from onLocationChanged; as
     * an inner class each instance belongs to the manager.
     */
    public class RouteRegistrationData {
        private long elapsed;
        private double meters;

        /**
         * No arguments constructor.
         */
        public RouteRegistrationData() {
            meters = 0.0;
            elapsed = 0;
        }

        /**
         * Add an elapsed amount to the currently stored elapsed time.
         *
         * @param elapsedAmount The amount to be added to the current elapsed value, expressed in
         *                      milliseconds.
         */
        public void addElapsed(long elapsedAmount) {
            this.elapsed += elapsedAmount;
        }

        /**
         * Add an distance amount to the currently stored distance.
         *
         * @param metersToAdd The amount to be added to the current distance value, expressed in
         *                    meters.
         */
        public void addMeters(double metersToAdd) {
            this.meters += metersToAdd;
        }

        /**
         * Getter for the elapsed time for a route registration.
         *
         * @return The elapsed time expressed in milliseconds.
         */
        public long getElapsed() {
            return elapsed;
        }

        /**
         * Getter for the distance of a route.
         *
         * @return The route distance, expressed in meters.
         */
        public double getMeters() {
            return meters;
        }

        /**
         * Setter for the elapsed time value.
         *
         * @param elapsed The new elapsed time value expressed in milliseconds.
         */
        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }
    }

}
