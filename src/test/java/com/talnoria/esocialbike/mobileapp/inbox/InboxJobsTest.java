/*
 * Runs the app's inbox, notifications, push and push-settings flows in Robolectric against a stub
 * backend. A new backend is started before each test and stopped after it. Each test seeds the
 * backend's inbox part, drives the screens through the ProgramRunner, then checks both what the
 * screens show and what the backend now holds. Waits are explicit: runFor advances the program by
 * a fixed span, and runUntil waits up to AT_MOST for a screen of a given class. The private
 * helpers navigate the drawer, deliver pushes straight to the service the manifest declares,
 * register a bike over signed HTTP, and build PNG bytes whose width the image assertions read
 * back.
 */
package com.talnoria.esocialbike.mobileapp.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewDiagnosticActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications.NewNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionContactListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.backend.Backend;
import stubs.backend.InboxPart;

/**
 * The inbox, notifications and push jobs from the program's start: the brand's messages and their replies,
 * tickets, the notifications that open their screens, pushes and their settings.
 */
@RunWith(NewProcessTestRunner.class)
public class InboxJobsTest {

    /**
     * Upper bound for every runUntil wait on a new screen; the fixed runFor pauses are much
     * shorter.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);

    /**
     * JUnit 4 makes a new instance for each test method, so each test drives its own runner.
     */
    private final ProgramRunner program = new ProgramRunner();
    /**
     * Assigned in startBackend and stopped in stopBackend; every test and helper reads it.
     */
    private Backend backend;
    /**
     * Used both to seed messages, tickets and notifications and to read back what the app sent.
     */
    private InboxPart inbox;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        inbox = backend.part(InboxPart.class);
    }

    @After
    public void stopBackend() {
        // JUnit runs @After even when the test fails, so the backend is stopped on failing runs
        // too.
        backend.stop();
    }

    @Test
    public void theInboxListsTheBrandsMessagesAndAReplyIsSentInAThread() throws Exception {
        // The user is registered at the backend and the app is already signed in, so the drawer
        // can be opened at once.
        User user = RegisteredUser.startSignedIn(program, backend);
        String userId = user.getUserId();
        // addMessage returns the thread id; texts(id) later returns that thread's entries in
        // order.
        int warranty = inbox.addMessage(userId, "WARRANTY", "Ridewell", "Support", "Your warranty now lasts 3 years");
        int news = inbox.addMessage(userId, "ADVERTISING", "Ridewell", "Support", "Spring service at your dealer");
        // The picture is 6 wide and 4 high; the icon check below reads the width 6 back, so a
        // different picture in that row would fail it.
        inbox.putBrandImage("Ridewell", png(6, 4));
        // Both messages start unread, which the count after opening one thread depends on.
        assertEquals(2, inbox.unreadInbox(userId));

        Activity list = openFromDrawer(R.id.navigation_drawer_item_inbox, NewInboxActivity.class);
        program.runFor(Duration.ofSeconds(2));
        RecyclerView rows = list.findViewById(R.id.inbox_recycler_view);
        // One row per seeded message: 2 messages, 2 rows.
        assertEquals(2, rows.getAdapter().getItemCount());
        List<String> texts = ProgramRunner.visibleTexts(list);
        // The row titles come from the message types: ADVERTISING shows as "News" and WARRANTY as
        // "Warranty".
        assertTrue(program.screen(), texts.containsAll(List.of("News", "Spring service at your dealer",
                "Warranty", "Your warranty now lasts 3 years")));
        // the newest first; the news row shows the brand's picture
        assertEquals(6, bitmapWidth(((ImageView) rows.getChildAt(0).findViewById(R.id.icon)).getDrawable()));

        // Row 0 is the news message, added after the warranty one, since the list is newest first.
        rows.getChildAt(0).performClick();
        Activity thread = program.runUntil(NewInboxCommentActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(thread).contains("Spring service at your dealer"));
        assertEquals("News", ((AppCompatActivity) thread).getSupportActionBar().getTitle());
        // Opening the thread marks only that message read at the backend, so the count drops from
        // 2 to 1.
        assertEquals(1, inbox.unreadInbox(userId)); // the news is read, the warranty message is not

        // The reply field is used only after openComment has been tapped.
        thread.findViewById(R.id.openComment).performClick();
        ((TextView) thread.findViewById(R.id.edit_comment)).setText("Is it free for my bike?");
        thread.findViewById(R.id.send_button).performClick();
        program.runFor(Duration.ofSeconds(2));
        // The reply is appended to the news thread after the original text; the next line checks
        // that the other thread got nothing.
        assertEquals(List.of("Spring service at your dealer", "Is it free for my bike?"), inbox.texts(news));
        assertEquals(List.of("Your warranty now lasts 3 years"), inbox.texts(warranty));
        List<String> shown = ProgramRunner.visibleTexts(thread);
        assertTrue(program.screen(), shown.contains("Is it free for my bike?"));
        // After a successful send the field is emptied.
        assertEquals("", ((TextView) thread.findViewById(R.id.edit_comment)).getText().toString());
    }

    @Test
    public void theNotificationsListWhatIsNewAndEachOpensItsScreen() throws Exception {
        User user = RegisteredUser.startSignedIn(program, backend);
        String userId = user.getUserId();
        int news = inbox.addMessage(userId, "ADVERTISING", "Ridewell", "Support", "Spring service at your dealer");
        // The reply comes from "Support", and the picture stored under "Support.jpg" just below, 5
        // by 5, is what the thread shows beside it.
        inbox.answer(news, "Support", "The first service is free");
        inbox.putUserImage("Support.jpg", png(5, 5));
        // Added after the reply, so this one is the newest and lands in row 0; the last step of
        // the test shows its row opens the crash contacts screen.
        inbox.addNotification(userId, 16, "Luca Bianchi added you to his crash contacts", "7", "7");
        // The reply and this notification give two unread notifications.
        assertEquals(2, inbox.unreadNotifications(userId));

        Activity shown = openFromDrawer(R.id.navigation_drawer_item_notifications, NewNotificationsActivity.class);
        program.runFor(Duration.ofSeconds(1));
        ListView rows = shown.findViewById(R.id.listNotifications);
        assertEquals(2, rows.getAdapter().getCount());
        List<String> texts = ProgramRunner.visibleTexts(shown);
        assertTrue(program.screen(), texts.containsAll(List.of("Luca Bianchi added you to his crash contacts",
                "The first service is free")));
        // shown as new, and read at the backend from now on
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.notReadBar).getVisibility());
        // Just showing the list marks every notification read at the backend: from 2 to 0.
        assertEquals(0, inbox.unreadNotifications(userId));

        // Row 1 is the reply, the older of the two entries.
        tapRow(rows, 1);
        Activity thread = program.runUntil(NewInboxCommentActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(1));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(thread).containsAll(
                List.of("Spring service at your dealer", "The first service is free")));
        // Opened from a notification the bar reads "Message", while the same kind of message
        // opened from the inbox list reads "News".
        assertEquals("Message", ((AppCompatActivity) thread).getSupportActionBar().getTitle());
        RecyclerView entries = thread.findViewById(R.id.messages_recycler_view);
        // Width 5 is the user picture stored for "Support", so the reply's entry shows its
        // author's image.
        assertEquals(5, bitmapWidth(((ImageView) entries.getChildAt(0).findViewById(R.id.message_picture)).getDrawable()));
        // After its tap the reply's row no longer shows the not-read bar.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.notReadBar).getVisibility());

        tapRow(rows, 0);
        // Row 0 is the newer notification and leads to the crash contacts screen.
        assertTrue(program.screen(), program.runUntil(CrashDetectionContactListActivity.class, AT_MOST)
                instanceof CrashDetectionContactListActivity);
    }

    @Test
    public void aPushShowsTheNotificationThatBringsTheAppBack() throws Exception {
        RegisteredUser.startSignedIn(program, backend);
        // Kept so the end of the test can check that this very instance is shown again, not a new
        // one.
        Activity main = program.current();
        // Each push goes straight to the messaging service, with no network involved.
        push(Map.of("type", "6", "message", "Support answered your message"));
        push(Map.of("type", "5", "message", "Support answered your ticket"));

        // The notification is read from the active list, which must hold exactly one entry.
        Notification shown = notificationManager().getActiveNotifications()[0].getNotification();
        assertEquals(1, notificationManager().getActiveNotifications().length); // the second one replaces the first
        // the first push shows its text, the later ones that more messages came
        assertEquals(main.getString(R.string.push_more_messages), shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The expanded text holds the latest push, while the short text says more messages came.
        assertEquals("Support answered your ticket", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The shadow returns the Intent that the PendingIntent wraps, without sending it.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The splash screen is started with a "push" flag set to true.
        assertTrue(opened.getBooleanExtra("push", false));
        shown.contentIntent.send();
        program.runFor(Duration.ofSeconds(2));
        // the app is running: the splash steps aside for the screen the user left
        assertSame(program.screen(), main, program.current());
        // The screen the user left is resumed, not closed and rebuilt.
        assertFalse(main.isFinishing());
    }

    @Test
    public void thePushSettingsAreReadAndSaved() throws Exception {
        User user = RegisteredUser.startSignedIn(program, backend);
        Activity settings = openFromDrawer(R.id.navigation_drawer_item_settings, NewSettingsActivity.class);
        program.runFor(Duration.ofSeconds(1));
        // The switches are read only after the push settings screen has loaded what the backend
        // holds.
        Activity push = openPushSettings(settings);
        SwitchCompat messages = push.findViewById(R.id.new_mess_id);
        SwitchCompat warranty = push.findViewById(R.id.warranty_warnings_id);
        // Both switches start on.
        assertTrue(messages.isChecked());
        assertTrue(warranty.isChecked());

        // Each tap gets its own pause so one change reaches the backend before the next is made.
        messages.performClick();
        program.runFor(Duration.ofSeconds(1));
        warranty.performClick();
        program.runFor(Duration.ofSeconds(1));
        // Two taps leave four flags false at the backend, allowComment and allowFollower included.
        assertEquals(Map.of("allowComment", false, "allowMessage", false, "allowWarranty", false,
                "allowFollower", false), inbox.pushSettings(user.getUserId()));

        // Closing the screen and opening a new one checks that the switches are read back from the
        // backend, not kept by the old screen.
        push.finish();
        Activity again = openPushSettings(settings);
        assertFalse(((SwitchCompat) again.findViewById(R.id.new_mess_id)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.warranty_warnings_id)).isChecked());
    }

    /** Taps the push notifications row of the settings; returns the screen once it shows what the backend holds. */
    private Activity openPushSettings(Activity settings) throws Exception {
        // The tap is followed by a pause, and the current screen must then be the push settings
        // screen.
        settings.findViewById(R.id.push_setting).performClick();
        program.runFor(Duration.ofSeconds(1));
        assertTrue(program.screen(), program.current() instanceof PushNotificationsActivity);
        return program.current();
    }

    @Test
    public void aTicketOpenedFromTheDiagnosticsIsAnsweredInItsThread() throws Exception {
        // Registered without starting the app, so a bike can be added before the first screen
        // loads.
        User user = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        registerBike(user, "FRAME-0001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // no bike near
        // Bluetooth is switched off before the app starts, so the diagnostics screen opens with it
        // already off.
        Activity main = RegisteredUser.start(program, user);
        program.runFor(Duration.ofSeconds(2));
        main.findViewById(R.id.home_button_diagnostic).performClick();
        Activity diagnostic = program.runUntil(NewDiagnosticActivity.class, AT_MOST);
        // The diagnostics screen gets three seconds to settle before the report button is tapped.
        program.runFor(Duration.ofSeconds(3));
        diagnostic.findViewById(R.id.reportButton).performClick();
        Activity ticket = program.runUntil(NewTicketCommentActivity.class, AT_MOST);
        assertTrue(program.screen(), ticket instanceof NewTicketCommentActivity);
        // The screen's one text field is found by type through editText, which fails unless there
        // is exactly one.
        editText(ticket).setText("The display stays dark");
        shadowOf(ticket).clickMenuItem(R.id.action_confirm);
        program.runFor(Duration.ofSeconds(2));
        // The ticket screen closes once the ticket has been accepted.
        assertTrue(program.screen(), ticket.isFinishing());
        List<Map<String, Object>> tickets = inbox.tickets(user.getUserId());
        assertEquals(1, tickets.size());
        // The ticket carries the serial of the bike registered above.
        assertEquals("FRAME-0001", tickets.get(0).get("bikeId"));
        // The backend stores the id as an Integer; it is the same id texts and answer accept.
        int id = (Integer) tickets.get(0).get("id");
        assertEquals(List.of("The display stays dark"), inbox.texts(id));

        // The answer is stored before the inbox is opened, so the first load already holds it.
        inbox.answer(id, "Support", "Please check the display cable");
        diagnostic.onBackPressed(); // back on the main page
        // The drawer is opened on main explicitly, the screen the back press has just returned to.
        Activity list = openFromDrawer(main, R.id.navigation_drawer_item_inbox, NewInboxActivity.class);
        program.runFor(Duration.ofSeconds(2));
        // A ticket shows in the inbox with the title "Other" and its first text.
        assertTrue(program.screen(), ProgramRunner.visibleTexts(list).containsAll(List.of("Other", "The display stays dark")));
        ((RecyclerView) list.findViewById(R.id.inbox_recycler_view)).getChildAt(0).performClick();
        Activity thread = program.runUntil(NewInboxCommentActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(thread).containsAll(
                List.of("The display stays dark", "Please check the display cable")));
        thread.findViewById(R.id.openComment).performClick();
        ((TextView) thread.findViewById(R.id.edit_comment)).setText("It was loose, thanks");
        thread.findViewById(R.id.send_button).performClick();
        program.runFor(Duration.ofSeconds(2));
        // The thread holds the ticket text, the answer and the new reply, in that order.
        assertEquals(List.of("The display stays dark", "Please check the display cable", "It was loose, thanks"),
                inbox.texts(id));
    }

    @Test
    public void theInboxLoadsItsNextPageWhenItsLastRowIsReached() throws Exception {
        User user = RegisteredUser.startSignedIn(program, backend);
        // 17 messages: one full page of 15 and 2 more.
        for (int i = 1; i <= 17; i++) {
            inbox.addMessage(user.getUserId(), "ADVERTISING", "Ridewell", "Support", "Offer " + i);
        }
        Activity list = openFromDrawer(R.id.navigation_drawer_item_inbox, NewInboxActivity.class);
        program.runFor(Duration.ofSeconds(2));
        RecyclerView rows = list.findViewById(R.id.inbox_recycler_view);
        assertEquals(15, rows.getAdapter().getItemCount()); // a page holds 15

        // Reaching index 14, the last row of the first page, loads the next page: 15 + 2 = 17.
        rows.scrollToPosition(14);
        program.runFor(Duration.ofSeconds(2));
        assertEquals(17, rows.getAdapter().getItemCount());
        rows.scrollToPosition(16);
        program.runFor(Duration.ofSeconds(2));
        assertEquals(17, rows.getAdapter().getItemCount()); // the last page: nothing more is asked
        // Once no more pages are loading, the progress bar is invisible.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void anEmptyReplyIsNotSentAndAnEmptyTicketIsRefused() throws Exception {
        // A bike is registered because the ticket step later goes through the diagnostics screen.
        User user = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        registerBike(user, "FRAME-0001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity main = RegisteredUser.start(program, user);
        // The message is added after the app has started but before the inbox is opened.
        int news = inbox.addMessage(user.getUserId(), "ADVERTISING", "Ridewell", "Support", "Spring service");

        Activity list = openFromDrawer(R.id.navigation_drawer_item_inbox, NewInboxActivity.class);
        program.runFor(Duration.ofSeconds(2));
        ((RecyclerView) list.findViewById(R.id.inbox_recycler_view)).getChildAt(0).performClick();
        Activity thread = program.runUntil(NewInboxCommentActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(1));
        thread.findViewById(R.id.openComment).performClick();
        // Both an empty text and a lone space are tried, each with its own send and pause.
        for (String empty : new String[] {"", " "}) {
            ((TextView) thread.findViewById(R.id.edit_comment)).setText(empty);
            thread.findViewById(R.id.send_button).performClick();
            program.runFor(Duration.ofSeconds(1));
        }
        // The thread still holds only the original message: neither blank reply reached the
        // backend.
        assertEquals(List.of("Spring service"), inbox.texts(news));

        // Backing out of the thread and the inbox returns to main for the diagnostics button.
        thread.onBackPressed();
        list.onBackPressed();
        main.findViewById(R.id.home_button_diagnostic).performClick();
        Activity diagnostic = program.runUntil(NewDiagnosticActivity.class, AT_MOST);
        diagnostic.findViewById(R.id.reportButton).performClick();
        Activity ticket = program.runUntil(NewTicketCommentActivity.class, AT_MOST);
        editText(ticket).setText(" ");
        shadowOf(ticket).clickMenuItem(R.id.action_confirm);
        program.runFor(Duration.ofSeconds(1));
        // The latest toast shows the empty_field text.
        assertEquals(ticket.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // The ticket screen stays open and the backend holds no ticket.
        assertFalse(ticket.isFinishing());
        assertEquals(List.of(), inbox.tickets(user.getUserId()));
    }

    /** Registers a bike to the user at the backend, as the app's add-bike wizard sends it (signed). */
    private void registerBike(User login, String serial) throws Exception {
        // The URL uses the running backend's port, so it always points at the stub started for
        // this test.
        String url = "http://127.0.0.1:" + backend.getPort() + "/produzione/rest/bikeInsert";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The helper returns header name and value pairs computed from the method, the URL, the
        // user id and the API key; each pair becomes a request header.
        VolleyRestHelper.getInstance().getAuthorizationTokens("POST", url, login.getUserId(), login.getApiKey())
                .forEach(connection::setRequestProperty);
        // The body is written and its stream closed before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userid\":\"" + login.getUserId() + "\",\"bluetoothname\":\"ESB-0001\",\"realbikeserial\":\""
                    + serial + "\",\"bikemodel\":\"City 500\",\"boardServices\":[1,1,1,1]}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test at once, before the app starts.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Fails unless the window holds exactly one EditText, so a second field on the screen would
     * break the tests that use it.
     */
    private static EditText editText(Activity activity) {
        List<EditText> found = new ArrayList<>();
        collectEditTexts(activity.getWindow().getDecorView(), found);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Walks the view tree depth first and collects every EditText it finds, in child order.
     */
    private static void collectEditTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Hands a push message to the service that the manifest declares for it, as Firebase does. */
    private static void push(Map<String, String> data) throws ClassNotFoundException {
        // The service is resolved from the manifest by its action and package, so whatever class
        // the manifest declares is the one started.
        Application application = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
        // Each map entry becomes a string extra of the Intent.
        data.forEach(message::putExtra);
        ResolveInfo service = application.getPackageManager().resolveService(message, 0);
        // The service is built with the message Intent, created, then given one start command with
        // flags 0 and start id 1.
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), message)
                .create().startCommand(0, 1);
    }

    /**
     * The shadow of this manager holds the notifications that the push tests read.
     */
    private static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Taps a row of a list, as a person does. */
    private void tapRow(ListView rows, int position) throws Exception {
        // performItemClick passes the row's view, position and id to the list's item click
        // listener.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        // A short pause lets the click start the next screen before runUntil waits for it.
        program.runFor(Duration.ofMillis(500));
    }

    /**
     * Opens the drawer from the start edge and waits half a second before returning its navigation
     * view.
     */
    private NavigationView openDrawer(Activity activity) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        program.runFor(Duration.ofMillis(500));
        return activity.findViewById(R.id.navigation_drawer);
    }

    /** Opens the drawer and taps one of its items; returns the screen that it opens. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        // Opens the drawer on whatever screen is current.
        return openFromDrawer(program.current(), item, screen);
    }

    private Activity openFromDrawer(Activity on, int item, Class<? extends Activity> screen) throws Exception {
        // Runs the menu item as a tap would, with flags 0.
        openDrawer(on).getMenu().performIdentifierAction(item, 0);
        Activity shown = program.runUntil(screen, AT_MOST);
        // Fails with the runner's screen description if a different screen came up.
        assertTrue(program.screen(), screen.isInstance(shown));
        return shown;
    }

    /**
     * Fails with the drawable's description if it is not a bitmap; otherwise returns the bitmap's
     * width in pixels.
     */
    private static int bitmapWidth(Drawable drawable) {
        assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    /** A plain picture of the given size, as PNG bytes. */
    private static byte[] png(int width, int height) throws IOException {
        // Only the size matters: the image tests compare widths.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
