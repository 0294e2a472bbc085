package stubs.backend;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Antitheft, alarms, security settings and crash contacts on the backend stand-in (signed endpoints):
 * <ul>
 * <li>{@code GET securityGetLocationAndStatus}: the antitheft state, last position and alarm track of each of the
 * user's bikes; {@code POST bike_cmd} (remoteCommand ANTITHEFT, commandData 1/0): the bike's tracker turns the
 * antitheft on or off; {@code POST trackerUpdateAntitheftStatus} (the bike's Bluetooth name in the {@code token}
 * header): the app reports what the bike link told it, an alarm with a position adds to the alarm's track.</li>
 * <li>{@code GET alarmRoutesHistory} (bikeId): the bike's alarms by year; {@code GET alarmRouteDetail} (trackId).</li>
 * <li>{@code GET securityGetSettings}, {@code POST securitySetSettings}: the phone number alarms go to.</li>
 * <li>{@code crashContact[/TYPE]}: GET the user's crash contacts, PUT (multipart) adds one, POST sets its phone
 * call, DELETE removes it; {@code crashSupportContact}: GET the requests of users who added this user, POST
 * confirms one or declines (removes) it.</li>
 * </ul>
 * What a bike's tracker sends (positions, alarms) is put in through {@link #trackerReport}.
 */
public final class SecurityPart implements Part {

    private final Backend backend;
    /** The tracker's state of each bike, by bike id. */
    private final Map<String, Map<String, Object>> trackers = new HashMap<>();
    /** The alarms of each bike, by bike id; an alarm is a track of positions. */
    private final Map<String, List<Alarm>> alarms = new HashMap<>();
    private final Map<String, String> phoneNumbers = new HashMap<>();
    /** Crash contacts by the id of the link, in the order added. */
    private final Map<String, Map<String, Object>> crashContacts = new LinkedHashMap<>();
    private int lastAlarmId;
    private int lastCrashContactId;

    /** One alarm of a bike: its positions, each with the time in seconds. */
    private static final class Alarm {
        final int id;
        final String bikeId;
        final List<double[]> positions = new ArrayList<>();

        Alarm(int id, String bikeId) {
            this.id = id;
            this.bikeId = bikeId;
        }
    }

    SecurityPart(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getRawPath();
        String endpoint = path.contains("/crashContact/") ? "crashContact" : request.endpoint();
        switch (endpoint) {
            case "securityGetLocationAndStatus":
            case "bike_cmd":
            case "trackerUpdateAntitheftStatus":
            case "alarmRoutesHistory":
            case "alarmRouteDetail":
            case "securityGetSettings":
            case "securitySetSettings":
            case "crashContact":
            case "crashSupportContact":
                break;
            default:
                return null;
        }
        Backend.Account account = backend.signer(request);
        if (account == null) {
            return new Backend.Reply(401, null);
        }
        Map<String, Object> params = request.params();
        switch (request.method() + " " + endpoint) {
            case "GET securityGetLocationAndStatus":
                return new Backend.Reply(200, locationAndStatus(account));
            case "POST bike_cmd":
                Map<String, Object> bike = bikeOf(account, Backend.text(params.get("bikeId")));
                if (bike == null || !"ANTITHEFT".equals(params.get("remoteCommand"))) {
                    return new Backend.Reply(400, null);
                }
                tracker(bike).put("isAntitheftOn", "1".equals(Backend.text(params.get("commandData"))));
                return new Backend.Reply(200, new byte[0]);
            case "POST trackerUpdateAntitheftStatus":
                return trackerUpdate(account, request);
            case "GET alarmRoutesHistory":
                return alarmHistory(account, Backend.text(params.get("bikeId")));
            case "GET alarmRouteDetail":
                return alarmDetail(account, Backend.text(params.get("trackId")));
            case "GET securityGetSettings":
                return new Backend.Reply(200, Map.of("phoneNumber", phoneNumbers.getOrDefault(account.userId, "")));
            case "POST securitySetSettings":
                phoneNumbers.put(account.userId, Backend.text(params.get("phoneNumber")));
                return new Backend.Reply(200, new byte[0]);
            case "GET crashContact":
                return new Backend.Reply(200, Map.of("contacts", contactsOf(account.userId)));
            case "PUT crashContact":
                return addCrashContact(account, path.substring(path.lastIndexOf('/') + 1), params, request.files());
            case "POST crashContact":
            case "DELETE crashContact":
            case "POST crashSupportContact":
                return changeCrashContact(account, request.method(), endpoint, params);
            case "GET crashSupportContact":
                return new Backend.Reply(200, Map.of("contacts", requestsTo(account.userId)));
            default:
                return new Backend.Reply(405, null);
        }
    }

