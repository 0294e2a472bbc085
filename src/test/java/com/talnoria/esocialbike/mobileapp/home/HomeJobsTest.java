/*
 * Runs the whole program in a new process per test, against a stub backend started before each
 * test and stopped after it. It checks the main page, the tutorial, app information, settings,
 * weather and offline behaviour. ProgramRunner launches the app and runs it for a time or until a
 * given screen is on top; RegisteredUser registers a profile at the backend and signs it in. The
 * private helpers set up the shared scene: a bike registered through a signed HTTP request,
 * Bluetooth LE present but off, a simulated location, the network switched through the
 * connectivity shadow, and the drawer opened as the menu icon does.
 */
package com.talnoria.esocialbike.mobileapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.start.ShowProgramTest;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.AppInfoActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ChooseTutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ContactsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewRegisterActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.AccountSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.BikeSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewRoutesSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.apache.commons.io.output.TeeOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.InboxPart;
import stubs.backend.HomePart;

/**
 * The home and information jobs from the program's start: the main page with its drawer and badges, the
 * tutorial's slides, the app's information.
 */
@RunWith(NewProcessTestRunner.class)
public class HomeJobsTest {

    /**
     * Upper bound each runUntil call waits for a screen to appear.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A fresh backend for each test, so data added by one test never reaches another.
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        // Stops the backend held in the field, which the offline test replaces with the one it
        // restarts.
        backend.stop();
    }

    @Test
    public void theMainPageShowsItsTabsAndTheDrawerTheUserAndTheUnreadBadges() throws Exception {
        // Registers the user with the complete profile, whose name the drawer header shows below.
        User user = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        InboxPart inbox = backend.part(InboxPart.class);
        // Two inbox messages and one notification, none read, give the badge counts 2 and 1
        // checked below.
        inbox.addMessage(user.getUserId(), "WARRANTY", "Brand", "Support", "Your warranty now lasts 3 years");
        inbox.addMessage(user.getUserId(), "ADVERTISING", "Brand", "Support", "Spring service at your dealer");
        inbox.addNotification(user.getUserId(), 16, "Marco added you as crash contact", null, null);
        MainPageActivity main = RegisteredUser.start(program, user);
        TabLayout tabs = main.getTabLayout();
        tabs.getTabAt(1).select();
        // Lets the pager settle on the selected tab before its current item is read.
        program.runFor(Duration.ofSeconds(1));
        assertEquals(1, main.getViewPager().getCurrentItem());
        tabs.getTabAt(2).select();
        program.runFor(Duration.ofSeconds(1));
        assertEquals(2, main.getViewPager().getCurrentItem());

        // The drawer must be open before its header and menu badges are read.
        NavigationView drawer = openDrawer(main);
        View header = drawer.getHeaderView(0);
        assertEquals("Anna Rossi", ((TextView) header.findViewById(R.id.header_user_name)).getText().toString());
        // the unread messages and notifications the backend holds
        TextView inboxBadge = (TextView) drawer.getMenu().findItem(R.id.navigation_drawer_item_inbox).getActionView();
        TextView notificationBadge = (TextView) drawer.getMenu().findItem(R.id.navigation_drawer_item_notifications).getActionView();
        // 2 and 1 are the messages and the notification added before the start.
        assertEquals("2", inboxBadge.getText().toString());
        assertEquals("1", notificationBadge.getText().toString());
        // Each badge holding a count must also be shown, not only set.
        assertEquals(View.VISIBLE, inboxBadge.getVisibility());
        assertEquals(View.VISIBLE, notificationBadge.getVisibility());
    }

    @Test
    public void theHelpOfTheSignInPageShowsTheTutorialThatTheBackendHolds() throws Exception {
        HomePart home = backend.part(HomePart.class);
        // Two TUTORIAL slides, each with a coloured image and a white one; the pager below must
        // hold exactly these two.
        home.addSlide("TUTORIAL", "Connect your bike", "Switch the bike on and tap connect",
                ShowProgramTest.png(0x2E7D32), ShowProgramTest.png(0xFFFFFF));
        home.addSlide("TUTORIAL", "Plan a ride", "Search a destination on the navigation tab",
                ShowProgramTest.png(0x1565C0), ShowProgramTest.png(0xFFFFFF));
        program.launch();
        // With no signed-in user, the program starts at the sign-in page.
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        login.findViewById(R.id.help).performClick();
        Activity choose = program.runUntil(ChooseTutorialActivity.class, AT_MOST);
        assertTrue(program.screen(), choose instanceof ChooseTutorialActivity);

        // Help opens a list dialog of tutorials, and this item opens the slides.
        chooseItem("Discover the app");
        Activity tutorial = program.runUntil(TutorialActivity.class, AT_MOST);
        // Gives the tutorial time to load the slides and their images from the backend.
        program.runFor(Duration.ofSeconds(2));
        ViewPager slides = tutorial.findViewById(R.id.viewpager);
        // The slide count matches the two added above, so none came from anywhere else.
        assertEquals(2, slides.getAdapter().getCount());
        List<String> texts = ProgramRunner.visibleTexts(tutorial);
        assertTrue(program.screen(), texts.contains("Connect your bike"));
        assertTrue(texts.contains("Search a destination on the navigation tab"));

        // the last slide's finish button ends the tutorial
        slides.setCurrentItem(1);
        // Waits for the pager to move to the last slide.
        program.runFor(Duration.ofMillis(500));
        View finish = null;
        // The pager keeps only some pages as children, and these need not be in position order, so
        // each kept page is searched for a finish button that is visible.
        for (int i = 0; i < slides.getChildCount(); i++) { // the pages kept: the last one shows the button
            View candidate = slides.getChildAt(i).findViewById(R.id.slide_finish);
            if (candidate.getVisibility() == View.VISIBLE) {
                finish = candidate;
            }
        }
        // If no kept page showed the button, finish is still null and this call fails the test.
        finish.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void appInfoShowsTheVersionAndOpensTheContactsAndTheTerms() throws Exception {
        // Registers a user and starts signed in on the main page, where the drawer is.
        RegisteredUser.startSignedIn(program, backend);
        Activity info = openFromDrawer(R.id.navigation_drawer_item_app_info, AppInfoActivity.class);
        List<String> texts = ProgramRunner.visibleTexts(info);
        assertTrue(program.screen(), texts.contains("Version 3.9.0"));

        info.findViewById(R.id.contacts).performClick();
        Activity contacts = program.runUntil(ContactsActivity.class, AT_MOST);
        // The contacts screen must show the website line as text.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(contacts).contains("Website: https://www.manufacturer.example/"));

        // The info activity is still held, so its privacy button can be clicked even with the
        // contacts screen on top.
        info.findViewById(R.id.privacy_policy).performClick();
        Activity terms = program.runUntil(TermsConsentActivity.class, AT_MOST);
        // From app info the terms open with EXTRA_FOR_UPDATE true; false is the default when the
        // extra is missing, so a missing extra fails.
        assertTrue(program.screen(), terms.getIntent().getBooleanExtra("EXTRA_FOR_UPDATE", false));
    }

    @Test
    public void eachRowOfTheSettingsOpensItsScreen() throws Exception {
        startWithABike();
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        // Gives the settings screen time to load before its rows are clicked.
        program.runFor(Duration.ofSeconds(2));
        // Each row pairs a view id with the screen that row opens; the rows are clicked in this
        // order.
        Object[][] rows = {
                {R.id.account_settings, AccountSettingsActivity.class},
                {R.id.bike_settings, BikeSettingsActivity.class},
                {R.id.route_setting, NewRoutesSettingsActivity.class},
                {R.id.push_setting, PushNotificationsActivity.class},
                {R.id.crash_detection, CrashDetectionSettingsActivity.class},
                {R.id.privacy_policy, NewPrivacyPolicyActivity.class}};
        for (Object[] row : rows) {
            // Each row is clicked on the settings activity held above, even while the previous
            // row's screen is on top.
            settings.findViewById((Integer) row[0]).performClick();
            // The cast is unchecked because the table holds Object; every entry in the second
            // column is an Activity class.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) row[1];
            Activity shown = program.runUntil(screen, AT_MOST);
            assertTrue(program.screen(), screen.isInstance(shown));
        }
        // the policy screen got the policy that the backend holds
        assertTrue(program.current().getIntent().getStringExtra("privacy").contains("Privacy policy of the eSocialBike"));
    }

    @Test
    public void theBikeTabShowsTheWeatherOfWhereThePhoneIs() throws Exception {
        double[] hourly = new double[24];
        for (int hour = 0; hour < 24; hour++) {
            hourly[hour] = 20 + hour; // 20 to 43 degrees, one a hour
        }
        // The forecast is for 45.07, 7.69, and the phone is put at 45.0703, 7.6869, which rounds
        // to that place at two decimals. Its flag is false here and isDay() is false below; the
        // next test passes true and sees true.
        backend.part(HomePart.class).putForecast(45.07, 7.69, "2026-12-16", false, 12, hourly, ShowProgramTest.png(0x90A4AE));
        MainPageActivity main = startWithABikeAt(45.0703, 7.6869);
        List<String> shown = weatherTexts(main);
        // The current temperature is the forecast's 12.
        assertEquals("12 °C", shown.get(0));
        // The next three fields come from the hourly values, so each must lie between 20 and 43,
        // whatever hour the test runs at.
        for (String later : shown.subList(1, 4)) {
            int degrees = Integer.parseInt(later.replace(" °C", ""));
            assertTrue(later, degrees >= 20 && degrees <= 43);
        }
        // the cockpit's map turns to night, and a ride recorded now keeps the temperature
        assertFalse(SKMapManager.getInstance(main.getApplication()).isDay());
        // The last temperature kept for a ride is the forecast's 12, within 0.01.
        assertEquals(12, RouteRegistrationManager.getInstance().getLastTemperature(), 0.01);
    }

    @Test
    public void anImperialUserIsSentFahrenheitAndTheRideKeepsCelsius() throws Exception {
        // Same place and 12 degrees, with all hourly values zero and the flag true.
        backend.part(HomePart.class).putForecast(45.07, 7.69, "2026-12-16", true, 12, new double[24], ShowProgramTest.png(0x90A4AE));
        // The complete profile with systemOfMeasurement 2 appended, the test's imperial user.
        MainPageActivity main = startWithABikeAt(RegisteredUser.COMPLETE + "\"systemOfMeasurement\":2,", 45.0703, 7.6869);
        // 53.6 is shown rounded to 54, and only the number before the space is checked.
        assertTrue(weatherTexts(main).get(0).startsWith("54 ")); // 12 °C is 53.6 °F
        // The ride still keeps the Celsius value, here within half a degree of 12.
        assertEquals(12, RouteRegistrationManager.getInstance().getLastTemperature(), 0.5);
        assertTrue(SKMapManager.getInstance(main.getApplication()).isDay());
    }

    @Test
    public void withNoForecastForThePlaceTheBikeTabShowsNoTemperature() throws Exception {
        // The only forecast is for 52.52, 13.40, far from where the phone is placed, so nothing
        // matches.
        backend.part(HomePart.class).putForecast(52.52, 13.40, "2026-12-16", true, 3, new double[24], ShowProgramTest.png(0x90A4AE));
        MainPageActivity main = startWithABikeAt(45.0703, 7.6869);
        // All four fields show the placeholder instead of a number.
        assertEquals(List.of("-- °C", "-- °C", "-- °C", "-- °C"), weatherTexts(main));
    }

    @Test
    public void offlineThePagesShowTheCachedSlidesAndBackOnlineTheServersNewOnes() throws Exception {
        // Puts the sign-in slides on the backend, among them the two texts checked in this test.
        ShowProgramTest.putSignInSlides(backend);
        program.launch();
        Activity login = program.runUntil(NewLoginActivity.class, AT_MOST);
        // Time for the sign-in page to load the slides from the server.
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(login).contains("Ride further"));

        // the phone loses the network and the server is gone: the register page shows the slides kept
        setNetwork(false);
        // With the server down as well, any slide the register page shows can only come from what
        // the app kept.
        backend.stop();
        // the tutorial needs the network: the help says so and stays on the page
        login.findViewById(R.id.help).performClick();
        program.runFor(Duration.ofMillis(500));
        // The help shows the no-network message as a toast.
        assertEquals(login.getString(R.string.alert_no_net), ShadowToast.getTextOfLatestToast());
        // The program stays on the very same sign-in activity object.
        assertSame(login, program.current());
        login.findViewById(R.id.goToRegister).performClick();
        Activity register = program.runUntil(NewRegisterActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(register).contains("Ride further"));
        // Both slides from before still show on the register page, with no server to give them.
        assertTrue(ProgramRunner.visibleTexts(register).contains("Record your routes"));

        // back online, the sign-in page asks the server again and shows what it holds now
        backend = Backend.start(Backend.DEFAULT_PORT);
        // The new backend holds only this slide, so the earlier ones can no longer come from the
        // server.
        backend.part(HomePart.class).addSlide("SLIDER", "Winter rides", "Keep the battery warm",
                ShowProgramTest.png(0x37474F), ShowProgramTest.png(0xFFFFFF));
        setNetwork(true);
        // Goes back from the register page to the sign-in page, which asks the server again.
        register.onBackPressed();
        Activity again = program.runUntil(NewLoginActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(2));
        List<String> texts = ProgramRunner.visibleTexts(again);
        assertTrue(program.screen(), texts.contains("Winter rides"));
        // The old slide is gone: the page shows the server's new list, not the kept one.
        assertFalse(texts.contains("Ride further"));
    }

    @Test
    public void aBikeConnectionLeftPendingOfflineIsSentAgainWhenTheServerAndTheNetworkAreBack() throws Exception {
        // The counts below read request lines from standard output, so output is copied into
        // served while still being printed; autoflush puts each line there at once.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new TeeOutputStream(out, served), true));
        startWithABike();
        setNetwork(false);
        // With both the network and the server gone, the connection report below cannot go out.
        backend.stop();
        // the bike link, connected over Bluetooth, reports the connection: no network, the connection waits
        VolleyRestHelper.getInstance().setBtOn(true);
        // Reports the connection to bike SN-0001, the serial registered in startWithABike.
        BikeListLogic.get().setConnectToBike("SN-0001", List.of(1, 1, 0, 0, 0, 0, 0, 0, 0, 0), null);
        program.runFor(Duration.ofSeconds(1));
        // The serial kept in the preferences marks the connection still waiting to be sent.
        assertEquals("SN-0001", SharedPreferenceManager.get().getString("BIKE_SERIAL_TO_CONNECT", null));

        // the server answers again: the request that the rules retry gets through
        backend.listenAgain();
        // Runs 35 seconds with the server back but the network still reported off, long enough for
        // the retried request to reach it.
        program.runFor(Duration.ofSeconds(35));
        String connect = "POST /produzione/rest/userConnectToBike";
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: text holding the request line once splits into 2 pieces, giving
        // 1.
        assertEquals(1, served.toString().split(connect, -1).length - 1);

        // the network is back: the connection already got through, it is not sent twice
        setNetwork(true);
        // The broadcast tells the app's receivers that connectivity changed, the moment a second
        // send of the pending connection could happen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Time for any second send to reach the server before the counts are taken.
        program.runFor(Duration.ofSeconds(2));
        // Standard output is restored before the asserts, so a failing assert does not leave it
        // copied.
        System.setOut(out);
        // Exactly one connect request was answered 200, and exactly one was sent in all.
        assertEquals(1, served.toString().split(connect + " 200", -1).length - 1);
        assertEquals(1, served.toString().split(connect, -1).length - 1);
    }

    /** Starts to the main page with a registered bike and Bluetooth off (no bike near), the phone at a place. */
    private MainPageActivity startWithABikeAt(double latitude, double longitude) throws Exception {
        return startWithABikeAt(RegisteredUser.COMPLETE, latitude, longitude);
    }

