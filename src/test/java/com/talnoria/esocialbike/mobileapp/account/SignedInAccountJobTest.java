/*
 * Exercises a signed-in user's account jobs against a stub backend. Each test starts from
 * RegisteredUser.startSignedIn, which signs the user in and keeps the registered User in login,
 * and then works from the screen that program.current() returns. Settings are reached through the
 * drawer, dialogs are confirmed with okOnTheDialog, and every step is followed by a timed run so
 * that backend calls and screen changes finish before the asserts. The checks compare three places
 * that hold account state: the backend's account map, UserSingleton in memory and UserDAO storage.
 * The Facebook tests start a FacebookOnTheHost and stop it in finally, whatever the outcome.
 */
package com.talnoria.esocialbike.mobileapp.account;

import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.AT_MOST;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.dialogMessage;
import static com.talnoria.esocialbike.mobileapp.account.RegisterJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.DeleteTokenService;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeInstanceIDListenerService;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramStartTest;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewEditProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.AccountSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewChangePasswordActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.backend.AccountPart;
import stubs.backend.Backend;

/**
 * The jobs of a signed-in user on their account: the settings (password, deletion), the profile's edit, the log
 * out and the push token sent to the backend.
 */
@RunWith(NewProcessTestRunner.class)
public class SignedInAccountJobTest {

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    /**
     * The user registered and signed in during setup; its id and stored password are the baseline
     * for the checks.
     */
    private User login;

