package com.talnoria.esocialbike.mobileapp.start;

import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.backend.Backend;

/**
 * The program's start with a signed-in user stored: from the launcher, the splash signs the user in
 * again at the backend stand-in and goes to the main page, or where the code sends it when the
 * backend refuses the stored login or the profile lacks data; with none stored, a person signs in on the
 * sign-in screen.
 */
@RunWith(NewProcessTestRunner.class)
public class ProgramStartTest {

    private static final String EMAIL = RegisteredUser.EMAIL;
    private static final String PASSWORD = RegisteredUser.PASSWORD;
    private static final String PROFILE = RegisteredUser.PROFILE;
    private static final String COMPLETE = RegisteredUser.COMPLETE;
    /**
     * Time of the app's clock; runUntil keeps going past it while its real-time bound has not
     * passed, because the backend answers on other threads.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);

    /**
     * JUnit makes a new instance for each test, so each test gets its own runner and its own
     * record of started activities.
     */
    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Must run before launch, since the splash signs in again at this port as soon as the app
        // starts.
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        // Frees the fixed port so the next test can start its backend on it.
        backend.stop();
    }

    @Test
    public void startsToTheMainPageWithItsTabs() throws Exception {
        // Registering first gives the user id and api key that the stored login needs; storing
        // comes before launch because the splash reads it at start.
        storeLogin(register(COMPLETE));
        program.launch();
        Activity shown = program.runUntil(MainPageActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof MainPageActivity);
        MainPageActivity main = (MainPageActivity) shown;
        TabLayout tabs = main.getTabLayout();
        assertEquals(3, tabs.getTabCount());
        assertEquals("Bike", tabs.getTabAt(0).getContentDescription());
        assertEquals("Cockpit", tabs.getTabAt(1).getContentDescription());
        assertEquals("Navigation", tabs.getTabAt(2).getContentDescription());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(3, main.getViewPager().getAdapter().getCount());
        // The action bar's title follows the selected tab, which is the first one at start.
        assertEquals("Bike", main.getSupportActionBar().getTitle());
        // The name comes from the firstname member of the registered profile.
        assertEquals("Anna", UserSingleton.get().getUser().getName());
    }

    @Test
    public void aStoredUserThatTheBackendDoesNotKnowIsSignedOut() throws Exception {
        // the backend answers 404 (as for a wrong password): the app signs out and shows the sign-in screen
        User unknown = new User();
        unknown.setUserId("41");
        unknown.setApiKey("0a1b2c");
        unknown.setEmail(EMAIL);
        unknown.setPassword(PASSWORD);
        // Nothing is registered for this login, so the sign-in again at start fails.
        storeLogin(unknown);
        program.launch();
        assertTrue(program.screen(), program.runUntil(NewLoginActivity.class, AT_MOST) instanceof NewLoginActivity);
        assertFalse(new UserDAO().isLoggedUser());
    }

    @Test
    public void anIncompleteProfileIsSentToCompleteItsInformation() throws Exception {
        // PROFILE has no weight member, so the app sends the user on to complete the profile.
        storeLogin(register(PROFILE));
        program.launch();
        Activity shown = program.runUntil(CompleteInformationActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof CompleteInformationActivity);
        assertEquals("Anna", shown.getIntent().getStringExtra("EXTRA_NAME"));
        // The missing weight shows up as an absent extra, not an empty one.
        assertFalse(shown.getIntent().hasExtra("EXTRA_WEIGHT"));
    }

    @Test
    public void aPersonSignsInWithEmailAndPasswordAfterAWrongPassword() throws Exception {
        // Registered but not stored, so the app starts with no one signed in and shows the sign-in
        // screen.
        User registered = register(COMPLETE);
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), login instanceof NewLoginActivity);
        login.findViewById(R.id.loginButton).performClick();
        // One second of the app's clock lets the tap take effect before the fields are filled.
        program.runFor(Duration.ofSeconds(1));
        // the backend answers 404: the app says the sign-in failed and stays on the sign-in screen
        signIn(login, "Wrong-1");
        program.runFor(Duration.ofSeconds(2));
        // The message is the screen's text, so a failure shows where the app went instead.
        assertSame(program.screen(), login, program.current());
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_dialog_user), dialogMessage());
        String title = login.getString(R.string.login_dialog_fail_title);
        assertTrue(ProgramRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                text -> title.contentEquals(text.getText())) != null);
        assertFalse(new UserDAO().isLoggedUser());

        // The same activity is reused: a failed sign-in leaves it open and usable.
        signIn(login, PASSWORD);
        Activity shown = program.runUntil(MainPageActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof MainPageActivity);
        // The signed-in user must be the one registered above, not merely someone with the same
        // name.
        assertEquals(registered.getUserId(), UserSingleton.get().getUser().getUserId());
        assertEquals("Anna", UserSingleton.get().getUser().getName());
        assertTrue(new UserDAO().isLoggedUser());
    }

    /** Types the email and the password into the sign-in page's fields and taps its sign-in button. */
    public static void signIn(Activity login, String password) {
        ((TextView) login.findViewById(R.id.txtEmail)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        // Only the tap starts the sign-in; the caller must run the program afterwards to see its
        // result.
        login.findViewById(R.id.btnLogin).performClick();
    }

    private User register(String profile) throws Exception {
        return RegisteredUser.register(backend, EMAIL, profile);
    }

    private static void storeLogin(User login) {
        RegisteredUser.store(login);
    }
}
