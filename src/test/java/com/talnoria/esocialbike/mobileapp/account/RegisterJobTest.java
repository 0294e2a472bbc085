/*
 * Walks registration with an email end to end against a stub backend started for each test: the
 * form's checks, the server's refusals, the mailed code, the terms, the profile completion and the
 * screen reached afterwards. It also covers the completion asked of a stored user whose profile
 * lacks data. Each step waits on the program with runFor or runUntil. Dialogs are read through
 * Robolectric's shadows after the main looper has been idled. AT_MOST, dialogMessage, confirm,
 * typeCode and text are static so the other account tests can reuse them; typeCode also has an
 * instance form bound to this test's runner.
 */
package com.talnoria.esocialbike.mobileapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewRegisterActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import stubs.backend.AccountPart;
import stubs.backend.Backend;

/**
 * Registration with an email from the sign-in screen: the form, the code mailed to the email, the terms, the
 * information that completes the profile, and the main page.
 */
@RunWith(NewProcessTestRunner.class)
public class RegisterJobTest {

    /**
     * The longest time runUntil waits for a screen; the other account tests share it.
     */
    static final Duration AT_MOST = Duration.ofSeconds(15);
    /**
     * No account exists under this email when a test starts, unlike RegisteredUser.EMAIL.
     */
    private static final String EMAIL = "new.rider@example.org";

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
    public void aPersonRegistersWithEmailConfirmsTheCodeAcceptsTheTermsAndCompletesTheProfile() throws Exception {
        Activity register = openRegisterForm();
        fillRegisterForm(register, EMAIL, "Pedal-77", "Pedal-77");
        register.findViewById(R.id.registerButton).performClick();
        // Two seconds for the register call to reach the backend, which records the mailed code,
        // and for the code dialog to open.
        program.runFor(Duration.ofSeconds(2));

        // the code mailed to the email, typed into the dialog
        String code = backend.part(AccountPart.class).mailedCode(EMAIL);
        assertNotNull(code);
        typeCode(code);
        Activity terms = program.runUntil(TermsConsentActivity.class, AT_MOST);
        assertTrue(program.screen(), terms instanceof TermsConsentActivity);
        terms.findViewById(R.id.privacy_policy_switch).performClick();
        terms.findViewById(R.id.terms_and_condition_switch).performClick();
        // Only optional setting one is turned on, so the backend later shows privacyPolicyFlag1
        // TRUE and privacyPolicyFlag2 FALSE.
        terms.findViewById(R.id.optional_setting_one_switch).performClick();
        confirm(terms);
        assertTrue(terms.isFinishing()); // its result goes back to the screen that started it

        Activity complete = program.runUntil(CompleteInformationActivity.class, AT_MOST);
        assertTrue(program.screen(), complete instanceof CompleteInformationActivity);
        // The email given at registration is carried over into the completion form.
        assertEquals(EMAIL, text(complete, R.id.editEmail));
        ((TextView) complete.findViewById(R.id.editName)).setText("Bruno");
        ((TextView) complete.findViewById(R.id.editSurname)).setText("Verdi");
        // DatePickerDialog months start at zero, so month 4 is May and the backend stores
        // 1988-05-21.
        pickDate(complete, 1988, 4, 21);
        confirm(complete);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(complete.isFinishing()); // its result goes back to the screen that started it

        // the main page opens, and for a new user with no bike goes on to add one
        Activity shown = program.runUntil(AddBikeWizardActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof AddBikeWizardActivity);
        // The display name joins the first name and the surname with a space.
        assertEquals("Bruno Verdi", UserSingleton.get().getUser().getUsernameToShow());
        // The login is stored on the device, so the user counts as logged in from now on.
        assertTrue(new UserDAO().isLoggedUser());
        // the backend holds the account with its profile and the terms chosen
        Map<String, Object> user = backend.part(AccountPart.class).user(UserSingleton.get().getUser().getUserId());
        assertEquals("Bruno", user.get("firstname"));
        assertEquals("Verdi", user.get("surname"));
        assertEquals(EMAIL, user.get("contactEmail"));
        assertEquals("1988-05-21", user.get("birthday"));
        assertEquals(Boolean.TRUE, user.get("privacyPolicyFlag1"));
        assertEquals(Boolean.FALSE, user.get("privacyPolicyFlag2"));
    }

