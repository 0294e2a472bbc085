package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.PlacesPart;
import stubs.backend.RoutesPart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The navigation jobs from the program's start: a destination searched on the navigation tab, its routes, the
 * navigation to it on the map SDK stand-in with the ride recorded, and the real reach.
 */
@RunWith(NewProcessTestRunner.class)
public class NavigationJobsTest {

    private static final Duration AT_MOST = Duration.ofSeconds(15);
    /** Where the rider stands, in Milan. */
    private static final double[] START = {45.4642, 9.19};
    private static final double[] STATION = {45.4862, 9.2045};

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private Bike bike;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aPersonSearchesADestinationAndSeesItsRoutes() throws Exception {
        MainPageActivity main = signedInWithABike(true);
        PlacesPart places = backend.part(PlacesPart.class);
        places.addPlace("Duomo di Milano", "Piazza del Duomo, Milano", 45.4641, 9.1919, "CHURCH");
        places.addPlace("Milano Centrale", "Piazza Duca d'Aosta, Milano", STATION[0], STATION[1], "TRAIN_STATION");
        places.addPlace("Milano Marittima", "Cervia", 44.2833, 12.35, "LOCALITY");

        List<String> found = search(main, "milano");
        assertEquals(List.of("Duomo di Milano", "Piazza del Duomo, Milano", "Milano Centrale", "Piazza Duca d'Aosta, Milano"), found);
        Activity routes = choose(main, 1);

        // three routes to Milano Centrale, the fastest shown: 2.7 km, ten minutes
        assertEquals("Piazza Duca d'Aosta, Milano", routes.getIntent().getStringExtra(SelectRouteActivity.EXTRA_DESTINATION_NAME));
        List<String> shown = ProgramRunner.visibleTexts(routes);
        assertTrue(program.screen(), shown.contains("2.7 km") && shown.contains("00:10 h"));
        for (int button : new int[]{R.id.button_fastest_route, R.id.button_shortest_route, R.id.button_quietest_route}) {
            assertTrue(routes.findViewById(button).isEnabled());
        }
        assertTrue(routes.findViewById(R.id.button_fastest_route).isSelected());
    }

