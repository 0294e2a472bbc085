/*
 * Runs the whole app through ProgramRunner against a local Backend that is started fresh for each
 * test. The tests drive the screens as a person would and check both what the screens show and
 * what the backend holds afterwards. Routes are either put straight into RoutesPart or recorded by
 * feeding GPS fixes while a Bluetooth bike from BikeOnTheDevice is connected. The helpers open
 * drawer sections, collect visible texts, tap list rows, run the service the app started, and read
 * chart and map data by reflection. Every wait goes through runUntil or runFor on the program,
 * which advance the app until a screen or condition is reached, or for a set time.
 */
package com.talnoria.esocialbike.mobileapp.routes;

import static com.talnoria.esocialbike.mobileapp.start.ProgramRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteEditActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteImagesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewRoutesSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.services.DownloadService;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKMapViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.BikesPart;
import stubs.backend.HomePart;
import stubs.backend.RoutesPart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The routes jobs from the program's start: the routes list by month and removing a route, a route's detail
 * with its map, table and charts, editing it, its images, recording a ride, the routes settings and sharing.
 */
@RunWith(NewProcessTestRunner.class)
public class RoutesJobsTest {

    /**
     * Upper bound for each runUntil wait. The assertion after each wait, with program.screen() as
     * its message, reports a screen that never appeared.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private RoutesPart routes;

    @Before
    public void startBackend() throws Exception {
        // A new backend before each test, so no user or route carries over between tests.
        backend = Backend.start(Backend.DEFAULT_PORT);
        routes = backend.part(RoutesPart.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theRoutesListShowsTheRoutesByMonthAndOneIsRemoved() throws Exception {
        User login = RegisteredUser.startSignedIn(program, backend);
        // Three rides in two calendar months, so the list must show two month headers.
        ride(login, "Lake loop", LocalDateTime.of(2026, 11, 8, 9, 0), 0.0);
        RoutesPart.Route hills = ride(login, "Hills", LocalDateTime.of(2026, 12, 5, 15, 0), 0.1);
        ride(login, "To work", LocalDateTime.of(2026, 12, 9, 8, 0), 0.2);

        Activity list = openFromDrawer(R.id.navigation_drawer_item_routes, NewRoutesActivity.class);
        // scrolledTexts also reads the rows beyond the first screen, since a RecyclerView lays out
        // only the rows in view.
        List<String> texts = scrolledTexts(list);
        assertTrue(texts.toString(), texts.contains("Lake loop") && texts.contains("Hills") && texts.contains("To work"));
        assertTrue(texts.toString(), texts.contains("November 2026") && texts.contains("December 2026"));

        // the person opens "Hills", edits it and removes it
        tapRow(list, "Hills");
        Activity detail = program.runUntil(RouteDetailActivity.class, AT_MOST);
        assertTrue(program.screen(), detail instanceof RouteDetailActivity);
        detail.findViewById(R.id.edit_route_button).performClick();
        Activity edit = program.runUntil(RouteEditActivity.class, AT_MOST);
        assertTrue(program.screen(), edit instanceof RouteEditActivity);
        // Delete is reached from the edit screen, not from the detail screen, and it asks for
        // confirmation first.
        edit.findViewById(R.id.route_edit_delete).performClick();
        // Half a second lets the confirmation dialog appear before ShadowDialog.getLatestDialog
        // reads it.
        program.runFor(Duration.ofMillis(500));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting returns to the same list activity instance, not to a new one.
        assertTrue(program.screen(), program.runUntil(NewRoutesActivity.class, AT_MOST) == list);
        // The wait gives the list time to reload from the backend before the rows are checked
        // again.
        program.runFor(Duration.ofSeconds(2));

        // The route is gone from the backend as well as from the list.
        assertNull(routes.route(hills.id));
        texts = scrolledTexts(list);
        assertTrue(texts.toString(), texts.contains("Lake loop") && texts.contains("To work"));
        assertFalse(texts.toString(), texts.contains("Hills"));
    }

    @Test
    public void aRouteShowsItsMapAndTableAndIsEdited() throws Exception {
        User login = RegisteredUser.startSignedIn(program, backend);
        RoutesPart.Route hills = ride(login, "Hills", LocalDateTime.of(2026, 12, 5, 15, 0), 0.0);
        Activity list = openFromDrawer(R.id.navigation_drawer_item_routes, NewRoutesActivity.class);
        tapRow(list, "Hills");
        Activity detail = program.runUntil(RouteDetailActivity.class, AT_MOST);
        assertTrue(program.screen(), detail instanceof RouteDetailActivity);
        program.runFor(Duration.ofSeconds(1));
        // Robolectric does not run started services by itself, so the download service the detail
        // screen started is run here before the map is checked.
        deviceRunsStartedService();
        program.runFor(Duration.ofSeconds(2));

        // the header and the map page: 6 km in 15 minutes at 24 km/h, up 20 m and down 10 m
        List<String> texts = ProgramRunner.visibleTexts(detail);
        // The seeded points are 0.018 degrees of latitude apart, about 2.0015 km each, so 6.0045
        // km in 900 s gives about 24.02 km/h and 2.498 min/km. With the seconds cut rather than
        // rounded, that pace reads 02:29.
        assertTrue(texts.toString(), texts.contains("Hills") && texts.contains("6.0 km") && texts.contains("15min "));
        assertTrue(texts.toString(), texts.contains("24.0 km/h") && texts.contains("02:29 min/km"));
        assertTrue(texts.toString(), texts.containsAll(List.of("0.020 km", "0.010 km", "0.140 km"))); // gain, loss, top
        // the GPX of the route's four points, downloaded by the download service, drawn on the route's map
        List<?> lines = field(find(detail.getWindow().getDecorView(), SKMapViewHolder.class).getMapSurfaceView(), "polylines");
        assertFalse(lines.isEmpty());
        List<?> nodes = field(lines.get(lines.size() - 1), "nodes");
        assertEquals(4, nodes.size());
        // The fourth node is the last seeded point, at latitude 45.054.
        assertEquals(45.054, ((SKCoordinate) nodes.get(3)).getLatitude(), 1e-9);

        // the charts page: the speed (km/h) and mean elevation (m) of each 5 km stretch, computed from the points
        ((TabLayout) detail.findViewById(R.id.route_tab_layout)).getTabAt(1).select();
        program.runFor(Duration.ofSeconds(2));
        List<Float> speeds = chartValues(detail, R.id.route_chart_top);
        assertTrue(speeds.toString(), speeds.size() == 1 && Math.abs(speeds.get(0) - 24.02) < 0.01);
        // 130 m is the mean of the four altitudes 120, 140, 130 and 130.
        assertEquals(List.of(130f), chartValues(detail, R.id.route_chart_bottom));

        // the table page: the stretch from km 0, its speed (km/h) and climbs (m) computed from the points
        ((TabLayout) detail.findViewById(R.id.route_tab_layout)).getTabAt(2).select();
        program.runFor(Duration.ofSeconds(2));
        texts = ProgramRunner.visibleTexts(detail);
        // 20.00 is the climb from 120 to 140 m, and 10.00 is the drop from 140 to 130 m.
        assertTrue(texts.toString(), texts.containsAll(List.of("0", "24.02", "20.00", "10.00")));

        // the person edits the title; the detail shows it and the backend holds it
        detail.findViewById(R.id.edit_route_button).performClick();
        Activity edit = program.runUntil(RouteEditActivity.class, AT_MOST);
        ((TextView) edit.findViewById(R.id.route_edit_title)).setText("Hills at dusk");
        // Confirm is a menu item, so it is clicked through the activity's shadow rather than
        // through a view.
        shadowOf(edit).clickMenuItem(R.id.action_confirm);
        // Saving returns to the same detail instance, which must then show the new title without
        // being reopened.
        assertTrue(program.screen(), program.runUntil(RouteDetailActivity.class, AT_MOST) == detail);
        program.runFor(Duration.ofSeconds(2));
        assertEquals("Hills at dusk", routes.route(hills.id).title);
        assertTrue(ProgramRunner.visibleTexts(detail).contains("Hills at dusk"));
    }

    @Test
    public void picturesAreAddedToARouteAndOneIsDeleted() throws Exception {
        User login = RegisteredUser.startSignedIn(program, backend);
        RoutesPart.Route hills = ride(login, "Hills", LocalDateTime.of(2026, 12, 5, 15, 0), 0.0);
        // the images screen, started by its Intent with the route it is for, as Android starts a declared activity
        RouteEntityV2 route = new RouteEntityV2();
        route.setId(hills.id);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                RouteImagesActivity.class).putExtra(RouteDetailActivity.EXTRA_ROUTE_ENTITY, route)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity images = program.runUntil(RouteImagesActivity.class, AT_MOST);
        assertTrue(program.screen(), images instanceof RouteImagesActivity);

        // the person adds two pictures from the phone's gallery
        images.findViewById(R.id.addimages_route_button).performClick();
        program.runFor(Duration.ofMillis(500));
        // The add button opens a dialog that lists menu items, and the loop clicks the one whose
        // id is choose_picture.
        AdapterView<?> sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < sheet.getCount(); i++) {
            Object item = sheet.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == R.id.choose_picture) {
                sheet.performItemClick(sheet.getChildAt(i), i, sheet.getItemIdAtPosition(i));
            }
        }
        program.runFor(Duration.ofMillis(500));
        // Two pictures picked at once arrive as ClipData items on the result Intent: the first URI
        // creates the ClipData and the second is added to it.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture("lake.jpg")));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture("bridge.jpg"))));
        Intent result = new Intent();
        result.setClipData(picked);
        // receiveResult delivers the result only for an Intent matching the one the screen
        // started, here ACTION_OPEN_DOCUMENT for openable images.
        shadowOf(images).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*"), Activity.RESULT_OK, result);
        // Four seconds leave time for both uploads before the backend's picture count is checked.
        program.runFor(Duration.ofSeconds(4));
        assertEquals(2, routes.route(hills.id).pics.size());
        RecyclerView grid = images.findViewById(R.id.route_images_list);
        // The grid shows one child view per picture.
        assertEquals(2, grid.getChildCount());

        // and deletes one: a long press selects it, the delete button removes it
        grid.getChildAt(0).findViewById(R.id.bikeImage).performLongClick();
        images.findViewById(R.id.deleteimages_route_button).performClick();
        program.runFor(Duration.ofMillis(500));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three seconds leave time for the deletion to reach the backend and the grid to drop the
        // picture.
        program.runFor(Duration.ofSeconds(3));
        assertEquals(1, routes.route(hills.id).pics.size());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void theRoutesSettingsChangeTheUnitOfMeasurement() throws Exception {
        RegisteredUser.startSignedIn(program, backend);
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        settings.findViewById(R.id.route_setting).performClick();
        Activity routeSettings = program.runUntil(NewRoutesSettingsActivity.class, AT_MOST);
        assertTrue(program.screen(), routeSettings instanceof NewRoutesSettingsActivity);
        program.runFor(Duration.ofSeconds(1));
        TextView unit = routeSettings.findViewById(R.id.measurement_unit);
        assertEquals("km", unit.getText().toString());

        // the person picks miles in the unit's dialog and confirms
        routeSettings.findViewById(R.id.measurement_unit_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the unit list is miles. performItemClick selects it in the dialog, and the
        // positive button then confirms it.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(2));
        assertEquals("mi", unit.getText().toString());
        // the backend's answer, built from the profile it now holds, is the user the app keeps
        assertFalse(UserSingleton.get().getUser().isMetric());
    }

    @Test
    public void aRideRecordedFromTheCockpitIsSummedUpAndThenInTheRoutesList() throws Exception {
        Activity summary = recordARide();
        List<String> texts = ProgramRunner.visibleTexts(summary);
        assertTrue(texts.toString(), texts.contains("Evening ride") && texts.contains("0.3 km"));
        summary.findViewById(R.id.confirm_route_button).performClick();
        program.runFor(Duration.ofSeconds(3));

        // Id 1 is looked up because this test's backend held no route before the recording.
        RoutesPart.Route ride = routes.route(1);
        assertTrue(ride.saved);
        assertEquals("Evening ride", ride.title);
        // The saved temperature is 9, the value of the forecast that recordARide puts in for the
        // place where the ride starts.
        assertEquals(9, ride.temperature, 0.01);
        assertEquals(String.valueOf(ride.points), 5, ride.points.size());
        Activity list = openFromDrawer(R.id.navigation_drawer_item_routes, NewRoutesActivity.class);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(list).contains("Evening ride"));
    }

    @Test
    public void aRideConfirmedTwiceIsSavedAndItsSummaryCloses() throws Exception {
        Activity summary = recordARide();
        summary.findViewById(R.id.confirm_route_button).performClick();
        summary.findViewById(R.id.confirm_route_button).performClick(); // a double tap: two saves go out
        program.runFor(Duration.ofSeconds(3));

        assertTrue(routes.route(1).saved);
        // The summary finishes even though the second tap sent another save.
        assertTrue(summary.isFinishing());
    }

    @Test
    public void aSavedRideIsSharedFromItsSummary() throws Exception {
        Activity summary = recordARide();
        summary.findViewById(R.id.confirm_route_button).performClick();
        program.runFor(Duration.ofSeconds(3));
        // the share dialog that follows the save: the person shares the ride with the app's riders
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share dialog is recognised by its first text being the share title string.
        assertEquals(summary.getString(R.string.share_route_title), textsOf(share.getWindow().getDecorView()).get(0));
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(3));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        // the ride is a post on the person's profile
        Activity profile = openFromDrawer(R.id.navigation_drawer_item_profile, ProfileActivity.class);
        // The post is matched with a pattern because the duration in the middle of the text
        // depends on how long the run took.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(profile).stream()
                .anyMatch(text -> text.matches("I rode 0\\.33 km in \\S+.* on my Talnoria\\.")));
    }

    @Test
    public void aRideWithNoPointIsNotSavedAndIsDiscardedFromItsSummary() throws Exception {
        // No fix is given while recording, and nothing is added to the profile.
        Activity summary = recordARide(0, "");
        summary.findViewById(R.id.confirm_route_button).performClick();
        program.runFor(Duration.ofSeconds(1));
        // the summary's own check: a ride with no point cannot be saved
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(summary.getString(R.string.route_no_point_text)));
        // Route 1 exists on the backend, but the summary's check keeps it unsaved. The delete
        // button below then removes it entirely.
        assertFalse(routes.route(1).saved);

        summary.findViewById(R.id.delete_route_button).performClick();
        program.runFor(Duration.ofSeconds(2));
        assertTrue(summary.isFinishing());
        assertNull(routes.route(1));
    }

    @Test
    public void theRoutesListTellsWhenTheServerCannotBeReached() throws Exception {
        RegisteredUser.startSignedIn(program, backend);
        // The backend is stopped after sign-in, so opening the list gets no answer.
        backend.stop();
        Activity list = openFromDrawer(R.id.navigation_drawer_item_routes, NewRoutesActivity.class);
        assertEquals(list.getString(R.string.alert_server_error), ShadowToast.getTextOfLatestToast());
        // With no answer the list's adapter stays empty.
        assertEquals(0, find(list.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
        backend = Backend.start(Backend.DEFAULT_PORT); // for the end of the test
    }

    @Test
    public void aSavedRideIsSharedOnFacebook() throws Exception {
        // fbId in the profile carries the same id as the user of the access token set below, which
        // ties the app user to that Facebook account.
        Activity summary = recordARide(4, "\"fbId\":\"10001\",");
        // the person signed in to Facebook on the phone: the host's part; Android granted the internet at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        AccessToken.setCurrentAccessToken(new AccessToken("host-token", summary.getString(R.string.facebook_app_id),
                "10001", null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        summary.findViewById(R.id.confirm_route_button).performClick();
        program.runFor(Duration.ofSeconds(3));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the share dialog's checkbox is what leads to Facebook's activity being opened
        // after the positive button.
        find(share.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(2));

        // Facebook's share dialog posts it, closes and hands the app's share callback its result, as the SDK does
        Activity facebook = program.current();
        assertEquals(FacebookActivity.class, facebook.getClass());
        Intent request = facebook.getIntent();
        // Facebook reads the page that the post links to: the share page of the backend, with the ride's title
        String link = request.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link");
        String page = new String(new java.net.URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("\"og:title\":\"I rode 0.33 km"));
        // No Facebook app answers during the test, so its activity is finished by hand. Its result
        // is then delivered straight to the app's CallbackManager under the share request code.
        facebook.finish();
        Bundle posted = new Bundle();
        posted.putString("postId", "10001_77");
        ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(request, posted, null));
        program.runFor(Duration.ofSeconds(3));
        // showedToast searches all toasts shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(summary.getString(R.string.share_success_fb)));
        Activity profile = openFromDrawer(R.id.navigation_drawer_item_profile, ProfileActivity.class);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(profile).stream()
                .anyMatch(text -> text.startsWith("I rode 0.33 km")));
    }

    /**
     * The user's bike is near and connects; on the cockpit the person records a ride north, four fixes 111 m and
     * 5 s apart from where the phone was, stops, and names the ride on its summary, which is returned.
     */
    private Activity recordARide() throws Exception {
        return recordARide(4, "");
    }

