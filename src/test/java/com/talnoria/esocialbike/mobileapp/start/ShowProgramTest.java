package com.talnoria.esocialbike.mobileapp.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import stubs.backend.Backend;

/**
 * The program as its user starts it, with no user stored: the splash, then the sign-in screen. The start
 * command (README) runs this class and prints each screen.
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

    @Test
    public void startsWithTheSplashThenTheSignInScreen() throws Exception {
        ProgramRunner program = new ProgramRunner();
        program.launch();
        System.out.println(program.screen());
        Activity shown = program.runUntil(NewLoginActivity.class, Duration.ofSeconds(15));
        System.out.println(program.screen());
        assertTrue(shown instanceof NewLoginActivity);
    }
}
