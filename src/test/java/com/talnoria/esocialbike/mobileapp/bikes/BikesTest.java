package com.talnoria.esocialbike.mobileapp.bikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeDetailsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikePassportActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeStatisticsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.BikesPart;

/**
 * The bikes jobs from the program's start: a user whose bikes a shop registered, with Bluetooth off (no bike
 * near), looks at them, changes them and removes them; the maker's catalogue, bikes and warranties are put into
 * the backend stand-in as its operator does.
 */
@RunWith(NewProcessTestRunner.class)
public class BikesTest {

    private static final Duration AT_MOST = Duration.ofSeconds(15);
    /** A 1x1 PNG, the models' pictures. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final long PURCHASED = 1_600_000_000L;

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private BikesPart bikes;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        bikes = backend.part(BikesPart.class);
        bikes.addModel(7, "Talnoria", "Urban 500", Map.of("frame", "Aluminium", "size", "28 in", "type", "City",
                "motor", "Mid 250 W", "battery", "500 Wh", "frameColour", "Blue"), PNG);
        bikes.addModel(7, "Talnoria", "Trekking 600", Map.of("frame", "Carbon", "type", "Trekking",
                "battery", "625 Wh"), PNG);
        bikes.addBike("ESB_A1B2C3D4E5F6", "SN-1001", "BAT-1001", "Urban 500");
        bikes.addBike("ESB_0A1B2C3D4E5F", "SN-1002", "BAT-1002", "Trekking 600");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theBikesProfilePassportAndStatisticsShowWhatTheServerHolds() throws Exception {
        String bikeId = startWithBikes("ESB_A1B2C3D4E5F6").get(0);
        bikes.recordRide(bikeId, 4, 100, 200, 5, 60);
        bikes.recordRide(bikeId, 6, 150, 100, 6, 70);
        Activity details = openBikeDetails();

        details.findViewById(R.id.bike_details_profile).performClick();
        Activity profile = program.runUntil(BikeProfileActivity.class, AT_MOST);
        assertTrue(program.screen(), profile instanceof BikeProfileActivity);
        List<String> texts = ProgramRunner.visibleTexts(profile);
        assertTrue(program.screen(), texts.containsAll(List.of("Urban 500", "Aluminium", "28 in", "Mid 250 W", "500 Wh")));

        details.findViewById(R.id.bike_details_passport).performClick();
        Activity passport = program.runUntil(BikePassportActivity.class, AT_MOST);
        assertTrue(program.screen(), passport instanceof BikePassportActivity);
        texts = ProgramRunner.visibleTexts(passport);
        assertTrue(program.screen(), texts.containsAll(List.of("SN-1001", "Urban 500", "Aluminium", "Blue", "Anna Rossi")));
        // the download is the passport's signed link, opened by the phone's browser
        passport.findViewById(R.id.bike_passport_download).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        HttpURLConnection browser = (HttpURLConnection) new URL(download.getData().toString()).openConnection();
        assertEquals(200, browser.getResponseCode());
        String document = new String(browser.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(document, document.contains("\"owner\":\"Anna Rossi\"") && document.contains("\"serialNumber\":\"SN-1001\""));

        details.findViewById(R.id.bike_details_statistics).performClick();
        Activity statistics = program.runUntil(BikeStatisticsActivity.class, AT_MOST);
        assertTrue(program.screen(), statistics instanceof BikeStatisticsActivity);
        program.runFor(Duration.ofSeconds(2));
        // 4 km at 5 m/s and 6 km at 6 m/s: 5.6 m/s on average, a km in 2 min 58 s
        texts = ProgramRunner.visibleTexts(statistics);
        assertTrue(program.screen(), texts.containsAll(List.of("Urban 500", "02:58 min/km", "20.2 km/h", "21.6 km/h",
                "130 W", "150 W", "140 W", "200 W")));
    }

    /**
     * Registers the user with a complete profile and the given bikes of the maker (the last one current), stores
     * the login, switches Bluetooth off and starts the program to its main page; returns the bikes' ids.
     */
    private List<String> startWithBikes(String... btNames) throws Exception {
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        List<String> ids = new java.util.ArrayList<>();
        for (String btName : btNames) {
            ids.add(bikes.registerBike(login.getUserId(), btName, PURCHASED));
        }
        RegisteredUser.store(login);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        program.launch();
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
        program.runFor(Duration.ofSeconds(2));
        return ids;
    }

    /** Taps the bike tab's info button. */
    private Activity openBikeDetails() throws Exception {
        program.current().findViewById(R.id.home_button_info).performClick();
        Activity details = program.runUntil(BikeDetailsActivity.class, AT_MOST);
        assertTrue(program.screen(), details instanceof BikeDetailsActivity);
        return details;
    }
}
