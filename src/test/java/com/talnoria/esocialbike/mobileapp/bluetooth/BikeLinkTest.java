package com.talnoria.esocialbike.mobileapp.bluetooth;

import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubs.backend.Backend;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The bike link's jobs from the program's start: the user's registered bike is near the phone (the bike stand-in),
 * the main page finds it, connects and shows what it reads from it.
 */
@RunWith(NewProcessTestRunner.class)
public class BikeLinkTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theMainPageConnectsToTheBlePlusBikeAndShowsItsLiveData() throws Exception {
        Bike bike = new Bike(ADDRESS);
        BikeOnTheDevice.ble(bike);
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        registerBike(login, bike, "FRAME-0001");
        RegisteredUser.store(login);
        program.launch();
        for (int i = 0; i < 40 && !BTConnectionManager.isBikeConnected(); i++) {
            program.runFor(Duration.ofSeconds(1));
        }
        program.runFor(Duration.ofSeconds(20));
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());
        assertTrue(bike.isRegistered());
        assertTrue(bike.getClock().getTime() > 0);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(program.current()).contains("AL 2"));
    }

    /** Registers the bike to the user at the backend, as the app's add-bike wizard sends it (signed). */
    private void registerBike(User login, Bike bike, String serial) throws Exception {
        String url = "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/bikeInsert";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        Map<String, String> tokens = VolleyRestHelper.getInstance()
                .getAuthorizationTokens("POST", url, login.getUserId(), login.getApiKey());
        tokens.forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userid\":\"" + login.getUserId() + "\",\"bluetoothname\":\"" + bike.getBluetoothName()
                    + "\",\"realbikeserial\":\"" + serial + "\",\"bikemodel\":\"City 500\",\"boardServices\":[1,1,1,1]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("bikeInsert: " + connection.getResponseCode());
        }
    }
}
