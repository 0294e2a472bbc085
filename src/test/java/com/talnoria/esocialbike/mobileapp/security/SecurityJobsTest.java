package com.talnoria.esocialbike.mobileapp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.AlarmRouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityHistoryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecurityEditPhoneNumberActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionContactListActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashListActionBottomSheetActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.SecurityPart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The security jobs from the program's start, for a rider whose plus bike is registered: near the phone (the bike
 * stand-in), or not (the device's Bluetooth off): antitheft, alarm history, security settings, crash detection.
 */
@RunWith(NewProcessTestRunner.class)
public class SecurityJobsTest {

    private static final Duration AT_MOST = Duration.ofSeconds(15);
    private static final Bike BIKE = new Bike("00:11:22:33:44:77");

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private User rider;

    @Before
    public void registerARiderWithAPlusBike() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        rider = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        backend.addBike(rider.getUserId(), Map.of("btName", BIKE.getBluetoothName(), "bikeModel", "Urban Plus",
                "ebikePlusEnabled", true, "boardServices", List.of(1, 1, 1, 1)));
        RegisteredUser.store(rider);
    }

    /** Starts the program to the main page with the bike not near (the device's Bluetooth off). */
    private void start() throws Exception {
        BluetoothAdapter.getDefaultAdapter().disable();
        program.launch();
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theRiderSavesThePhoneNumberThatAlarmsGoTo() throws Exception {
        start();
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        settings.findViewById(R.id.security_setting).performClick();
        Activity security = program.runUntil(NewSecuritySettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), security instanceof NewSecuritySettingsActivity);

        ((View) textView(security, security.getString(R.string.security_settings_phone_number)).getParent()).performClick();
        Activity edit = program.runUntil(NewSecurityEditPhoneNumberActivity.class, AT_MOST);
        assertTrue(program.screen(), edit instanceof NewSecurityEditPhoneNumberActivity);
        ((TextView) edit.findViewById(R.id.security_phone_number)).setText("+39 333 1234567");
        shadowOf(edit).clickMenuItem(R.id.confirm_phone);
        program.runFor(Duration.ofSeconds(2));

        assertTrue(program.screen(), program.current() == security);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(security).contains("+39 333 1234567"));

        // what the server now holds is what the screen shows the next time it opens
        security.finish();
        program.runFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.security_setting).performClick();
        Activity again = program.runUntil(NewSecuritySettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), again != security);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(again).contains("+39 333 1234567"));
    }

    @Test
    public void theAntitheftGoesOnThroughTheBikeLink() throws Exception {
        BikeOnTheDevice.ble(BIKE);
        program.launch();
        for (int i = 0; i < 40 && !BTConnectionManager.isBikeConnected(); i++) {
            program.runFor(Duration.ofSeconds(1));
        }
        program.runFor(Duration.ofSeconds(10));
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());
        Activity main = program.current();
        SwitchCompat antitheft = main.findViewById(R.id.antitheftSwitch);
        tap(antitheft);
        program.runFor(Duration.ofSeconds(5));
        assertTrue(program.screen(), BIKE.isAntitheftOn());
        assertTrue(antitheft.isChecked());
        assertEquals(true, statusOfTheBike().get("isAntitheftOn"));
    }

    @Test
    public void theRiderTurnsTheAntitheftOnRemotelyFromTheBikeTab() throws Exception {
        start();
        Activity main = program.current();
        SwitchCompat antitheft = main.findViewById(R.id.antitheftSwitch);
        assertFalse(antitheft.isChecked());
        tap(antitheft);
        program.runFor(Duration.ofSeconds(4));

        assertTrue(antitheft.isChecked());
        assertTrue(antitheft.isEnabled());
        assertEquals(true, statusOfTheBike().get("isAntitheftOn"));
    }

    @Test
    public void theRiderFollowsAnAlarmFromTheHistoryToItsRoute() throws Exception {
        start();
        SecurityPart security = backend.part(SecurityPart.class);
        long start = 1_780_000_000L; // 2026-05-28
        security.trackerReport("ESB-PLUS-7", true, true, 45.4642, 9.1900, start);
        security.trackerReport("ESB-PLUS-7", true, true, 45.4700, 9.2000, start + 300);
        security.trackerReport("ESB-PLUS-7", true, true, 45.4800, 9.2100, start + 754);
        security.trackerReport("ESB-PLUS-7", true, false, 45.4800, 9.2100, start + 800);

        program.current().findViewById(R.id.home_button_security).performClick();
        Activity securityScreen = program.runUntil(SecurityActivity.class, AT_MOST);
        assertTrue(program.screen(), securityScreen instanceof SecurityActivity);
        securityScreen.findViewById(R.id.routeHistoryIcon).performClick();
        Activity history = program.runUntil(SecurityHistoryActivity.class, AT_MOST);
        assertTrue(program.screen(), history instanceof SecurityHistoryActivity);
        program.runFor(Duration.ofSeconds(2));
        List<String> texts = ProgramRunner.visibleTexts(history);
        assertTrue(program.screen(), texts.contains("2026"));
        assertTrue(program.screen(), texts.contains("May 28"));
        assertTrue(program.screen(), texts.contains("0:12:34"));

        ((View) textView(history, "May 28").getParent()).performClick();
        Activity route = program.runUntil(AlarmRouteDetailActivity.class, AT_MOST);
        assertTrue(program.screen(), route instanceof AlarmRouteDetailActivity);
        program.runFor(Duration.ofSeconds(2));
        texts = ProgramRunner.visibleTexts(route);
        assertTrue(program.screen(), texts.contains("0:12:34"));
        assertTrue(program.screen(), texts.contains("Urban Plus"));
    }

    @Test
    public void theRiderAddsAPhoneContactForCrashesAndRemovesIt() throws Exception {
        start();
        PhoneBook phoneBook = Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get();
        phoneBook.add("Luca", "Bianchi", "+39 345 000111");
        phoneBook.add("Sara", "Verdi", "+39 347 222333");
        Activity crash = openCrashDetectionSettings();
        crash.findViewById(R.id.contacts).performClick();
        Activity contacts = program.runUntil(CrashDetectionContactListActivity.class, AT_MOST);
        assertTrue(program.screen(), contacts instanceof CrashDetectionContactListActivity);

        addPhoneContact(contacts, "Luca Bianchi");
        addPhoneContact(contacts, "Sara Verdi");
        SecurityPart security = backend.part(SecurityPart.class);
        List<Map<String, Object>> held = security.crashContactsOf(rider.getUserId());
        assertEquals(2, held.size());
        assertEquals("PHONE", held.get(0).get("crashUserType"));
        assertEquals("+39345000111", held.get(0).get("phoneNumber"));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(contacts).containsAll(List.of("Luca Bianchi", "Sara Verdi")));

        tapRow(contacts, "Luca Bianchi");
        Activity actions = program.runUntil(CrashListActionBottomSheetActivity.class, AT_MOST);
        assertTrue(program.screen(), actions instanceof CrashListActionBottomSheetActivity);
        actions.findViewById(R.id.delete_from_list).performClick();
        assertTrue(program.screen(), program.runUntil(CrashDetectionContactListActivity.class, AT_MOST) == contacts);
        program.runFor(Duration.ofSeconds(2));
        held = security.crashContactsOf(rider.getUserId());
        assertEquals(1, held.size());
        assertEquals("Sara Verdi", held.get(0).get("name"));
        assertFalse(program.screen(), ProgramRunner.visibleTexts(contacts).contains("Luca Bianchi"));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(contacts).contains("Sara Verdi"));
    }

    /** Adds a contact of the phone from the search screen's phone tab, back to the contact list. */
    private void addPhoneContact(Activity contacts, String name) throws Exception {
        contacts.findViewById(R.id.add_user).performClick();
        Activity search = program.runUntil(CrashSearchUserActivity.class, AT_MOST);
        assertTrue(program.screen(), search instanceof CrashSearchUserActivity);
        ((TabLayout) search.findViewById(R.id.tabContainer)).getTabAt(1).select();
        program.runFor(Duration.ofSeconds(1));
        tapRow(search, name);
        assertTrue(program.screen(), program.runUntil(CrashDetectionContactListActivity.class, AT_MOST) == contacts);
        program.runFor(Duration.ofSeconds(2));
    }

    @Test
    public void theRiderAcceptsOneReceivedRequestAndDeclinesAnother() throws Exception {
        start();
        User marco = RegisteredUser.register(backend, "marco@example.org",
                "\"firstname\":\"Marco\",\"surname\":\"Neri\",");
        User giulia = RegisteredUser.register(backend, "giulia@example.org",
                "\"firstname\":\"Giulia\",\"surname\":\"Gialli\",");
        SecurityPart security = backend.part(SecurityPart.class);
        security.requestSupport(marco.getUserId(), rider.getUserId());
        security.requestSupport(giulia.getUserId(), rider.getUserId());

        Activity crash = openCrashDetectionSettings();
        crash.findViewById(R.id.received_requests).performClick();
        Activity requests = program.runUntil(CrashDetectionReceivedRequestsActivity.class, AT_MOST);
        assertTrue(program.screen(), requests instanceof CrashDetectionReceivedRequestsActivity);
        program.runFor(Duration.ofSeconds(2));
        View marcoRow = rowWith(requests, "Marco Neri");
        View giuliaRow = rowWith(requests, "Giulia Gialli");
        assertTrue(program.screen(), marcoRow != null && giuliaRow != null);

        marcoRow.findViewById(R.id.confirm_icon).performClick();
        program.runFor(Duration.ofSeconds(2));
        giuliaRow.findViewById(R.id.delete_icon).performClick();
        program.runFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(2));

        List<Map<String, Object>> held = security.requestsReceivedBy(rider.getUserId());
        assertEquals(1, held.size());
        assertEquals(marco.getUserId(), held.get(0).get("supportUserId"));
        assertEquals(true, held.get(0).get("confirmed"));
        assertFalse(program.screen(), ProgramRunner.visibleTexts(requests).contains("Giulia Gialli"));
    }

    private Activity openCrashDetectionSettings() throws Exception {
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        settings.findViewById(R.id.crash_detection).performClick();
        Activity crash = program.runUntil(CrashDetectionSettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), crash instanceof CrashDetectionSettingsActivity);
        return crash;
    }

    /** Taps the row of a list that shows the given text. */
    private void tapRow(Activity activity, String text) throws Exception {
        View row = rowWith(activity, text);
        assertTrue(program.screen(), row != null);
        row.performClick();
    }

    /** The nearest view around the text that a tap reaches: the list's row. */
    private static View rowWith(Activity activity, String text) {
        View view = textView(activity, text);
        while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The bike's entry in what the backend answers for the rider's bikes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> statusOfTheBike() throws Exception {
        return ((List<Map<String, Object>>) backend.part(SecurityPart.class).statusOf(rider.getUserId())).get(0);
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps an item of the main page's drawer, as a person does, and runs until its screen shows. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        drawer.getMenu().performIdentifierAction(item, 0);
        Activity shown = program.runUntil(screen, AT_MOST);
        assertTrue(program.screen(), screen.isInstance(shown));
        return shown;
    }

    private static TextView textView(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
