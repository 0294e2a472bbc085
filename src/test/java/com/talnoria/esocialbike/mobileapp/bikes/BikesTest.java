/*
 * Runs the app end to end against a backend started fresh for each test, covering its bike
 * screens: details, profile, passport and statistics; the My bikes pager; changing a bike's model
 * and removing a bike; and the add-bike wizard. Each test first seeds the backend, then registers
 * a user and starts the program. It drives the screens by clicking views and menu items, letting
 * the program run for set spans between steps. It then checks both what the screens show and what
 * the backend holds. The shared `login` field is set by each test before the helpers that read it
 * run.
 */
package com.talnoria.esocialbike.mobileapp.bikes;

import static com.talnoria.esocialbike.mobileapp.start.ProgramRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.FoundDeviceItem;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeDetailsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikePassportActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeProfileActivity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeStatisticsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewSelectBikeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.BikesPart;
import stubs.backend.SocialPart;
import stubs.backend.StoragePart;
import stubs.bike.Bike;
import stubs.bike.BikeOnTheDevice;

/**
 * The bikes jobs from the program's start: a user whose bikes a shop registered, with Bluetooth off (no bike
 * near), looks at them, changes them and removes them; the maker's catalogue, bikes and warranties are put into
 * the backend stand-in as its operator does.
 */
@RunWith(NewProcessTestRunner.class)
public class BikesTest {

    /**
     * Upper bound for each `runUntil` wait on a new activity.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);
    /** A 1x1 PNG, the models' pictures. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Fixed purchase time handed to `registerBike` for bikes that are registered straight in the
     * backend rather than through the wizard.
     */
    private static final long PURCHASED = 1_600_000_000L;

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private BikesPart bikes;
    /**
     * Set by each test or by `startWithBikes`; later assertions use its user id to read that
     * user's bikes back from the backend.
     */
    private User login;

