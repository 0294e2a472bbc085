/*
 * Exercises the DAOs that keep the stored login, pending log events per bike serial with a retry
 * counter, cached content ids per content type, and each user's bikes with the current bike, scale
 * factors and command lists. One test sets the current user in UserSingleton, so that user is
 * cleared after every test.
 */
package com.talnoria.esocialbike.mobileapp.model.daos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** What the DAOs store in the app's SQLite database and give back. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @After
    public void forgetUser() {
        // UserSingleton is global, so a user set in one test would otherwise still be there in the
        // next.
        UserSingleton.set(null);
    }

    /**
     * The password and API key are derived from the id, so each stored field can be traced back to
     * the user it came from.
     */
    private static User user(String id, String email, String fbId) {
        User user = new User();
        user.setUserId(id);
        user.setEmail(email);
        user.setPassword("pw" + id);
        user.setFbId(fbId);
        user.setApiKey("key" + id);
        return user;
    }

    @Test
    public void aStoredLoginReplacesThePreviousOneAndLogoutForgetsIt() {
        UserDAO dao = new UserDAO();
        dao.setLoginInfo(user("1", "a@x.it", null), "eb");
        // A second setLoginInfo leaves only one login: the later user and the later login type are
        // what come back.
        dao.setLoginInfo(user("2", "b@x.it", "fb2"), "fb");
        assertEquals("fb", dao.getLoginType());
        User stored = dao.getLoginInfo();
        assertEquals(Arrays.asList("2", "b@x.it", "pw2", "fb2", "key2"), Arrays.asList(stored.getUserId(),
                stored.getEmail(), stored.getPassword(), stored.getFbId(), stored.getApiKey()));

        // After deleteLoginInfo the login type and the user both read as null.
        dao.deleteLoginInfo();
        assertFalse(dao.isLoggedUser());
        assertNull(dao.getLoginType());
        assertNull(dao.getLoginInfo());
    }

    @Test
    public void pendingLogsComeBackOldestFirstPerBikeWithTheirRetryCounter() throws Exception {
        LogDAO dao = new LogDAO();
        dao.insertNewLog(new JSONObject("{\"events\":{\"n\":1}}"), "S1");
        dao.insertNewLog(new JSONObject("{\"events\":{\"n\":2}}"), "S1");
        dao.insertNewLog(new JSONObject("{\"events\":{\"n\":3}}"), "S2");

        // getNewEvents returns the oldest pending log of that serial as id, JSON text and retry
        // counter. A new log starts with the counter "0".
        String[] first = dao.getNewEvents("S1");
        assertEquals(1, new JSONObject(first[1]).getJSONObject("events").getInt("n"));
        assertEquals("0", first[2]);
        dao.updateRetryCounter(first[0], 3);
        // Updating the counter keeps the same row: the id and the JSON are unchanged.
        assertArrayEquals(new String[]{first[0], first[1], "3"}, dao.getNewEvents("S1"));

        dao.deleteNewLogEvent("S1"); // the log sent goes; the one stored since stays pending
        assertEquals(2, new JSONObject(dao.getNewEvents("S1")[1]).getJSONObject("events").getInt("n"));
        // Once no log is pending for S1, getNewEvents gives an empty array, and the log stored for
        // S2 is untouched.
        dao.deleteNewLogEvent("S1");
        assertEquals(0, dao.getNewEvents("S1").length);
        assertEquals(3, new JSONObject(dao.getNewEvents("S2")[1]).getJSONObject("events").getInt("n"));
        assertTrue(dao.loadAllEvent("S1").isEmpty());
    }

    @Test
    public void cachedContentKeepsTheLastContentOfEachType() {
        CachedContentsDAO dao = new CachedContentsDAO();
        // Adding content for a type already held replaces it, so type 2 keeps content 15 from user
        // 7. The array is content id, then user id, and an unknown type gives two zeros.
        dao.addContent("7", "12", 2);
        dao.addContent("7", "15", 2);
        dao.addContent("8", "3", 1);
        assertArrayEquals(new int[]{15, 7}, dao.getContentIdAndUserId(2));
        assertArrayEquals(new int[]{3, 8}, dao.getContentIdAndUserId(1));
        assertArrayEquals(new int[]{0, 0}, dao.getContentIdAndUserId(3));
    }

    @Test
    public void aUsersBikesCurrentBikeScaleFactorAndCommands() {
        User user = user("u5", "c@x.it", null);
        UserSingleton.get().setUser(user);
        DiagnosticDAO dao = new DiagnosticDAO();
        assertFalse(dao.checkBike("u5"));
        // With no bike stored, getCurrentBike gives a two-element array of nulls.
        assertArrayEquals(new String[2], dao.getCurrentBike("u5"));

        dao.setCurrentBike("BikeA", "SA", "u5", false);
        // Setting a second current bike for u5 leaves BikeB as the only current bike. addBike
        // stores a bike for u6 without changing u5's bikes.
        dao.setCurrentBike("BikeB", "SB", "u5", true);
        dao.addBike("BikeC", "SC", "u6", false);
        assertTrue(dao.checkBike("u5"));
        // The current bike comes back as serial first, then Bluetooth name.
        assertArrayEquals(new String[]{"SB", "BikeB"}, dao.getCurrentBike("u5"));
        List<BikeEntity> bikes = dao.getAllBikes("u5");
        assertEquals(2, bikes.size());
        for (BikeEntity bike : bikes) {
            assertEquals(bike.getBtName().equals("BikeB"), bike.isCurrentBike());
        }
        // u5 has a bike stored with true as the last argument, while u6 has only one stored with
        // false, and that is what userHasPlusBikes returns for each.
        assertTrue(dao.userHasPlusBikes("u5"));
        assertFalse(dao.userHasPlusBikes("u6"));

        dao.insertScaleFactor("SB", 4);
        dao.updateBikeBtName("SB", "BikeB2");
        // The scale factor is looked up by serial, so renaming the bike keeps it. A serial with no
        // stored factor gives 0.
        assertEquals(4, dao.getScaleFactor("SB"));
        assertEquals(0, dao.getScaleFactor("SC"));
        assertArrayEquals(new String[]{"SB", "BikeB2"}, dao.getCurrentBike("u5"));

        dao.addCommand("c1", "SB");
        // Adding the same command twice stores it once, and the list keeps the order in which
        // commands were added.
        dao.addCommand("c1", "SB");
        dao.addCommand("c2", "SB");
        assertEquals(Arrays.asList("c1", "c2"), dao.getCommandList("SB"));
        dao.removeCommand("c1", "SB");
        assertEquals(Arrays.asList("c2"), dao.getCommandList("SB"));
    }
}
