/*
 * End-to-end tests of the app's bike link. Each test sets up a Bike object and makes it reachable
 * over BLE or the classic serial link through BikeOnTheDevice. It then calls
 * startSignedInWithTheBike, which registers a user and the bike at the Backend, stores the login,
 * launches the program and waits until BTConnectionManager reports a connection. ProgramRunner
 * then runs the program for set times or until a condition holds. The tests check three places:
 * the texts visible on the current screen, what the backend's BikeDataPart received, and the state
 * the Bike object now holds. JUnit makes a new instance per test, so program and bike are fresh
 * each time, and a backend is started before and stopped after every test.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.ramotion.fluidslider.FluidSlider;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadStateOfHealthBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.FlavorSettings;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewDiagnosticActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.BikeSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.MotorSetupActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.BikeDataPart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The bike link's jobs from the program's start: the user's registered bike is near the phone (the bike stand-in),
 * the main page finds it, connects and shows what it reads from it, and the data logger sends what it reads.
 */
@RunWith(NewProcessTestRunner.class)
public class BikeLinkTest {

    /**
     * Sent as realbikeserial by registerBike, and the key under which the backend files readings
     * and logs; error logs are filed under the bike's Bluetooth name instead.
     */
    private static final String SERIAL = "FRAME-0001";

    private final ProgramRunner program = new ProgramRunner();
    /**
     * Built from a Bluetooth address string; each test changes this object and then reads its
     * state back to see what the app wrote to it.
     */
    private final Bike bike = new Bike("00:11:22:33:44:55");
    private Backend backend;

    /**
     * Runs before every test, on the same default port each time; registerBike reads the port back
     * from the backend rather than assuming it.
     */
    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    /**
     * JUnit runs this even when the test fails, so the next test's start finds the port released
     * by this stop.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A BLE connection must show its state and a live value on the main page. The bike is made
     * reachable before startSignedInWithTheBike, because that method waits for the connection.
     */
    @Test
    public void theMainPageConnectsToTheBlePlusBikeAndShowsItsLiveData() throws Exception {
        BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(5));

