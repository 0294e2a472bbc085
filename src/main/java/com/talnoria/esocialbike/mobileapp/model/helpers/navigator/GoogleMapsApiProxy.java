/*
 * Builds request parameters for reverse geocoding, directions and place autocomplete, sends each
 * as a GET through VolleyRestHelper with the current user's api key and id, and turns the returned
 * Handler message into listener callbacks. A message with what == 0 and a body carries JSON that
 * Gson parses. A body equal to "404", "401" or "405", any other what value, or a parse failure
 * goes to onErrorReceived. getBestRoute builds on getRoute: it asks for a cycling route, then
 * flattens every step into one LatLng path by decoding each step's encoded polyline, and sums the
 * legs' durations and distances. The class keeps no state between calls.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.navigator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.GMapsRouteDirectionResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Leg;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Route;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Step;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.geocode.GMapGeocodeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.PlaceAutocompleteResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the Google Maps web services (geocode, directions, place autocomplete) through
 * VolleyRestHelper, at the address of the setting "googleMapsApi" of server_path.properties. Callbacks arrive on the Handler of the calling thread.
 */
public class GoogleMapsApiProxy {
    /**
     * Values for the Directions "mode" parameter; getBestRoute always passes MODE_BICYCLING.
     */
    public final static String MODE_BICYCLING = "bicycling";
    public final static String MODE_WALKING = "walking";
    public final static String MODE_DRIVING = "driving";

    /**
     * Receives the flattened point list and a two-element array holding the summed duration at
     * index 0 and the summed distance at index 1.
     */
    public interface GetRouteListener {
        void onDirectionsParsed(ArrayList<LatLng> directions, int[] directionTotals);
        void onNoDirectionsReceived();
    }

    /**
     * onNoResultReceived is for a ZERO_RESULTS status, kept apart from onErrorReceived, which
     * covers every other failure.
     */
    public interface PlacesAutocompleteResponseListener {
        void onResponseReceived(PlaceAutocompleteResponse placeAutocompleteResponse);
        void onNoResultReceived();
        void onErrorReceived();
    }

    public interface GoogleMapsRouteResponseListener {
        void onResponseReceived(GMapsRouteDirectionResponse gMapsRouteDirectionResponse);
        void onErrorReceived();
    }

    public interface GoogleMapsReverseGeocodingResponseListener {
        void onResponseReceived(GMapGeocodeResponse gMapGeocodeResponse);
        void onErrorReceived();
    }

    /**
     * Both a failed request and a missing or empty routes list end in onNoDirectionsReceived, so
     * callers handle a single "no route" case.
     */
    public void getBestRoute(Context context, LatLng position, String placeId, final GetRouteListener listener){
        this.getRoute(context, position, placeId, MODE_BICYCLING, new GoogleMapsRouteResponseListener() {
            @Override
            public void onResponseReceived(GMapsRouteDirectionResponse gMapsRouteDirectionResponse) {
                if (gMapsRouteDirectionResponse.getRoutes() == null
                        || gMapsRouteDirectionResponse.getRoutes().size() == 0) {
                    listener.onNoDirectionsReceived();
                } else {
                    listener.onDirectionsParsed(getRoutePoints(gMapsRouteDirectionResponse), getRouteTotals(gMapsRouteDirectionResponse));
                }
            }

            @Override
            public void onErrorReceived() {
                listener.onNoDirectionsReceived();
            }
        });
    }

