package com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: whether the app is in the foreground, which activity is shown,
 * and tells its listeners when the app comes to the foreground or goes to the background. get()
 * throws until with() has created the instance.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String ADD_BIKE_WIZARD_ACTIVITY =
            "com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity";
    private static final String CHANGE_BATTERY_FRAGMENT =
            "com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery.ChangeBatteryFragment";

    /**
     * Told when the app comes to the foreground (its first activity starts) and goes to the
     * background (its last activity stops).
     */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static LifecycleManager instance;

    private final List<Listener> listeners = new ArrayList<>();
    private int createdActivities;
    private int startedActivities;
    private Activity resumedActivity;
    private boolean securityFragmentAttached;
    private int changingConfigurations;

    private LifecycleManager() {
    }

    public static void with(Application application) {
        if (instance == null) {
            instance = new LifecycleManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static LifecycleManager get() {
        if (instance == null) {
            throw new ExceptionInInitializerError("Please first initialize the LifecycleManager");
        }
        return instance;
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * @return true while no activity of the app is started
     */
    public boolean isInBackground() {
        return startedActivities == 0;
    }

    /**
     * @return true when an activity of the app already exists
     */
    public boolean isAlreadyActive() {
        return createdActivities > 0;
    }

    public boolean isAddBikeWizardActivityVisible() {
        return resumedActivity != null && ADD_BIKE_WIZARD_ACTIVITY.equals(resumedActivity.getClass().getName());
    }

    /**
     * @return true when the shown activity shows the battery change
     */
    public boolean isChangeBatteryActivityVisible() {
        if (resumedActivity == null) {
            return false;
        }
        for (Fragment fragment : resumedActivity.getFragmentManager().getFragments()) {
            if (CHANGE_BATTERY_FRAGMENT.equals(fragment.getClass().getName()) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public void setSecurityFragmentAttached(boolean securityFragmentAttached) {
        this.securityFragmentAttached = securityFragmentAttached;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (changingConfigurations > 0) {
            changingConfigurations--;
            return;
        }
        startedActivities++;
        if (startedActivities == 1) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            changingConfigurations++;
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities--;
    }
}
