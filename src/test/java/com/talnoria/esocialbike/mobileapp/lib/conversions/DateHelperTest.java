/*
 * Checks the text DateHelper builds from durations in seconds and from epoch seconds. It runs
 * under Robolectric so the unit words come from the app's string resources. It also checks two
 * unit choices of DistanceHelper.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Durations and ages as the screens show them, with the unit words read from the resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void durationsAndAgesOfPostsAndCommentsReadTheirWordsFromTheResources() {
        assertEquals("1d 1h 1min 1s", DateHelper.calculateTime(context, 90061));
        // Parts that are zero are left out, so 3600 s leaves only the hour part, with its
        // separating space still on the end.
        assertEquals("1h ", DateHelper.calculateTime(context, 3600)); // a ride of exactly one hour
        // 3725 s is 1 h, 2 min and 5 s, and each part is padded to two digits.
        assertEquals("01:02:05", DateHelper.fromSecondsToTime(3725));

        // Ages are measured from the wall clock, so each time is now minus an offset in seconds.
        // 3700 s is just past one hour and reads in the singular.
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("5 minutes ago", DateHelper.calculateTimeForPost(context, now - 300));
        assertEquals("1 hour ago", DateHelper.calculateTimeForPost(context, now - 3700));
        // Comment ages use the short form: 7300 s is two whole hours, written as 2 h.
        assertEquals("2 h", DateHelper.calculateTimeForComment(context, now - 7300));

        assertEquals("m", DistanceHelper.getUnitForNavigation(context, 999, true));
        assertEquals("mi", DistanceHelper.getUnitForNavigation(context, 161, false));
    }
}