    /**
     * Sends the coordinate as "latitude,longitude" and asks only for results of type route.
     */
    public void getLocationName(Context context, LatLng position, final GoogleMapsReverseGeocodingResponseListener listener) {
        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();

        // With no logged-in user no request is sent and the listener is never called.
        if (user == null){
            return;
        }

        try {
            jsonObject.put("latlng", position.latitude + "," + position.longitude);
            jsonObject.put("result_type", "route");
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
        } catch (JSONException e) {
            TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", ApplicationSingleton.getApplication().getPath("googleMapsApi") + "geocode/json",
                jsonObject, false, user.getApiKey(), user.getUserId(),
                user.getUserId() + "_gmapsReverseGeocoding",
                Request.Priority.HIGH, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A what value of 0 is the only path that can reach onResponseReceived;
                        // any other value is reported as an error.
                        if (msg.what == 0) {
                            // A null body with what == 0 calls no listener method at all.
                            if (msg.obj != null) {
                                String result = String.valueOf(msg.obj);

                                // A body that is exactly the text of HTTP code 404, 401 or 405 is
                                // treated as an error instead of being parsed as JSON.
                                if (result.equals(String.valueOf(404)) || result.equals(String.valueOf(401)) || result.equals(String.valueOf(405))) {
                                    listener.onErrorReceived();
                                } else {
                                    Gson gson = new Gson();
                                    try {
                                        GMapGeocodeResponse gMapGeocodeResponse = gson.fromJson(String.valueOf(msg.obj), GMapGeocodeResponse.class);
                                        // Geocoding statuses other than "OK", ZERO_RESULTS
                                        // included, are reported through onErrorReceived.
                                        if (gMapGeocodeResponse.getStatus().equals("OK")) {
                                            listener.onResponseReceived(gMapGeocodeResponse);
                                        } else {
                                            listener.onErrorReceived();
                                        }
                                    } catch (JsonSyntaxException e) {
                                        listener.onErrorReceived();
                                    }
                                }
                            }
                        } else {
                            listener.onErrorReceived();
                        }
                    }
                });
    }

    /**
     * The origin is sent as "latitude,longitude" and the destination as "place_id:" followed by
     * the id; mode should be one of the MODE_ constants.
     */
    public void getRoute(Context context, LatLng position, String placeId, String mode, final GoogleMapsRouteResponseListener listener) {
        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();

        try {
            jsonObject.put("mode", mode);
            jsonObject.put("origin", position.latitude + "," + position.longitude);
            jsonObject.put("destination", "place_id:" + placeId);
            jsonObject.put("sensor", "false");
            jsonObject.put("units", "metric");
            // Pipe-separated list of features the route should avoid.
            jsonObject.put("avoid", "tolls|highways|ferries");
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
        } catch (JSONException e) {
            TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", ApplicationSingleton.getApplication().getPath("googleMapsApi") + "directions/json",
                jsonObject, false, user.getApiKey(), user.getUserId(),
                user.getUserId() + "_gmaps",
                Request.Priority.HIGH, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The try covers the whole branch, so a JsonSyntaxException from Gson is
                        // recorded to Crashlytics together with the raw body before
                        // onErrorReceived.
                        try {
                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    String result = String.valueOf(msg.obj);

                                    if (result.equals(String.valueOf(404)) || result.equals(String.valueOf(401)) || result.equals(String.valueOf(405))) {
                                        listener.onErrorReceived();
                                    } else {
                                        Gson gson = new Gson();
                                        // The response status is not checked here, so any parsed
                                        // body reaches onResponseReceived; getBestRoute then
                                        // treats a null or empty routes list as no directions.
                                        GMapsRouteDirectionResponse gMapsRouteDirectionResponse = gson.fromJson(String.valueOf(msg.obj), GMapsRouteDirectionResponse.class);
                                        
                                        listener.onResponseReceived(gMapsRouteDirectionResponse);
                                    }
                                }
                            } else {
                                listener.onErrorReceived();
                            }
                        } catch (JsonSyntaxException e) {
                            FirebaseCrashlytics.getInstance().recordException(new JsonSyntaxException("JSON ricevuto: " + String.valueOf(msg.obj), e));
                            listener.onErrorReceived();
                        }
                    }
                });
    }

    /**
     * Sends the user's text as input, restricts results to the geocode type and asks for the
     * device's default locale as the language.
     */
    public void getListOfPlaces(Context context, String query, final PlacesAutocompleteResponseListener listener){
        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();

        try {
            jsonObject.put("input", query);
            jsonObject.put("language", Locale.getDefault());
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
            jsonObject.put("type", "geocode");
        } catch (JSONException e) {
            TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", ApplicationSingleton.getApplication().getPath("googleMapsApi") + "place/autocomplete/json",
                jsonObject, false, user.getApiKey(), user.getUserId(),
                user.getUserId() + "_gmapsPlaceAutocomplete",
                Request.Priority.HIGH, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            if (msg.obj != null) {
                                String result = String.valueOf(msg.obj);

                                if (result.equals(String.valueOf(404)) || result.equals(String.valueOf(401)) || result.equals(String.valueOf(405))) {
                                    listener.onErrorReceived();
                                } else {
                                    Gson gson = new Gson();
                                    try {
                                        PlaceAutocompleteResponse gMapsPlaceAutocompleteResponse = gson.fromJson(String.valueOf(msg.obj), PlaceAutocompleteResponse.class);
                                        if (gMapsPlaceAutocompleteResponse.getStatus().equals("OK")) {
                                            listener.onResponseReceived(gMapsPlaceAutocompleteResponse);
                                        } else if (gMapsPlaceAutocompleteResponse.getStatus().equals("ZERO_RESULTS")) {
                                            listener.onNoResultReceived();
                                        } else {
                                            listener.onErrorReceived();
                                        }
                                    } catch (JsonParseException e) {
                                        listener.onErrorReceived();
                                    }
                                }
                            }
                        } else {
                            listener.onErrorReceived();
                        }
                    }
                });
    }

    /**
     * For every step of every leg of every route, in order, appends the step's start location,
     * then the decoded polyline points, then its end location. Neighbouring steps share endpoints,
     * so points can repeat. A step whose polyline string is null still adds its start and end.
     */
    private static ArrayList<LatLng> getRoutePoints(GMapsRouteDirectionResponse gMapsRouteDirectionResponse) {
        ArrayList<LatLng> directions = new ArrayList<>();
        for (Route route : gMapsRouteDirectionResponse.getRoutes()) {
            for (Leg leg : route.getLegs()) {
                for (Step step : leg.getSteps()) {
                    if (step.getStartLocation() != null) {
                        double latitude = step.getStartLocation().getLat();
                        double longitude = step.getStartLocation().getLng();
                        directions.add(new LatLng(latitude, longitude));
                    }
                    String polyLineString = step.getPolyline().getPoints();
                    if (polyLineString != null) {
                        // Decode the encoded polyline into points
                        ArrayList<LatLng> list = new ArrayList<>();
                        // index moves through the string; lat and lng are running sums, because
                        // each encoded pair is a delta from the previous point.
                        int index = 0, len = polyLineString.length();
                        int lat = 0, lng = 0;

                        while (index < len) {
                            int b, shift = 0, result = 0;
                            do {
                                // Each character minus 63 gives a 6-bit chunk: its low five bits
                                // are data, and bit 0x20 means another chunk follows. Chunks are
                                // joined lowest first, five bits each. For example, chunks 33 then
                                // 2 give 1 + (2 << 5) = 65.
                                b = polyLineString.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            // A set low bit marks a negative value: result 3 gives ~1 = -2, and
                            // result 4 gives 2.
                            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lat += dlat;

                            shift = 0;
                            result = 0;
                            do {
                                b = polyLineString.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lng += dlng;

                            // The sums count units of 1e-5 degree, so a lat sum of 3850000 becomes
                            // 38.5.
                            LatLng p = new LatLng((((double) lat / 1E5)),
                                    (((double) lng / 1E5)));
                            list.add(p);
                        }
                        directions.addAll(list);
                    }

                    if (step.getEndLocation() != null) {
                        double latitude = step.getEndLocation().getLat();
                        double longitude = step.getEndLocation().getLng();
                        directions.add(new LatLng(latitude, longitude));
                    }
                }
            }
        }
        return directions;
    }

    /**
     * Sums the duration and the distance values of every leg across all routes, each truncated to
     * int by intValue. Index 0 holds the duration and index 1 the distance, which is the order
     * GetRouteListener receives.
     */
    private static int[] getRouteTotals(GMapsRouteDirectionResponse gMapsRouteDirectionResponse) {
        int[] totals = new int[2];
        int totalDuration = 0;
        int totalDistance = 0;
        for (Route route : gMapsRouteDirectionResponse.getRoutes()) {
            for (Leg leg : route.getLegs()) {
                totalDuration += leg.getDuration().getValue().intValue();
                totalDistance += leg.getDistance().getValue().intValue();
            }
        }
        totals[0] = totalDuration;
        totals[1] = totalDistance;

        return totals;
    }
}
