package com.talnoria.esocialbike.mobileapp.start;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.backend.Backend;

/**
 * A user registered at the backend stand-in over HTTP, as the app's registration sends it, and the login that the
 * app stores after a sign-in with email and password.
 */
public final class RegisteredUser {

    public static final String EMAIL = "rider@example.org";
    public static final String PASSWORD = "Secret-1";
    public static final String PROFILE = "\"firstname\":\"Anna\",\"surname\":\"Rossi\",\"height\":170,";
    public static final String COMPLETE = PROFILE + "\"weight\":60,\"contactEmail\":\"" + EMAIL + "\",";

    private RegisteredUser() {
    }

    /**
     * Registers the email at the backend with the given profile fields (JSON members, each followed by a comma)
     * and {@link #PASSWORD}; returns the login that the app keeps after signing in: the user id and api key that
     * the backend gave, the email and password (the hash that the app sends for the typed password).
     */
    public static User register(Backend backend, String email, String profile) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/user_register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String password = CryptingUtility.cryptString(PASSWORD);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{" + profile + "\"email\":\"" + email + "\",\"password\":\"" + password
                    + "\",\"acceptPolicy\":true}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(
                new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        User login = new User();
        login.setUserId(answer.get("id").getAsString());
        login.setApiKey(answer.get("apikey").getAsString());
        login.setEmail(email);
        login.setPassword(password);
        return login;
    }

    /** Stores the login as the app does after a sign-in with email and password. */
    public static void store(User login) {
        new UserDAO().setLoginInfo(login, "eb");
    }

    /**
     * Registers {@link #EMAIL} with a complete profile, stores its login and starts the program to its main page,
     * as a user who signed in earlier finds it; returns the login.
     */
    public static User startSignedIn(ProgramRunner program, Backend backend) throws Exception {
        User login = register(backend, EMAIL, COMPLETE);
        start(program, login);
        return login;
    }

    /**
     * Stores the login and starts the program to its main page, as the user who signed in earlier finds it;
     * returns the main page.
     */
    public static MainPageActivity start(ProgramRunner program, User login) throws Exception {
        store(login);
        program.launch();
        Activity shown = program.runUntil(MainPageActivity.class, Duration.ofSeconds(15));
        if (!(shown instanceof MainPageActivity)) {
            throw new AssertionError(program.screen());
        }
        return (MainPageActivity) shown;
    }
}