        // program.screen() is passed to each assertion as its failure message, so a failing check
        // prints what was on the screen.
        List<String> shown = ProgramRunner.visibleTexts(program.current());
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());
        assertTrue(program.screen(), shown.contains("Connected"));
        // The assist level the bike reports before any test sets it; the cockpit test changes it
        // to 4 and looks for "AL 4".
        assertTrue(program.screen(), shown.contains("AL 2"));
        // This is the bike object's own registered flag, separate from the registration at the
        // backend that registerBike performs.
        assertTrue(bike.isRegistered());
    }

    /**
     * The classic serial link must authenticate, set the bike's clock, and get its live data to
     * the backend.
     */
    @Test
    public void theMainPageConnectsToTheClassicBikeAndReadsIt() throws Exception {
        // The bike is given the same authentication message constant the app uses, so the
        // serial-port handshake can succeed.
        BikeOnTheDevice.classic(bike, CommandManager.AUTHENTICATION_MESSAGE); // the key the app holds
        // Start time in whole seconds, for comparing with the clock the app writes to the bike.
        long started = System.currentTimeMillis() / 1000;
        startSignedInWithTheBike(); // authenticated on the bike's serial port
        program.runFor(Duration.ofSeconds(5));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("Connected"));
        // the command thread's first writes, each after the link's pauses: the bike's clock is set
        program.runUntil(() -> bike.getClock().getTime() != 0);
        // The clock may be at most 24 × 3600 = 86400 s behind the start. A clock left at an early
        // default fails, while one set to a recent time passes.
        assertTrue(bike.getClock().getTime() / 1000 > started - 24 * 3600);
        BikeDataPart data = backend.part(BikeDataPart.class);
        // The readings reach the backend asynchronously, so the test waits for the first one
        // before reading index 0.
        program.runUntil(() -> !data.readings(SERIAL).isEmpty());
        Map<?, ?> live = (Map<?, ?>) data.readings(SERIAL).get(0).get("liveData"); // read over the serial port
        // Backend numbers come out as BigDecimal. BigDecimal.equals also compares scale, so soc
        // must arrive as the integer 80, while packVoltage goes through doubleValue with a 0.001
        // tolerance.
        assertEquals(new BigDecimal(80), live.get("soc"));
        assertEquals(39.0, ((BigDecimal) live.get("packVoltage")).doubleValue(), 1e-3);
    }

    /**
     * Over BLE, the app must write both the UTC seconds and the clock, and must follow an assist
     * level changed on the bike.
     */
    @Test
    public void theAssistLevelSetOnTheBikeShowsOnTheCockpitAndTheClockIsSet() throws Exception {
        BikeOnTheDevice.ble(bike);
        long started = System.currentTimeMillis() / 1000;
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(5));
        // The UTC time written must be within 120 s of the test's start.
        assertTrue(Math.abs(bike.getUtcTime() - started) < 120);
        assertTrue(bike.getClock().getTime() / 1000 > started - 24 * 3600);

        bike.setAssistLevel(4);
        // The 15 s run gives the app time to read the assist level again and refresh the cockpit.
        program.runFor(Duration.ofSeconds(15));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("AL 4"));
    }

    @Test
    public void theTrackersNotificationsShowOnTheBikeTab() throws Exception {
        // The handle is kept so that the test can switch antitheft and alarm on the device side
        // later.
        BikeOnTheDevice onTheDevice = BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(3));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("Antitheft off"));

        onTheDevice.antitheft(true); // switched on at the bike
        program.runFor(Duration.ofSeconds(3));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("Antitheft on"));

        onTheDevice.alarm(true); // the bike is moved
        program.runFor(Duration.ofSeconds(3));
        // The alarm is checked in the user's current bike model rather than on the screen.
        assertTrue(UserSingleton.get().getCurrentBike().isInAlarm());
    }

    @Test
    public void aBatteryAlertAndAPushMessageShowOnTheScreenInFront() throws Exception {
        // the battery alerts are the ZEG brand build's (flavor_settings.json): the test runs with that setting
        Field zeg = FlavorSettings.class.getDeclaredField("brandZEG");
        // brandZEG is not reachable from outside FlavorSettings, so reflection opens it and sets
        // it on the settings object the application holds. This happens before the program starts,
        // so the logic that reads it sees true.
        zeg.setAccessible(true);
        zeg.setBoolean(ApplicationSingleton.getApplication().getSettings(), true);
        // With a charge of 25 set before connecting, the first reading is expected to raise the
        // battery_level_thirty message.
        bike.setStateOfCharge(25);
        BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(5));
        assertEquals(program.current().getString(R.string.battery_level_thirty), shownMessage());

        // a follow request, pushed while the app is open; then one without a message, which shows nothing
        EsocialBikeGcmListenerService messaging = Robolectric.setupService(EsocialBikeGcmListenerService.class);
        messaging.onMessageReceived(push("Marco Bianchi wants to follow you"));
        program.runFor(Duration.ofSeconds(1));
        assertEquals("Marco Bianchi wants to follow you", shownMessage());
        // The toast count before the message-less push; an unchanged count afterwards proves no
        // toast was shown for it.
        int shown = ShadowToast.shownToastCount();
        messaging.onMessageReceived(push(null));
        program.runFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /**
     * Builds a push with fixed type and cid values; only the message varies, and passing null
     * stores a null message in the bundle.
     */
    private static RemoteMessage push(String message) {
        Bundle data = new Bundle();
        data.putString("type", "17");
        data.putString("cid", "42");
        data.putString("message", message);
        return new RemoteMessage(data);
    }

    /** The text of the message that the screen in front shows last. */
    private static String shownMessage() {
        // Takes the first TextView inside the latest toast's view; if no toast has been shown,
        // getLatestToast gives nothing to read and the call fails.
        return ProgramRunner.find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }

    @Test
    public void theDataLoggerSendsTheBikesLogAndReadings() throws Exception {
        // Each log record is 19 bytes. Only the first byte differs, numbered 1 to 3, so each
        // record's position can be found in the uploaded events.
        byte[] record = new byte[19];
        for (int i = 0; i < 3; i++) {
            record[0] = (byte) (i + 1);
            bike.log(record);
        }
        BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        BikeDataPart data = backend.part(BikeDataPart.class);
        // the logger sends the logs it keeps every 15 s of the phone's own clock
        program.runUntil(() -> !data.logs(SERIAL).isEmpty());

        List<Map<String, Object>> logs = data.logs(SERIAL);
        // All three records arrive in a single upload.
        assertEquals(1, logs.size());
        List<?> events = (List<?>) logs.get(0).get("events");
        // The events hold 3 leading values and then 19 per record: 3 + 3 × 19 = 60. Record n's
        // first byte therefore sits at 3 + (n − 1) × 19, which is 3, 22 and 41.
        assertEquals(3 + 3 * 19, events.size());
        assertEquals(List.of(new BigDecimal(1), new BigDecimal(2), new BigDecimal(3)),
                List.of(events.get(3), events.get(3 + 19), events.get(3 + 2 * 19)));
        // The upload's dimension is the record length, 19.
        assertEquals(new BigDecimal(19), logs.get(0).get("dimension"));
        assertEquals(3, bike.getLogRecordsDownloaded());
        Map<?, ?> live = (Map<?, ?>) data.readings(SERIAL).get(0).get("liveData");
        assertEquals(new BigDecimal(80), live.get("soc"));
        assertEquals(39.0, ((BigDecimal) live.get("packVoltage")).doubleValue(), 1e-3);

        // a record logged since is downloaded at a next pass, alone, and reaches the backend
        record[0] = 4;
        bike.log(record);
        // An upload of exactly 3 + 19 = 22 events holds one record, which shows that only the new
        // record was downloaded and not the earlier three again.
        program.runUntil(() -> data.logs(SERIAL).stream().anyMatch(log -> ((List<?>) log.get("events")).size() == 3 + 19));
        logs = data.logs(SERIAL);
        assertEquals(4, bike.getLogRecordsDownloaded());
        List<?> later = logs.stream().map(log -> (List<?>) log.get("events")).filter(log -> log.size() == 3 + 19)
                .findFirst().orElseThrow(() -> new AssertionError(data.logs(SERIAL)));
        assertEquals(new BigDecimal(4), later.get(3));
        // At least two readings, one from each logger pass.
        assertTrue(data.readings(SERIAL).size() >= 2);
    }

    @Test
    public void aBikeLostInTheMiddleOfAPollSendsTheBluetoothErrorLog() throws Exception {
        BikeOnTheDevice onTheDevice = BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        // The bike must leave while the data logger is in the middle of its command chain, not
        // between passes, so the test waits for that state.
        program.runUntil(() -> DataLoggerLogic.get().isExecutingCommandChain());
        assertTrue(DataLoggerLogic.get().isExecutingCommandChain());
        onTheDevice.away();
        program.runFor(Duration.ofSeconds(5));

        assertFalse(BTConnectionManager.isBikeConnected());
        List<byte[]> errorLogs = backend.part(BikeDataPart.class).errorLogs(bike.getBluetoothName());
        // Exactly one error log, filed under the bike's Bluetooth name, and its text names the
        // disconnection.
        assertEquals(1, errorLogs.size());
        assertTrue(new String(errorLogs.get(0), StandardCharsets.UTF_8).contains("DISCONNECTED"));
    }

    @Test
    public void theBluetoothErrorLogHasEachAnswerUnderItsColumn() throws Exception {
        // LinkedHashMap keeps the entries in the order the commands were logged, which fixes the
        // row order of the log.
        Map<String, BluetoothCommandLogEntity> entries = new LinkedHashMap<>();
        ReadStateOfHealthBleCommand health = new ReadStateOfHealthBleCommand();
        // The steps mirror one command's life in a pass. The response is recorded only after
        // addResponse gave the command its answer, and the error is attached before the log is
        // checked and sent.
        BluetoothCommandLogManager.getInstance().addLogEntry(entries, health); // as the command chain logs a pass
        health.addResponse(new byte[]{95});
        BluetoothCommandLogManager.getInstance().setBluetoothLogResponse(entries, health);
        BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", -1, entries, health);
        BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(bike.getBluetoothName(), entries);
        BikeDataPart data = backend.part(BikeDataPart.class);
        program.runUntil(() -> !data.errorLogs(bike.getBluetoothName()).isEmpty());

        // columns: command, its bytes, the answer as read, the answer's bytes, the error
        String log = new String(data.errorLogs(bike.getBluetoothName()).get(0), StandardCharsets.UTF_8);
        // Each field is quoted and separated by semicolons. 0x5B is the request, and the parsed 95
        // shows as 95.0. 95 written in hex is 5F, and each hex byte is followed by a space.
        assertTrue(log, log.contains("\"READ_STATE_OF_HEALTH\";\"5B \";\"95.0\";\"5F \";\"DISCONNECTED Code:-1\""));
    }

    @Test
    public void diagnosticsShowTheBikesAnswersOnTheirThreePages() throws Exception {
        // A charge of 64 makes the first diagnostic page distinguishable from the default of 80.
        bike.setStateOfCharge(64);
        BikeOnTheDevice onTheDevice = BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(25)); // two polls: the readings are sent, the diagnostic record kept
        program.runUntil(() -> !backend.part(BikeDataPart.class).readings(SERIAL).isEmpty());
        // With the bike away before the diagnostics open, the values checked below can only come
        // from what was read and stored earlier.
        onTheDevice.away();
        program.runFor(Duration.ofSeconds(3));
        program.current().findViewById(R.id.home_button_diagnostic).performClick();
        Activity diagnostic = program.runUntil(NewDiagnosticActivity.class, Duration.ofSeconds(5));
        program.runFor(Duration.ofSeconds(2));

        // what the bike last answered, as the backend keeps it: charge, voltage (mV), health; the tracker board's
        // report; the bike's name, model, firmware and battery
        String[][] pages = {{"64", "39000 mV", "95"}, {"Backup battery full", "GPS available", "Sensor active"},
                {bike.getBluetoothName(), "City 500", "2.5", "Talcell ESB500"}};
        ViewPager pager = diagnostic.findViewById(R.id.vpPager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            // Passing false turns off the smooth scroll, so the page is current at once.
            pager.setCurrentItem(page, false); // the person swipes
            program.runFor(Duration.ofSeconds(1));
            assertTrue(program.screen(), ProgramRunner.visibleTexts(diagnostic).containsAll(List.of(pages[page])));
        }
    }

    @Test
    public void theMotorSetupWritesEachLevelsThrustAndTheDefaultsToTheBike() throws Exception {
        bike.setSpeed(0); // the setup is written only to a bike standing still
        // The first list is the current thrust per level and the second the factory defaults,
        // which the default button later restores.
        bike.setThrustFactors(List.of(30, 50, 80), List.of(35, 60, 90));
        BikeOnTheDevice.ble(bike);
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(12));
        // The setup needs the bike's values read first, including its speed.
        program.runUntil(() -> !backend.part(BikeDataPart.class).readings(SERIAL).isEmpty()); // the bike is read
        Activity settings = openBikeSettings();
        settings.findViewById(R.id.motor_setup).performClick();
        Activity setup = program.runUntil(MotorSetupActivity.class, Duration.ofSeconds(5));
        program.runFor(Duration.ofSeconds(1));
        // Only the second level changes, so the write must give 30, 65, 80.
        slideSecondLevelTo65(setup);
        setup.findViewById(R.id.save_motor_setup).performClick();
        program.runFor(Duration.ofSeconds(3));
        assertEquals(List.of(30, 65, 80), bike.getThrustFactors());
        // The setup closes only after the bike confirmed the values.
        assertTrue(setup.isFinishing()); // the bike confirmed the values sent

        // the factory's defaults, confirmed
        settings.findViewById(R.id.motor_setup).performClick();
        program.runFor(Duration.ofSeconds(1));
        setup = program.current();
        setup.findViewById(R.id.default_motor_setup).performClick();
        program.runFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(3));
        assertEquals(List.of(35, 60, 90), bike.getThrustFactors());
        assertTrue(setup.isFinishing());
    }

    /**
     * The bike's own default speed is not zero, so the app must refuse the write and show the
     * speed warning.
     */
    @Test
    public void theMotorSetupIsNotWrittenWhileTheBikeMoves() throws Exception {
        BikeOnTheDevice.ble(bike); // riding at 18.5 km/h
        startSignedInWithTheBike();
        program.runFor(Duration.ofSeconds(12));
        program.runUntil(() -> !backend.part(BikeDataPart.class).readings(SERIAL).isEmpty()); // the bike is read
        openBikeSettings().findViewById(R.id.motor_setup).performClick();
        Activity setup = program.runUntil(MotorSetupActivity.class, Duration.ofSeconds(5));
        program.runFor(Duration.ofSeconds(1));
        slideSecondLevelTo65(setup);
        setup.findViewById(R.id.save_motor_setup).performClick();
        program.runFor(Duration.ofSeconds(3));

        // The warning is read from the latest dialog's standard message view.
        assertEquals(setup.getString(R.string.motor_tuning_speed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(List.of(30, 50, 80), bike.getThrustFactors());
        // The setup stays open after the refusal.
        assertFalse(setup.isFinishing());
    }

    /** Opens the drawer's settings and their bike settings row, as the person taps them. */
    private Activity openBikeSettings() throws Exception {
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        // performIdentifierAction runs the menu item's action as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_settings, 0);
        program.runUntil(NewSettingsActivity.class, Duration.ofSeconds(5)).findViewById(R.id.bike_settings).performClick();
        return program.runUntil(BikeSettingsActivity.class, Duration.ofSeconds(5));
    }

    /** The person unlocks the second assist level and slides it to 65. */
    private static void slideSecondLevelTo65(Activity setup) {
        RecyclerView levels = setup.findViewById(R.id.assist_levels);
        // findViewByPosition returns only a row that is already laid out, so the earlier
        // one-second run is needed before this call.
        View second = levels.getLayoutManager().findViewByPosition(1);
        second.findViewById(R.id.lock_root).performClick();
        FluidSlider slider = second.findViewById(R.id.fluidSlider);
        // The touch lands at 65.5% of the track inside the paddings. For example, with a width of
        // 400 and paddings of 20 each, x = 20 + 0.655 × 360 = 255.8.
        float x = slider.getPaddingLeft() + 0.655f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        // A down and an up at the same point make a tap; the y of 1 only has to fall inside the
        // slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Registers rider@example.org with the bike, stores the login and starts the program, which connects to the bike
     * by itself; returns once the bike is connected.
     */
    private void startSignedInWithTheBike() throws Exception {
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        // The bike is registered before the login is stored and the program launched, so the
        // program finds it on the account from its first start.
        registerBike(login);
        RegisteredUser.store(login);
        program.launch();
        // runUntil returns once the connection is up, so every caller starts from a connected bike
        // on the main page.
        program.runUntil(BTConnectionManager::isBikeConnected);
        assertTrue(program.screen(), program.current() instanceof MainPageActivity);
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());
    }

    /** Registers the bike to the user at the backend, as the app's add-bike wizard sends it (signed). */
    private void registerBike(User login) throws Exception {
        String url = "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/bikeInsert";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The tokens are computed with the app's own signing over this method and URL, with the
        // user's id and API key. Each token becomes a request header, so the URL sent must stay
        // the same string that was signed.
        Map<String, String> tokens = VolleyRestHelper.getInstance()
                .getAuthorizationTokens("POST", url, login.getUserId(), login.getApiKey());
        tokens.forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            // The JSON body is built by string concatenation, pairing the bike's Bluetooth name
            // with SERIAL so that later uploads under either key belong to this user.
            out.write(("{\"userid\":\"" + login.getUserId() + "\",\"bluetoothname\":\"" + bike.getBluetoothName()
                    + "\",\"realbikeserial\":\"" + SERIAL + "\",\"bikemodel\":\"City 500\",\"boardServices\":[1,1,1,1]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than 200 means the backend refused the bike or the signature.
        assertEquals(200, connection.getResponseCode());
    }
}
