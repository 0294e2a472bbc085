/*
 * Checks the authorization headers VolleyRestHelper builds for a request. The expected
 * Authorization value is recomputed with the JDK's HMAC-SHA256 and Base64. The file also checks
 * how a JSON parameter is put into a query string.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The HMAC headers that the backend checks on every signed request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolleyRestHelperTest {

    /**
     * The signed text is hashed with HMAC-SHA256, keyed by the UTF-8 bytes of the secret, and
     * written as lowercase hex with two digits per byte. The user, a colon and that hex are then
     * Base64-encoded after the "Basic : " prefix.
     */
    private static String expectedAuthorization(String toSign, String user, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return "Basic : " + Base64.getEncoder().encodeToString((user + ":" + hex).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theSignatureCoversVerbPathFromRestDateAndUser() throws Exception {
        // The date header is in epoch seconds. Taking the time just before the call bounds it,
        // with one second allowed for a clock tick.
        long before = System.currentTimeMillis() / 1000L;
        Map<String, String> get = VolleyRestHelper.getInstance().getAuthorizationTokens("get",
                "http://127.0.0.1:8089/demo/rest/user/bikes?page=2", "42", "secret");
        String date = get.get(VolleyRestHelper.X_HMAC_DATE);
        assertTrue(Long.parseLong(date) - before <= 1);
        // For GET the verb is upper-cased, the scheme, host and the segment before rest/ are
        // dropped, and the query is left out. The signed lines are verb, path, date and user.
        assertEquals(expectedAuthorization("GET\nrest/user/bikes\n" + date + "\n42", "42", "secret"),
                get.get(VolleyRestHelper.AUTHORIZATION));

        // a body-carrying verb signs the path with its query
        Map<String, String> post = VolleyRestHelper.getInstance().getAuthorizationTokens("POST",
                "http://127.0.0.1:8089/demo/rest/routes/save?x=1", "42", "secret");
        assertEquals(expectedAuthorization("POST\nrest/routes/save?x=1\n" + post.get(VolleyRestHelper.X_HMAC_DATE) + "\n42",
                "42", "secret"), post.get(VolleyRestHelper.AUTHORIZATION));
    }

    @Test
    public void aSearchedTextIsSentAsOneQueryValue() throws Exception {
        // The value is percent-encoded, with the space as %20 and the ampersand as %26, so the
        // whole text stays one filterBy value.
        assertEquals("rest/social/user?filterBy=Rossi%20%26%20Co", VolleyRestHelper.getInstance()
                .generateUrlWithParams("rest/social/user", new JSONObject().put("filterBy", "Rossi & Co")));
    }
}
