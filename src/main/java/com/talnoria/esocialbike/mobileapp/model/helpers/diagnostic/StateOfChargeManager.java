/*
 * Keeps the latest bike battery state of charge in a lazily created singleton and pushes it to
 * registered listeners, with -1 meaning no valid reading. Each reading passed to
 * reportStateOfChargeReceived is compared with the one before it. For ZEG-branded settings,
 * reaching full or crossing the thirty or five percent marks produces a battery message. That
 * message becomes a system notification when the app is in the background, or a local broadcast
 * for in-app display otherwise. resetInstance clears both readings and carries the registered
 * listeners over to a fresh instance.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnStateOfChargeChangedListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StateOfChargeManager{

    /**
     * Replaced by resetInstance, so references kept from earlier getInstance calls can point at an
     * older instance.
     */
    private static StateOfChargeManager instance = null;

    /**
     * A value of -1 means no reading has arrived since creation or reset; in previousStateOfCharge
     * it makes the next reading count as the first one.
     */
    private int stateOfCharge = -1;
    private int previousStateOfCharge = -1;
    private List<OnStateOfChargeChangedListener> listeners = new ArrayList<>();

    /**
     * Sends the current value to every listener, or the read-failed callback while the value is
     * still -1, so a newly added listener learns the state at once.
     */
    private void notifyListeners() {
        for (int i = 0; i < listeners.size() ; i++) {
            if(stateOfCharge != -1) {
                listeners.get(i).onStateOfChargeChanged(stateOfCharge);
            } else {
                listeners.get(i).onStateOfChargeReadFailed();
            }
        }
    }

    /**
     * Picks the localized text for the message type; any other type leaves the body empty.
     */
    private void sendBatteryLevelMessage(int type) {
        String body = "";

        // 11 = full, 24 = thirty percent, 25 = five percent
        switch (type) {
            case 11:
                body = ApplicationSingleton.getApplication().getString(R.string.battery_level_full);
                break;
            case 24:
                body = ApplicationSingleton.getApplication().getString(R.string.battery_level_thirty);
                break;
            case 25:
                body = ApplicationSingleton.getApplication().getString(R.string.battery_level_five);
                break;
        }

        // In the background the user is told by notification, with the type kept as a string
        // extra; in the foreground a local broadcast carries the body and type for a screen to
        // show.
        if (LifecycleManager.get().isInBackground()) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("type", String.valueOf(type));

            ESocialBikeNotificationManager.getInstance().sendNotification(ApplicationSingleton.getApplication(), body, extras, 2);

        } else {
            Context context = ApplicationSingleton.getApplication();
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);

            Intent intent = new Intent("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_RESULT");

            if (body != null) {
                intent.putExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY", body);
                intent.putExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE", type);
            }

            bm.sendBroadcast(intent);
        }
    }

    private StateOfChargeManager() {
        //EMPTY
    }

    public static StateOfChargeManager getInstance() {
        if(instance == null) {
            instance = new StateOfChargeManager();
        }
        return instance;
    }

    /**
     * Duplicates are ignored, but every call notifies all listeners, not only the new one.
     */
    public void addOnStateOfChargeChangedListener (OnStateOfChargeChangedListener listener){
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    public void removeOnAssistLevelChangedListener (OnStateOfChargeChangedListener listener){
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Stores the reading, raises at most one battery message, then records it as the previous
     * reading and notifies listeners.
     */
    public void reportStateOfChargeReceived(int stateOfCharge) {
        this.stateOfCharge = stateOfCharge;

        if(ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {

            // With no earlier reading, any level at or below a threshold alerts: a first value of
            // 20 sends the thirty percent message, and a first value of 3 sends the five percent
            // one.
            if (this.previousStateOfCharge == -1) {
                if (this.stateOfCharge == 100) {
                    sendBatteryLevelMessage(11);
                } else if (this.stateOfCharge <= 5) {
                    sendBatteryLevelMessage(25);
                } else if (this.stateOfCharge <= 30) {
                    sendBatteryLevelMessage(24);
                }
            } else if (this.previousStateOfCharge != this.stateOfCharge) {
                if (this.stateOfCharge == 100) {
                    sendBatteryLevelMessage(11);
                } else if (this.stateOfCharge <= 5 && this.previousStateOfCharge > 5) {
                    sendBatteryLevelMessage(25);
                } else if (this.stateOfCharge <= 30 && this.previousStateOfCharge > 30) {
                    sendBatteryLevelMessage(24);
                }
            }
        }

        this.previousStateOfCharge = this.stateOfCharge;

        notifyListeners();
    }

    /**
     * Each re-added listener gets an immediate read-failed callback from
     * addOnStateOfChargeChangedListener, since the new instance starts at -1.
     */
    public void resetInstance() {
        List<OnStateOfChargeChangedListener> existingListeners = listeners;
        this.stateOfCharge = -1;
        this.previousStateOfCharge = -1;
        listeners = new ArrayList<>();
        instance = null;
        instance = getInstance();
        for (int i = 0; i < existingListeners.size(); i++) {
            instance.addOnStateOfChargeChangedListener(existingListeners.get(i));
        }
        // Runs on this replaced instance, whose listener list was emptied above.
        notifyListeners();
    }
}
