/*
 * Records GPS points during a ride and uploads them in batches through one shared instance.
 * notifyPositionChanged filters raw positions and adds calorie, power, cadence and pause data to
 * each point. It also updates the session distance and average-speed counters, then appends the
 * point to an in-memory list. A Handler runnable calls sendRecordedGeoData every 30 seconds. The
 * class is its own Volley listener, so responses to both navigationStart and the uploads come back
 * through onResponseSuccess and onResponseError, which set the route id, trim uploaded points and
 * notify registered listeners. Until navigationStart succeeds or setRouteId is called, routeId is
 * 0 and batches go without a route id.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import app.util.AppHelpers;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationRecordRequest;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationStartRequest;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.RecordingGeoData;
import com.talnoria.esocialbike.mobileapp.services.rest.response.NavigationStartResponse;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentatec.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NavigationRecordLogic extends BaseLogic implements VolleyResponseListener {

    /**
     * Created lazily by getInstance and never set back to null here, so the route id, points and
     * listeners persist for as long as the instance exists.
     */
    private static NavigationRecordLogic instance = null; //singleton

    /**
     * 0 means no route. sendRecordedGeoData only puts the route id on the request when this is
     * non-zero.
     */
    private int routeId;
    private List<NavigationRecordLogicListener> listeners;
    /**
     * Always this instance. The request handlers call through it, so responses land in this
     * class's onResponse methods.
     */
    private VolleyResponseListener responseListener;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance, and that thread needs a Looper.
     */
    private Handler handler = new Handler();
    private List<RecordingGeoData> recordingGeoData;
    /**
     * Size of the list when the last upload was built. A successful response removes only that
     * many points from the front, so points added while the request was in flight survive.
     */
    private int sentGeoDataCount = 0;
    /**
     * Number of speed samples in the running mean. It restarts at 1 whenever the session average
     * is 0.
     */
    private int avgSpeedSamples = 0;
    /**
     * Uploads, then removes any pending copy of itself before rescheduling, so only one tick is
     * queued at a time.
     */
    private Runnable recordingRunnable = new Runnable() {
        @Override
        public void run() {
            sendRecordedGeoData();
            handler.removeCallbacks(recordingRunnable);
            handler.postDelayed(recordingRunnable, 30000); //30seconds
        }
    };

    /**
     * The 30-second timer starts here, on the first getInstance, not when recording begins. Ticks
     * that find an empty list do nothing.
     */
    private NavigationRecordLogic() {
        routeId = 0;
        responseListener = this;
        recordingGeoData = new ArrayList<>();

        handler.removeCallbacks(recordingRunnable);
        handler.postDelayed(recordingRunnable, 30000); //30seconds
        listeners = new ArrayList<>();
    }

    /**
     * Uploads go to the diagnostic server path, whereas navigationStart uses the regular path.
     */
    private void sendNavigationRecord(NavigationRecordRequest request) {
        final String tag = "navigationRecord";

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, tag, builder);

        User user = UserSingleton.get().getUser();
        try {
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST", url,
                    request.toJSON(),
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // A non-zero what is reported as 503, and the listed status codes are
                            // passed through as errors. Unlike navigationStart, a null body counts
                            // as success here, which trims the uploaded points.
                            if (msg.what != 0) {
                                responseListener.onResponseError(tag, 503);
                                return;
                            }
                            if (msg.obj == null) {
                                responseListener.onResponseSuccess(tag, "");
                                return;
                            }

                            String error = String.valueOf(msg.obj);
                            if (error.equals(String.valueOf(404)) ||
                                    error.equals(String.valueOf(401)) ||
                                    error.equals(String.valueOf(405)) ||
                                    error.equals(String.valueOf(400)) ||
                                    error.equals(String.valueOf(500)) ||
                                    error.equals(String.valueOf(503))) {

                                responseListener.onResponseError(tag, Integer.parseInt(error));
                                return;
                            }

                            String response = String.valueOf(msg.obj);
                            responseListener.onResponseSuccess(tag, response);
                        }
                    }
            );
        } catch (JSONException e) {
            // A request that cannot be serialized is only logged. No listener callback fires, and
            // the points stay queued for the next tick.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing when there are no points or no user or current bike is known; the points are
     * kept in that case.
     */
    private void sendRecordedGeoData() {
        if (recordingGeoData.isEmpty())
            return;

        User user = UserSingleton.get().getUser();
        if (user == null || user.getCurrentBike() == null)
            return;

        NavigationRecordRequest naRecRequest = new NavigationRecordRequest();
        naRecRequest.setBikeId(user.getCurrentBike().getId());
        naRecRequest.setRecordingGeodata(recordingGeoData);
        if (routeId != 0)
            naRecRequest.setRouteId(routeId);
        naRecRequest.setRequestUserId(user.getUserId());

        // Recorded before sending, so the success handler knows how many leading points this
        // request covered.
        sentGeoDataCount = recordingGeoData.size();
        sendNavigationRecord(naRecRequest);
    }


    /*************************************************************************************/
    /***************************************SINGLETON*************************************/
    /*************************************************************************************/

    public static NavigationRecordLogic getInstance() {
        if (instance == null) {
            instance = new NavigationRecordLogic();
        }
        return instance;
    }


    /*************************************************************************************/
    /**************************************GETTERS****************************************/
    /*************************************************************************************/

    public List<RecordingGeoData> getData() {
        // Returns the live list. After a successful upload the field points at a new list, so a
        // caller holding an earlier reference no longer sees points added later.
        return recordingGeoData;
    }

    public int getRouteId() {
        return routeId;
    }


    /*************************************************************************************/
    /****************************************VOLLEY***************************************/
    /*************************************************************************************/

    public void navigationStart(NavigationStartRequest request) {
        // Uses the regular server path at high priority. Unlike the upload, a null body is
        // reported as error 503.
        final String tag = "navigationStart";

        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPath());
        String url = AppHelpers.appendPath(mApp, tag, builder);

        User user = UserSingleton.get().getUser();
        try {
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST", url,
                    request.toJSON(),
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (msg.what != 0) {
                                responseListener.onResponseError(tag, 503);
                                return;
                            }
                            if (msg.obj == null) {
                                responseListener.onResponseError(tag, 503);
                                return;
                            }

                            String error = String.valueOf(msg.obj);
                            if (error.equals(String.valueOf(404)) ||
                                    error.equals(String.valueOf(401)) ||
                                    error.equals(String.valueOf(405)) ||
                                    error.equals(String.valueOf(400)) ||
                                    error.equals(String.valueOf(500)) ||
                                    error.equals(String.valueOf(503))) {

                                responseListener.onResponseError(tag, Integer.parseInt(error));
                                return;
                            }

                            String response = String.valueOf(msg.obj);
                            responseListener.onResponseSuccess(tag, response);
                        }
                    }
            );
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /*************************************************************************************/
    /*************************************OTHER METHODS***********************************/
    /*************************************************************************************/

    public void notifyPositionChanged(SKPosition pos) {
        // Starts true, so the first point of a list only has to pass the accuracy check.
        boolean shouldAddPos = true;

        //get the last saved gps position
        if (!recordingGeoData.isEmpty()) {
            RecordingGeoData lastGeoData = (RecordingGeoData) AppHelpers.getFromEndList(recordingGeoData, 1);
            Location lastLoc = new Location("");
            lastLoc.setLatitude(lastGeoData.getLat());
            lastLoc.setLongitude(lastGeoData.getLon());

            //current position
            Location loc = new Location("");
            loc.setLatitude(pos.getCoordinate().getLatitude());
            loc.setLongitude(pos.getCoordinate().getLongitude());
            // The distance is in km and is compared in metres below. Example: 0.003 km is 3 m,
            // which is under 5 m, so the fix is dropped.
            double dist = DistanceHelper.distanceInKmBetweenEarthCoordinates(loc.getLatitude(), loc.getLongitude(), lastLoc.getLatitude(), lastLoc.getLongitude());

            //add a point every 5 m
            shouldAddPos = Math.abs(dist) * 1000 >= 5;
        }

        // Fixes with an accuracy of 0 or less, or worse than 10, are discarded even when they are
        // far enough from the last point.
        if (shouldAddPos && pos.getHorizontalAccuracy() > 0 && pos.getHorizontalAccuracy() <= 10) {
            RecordingGeoData recData = new RecordingGeoData();
            recData.setAlt((float) pos.getAltitude());
            recData.setLat(pos.getCoordinate().getLatitude());
            recData.setLon(pos.getCoordinate().getLongitude());
            // Calories are the session total at this moment, not the change since the last point.
            recData.setKcal((float) RouteCountersManager.getInstance().getSessionCalories());
            recData.setSpeed((float) pos.getSpeed());
            recData.setMotorPower((float) CaloriesManager.get().getLastMotorPower());
            recData.setRiderPower((float) CaloriesManager.get().getLastCyclistPower());
            //compute epoch
            recData.setTimestamp((System.currentTimeMillis() / 1000));

            if (DataLoggerLogic.get().getControllerLiveData() != null) {
                // Cadence is set only when the controller live data and its pedal speed are both
                // available; otherwise it is left unset.
                if (DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed() != null)
                    recData.setCadence(DataConversionHelper.fromRadSToRPM(DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed()));
            }

            //set the delta distance
            if (recordingGeoData.isEmpty()) {
                // The first point of a list gets zero delta, since there is nothing to measure
                // from.
                recData.setDeltaDistance(0);

            } else {
                if (pos.getHorizontalAccuracy() > 0 && pos.getHorizontalAccuracy() <= 10) {
                    Location loc = new Location("mock");
                    loc.setLatitude(pos.getCoordinate().getLatitude());
                    loc.setLongitude(pos.getCoordinate().getLongitude());

                    // Measured in km against the last stored point.
                    double distance = DistanceHelper.distanceInKmBetweenEarthCoordinates(
                            pos.getCoordinate().getLatitude(),
                            pos.getCoordinate().getLongitude(),
                            ((RecordingGeoData) AppHelpers.getFromEndList(recordingGeoData, 1)).getLat(),
                            ((RecordingGeoData) AppHelpers.getFromEndList(recordingGeoData, 1)).getLon());

                    //check also for anomalies
                    if (distance >= 1000) {
                        // Jumps of 1000 km or more are treated as bad fixes and add no distance.
                        recData.setDeltaDistance(0);
                    } else {
                        recData.setDeltaDistance(distance);
                    }
                }
            }

            //get counters manager
            RouteCountersManager counters = RouteCountersManager.getInstance();
            if (counters != null) {
                //compute session distance
                counters.notifyDistanceValue(recData.getDeltaDistance());

                // Only moving fixes feed the average, so a stopped or unknown speed leaves it
                // unchanged. The factor 3.6 turns m/s into km/h and 2.23694 turns it into mph.
                if (pos.getSpeed() > 0) {
                    // m/s to km/h or mph
                    double speed = pos.getSpeed() * (AppHelpers.isMetricUnits() ? 3.6 : 2.23694);
                    // Running mean over all samples of the session.
                    if (counters.getSessionAvgspeed() > 0) {
                        avgSpeedSamples++;
                        // Incremental mean: new = old + (x − old) / n. Example: an average of 20
                        // from one sample and a new sample of 30 with n = 2 gives 20 + 10/2 = 25.
                        counters.setSessionAvgspeed(counters.getSessionAvgspeed() + (speed - counters.getSessionAvgspeed()) / avgSpeedSamples);
                    } else {
                        // A zero average is treated as having no samples yet, so the mean restarts
                        // from this sample.
                        avgSpeedSamples = 1;
                        counters.setSessionAvgspeed(speed);
                    }
                }
            }

            // Pause was initiated by user
            if (RouteRegistrationManager.getInstance().isRecording())
                recData.setPause(RouteRegistrationManager.getInstance().isPaused());

            // The point joins the batch sent on the next tick, or in the immediate send after
            // navigationStart succeeds.
            notifyRecordingGeoData(recData);
        }
    }

    /**
     * Public, so callers can append a point directly and skip the distance, accuracy and counter
     * steps above.
     */
    public void notifyRecordingGeoData(RecordingGeoData recData) {
        recordingGeoData.add(recData);
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        // Errors are routed by the tag the request was sent with. After an upload error the points
        // stay in place and are resent on the next tick.
        if (tag.equals("navigationStart")) {
            if (!listeners.isEmpty())
                for (NavigationRecordLogicListener listener : listeners)
                    listener.onStartNavigationError(errorCode);
        }

        if (tag.equals("navigationRecord")) {
            if (!listeners.isEmpty())
                for (NavigationRecordLogicListener listener : listeners)
                    listener.onBikeRecordError(errorCode);
        }
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        Gson gson = new GsonBuilder().create();

        if (tag.equals("navigationStart")) {
            // The route id is only replaced by a positive value, so a response without one keeps
            // any id set earlier.
            NavigationStartResponse naStatResponse = gson.fromJson(response, NavigationStartResponse.class);

            //save route id
            if (naStatResponse.getRouteId() > 0)
                routeId = naStatResponse.getRouteId();

            //force an immediate server update and start recording the points
            sendRecordedGeoData();
            // The immediate send plus the restarted timer puts the next scheduled upload 30
            // seconds after this one, not at the old tick.
            handler.removeCallbacks(recordingRunnable);
            handler.postDelayed(recordingRunnable, 30000); //30seconds

            if (!listeners.isEmpty())
                for (NavigationRecordLogicListener listener : listeners)
                    listener.onStartNavigationSuccess();
        }

        // The list is replaced, not cleared. A list handed out by getData keeps its points, and
        // points added after the request was built are kept for the next upload.
        if (tag.equals("navigationRecord")) {
            //clear data points in local
            int sent = Math.min(sentGeoDataCount, recordingGeoData.size());
            // Example: 12 points were sent and 3 more arrived meanwhile, so the new list holds
            // those 3. Math.min keeps subList in range if setData shrank the list in between.
            recordingGeoData = new ArrayList<>(recordingGeoData.subList(sent, recordingGeoData.size()));
            // Reset to 0, so a further success without a new upload removes nothing.
            sentGeoDataCount = 0;

            if (!listeners.isEmpty())
                for (NavigationRecordLogicListener listener : listeners)
                    listener.onBikeRecordSuccess();
        }
    }

    @Override
    public void onResponseParsed(String tag, Object response) {
    }


    /***************************************************************************************/
    /**************************************MANAGE LISTENERS*********************************/
    /***************************************************************************************/

    public void registerListener(NavigationRecordLogicListener listener) {
        // Duplicates are ignored, so each listener gets each callback once.
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    /**
     * The given list becomes the live buffer, and later points are appended to it. The count of
     * uploaded points is not adjusted.
     */
    public void setData(List<RecordingGeoData> recordingGeoData) {
        this.recordingGeoData = recordingGeoData;
    }

    /**
     * Passing 0 makes later uploads leave out the route id.
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * Sends right away and schedules the next tick 30 seconds later.
     */
    public void startRecordingGeoData() {
        recordingRunnable.run();
    }

    /**
     * Only cancels the pending tick. Queued points stay and are sent once recording is started
     * again.
     */
    public void stoptRecordingGeoData() {
        handler.removeCallbacks(recordingRunnable);
    }

    public void unregisterListener(NavigationRecordLogicListener listener) {
        if (!listeners.isEmpty() && listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Error callbacks receive either the server status passed through by the response handlers or
     * the fallback code 503.
     */
    public interface NavigationRecordLogicListener {
        void onBikeRecordSuccess();

        void onBikeRecordError(int errorCode);

        void onStartNavigationSuccess();

        void onStartNavigationError(int errorCode);
    }
}
