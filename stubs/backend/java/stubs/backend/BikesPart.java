package stubs.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bikes of the backend stand-in: the maker's model catalogue and the bikes it made (put in by the operator
 * calls), and what the app asks and changes about a user's bikes (the account's list, in {@link Backend}).
 * <ul>
 * <li>{@code GET bikeFindByBtName}: a bike the maker made, for registering it (412 when the user has it);
 * {@code POST bikes_preview}: the battery serials of bikes found near the phone; {@code POST userConnectToBike}:
 * the bike the user connects to is their current one.</li>
 * <li>{@code GET bike_get_all_models}: the models of a brand; {@code POST bike_change_model}: a bike's model.</li>
 * <li>{@code POST bike_cancel}: removes a bike from the user's; {@code POST bikeUpdateBill}: a bike's bill
 * picture.</li>
 * <li>{@code GET getBikeProfile/<bikeId>}: the model's data; {@code GET getBikePassport/<bikeId>}: the bike's
 * passport, made from the bike, its model and its owner; {@code POST bike/<bikeId>}: its frame number or special
 * equipment; {@code GET downloadBikePassport/<bikeId>/<app>}: the passport as a document, signed in its
 * query.</li>
 * <li>{@code GET bikeStats/<userId>}: a bike's statistics, computed from the rides recorded with it.</li>
 * <li>{@code GET bikeGetImage}, {@code GET bikeGetLandscapeBrandImage}: the PNG of a model or a brand.</li>
 * </ul>
 * All but the pictures are signed.
 */
public final class BikesPart implements Part {

    /** The passport's fields that the model's data gives, by the passport's name and the model's. */
    private static final String[][] PASSPORT_FROM_MODEL = {
            {"frame", "frame"}, {"size", "size"}, {"type", "type"}, {"frameSize", "frameSize"},
            {"frameColor", "frameColour"}, {"forkColor", "forkColour"}, {"motor", "motor"}, {"battery", "battery"},
            {"gearShift", "gearShift"}, {"gearBrand", "gearBrand"}, {"gear", "gear"}};

    private final Backend backend;
    private final Map<Integer, Map<String, Object>> brands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> models = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> modelData = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> madeBikes = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, Long> warrantyEnds = new LinkedHashMap<>();
    private final Map<String, List<double[]>> rides = new LinkedHashMap<>();
    private final List<String> shops = new ArrayList<>();

    BikesPart(Backend backend) {
        this.backend = backend;
    }

    /**
     * Adds a model to the maker's catalogue.
     *
     * @param brandId the brand's id
     * @param brand   the brand's name
     * @param model   the model's name
     * @param data    the model's data, by the names of the bike profile (frame, size, type, motor, battery,
     *                range, ...)
     * @param image   the model's picture, PNG
     */
    public void addModel(int brandId, String brand, String model, Map<String, String> data, byte[] image) {
        brands.computeIfAbsent(brandId, id -> new LinkedHashMap<>(Map.of("id", id, "name", brand,
                "imgLogo", "brand" + id + ".png")));
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("brandId", brandId);
        entry.put("modelName", model);
        entry.put("modelImage", model.replaceAll("\\W", "") + ".png");
        models.put(model, entry);
        modelData.put(model, data);
        images.put((String) entry.get("modelImage"), image);
    }

    /**
     * Adds a bike that the maker made, which its Bluetooth name or serial finds.
     */
    public void addBike(String btName, String serial, String batterySerial, String model) {
        madeBikes.put(btName, new LinkedHashMap<>(Map.of("bluetoothname", btName, "realbikeserial", serial,
                "batteryserial", batterySerial, "bikemodel", model)));
    }

    /**
     * Adds a shop of the maker's network, where a bike is bought.
     */
    public void addShop(String shop) {
        shops.add(shop);
    }

    /**
     * Registers a bike that the maker made to a user, as the shop that sold it does.
     *
     * @return the bike's id
     */
    public String registerBike(String userId, String btName, long purchaseDate) {
        Map<String, Object> params = new LinkedHashMap<>(madeBikes.get(btName));
        params.put("purchasedate", String.valueOf(purchaseDate));
        return (String) ((Map<?, ?>) backend.insertBike(backend.account(userId), params).body()).get("bikeId");
    }

