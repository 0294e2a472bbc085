package com.talnoria.esocialbike.mobileapp.account;

import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.AT_MOST;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.confirm;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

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

import stubs.backend.AccountPart;
import stubs.backend.Backend;

/**
 * Sign-in with Facebook from the sign-in screen: Facebook's own sign-in is the host's part (FacebookOnTheHost),
 * the app does the rest against the backend stand-in.
 */
@RunWith(NewProcessTestRunner.class)
public class FacebookSignInJobTest {

    private static final String FACEBOOK_ID = "100042";
    private static final String EMAIL = "carla.neri@example.org";

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private FacebookOnTheHost facebook;

    @Before
    public void start() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        facebook = new FacebookOnTheHost(FacebookOnTheHost.profile(FACEBOOK_ID, "Carla", "Neri", EMAIL, "03/14/1985"));
    }

    @After
    public void stop() {
        facebook.stop();
        backend.stop();
    }

    @Test
    public void aPersonWithAnAccountSignsInWithFacebookStraightToTheMainPage() throws Exception {
        String userId = registerWithFacebook();
        Activity login = signInWithFacebook();
        Activity main = program.runUntil(MainPageActivity.class, AT_MOST);
        assertTrue(program.screen(), main instanceof MainPageActivity);
        assertTrue(login.isFinishing());
        assertEquals(userId, UserSingleton.get().getUser().getUserId());
        assertEquals("Carla Neri", UserSingleton.get().getUser().getUsernameToShow());
        assertEquals("fb", new UserDAO().getLoginType());
    }

    @Test
    public void aPersonNewHereSignsInWithFacebookAndCompletesTheProfile() throws Exception {
        Activity login = signInWithFacebook();

        // no account has the Facebook id yet: the terms, then the information that completes the profile
        Activity terms = program.runUntil(TermsConsentActivity.class, AT_MOST);
        assertTrue(program.screen(), terms instanceof TermsConsentActivity);
        terms.findViewById(R.id.privacy_policy_switch).performClick();
        terms.findViewById(R.id.terms_and_condition_switch).performClick();
        confirm(terms);
        program.runFor(Duration.ofSeconds(1));
        assertTrue(terms.isFinishing()); // its result goes back to the screen that started it

        Activity complete = program.runUntil(CompleteInformationActivity.class, AT_MOST);
        assertTrue(program.screen(), complete instanceof CompleteInformationActivity);
        assertEquals("Carla", text(complete, R.id.editName));
        assertEquals(EMAIL, text(complete, R.id.editEmail));
        confirm(complete);
        program.runFor(Duration.ofSeconds(2));
        // the email Facebook gave is confirmed with the code mailed to it
        RegisterJobTest.typeCode(program, backend.part(AccountPart.class).mailedCode(EMAIL));
        program.runFor(Duration.ofSeconds(2));
        assertTrue(complete.isFinishing()); // its result goes back to the screen that started it

        // the main page opens, and for a new user with no bike goes on to add one
        Activity shown = program.runUntil(AddBikeWizardActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof AddBikeWizardActivity);
        String userId = UserSingleton.get().getUser().getUserId();
        assertEquals("fb", new UserDAO().getLoginType());
        Map<String, Object> user = backend.part(AccountPart.class).user(userId);
        assertEquals(FACEBOOK_ID, user.get("fbId"));
        assertEquals("Carla", user.get("firstname"));
        assertEquals("Neri", user.get("surname"));
        assertEquals("1985-03-14", user.get("birthday"));
        assertEquals(EMAIL, user.get("contactEmail"));
    }

    /** From the program's start: the sign-in screen's Facebook button, and the sign-in on Facebook's page. */
    private Activity signInWithFacebook() throws Exception {
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), login instanceof NewLoginActivity);
        login.findViewById(R.id.login_button_facebook).performClick();
        program.runFor(Duration.ofSeconds(1));
        FacebookOnTheHost.signIn(ApplicationSingleton.getApplication().getCallbackManager(), FACEBOOK_ID);
        return login;
    }

    /**
     * An account made earlier with Facebook, its profile completed and the policy accepted, as the app's requests
     * leave it; returns its user id.
     */
    private String registerWithFacebook() throws Exception {
        JsonObject answer = post("user_loginFb", "{\"fbId\":\"" + FACEBOOK_ID + "\",\"name\":\"Carla\",\"surname\":\"Neri\","
                + "\"email\":\"" + EMAIL + "\"}", null);
        JsonObject user = answer.getAsJsonObject("user");
        post("update_user", "{\"userId\":\"" + user.get("userId").getAsString() + "\",\"fbId\":\"" + FACEBOOK_ID
                + "\",\"height\":168,\"weight\":57,\"contactEmail\":\"" + EMAIL + "\",\"privacyPolicyFlag1\":false}",
                new String[] {user.get("userId").getAsString(), answer.get("apikey").getAsString()});
        return user.get("userId").getAsString();
    }

    /** A POST to the backend as the app sends it, signed with the user id and api key given (when given). */
    private JsonObject post(String endpoint, String json, String[] signer) throws Exception {
        String url = "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/" + endpoint;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (signer != null) {
            for (Map.Entry<String, String> header : VolleyRestHelper.getInstance()
                    .getAuthorizationTokens("POST", url, signer[0], signer[1]).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
