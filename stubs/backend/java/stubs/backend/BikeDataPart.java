package stubs.backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The bike data the app's data logger sends and the diagnostic record computed from it (part of the backend
 * stand-in), kept by bike serial (a bike named by its id is found among the signer's bikes):
 * {@code POST saveRealTimeData} (signed) stores a bike's live readings, {@code POST saveLogAsByteArray}
 * (signed) a bike's downloaded log, {@code POST remoteLog} (a multipart upload) a Bluetooth error log;
 * {@code GET batteryDiagnosticData} (signed) answers a bike's diagnostic record, computed from the readings held:
 * the latest charge, health, voltage and board status register, the charges counted where the charge rose, the last one's duration and
 * level, the battery's model data, and the assist level names its model has (an operator call puts those in).
 */
public final class BikeDataPart implements Part {

    /** The battery model's fields as the app sends them, and as the diagnostic record names them. */
    private static final Map<String, String> MODEL_NAMES = Map.of("batterymodel", "batteryModel",
            "batterymanufacturer", "batteryManufacturer", "batterymanufacturerdate", "batteryManufacturerDate",
            "designcapacity", "designCapacity", "designvoltage", "designVoltage");

    /** The answer of a save: no payload (the app's logger takes any payload for an error). */
    private static final byte[] NO_PAYLOAD = new byte[0];

    private final Backend backend;
    private final Map<String, List<Map<String, Object>>> readings = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> logs = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> errorLogs = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String>> assistLevelNames = new LinkedHashMap<>();

    BikeDataPart(Backend backend) {
        this.backend = backend;
    }

    /** Operator call: the names of the assist levels of a bike's model, by level. */
    public synchronized void putAssistLevelNames(String bikeId, Map<Integer, String> names) {
        assistLevelNames.put(bikeId, new TreeMap<>(names));
    }

    /** @return the live readings received for the bike, oldest first */
    public synchronized List<Map<String, Object>> readings(String bikeId) {
        return new ArrayList<>(readings.getOrDefault(bikeId, List.of()));
    }

    /** @return the logs received for the bike (its events as sent: dimension, events, barCodeMap, scale factors) */
    public synchronized List<Map<String, Object>> logs(String bikeId) {
        return new ArrayList<>(logs.getOrDefault(bikeId, List.of()));
    }

    /** @return the Bluetooth error logs (the files' bytes) received for the bike's Bluetooth name */
    public synchronized List<byte[]> errorLogs(String bluetoothName) {
        return new ArrayList<>(errorLogs.getOrDefault(bluetoothName, List.of()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Backend.Reply handle(Backend.Request request) {
        String call = request.method() + " " + request.endpoint();
        switch (call) {
            case "POST saveRealTimeData":
            case "POST saveLogAsByteArray":
            case "GET batteryDiagnosticData":
                break;
            case "POST remoteLog":
                return remoteLog(request.body());
            default:
                return null;
        }
        Backend.Account signer = backend.signer(request);
        if (signer == null) {
            return new Backend.Reply(401, null);
        }
        Map<String, Object> params = request.params();
        if (params.get("bikeId") == null) {
            return new Backend.Reply(400, null);
        }
        String bikeId = bikeOf(signer, Backend.text(params.get("bikeId")));
        switch (call) {
            case "POST saveRealTimeData":
                Map<String, Object> reading = new LinkedHashMap<>(params);
                reading.put("receivedAt", System.currentTimeMillis());
                readings.computeIfAbsent(bikeId, id -> new ArrayList<>()).add(reading);
                return new Backend.Reply(200, NO_PAYLOAD);
            case "POST saveLogAsByteArray":
                if (!(params.get("events") instanceof Map)) {
                    return new Backend.Reply(400, null);
                }
                logs.computeIfAbsent(bikeId, id -> new ArrayList<>()).add((Map<String, Object>) params.get("events"));
                return new Backend.Reply(200, NO_PAYLOAD);
            default:
                return diagnosticData(bikeId);
        }
    }

    /** The diagnostic record of a bike, computed from its readings; 404 while none has come. */
    @SuppressWarnings("unchecked")
    private Backend.Reply diagnosticData(String bikeId) {
        List<Map<String, Object>> held = readings.get(bikeId);
        if (held == null) {
            return new Backend.Reply(404, null);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int charges = 0;
        boolean charging = false;
        long chargeStart = 0;
        long previousAt = 0;
        BigDecimal previous = null;
        for (Map<String, Object> reading : held) {
            Map<String, Object> live = reading.get("liveData") instanceof Map ? (Map<String, Object>) reading.get("liveData") : Map.of();
            long at = (Long) reading.get("receivedAt");
            BigDecimal soc = (BigDecimal) live.get("soc");
            if (soc != null) {
                boolean rose = previous != null && soc.compareTo(previous) > 0;
                if (rose && !charging) { // a charge starts where the charge rises
                    charges++;
                    chargeStart = previousAt;
                }
                if (rose) {
                    answer.put("chargeDuration", (at - chargeStart) / 1000);
                    answer.put("lastChargeDate", at / 1000);
                }
                charging = rose;
                previous = soc;
                previousAt = at;
                answer.put("chargePercentage", soc.intValue());
            }
            putIfThere(answer, "soh", live.get("soh"));
            putIfThere(answer, "packVoltage", live.get("packVoltage"));
            if (live.get("autonomyCalc") != null) { // whole hours
                answer.put("autonomyCalc", ((BigDecimal) live.get("autonomyCalc")).intValue());
            }
            putIfThere(answer, "fwVersion", reading.get("fwVersion"));
            putIfThere(answer, "board", reading.get("board")); // the board status register, as sent
            if (reading.get("batteryModelData") instanceof Map) {
                Map<String, Object> model = new LinkedHashMap<>();
                ((Map<String, Object>) reading.get("batteryModelData")).forEach((name, value) -> model.put(MODEL_NAMES.getOrDefault(name, name), value));
                answer.put("batteryModelData", model);
            }
            answer.put("lastUpdateTime", at / 1000);
        }
        answer.put("numberOfCharges", charges);
        Map<Integer, String> names = assistLevelNames.get(bikeId);
        if (names != null) {
            List<Map<String, Object>> levels = new ArrayList<>();
            names.forEach((level, name) -> levels.add(Map.of("assistLevel", level, "assistLevelDescription", name)));
            answer.put("assistLevelList", levels);
        }
        return new Backend.Reply(200, answer);
    }

    /** The bike a request names by its id or serial, among the signer's bikes: its serial; else the name given. */
    private static String bikeOf(Backend.Account signer, String idOrSerial) {
        for (Map<String, Object> bike : signer.bikes) {
            if (idOrSerial.equals(Backend.text(bike.get("id"))) || idOrSerial.equals(Backend.text(bike.get("serialNumber")))) {
                return Backend.text(bike.get("serialNumber"));
            }
        }
        return idOrSerial;
    }

    private static void putIfThere(Map<String, Object> answer, String name, Object value) {
        if (value != null) {
            answer.put(name, value);
        }
    }

    /** A multipart upload: its "btname" field names the bike, its file part is the log. */
    private Backend.Reply remoteLog(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] file = null;
        int boundaryEnd = text.indexOf("\r\n");
        if (boundaryEnd < 0) {
            return new Backend.Reply(400, null);
        }
        String boundary = text.substring(0, boundaryEnd);
        for (String section : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = section.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headersEnd);
            String content = section.substring(headersEnd + 4, Math.max(headersEnd + 4, section.length() - 2));
            if (headers.contains("name=\"btname\"")) {
                name = content;
            } else if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (name == null || file == null) {
            return new Backend.Reply(400, null);
        }
        errorLogs.computeIfAbsent(name, id -> new ArrayList<>()).add(file);
        return new Backend.Reply(200, Map.of());
    }
}
