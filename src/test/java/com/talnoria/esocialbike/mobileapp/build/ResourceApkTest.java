/*
 * Runs on a plain Application, so the app's own start-up code does not run. It checks that
 * Robolectric gives the code the resources and assets the build packed: a string, a library layout
 * id, an asset, a layout whose views have the classes their code casts to, formatted strings,
 * plurals, and spinner arrays whose lengths agree.
 */
package com.talnoria.esocialbike.mobileapp.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import org.robolectric.RuntimeEnvironment;

import com.talnoria.esocialbike.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Robolectric reads the app's resources and assets from the apk that aapt made in the build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceApkTest {

    @Test
    public void appAndLibraryResourcesAndAssetsComeFromTheApk() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals("eSocialBike", context.getString(R.string.app_name));
        // The id looked up by name in the app's package must equal the library's own R constant,
        // so the library's resources were merged under the same ids.
        assertEquals(context.getResources().getIdentifier("abc_action_bar_title_item", "layout", context.getPackageName()),
                androidx.appcompat.R.layout.abc_action_bar_title_item);
        // read() gives the first byte or -1 at the end of the file, so a value above zero means
        // the asset exists, is not empty and starts with a nonzero byte.
        assertTrue(context.getAssets().open("server_path.properties").read() > 0);
    }

    /** The sign-in page's layout holds the views LoginPageTwoFragment finds, of the classes it casts them to. */
    @Test
    public void aLayoutInflatesWithTheViewsItsClassFindsAndValuesFitTheirUse() {
        Application context = RuntimeEnvironment.getApplication();
        // Inflated through the app's theme, with no parent view.
        View page = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme_NoActionBar))
                .inflate(R.layout.fragment_login_page_two, null);
        // Each row pairs a view id with the class its code casts that view to.
        Object[][] views = {{R.id.toolbar, Toolbar.class}, {R.id.btnLogin, Button.class}, {R.id.txtEmail, TextView.class},
                {R.id.txtPassword, TextView.class}, {R.id.forgotPassword, Button.class}, {R.id.overlay, View.class},
                {R.id.viewpager, ViewPager.class}, {R.id.circleIndicator, CircleIndicator.class}};
        for (Object[] view : views) {
            // isInstance is false for null, so a missing id fails here as well as a view of the
            // wrong class.
            assertTrue(((Class<?>) view[1]).isInstance(page.findViewById((Integer) view[0])));
        }

        Resources res = context.getResources();
        // The two arguments fill the string's placeholders in order.
        assertEquals("12 Mar at 10:30", context.getString(R.string.label_post_year, "12 Mar", "10:30"));
        assertEquals("1 like", res.getQuantityString(R.plurals.numberOfLikes, 1, 1));
        // Quantity 1 picks the singular form and 3 the plural; the same number also fills the
        // placeholder.
        assertEquals("3 likes", res.getQuantityString(R.plurals.numberOfLikes, 3, 3));
        // CalculateReachActivity maps spinner position p (0 is the hint) to key p - 1
        int[][] displayAndKeys = {{R.array.calculate_reach_assist_level_pc, R.array.calculate_reach_assist_level_keys_pc},
                {R.array.calculate_reach_assist_level_sc, R.array.calculate_reach_assist_level_keys_sc},
                {R.array.calculate_reach_assist_level_rr, R.array.calculate_reach_assist_level_keys_rr},
                {R.array.calculate_reach_assist_level_sp, R.array.calculate_reach_assist_level_keys_sp},
                {R.array.calculate_reach_riding_surface, R.array.calculate_reach_riding_surface_keys},
                {R.array.calculate_reach_route_profile, R.array.calculate_reach_route_profile_keys}};
        for (int[] pair : displayAndKeys) {
            // For example, a display array holding the hint and four levels must have exactly four
            // keys, so position 4 maps to key 3, the last.
            assertEquals(res.getStringArray(pair[0]).length - 1, res.getStringArray(pair[1]).length);
        }
    }
}