    /**
     * What a bike's tracker sends: its antitheft and alarm state and, when given, its position; a position in alarm
     * adds to the bike's alarm track, a new alarm starting a new track.
     *
     * @param btName    the bike's Bluetooth name
     * @param latitude  null when the tracker has no fix
     * @param epochSecond the time of the report
     * @return false when no user holds a bike of that name
     */
    public boolean trackerReport(String btName, boolean antitheftOn, boolean alarmOn, Double latitude,
                                 Double longitude, long epochSecond) {
        Map<String, Object> bike = bikeNamed(btName);
        if (bike == null) {
            return false;
        }
        Map<String, Object> tracker = tracker(bike);
        String bikeId = String.valueOf(bike.get("id"));
        boolean wasInAlarm = Boolean.TRUE.equals(tracker.get("isAlarmOn"));
        tracker.put("isAntitheftOn", antitheftOn);
        tracker.put("isAlarmOn", alarmOn);
        if (alarmOn && !wasInAlarm) {
            alarms.computeIfAbsent(bikeId, id -> new ArrayList<>()).add(new Alarm(++lastAlarmId, bikeId));
        }
        if (latitude != null && longitude != null) {
            tracker.put("latitude", latitude);
            tracker.put("longitude", longitude);
            tracker.put("accuracy", 10);
            tracker.put("lastUpdateDate", epochSecond);
            if (alarmOn) {
                List<Alarm> bikeAlarms = alarms.get(bikeId);
                bikeAlarms.get(bikeAlarms.size() - 1).positions.add(new double[]{latitude, longitude, epochSecond});
            }
        }
        return true;
    }

    /**
     * @param userId a user's id
     * @return the state of each of the user's bikes as {@code securityGetLocationAndStatus} answers it
     */
    public List<Map<String, Object>> statusOf(String userId) {
        return locationAndStatus(backend.account(userId));
    }

    private Backend.Reply trackerUpdate(Backend.Account account, Backend.Request request) {
        Map<String, Object> params = request.params();
        Map<String, Object> bike = bikeNamed(request.exchange().getRequestHeaders().getFirst("token"));
        if (bike == null || bikeOf(account, String.valueOf(bike.get("id"))) == null) {
            return new Backend.Reply(404, null);
        }
        Map<String, Object> tracker = tracker(bike);
        boolean antitheftOn = params.containsKey("antitheftStatus")
                ? Boolean.TRUE.equals(params.get("antitheftStatus")) : Boolean.TRUE.equals(tracker.get("isAntitheftOn"));
        boolean alarmOn = params.containsKey("alarmStatus")
                ? Boolean.TRUE.equals(params.get("alarmStatus")) : Boolean.TRUE.equals(tracker.get("isAlarmOn"));
        Object time = params.get("timestamp");
        trackerReport(String.valueOf(bike.get("btName")), antitheftOn, alarmOn, number(params.get("latitude")),
                number(params.get("longitude")),
                time == null ? Instant.now().getEpochSecond() : ((BigDecimal) time).longValue());
        return new Backend.Reply(200, new byte[0]);
    }

