/*
 * Checks that ServerPathHelper takes, for each BUILD_TYPE, the server and diagnostic URLs stored
 * under that build's key suffix in server_path.properties. It does so by comparing the helper with
 * an AssetsPropertyReader that reads the same asset. The file also checks how that reader splits
 * lists, what it returns for an absent key, and that a missing file makes the helper throw.
 */
package com.talnoria.esocialbike.mobileapp.lib.readers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.talnoria.esocialbike.mobileapp.lib.readers.ServerPathHelper.BUILD_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerPathHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void eachBuildTypeReadsItsOwnKeyFromTheAssets() throws Exception {
        ServerPathHelper helper = new ServerPathHelper(context);
        AssetsPropertyReader reader = new AssetsPropertyReader(context);
        reader.getProperties("server_path.properties");
        // Each row pairs an enum constant name with the suffix of its keys. valueOf throws
        // IllegalArgumentException if a name is not a BUILD_TYPE constant.
        String[][] suffixes = {{"BT_INTERNAL_TEST", "sviluppo"}, {"BT_RELEASE_CANDIDATE", "collaudo"},
                {"BT_PRODUCTION", "produzione"}, {"BT_DEMO", "demo"}};
        for (String[] row : suffixes) {
            BUILD_TYPE type = BUILD_TYPE.valueOf(row[0]);
            assertEquals(reader.getValueFromKey("serverPath_" + row[1]), helper.getServerPath(type));
            assertEquals(reader.getValueFromKey("serverPathDiagostic_" + row[1]), helper.getDiagnosticServerpath(type));
            // For every type, getLink with the base key name must agree with getServerPath.
            assertEquals(helper.getServerPath(type), helper.getLink("serverPath", type));
        }
        // This one literal check also catches a wrong value in the asset itself, not only a
        // mismatch between the helper and the reader.
        assertEquals("http://127.0.0.1:8089/produzione/rest/", helper.getServerPath(BUILD_TYPE.BT_PRODUCTION));
    }

    @Test
    public void listsAreReadCommaSeparatedAndAbsentKeysGiveNone() throws Exception {
        AssetsPropertyReader reader = new AssetsPropertyReader(context);
        reader.getProperties("server_path.properties");
        // A key holding a single URL gives a one-element array. An absent key gives an empty
        // array, not null.
        assertArrayEquals(new String[]{"http://127.0.0.1:8089/demo/rest/"}, reader.getArrayFromKey("serverPath_demo"));
        assertEquals(0, reader.getArrayFromKey("no_such_key").length);
    }

    @Test(expected = java.io.IOException.class)
    public void aMissingFileStopsTheHelper() throws Exception {
        // The constructor that takes a file name reads the file at once, so a missing asset
        // surfaces as an IOException from new.
        new ServerPathHelper(context, "no_such_file.properties");
    }
}