    /**
     * Starts with the given profile, then puts the phone at the place with a fix stamped now.
     */
    private MainPageActivity startWithABikeAt(String profile, double latitude, double longitude) throws Exception {
        MainPageActivity main = startWithABike(profile);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The location shadow hands the fix to the app's location listeners.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Time for the app to ask for the forecast of that place and show it.
        program.runFor(Duration.ofSeconds(3));
        return main;
    }

    private MainPageActivity startWithABike() throws Exception {
        return startWithABike(RegisteredUser.COMPLETE);
    }

    /**
     * Registers the user, gives them a bike at the backend, and makes Bluetooth LE present but
     * off, all before the program starts.
     */
    private MainPageActivity startWithABike(String profile) throws Exception {
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, profile);
        // Bluetooth name and serial; the pending-connection test reports this serial.
        insertBike(login, "ESB_A0B1C2D3E4F5", "SN-0001");
        // a phone with Bluetooth LE, switched off: no bike near
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        return RegisteredUser.start(program, login);
    }

    private static List<String> weatherTexts(Activity main) {
        // The fields for now and for the next three hours, read in that order, so index 0 is the
        // current temperature.
        int[] ids = {R.id.weather_value_now, R.id.weather_value_1h, R.id.weather_value_2h, R.id.weather_value_3h};
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Registers a bike to the user at the backend, signed as the app signs its requests. */
    private void insertBike(User login, String btName, String serial) throws Exception {
        // The backend's bike insert endpoint, called directly rather than through the app's
        // screens.
        String url = "http://127.0.0.1:" + backend.getPort() + "/produzione/diagnostic/rest/bikeInsert";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The headers come from the app's own helper, so the request is signed with the user's id
        // and key as the app signs its requests.
        VolleyRestHelper.getInstance().getAuthorizationTokens("POST", url, login.getUserId(), login.getApiKey())
                .forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userid\":\"" + login.getUserId() + "\",\"bluetoothname\":\"" + btName
                    + "\",\"realbikeserial\":\"" + serial + "\",\"bikemodel\":\"City\",\"boardServices\":[1,2]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test before the program starts.
        assertEquals(200, connection.getResponseCode());
    }

    /** Takes the device's network away or gives it back, as the connectivity service tells it. */
    private static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A WiFi network, available in both cases; only the detailed and the simple state switch
        // between connected and disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Opens the main page's drawer, as the menu icon does. */
    private NavigationView openDrawer(Activity activity) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Time for the drawer to open before its views are read.
        program.runFor(Duration.ofMillis(500));
        return activity.findViewById(R.id.navigation_drawer);
    }

    /** Taps an item of the drawer of the screen on top and runs until the given screen is shown. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        // Opens the drawer on whatever activity is on top.
        NavigationView drawer = openDrawer(program.current());
        // Runs the item's action as a tap on the menu item would, with no flags.
        drawer.getMenu().performIdentifierAction(item, 0);
        Activity shown = program.runUntil(screen, AT_MOST);
        assertTrue(program.screen(), screen.isInstance(shown));
        return shown;
    }

    /** Taps the item of the list dialog on top that reads the given text. */
    private void chooseItem(String text) throws Exception {
        // Takes the latest dialog shown as the list; a dialog of any other kind fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getItemAtPosition(i).toString())) {
                // Clicks the row at i with its child view and id, then lets the program react.
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                program.runFor(Duration.ofMillis(500));
                return;
            }
        }
        // No row read the text, so the test fails naming the missing item.
        throw new AssertionError(text);
    }
}
