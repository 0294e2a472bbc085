/*
 * Feeds JSONDeserializer hand-written server JSON and checks the entities it builds. It covers
 * which member feeds which field, which defaults remain when a member is absent or null, and when
 * a route is dropped. It also checks what getDiagnosticData writes into the application's
 * diagnostic entity and into the preferences copy for the current user's bike.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** How the server's JSON becomes the app's entities, and what a missing or null member leaves. */
@RunWith(RobolectricTestRunner.class)
public class JSONDeserializerTest {

    @After
    public void forgetUser() {
        // The last test puts a user in the global UserSingleton, and clearing it keeps that user
        // from leaking into other tests.
        UserSingleton.set(null);
    }

    @Test
    public void aMissingOrNullMemberKeepsTheEntitysDefault() throws Exception {
        BikeEntity bike = JSONDeserializer.getBikeList("[{\"serialNumber\":\"S1\",\"btName\":\"B1\",\"bikeModel\":\"M\","
                + "\"minAssistLevel\":null,\"maxAssistLevel\":3,\"ebikePlusEnabled\":true}]").get(0);
        // serialNumber feeds the bike serial and bikeModel feeds the model.
        assertEquals("S1", bike.getBikeSerial());
        assertEquals("M", bike.getModel());
        assertTrue(bike.isPlus());
        assertEquals(3, (int) bike.getMaxAssistLevel());
        // A null minAssistLevel keeps the entity's -1, just as the absent latitude keeps its -1.
        assertEquals(-1, (int) bike.getMinAssistLevel());
        assertEquals(-1f, bike.getLastLatitude(), 0f);
        // An empty string gives an empty list, not an exception.
        assertTrue(JSONDeserializer.getBikeList("").isEmpty());

        NotificationEntity notification = JSONDeserializer.notificationsList(
                "[{\"contentId\":\"4\",\"msg\":null,\"download\":true}]").get(0);
        assertEquals("4", notification.getContentId());
        assertNull(notification.getMsg());
        // With no type member the type stays 0, even though download is true.
        assertEquals(0, notification.getType());

        CommentEntity comment = JSONDeserializer.fromJsonToComment(
                "[{\"userComment\":9,\"body\":null,\"date\":\"1700000000\",\"username\":\"ann\"}]").get(0);
        // For comments the id comes from userComment, and the date string is kept as given.
        assertEquals(9, comment.getId());
        assertNull(comment.getBody());
        assertEquals("1700000000", comment.getData());
        // Ticket messages use other member names, id, message and creationDate, but fill the same
        // CommentEntity fields.
        CommentEntity message = JSONDeserializer.getMessageTicketDetails(
                "[{\"id\":5,\"message\":\"hi\",\"creationDate\":\"1700000001\"}]").get(0);
        assertEquals(5, message.getId());
        assertEquals("hi", message.getBody());
        assertEquals("1700000001", message.getData());
    }

    @Test
    public void aRouteMissingARequiredMemberIsDroppedAndAbsentOptionalsAreMinusOne() throws Exception {
        List<RouteEntity> routes = JSONDeserializer.getRoutesList(new JSONArray("["
                + "{\"id\":1,\"km\":12500,\"saveTime\":0,\"time\":60,\"speedAvg\":null,\"title\":\"t\","
                + "\"geodata\":[{\"lat\":\"1\",\"lon\":\"2\",\"alt\":\"3\",\"battery\":\"80\"}]},"
                + "{\"id\":2,\"km\":1,\"saveTime\":0,\"time\":60,\"geodata\":[{\"lat\":\"1\",\"lon\":\"2\",\"alt\":\"3\"}]},"
                + "{\"id\":3,\"saveTime\":0,\"time\":60}]"));
        // The second route has no title, no speedAvg and no battery in its point, and the third
        // also has no km and no geodata. Only the first route is kept.
        assertEquals(1, routes.size());
        RouteEntity route = routes.get(0);
        assertEquals(1, route.getId());
        // km arrives in metres: 12500 becomes 12.5.
        assertEquals(12.5d, route.getKm(), 0.0001d);
        // A null speedAvg and an absent eval both read -1, and with no path image member the image
        // is null.
        assertEquals(-1f, route.getSpeedAvg(), 0f);
        assertEquals(-1, route.getEval());
        assertEquals("t", route.getTitle());
        assertNull(route.getPathImage());

        // Without a board member there is no entity at all. With only SGP among the registers,
        // getSPS stays 0.
        assertNull(JSONDeserializer.getBoardStatusRegisterEntity("{}"));
        assertEquals(0, JSONDeserializer.getBoardStatusRegisterEntity(
                "{\"board\":{\"lastUpdateTime\":7,\"boardStatusRegister\":{\"SGP\":1}}}").getSPS());
    }

    @Test
    public void diagnosticDataAreStoredPerBikeAndAnAbsentListKeepsTheOldMap() {
        // This bike, with Bluetooth name B1 and id 9, becomes the user's current bike, the one the
        // diagnostic data are stored for.
        BikeEntity bike = new BikeEntity();
        bike.setBtName("B1");
        bike.setId("9");
        User user = new User();
        user.addNewBike(bike);
        user.setCurrentBike("B1");
        UserSingleton.get().setUser(user);
        DiagnosticDataEntity entity = ApplicationSingleton.getApplication().getDiagnosticDataEntity();

        // The returned text is the charge duration as HH:MM:SS (3725 s gives 01:02:05), then " to
        // ", the percentage with %, an underscore and the charge count.
        assertEquals("01:02:05 to 80%_12", JSONDeserializer.getDiagnosticData("{\"soh\":90,\"chargeDuration\":3725,"
                + "\"chargePercentage\":80,\"numberOfCharges\":12,\"batteryModelData\":{\"batteryModel\":\"BM\"},"
                + "\"assistLevelList\":[{\"assistLevel\":\"2\",\"assistLevelDescription\":\"eco\"}]}"));
        // The same call fills the application's diagnostic entity and the preferences copy read
        // back through BatteryDiagnosticDataDTO.
        assertEquals(90, (int) entity.getSoh());
        assertEquals("BM", entity.getBatteryModel());
        assertEquals(Collections.singletonMap(2, "eco"), entity.getAssistLevelMap());
        assertEquals(90, (int) BatteryDiagnosticDataDTO.getFromSharedPreferences().getSoh());

        // With no charge members the duration and the percentage become "--" and the count becomes
        // the text null. Without an assistLevelList the old map stays.
        assertEquals("-- to --_null", JSONDeserializer.getDiagnosticData("{\"soh\":70}"));
        assertEquals(Collections.singletonMap(2, "eco"), entity.getAssistLevelMap());
        assertEquals(70, (int) BatteryDiagnosticDataDTO.getFromSharedPreferences().getSoh());
        // An empty assistLevelList sets the map to null. The entity's soh follows each answer, so
        // this answer, which has no soh, leaves it null.
        JSONDeserializer.getDiagnosticData("{\"assistLevelList\":[]}");
        assertNull(entity.getAssistLevelMap());
        assertNull(entity.getSoh());
    }
}
