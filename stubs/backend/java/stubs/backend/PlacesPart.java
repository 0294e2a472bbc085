package stubs.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The place search that the Places stand-in of the app asks (navigation jobs): places are put in by the operator
 * ({@link #addPlace}) and found by the text typed.
 * <ul>
 * <li>{@code GET places/autocomplete?query=[&swLat=&swLng=&neLat=&neLng=]}: the places whose name or address
 * holds the query (any case), inside the box when one is given:
 * {@code {"predictions": [{"placeId", "primaryText", "secondaryText", "placeTypes"}]}}; 400 without a query.</li>
 * <li>{@code GET places/details?placeId=&fields=}: the fields asked for (ADDRESS: "address", LAT_LNG: "lat" and
 * "lng") of one place; 404 for an unknown id.</li>
 * </ul>
 */
public final class PlacesPart implements Part {

    /** A place put in by the operator. */
    private record Place(String id, String name, String address, double latitude, double longitude, List<String> types) {
    }

    private final Map<String, Place> places = new LinkedHashMap<>();

    PlacesPart(Backend backend) {
    }

    /**
     * Puts in a place that searches can find.
     *
     * @param types the kinds of place, as the Places SDK names them (e.g. "TRAIN_STATION")
     * @return the place's id
     */
    public synchronized String addPlace(String name, String address, double latitude, double longitude, String... types) {
        String id = "place-" + (places.size() + 1);
        places.put(id, new Place(id, name, address, latitude, longitude, Arrays.asList(types)));
        return id;
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        if (!request.exchange().getRequestURI().getPath().contains("/places/")) {
            return null;
        }
        switch (request.endpoint()) {
            case "autocomplete":
                return "GET".equals(request.method()) ? autocomplete(request.params()) : new Backend.Reply(405, null);
            case "details":
                return "GET".equals(request.method()) ? details(request.params()) : new Backend.Reply(405, null);
            default:
                return null;
        }
    }

    private Backend.Reply autocomplete(Map<String, Object> params) {
        String query = Backend.text(params.get("query"));
        if (query == null || query.isBlank()) {
            return new Backend.Reply(400, null);
        }
        String text = query.trim().toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        for (Place place : places.values()) {
            if ((place.name() + " " + place.address()).toLowerCase(Locale.ROOT).contains(text) && inBox(place, params)) {
                Map<String, Object> prediction = new LinkedHashMap<>();
                prediction.put("placeId", place.id());
                prediction.put("primaryText", place.name());
                prediction.put("secondaryText", place.address());
                prediction.put("placeTypes", place.types());
                predictions.add(prediction);
            }
        }
        return new Backend.Reply(200, Map.of("predictions", predictions));
    }

    /** True when the request gives no box or the place lies in it. */
    private static boolean inBox(Place place, Map<String, Object> params) {
        if (params.get("swLat") == null) {
            return true;
        }
        return place.latitude() >= number(params, "swLat") && place.latitude() <= number(params, "neLat")
                && place.longitude() >= number(params, "swLng") && place.longitude() <= number(params, "neLng");
    }

    private static double number(Map<String, Object> params, String name) {
        return Double.parseDouble(Backend.text(params.get(name)));
    }

    private Backend.Reply details(Map<String, Object> params) {
        Place place = places.get(Backend.text(params.get("placeId")));
        if (place == null) {
            return new Backend.Reply(404, null);
        }
        List<String> fields = Arrays.asList(String.valueOf(params.get("fields")).split(","));
        Map<String, Object> details = new LinkedHashMap<>();
        if (fields.contains("ADDRESS")) {
            details.put("address", place.address());
        }
        if (fields.contains("LAT_LNG")) {
            details.put("lat", BigDecimal.valueOf(place.latitude()));
            details.put("lng", BigDecimal.valueOf(place.longitude()));
        }
        return new Backend.Reply(200, details);
    }
}