    /** As {@link #recordARide()}, with the given number of fixes while recording and more of the profile. */
    private Activity recordARide(int fixes, String profile) throws Exception {
        Bike bike = new Bike("00:11:22:33:44:66");
        // The bike is registered with BikeOnTheDevice before the app launches, so the app can find
        // it and connect.
        BikeOnTheDevice.ble(bike);
        // The profile text is appended to RegisteredUser.COMPLETE. Where it is used, it is a JSON
        // member followed by a comma.
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE + profile);
        // The model is added first, and the bike added next names it as its bikeModel.
        backend.part(BikesPart.class).addModel(1, "Talnoria", "City 500", Map.of(), new byte[]{1});
        backend.addBike(login.getUserId(), Map.of("btName", bike.getBluetoothName(), "serialNumber", "FRAME-0002",
                "bikeModel", "City 500", "boardServices", List.of(1, 1, 1, 1)));
        double[] hourly = new double[24];
        // Nine for each of the 24 hours of today, at the point where the ride starts, which is
        // where the ride's saved temperature of 9 comes from.
        java.util.Arrays.fill(hourly, 9);
        backend.part(HomePart.class).putForecast(45.0, 9.0, java.time.LocalDate.now().toString(), true, 9, hourly,
                new byte[]{1});
        // The login is stored on the device before launch, so the app starts signed in.
        RegisteredUser.store(login);
        program.launch();
        MainPageActivity main = (MainPageActivity) program.runUntil(MainPageActivity.class, AT_MOST);
        // The first fix is at the forecast's coordinates, which is where the recording starts.
        moveTo(main, 45.0, 9.0);
        // Waits until the bike reports connected. The assertion after the wait shows the current
        // screen if it never does.
        program.runUntil(BTConnectionManager::isBikeConnected);
        assertTrue(program.screen(), BTConnectionManager.isBikeConnected());