    @Test
    public void theFormAndTheServerAnswerAMistypedFormATakenEmailAndAWrongCode() throws Exception {
        // Creates an account under RegisteredUser.EMAIL for the taken-email case below.
        RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        Activity register = openRegisterForm();
        View button = register.findViewById(R.id.registerButton);
        fillRegisterForm(register, "rider-at-example.org", "Pedal-77", "Pedal-77");
        // An email with no @ keeps the button off.
        assertFalse(button.isEnabled());
        fillRegisterForm(register, EMAIL, "Pedal-77", "Pedal-78");
        // A confirmation that differs from the password keeps the button off as well.
        assertFalse(button.isEnabled());

        // an email that has an account: the server answers 412, the app says the user exists
        fillRegisterForm(register, RegisteredUser.EMAIL, "Pedal-77", "Pedal-77");
        assertTrue(button.isEnabled());
        button.performClick();
        program.runFor(Duration.ofSeconds(2));
        assertEquals(register.getString(R.string.register_error_user_exists), dialogMessage());

        // a wrong code: the dialog stays for the right one
        fillRegisterForm(register, EMAIL, "Pedal-77", "Pedal-77");
        button.performClick();
        program.runFor(Duration.ofSeconds(2));
        String code = backend.part(AccountPart.class).mailedCode(EMAIL);
        // Picks a code sure to differ from the mailed one: 000000, or 000001 when the mailed code
        // is 000000 itself.
        typeCode(code.equals("000000") ? "000001" : "000000");
        assertEquals(register.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());
        // After the wrong code the code dialog stays open, so the right code can still be typed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(program.screen(), program.current() instanceof TermsConsentActivity);
    }

    @Test
    public void aStoredUserWithAnIncompleteProfileCompletesItAfterTheFormsChecks() throws Exception {
        // Registered with PROFILE and stored, so the launch goes straight to the completion screen
        // with the name already filled.
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.PROFILE);
        RegisteredUser.store(login);
        Activity splash = program.launch();
        Activity complete = program.runUntil(CompleteInformationActivity.class, AT_MOST);
        assertTrue(program.screen(), complete instanceof CompleteInformationActivity);
        assertEquals("Anna", text(complete, R.id.editName));

        // no birth date, then no email: the form says so and sends nothing
        confirm(complete);
        // The birth date is checked before the email: with neither given, the age message comes
        // first.
        assertEquals(complete.getString(R.string.age_issue), dialogMessage());
        pickDate(complete, 1990, 6, 4);
        confirm(complete);
        assertEquals(complete.getString(R.string.email_issue), dialogMessage());

        // a contact email typed in is confirmed with the code mailed to it
        ((TextView) complete.findViewById(R.id.editEmail)).setText("anna.contact@example.org");
        confirm(complete);
        program.runFor(Duration.ofSeconds(2));
        // A newly typed contact email must be confirmed with its own mailed code before the form
        // is saved.
        typeCode(backend.part(AccountPart.class).mailedCode("anna.contact@example.org"));
        program.runFor(Duration.ofSeconds(2));
        assertTrue(complete.isFinishing()); // its result goes back to the screen that started it

        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
        Map<String, Object> user = backend.part(AccountPart.class).user(login.getUserId());
        assertEquals("anna.contact@example.org", user.get("contactEmail"));
        // Compared as numbers, so 70 and 70.0 both match; String.valueOf accepts whatever type the
        // backend's map holds.
        assertEquals(0, new BigDecimal("70").compareTo(new BigDecimal(String.valueOf(user.get("weight")))));
        assertEquals(Boolean.TRUE, user.get("privateProfile"));
    }

    /** The message of the dialog on top. */
    public static String dialogMessage() {
        // Runs the main looper's pending tasks so that a dialog posted by the screen is shown
        // before it is read; it fails when the latest dialog is not showing, so an old, dismissed
        // dialog cannot pass.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view of the platform's alert layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** From the program's start: the sign-in screen's Create an account. */
    private Activity openRegisterForm() throws Exception {
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), login instanceof NewLoginActivity);
        login.findViewById(R.id.goToRegister).performClick();
        Activity register = program.runUntil(NewRegisterActivity.class, AT_MOST);
        assertTrue(program.screen(), register instanceof NewRegisterActivity);
        return register;
    }

    /**
     * Sets all three fields on every call, so a later call overwrites whatever an earlier one
     * typed.
     */
    private static void fillRegisterForm(Activity register, String email, String password, String confirmation) {
        ((TextView) register.findViewById(R.id.registrationEmail)).setText(email);
        ((TextView) register.findViewById(R.id.registrationPassword)).setText(password);
        ((TextView) register.findViewById(R.id.registrationConfirmPassword)).setText(confirmation);
    }

    /** Taps the toolbar's confirm item, once the screen has it enabled. */
    static void confirm(Activity activity) {
        // Idles the looper so the menu's enabled state is current; if confirm is off, the assert
        // fails the test instead of a click that does nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_confirm).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_confirm);
    }

    private void typeCode(String code) throws Exception {
        // Uses this test's runner for the wait after OK.
        typeCode(program, code);
    }

    /** Types the code into the code dialog on top and taps its OK. */
    static void typeCode(ProgramRunner program, String code) throws Exception {
        // The cast fails when the dialog on top is not an androidx AlertDialog, for example a date
        // picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ProgramRunner.find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds for the code check to reach the backend and for the screen to act on the
        // answer.
        program.runFor(Duration.ofSeconds(2));
    }

    /** Taps the date row and picks the date on the date picker. */
    private void pickDate(Activity activity, int year, int month, int day) throws Exception {
        activity.findViewById(R.id.dateLayout).performClick();
        // Half a second for the picker to open before it is taken as the latest dialog.
        program.runFor(Duration.ofMillis(500));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, as DatePicker expects.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofMillis(500));
    }


    /**
     * Works only for ids whose view is a TextView; any other view fails the cast.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
