package com.talnoria.esocialbike.mobileapp.account;

import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.AT_MOST;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.confirm;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.returnResult;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
    public void aPersonNewHereSignsInWithFacebookAndCompletesTheProfile() throws Exception {
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), login instanceof NewLoginActivity);
        login.findViewById(R.id.login_button_facebook).performClick();
        program.runFor(Duration.ofSeconds(1));
        FacebookOnTheHost.signIn(ApplicationSingleton.getApplication().getCallbackManager(), FACEBOOK_ID);

        // no account has the Facebook id yet: the terms, then the information that completes the profile
        Activity terms = program.runUntil(TermsConsentActivity.class, AT_MOST);
        assertTrue(program.screen(), terms instanceof TermsConsentActivity);
        terms.findViewById(R.id.privacy_policy_switch).performClick();
        terms.findViewById(R.id.terms_and_condition_switch).performClick();
        confirm(terms);
        program.runFor(Duration.ofSeconds(1));
        returnResult(login, terms);

        Activity complete = program.runUntil(CompleteInformationActivity.class, AT_MOST);
        assertTrue(program.screen(), complete instanceof CompleteInformationActivity);
        assertEquals("Carla", text(complete, R.id.editName));
        assertEquals(EMAIL, text(complete, R.id.editEmail));
        confirm(complete);
        program.runFor(Duration.ofSeconds(2));
        // the email Facebook gave is confirmed with the code mailed to it
        RegisterJobTest.typeCode(program, backend.part(AccountPart.class).mailedCode(EMAIL));
        program.runFor(Duration.ofSeconds(2));
        returnResult(login, complete);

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
}
