package com.talnoria.esocialbike.mobileapp.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxCommentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.backend.Backend;
import stubs.backend.InboxPart;

/**
 * The inbox, notifications and push jobs from the program's start: the brand's messages and their replies,
 * tickets, the notifications that open their screens, pushes and their settings.
 */
@RunWith(NewProcessTestRunner.class)
public class InboxJobsTest {

    private static final Duration AT_MOST = Duration.ofSeconds(15);

    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private InboxPart inbox;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        inbox = backend.part(InboxPart.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theInboxListsTheBrandsMessagesAndAReplyIsSentInAThread() throws Exception {
        User user = RegisteredUser.startSignedIn(program, backend);
        String userId = user.getUserId();
        int warranty = inbox.addMessage(userId, "WARRANTY", "Talnoria", "Support", "Your warranty now lasts 3 years");
        int news = inbox.addMessage(userId, "ADVERTISING", "Talnoria", "Support", "Spring service at your dealer");
        inbox.putBrandImage("Talnoria", png(6, 4));
        inbox.putUserImage("Support.jpg", png(5, 5));
        assertEquals(2, inbox.unreadInbox(userId));

        Activity list = openFromDrawer(R.id.navigation_drawer_item_inbox, NewInboxActivity.class);
        program.runFor(Duration.ofSeconds(2));
        RecyclerView rows = list.findViewById(R.id.inbox_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        List<String> texts = ProgramRunner.visibleTexts(list);
        assertTrue(program.screen(), texts.containsAll(List.of("News", "Spring service at your dealer",
                "Warranty", "Your warranty now lasts 3 years")));
        // the newest first; the news row shows the brand's picture
        assertEquals(6, bitmapWidth(((ImageView) rows.getChildAt(0).findViewById(R.id.icon)).getDrawable()));

        rows.getChildAt(0).performClick();
        Activity thread = program.runUntil(NewInboxCommentActivity.class, AT_MOST);
        program.runFor(Duration.ofSeconds(2));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(thread).contains("Spring service at your dealer"));
        assertEquals(1, inbox.unreadInbox(userId)); // the news is read, the warranty message is not

        thread.findViewById(R.id.openComment).performClick();
        ((TextView) thread.findViewById(R.id.edit_comment)).setText("Is it free for my bike?");
        thread.findViewById(R.id.send_button).performClick();
        program.runFor(Duration.ofSeconds(2));
        assertEquals(List.of("Spring service at your dealer", "Is it free for my bike?"), inbox.texts(news));
        assertEquals(List.of("Your warranty now lasts 3 years"), inbox.texts(warranty));
        List<String> shown = ProgramRunner.visibleTexts(thread);
        assertTrue(program.screen(), shown.contains("Is it free for my bike?"));
        assertEquals("", ((TextView) thread.findViewById(R.id.edit_comment)).getText().toString());
    }

    private NavigationView openDrawer(Activity activity) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        program.runFor(Duration.ofMillis(500));
        return activity.findViewById(R.id.navigation_drawer);
    }

    /** Opens the drawer and taps one of its items; returns the screen that it opens. */
    private Activity openFromDrawer(int item, Class<? extends Activity> screen) throws Exception {
        openDrawer(program.current()).getMenu().performIdentifierAction(item, 0);
        Activity shown = program.runUntil(screen, AT_MOST);
        assertTrue(program.screen(), screen.isInstance(shown));
        return shown;
    }

    private static int bitmapWidth(Drawable drawable) {
        assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    /** A plain picture of the given size, as PNG bytes. */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