    @Test
    public void aPersonNavigatesToTheDestinationAndRecordsTheRide() throws Exception {
        MainPageActivity main = signedInWithABike(true);
        backend.part(PlacesPart.class).addPlace("Milano Centrale", "Piazza Duca d'Aosta, Milano", STATION[0], STATION[1]);
        search(main, "centrale");
        Activity routes = choose(main, 0);
        routes.findViewById(R.id.fab_start_navigation).performClick();
        Activity navigation = program.runUntil(NavigationActivity.class, AT_MOST);
        assertTrue(program.screen(), navigation instanceof NavigationActivity);
        at(START[0], START[1], 5);
        program.runFor(Duration.ofSeconds(1));
        // the way to the station, its time and the advice spoken
        List<String> shown = ProgramRunner.visibleTexts(navigation);
        assertTrue(program.screen(), shown.contains("(2.7 km)") && shown.contains("10 min"));
        assertEquals(List.of("Head north-east"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        // the rider changes the assist level on the bike: the navigation screen shows it
        bike.setAssistLevel(3);
        program.runFor(Duration.ofSeconds(15));
        assertEquals("Assist level 3", ((TextView) navigation.findViewById(R.id.navigation_assist_level_text)).getText().toString());

        // the ride is recorded on the way: half of it, the signal lost for six seconds, then the rest
        navigation.findViewById(R.id.start_stop_button_map).performClick();
        program.runFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 5; i++) {
            towardsTheStation(i / 10.0);
        }
        View signalLost = navigation.findViewById(R.id.signal_lost_layout);
        assertEquals(View.GONE, signalLost.getVisibility());
        // the activity counts five seconds of the device's clock (the host's real time) without a position
        for (int waited = 0; waited < 60 && signalLost.getVisibility() != View.VISIBLE; waited++) {
            program.runFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, signalLost.getVisibility());
        for (int i = 6; i <= 10; i++) {
            towardsTheStation(i / 10.0);
            assertEquals(View.GONE, signalLost.getVisibility());
        }

        // arrived: the destination is shown, closing it ends the navigation
        AlertDialog arrival = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) arrival.findViewById(android.R.id.message)).getText().toString().contains("Piazza Duca d'Aosta, Milano"));
        arrival.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(1));
        assertTrue(navigation.isFinishing());

        // half a minute later (the app sends the positions every 30 s), the ride, stopped on the navigation tab, is
        // saved with the positions on the way
        program.runFor(Duration.ofSeconds(30));
        main.findViewById(R.id.stop_recording).performClick();
        Activity summary = program.runUntil(RouteSummaryActivity.class, AT_MOST);
        assertTrue(program.screen(), summary instanceof RouteSummaryActivity);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(summary).contains("2.2 km"));
        summary.findViewById(R.id.confirm_route_button).performClick();
        program.runFor(Duration.ofSeconds(2));
        RoutesPart.Route ride = backend.part(RoutesPart.class).route(1);
        assertTrue(ride.saved);
        assertEquals(11, ride.points.size());
        assertEquals(STATION[0], ((Number) ride.points.get(10).get("lat")).doubleValue(), 1e-9);
    }

    /** The rider has covered this part of the way from START to the station; four seconds pass. */
    private void towardsTheStation(double part) throws Exception {
        at(START[0] + (STATION[0] - START[0]) * part, START[1] + (STATION[1] - START[1]) * part, 5);
        program.runFor(Duration.ofSeconds(4));
    }

    @Test
    public void theRealReachIsShownFromTheRecordingBarAndFromTheRouteChoice() throws Exception {
        MainPageActivity main = signedInWithABike(true);
        backend.part(PlacesPart.class).addPlace("Milano Centrale", "Piazza Duca d'Aosta, Milano", STATION[0], STATION[1]);
        // the app reads the battery while the rider rides at 18 km/h: 10.4 Ah left at 2.5 A and 95 % of health make
        // 3.95 hours, 71 km, shown on the recording bar
        for (long end = ProgramRunner.deadline(); !ProgramRunner.visibleTexts(main).contains("71 km") && System.nanoTime() < end; ) {
            at(START[0], START[1], 5);
            program.runFor(Duration.ofSeconds(5));
        }
        assertTrue(program.screen(), ProgramRunner.visibleTexts(main).contains("71 km"));

        main.findViewById(R.id.show_real_reach_map_button).performClick();
        Activity reach = program.runUntil(RealReachCockpitActivity.class, AT_MOST);
        assertTrue(program.screen(), reach instanceof RealReachCockpitActivity);
        at(START[0], START[1], 5);
        program.runFor(Duration.ofSeconds(1));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(reach).containsAll(List.of("Real range", "71 km", "80%")));
        reach.onBackPressed();

        search(main, "centrale");
        Activity routes = choose(main, 0);
        at(START[0], START[1], 5);
        program.runFor(Duration.ofSeconds(1));
        TextView autonomy = routes.findViewById(R.id.navigation_select_route_autonomy);
        assertEquals("71 km", autonomy.getText().toString());
        autonomy.performClick();
        reach = program.runUntil(RealReachCockpitActivity.class, AT_MOST);
        assertTrue(program.screen(), reach instanceof RealReachCockpitActivity && !reach.isFinishing());
        assertTrue(program.screen(), ProgramRunner.visibleTexts(reach).contains("71 km"));
    }

    @Test
    public void theSearchAnswersWithItsOwnChecks() throws Exception {
        MainPageActivity main = signedInWithABike(true);
        backend.part(PlacesPart.class).addPlace("Milano Centrale", "Piazza Duca d'Aosta, Milano", STATION[0], STATION[1]);

        // a text that no place holds finds nothing
        assertEquals(List.of(), search(main, "roma"));

        // the server cannot be reached
        ShadowToast.reset();
        backend.stop();
        ((EditText) main.findViewById(R.id.oneboxsearchterm)).setText("milano");
        program.runFor(Duration.ofSeconds(2));
        assertEquals("Server error. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheBikeAwayTheSearchAsksForIt() throws Exception {
        MainPageActivity main = signedInWithABike(false);
        main.findViewById(R.id.navigation_search_button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fragment_home_search_layout).getVisibility());
        assertEquals("Connect your bike to unlock this feature.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRouteChoiceAndTheNavigationAnswerWithTheirChecks() throws Exception {
        MainPageActivity main = signedInWithABike(true);
        backend.part(PlacesPart.class).addPlace("Milano Centrale", "Piazza Duca d'Aosta, Milano", STATION[0], STATION[1]);
        search(main, "centrale");
        Activity routes = choose(main, 0);
        at(START[0], START[1], 5);
        program.runFor(Duration.ofSeconds(1));

        // no charge read from the bike: no real reach
        routes.findViewById(R.id.navigation_select_route_autonomy).performClick();
        assertEquals("Connect your bike to see the real range.", ShadowToast.getTextOfLatestToast());
        // the GPS off: the navigation asks for it
        LocationManager locations = (LocationManager) routes.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        routes.findViewById(R.id.fab_start_navigation).performClick();
        assertEquals("Switch on the GPS to continue.", ShadowToast.getTextOfLatestToast());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        routes.findViewById(R.id.fab_start_navigation).performClick();
        Activity navigation = program.runUntil(NavigationActivity.class, AT_MOST);
        assertTrue(program.screen(), navigation instanceof NavigationActivity);

        // three weak positions in a row: the signal is lost; an accurate one: it is back
        View signalLost = navigation.findViewById(R.id.signal_lost_layout);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, signalLost.getVisibility());
            at(START[0], START[1], 200);
            program.runFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, signalLost.getVisibility());
        at(START[0], START[1], 5);
        program.runFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, signalLost.getVisibility());

        // leaving asks first: kept on cancel, left on OK
        navigation.findViewById(R.id.terminate_navigation).performClick();
        program.runFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        program.runFor(Duration.ofSeconds(1));
        assertFalse(navigation.isFinishing());
        navigation.findViewById(R.id.terminate_navigation).performClick();
        program.runFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(1));
        assertTrue(navigation.isFinishing());
    }

    /**
     * Registers the rider with a bike, starts the program signed in and opens the navigation tab at START; when
     * the bike is near the phone (the bike stand-in), the app connects to it, else the phone's Bluetooth is off.
     */
    private MainPageActivity signedInWithABike(boolean near) throws Exception {
        bike = new Bike("00:11:22:33:44:77");
        if (near) {
            BikeOnTheDevice.ble(bike);
        } else {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        }
        User login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        backend.addBike(login.getUserId(), Map.of("btName", bike.getBluetoothName(), "serialNumber", "FRAME-0003",
                "bikeModel", "City 500", "boardServices", List.of(1, 1, 1, 1)));
        MainPageActivity main = RegisteredUser.start(program, login);
        main.getTabLayout().getTabAt(2).select();
        at(START[0], START[1], 5);
        if (near) {
            program.runUntil(BTConnectionManager::isBikeConnected);
        }
        assertEquals(program.screen(), near, BTConnectionManager.isBikeConnected());
        program.runFor(Duration.ofSeconds(1));
        return main;
    }

    /** Opens the search on the navigation tab, types the text and returns the rows' texts. */
    private List<String> search(MainPageActivity main, String text) throws Exception {
        main.findViewById(R.id.navigation_search_button).performClick();
        ((EditText) main.findViewById(R.id.oneboxsearchterm)).setText(text);
        program.runFor(Duration.ofSeconds(2));
        RecyclerView list = main.findViewById(R.id.oneboxsearch_resultList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.location_search_item_title)).getText().toString());
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.location_search_item_subtitle)).getText().toString());
        }
        return rows;
    }

    /** Taps a row of the search's results and returns the route choice it opens. */
    private Activity choose(MainPageActivity main, int row) throws Exception {
        RecyclerView list = main.findViewById(R.id.oneboxsearch_resultList);
        list.getChildAt(row).performClick();
        Activity routes = program.runUntil(SelectRouteActivity.class, AT_MOST);
        assertTrue(program.screen(), routes instanceof SelectRouteActivity);
        program.runFor(Duration.ofSeconds(1));
        return routes;
    }

    /** The device's location service reports a position. */
    private static void at(double latitude, double longitude, float accuracy) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }
}
