package stubs.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home and information part of the backend stand-in: the presentation slides of the sign-in pages and the
 * tutorials ({@code presentationScreen/<screen>}), the videos of a channel ({@code videoChannelList}), the weather
 * service's forecasts ({@code weather/forecast}, where {@code weather_url} points) and the images they link to
 * ({@code images/<name>.png}). What only the server's side makes is put in through the operator calls.
 */
public final class HomePart implements Part {

    /** A forecast put in for a place: Celsius now and for each hour of the day. */
    private record Forecast(double latitude, double longitude, String date, boolean day, double now,
                            double[] hourly, String icon) {
    }

    private final Backend backend;
    private final Map<String, List<Map<String, Object>>> slides = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> videos = new HashMap<>();
    private final List<Forecast> forecasts = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    HomePart(Backend backend) {
        this.backend = backend;
    }

    /**
     * Puts a slide at the end of a presentation screen.
     *
     * @param screen SLIDER (the sign-in pages), TUTORIAL or TUTORIAL_BIKE
     * @param image  the slide's picture, PNG bytes
     * @param icon   the slide's icon, PNG bytes
     */
    public synchronized void addSlide(String screen, String title, String description, byte[] image, byte[] icon) {
        List<Map<String, Object>> list = slides.computeIfAbsent(screen, s -> new ArrayList<>());
        Map<String, Object> slide = new LinkedHashMap<>();
        slide.put("title", title);
        slide.put("description", description);
        slide.put("imageLink", putImage(screen + "-" + list.size() + "-image", image));
        slide.put("iconLink", putImage(screen + "-" + list.size() + "-icon", icon));
        list.add(slide);
    }

    /** Puts a video at the end of a channel's list; the thumbnail is PNG bytes. */
    public synchronized void addVideo(String channelId, String videoId, String title, String description, byte[] thumbnail) {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", videoId);
        video.put("title", title);
        video.put("description", description);
        video.put("thumbnail", putImage("video-" + videoId, thumbnail));
        videos.computeIfAbsent(channelId, c -> new ArrayList<>()).add(video);
    }

    /**
     * Puts the forecast of a day at a place: whether it is day there, the temperature now and for each hour from
     * midnight, in Celsius, and the weather's icon (PNG bytes).
     */
    public synchronized void putForecast(double latitude, double longitude, String date, boolean day, double now,
                                         double[] hourly, byte[] icon) {
        forecasts.add(new Forecast(latitude, longitude, date, day, now, hourly.clone(),
                putImage("weather-" + forecasts.size(), icon)));
    }

    private String putImage(String name, byte[] png) {
        images.put(name + ".png", png);
        return "http://127.0.0.1:" + backend.getPort() + "/images/" + name + ".png";
    }

    @Override
    public synchronized Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            byte[] image = images.get(request.endpoint());
            return image == null ? new Backend.Reply(404, null) : new Backend.Reply(200, image);
        }
        if (path.contains("/presentationScreen/")) {
            if (!"GET".equals(request.method())) {
                return new Backend.Reply(405, null);
            }
            return new Backend.Reply(200, Map.of("list", slides.getOrDefault(request.endpoint(), List.of())));
        }
        if (path.startsWith("/weather/") && request.endpoint().equals("forecast")) {
            return forecast(request.params());
        }
        if (request.endpoint().equals("videoChannelList")) {
            if (backend.signer(request) == null) {
                return new Backend.Reply(401, null);
            }
            String channel = Backend.text(request.params().get("channelId"));
            return new Backend.Reply(200, Map.of("videos", videos.getOrDefault(channel, List.of())));
        }
        return null;
    }

    /**
     * The weather service's answer: the forecast put in nearest to the place asked (within half a degree), in
     * Celsius for units "m" and Fahrenheit for "f"; {@code success: false} with the service's error otherwise.
     */
    private Backend.Reply forecast(Map<String, Object> params) {
        String key = Backend.text(params.get("access_key"));
        String[] place = String.valueOf(params.get("query")).split(",");
        if (key == null || key.isEmpty()) {
            return failure(101, "missing_access_key");
        }
        Forecast nearest = null;
        double best = 0.5;
        try {
            double latitude = Double.parseDouble(place[0]);
            double longitude = Double.parseDouble(place[1]);
            for (Forecast forecast : forecasts) {
                double distance = Math.hypot(forecast.latitude() - latitude, forecast.longitude() - longitude);
                if (distance <= best) {
                    best = distance;
                    nearest = forecast;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return failure(601, "missing_query");
        }
        if (nearest == null) {
            return failure(615, "request_failed");
        }
        boolean fahrenheit = "f".equals(params.get("units"));
        List<Object> icons = List.of(nearest.icon());
        List<Map<String, Object>> hourly = new ArrayList<>();
        for (double celsius : nearest.hourly()) {
            hourly.add(Map.of("temperature", degrees(celsius, fahrenheit), "weather_icons", icons));
        }
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("temperature", degrees(nearest.now(), fahrenheit));
        current.put("is_day", String.valueOf(nearest.day()));
        current.put("weather_icons", icons);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("current", current);
        answer.put("forecast", Map.of(nearest.date(), Map.of("hourly", hourly)));
        return new Backend.Reply(200, answer);
    }

    private static BigDecimal degrees(double celsius, boolean fahrenheit) {
        return BigDecimal.valueOf(Math.round(fahrenheit ? celsius * 9 / 5 + 32 : celsius));
    }

    private static Backend.Reply failure(int code, String type) {
        return new Backend.Reply(200, Map.of("success", false, "error", Map.of("code", code, "type", type)));
    }
}