    private List<Map<String, Object>> locationAndStatus(Backend.Account account) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Map<String, Object> bike : account.bikes) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bikeId", String.valueOf(bike.get("id")));
            info.put("btName", bike.get("btName"));
            info.put("bikeModelName", bike.get("bikeModel"));
            info.put("bikeBrandName", bike.get("brandName"));
            info.put("bikeNickname", bike.get("bikeNickname"));
            info.put("isInUse", Boolean.TRUE.equals(bike.get("isCurrentBike")));
            info.put("lastUserName", account.profile.get("firstname"));
            info.put("batteryStatus", "ND");
            info.put("isAntitheftOn", false);
            info.put("isAlarmOn", false);
            info.putAll(tracker(bike));
            List<Alarm> bikeAlarms = alarms.get(String.valueOf(bike.get("id")));
            if (Boolean.TRUE.equals(info.get("isAlarmOn")) && bikeAlarms != null) {
                info.put("alarmPositions", positions(bikeAlarms.get(bikeAlarms.size() - 1)));
            }
            infos.add(info);
        }
        return infos;
    }

    private Backend.Reply alarmHistory(Backend.Account account, String bikeId) {
        if (bikeOf(account, bikeId) == null) {
            return new Backend.Reply(404, null);
        }
        Map<String, List<Map<String, Object>>> byYear = new TreeMap<>();
        for (Alarm alarm : alarms.getOrDefault(bikeId, List.of())) {
            if (!alarm.positions.isEmpty()) {
                Map<String, Object> track = new LinkedHashMap<>();
                track.put("id", alarm.id);
                track.put("date", date(alarm));
                track.put("duration", duration(alarm));
                byYear.computeIfAbsent(date(alarm).substring(0, 4), year -> new ArrayList<>()).add(track);
            }
        }
        List<Map<String, Object>> years = new ArrayList<>();
        byYear.forEach((year, tracks) -> years.add(Map.of("year", year, "tracks", tracks)));
        return new Backend.Reply(200, years);
    }

    private Backend.Reply alarmDetail(Backend.Account account, String trackId) {
        for (Map<String, Object> bike : account.bikes) {
            for (Alarm alarm : alarms.getOrDefault(String.valueOf(bike.get("id")), List.of())) {
                if (String.valueOf(alarm.id).equals(trackId)) {
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("bikeId", new BigDecimal(alarm.bikeId));
                    detail.put("bikeModel", bike.get("bikeModel"));
                    detail.put("bikeNickname", bike.get("bikeNickname"));
                    detail.put("brandName", bike.get("brandName"));
                    detail.put("date", date(alarm));
                    detail.put("duration", duration(alarm));
                    detail.put("positions", positions(alarm));
                    return new Backend.Reply(200, detail);
                }
            }
        }
        return new Backend.Reply(404, null);
    }

    /**
     * A user of the app adds another as the contact that a crash alerts, as that user's app does; the other then
     * finds the request among the ones received.
     *
     * @return the id of the request
     */
    public String requestSupport(String userId, String supportUserId) {
        Backend.Reply reply = addCrashContact(backend.account(userId), "ESB", Map.of("esbUserId", supportUserId), Map.of());
        return String.valueOf(((Map<?, ?>) reply.body()).get("crashUserId"));
    }

    /**
     * @return the crash contacts of a user as {@code crashContact} answers them
     */
    public List<Map<String, Object>> crashContactsOf(String userId) {
        return contactsOf(userId);
    }

    /**
     * @return the user's own part of the message that a crash sends, as the user last saved it (update_user)
     */
    public Object crashMessageOf(String userId) {
        Object esbParam = backend.account(userId).profile.get("esbParam");
        Object crash = esbParam instanceof Map ? ((Map<?, ?>) esbParam).get("crash") : null;
        return crash instanceof Map ? ((Map<?, ?>) crash).get("customCrashMsg") : null;
    }

    /**
     * @return the requests a user received as {@code crashSupportContact} answers them
     */
    public List<Map<String, Object>> requestsReceivedBy(String userId) {
        return requestsTo(userId);
    }

    private Backend.Reply addCrashContact(Backend.Account account, String type, Map<String, Object> params,
                                          Map<String, byte[]> files) {
        Map<String, Object> contact = new LinkedHashMap<>();
        String id = String.valueOf(++lastCrashContactId);
        contact.put("crashUserId", id);
        contact.put("crashUserType", type);
        contact.put("ownerId", account.userId);
        contact.put("callUser", false);
        String esbUserId = Backend.text(params.get("esbUserId"));
        Backend.Account other = esbUserId == null ? null : backend.account(esbUserId);
        if ("ESB".equals(type)) {
            if (other == null) {
                return new Backend.Reply(404, null);
            }
            contact.put("esbUserId", esbUserId);
            contact.put("confirmed", false);
        }
        for (String field : new String[]{"name", "surname", "phoneNumber"}) {
            Object value = params.get(field) != null || other == null ? params.get(field)
                    : other.profile.get("name".equals(field) ? "firstname" : field);
            if (value != null) {
                contact.put(field, value);
            }
        }
        byte[] photo = files.get("photo");
        if (photo != null && photo.length > 0) {
            StoragePart storage = backend.part(StoragePart.class);
            String key = "crash/" + id + ".jpeg";
            storage.put(key, photo);
            contact.put("imageLink", storage.url(key));
        }
        crashContacts.put(id, contact);
        return new Backend.Reply(200, Map.of("crashUserId", id));
    }

    private Backend.Reply changeCrashContact(Backend.Account account, String method, String endpoint,
                                             Map<String, Object> params) {
        Map<String, Object> contact = crashContacts.get(Backend.text(params.get("crashUserId")));
        boolean received = "crashSupportContact".equals(endpoint);
        if (contact == null || !account.userId.equals(contact.get(received ? "esbUserId" : "ownerId"))) {
            return new Backend.Reply(404, null);
        }
        if ("DELETE".equals(method) || received && !Boolean.TRUE.equals(params.get("confirmed"))) {
            crashContacts.remove(String.valueOf(contact.get("crashUserId")));
        } else if (received) {
            contact.put("confirmed", true);
        } else {
            contact.put("callUser", Boolean.TRUE.equals(params.get("callUser")));
        }
        return new Backend.Reply(200, new byte[0]);
    }

    private List<Map<String, Object>> contactsOf(String userId) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        for (Map<String, Object> contact : crashContacts.values()) {
            if (userId.equals(contact.get("ownerId"))) {
                Map<String, Object> shown = new LinkedHashMap<>(contact);
                shown.remove("ownerId");
                shown.remove("confirmed");
                contacts.add(shown);
            }
        }
        return contacts;
    }

    private List<Map<String, Object>> requestsTo(String userId) {
        List<Map<String, Object>> requests = new ArrayList<>();
        for (Map<String, Object> contact : crashContacts.values()) {
            if (userId.equals(contact.get("esbUserId"))) {
                Backend.Account owner = backend.account(String.valueOf(contact.get("ownerId")));
                Map<String, Object> request = new LinkedHashMap<>();
                request.put("crashUserId", contact.get("crashUserId"));
                request.put("supportUserId", owner.userId);
                request.put("name", owner.profile.get("firstname"));
                request.put("surname", owner.profile.get("surname"));
                request.put("confirmed", contact.get("confirmed"));
                requests.add(request);
            }
        }
        return requests;
    }

    private Map<String, Object> tracker(Map<String, Object> bike) {
        return trackers.computeIfAbsent(String.valueOf(bike.get("id")), id -> new LinkedHashMap<>());
    }

    private static Map<String, Object> bikeOf(Backend.Account account, String bikeId) {
        for (Map<String, Object> bike : account.bikes) {
            if (String.valueOf(bike.get("id")).equals(bikeId)) {
                return bike;
            }
        }
        return null;
    }

    private Map<String, Object> bikeNamed(String btName) {
        for (Backend.Account account : backend.accounts()) {
            for (Map<String, Object> bike : account.bikes) {
                if (btName != null && btName.trim().equalsIgnoreCase(String.valueOf(bike.get("btName")))) {
                    return bike;
                }
            }
        }
        return null;
    }

    private static List<Map<String, Object>> positions(Alarm alarm) {
        List<Map<String, Object>> positions = new ArrayList<>();
        for (double[] position : alarm.positions) {
            positions.add(Map.of("latitude", position[0], "longitude", position[1]));
        }
        return positions;
    }

    /** The day the alarm started, yyyy-MM-dd in UTC. */
    private static String date(Alarm alarm) {
        return Instant.ofEpochSecond((long) alarm.positions.get(0)[2]).atOffset(ZoneOffset.UTC).toLocalDate().toString();
    }

    /** From the first position to the last, as h:mm:ss. */
    private static String duration(Alarm alarm) {
        Duration length = Duration.ofSeconds((long) (alarm.positions.get(alarm.positions.size() - 1)[2]
                - alarm.positions.get(0)[2]));
        return String.format("%d:%02d:%02d", length.toHours(), length.toMinutesPart(), length.toSecondsPart());
    }

    private static Double number(Object value) {
        return value == null ? null : ((BigDecimal) value).doubleValue();
    }
}