    @Before
    public void startBackend() throws Exception {
        // Started on the same port each time; the `@After` stop releases it for the next test.
        backend = Backend.start(Backend.DEFAULT_PORT);
        bikes = backend.part(BikesPart.class);
        // Model order matters: the change-model test expects `Urban 500` at index 0 and `Trekking
        // 600` at index 1 of the list. The profile test reads this model's frame, size, motor and
        // battery back off the screen.
        bikes.addModel(7, "Talnoria", "Urban 500", Map.of("frame", "Aluminium", "size", "28 in", "type", "City",
                "motor", "Mid 250 W", "battery", "500 Wh", "frameColour", "Blue"), PNG);
        // Has no size, motor or colour entries, unlike the first model.
        bikes.addModel(7, "Talnoria", "Trekking 600", Map.of("frame", "Carbon", "type", "Trekking",
                "battery", "625 Wh"), PNG);
        // Each Bluetooth name is "ESB_" plus the address with its colons removed. A bike
        // advertising as "A1:B2:C3:D4:E5:F6" therefore shows up as `ESB_A1B2C3D4E5F6`. Its battery
        // serial `BAT-1001` is what the warranty test targets.
        bikes.addBike("ESB_A1B2C3D4E5F6", "SN-1001", "BAT-1001", "Urban 500");
        bikes.addBike("ESB_0A1B2C3D4E5F", "SN-1002", "BAT-1002", "Trekking 600");
        bikes.addBike("ESB_F6E5D4C3B2A1", "SN-1003", "BAT-1003", "Urban 500");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theBikesProfilePassportAndStatisticsShowWhatTheServerHolds() throws Exception {
        // Only one bike, so it is also the current one that the main page's info button opens.
        String bikeId = startWithBikes("ESB_A1B2C3D4E5F6").get(0);
        // Rides are recorded before the details screen opens, so the statistics screen finds them
        // on its first load.
        bikes.recordRide(bikeId, 4, 100, 200, 5, 60);
        bikes.recordRide(bikeId, 6, 150, 100, 6, 70);
        Activity details = openBikeDetails();

        details.findViewById(R.id.bike_details_profile).performClick();
        Activity profile = program.runUntil(BikeProfileActivity.class, AT_MOST);
        assertTrue(program.screen(), profile instanceof BikeProfileActivity);
        List<String> texts = ProgramRunner.visibleTexts(profile);
        assertTrue(program.screen(), texts.containsAll(List.of("Urban 500", "Aluminium", "28 in", "Mid 250 W", "500 Wh")));

        // The details activity is still alive under the profile, so its passport button can be
        // clicked directly.
        details.findViewById(R.id.bike_details_passport).performClick();
        Activity passport = program.runUntil(BikePassportActivity.class, AT_MOST);
        assertTrue(program.screen(), passport instanceof BikePassportActivity);
        texts = ProgramRunner.visibleTexts(passport);
        assertTrue(program.screen(), texts.containsAll(List.of("SN-1001", "Urban 500", "Aluminium", "Blue", "Anna Rossi", "9/13/20")));
        // its special equipment is written on the passport
        RecyclerView rows = passport.findViewById(R.id.bikeProfileList);
        // Passport rows tag their value view with the resource name of their label string; the
        // loop clicks every row whose tag matches the special-equipment label.
        String equipment = passport.getResources().getResourceName(R.string.bike_special_equipment);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (equipment.equals(rows.getChildAt(i).findViewById(R.id.propertyValue).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Gives the edit dialog time to show before `getLatestDialog` is read.
        program.runFor(Duration.ofMillis(500));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        find(edit.getWindow().getDecorView(), EditText.class).setText("Rear rack, child seat");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(2));
        // Checks that the edit reached the server and not only the screen.
        assertEquals("Rear rack, child seat", bikes.bikesOf(login.getUserId()).get(0).get("specialEquipment"));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(passport).contains("Rear rack, child seat"));
        // the download is the passport's signed link, opened by the phone's browser
        passport.findViewById(R.id.bike_passport_download).performClick();
        // Pops the intent the download button started; the app does not fetch the file itself.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // A real HTTP request to the link's URL; a 200 shows the backend accepts the link as
        // given.
        HttpURLConnection browser = (HttpURLConnection) new URL(download.getData().toString()).openConnection();
        assertEquals(200, browser.getResponseCode());
        String document = new String(browser.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(document, document.contains("\"owner\":\"Anna Rossi\"") && document.contains("\"serialNumber\":\"SN-1001\"")
                && document.contains("\"specialEquipment\":\"Rear rack, child seat\""));

        details.findViewById(R.id.bike_details_statistics).performClick();
        Activity statistics = program.runUntil(BikeStatisticsActivity.class, AT_MOST);
        assertTrue(program.screen(), statistics instanceof BikeStatisticsActivity);
        program.runFor(Duration.ofSeconds(2));
        // 4 km at 5 m/s and 6 km at 6 m/s: 5.6 m/s on average, a km in 2 min 58 s
        texts = ProgramRunner.visibleTexts(statistics);
        // The expected figures are distance-weighted over the two rides. Speed: (4×5+6×6)/10 = 5.6
        // m/s, so 20.16 km/h shows as 20.2, and 1000/5.6 ≈ 178.6 s gives 02:58. The 6 m/s maximum
        // is 21.6 km/h. Power: (4×100+6×150)/10 = 130 W with a peak of 150, and (4×200+6×100)/10 =
        // 140 W with a peak of 200.
        assertTrue(program.screen(), texts.containsAll(List.of("Urban 500", "02:58 min/km", "20.2 km/h", "21.6 km/h",
                "130 W", "150 W", "140 W", "200 W")));
    }

    @Test
    public void myBikesListTheUsersBikesAndTheOneNearThePhoneIsChosenAsTheCurrentBike() throws Exception {
        // Bluetooth stays on here, unlike in `startWithBikes`, so the app can reach this
        // advertised bike.
        BikeOnTheDevice.ble(new Bike("A1:B2:C3:D4:E5:F6"));
        login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        bikes.registerBike(login.getUserId(), "ESB_A1B2C3D4E5F6", PURCHASED);
        bikes.registerBike(login.getUserId(), "ESB_0A1B2C3D4E5F", PURCHASED);
        // Epoch seconds now plus 864000, which is ten days; this is the battery of the first
        // registered bike.
        bikes.putWarranty("BAT-1001", System.currentTimeMillis() / 1000 + 10 * 24 * 3600);
        RegisteredUser.start(program, login);
        program.runFor(Duration.ofSeconds(2));
        Activity selectBike = openMyBikes();
        ViewPager pager = selectBike.findViewById(R.id.vpPager);
        // One pager page per registered bike.
        assertEquals(2, pager.getAdapter().getCount());
        View first = page(pager, 0);
        View second = page(pager, 1);
        assertEquals(List.of("Talnoria", "Urban 500"), List.of(text(first, R.id.bike_brand_name), text(first, R.id.bike_bike_name)));
        assertEquals(List.of("Talnoria", "Trekking 600"), List.of(text(second, R.id.bike_brand_name), text(second, R.id.bike_bike_name)));
        // the bike registered last is the current one
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(first.findViewById(R.id.current_badge).getVisibility(),
                second.findViewById(R.id.current_badge).getVisibility()));

        // the first bike, which is near, is confirmed as the current one: the app connects to it
        shadowOf(selectBike).clickMenuItem(R.id.action_confirm);
        // Twenty seconds of program time for the connection to the advertising bike.
        program.runFor(Duration.ofSeconds(20));
        assertTrue(BTConnectionManager.isBikeConnected());
        assertEquals("ESB_A1B2C3D4E5F6", UserSingleton.get().getCurrentBike().getBtName());
        // The backend's current flags, in registration order, have moved from the second bike to
        // the first.
        assertEquals(List.of(true, false), bikes.bikesOf(login.getUserId()).stream().map(bike -> bike.get("isCurrentBike")).toList());
        // Pages are read again so the badges reflect the change.
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(page(pager, 0).findViewById(R.id.current_badge).getVisibility(),
                page(pager, 1).findViewById(R.id.current_badge).getVisibility()));
        // its battery's warranty ends in 10 days: the user is told
        assertEquals(selectBike.getString(R.string.warranty_alert_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBikesModelIsChangedAndTheBikeRemovedFromMyBikes() throws Exception {
        startWithBikes("ESB_A1B2C3D4E5F6", "ESB_0A1B2C3D4E5F", "ESB_F6E5D4C3B2A1");
        Activity selectBike = openMyBikes();
        ViewPager pager = selectBike.findViewById(R.id.vpPager);
        // Despite its name, this action opens the model list for the first bike.
        page(pager, 0).findViewById(R.id.change_battery_action).performClick();
        Activity models = program.runUntil(SelectBikeModelActivity.class, AT_MOST);
        assertTrue(program.screen(), models instanceof SelectBikeModelActivity);
        ListView list = find(models.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Trekking 600", list.getAdapter().getItem(1));
        // Position 1 with id 1 is `Trekking 600`.
        list.performItemClick(null, 1, 1);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(models.isFinishing());
        assertEquals("Trekking 600", bikes.bikesOf(login.getUserId()).get(0).get("bikeModel"));
        // back on my bikes, the list is asked again: the first bike is a Trekking 600 now
        assertEquals("Trekking 600", text(page(pager, 0), R.id.bike_bike_name));

        // The pager now shows the reloaded list, so page 0 is still the bike just changed.
        page(pager, 0).findViewById(R.id.remove_bike_action).performClick();
        program.runFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofSeconds(3));
        assertEquals(selectBike.getString(R.string.bike_removed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("ESB_0A1B2C3D4E5F", "ESB_F6E5D4C3B2A1"),
                bikes.bikesOf(login.getUserId()).stream().map(bike -> bike.get("btName")).toList());
        // my bikes again, with the two that are left
        Activity shown = program.current();
        assertTrue(program.screen(), shown instanceof NewSelectBikeActivity && shown != selectBike);
        pager = shown.findViewById(R.id.vpPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Trekking 600", text(page(pager, 0), R.id.bike_bike_name));
        assertEquals("Urban 500", text(page(pager, 1), R.id.bike_bike_name));
    }

    @Test
    public void aBikeNearThePhoneIsAddedWithTheWizardAndIsThenTheCurrentBike() throws Exception {
        // Two shops so the wizard's shop dialog offers a choice; the test picks the second.
        bikes.addShop("Cicli Rossi, Milano");
        bikes.addShop("Velo Bianchi, Torino");
        // Advertises the first catalogue bike; no bike is registered to the user yet.
        BikeOnTheDevice.ble(new Bike("A1:B2:C3:D4:E5:F6"));
        login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        RegisteredUser.start(program, login);
        program.runFor(Duration.ofSeconds(2));
        Activity wizard = openAddBikeWizard();

        // the search finds the bike near the phone, with its battery's serial
        wizard.findViewById(R.id.add_bike_start_search).performClick();
        program.runFor(Duration.ofSeconds(5));
        // The battery serial comes from the catalogue entry for this Bluetooth name.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(wizard).containsAll(List.of("ESB_A1B2C3D4E5F6", "BAT-1001")));
        ((ListView) wizard.findViewById(R.id.found_device_list)).performItemClick(null, 0, 0);
        // Ten seconds of program time to connect before the model page is used.
        program.runFor(Duration.ofSeconds(10));

        // connected: the bike's model, shop, purchase date and the receipt's picture
        wizard.findViewById(R.id.selectModelLayout).performClick();
        Activity models = program.runUntil(SelectBikeModelActivity.class, AT_MOST);
        assertTrue(program.screen(), models instanceof SelectBikeModelActivity);
        ListView list = find(models.getWindow().getDecorView(), ListView.class);
        // Here each model item reads brand plus name, unlike the list in the change-model test.
        assertEquals(List.of("Talnoria Urban 500", "Talnoria Trekking 600"),
                List.of(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        list.performItemClick(null, 0, 0);
        program.runFor(Duration.ofSeconds(1));
        wizard.findViewById(R.id.selectShopLayout).performClick();
        program.runFor(Duration.ofMillis(500));
        choose("Velo Bianchi, Torino");
        program.runFor(Duration.ofMillis(500));
        // the page's own check: no purchase date yet
        wizard.findViewById(R.id.nextPage).performClick();
        // Only the date is missing at this point; the toast proves the page blocks moving on.
        assertEquals(wizard.getString(R.string.error_purchase_date), ShadowToast.getTextOfLatestToast());
        // `DatePickerDialog.updateDate` takes a zero-based month, so 3 is the fourth month of the
        // year; the purchase date asserted later carries month 4.
        pickDate(wizard, R.id.selectPurchaseDateLayout, 2024, 3, 15);
        wizard.findViewById(R.id.selectReceiptLayout).performClick();
        program.runFor(Duration.ofMillis(500));
        // Choosing this option starts the gallery intent that is popped on the next line.
        choose("Choose a picture");
        // the phone's gallery hands back the picture chosen
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File receipt = new File(wizard.getCacheDir(), "receipt.png");
        Files.write(receipt.toPath(), PNG);
        // Returns the file's URI as the gallery's result for that exact intent, as if the user had
        // picked it.
        shadowOf(wizard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        // Time for the picture upload to finish and show its done text.
        program.runFor(Duration.ofSeconds(5));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(wizard).containsAll(
                List.of("Urban 500", "Velo Bianchi, Torino", "4/15/24", wizard.getString(R.string.upload_done))));
        wizard.findViewById(R.id.nextPage).performClick();
        program.runFor(Duration.ofSeconds(2));

        // the owner's data: the profile's name and email are there; address, country, birthday and gender
        type(wizard, R.id.editHouseNumber, "5");
        type(wizard, R.id.editPostalCode, "20100");
        type(wizard, R.id.editCity, "Milano");
        wizard.findViewById(R.id.editCountry).performClick();
        program.runFor(Duration.ofMillis(500));
        choose("Italy");
        program.runFor(Duration.ofMillis(500));
        pickDate(wizard, R.id.selectBirthdateLayout, 1990, 5, 1);
        wizard.findViewById(R.id.selectGenderLayout).performClick();
        program.runFor(Duration.ofMillis(500));
        choose(wizard.getString(R.string.editProfileFemaleVerbose));
        type(wizard, R.id.editStreetAddress, "Via Roma");
        program.runFor(Duration.ofMillis(500));
        // `clickMenuItem` is true only if the menu item was found and handled.
        assertTrue(shadowOf(wizard).clickMenuItem(R.id.action_confirm));
        program.runFor(Duration.ofSeconds(5));

        // registered, with its bill, and the user's current bike
        Map<String, Object> bike = bikes.bikesOf(login.getUserId()).get(0);
        // Epoch seconds of local midnight on the chosen day, as a string, matching how the backend
        // reports `purchaseDate`.
        String purchased = String.valueOf(LocalDate.of(2024, 4, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        assertEquals(List.of("ESB_A1B2C3D4E5F6", "SN-1001", "Urban 500", "Velo Bianchi, Torino", purchased, true),
                List.of(bike.get("btName"), bike.get("serialNumber"), bike.get("bikeModel"), bike.get("dealer"),
                        bike.get("purchaseDate"), bike.get("isCurrentBike")));
        StoragePart storage = backend.part(StoragePart.class);
        // The bill id maps to a storage key whose object is the exact picture bytes that were
        // chosen.
        assertTrue(Arrays.equals(PNG, storage.object(storage.keyOf((String) bike.get("billId")))));
        assertEquals("Urban 500", UserSingleton.get().getCurrentBike().getModel());
        // the confirmation's finish shares the new bike with the app's riders; then a first bike opens the tutorial
        ShadowDialog.getLatestDialog().findViewById(R.id.action_finish).performClick();
        Activity shown = program.runUntil(TutorialActivity.class, AT_MOST);
        assertTrue(program.screen(), shown instanceof TutorialActivity && wizard.isFinishing());
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        // Exactly one post for the user, of type NEW_BIKE.
        assertEquals(List.of("NEW_BIKE: My new bike: Talnoria"), backend.part(SocialPart.class).posts(login.getUserId()));
        // a shop registers a second bike, so the drawer offers My bikes: back from the tutorial, it shows the day the
        // bike added with the wizard was bought
        bikes.registerBike(login.getUserId(), "ESB_0A1B2C3D4E5F", PURCHASED);
        shown.onBackPressed();
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
        program.runFor(Duration.ofSeconds(2));
        // Page 0 is the bike added through the wizard, the first one registered.
        View added = page(openMyBikes().findViewById(R.id.vpPager), 0);
        assertEquals(List.of("Urban 500", "4/15/24"), List.of(text(added, R.id.bike_bike_name), text(added, R.id.bike_purchase_date)));
    }

    @Test
    public void theSearchTellsOfABikeTheUserHasAndOfABikeTheMakerDoesNotKnow() throws Exception {
        // An address with no catalogue entry, so its name `ESB_C0FFEEC0FFEE` is unknown to the
        // backend.
        BikeOnTheDevice.ble(new Bike("C0:FF:EE:C0:FF:EE"));
        login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        bikes.registerBike(login.getUserId(), "ESB_A1B2C3D4E5F6", PURCHASED);
        RegisteredUser.start(program, login);
        program.runFor(Duration.ofSeconds(2));
        // The user already owns the first catalogue bike but it is not advertising yet, so the
        // main page cannot connect to it first.
        AddBikeWizardActivity wizard = openAddBikeWizard();
        wizard.findViewById(R.id.add_bike_start_search).performClick();
        // the user's bike comes near while the wizard searches (the main page, which connects to it by itself, would
        // otherwise hold it before the search, and a connected bike does not advertise)
        BikeOnTheDevice.ble(new Bike("A1:B2:C3:D4:E5:F6"));

        // the user's own bike: the backend answers 412, the wizard says it is in the list already
        tapFoundBike(wizard, "ESB_A1B2C3D4E5F6");
        // A fragment with this tag is the dialog the wizard shows for the 412 answer.
        assertTrue(program.screen(), wizard.getSupportFragmentManager().findFragmentByTag("TAG_BIKE_ALREADY_IN_BIKE_LIST") != null);
        // a bike the maker does not know: 404, the wizard says it is not registered at the maker
        tapFoundBike(wizard, "ESB_C0FFEEC0FFEE");
        // The tag name stands as the wizard uses it for the 404 answer.
        assertTrue(program.screen(), wizard.getSupportFragmentManager().findFragmentByTag("TAG_NO_NET_ERROR") != null);
        // still searching, nothing registered
        assertEquals(1, wizard.getWizard().getCurrentIndex());
        assertEquals(1, bikes.bikesOf(login.getUserId()).size());
    }

    /** Waits for the search to list the bike of that name and taps it. */
    private void tapFoundBike(Activity wizard, String btName) throws Exception {
        // Polls for up to ten one-second spans of program time. The list may not exist yet, which
        // is why `null` is checked each round.
        for (int waited = 0; waited < 10; waited++) {
            program.runFor(Duration.ofSeconds(1));
            ListView found = wizard.findViewById(R.id.found_device_list);
            for (int i = 0; found != null && i < found.getAdapter().getCount(); i++) {
                if (btName.equals(((FoundDeviceItem) found.getAdapter().getItem(i)).deviceName)) {
                    found.performItemClick(null, i, i);
                    // Two seconds for the wizard to ask the backend and react before returning.
                    program.runFor(Duration.ofSeconds(2));
                    return;
                }
            }
        }
        // Reaching here means the name never appeared within the ten polls; the message includes
        // the current screen.
        throw new AssertionError(btName + " not found: " + program.screen());
    }

    /**
     * Opens the date dialog from the given layout, sets the date and confirms, with half-second
     * runs for the dialog to show and close.
     */
    private void pickDate(Activity activity, int layout, int year, int month, int day) throws Exception {
        activity.findViewById(layout).performClick();
        program.runFor(Duration.ofMillis(500));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.runFor(Duration.ofMillis(500));
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the option of that text in the dialog on top. */
    private static void choose(String option) {
        // Works for any list in the top dialog, whether its items are menu items or plain values.
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Menu items are matched by title, and any other item by its `String.valueOf`.
            if (option.equals(String.valueOf(item instanceof MenuItem ? ((MenuItem) item).getTitle() : item))) {
                // Passes the adapter's own id so the click listener sees the same id a real tap
                // would give.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails with the adapter's text when no item matches.
        throw new AssertionError(option + " not in " + list.getAdapter());
    }

    /** Opens the drawer's Add bike, the wizard. */
    private AddBikeWizardActivity openAddBikeWizard() throws Exception {
        // Uses the drawer of whatever activity is current, which must be a page that has one.
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        // `performIdentifierAction` runs the item as if the user had selected it.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_add_bike, 0);
        Activity wizard = program.runUntil(AddBikeWizardActivity.class, AT_MOST);
        assertTrue(program.screen(), wizard instanceof AddBikeWizardActivity);
        program.runFor(Duration.ofSeconds(1));
        return (AddBikeWizardActivity) wizard;
    }

    /** Opens the drawer's Select bike, which lists the user's bikes. */
    private Activity openMyBikes() throws Exception {
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        // The entry must be visible first, so a user whose drawer lacks it fails here.
        assertTrue(drawer.getMenu().findItem(R.id.navigation_drawer_item_select_bike).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_item_select_bike, 0);
        Activity selectBike = program.runUntil(NewSelectBikeActivity.class, AT_MOST);
        assertTrue(program.screen(), selectBike instanceof NewSelectBikeActivity);
        program.runFor(Duration.ofSeconds(2));
        return selectBike;
    }

    /** The view of a page of the pager. */
    private static View page(ViewPager pager, int position) {
        // Takes the adapter's item for that position as a `Fragment` and returns its root view,
        // which is `null` if that view does not exist yet.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Throws if the view has no child with that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Registers the user with a complete profile and the given bikes of the maker (the last one current), stores
     * the login, switches the phone's Bluetooth off and starts the program to its main page; returns the bikes' ids.
     */
    private List<String> startWithBikes(String... btNames) throws Exception {
        // Bikes are registered in the order given; `ids` keeps the same order.
        login = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        List<String> ids = new java.util.ArrayList<>();
        for (String btName : btNames) {
            ids.add(bikes.registerBike(login.getUserId(), btName, PURCHASED));
        }
        // a phone that speaks Bluetooth LE, with Bluetooth off: no bike near
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Turned off before the program starts, so no bike near the phone is found.
        BluetoothAdapter.getDefaultAdapter().disable();
        RegisteredUser.start(program, login);
        // Two seconds for the main page to load its data.
        program.runFor(Duration.ofSeconds(2));
        return ids;
    }

    /** Taps the bike tab's info button. */
    private Activity openBikeDetails() throws Exception {
        // The button belongs to the main page, so this must run while it is current.
        program.current().findViewById(R.id.home_button_info).performClick();
        Activity details = program.runUntil(BikeDetailsActivity.class, AT_MOST);
        assertTrue(program.screen(), details instanceof BikeDetailsActivity);
        return details;
    }
}