        // Tab 1 of the main page holds the cockpit with the recording controls.
        main.getTabLayout().getTabAt(1).select();
        program.runFor(Duration.ofSeconds(1));
        View recording = main.findViewById(R.id.recording_cockpit_layout);
        recording.findViewById(R.id.start_stop_button_map).performClick();
        program.runFor(Duration.ofSeconds(2));
        // The stop button becoming visible shows that recording has started.
        assertEquals(View.VISIBLE, recording.findViewById(R.id.stop_recording).getVisibility());
        for (int i = 1; i <= fixes; i++) {
            // Fix i lies at latitude 45.0 plus 0.001 times i, so the fourth and last fix is at
            // 45.004.
            moveTo(main, 45.0 + 0.001 * i, 9.0);
            program.runFor(Duration.ofSeconds(5));
        }
        program.runFor(Duration.ofSeconds(30));
        recording.findViewById(R.id.stop_recording).performClick();
        Activity summary = program.runUntil(RouteSummaryActivity.class, AT_MOST);
        assertTrue(program.screen(), summary instanceof RouteSummaryActivity);
        program.runFor(Duration.ofSeconds(1));

        // Tapping the title opens the naming dialog, whose text field takes the name.
        summary.findViewById(R.id.route_summary_title).performClick();
        program.runFor(Duration.ofMillis(500));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Evening ride");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofMillis(500));
        return summary;
    }

    /* ------------------------------------------------------------------------------------------ helpers */

    /**
     * A ride of the user put in at the backend as an operator would: four points 2 km apart going north, 15 minutes
     * from the given start, climbing 20 m and coming down 10 m.
     */
    private RoutesPart.Route ride(User login, String title, LocalDateTime start, double eastOffset) {
        // The start is turned into epoch seconds in the system time zone. Each point's fourth
        // value is a time, 300 s after the one before.
        long t = start.atZone(ZoneId.systemDefault()).toEpochSecond();
        // Each step adds 0.018 degrees of latitude, about 2 km, while the longitude stays at 9.0
        // plus the offset.
        return routes.addRoute(login.getUserId(), title,
                new double[]{45.0, 9.0 + eastOffset, 120, t},
                new double[]{45.018, 9.0 + eastOffset, 140, t + 300},
                new double[]{45.036, 9.0 + eastOffset, 130, t + 600},
                new double[]{45.054, 9.0 + eastOffset, 130, t + 900});
    }

    /** Opens the drawer's section as a person does: the drawer, then its item. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        // The drawer is looked up on whichever activity is current, so the caller must be on a
        // screen that has one.
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        // performIdentifierAction fires the item as a tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
        Activity shown = program.runUntil(screen, AT_MOST);
        assertTrue(program.screen(), screen.isInstance(shown));
        // Two seconds let the new screen load its data before callers read it.
        program.runFor(Duration.ofSeconds(2));
        return shown;
    }

    /** The texts a person sees on the screen, then after scrolling its list to the end. */
    private List<String> scrolledTexts(Activity activity) throws Exception {
        List<String> texts = new java.util.ArrayList<>(ProgramRunner.visibleTexts(activity));
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        // Scrolling to the last item lays out the rows that were off screen. Their texts are added
        // to the list, so a row visible in both positions can appear twice.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        program.runFor(Duration.ofMillis(300));
        texts.addAll(ProgramRunner.visibleTexts(activity));
        // The list is scrolled back so that later taps find the first rows laid out.
        list.scrollToPosition(0);
        program.runFor(Duration.ofMillis(300));
        return texts;
    }

    /** Taps the row of a list that shows the given text. */
    private static void tapRow(Activity activity, String text) {
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        // Only children that are laid out are searched, so a row scrolled off screen is not found
        // and the search ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (textsOf(row).contains(text)) {
                View clickable = row;
                // Descends through first children until it reaches a view with a click listener,
                // since the row's outer view may not have one itself. A leaf without a listener
                // still gets the click.
                while (!clickable.hasOnClickListeners() && clickable instanceof ViewGroup) {
                    clickable = ((ViewGroup) clickable).getChildAt(0);
                }
                clickable.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Collects the text of every TextView in the tree, depth first and in child order. EditText
     * and Button count too, being TextView subclasses.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the service that the app started, as Android does. */
    private static void deviceRunsStartedService() {
        Intent started;
        // Services other than the download service are skipped and dropped. If it was never
        // started, getNextStartedService returns null and the loop ends in a NullPointerException.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DownloadService.class.getName()));
        // Builds the IntentService with the very Intent the app sent, then runs onCreate and
        // onStartCommand on it.
        Robolectric.buildIntentService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /** What the map stand-in holds, which it draws nowhere. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object holder, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the holder's own class, not at its superclasses, so the
        // named field must be declared there.
        java.lang.reflect.Field field = holder.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(holder);
    }

    /** The values (y) of the line that a chart of the screen was given to draw. */
    @SuppressWarnings("unchecked")
    private static List<Float> chartValues(Activity screen, int chart) throws ReflectiveOperationException {
        CombinedData data = field(screen.findViewById(chart), "data");
        LineData line = field(data, "lineData");
        // entries is declared in DataSet, a superclass of the data set, so it is looked up there
        // rather than through field().
        java.lang.reflect.Field entries = DataSet.class.getDeclaredField("entries");
        entries.setAccessible(true);
        List<Float> values = new ArrayList<>();
        // Only the first data set of the line data is read.
        for (Entry entry : (List<Entry>) entries.get(line.getDataSetByIndex(0))) {
            values.add(entry.getY());
        }
        return values;
    }

    /** A picture in the phone's gallery. */
    private static File picture(String name) throws Exception {
        // Written to the app's external files directory so the URI points at a file that exists.
        // Its bytes are plain text.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), ("picture " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The phone's location service reports a fix there, as its GPS does. */
    private void moveTo(Activity activity, double latitude, double longitude) throws Exception {
        // A GPS fix with altitude 120 m, accuracy 5 m and speed 6 m/s, timestamped now so it
        // counts as current.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(120);
        location.setAccuracy(5);
        location.setSpeed(6);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the location manager,
        // and the half second that follows lets the app handle it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        program.runFor(Duration.ofMillis(500));
    }
}
