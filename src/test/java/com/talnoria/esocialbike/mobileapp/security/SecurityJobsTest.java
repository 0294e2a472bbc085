/*
 * Drives the whole app from launch against a local backend, for a rider with one registered bike.
 * Each test starts a fresh backend and registers the rider in @Before, then launches the program
 * and taps through its screens. It checks both what the screens show and what the backend now
 * holds. The bike is either reachable over Bluetooth or cut off by turning the adapter off before
 * launch. The helpers at the end find views by their exact text, climb to the clickable row, send
 * raw touch events and read the siren's player by reflection. The backend is stopped in @After so
 * the next test can start one again.
 */
package com.talnoria.esocialbike.mobileapp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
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
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionEditAlertMessageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashListActionBottomSheetActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.BikeDataPart;
import stubs.backend.BikesPart;
import stubs.backend.SecurityPart;
import stubs.backend.SocialPart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The security jobs from the program's start, for a rider whose plus bike is registered: near the phone (the bike
 * stand-in), or not (the device's Bluetooth off): antitheft, alarm history, security settings, crash detection.
 */
@RunWith(NewProcessTestRunner.class)
public class SecurityJobsTest {

    /**
     * Upper bound for each wait until a given screen appears.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);
    /**
     * Its Bluetooth name links the backend's bike record, tracker reports, push data and the app's
     * list of bikes in alarm across these tests.
     */
    private static final Bike BIKE = new Bike("00:11:22:33:44:77");
    /** The crash message's part that the server writes, and how long the whole message may be. */
    private static final String CRASH_SETTINGS = "\"esbParam\":{\"crash\":{\"crashEnabled\":true,"
            + "\"baseCrashMsg\":\"Anna Rossi may have had a crash.\",\"maxLimitCrashMsg\":160}},";

    /**
     * One runner per test instance; it launches the app, advances its clock and reports the
     * current screen.
     */
    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private User rider;

    @Before
    public void registerARiderWithAPlusBike() throws Exception {
        // A fresh backend per test on the default port, so no state carries over between tests.
        backend = Backend.start(Backend.DEFAULT_PORT);
        // The profile is the complete field set followed by CRASH_SETTINGS, so the crash message's
        // base text and length limit come from the server.
        rider = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE + CRASH_SETTINGS);
        // Registers the one bike under BIKE's Bluetooth name. statusOfTheBike reads entry 0
        // because this is the rider's only bike.
        backend.addBike(rider.getUserId(), Map.of("btName", BIKE.getBluetoothName(), "bikeModel", "Urban Plus",
                "brandName", "Velo", "bikeNickname", "Saetta", "ebikePlusEnabled", true,
                "boardServices", List.of(1, 1, 1, 1)));
        // Runs before any launch, so every test's program starts with this rider stored.
        RegisteredUser.store(rider);
    }

    /** Starts the program to the main page with the bike not near (the device's Bluetooth off). */
    private void start() throws Exception {
        // Turned off before launch, so the program starts with no Bluetooth link to the bike.
        BluetoothAdapter.getDefaultAdapter().disable();
        program.launch();
        // program.screen() is the failure message, so a failed wait reports what was on screen.
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theRiderSavesThePhoneNumberThatAlarmsGoTo() throws Exception {
        start();
        // The drawer is opened from the main page, which start() leaves current.
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        settings.findViewById(R.id.security_setting).performClick();
        Activity security = program.runUntil(NewSecuritySettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), security instanceof NewSecuritySettingsActivity);

        ((View) textView(security, security.getString(R.string.security_settings_phone_number)).getParent()).performClick();
        // The row around the phone-number label was clicked just above; it is found by its
        // localized text, not by an id.
        Activity edit = program.runUntil(NewSecurityEditPhoneNumberActivity.class, AT_MOST);
        assertTrue(program.screen(), edit instanceof NewSecurityEditPhoneNumberActivity);
        ((TextView) edit.findViewById(R.id.security_phone_number)).setText("+39 333 1234567");
        // The confirm is a menu item, so it is clicked through the shadow's menu, not a view.
        shadowOf(edit).clickMenuItem(R.id.confirm_phone);
        // Two seconds lets the save reach the backend and the edit screen close.
        program.runFor(Duration.ofSeconds(2));

        // Identity, not type: the same settings screen comes back rather than a new one.
        assertTrue(program.screen(), program.current() == security);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(security).contains("+39 333 1234567"));

        // what the server now holds is what the screen shows the next time it opens
        security.finish();
        // Lets the finish take effect before the row is clicked again.
        program.runFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.security_setting).performClick();
        Activity again = program.runUntil(NewSecuritySettingsActivity.class, AT_MOST);
        // A new instance proves the number comes from a fresh load, not from the old screen's
        // views.
        assertTrue(program.screen(), again != security);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(again).contains("+39 333 1234567"));
    }

    @Test
    public void theBikeInAlarmSoundsTheSirenAndShowsWhereItIsUntilTheAntitheftGoesOff() throws Exception {
        // The bike is reachable before launch, and Bluetooth is left on, so the app can connect at
        // start.
        BikeOnTheDevice near = BikeOnTheDevice.ble(BIKE);
        program.launch();
        program.runUntil(BTConnectionManager::isBikeConnected);
        // Ten more seconds for the connection's setup to settle before the switch is used.
        program.runFor(Duration.ofSeconds(10));
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());
        Activity main = program.current();
        SwitchCompat antitheft = main.findViewById(R.id.antitheftSwitch);
        // A touch, not performClick, so the switch's own touch handling runs.
        tap(antitheft);
        program.runFor(Duration.ofSeconds(5));
        // The same state checked three ways: on the bike, on the switch and at the backend.
        assertTrue(program.screen(), BIKE.isAntitheftOn());
        assertTrue(antitheft.isChecked());
        assertEquals(true, statusOfTheBike().get("isAntitheftOn"));
        // the link's own listener takes the bike's notifications
        assertTrue(BikeConnectionLogic.getInstance().getBleService().getServiceListener() instanceof BikeConnectionLogic);

        // The bike itself reports the alarm over the link.
        near.alarm(true);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), siren().isPlaying());
        assertEquals(true, statusOfTheBike().get("isAlarmOn"));
        // the bike tab keeps the alarm and its turn-off, over the next status checks
        program.runFor(Duration.ofSeconds(35));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(main).contains("Remove the alarm"));
        assertTrue(program.screen(), siren().isPlaying());
        // the tracker sends where the bike is: the security screen shows it, the bike tab the alarm
        backend.part(SecurityPart.class).trackerReport(BIKE.getBluetoothName(), true, true, 45.47, 9.2,
                System.currentTimeMillis() / 1000);
        // Leaving the main page for the security screen is meant to keep the siren going.
        main.findViewById(R.id.home_button_security).performClick();
        Activity security = program.runUntil(SecurityActivity.class, AT_MOST);
        assertTrue(program.screen(), security instanceof SecurityActivity);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(security).containsAll(List.of("Velo Urban Plus", "Saetta")));
        assertTrue(program.screen(), siren().isPlaying()); // still sounding over another screen
        security.finish();
        // Identity check: finishing the security screen returns to the original main page.
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) == main);
        assertTrue(program.screen(), siren().isPlaying());

        // The second tap turns the antitheft off, which must also end the alarm.
        tap(antitheft);
        program.runFor(Duration.ofSeconds(5));
        // The antitheft and the alarm both end on the bike.
        assertFalse(program.screen(), BIKE.isAntitheftOn() || BIKE.isInAlarm());
        assertFalse(siren().isPlaying());
        // The stored alarm flag, the siren, the switch and the backend's status are all checked
        // after the turn-off.
        assertFalse(DiagnosticDataPreferences.get().isABikeInAlarm());
        assertFalse(antitheft.isChecked());
        assertEquals(false, statusOfTheBike().get("isAntitheftOn"));
        assertEquals(false, statusOfTheBike().get("isAlarmOn"));
    }

    @Test
    public void anAlarmThatTheCommandChainTakesIsKeptTooAndTheSecurityScreenLeavesTheSirenOn() throws Exception {
        // with its frame's serial at the server, the bike is read by the data logger's command chain, which then
        // takes the bike's notifications
        backend.part(BikesPart.class).bikesOf(rider.getUserId()).get(0).put("serialNumber", "FRAME-0077");
        // Made reachable before launch, as in the test above, but here the backend knows the
        // frame's serial.
        BikeOnTheDevice near = BikeOnTheDevice.ble(BIKE);
        program.launch();
        // Waits until the command chain, not BikeConnectionLogic, is the BLE service's listener;
        // the null check covers the time before the service exists.
        assertTrue(program.runUntil(() -> BikeConnectionLogic.getInstance().getBleService() != null
                && BikeConnectionLogic.getInstance().getBleService().getServiceListener() instanceof BleCommandChain));
        // the rider taps once the bike tab shows the bike connected and the chain has read it: its command list
        // stored and its first reading sent
        Activity main = program.current();
        assertTrue(program.screen(), program.runUntil(() -> ProgramRunner.visibleTexts(main).contains("Connected")
                && !backend.part(BikeDataPart.class).readings("FRAME-0077").isEmpty()));
        // A raw touch, as in the other switch tests.
        tap(main.findViewById(R.id.antitheftSwitch));
        program.runFor(Duration.ofSeconds(5));
        assertTrue(program.screen(), BIKE.isAntitheftOn());

        near.alarm(true);
        // The alarm runs for 35 s, long enough for status checks to pass while it lasts.
        program.runFor(Duration.ofSeconds(35));
        // The alarm is kept by Bluetooth name even though the command chain, not the connection
        // logic, took the notification.
        assertTrue(DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(BIKE.getBluetoothName()));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(main).contains("Remove the alarm"));
        main.findViewById(R.id.home_button_security).performClick();
        assertTrue(program.screen(), program.runUntil(SecurityActivity.class, AT_MOST) instanceof SecurityActivity);
        program.runFor(Duration.ofSeconds(2));
        // Opening the security screen must not silence the siren.
        assertTrue(program.screen(), siren().isPlaying());
    }

    @Test
    public void theSecurityScreenGoesOnCheckingTheBikeAfterTheServerWasOutOfReach() throws Exception {
        start();
        program.current().findViewById(R.id.home_button_security).performClick();
        Activity security = program.runUntil(SecurityActivity.class, AT_MOST);
        assertTrue(program.screen(), security instanceof SecurityActivity);
        // Lets the screen finish its first load while the server is still up.
        program.runFor(Duration.ofSeconds(2));
        // the next check (every 90 s) finds the server out of reach; meanwhile the tracker sends where the bike is
        backend.stop();
        // Ninety-five seconds is just over one 90 s period, so exactly one check falls while the
        // server is down.
        program.runFor(Duration.ofSeconds(95));
        // The server answers again, and the report arrives while the screen is still open.
        backend.listenAgain();
        backend.part(SecurityPart.class).trackerReport(BIKE.getBluetoothName(), true, true, 45.47, 9.2,
                System.currentTimeMillis() / 1000);
        // Another 95 s ensures at least one check runs after the server is back.
        program.runFor(Duration.ofSeconds(95));
        // The bike's nickname on screen shows that checking resumed after the failed one.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(security).contains("Saetta"));
    }

    @Test
    public void anAlarmAndItsEndPushedWhileTheAppIsInTheBackgroundAreBothKept() throws Exception {
        // the rider leaves the app; each push then posts a notification, the alarm's end after the first one
        start();
        // Closing the main page leaves the app in the background.
        program.current().finish();
        program.runFor(Duration.ofSeconds(2));
        // The messaging service is built directly, and pushes are handed to it, with no network
        // push involved.
        EsocialBikeGcmListenerService messaging = Robolectric.setupService(EsocialBikeGcmListenerService.class);
        // Type "7" adds the bike to the stored alarm list and starts the siren.
        messaging.onMessageReceived(alarmPush("7"));
        assertTrue(DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(BIKE.getBluetoothName()));
        assertTrue(siren().isPlaying());
        // Type "8" for the same bike removes it again; the test relies on the first push having
        // been kept.
        messaging.onMessageReceived(alarmPush("8"));
        assertFalse(DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(BIKE.getBluetoothName()));
    }

    /**
     * Builds a push payload with three data keys: its type, the bike's Bluetooth name and the text
     * shown.
     */
    private static RemoteMessage alarmPush(String type) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("btName", BIKE.getBluetoothName());
        data.putString("message", "Saetta");
        return new RemoteMessage(data);
    }

    /** The siren that the app plays. */
    private static MediaPlayer siren() throws Exception {
        // The field is private, so it is read by reflection; if it is renamed, this throws
        // NoSuchFieldException.
        Field player = MediaPlayerHelpers.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // Reads the player held by the helper's single instance for the test application.
        return (MediaPlayer) player.get(MediaPlayerHelpers.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theRiderTurnsTheAntitheftOnRemotelyFromTheBikeTab() throws Exception {
        start();
        Activity main = program.current();
        SwitchCompat antitheft = main.findViewById(R.id.antitheftSwitch);
        assertFalse(antitheft.isChecked());
        tap(antitheft);
        // Four seconds for the remote command to reach the backend and the switch to update.
        program.runFor(Duration.ofSeconds(4));

        assertTrue(antitheft.isChecked());
        // The switch must be usable again once the change is done.
        assertTrue(antitheft.isEnabled());
        assertEquals(true, statusOfTheBike().get("isAntitheftOn"));
    }

    @Test
    public void aRemoteAntitheftChangeIsRefusedWhileTheBikeIsInAlarm() throws Exception {
        SecurityPart security = backend.part(SecurityPart.class);
        // This report is sent before launch, so the app starts with the bike already in alarm.
        security.trackerReport(BIKE.getBluetoothName(), true, true, 45.46, 9.19, System.currentTimeMillis() / 1000);
        start();
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("Remove the alarm"));
        SwitchCompat antitheft = program.current().findViewById(R.id.antitheftSwitch);
        // Records the switch before the tap, whatever it shows.
        boolean shown = antitheft.isChecked();
        tap(antitheft);
        program.runFor(Duration.ofSeconds(1));
        // A dialog explains that the alarm must be removed first.
        assertTrue(program.screen(), dialogShows(program.current().getString(R.string.remote_antitheft_remove_alarm)));
        // The switch keeps the state it showed before the tap.
        assertEquals(shown, antitheft.isChecked());
        // The backend's antitheft state does not change.
        assertEquals(true, statusOfTheBike().get("isAntitheftOn"));
    }

    /** Whether the dialog on top shows the text. */
    private static boolean dialogShows(String text) {
        // Searches the view tree of the most recent dialog for a TextView whose whole text equals
        // the given text.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void theRiderFollowsAnAlarmFromTheHistoryToItsRoute() throws Exception {
        start();
        SecurityPart security = backend.part(SecurityPart.class);
        long start = 1_780_000_000L; // 2026-05-28
        // Three alarm reports at 0, 300 and 754 s, then one at 800 s with the second flag false.
        security.trackerReport(BIKE.getBluetoothName(), true, true, 45.4642, 9.1900, start);
        security.trackerReport(BIKE.getBluetoothName(), true, true, 45.4700, 9.2000, start + 300);
        security.trackerReport(BIKE.getBluetoothName(), true, true, 45.4800, 9.2100, start + 754);
        security.trackerReport(BIKE.getBluetoothName(), true, false, 45.4800, 9.2100, start + 800);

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
        // "0:12:34" is 754 s (12 × 60 + 34), the third report's offset from the first.
        assertTrue(program.screen(), texts.contains("0:12:34"));

        ((View) textView(history, "May 28").getParent()).performClick();
        // The row around the date was clicked just above.
        Activity route = program.runUntil(AlarmRouteDetailActivity.class, AT_MOST);
        assertTrue(program.screen(), route instanceof AlarmRouteDetailActivity);
        program.runFor(Duration.ofSeconds(2));
        texts = ProgramRunner.visibleTexts(route);
        // The route screen shows the same duration as the history row.
        assertTrue(program.screen(), texts.contains("0:12:34"));
        assertTrue(program.screen(), texts.containsAll(List.of("Velo Urban Plus", "Saetta")));
    }

    @Test
    public void theRiderAddsCrashContactsFromThePhoneAndTheAppUsersAndRemovesOne() throws Exception {
        User marco = RegisteredUser.register(backend, "marco@example.org",
                "\"firstname\":\"Marco\",\"surname\":\"Neri\",");
        backend.part(SocialPart.class).follow(marco.getUserId(), rider.getUserId()); // the tab lists who follows the rider
        start();
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach its
        // table.
        PhoneBook phoneBook = Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get();
        // Contacts are added after the provider is created, because its table exists only from
        // onCreate on.
        phoneBook.add("Luca", "Bianchi", "+39 345 000111");
        phoneBook.add("Sara", "Verdi", "+39 347 222333");
        Activity crash = openCrashDetectionSettings();
        crash.findViewById(R.id.contacts).performClick();
        Activity contacts = program.runUntil(CrashDetectionContactListActivity.class, AT_MOST);
        assertTrue(program.screen(), contacts instanceof CrashDetectionContactListActivity);

        // The order of adding sets the order the backend holds: two phone contacts, then one app
        // user at index 2.
        addContact(contacts, 1, "Luca Bianchi");
        addContact(contacts, 1, "Sara Verdi");
        addContact(contacts, 0, "Marco Neri");
        SecurityPart security = backend.part(SecurityPart.class);
        List<Map<String, Object>> held = security.crashContactsOf(rider.getUserId());
        assertEquals(3, held.size());
        assertEquals("PHONE", held.get(0).get("crashUserType"));
        // The stored number has the spaces dropped: "+39 345 000111" becomes "+39345000111".
        assertEquals("+39345000111", held.get(0).get("phoneNumber"));
        assertEquals("ESB", held.get(2).get("crashUserType"));
        // Adding an app user also files a support request, received by that user, with the rider
        // as supportUserId.
        assertEquals(rider.getUserId(), security.requestsReceivedBy(marco.getUserId()).get(0).get("supportUserId"));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(contacts).containsAll(
                List.of("Luca Bianchi", "Sara Verdi", "Marco Neri")));

        // Tapping a contact opens the bottom sheet of actions for it.
        tapRow(contacts, "Luca Bianchi");
        Activity actions = program.runUntil(CrashListActionBottomSheetActivity.class, AT_MOST);
        assertTrue(program.screen(), actions instanceof CrashListActionBottomSheetActivity);
        actions.findViewById(R.id.delete_from_list).performClick();
        // Deleting returns to the same list screen.
        assertTrue(program.screen(), program.runUntil(CrashDetectionContactListActivity.class, AT_MOST) == contacts);
        program.runFor(Duration.ofSeconds(2));
        held = security.crashContactsOf(rider.getUserId());
        assertEquals(2, held.size());
        // After the first contact is removed, the second phone contact moves to index 0.
        assertEquals("Sara Verdi", held.get(0).get("name"));
        assertFalse(program.screen(), ProgramRunner.visibleTexts(contacts).contains("Luca Bianchi"));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(contacts).contains("Sara Verdi"));
    }

    /** Adds a contact from a tab of the search screen (0 app users, 1 the phone's contacts), back to the list. */
    private void addContact(Activity contacts, int tab, String name) throws Exception {
        // Each call opens a fresh search screen.
        contacts.findViewById(R.id.add_user).performClick();
        Activity search = program.runUntil(CrashSearchUserActivity.class, AT_MOST);
        assertTrue(program.screen(), search instanceof CrashSearchUserActivity);
        ((TabLayout) search.findViewById(R.id.tabContainer)).getTabAt(tab).select();
        // One second for the chosen tab's list to load before its row is searched.
        program.runFor(Duration.ofSeconds(1));
        tapRow(search, name);
        // Choosing a row closes the search and returns to the same list instance.
        assertTrue(program.screen(), program.runUntil(CrashDetectionContactListActivity.class, AT_MOST) == contacts);
        program.runFor(Duration.ofSeconds(2));
    }

    @Test
    public void theRiderAcceptsOneReceivedRequestAndDeclinesAnother() throws Exception {
        start();
        // These users are registered after launch, so their requests come from the server when the
        // requests screen loads.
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
        // Both rows are found before any click, and the held views are used afterwards.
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
        // Only the accepted request remains, marked confirmed; the declined one is gone from the
        // server.
        assertEquals(1, held.size());
        assertEquals(marco.getUserId(), held.get(0).get("supportUserId"));
        assertEquals(true, held.get(0).get("confirmed"));
        assertFalse(program.screen(), ProgramRunner.visibleTexts(requests).contains("Giulia Gialli"));
    }

    @Test
    public void theCountdownPickerThatThePhoneTurnsUnderClosesAndOpensAgain() throws Exception {
        start();
        Activity crash = openCrashDetectionSettings();
        crash.findViewById(R.id.countdown_time).performClick();
        program.runFor(Duration.ofSeconds(1));
        // The picker is the latest dialog the shadow tracked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // rebuilt, the picker has lost the screen that its OK tells
        Activity turned = program.rotate(crash);
        program.runFor(Duration.ofSeconds(1));
        // After the turn, the old picker is no longer showing.
        assertFalse(program.screen(), ShadowDialog.getLatestDialog().isShowing());
        turned.findViewById(R.id.countdown_time).performClick();
        program.runFor(Duration.ofSeconds(1));
        // A new picker opens from the rebuilt screen.
        assertTrue(program.screen(), ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRiderWritesTheMessageThatACrashSends() throws Exception {
        start();
        Activity crash = openCrashDetectionSettings();
        crash.findViewById(R.id.alert_message).performClick();
        Activity edit = program.runUntil(CrashDetectionEditAlertMessageActivity.class, AT_MOST);
        assertTrue(program.screen(), edit instanceof CrashDetectionEditAlertMessageActivity);
        // The server's base text from CRASH_SETTINGS is shown above the rider's part.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(edit).contains("Anna Rossi may have had a crash."));
        ((TextView) edit.findViewById(R.id.custom_message)).setText("I ride the lake road, call Marco.");
        shadowOf(edit).clickMenuItem(R.id.action_confirm);
        // Confirming returns to the same crash settings screen.
        assertTrue(program.screen(), program.runUntil(CrashDetectionSettingsActivity.class, AT_MOST) == crash);
        // The backend holds only the rider's part, not the base text.
        assertEquals("I ride the lake road, call Marco.", backend.part(SecurityPart.class).crashMessageOf(rider.getUserId()));

        crash.findViewById(R.id.alert_message).performClick();
        Activity again = program.runUntil(CrashDetectionEditAlertMessageActivity.class, AT_MOST);
        // A new edit screen, so the texts come from a fresh load.
        assertTrue(program.screen(), again != edit);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(again).containsAll(
                List.of("Anna Rossi may have had a crash.", "I ride the lake road, call Marco.")));

        // an empty message is not sent
        ((TextView) again.findViewById(R.id.custom_message)).setText("");
        shadowOf(again).clickMenuItem(R.id.action_confirm);
        program.runFor(Duration.ofSeconds(1));
        // With an empty message the edit screen stays open.
        assertTrue(program.screen(), program.current() == again);
        // A toast with the empty-field text appears.
        assertEquals(again.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // The previous message is kept at the backend.
        assertEquals("I ride the lake road, call Marco.", backend.part(SecurityPart.class).crashMessageOf(rider.getUserId()));
    }

    private Activity openCrashDetectionSettings() throws Exception {
        // Needs the main page to be current, since openFromDrawer looks up the drawer there.
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        settings.findViewById(R.id.crash_detection).performClick();
        Activity crash = program.runUntil(CrashDetectionSettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), crash instanceof CrashDetectionSettingsActivity);
        return crash;
    }

    /** Taps the row of a list that shows the given text. */
    private void tapRow(Activity activity, String text) throws Exception {
        View row = rowWith(activity, text);
        // A missing row fails with the screen dump rather than a NullPointerException on the
        // click.
        assertTrue(program.screen(), row != null);
        row.performClick();
    }

    /** The nearest view around the text that a tap reaches: the list's row. */
    private static View rowWith(Activity activity, String text) {
        // Starts at the TextView whose whole text matches; null if none is found.
        View view = textView(activity, text);
        // Climbs parents until a view has a click listener or sits directly in a RecyclerView. For
        // example, a TextView inside an item layout of a RecyclerView stops at that layout. It
        // returns null if the top is reached without either.
        while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The bike's entry in what the backend answers for the rider's bikes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> statusOfTheBike() throws Exception {
        // The first entry is the bike added in @Before; the cast assumes the backend answers with
        // a list of maps.
        return ((List<Map<String, Object>>) backend.part(SecurityPart.class).statusOf(rider.getUserId())).get(0);
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        // Both events share one down time; the up is stamped 80 ms later, a short press rather
        // than a long one.
        long now = SystemClock.uptimeMillis();
        // Coordinates (1, 1) land inside the view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps an item of the main page's drawer, as a person does, and runs until its screen shows. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        // Must be called while the main page is current; elsewhere the drawer is not found.
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        // Runs the item's action as the menu does, with no drawer opening or animation.
        drawer.getMenu().performIdentifierAction(item, 0);
        // Waits for the screen that the item opens, up to AT_MOST.
        Activity shown = program.runUntil(screen, AT_MOST);
        assertTrue(program.screen(), screen.isInstance(shown));
        return shown;
    }

    private static TextView textView(Activity activity, String text) {
        // Searches the whole window, so text in any part of the screen matches.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the whole text by its characters, so styled text matches too, but
        // a substring does not.
        return ProgramRunner.find(view, TextView.class, found -> text.contentEquals(found.getText()));
    }
}
