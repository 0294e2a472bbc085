package com.talnoria.esocialbike.mobileapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests that repeat: the user's personal page, asked again every minute until stopped, and
 * the user's bike list, asked again after a failure.
 */
public class HTTPClientUtil {

    /** Time between two requests of the personal page. */
    private static final long USER_UPDATE_INTERVAL_MILLIS = 60 * 1000;
    /** Time before the bike list is asked again after a failure. */
    private static final long BIKE_LIST_RETRY_MILLIS = 5 * 1000;
    private static final int BIKE_LIST_MAX_RETRIES = 3;

    private static HTTPClientUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable userUpdate;

    /**
     * Receives the user's bike list, empty when the user has none.
     */
    public interface OnBikeListReceivedListener {
        void onBikeListReceived(List<BikeEntity> bikeList);
    }

    /**
     * Posted on the bus after each update of the user's personal page, so the menu shows it.
     */
    public static class OnUpdateMenuUIEvent {
    }

    private HTTPClientUtil() {
    }

    public static void initialize() {
        instance = new HTTPClientUtil();
    }

    public static HTTPClientUtil getInstance() {
        return instance;
    }

    /**
     * Asks for the user's personal page now and then every minute, until stopUpdateUser. Each
     * page received posts an OnUpdateMenuUIEvent. A new call replaces the running one.
     */
    public void getPersonalPageRecursive(final String userId) {
        stopUpdateUser();
        userUpdate = new Runnable() {
            @Override
            public void run() {
                new PersonalPageLogic().getPersonalPage(userId, true, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String callType, String response) {
                    }

                    @Override
                    public void onResponseParsed(String callType, Object response) {
                        BusManager.getInstance().post(new OnUpdateMenuUIEvent());
                    }

                    @Override
                    public void onResponseError(String callType, int httpResponseCode) {
                    }
                });
                handler.postDelayed(this, USER_UPDATE_INTERVAL_MILLIS);
            }
        };
        handler.post(userUpdate);
    }

    /**
     * Stops the requests of the personal page.
     */
    public void stopUpdateUser() {
        if (userUpdate != null) {
            handler.removeCallbacks(userUpdate);
            userUpdate = null;
        }
    }

    /**
     * Asks for the user's bike list and hands it to the listener; a failed request is made again
     * up to three times, five seconds apart.
     */
    public void getBikeListRecursive(final String userId, final OnBikeListReceivedListener listener) {
        requestBikeList(userId, listener, 0);
    }

    private void requestBikeList(final String userId, final OnBikeListReceivedListener listener, final int attempt) {
        BikeListLogic.get().getBikeList(userId, new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    listener.onBikeListReceived((List<BikeEntity>) msg.obj);
                } else if (msg.what == 3 && msg.obj == null) {
                    // The user has no bikes.
                    listener.onBikeListReceived(new ArrayList<BikeEntity>());
                } else if (attempt < BIKE_LIST_MAX_RETRIES) {
                    handler.postDelayed(() -> requestBikeList(userId, listener, attempt + 1), BIKE_LIST_RETRY_MILLIS);
                }
            }
        });
    }
}