    /**
     * Sets when the warranty of a battery ends (seconds).
     */
    public void putWarranty(String batterySerial, long endDate) {
        warrantyEnds.put(batterySerial, endDate);
    }

    /**
     * Records a stretch ridden with a bike, as its data logger reports it.
     *
     * @param km          the length of the stretch
     * @param riderPower  the rider's mean power, W
     * @param motorPower  the motor's mean power, W
     * @param speed       the mean speed, m/s
     * @param cadence     the mean cadence, rpm
     */
    public void recordRide(String bikeId, double km, double riderPower, double motorPower, double speed,
            double cadence) {
        rides.computeIfAbsent(bikeId, id -> new ArrayList<>())
                .add(new double[]{km, riderPower, motorPower, speed, cadence});
    }

    /**
     * @return the bikes a user has now, as the app lists them
     */
    public List<Map<String, Object>> bikesOf(String userId) {
        return backend.account(userId).bikes;
    }

    /** Gives a bike of the account the brand, picture and type of its model. */
    void describe(Map<String, Object> bike) {
        Map<String, Object> model = models.get(Backend.text(bike.get("bikeModel")));
        if (model != null) {
            bike.put("brandEntity", brands.get(model.get("brandId")));
            bike.put("bikeImage", model.get("modelImage"));
        }
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getRawPath();
        int rest = path.indexOf("/rest/");
        if (rest < 0) {
            return null;
        }
        List<String> segments = Arrays.asList(path.substring(rest + 6).split("/"));
        String endpoint = segments.get(0);
        Map<String, Object> params = request.params();
        if ("downloadBikePassport".equals(endpoint)) {
            return downloadPassport(request, segments);
        }
        if ("bikeGetImage".equals(endpoint) || "bikeGetLandscapeBrandImage".equals(endpoint)) { // loaded unsigned
            byte[] png = images.get(Backend.text(params.get("image")));
            return png == null ? new Backend.Reply(404, null) : new Backend.Reply(200, png);
        }
        if (!Arrays.asList("bike_get_all_models", "bike_change_model", "bike_cancel", "bikeUpdateBill",
                "getBikeProfile", "getBikePassport", "bike", "bikeStats", "bikeFindByBtName",
                "bikes_preview", "userConnectToBike").contains(endpoint)) {
            return null;
        }
        Backend.Account account = backend.signer(request);
        if (account == null) {
            return new Backend.Reply(401, null);
        }
        switch (request.method() + " " + endpoint) {
            case "GET bike_get_all_models":
                return new Backend.Reply(200, models.values().stream()
                        .filter(model -> Backend.text(model.get("brandId")).equals(Backend.text(params.get("brandId"))))
                        .toList());
            case "GET bikeFindByBtName":
                return findByBtName(account, Backend.text(params.get("btName")));
            case "POST bikes_preview":
                List<Map<String, Object>> previews = new ArrayList<>();
                for (Object btName : (List<?>) params.getOrDefault("btNames", List.of())) {
                    Map<String, Object> made = madeBikes.get(Backend.text(btName));
                    if (made != null) {
                        previews.add(Map.of("btName", btName, "batterySerial", made.get("batteryserial")));
                    }
                }
                return new Backend.Reply(200, previews);
            case "POST userConnectToBike":
                return connect(account, Backend.text(params.get("serialNumber")), params.get("boardServices"));
            default:
                break;
        }
        String bikeId = segments.size() > 1 && !"bikeStats".equals(endpoint) ? segments.get(1)
                : Backend.text(params.get("bikeId"));
        Map<String, Object> bike = bikeOf(account, bikeId);
        if (bike == null) {
            return new Backend.Reply(404, null);
        }
        switch (request.method() + " " + endpoint) {
            case "POST bike_change_model":
                bike.put("bikeModel", params.get("newBikeModel"));
                describe(bike);
                return new Backend.Reply(200, Map.of());
            case "POST bike_cancel":
                account.bikes.remove(bike);
                if (Boolean.TRUE.equals(bike.get("isCurrentBike")) && !account.bikes.isEmpty()) {
                    account.bikes.get(0).put("isCurrentBike", true);
                }
                return new Backend.Reply(200, Map.of());
            case "POST bikeUpdateBill":
                bike.put("billId", params.get("billId"));
                return new Backend.Reply(200, Map.of());
            case "POST bike":
                for (String field : new String[]{"frameNumber", "specialEquipment"}) {
                    if (params.containsKey(field)) {
                        bike.put(field, params.get(field));
                    }
                }
                return new Backend.Reply(200, Map.of());
            case "GET getBikeProfile":
                Map<String, Object> profile = new LinkedHashMap<>(modelData.getOrDefault(bike.get("bikeModel"), Map.of()));
                profile.put("model", bike.get("bikeModel"));
                return new Backend.Reply(200, profile);
            case "GET getBikePassport":
                return new Backend.Reply(200, passport(account, bike));
            case "GET bikeStats":
                return new Backend.Reply(200, stats(rides.getOrDefault(bikeId, List.of()),
                        params.containsKey("rangeKm") ? Double.parseDouble(Backend.text(params.get("rangeKm"))) : 5));
            default:
                return new Backend.Reply(405, null);
        }
    }