    @Before
    public void startSignedIn() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        // Every test begins with the user signed in.
        login = RegisteredUser.startSignedIn(program, backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aPersonChangesThePasswordAfterAWrongOldOneAndAMismatch() throws Exception {
        Activity settings = accountSettings();
        settings.findViewById(R.id.password_setting).performClick();
        Activity change = program.runUntil(NewChangePasswordActivity.class, AT_MOST);
        assertTrue(program.screen(), change instanceof NewChangePasswordActivity);
        // The change screen shows the signed-in user's email.
        assertEquals(RegisteredUser.EMAIL, text(change, R.id.userEmailResetPwd));

        changePassword(change, "Wrong-9", "Climb-42", "Climb-42");
        // A wrong old password is refused with its own message.
        assertEquals(change.getString(R.string.reset_pwd_old_pwd_error), dialogMessage());
        changePassword(change, RegisteredUser.PASSWORD, "Climb-42", "Climb-43");
        // The right old password with a mismatched confirmation gets the register screen's
        // password message.
        assertEquals(change.getString(R.string.register_error_password), dialogMessage());
        // Neither refused attempt changed the server's password: the original one still signs in.
        assertTrue(backend.part(AccountPart.class).signsIn(RegisteredUser.EMAIL, login.getPassword()));

        changePassword(change, RegisteredUser.PASSWORD, "Climb-42", "Climb-42");
        // The app sends the password through cryptString, so the backend and storage hold that
        // form rather than the typed text.
        String sent = CryptingUtility.cryptString("Climb-42");
        assertTrue(backend.part(AccountPart.class).signsIn(RegisteredUser.EMAIL, sent));
        assertEquals(sent, UserSingleton.get().getUser().getPassword());
        // Both the in-memory user and the stored login take the new value.
        assertEquals(sent, new UserDAO().getLoginInfo().getPassword());
        assertTrue(change.isFinishing()); // back to the account settings
        assertTrue(program.screen(), program.current() instanceof AccountSettingsActivity);

        // changed meanwhile from another phone: the server no longer knows the old password that the app holds
        new UserLogic().changePassword(RegisteredUser.EMAIL, "Climb-42", "Other-77", new Handler(Looper.getMainLooper()));
        // The app still holds Climb-42 as the old password, so the server refuses the next change.
        program.current().findViewById(R.id.password_setting).performClick();
        change = program.runUntil(NewChangePasswordActivity.class, AT_MOST);
        changePassword(change, "Climb-42", "Climb-50", "Climb-50");
        assertEquals(change.getString(R.string.reset_pwd_old_pwd_error), dialogMessage());
        // After the refusal the change screen stays open.
        assertFalse(change.isFinishing());
        assertTrue(backend.part(AccountPart.class).signsIn(RegisteredUser.EMAIL, CryptingUtility.cryptString("Other-77")));
        // The stored login keeps the last password changed through the app, not the one set
        // elsewhere.
        assertEquals(sent, new UserDAO().getLoginInfo().getPassword());
    }

    @Test
    public void aPersonAsksToDeleteTheProfileAndCallsItOff() throws Exception {
        Activity settings = accountSettings();
        TextView state = settings.findViewById(R.id.delete_account_text);
        assertEquals(settings.getString(R.string.deletion_not_requested), state.getText().toString());

        // Each tap on the switch asks first through a dialog; OK sends the deletion request or its
        // withdrawal.
        settings.findViewById(R.id.delete_account_switch).performClick();
        okOnTheDialog();
        assertNotNull(backend.part(AccountPart.class).user(login.getUserId()).get("deleteUserRequestTimestamp"));
        // Only the text before the first % in the format is compared, since the rest is filled in
        // when the text is formatted.
        assertTrue(state.getText().toString().startsWith(settings.getString(R.string.deletion_requested).split("%")[0]));

        settings.findViewById(R.id.delete_account_switch).performClick();
        okOnTheDialog();
        // Withdrawing clears the timestamp on the backend, and the label returns to the
        // not-requested text.
        assertNull(backend.part(AccountPart.class).user(login.getUserId()).get("deleteUserRequestTimestamp"));
        assertEquals(settings.getString(R.string.deletion_not_requested), state.getText().toString());
    }

    @Test
    public void aPersonLinksTheFacebookAccountAndUnlinksIt() throws Exception {
        FacebookOnTheHost facebook = new FacebookOnTheHost(
                FacebookOnTheHost.profile("100077", "Anna", "Rossi", RegisteredUser.EMAIL, "07/04/1990"));
        try {
            Activity settings = accountSettings();
            SwitchCompat link = linkFacebook(settings);
            // Linking stores the Facebook id on the backend account.
            assertEquals("100077", backend.part(AccountPart.class).user(login.getUserId()).get("fbId"));
            assertEquals(String.format(settings.getString(R.string.facebook_connected_with), "Anna Rossi"),
                    text(settings, R.id.facebook_text));

            link.performClick();
            program.runFor(Duration.ofSeconds(2));
            // The second tap unlinks with no dialog confirmed in between, and the switch is off
            // after the wait.
            assertFalse(link.isChecked());
            assertNull(backend.part(AccountPart.class).user(login.getUserId()).get("fbId"));
            assertNull(UserSingleton.get().getUser().getFbId());
            assertEquals("eb", new UserDAO().getLoginType());
        } finally {
            facebook.stop();
        }
    }

    @Test
    public void aPersonEditsTheProfileAfterLeavingTheAddressOut() throws Exception {
        Activity main = program.current();
        // Opened directly by intent from the screen on top.
        main.startActivity(new Intent(main, NewEditProfileActivity.class));
        Activity edit = program.runUntil(NewEditProfileActivity.class, AT_MOST);
        assertTrue(program.screen(), edit instanceof NewEditProfileActivity);
        assertEquals("Anna", text(edit, R.id.editName));
        ((TextView) edit.findViewById(R.id.editName)).setText("Annalisa");
        // Saving while the address is empty is refused.
        shadowOf(edit).clickMenuItem(R.id.confirm_edit);
        program.runFor(Duration.ofSeconds(1));
        // the address is asked for, field by field
        assertEquals(edit.getString(R.string.empty_field), ((TextView) edit.findViewById(R.id.editStreetAddress)).getError());
        // The edit screen stays open while the address is missing.
        assertFalse(edit.isFinishing());

        // Each value pairs with the field at the same index in fields; both arrays hold six
        // entries.
        String[][] address = {{"Via Roma"}, {"12"}, {"10121"}, {"Torino"}, {"Italia"}, {"+39 011 555 0101"}};
        int[] fields = {R.id.editStreetAddress, R.id.editHouseNumber, R.id.editPostalCode, R.id.editCity,
                R.id.editCountry, R.id.editPhone};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) edit.findViewById(fields[i])).setText(address[i][0]);
        }
        shadowOf(edit).clickMenuItem(R.id.confirm_edit);
        program.runFor(Duration.ofSeconds(2));

        assertTrue(edit.isFinishing());
        Map<String, Object> user = backend.part(AccountPart.class).user(login.getUserId());
        assertEquals("Annalisa", user.get("firstname"));
        // The surname was left untouched, so it is kept.
        assertEquals("Rossi", user.get("surname"));
        // The five address parts are joined with commas into the backend's city field; the phone
        // goes to a field of its own.
        assertEquals("Via Roma,12,10121,Torino,Italia", user.get("city"));
        assertEquals("+39 011 555 0101", user.get("phone"));
        assertEquals("Annalisa Rossi", UserSingleton.get().getUser().getUsernameToShow());
    }

    @Test
    public void aPersonLinkedToFacebookTakesItsProfileAndPhotoIntoTheProfile() throws Exception {
        FacebookOnTheHost facebook = new FacebookOnTheHost(
                FacebookOnTheHost.profile("100077", "Annie", "Rossini", RegisteredUser.EMAIL, "07/04/1990"));
        try {
            linkFacebook(accountSettings());
            Activity main = program.current();
            main.startActivity(new Intent(main, NewEditProfileActivity.class));
            Activity edit = program.runUntil(NewEditProfileActivity.class, AT_MOST);
            assertTrue(program.screen(), edit instanceof NewEditProfileActivity);
            // Filled first, since the edit is not saved while the address is empty.
            String[] address = {"Via Po", "3", "10123", "Torino", "Italia", "+39 011 555 0102"};
            int[] fields = {R.id.editStreetAddress, R.id.editHouseNumber, R.id.editPostalCode, R.id.editCity,
                    R.id.editCountry, R.id.editPhone};
            for (int i = 0; i < fields.length; i++) {
                ((TextView) edit.findViewById(fields[i])).setText(address[i]);
            }
            // Taking the Facebook data asks first through a dialog; after OK the edit is saved and
            // closes.
            edit.findViewById(R.id.editFbSyncText).performClick();
            okOnTheDialog();
            program.runFor(Duration.ofSeconds(2));

            assertTrue(edit.isFinishing()); // saved, the profile's edit closes
            assertEquals("Annie", UserSingleton.get().getUser().getName());
            Map<String, Object> user = backend.part(AccountPart.class).user(login.getUserId());
            assertEquals("Annie", user.get("firstname"));
            assertEquals("Rossini", user.get("surname"));
            // 07/04/1990 in the Facebook profile becomes 1990-07-04, read as month, day, year.
            assertEquals("1990-07-04", user.get("birthday"));
            // the photo, which the app and the other screens load from userGetImage
            String image = "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/userGetImage?image="
                    + login.getUserId() + ".jpg";
            assertEquals(image, UserSingleton.get().getUser().getUrlProfileImage());
            // Downloads the image from the backend and compares it byte for byte with
            // FacebookOnTheHost.PICTURE.
            try (InputStream in = new URL(image).openStream()) {
                assertArrayEquals(FacebookOnTheHost.PICTURE, in.readAllBytes());
            }
        } finally {
            facebook.stop();
        }
    }

    @Test
    public void aPersonLogsOutAndTheStoredUserIsForgottenThenSignsInAgain() throws Exception {
        // The log-out item asks first through a dialog, which okOnTheDialog confirms.
        drawer(R.id.navigation_drawer_item_logout);
        okOnTheDialog();
        Activity shown = program.runUntil(NewLoginActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof NewLoginActivity);
        // what the next start reads: no stored login, no stored user
        assertFalse(new UserDAO().isLoggedUser());
        assertNull(UserSingleton.get().getUser().getUserId());

        // and signs in again
        shown.findViewById(R.id.loginButton).performClick();
        // Lets the sign-in screen react to the tap before the credentials are typed.
        program.runFor(Duration.ofSeconds(1));
        // Signs in with the password the setup registered, and the same user id comes back.
        ProgramStartTest.signIn(shown, RegisteredUser.PASSWORD);
        Activity main = program.runUntil(MainPageActivity.class, AT_MOST);
        assertTrue(program.screen(), main instanceof MainPageActivity);
        assertEquals(login.getUserId(), UserSingleton.get().getUser().getUserId());
    }

    @Test
    public void thePushTokenGivenAfterTheSignInIsSentToTheBackend() throws Exception {
        // the main page has the device's token renewed; Firebase hands the new one to the app's service
        Intent renew = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The app had started the token renewal service.
        assertEquals(DeleteTokenService.class.getName(), renew.getComponent().getClassName());
        // Robolectric only records started services, so this one is run here by hand with flags 0
        // and start id 1.
        Robolectric.buildIntentService(DeleteTokenService.class, renew).create().startCommand(0, 1);
        Intent token = new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "device-token-1");
        // The token reaches the app's listener service as an intent extra, with start id 2.
        Robolectric.buildService(EsocialBikeInstanceIDListenerService.class, token).create().startCommand(0, 2);
        program.runFor(Duration.ofSeconds(2));
        // The backend holds exactly that one token for the user.
        assertEquals(List.of("device-token-1"), backend.part(AccountPart.class).pushTokens(login.getUserId()));
    }

    /** Account settings' Facebook switch, signing in on Facebook's page; returns the switch, then on. */
    private SwitchCompat linkFacebook(Activity settings) throws Exception {
        SwitchCompat link = settings.findViewById(R.id.facebook_switch);
        assertFalse(link.isChecked());
        link.performClick();
        program.runFor(Duration.ofSeconds(1));
        // Completes the Facebook login through the app's callback manager with id 100077, the same
        // id as the profiles the tests build.
        FacebookOnTheHost.signIn(ApplicationSingleton.getApplication().getCallbackManager(), "100077");
        // Three seconds for the app to send the link to the backend and turn the switch on.
        program.runFor(Duration.ofSeconds(3));
        assertTrue(link.isChecked());
        return link;
    }

    /** Drawer, Settings, Account settings. */
    private Activity accountSettings() throws Exception {
        drawer(R.id.navigation_drawer_item_settings);
        Activity settings = program.runUntil(NewSettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), settings instanceof NewSettingsActivity);
        settings.findViewById(R.id.account_settings).performClick();
        Activity account = program.runUntil(AccountSettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), account instanceof AccountSettingsActivity);
        return account;
    }

    /** Taps an item of the drawer of the screen on top. */
    private void drawer(int item) throws Exception {
        NavigationView navigation = program.current().findViewById(R.id.navigation_drawer);
        // A hidden item fails here rather than being triggered in a way the user could not reach.
        assertTrue(navigation.getMenu().findItem(item).isVisible());
        // Runs the item's action the way a tap would, with flags 0.
        navigation.getMenu().performIdentifierAction(item, 0);
        program.runFor(Duration.ofMillis(500));
    }

    private void okOnTheDialog() throws Exception {
        // Half a second for the dialog to appear before it is taken as the latest one; the cast
        // fails for any dialog that is not an androidx AlertDialog.
        program.runFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds for whatever OK starts, backend calls included, to finish.
        program.runFor(Duration.ofSeconds(2));
    }

    private void changePassword(Activity change, String old, String fresh, String confirmation) throws Exception {
        ((TextView) change.findViewById(R.id.oldPasswordResetPwd)).setText(old);
        ((TextView) change.findViewById(R.id.passwordResetPwd)).setText(fresh);
        ((TextView) change.findViewById(R.id.confirmPasswordResetPwd)).setText(confirmation);
        // The toolbar's confirm sends the change; two seconds let the answer arrive and any dialog
        // open.
        shadowOf(change).clickMenuItem(R.id.action_confirm);
        program.runFor(Duration.ofSeconds(2));
    }
}
