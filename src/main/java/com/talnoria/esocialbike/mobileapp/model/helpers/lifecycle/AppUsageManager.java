/*
 * Tracks how long a logged-in user keeps the app in the foreground: a ticker adds one second to a
 * per-user counter in shared preferences, and the total is sent to the server as a profile update
 * when the app goes to the background. with() must run before get(), and the constructor registers
 * with LifecycleManager so foreground and background events drive the timer. The ticker, the
 * sessionActive flag and the cached milliseconds are shared by the lifecycle and login callbacks.
 * The stored counter is reset to zero only after a parsed server response, so time not yet
 * reported keeps adding up across sessions.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle;

import app.util.AppHelpers;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

public class AppUsageManager implements LifecycleManager.Listener {
    private static AppUsageManager instance;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the singleton,
     * and every tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds mirroring the stored preference; getSessionLength divides by 1000, so 65000
     * gives 65 seconds.
     */
    private long sessionLengthMillis;
    /**
     * Stops onBecameForeground from restarting a running timer and lets onBecameBackground report
     * only when a timer was started.
     */
    private boolean sessionActive;

    private AppUsageManager() {
        LifecycleManager.get().registerListener(this);
    }

    /**
     * Throws until with() has created the instance; it never creates one itself.
     */
    public static AppUsageManager get() {
        if (instance == null) {
            throw new ExceptionInInitializerError("Please first initialize the AppUsageManager");
        }
        return instance;
    }

    public static void with() {
        if (instance == null) {
            instance = new AppUsageManager();
        }
    }

    public long getSessionLength() {
        return sessionLengthMillis / 1000;
    }

    private void saveSessionLength(long lengthMillis) {
        // The key carries the user id, so counters of different accounts on the same device stay
        // apart.
        SharedPreferenceManager.get().save("SESSION_LENGTH_" + UserSingleton.get().getUser().getUserId(), (lengthMillis));
        sessionLengthMillis = lengthMillis;
    }

    // Adds one second to the stored session length every second
    private Runnable usageTicker = new Runnable() {
        @Override
        public void run() {
            // Adds to the persisted value rather than the field, so the count carries on from what
            // was saved before a process restart.
            sessionLengthMillis = (SharedPreferenceManager.get().getLong("SESSION_LENGTH_" +
                    UserSingleton.get().getUser().getUserId(), 0)) + 1000;
            saveSessionLength(sessionLengthMillis);

            // Removing before reposting keeps at most one tick pending, even when onLoginSuccess
            // and onBecameForeground both start the timer.
            handler.removeCallbacks(usageTicker);//stop the callback
            handler.postDelayed(usageTicker, 1000);
        }
    };

    @Override
    public void onBecameForeground() {
        // A user is required because each tick reads the user id to build the preference key.
        if (!sessionActive && UserSingleton.get().getUser() != null) {
            handler.removeCallbacks(usageTicker);//stop the callback
            handler.postDelayed(usageTicker, 1000);
            sessionActive = true;
        }
    }

    public void onLoginSuccess() {
        handler.removeCallbacks(usageTicker);//stop the callback
        handler.postDelayed(usageTicker, 1000);
        sessionActive = true;
    }

    public void onUsageCommunicationSuccess() {
        // Zeroing after the server has taken the delta means the next report carries only time
        // counted since then.
        saveSessionLength(0);
    }

    @Override
    public void onBecameBackground() {
        if (sessionActive) {
            stopUsageTimer(AppHelpers.getUserId(), AppHelpers.getApiKey(), UserSingleton.get().getUser().getFbId(),true);
        }
    }

    public void stopUsageTimer(String apiKey, String userId, String fbId, boolean isCompletion) {
        handler.removeCallbacks(usageTicker);//stop the callback
        sessionActive = false;

        saveSessionLength(sessionLengthMillis);

        UpdateUserDTO updateUserDTO = new UpdateUserDTO(apiKey, userId);
        // The delta is sent in whole seconds, truncated by the integer division and cast to int.
        updateUserDTO.setDeltaAppTime((int) getSessionLength());
        updateUserDTO.setFbId(fbId);
        PersonalPageLogic personalPageLogic = new PersonalPageLogic();
        // Only onResponseParsed resets the counter; on an error the value stays and is sent again,
        // grown, at the next background event.
        personalPageLogic.updateProfile(updateUserDTO, false, isCompletion, new VolleyResponseListener() {

            @Override
            public void onResponseSuccess(String callType, String response) {
            }

            @Override
            public void onResponseParsed(String callType, Object response) {
                AppUsageManager.this.onUsageCommunicationSuccess();
            }

            @Override
            public void onResponseError(String callType, int httpResponseCode) {
            }
        });
    }
}