    /**
     * A bike the maker made, found by its Bluetooth name: 412 when it is the user's already; registered to someone
     * else, its id; else what registering it asks for (its serial, the models of its brand, the shops).
     */
    private Backend.Reply findByBtName(Backend.Account account, String btName) {
        Map<String, Object> made = madeBikes.get(btName);
        if (made == null) {
            return new Backend.Reply(404, null);
        }
        for (Map<String, Object> bike : account.bikes) {
            if (btName.equals(bike.get("btName"))) {
                return new Backend.Reply(412, null);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String owned = backend.bikeIdOf(btName);
        answer.put("alreadyRegistered", owned != null);
        answer.put("bikeId", owned);
        Map<String, Object> model = models.get(made.get("bikemodel"));
        Map<String, Object> network = new LinkedHashMap<>();
        network.put("bikeSerial", made.get("realbikeserial"));
        network.put("bikeSerialRequired", false);
        network.put("networkId", "network" + model.get("brandId"));
        network.put("bikeModels", models.values().stream()
                .filter(other -> other.get("brandId").equals(model.get("brandId"))).toList());
        Map<String, Object> brand = brands.get(model.get("brandId"));
        network.put("brands", List.of(Map.of("id", brand.get("id"), "brand", brand.get("name"),
                "manufacturerImage", brand.get("imgLogo"))));
        network.put("shops", shops);
        answer.put("networkInfo", network);
        return new Backend.Reply(200, answer);
    }

    /**
     * The user connects to a bike of theirs (by its serial or, on registering it, its id): it is their current bike
     * from now on; the answer tells the time, the battery and whether its warranty ends within 30 days.
     */
    private Backend.Reply connect(Backend.Account account, String serial, Object boardServices) {
        Map<String, Object> connected = null;
        for (Map<String, Object> bike : account.bikes) {
            if (serial != null && (serial.equals(bike.get("serialNumber")) || serial.equals(bike.get("id")))) {
                connected = bike;
            }
        }
        if (connected == null) {
            return new Backend.Reply(404, null);
        }
        for (Map<String, Object> bike : account.bikes) {
            bike.put("isCurrentBike", bike == connected);
        }
        if (boardServices != null) {
            connected.put("boardServices", boardServices);
        }
        Long warrantyEnd = warrantyEnds.get(Backend.text(connected.get("batterySerial")));
        long now = System.currentTimeMillis();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isWarrantyAboutToExpire", warrantyEnd != null && warrantyEnd * 1000 - now < 30L * 24 * 3600 * 1000);
        answer.put("batterySerial", connected.getOrDefault("batterySerial", ""));
        answer.put("timestamp", now);
        return new Backend.Reply(200, answer);
    }

    /** The passport of a bike of the account, the download's answer: signed by the query's HMAC pair. */
    private Backend.Reply downloadPassport(Backend.Request request, List<String> segments) {
        Backend.Account account = backend.signer(request);
        Map<String, Object> bike = account == null || segments.size() < 2 ? null : bikeOf(account, segments.get(1));
        if (account == null) {
            return new Backend.Reply(401, null);
        }
        return bike == null ? new Backend.Reply(404, null) : new Backend.Reply(200, passport(account, bike));
    }

    private Map<String, Object> passport(Backend.Account account, Map<String, Object> bike) {
        Map<String, String> data = modelData.getOrDefault(bike.get("bikeModel"), Map.of());
        Map<String, Object> passport = new LinkedHashMap<>();
        passport.put("itemNumber", bike.get("id"));
        passport.put("serialNumber", bike.get("serialNumber"));
        passport.put("frameNumber", bike.getOrDefault("frameNumber", bike.get("serialNumber")));
        passport.put("model", bike.get("bikeModel"));
        for (String[] field : PASSPORT_FROM_MODEL) {
            passport.put(field[0], data.get(field[1]));
        }
        passport.put("owner", account.profile.get("firstname") + " " + account.profile.get("surname"));
        // the day as a person reads it, in the form the app shows dates (its short form)
        passport.put("purcaseDate", bike.get("purchaseDate") == null ? null : DateFormat.getDateInstance(DateFormat.SHORT)
                .format(new Date(Long.parseLong(Backend.text(bike.get("purchaseDate"))) * 1000)));
        passport.put("specialEquipment", bike.get("specialEquipment"));
        return passport;
    }

    /**
     * The statistics of the rides: the mean powers over each step of the given length, in the order ridden, and
     * the means and maxima of all of them (the means weighted by length; pace in minutes a km).
     */
    private static Map<String, Object> stats(List<double[]> rides, double stepKm) {
        List<Map<String, Object>> steps = new ArrayList<>();
        double[] step = new double[3];
        double[] sum = new double[5];
        double[] max = new double[5];
        for (double[] ride : rides) {
            double left = ride[0];
            while (left > 0) {
                double part = Math.min(left, stepKm - step[0]);
                step[0] += part;
                step[1] += part * ride[1];
                step[2] += part * ride[2];
                left -= part;
                if (step[0] >= stepKm - 1e-9) {
                    steps.add(Map.of("avgRiderPower", round(step[1] / step[0]), "avgMotorPower", round(step[2] / step[0])));
                    step = new double[3];
                }
            }
            sum[0] += ride[0];
            for (int i = 1; i < 5; i++) {
                sum[i] += ride[0] * ride[i];
                max[i] = Math.max(max[i], ride[i]);
            }
        }
        if (step[0] > 0) {
            steps.add(Map.of("avgRiderPower", round(step[1] / step[0]), "avgMotorPower", round(step[2] / step[0])));
        }
        Map<String, Object> hist = new LinkedHashMap<>();
        double km = Math.max(sum[0], 1e-9);
        hist.put("avgRiderPower", round(sum[1] / km));
        hist.put("avgMotorPower", round(sum[2] / km));
        hist.put("avgSpeed", round(sum[3] / km));
        hist.put("avgCadence", round(sum[4] / km));
        hist.put("avgPace", sum[3] == 0 ? BigDecimal.ZERO : round(1000 / (sum[3] / km) / 60));
        hist.put("maxRiderPower", round(max[1]));
        hist.put("maxMotorPower", round(max[2]));
        hist.put("maxSpeed", round(max[3]));
        hist.put("maxCadence", round(max[4]));
        return Map.of("bikeKmList", steps, "histStats", hist);
    }

    private static BigDecimal round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    private static Map<String, Object> bikeOf(Backend.Account account, String bikeId) {
        for (Map<String, Object> bike : account.bikes) {
            if (bike.get("id").equals(bikeId)) {
                return bike;
            }
        }
        return null;
    }
}
