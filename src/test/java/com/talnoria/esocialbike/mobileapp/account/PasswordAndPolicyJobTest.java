/*
 * Drives the app end to end against a stub backend that is started on Backend.DEFAULT_PORT before
 * each test and stopped after it. A ProgramRunner launches the program, advances it for a set time
 * or waits for a given screen. Each test seeds the backend with a registered user or a published
 * privacy policy, walks the screens by taps, then checks the dialog text and what the backend
 * recorded. AT_MOST, confirm and dialogMessage come from RegisterJobTest, so their waiting and
 * dialog checks apply here as well.
 */
package com.talnoria.esocialbike.mobileapp.account;

import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.AT_MOST;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.confirm;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.PasswordRequestActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.backend.AccountPart;
import stubs.backend.Backend;

/**
 * The forgotten password from the sign-in screen, and the privacy policy and terms: read on the sign-in screen,
 * accepted when the backend holds a policy that the signed-in user has not accepted yet.
 */
@RunWith(NewProcessTestRunner.class)
public class PasswordAndPolicyJobTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own runner with
     * nothing carried over.
     */
    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Started before each test and stopped after it, so the fixed port is free again for the
        // next test's backend.
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aPersonAsksForAPasswordResetMailAfterAnEmptyAndAnUnknownEmail() throws Exception {
        // Gives the backend an account under the known email; the unknown address used below has
        // none.
        RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        Activity login = signInScreen();
        login.findViewById(R.id.loginButton).performClick();
        // Lets the sign-in screen react to the first tap before the forgot-password link is
        // tapped.
        program.runFor(Duration.ofSeconds(1));
        login.findViewById(R.id.forgotPassword).performClick();
        Activity request = program.runUntil(PasswordRequestActivity.class, AT_MOST);
        assertTrue(program.screen(), request instanceof PasswordRequestActivity);
        Button send = button(request.getWindow().getDecorView(), request.getString(R.string.button_send));

        // With the email field still empty, the screen answers with a dialog of its own.
        send.performClick();
        assertEquals(request.getString(R.string.forgot_password_empty_email), dialogMessage());
        sendFor(request, send, "nobody@example.org");
        assertEquals(request.getString(R.string.forgot_password_mex_ko), dialogMessage());
        // Neither the empty email nor the unknown one led the backend to record a mail.
        assertTrue(backend.part(AccountPart.class).passwordMails().isEmpty());

        sendFor(request, send, RegisteredUser.EMAIL);
        assertEquals(request.getString(R.string.forgot_password_mex_ok), dialogMessage());
        // Exactly one mail, to the registered email, so the two earlier refusals added nothing.
        assertEquals(List.of(RegisteredUser.EMAIL), backend.part(AccountPart.class).passwordMails());
    }

    @Test
    public void thePrivacyPolicyIsReadOnTheSignInScreen() throws Exception {
        backend.part(AccountPart.class).publishPrivacyPolicy("Policy 2: rides are kept for a year.");
        Activity login = signInScreen();
        login.findViewById(R.id.termsConditionPrivacyAlert).performClick();
        Activity policy = program.runUntil(NewPrivacyPolicyActivity.class, AT_MOST);
        assertTrue(program.screen(), policy instanceof NewPrivacyPolicyActivity);
        // Gives the policy screen time to fetch the text from the backend before the WebView is
        // read.
        program.runFor(Duration.ofSeconds(1));
        WebView page = ProgramRunner.find(policy.getWindow().getDecorView(), WebView.class);
        // The text published above reaches loadDataWithBaseURL unchanged, so the screen shows the
        // backend's current policy.
        assertEquals("Policy 2: rides are kept for a year.", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aNewPolicyIsAcceptedWithTheTermsOnTheNextStart() throws Exception {
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        // Stored on the device, so the launch starts signed in as this user.
        RegisteredUser.store(login);
        AccountPart account = backend.part(AccountPart.class);
        // A policy this user has not accepted yet, which is what sends the start to the terms
        // screen.
        account.publishPrivacyPolicy("Policy 2: rides are kept for a year.");
        Activity splash = program.launch();
        Activity terms = program.runUntil(TermsConsentActivity.class, AT_MOST);
        assertTrue(program.screen(), terms instanceof TermsConsentActivity);

        // the mandatory consents first: until both are given the confirm stays off
        terms.findViewById(R.id.privacy_policy_switch).performClick();
        // Waits for the switch to update the toolbar before checking that confirm is still off
        // with only one of the two consents given.
        program.runFor(Duration.ofMillis(500));
        assertFalse(shadowOf(terms).getOptionsMenu().findItem(R.id.action_confirm).isEnabled());
        terms.findViewById(R.id.terms_and_condition_switch).performClick();
        // Only the second optional setting is turned on, so below privacyPolicyFlag2 is TRUE and
        // privacyPolicyFlag1 stays FALSE.
        terms.findViewById(R.id.optional_setting_two_switch).performClick();
        confirm(terms);
        program.runFor(Duration.ofSeconds(1));
        assertTrue(terms.isFinishing()); // its result goes back to the screen that started it

        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
        // Confirming the terms makes the backend mark the new policy as accepted for this user.
        assertTrue(account.acceptedPrivacyPolicy(login.getUserId()));
        Map<String, Object> user = account.user(login.getUserId());
        assertEquals(Boolean.FALSE, user.get("privacyPolicyFlag1"));
        assertEquals(Boolean.TRUE, user.get("privacyPolicyFlag2"));
    }

    private Activity signInScreen() throws Exception {
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), login instanceof NewLoginActivity);
        return login;
    }

    /**
     * Types the email, taps Send and waits two seconds, which is enough for the backend's answer
     * to raise the dialog that dialogMessage then reads.
     */
    private void sendFor(Activity request, Button send, String email) throws Exception {
        ((TextView) request.findViewById(R.id.requestEmail)).setText(email);
        send.performClick();
        program.runFor(Duration.ofSeconds(2));
    }

    private static Button button(View view, String text) {
        // contentEquals compares against whatever CharSequence getText returns, so a styled label
        // still matches a plain String.
        return ProgramRunner.find(view, Button.class, button -> text.contentEquals(button.getText()));
    }
}
