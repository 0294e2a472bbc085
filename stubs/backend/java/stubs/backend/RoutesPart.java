package stubs.backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes of the backend stand-in: rides recorded by the app ({@code navigationStart}, {@code navigationRecord},
 * {@code navigationEnd}) or put in by an operator ({@link #addRoute}), their lists, details, stats per distance,
 * GPX track, edits, removal and pictures. A route's stats are computed from its points.
 *
 * <ul>
 * <li>{@code POST navigationStart} (signed): opens a route for the user's bike, answers its {@code routeId}.</li>
 * <li>{@code POST navigationRecord} (signed): adds the {@code recordingGeodata} points to route {@code routeId};
 * 400 without a route id.</li>
 * <li>{@code POST navigationEnd} (signed): saves the route with title, type and ride time, or removes it when
 * {@code saveData} is false; an empty answer.</li>
 * <li>{@code GET routesList} (signed): the saved routes of user {@code id}, newest first.</li>
 * <li>{@code GET routesDetailsV2/<id>}, {@code GET routesDetails} (signed, {@code key}): a route's details.</li>
 * <li>{@code GET route/<id>} (signed): stats per {@code detail} km; {@code POST route/<id>}: title, type and
 * severity.</li>
 * <li>{@code DELETE routesRemove} (signed): removes route {@code routeId}; an empty answer.</li>
 * <li>{@code GET routeGpx/<id>}: the route's points as GPX, the {@code gpxLink} of its details.</li>
 * <li>{@code GET}/{@code POST routePics}, {@code POST deleteRoutePics} (signed): the route's picture keys.</li>
 * <li>{@code GET share_fb_url/<kind>}: the page that a Facebook post of a route or bike links to, its title and
 * image.</li>
 * </ul>
 */
public final class RoutesPart implements Part {

    private static final double EARTH_RADIUS_M = 6_371_000;

    private final Backend backend;
    private final Map<Integer, Route> routes = new LinkedHashMap<>();
    private int lastRouteId;

    /** A route: its owner, bike, points and what the rider gave it. */
    public static final class Route {
        public final int id;
        public final String userId;
        public final String bikeId;
        /** Points: lat, lon, alt (m), timestamp (s), speed (m/s), kcal, cadence, as the app records them. */
        public final List<Map<String, Object>> points = new ArrayList<>();
        /** The names of the pictures uploaded to the storage part. */
        public final List<String> pics = new ArrayList<>();
        public boolean saved;
        public String title;
        public String type;
        public int severity = -1;
        public int eval = -1;
        public long time;
        public long saveTime;
        public double temperature;

        Route(int id, String userId, String bikeId) {
            this.id = id;
            this.userId = userId;
            this.bikeId = bikeId;
        }
    }

    RoutesPart(Backend backend) {
        this.backend = backend;
    }

    /**
     * Operator call: a saved route of a user, its points given as {lat, lon, alt, epoch seconds} each.
     *
     * @return the route, for its id
     */
    public Route addRoute(String userId, String title, double[]... points) {
        synchronized (backend) { // the lock the backend serves its requests under
            Route route = new Route(++lastRouteId, userId, null);
            for (double[] point : points) {
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("lat", point[0]);
                stored.put("lon", point[1]);
                stored.put("alt", point[2]);
                stored.put("timestamp", (long) point[3]);
                route.points.add(stored);
            }
            route.title = title;
            route.saved = true;
            route.time = points.length < 2 ? 0 : (long) (points[points.length - 1][3] - points[0][3]);
            route.saveTime = points.length == 0 ? 0 : (long) points[points.length - 1][3];
            routes.put(route.id, route);
            return route;
        }
    }

    /** @return the route of this id (saved or being recorded), null when there is none */
    public Route route(int id) {
        synchronized (backend) {
            return routes.get(id);
        }
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String[] segments = request.exchange().getRequestURI().getPath().split("/");
        String parent = segments.length > 1 ? segments[segments.length - 2] : "";
        switch (parent) {
            case "routesDetailsV2":
            case "route":
            case "routeGpx":
            case "share_fb_url":
                return withId(parent, request);
            default:
                break;
        }
        switch (request.endpoint()) {
            case "navigationStart":
            case "navigationRecord":
            case "navigationEnd":
            case "routesList":
            case "routesDetails":
            case "routesRemove":
            case "routePics":
            case "deleteRoutePics":
                Backend.Account account = backend.signer(request);
                return account == null ? new Backend.Reply(401, null) : signed(account, request);
            default:
                return null;
        }
    }

    private Backend.Reply signed(Backend.Account account, Backend.Request request) {
        Map<String, Object> params = request.params();
        switch (request.method() + " " + request.endpoint()) {
            case "POST navigationStart": {
                Route route = new Route(++lastRouteId, account.userId, Backend.text(params.get("bikeId")));
                routes.put(route.id, route);
                return new Backend.Reply(200, Map.of("routeId", route.id));
            }
            case "POST navigationRecord":
                return record(account, params);
            case "POST navigationEnd":
                return end(account, params);
            case "GET routesList": {
                List<Object> list = new ArrayList<>();
                routes.values().stream().filter(r -> r.saved && r.userId.equals(Backend.text(params.get("id"))))
                        .sorted((a, b) -> Long.compare(b.saveTime, a.saveTime))
                        .forEach(r -> list.add(listItem(r)));
                return new Backend.Reply(200, list);
            }
            case "GET routesDetails": {
                Route route = routeOf(account, params.get("key"));
                return route == null ? new Backend.Reply(404, null)
                        : new Backend.Reply(200, Map.of("Route", List.of(detailsV1(route))));
            }
            case "DELETE routesRemove": {
                Route route = routeOf(account, params.get("routeId"));
                if (route == null) {
                    return new Backend.Reply(404, null);
                }
                routes.remove(route.id);
                return new Backend.Reply(200, new byte[0]);
            }
            case "GET routePics":
            case "POST routePics":
            case "POST deleteRoutePics":
                return pics(account, request);
            default:
                return new Backend.Reply(405, null);
        }
    }

    @SuppressWarnings("unchecked")
    private Backend.Reply record(Backend.Account account, Map<String, Object> params) {
        Route route = routeOf(account, params.get("routeId"));
        if (route == null) {
            return new Backend.Reply(params.get("routeId") == null ? 400 : 404, null);
        }
        for (Object point : (Collection<Object>) params.getOrDefault("recordingGeodata", List.of())) {
            route.points.add((Map<String, Object>) point);
        }
        return new Backend.Reply(200, Map.of());
    }

    private Backend.Reply end(Backend.Account account, Map<String, Object> params) {
        Route route = routeOf(account, params.get("routeId"));
        if (route == null) {
            return new Backend.Reply(404, null);
        }
        if (!Boolean.TRUE.equals(params.get("saveData"))) {
            routes.remove(route.id);
        } else {
            String title = Backend.text(params.get("title"));
            String type = Backend.text(params.get("routeType"));
            route.title = title == null || title.isEmpty() ? null : title;
            route.type = type == null || type.isEmpty() ? null : type;
            route.time = number(params.get("time")).longValue();
            route.temperature = number(params.get("temperature")).doubleValue();
            route.saveTime = System.currentTimeMillis() / 1000;
            route.saved = true;
        }
        return new Backend.Reply(200, new byte[0]); // an empty answer is the app's sign of success
    }

    @SuppressWarnings("unchecked")
    private Backend.Reply pics(Backend.Account account, Backend.Request request) {
        Map<String, Object> params = request.params();
        Route route = routeOf(account, params.get("routeId"));
        if (route == null) {
            return new Backend.Reply(404, null);
        }
        if ("GET".equals(request.method())) { // the address of each picture uploaded under its name
            StoragePart storage = backend.part(StoragePart.class);
            List<Object> urls = new ArrayList<>();
            for (String id : route.pics) {
                String key = storage.keyOf(id);
                if (key != null) {
                    urls.add(storage.url(key));
                }
            }
            return new Backend.Reply(200, Map.of("urls", urls));
        }
        Collection<Object> ids = (Collection<Object>) params.getOrDefault("ids", List.of());
        for (Object id : ids) {
            String name = Backend.text(id);
            if ("routePics".equals(request.endpoint())) {
                route.pics.add(name);
            } else { // a picture's file name, the last segment of its URL
                route.pics.removeIf(pic -> name.equals(pic) || name.startsWith(pic + "."));
            }
        }
        return new Backend.Reply(200, Map.of());
    }

    /** The endpoints whose last segment is the route's id (or the kind of content shared). */
    private Backend.Reply withId(String endpoint, Backend.Request request) {
        String last = request.endpoint();
        if ("share_fb_url".equals(endpoint)) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("og:type", last);
            page.put("og:title", request.params().get("title"));
            page.put("og:description", request.params().get("description"));
            page.put("og:image", request.params().get("imageName"));
            page.put("og:url", request.params().get("redirect_uri"));
            return new Backend.Reply(200, page);
        }
        Route route;
        try {
            route = routes.get(Integer.parseInt(last));
        } catch (NumberFormatException e) {
            return new Backend.Reply(404, null);
        }
        if ("routeGpx".equals(endpoint)) {
            return route == null ? new Backend.Reply(404, null) : new Backend.Reply(200, gpx(route));
        }
        Backend.Account account = backend.signer(request);
        if (account == null) {
            return new Backend.Reply(401, null);
        }
        if (route == null || !route.userId.equals(account.userId)) {
            return new Backend.Reply(404, null);
        }
        Map<String, Object> params = request.params();
        switch (request.method() + " " + endpoint) {
            case "GET routesDetailsV2":
                return new Backend.Reply(200, detailsV2(route, request));
            case "GET route":
                return new Backend.Reply(200, Map.of("kmArray",
                        kmStats(route, number(params.getOrDefault("detail", BigDecimal.ONE)).doubleValue())));
            case "POST route":
                if (params.get("title") != null) {
                    route.title = Backend.text(params.get("title"));
                }
                if (params.get("type") != null) {
                    route.type = Backend.text(params.get("type"));
                }
                route.severity = number(params.getOrDefault("severity", BigDecimal.valueOf(route.severity))).intValue();
                return new Backend.Reply(200, Map.of());
            default:
                return new Backend.Reply(405, null);
        }
    }

    private Route routeOf(Backend.Account account, Object id) {
        if (id == null) {
            return null;
        }
        Route route;
        try {
            route = routes.get(Integer.parseInt(Backend.text(id)));
        } catch (NumberFormatException e) {
            return null;
        }
        return route != null && route.userId.equals(account.userId) ? route : null;
    }

    /* ---------------------------------------------------------------- what is computed from the points */

    private static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    private static double value(Map<String, Object> point, String name) {
        return number(point.get(name)).doubleValue();
    }

    /** Great-circle distance between two points, in metres. */
    private static double meters(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(value(a, "lat"));
        double lat2 = Math.toRadians(value(b, "lat"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(value(b, "lon") - value(a, "lon"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** The stats of a stretch of points: distance, climbs, elevations, speeds, cadence, calories. */
    private static final class Stats {
        double distance;
        double gain;
        double loss;
        double maxAlt = Double.NEGATIVE_INFINITY;
        double altSum;
        double maxSpeed;
        double cadenceSum;
        double maxCadence;
        double kcal;
        long seconds;
        int count;

        Stats(List<Map<String, Object>> points) {
            for (int i = 0; i < points.size(); i++) {
                Map<String, Object> point = points.get(i);
                double alt = value(point, "alt");
                maxAlt = Math.max(maxAlt, alt);
                altSum += alt;
                cadenceSum += value(point, "cadence");
                maxCadence = Math.max(maxCadence, value(point, "cadence"));
                kcal = Math.max(kcal, value(point, "kcal"));
                maxSpeed = Math.max(maxSpeed, value(point, "speed"));
                count++;
                if (i > 0) {
                    Map<String, Object> previous = points.get(i - 1);
                    double step = meters(previous, point);
                    distance += step;
                    double climb = alt - value(previous, "alt");
                    gain += Math.max(climb, 0);
                    loss += Math.max(-climb, 0);
                    long dt = (long) (value(point, "timestamp") - value(previous, "timestamp"));
                    seconds += dt;
                    if (dt > 0) {
                        maxSpeed = Math.max(maxSpeed, step / dt);
                    }
                }
            }
        }

        /** Average speed in m/s over the given time. */
        double speed(long time) {
            return time > 0 ? distance / time : 0;
        }

        /** Minutes per km over the given time. */
        double pace(long time) {
            return distance > 0 ? (time / 60.0) / (distance / 1000) : 0;
        }
    }

    /** A route as the list has it: km in metres, saveTime and time in ms, speedAvg in km/h, elevations in km. */
    private static Map<String, Object> listItem(Route route) {
        Stats stats = new Stats(route.points);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", route.id);
        item.put("km", Math.round(stats.distance));
        item.put("saveTime", route.saveTime * 1000);
        item.put("time", route.time * 1000);
        item.put("pathImage", null);
        item.put("title", route.title);
        item.put("type", route.type);
        item.put("speedAvg", stats.speed(route.time) * 3.6);
        item.put("elevationGain", stats.gain / 1000);
        item.put("elevationLoss", stats.loss / 1000);
        item.put("eval", route.eval < 0 ? null : route.eval);
        item.put("severity", route.severity < 0 ? null : route.severity);
        return item;
    }

    private Map<String, Object> bike(Route route) {
        Backend.Account owner = backend.account(route.userId);
        if (owner != null) {
            for (Map<String, Object> bike : owner.bikes) {
                if (String.valueOf(bike.get("id")).equals(route.bikeId)) {
                    return bike;
                }
            }
        }
        return Map.of();
    }

    private Map<String, Object> detailsV1(Route route) {
        Map<String, Object> details = listItem(route);
        details.put("time", route.time);
        Map<String, Object> bike = bike(route);
        details.put("shareDate", "");
        details.put("bikeName", bike.get("btName"));
        details.put("brandName", bike.get("bikeModel"));
        details.put("bikeId", route.bikeId == null ? 0 : Integer.parseInt(route.bikeId));
        List<Object> geodata = new ArrayList<>();
        for (Map<String, Object> point : route.points) {
            geodata.add(Map.of("lat", point.get("lat"), "lon", point.get("lon"), "alt", point.get("alt")));
        }
        details.put("geodata", geodata);
        return details;
    }

    private Map<String, Object> detailsV2(Route route, Backend.Request request) {
        Stats stats = new Stats(route.points);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC);
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("id", route.id);
        details.put("time", route.time);
        details.put("date", day.format(Instant.ofEpochSecond(route.saveTime)));
        details.put("startTime", hour.format(Instant.ofEpochSecond(route.saveTime - route.time)));
        details.put("endTime", hour.format(Instant.ofEpochSecond(route.saveTime)));
        details.put("maxSpeed", stats.maxSpeed);
        details.put("avgSpeed", stats.speed(route.time));
        details.put("paceAvg", stats.pace(route.time));
        details.put("cadenceMax", stats.maxCadence);
        details.put("cadenceAvg", stats.count == 0 ? 0 : stats.cadenceSum / stats.count);
        details.put("severity", route.severity);
        details.put("eval", route.eval);
        details.put("distance", stats.distance);
        details.put("elevationGain", stats.gain / 1000);
        details.put("maxElevation", stats.count == 0 ? 0 : stats.maxAlt / 1000);
        details.put("elevationLoss", stats.loss / 1000);
        details.put("kCal", stats.kcal);
        details.put("title", route.title);
        details.put("type", route.type);
        String host = request.exchange().getRequestHeaders().getFirst("Host");
        String path = request.exchange().getRequestURI().getPath();
        details.put("gpxLink", "http://" + host + path.substring(0, path.indexOf("routesDetailsV2"))
                + "routeGpx/" + route.id);
        details.put("saveTime", route.saveTime);
        Map<String, Object> bike = bike(route);
        details.put("bikeId", route.bikeId);
        details.put("bikeName", bike.get("btName"));
        details.put("bikeBrandName", bike.get("bikeModel"));
        return details;
    }

    /** The stats of each stretch of {@code km} km along the route. */
    private static List<Object> kmStats(Route route, double km) {
        List<Object> stretches = new ArrayList<>();
        List<Map<String, Object>> stretch = new ArrayList<>();
        double covered = 0;
        for (int i = 0; i < route.points.size(); i++) {
            Map<String, Object> point = route.points.get(i);
            if (i > 0) {
                covered += meters(route.points.get(i - 1), point);
            }
            stretch.add(point);
            if (covered >= km * 1000 * (stretches.size() + 1) || i == route.points.size() - 1) {
                Stats stats = new Stats(stretch);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("speed", stats.speed(stats.seconds));
                item.put("pace", stats.pace(stats.seconds));
                item.put("elevation", stats.altSum / stats.count);
                item.put("elevationGain", stats.gain);
                item.put("elevationLoss", stats.loss);
                item.put("cadence", stats.cadenceSum / stats.count);
                stretches.add(item);
                stretch = new ArrayList<>(List.of(point));
            }
        }
        return stretches;
    }

    /** The route's points as a GPX track. */
    private static byte[] gpx(Route route) {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"backend stand-in\" xmlns=\"http://www.topografix.com/GPX/1/1\">")
                .append("<trk><name>").append(route.title == null ? "" : route.title.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</name><trkseg>");
        for (Map<String, Object> point : route.points) {
            gpx.append("<trkpt lat=\"").append(value(point, "lat")).append("\" lon=\"").append(value(point, "lon"))
                    .append("\"><ele>").append(value(point, "alt")).append("</ele><time>")
                    .append(Instant.ofEpochSecond((long) value(point, "timestamp"))).append("</time></trkpt>");
        }
        return gpx.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8);
    }
}
