package com.talnoria.esocialbike.mobileapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubs.backend.Backend;
import stubs.backend.HomePart;

/**
 * The program as its user starts it, with no user stored: the splash, then the sign-in screen with the slides
 * that the backend stand-in holds, put in before the start as an operator does. The start command (README) runs
 * this class and prints each screen.
 */
@RunWith(NewProcessTestRunner.class)
public class ShowProgramTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Puts the slides of the sign-in pages into the backend, as its operator does. */
    public static void putSignInSlides(Backend backend) throws IOException {
        HomePart home = backend.part(HomePart.class);
        home.addSlide("SLIDER", "Ride further", "Your e-bike's charge and reach at a glance",
                png(0x2E7D32), png(0xFFFFFF));
        home.addSlide("SLIDER", "Record your routes", "Every ride kept with its map and stats",
                png(0x1565C0), png(0xFFFFFF));
    }

    /** A plain one-colour picture, as PNG bytes. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void startsWithTheSplashThenTheSignInScreenWithItsSlides() throws Exception {
        putSignInSlides(backend);
        ProgramRunner program = new ProgramRunner();
        program.launch();
        System.out.println(program.screen());
        Activity shown = program.runUntil(NewLoginActivity.class, Duration.ofSeconds(15));
        program.runFor(Duration.ofSeconds(2));
        System.out.println(program.screen());
        assertTrue(shown instanceof NewLoginActivity);
        ViewPager slides = shown.findViewById(R.id.viewpager);
        assertEquals(2, slides.getAdapter().getCount());
        assertTrue(program.screen(), ProgramRunner.visibleTexts(shown).contains("Ride further"));
        assertTrue(ProgramRunner.visibleTexts(shown).contains("Your e-bike's charge and reach at a glance"));
    }
}
