package com.talnoria.esocialbike.mobileapp.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
        assertEquals(context.getResources().getIdentifier("abc_action_bar_title_item", "layout", context.getPackageName()),
                androidx.appcompat.R.layout.abc_action_bar_title_item);
        assertTrue(context.getAssets().open("server_path.properties").read() > 0);
    }
}
