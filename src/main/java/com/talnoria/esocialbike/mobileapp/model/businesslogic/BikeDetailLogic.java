/*
 * Builds JSON requests for a bike's battery change, bill update, statistics and battery warranty,
 * and sends them through VolleyRestHelper with the current user's API key, user id and
 * connectivity state. Each URL is the diagnostic server path plus a named path from
 * ApplicationSingleton. The helper answers through a Handler message, and each method maps that
 * message onto the VolleyResponseListener. A non-zero what gives error 505, and a numeric obj
 * becomes an error code. Other text goes to the listener as the result. A JSONException while
 * building the body is reported through AppHelpers.reportJsonError with code 503.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeChangeBatteryDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles business logic from the Bike Detail View.
 */
public class BikeDetailLogic extends BaseLogic {


    /**
     * Sends the Bike's Warranty information to the Volley Response Listener.
     * @param data the warranty information in json format
     * @param listener the listener that receives the parsed information
     */
    static void sendWarrantyInfo(String data, VolleyResponseListener listener) {

        // The raw JSON is turned into a warranty object by JSONDeserializer before the listener
        // gets it under the "warrantyInfo" key.
        listener.onResponseParsed("warrantyInfo", JSONDeserializer.getWarrantyInfo(data));
    }

    /**
     * Sends a Bike Change Battery Notification to the Server.
     *
     * @param bikeChangeBatteryDTO the battery change data
     * @param listener the listener that receives the result
     */
    public static void bikeChangeBattery(BikeChangeBatteryDTO bikeChangeBatteryDTO, final VolleyResponseListener listener) {

        // The server path named "battery_change" is added to the diagnostic server base.
        String phPath = ApplicationSingleton.getApplication().getPath("battery_change");
        String urlPath = getServerPathDiagnostic() + phPath;

        // The DTO is written to a JSON string with Gson and then parsed again into a JSONObject,
        // because sendVolleyRequest gets a JSONObject here; a parse failure goes to the 503 report
        // below.
        Gson json = new Gson();
        String bikeDTOString = json.toJson(bikeChangeBatteryDTO);
        JSONObject bikeChangeBatteryJSON;
        try {
            bikeChangeBatteryJSON = new JSONObject(bikeDTOString);
            // Invoke the request to the server
            VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST", urlPath, bikeChangeBatteryJSON, true, UserSingleton.get()
                .getUser().getApiKey(), UserSingleton.get().getUser().getUserId(), UserSingleton.get().getUser()
                .getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                    // The no-argument Handler binds to the calling thread's Looper, so this method
                    // must be called from a thread that has one, such as the main thread;
                    // otherwise the constructor throws.
                    @Override
                    public void handleMessage(Message message) {

                        super.handleMessage(message);

                        // Any non-zero what is treated as a transport failure and reported as 505,
                        // whatever obj holds.
                        if (message.what != 0) {
                            listener.onResponseError("battery_change", 505);
                        } else {

                            if (message.obj != null) {

                                String result_aux = String.valueOf(message.obj);

                                // Only a string made up entirely of digits counts as an error
                                // code, except "3". For example, "401" becomes error 401, while
                                // "3", "" or "-1" are not treated as codes, and a JSON body like
                                // "{...}" is passed on as the result.
                                if (StringUtils.isNumeric(result_aux) && !result_aux.equals(String.valueOf(3))) {

                                    // A digit string too large for an int would make
                                    // Integer.valueOf throw NumberFormatException, which is not
                                    // caught here.
                                    int aux = Integer.valueOf(result_aux);
                                    listener.onResponseError("battery_change", aux);

                                } else {

                                    String responseModel = String.valueOf(message.obj);
                                    // The response text is handed over as is; callers parse it
                                    // themselves.
                                    listener.onResponseParsed("battery_change", responseModel);
                                }

                            } else {

                                // A reply with no payload counts as success and is sent as an
                                // empty string.
                                listener.onResponseSuccess("battery_change", "");
                            }
                        }
                    }
                });

        } catch (JSONException e) {
            // Reached only when the DTO's JSON cannot be parsed again; nothing is sent to the
            // server in that case.
            AppHelpers.reportJsonError(e, listener, "battery_change", 503);
        }

    }

    /**
     * updates the bike bills.
     * @param userId the id of the requesting user
     * @param bikeId the id of the bike
     * @param billId the id of the bill
     * @param listener the listener that receives the result
     */
    public static void bikeUpdateBill(String userId, String bikeId, String billId, final VolleyResponseListener listener) {

        // The bill update uses the "bikeUpdateBill" path on the same diagnostic server.
        String phPath = ApplicationSingleton.getApplication().getPath("bikeUpdateBill");
        String urlPath = getServerPathDiagnostic() + phPath;

        JSONObject bikeJSON;
        try {
            // The body carries the requesting user id, bike id and bill id as given; a null value
            // would leave its key out of the JSONObject.
            bikeJSON = new JSONObject();
            bikeJSON.put("requestUserId", userId);
            bikeJSON.put("bikeId", bikeId);
            bikeJSON.put("billId", billId);

            // Invoke the request to the server
            VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "POST", urlPath, bikeJSON, true, UserSingleton.get().getUser()
                    .getApiKey(), UserSingleton.get().getUser().getUserId(), UserSingleton.get().getUser()
                    .getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                        @Override
                        public void handleMessage(Message message) {

                            super.handleMessage(message);

                            if (message.what != 0) {
                                listener.onResponseError("update_bill", 505);
                            } else {

                                if (message.obj != null) {

                                    String result_aux = String.valueOf(message.obj);

                                    // Same error-code rule as in bikeChangeBattery, but the result
                                    // key here is "update_bill", not the path name.
                                    if (StringUtils.isNumeric(result_aux) && !result_aux.equals(String.valueOf(3))) {

                                        int aux = Integer.valueOf(result_aux);
                                        listener.onResponseError("update_bill", aux);

                                    } else {

                                        String responseModel = String.valueOf(message.obj);
                                        // In this method a non-error reply goes to
                                        // onResponseSuccess, not to onResponseParsed as in the
                                        // other methods.
                                        listener.onResponseSuccess("update_bill", responseModel);
                                    }

                                } else {

                                    listener.onResponseSuccess("update_bill", "");
                                }
                            }
                        }
                });

        } catch (JSONException e) {
            // The 503 report uses the "update_bill" key, the same one the handler uses.
            AppHelpers.reportJsonError(e, listener, "update_bill", 503);
        }

    }


    /**
     * Calls the statistics.
     * @param rangeKms the range in kilometres, ignored when not positive
     * @param bikeId the id of the bike
     * @param listener the listener that receives the result
     */
    public static void getBikeStats(int rangeKms, String bikeId, final VolleyResponseListener listener) {


        // The stats path is followed by "/" and the current user's id, for example "…bikeStats/42"
        // when the user id is "42".
        String phPath = ApplicationSingleton.getApplication().getPath("bikeStats");
        String urlPath = getServerPathDiagnostic() + phPath + "/" + UserSingleton.get().getUser().getUserId();

        JSONObject jsonRqst = new JSONObject();
        try {

            jsonRqst.put("bikeId", bikeId);

            // The range is sent only when it is positive; zero or a negative value leaves
            // "rangeKm" out of the request.
            if (rangeKms > 0) {
                jsonRqst.put("rangeKm", rangeKms);
            }

            // Invoke the request to the server
            VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET", urlPath, jsonRqst, true, UserSingleton.get().getUser().getApiKey(),
                UserSingleton.get().getUser().getUserId(), UserSingleton.get().getUser()
                    .getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                        @Override
                        public void handleMessage(Message message) {

                            super.handleMessage(message);

                            if (message.what != 0) {
                                listener.onResponseError("bikeStats", 505);
                            } else {

                                if (message.obj != null) {
                                    String result_aux = String.valueOf(message.obj);

                                    // If the response is not a number, returns the response
                                    if (StringUtils.isNumeric(result_aux) && !result_aux.equals(String.valueOf(3))) {
                                        // Numeric replies other than "3" are server error codes
                                        // passed on unchanged.
                                        int aux = Integer.valueOf(result_aux);
                                        listener.onResponseError("bikeStats", aux);

                                    } else {

                                        String responseModel = String.valueOf(message.obj);
                                        // Statistics are handed over as the raw response string
                                        // under "bikeStats".
                                        listener.onResponseParsed("bikeStats", responseModel);
                                    }
                                } else {
                                    // A missing payload is reported as success with an empty
                                    // string, not as an error.
                                    listener.onResponseSuccess("bikeStats", "");
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            AppHelpers.reportJsonError(e, listener, "bikeStats", 503);
        }


    }

    /**
     * Retrieves the warranty information of a battery from the Server.
     * @param batteryId the battery serial number
     * @param bikeId the id of the bike
     * @param listener the listener that receives the result
     */
    public void getWarrantyInfo(String batteryId, String bikeId, final VolleyResponseListener listener) {


        // Unlike the other methods, this one is an instance method, but it uses no instance state.
        String phpPath = ApplicationSingleton.getApplication().getPath("warrantyInfo");
        String urlPath = getServerPathDiagnostic() + phpPath;

        JSONObject jsonRqst = new JSONObject();
        try {

            // The battery serial number goes under "batterySerialNumber" together with the bike
            // id.
            jsonRqst.put("batterySerialNumber", batteryId);
            jsonRqst.put("bikeId", bikeId);

            // Invoke the request to the server
            VolleyRestHelper.getInstance()
                .sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "GET", urlPath, jsonRqst, true, UserSingleton.get()
                        .getUser().getApiKey(), UserSingleton.get().getUser().getUserId(), UserSingleton.get()
                        .getUser().getUserId(), socialRequestPriorityNormal, ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                        @Override
                        public void handleMessage(Message message) {

                            super.handleMessage(message);

                            if (message.what != 0) {
                                listener.onResponseError("warrantyInfo", 505);
                            } else {

                                if (message.obj != null) {
                                    String result_aux = String.valueOf(message.obj);

                                    // Only listed codes count as errors here: "500", "503" and
                                    // "502" pass through unchanged. Any other text, including "3"
                                    // or "400", goes to the warranty deserializer in the final
                                    // branch.
                                    if (result_aux.equals(String.valueOf(500)) ||
                                            result_aux.equals(String.valueOf(503)) ||
                                            result_aux.equals(String.valueOf(502))) {
                                        int aux = Integer.valueOf(result_aux);
                                        listener.onResponseError("warrantyInfo", aux);

                                    } else if (result_aux.equals(String.valueOf(404))
                                            || result_aux.equals(String.valueOf(401))
                                            || result_aux.equals(String.valueOf(405))) {
                                        // "404", "401" and "405" are all reported as the generic
                                        // 505 rather than as their own codes.
                                        listener.onResponseError("warrantyInfo", 505);
                                    } else {

                                        // The payload is parsed into the warranty model before it
                                        // reaches the listener.
                                        sendWarrantyInfo(String.valueOf(message.obj), listener);
                                    }
                                } else {
                                    // Unlike the other methods, a missing payload here is an error
                                    // with code 3, not a success.
                                    listener.onResponseError("warrantyInfo", 3);
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            // A failure to build the request body is reported under the same "warrantyInfo" key
            // the handler uses.
            AppHelpers.reportJsonError(e, listener, "warrantyInfo", 503);
        }

    }

}
