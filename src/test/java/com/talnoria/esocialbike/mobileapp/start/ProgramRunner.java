package com.talnoria.esocialbike.mobileapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app as its user does: from the launcher activity that the manifest names, through the Application
 * class, following each activity that the app starts. A person's part is only what a person does on a phone:
 * granting the permissions asked for, tapping, typing.
 */
public final class ProgramRunner {

    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
            "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE"};

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The activity that started each activity, for the result that it hands back. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** The activities paused and stopped, under another one or finished, as on a device. */
    private final Set<Activity> stopped = new HashSet<>();
    private Activity current;

    /** How long, in real time, a wait for work on the app's own threads or a stand-in's may last: a busy machine's. */
    private static final Duration REAL_TIME_BOUND = Duration.ofMinutes(2);

    /** Grants the permissions (as the user does on the system dialog) and starts the launcher activity. */
    public Activity launch() throws ClassNotFoundException {
        shadowOf(application).grantPermissions(PERMISSIONS);
        // the device plays any sound the app gives it, an hour long: Robolectric's restart of a looping sound (the
        // siren) doubles its playback events each round, which soon floods the main looper
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        installProviders();
        bindable(BleService.class);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ResolveInfo launcher = application.getPackageManager().resolveActivity(main, 0);
        main.setClassName(application, launcher.activityInfo.name);
        return start(main);
    }

    /** Creates the content providers that the manifest declares, as Android does when it starts the app. */
    @SuppressWarnings("unchecked")
    private void installProviders() throws ClassNotFoundException {
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android creates a service that the app binds and hands over its binder; here it is made ready for the bind. */
    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(application, type);
        Service service = Robolectric.setupService(type);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity caller = current;
        if (caller != null && !stopped.contains(caller)) { // the one under the new activity pauses, then stops
            controllerOf(caller).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        if (caller != null && stopped.add(caller)) {
            controllerOf(caller).stop();
        }
        current = controller.get();
        callers.put(current, caller);
        return current;
    }

    /**
     * Lets the app run for the given time of its clock, on the main looper and its background threads, and
     * follows every activity that it starts; returns the activity on top.
     */
    public Activity runFor(Duration duration) throws ClassNotFoundException {
        long steps = duration.toMillis() / 100;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long i = 0; i < steps; i++) {
            long end = SystemClock.uptimeMillis() + 100;
            // message by message, so that an activity that the app starts is created before the main looper's next
            // message (a backend's answer that came meanwhile), as on a device
            for (Duration at; !(at = main.getNextScheduledTaskTime()).isZero() && at.toMillis() <= end; ) {
                main.runOneTask();
                followActivities();
            }
            main.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
            followActivities();
            try {
                Thread.sleep(20); // the answers of the backend arrive on other threads
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current;
    }

    /** Creates each activity that the app has started and shows again the one under each that has finished. */
    private void followActivities() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                start(next);
            }
        }
        backFromFinished();
    }

    /** The real time (of System.nanoTime) until which a wait for the app's or a stand-in's threads may last. */
    public static long deadline() {
        return System.nanoTime() + REAL_TIME_BOUND.toNanos();
    }

    /**
     * Runs in steps of 100 ms of the app's clock until the state is reached, for at most the real-time bound;
     * answers whether it was reached.
     */
    public boolean runUntil(BooleanSupplier reached) throws ClassNotFoundException {
        for (long end = deadline(); !reached.getAsBoolean() && System.nanoTime() < end; ) {
            runFor(Duration.ofMillis(100));
        }
        return reached.getAsBoolean();
    }

    /**
     * When the activity on top has finished, the one under it shows again, as on a device: it gets the result
     * that the finished one set, if it started it for a result, and is resumed. A finished activity is paused,
     * stopped and destroyed.
     */
    private void backFromFinished() {
        while (current != null && current.isFinishing()) {
            Activity finished = current;
            stop(controllerOf(finished));
            Activity caller = callers.remove(finished);
            if (caller != null && !caller.isFinishing()) {
                try {
                    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: no result goes back
                }
            }
            current = caller; // one that finished on this result hands its own result on, in the next turn
            for (int i = started.size() - 1; i >= 0 && current == null; i--) {
                if (!started.get(i).get().isFinishing()) {
                    current = started.get(i).get();
                }
            }
            if (current != null && !current.isFinishing() && stopped.remove(current)) {
                controllerOf(current).restart().resume();
            }
        }
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                stop(controller);
                controller.destroy();
            }
        }
    }

    /** Pauses and stops the activity, unless it is stopped already. */
    private void stop(ActivityController<? extends Activity> controller) {
        if (stopped.add(controller.get())) {
            controller.pause().stop();
        }
    }

    /** Turns the phone: Android destroys the activity and makes it again from its saved state; returns the new one. */
    public Activity rotate(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        controller.recreate();
        callers.put(controller.get(), callers.remove(activity));
        if (current == activity) {
            current = controller.get();
        }
        return controller.get();
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        return started.stream().filter(controller -> controller.get() == activity).findFirst().orElseThrow();
    }

    /**
     * Runs until an activity of the given class is on top: for the given time of the app's clock, and past it while
     * the real-time bound has not passed (the answer that brings it may come from another thread).
     */
    public Activity runUntil(Class<? extends Activity> type, Duration atMost) throws ClassNotFoundException {
        long end = deadline();
        for (long waited = 0; (waited < atMost.toMillis() || System.nanoTime() < end) && !type.isInstance(current);
                waited += 500) {
            runFor(Duration.ofMillis(500));
        }
        return current;
    }

    public Activity current() {
        return current;
    }

    /** What a person sees: the activity on top and the texts shown on its screen. */
    public String screen() {
        StringBuilder out = new StringBuilder("[screen] " + current.getClass().getSimpleName());
        if (current.getTitle() != null) {
            out.append(" \"").append(current.getTitle()).append('"');
        }
        for (String text : visibleTexts(current)) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    /** The first view of the type, depth first from the view itself, that passes the test; null when none does. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type, depth first from the view itself; null when there is none. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, any -> true);
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
