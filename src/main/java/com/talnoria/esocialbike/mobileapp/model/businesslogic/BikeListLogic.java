/*
 * Coordinates the app's work with a user's bikes: listing them from the server, connecting,
 * disconnecting, registering, renaming and querying them, keeping a bike-name map on disk, and
 * watching connectivity so a failed connect can be retried. Each REST call builds a JSON body and
 * sends it through VolleyRestHelper. The Handler reply's what and obj are then turned into
 * listener or Handler callbacks keyed by a path tag. Bike list replies pass through
 * processBikeList or processBikeListWithHandler, which merge live state from UserSingleton's
 * current bike and then save the name map. A successful connect invalidates cached responses,
 * posts a bike-list-changed event on the bus, and stops the network monitor that a failed connect
 * starts.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Cache;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBikeListChangedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeInsertRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreviewRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.receiver.NetworkMonitor;
import com.talnoria.esocialbike.mobileapp.receiver.NetworkMonitorListener;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.NetworkUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Produce;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, obtained through get() and replaced through clear(), stays registered on
 * the event bus so its producer can answer subscribers; it also serves as the listener of the
 * NetworkMonitor it creates, and static helpers take it as a parameter to reach its instance
 * fields.
 */
public class BikeListLogic extends BaseLogic implements NetworkMonitorListener {


    /**
     * Obtained once in the constructor; checkIfBTisEnabled replaces this manager's handler each
     * time it runs.
     */
    private BTConnectionManager btConnectionManager;
    /**
     * Receiver created by registerNetworkMonitor; receiverRegistered below records whether it is
     * currently registered with the application context.
     */
    private NetworkMonitor networkMonitor;
    /**
     * Must stay in step with every register and unregister call, because Android's
     * unregisterReceiver throws when the receiver is not registered; unregisterNetworkMonitor
     * relies on this flag to call it only once.
     */
    private boolean receiverRegistered;

    /**
     * Local store behind the diagnostic methods (current bike, bike checks, inserts, renames);
     * each of those methods passes straight through to it.
     */
    private DiagnosticDAO diagnosticDao = new DiagnosticDAO();

    /**
     * Only stored and returned by its getter and setter in this class.
     */
    private Handler btHandler;
    /**
     * Activity used as the parent of the warranty alert after a successful connect; the alert is
     * skipped when this is null or the activity is finishing.
     */
    private Activity caller;

    /**
     * Created lazily by get(); clear() swaps in a new one.
     */
    private static BikeListLogic instance;
    /**
     * Tracks whether an instance is registered on the bus, so clear() unregisters the old instance
     * before registering the new one and get() does not register a second time.
     */
    private static boolean registered = false;

    /**
     * Set to true by invalidateCachedRequests and reported by the producer; an instance created by
     * clear() starts with false, and no code here sets it back.
     */
    private boolean bikeListChanged;

    /**
     * Resets the singleton: unregisters the current instance only if the flag says one is
     * registered, then builds and registers a fresh one. After this, get() returns the new
     * instance without registering again, because instance is no longer null.
     */
    public static void clear(){
        if(registered) {
            BusManager.getInstance().unregister(instance);
            registered = false;
        }

        instance = null;
        instance = new BikeListLogic();
        BusManager.getInstance().register(instance);
        registered = true;
    }

    /**
     * Private so that get() and clear() are the only ways an instance is created.
     */
    private BikeListLogic() {
        btConnectionManager = BTConnectionManager.getInstance();
    }

    /**
     * Creates and registers the instance on first use; if clear() already ran, the existing
     * instance is returned as is.
     */
    public static BikeListLogic get() {
        if(instance == null) {
            instance = new BikeListLogic();
            if(!registered) {
                BusManager.getInstance().register(instance);
                registered = true;
            }
        }
        return instance;
    }

    /**
     * Otto calls this producer when a subscriber for OnBikeListChangedEvent registers, so a late
     * subscriber at once receives the current bikeListChanged value instead of waiting for the
     * next post.
     */
    @Produce
    public OnBikeListChangedEvent onBikeListChangedEvent() {
        return new OnBikeListChangedEvent(bikeListChanged);
    }

    /**
     * Deserializes a bike list reply and, only when userId matches the logged-in user ignoring
     * case, merges it into the user model and saves the name map. A null userId skips the merge
     * but the list is still reported. An empty list reports onResponseSuccess with the text "3"
     * instead of a list; any other list goes to onResponseParsed. Exceptions from the deserializer
     * are not caught here; getBikeList wraps this call to catch JsonSyntaxException.
     */
    static void processBikeList(String response, String userId, VolleyResponseListener listener) {
        List<BikeEntity> bikeList = JSONDeserializer.getBikeList(response);
        if (userId != null && userId.equalsIgnoreCase(UserSingleton.get().getUser().getUserId())) {

            // Let's update the local user model with the new list
            for (BikeEntity entity : bikeList) {
                // Firmware version, antitheft and alarm flags are copied from the in-memory
                // current bike onto the current entity, replacing the server values. They are read
                // before this entity's setCurrentBike call below. The firmware copy is skipped
                // when the in-memory version is null, which leaves the server value in place.
                if (entity.isCurrentBike() && UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().getFirmwareVersion() != null) {
                    entity.setFirmwareVersion(UserSingleton.get().getCurrentBike().getFirmwareVersion());
                }
                if (entity.isCurrentBike() && UserSingleton.get().getCurrentBike() != null) {
                    entity.setIsAntitheftOn(UserSingleton.get().getCurrentBike().isAntitheftOn());
                    entity.setIsInAlarm(UserSingleton.get().getCurrentBike().isInAlarm());
                }
                // Every entity is added to the user whether it is current or not; setCurrentBike
                // then selects the current one by Bluetooth name, so if several entities are
                // flagged current the last one in the list wins.
                UserSingleton.get().getUser().addNewBike(entity);
                if (entity.isCurrentBike()) {
                    UserSingleton.get().getUser().setCurrentBike(entity.getBtName());
                }
            }
            // Only bikes from this reply are written; openFileOutput in private mode replaces the
            // earlier file instead of merging with it.
            saveBikeListToDisk(bikeList);
        }

        // The literal 3 is passed as text; getBikeList sends the same value for a null body, so
        // listeners get one signal for both cases.
        if (bikeList.isEmpty()) {
            listener.onResponseSuccess(ApplicationSingleton.getApplication().getPath("bikeUserList"), Integer.toString(3));
        } else {
            listener.onResponseParsed(ApplicationSingleton.getApplication().getPath("bikeUserList"), bikeList);
        }
    }

    /**
     * Handler variant of processBikeList, used by the instance getBikeList. userId must be
     * non-null, since equalsIgnoreCase is called on it. Results go out as messages: what 3 with no
     * object for an empty list, what 0 with the list as obj otherwise.
     */
    static void processBikeListWithHandler(BikeListLogic bikeListLogic, String response, String userId, Handler handler) {
        List<BikeEntity> bikeList = JSONDeserializer.getBikeList(response);
        if (userId.equalsIgnoreCase(UserSingleton.get().getUser().getUserId())) {

            // Let's update the local user model with the new list
            for (BikeEntity entity : bikeList) {
                // While a bike is connected over Bluetooth, the server's current flag is
                // recomputed: only the entity whose Bluetooth name equals the in-memory current
                // bike's name is marked current. For example, a connected "BIKE_A" with a list of
                // BIKE_A and BIKE_B gives true and false. Without a connection the server flags
                // stand.
                if (BTConnectionManager.isBikeConnected() && UserSingleton.get().getCurrentBike() != null) {
                    String currentBtName = UserSingleton.get().getCurrentBike().getBtName();
                    if (currentBtName != null && currentBtName.equals(entity.getBtName())) {
                        entity.setIsCurrentBike(true);
                    } else {
                        entity.setIsCurrentBike(false);
                    }
                }

                // Same merge of firmware, antitheft and alarm state as in processBikeList, but
                // based on the current flag as recomputed above.
                if (entity.isCurrentBike() && UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().getFirmwareVersion() != null) {
                    entity.setFirmwareVersion(UserSingleton.get().getCurrentBike().getFirmwareVersion());
                }
                if (entity.isCurrentBike() && UserSingleton.get().getCurrentBike() != null) {
                    entity.setIsAntitheftOn(UserSingleton.get().getCurrentBike().isAntitheftOn());
                    entity.setIsInAlarm(UserSingleton.get().getCurrentBike().isInAlarm());
                }
                UserSingleton.get().getUser().addNewBike(entity);
                if (entity.isCurrentBike()) {
                    UserSingleton.get().getUser().setCurrentBike(entity.getBtName());
                }
            }
            saveBikeListToDisk(bikeList);
        }

        // obtainMessage(3) carries no object, so receivers tell an empty result apart from a list
        // only by what.
        if (bikeList.isEmpty()) {
            handler.obtainMessage(3).sendToTarget();
        } else {
            handler.obtainMessage(0, bikeList).sendToTarget();
        }
    }

    /**
     * Walks the configured key list "connectBike.toInvalidate", drops the matching Volley cache
     * entries for the current user, then marks the list as changed and posts
     * OnBikeListChangedEvent. Branches are tested with contains in order, so a key holding both
     * "explore" and "routes/list" takes the explore branch.
     */
    static void invalidateCachedRequests(BikeListLogic bikeListLogic) {
        String[] toInvalidate = bikeListLogic.mApp.getReader().getArrayFromKey("connectBike.toInvalidate");
        for (String fill : toInvalidate) {
            if (fill.contains("explore")) {
                Cache cache = VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache();
                // Paged keys are path_userId_page, starting at page 1. The loop invalidates
                // consecutive cached pages and stops at the first page with no cache entry, never
                // going past page 99. With pages 1 and 2 cached, it drops those two and breaks at
                // page 3.
                for (int page = 1; page < 100; page ++) {
                    String invalidating = getServerPath() + fill + "_" + UserSingleton.get().getUser().getUserId() + "_" + String.valueOf(page);
                    if (cache.get(invalidating) != null) {
                        VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), invalidating);
                    } else {
                        break;
                    }

                }
            } else if (fill.contains("routes/list")) {
                // The route list key ends with the first day of the current month as DateHelper
                // produces it, so only the current month's cached list is dropped.
                int calculatedMonth = DateHelper.currentMonthAsInt();
                int calculatedYear = DateHelper.currentYear();
                String date = String.valueOf(DateHelper.firstDayOfMonth(calculatedMonth, calculatedYear));
                VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + fill + "_" + UserSingleton.get().getUser().getUserId() + "_" + date);
            } else {
                int[] elements;
                // Each detail key is assembled in the builder from fill, elements[1] and
                // elements[0], and AppHelpers then invalidates it. cacheDao supplies the two ids;
                // the argument passed to cacheDao differs by detail type (3, 1 or 2).
                if (fill.contains("bike/details")) {
                    elements = cacheDao.getContentIdAndUserId(3);
                    StringBuilder builder = new StringBuilder();
                    AppHelpers.appendServerPathAndTwo(builder, fill, "_");
                    AppHelpers.appendAndInvalidateCache(builder.append(elements[1]).append("_"), elements[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                } else if (fill.contains("achievements/details")) {
                    elements = cacheDao.getContentIdAndUserId(1);
                    StringBuilder builder = new StringBuilder();
                    AppHelpers.appendServerPathAndTwo(builder, fill, "_");
                    AppHelpers.appendAndInvalidateCache(builder.append(elements[1]).append("_"), elements[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                } else if (fill.contains("routes/details")) {
                    elements = cacheDao.getContentIdAndUserId(2);
                    StringBuilder builder = new StringBuilder();
                    AppHelpers.appendServerPathAndTwo(builder, fill, "_");
                    AppHelpers.appendAndInvalidateCache(builder.append(elements[1]).append("_"), elements[0], VolleyRestHelper.getInstance(), ApplicationSingleton.getApplication().getContext());
                } else {
                    // Any other configured path is keyed as server path, path, "_" and user id;
                    // for example "bike/list" gives serverPath + "bike/list_" + userId.
                    VolleyRestHelper.getInstance().invalidateCache(ApplicationSingleton.getApplication().getContext(), getServerPath() + fill + "_" + UserSingleton.get().getUser().getUserId());
                }
            }
        }

        // Posted only after every invalidation has run, so subscribers that react by reloading do
        // not get the replies just dropped.
        bikeListLogic.bikeListChanged = true;
        BusManager.getInstance().post(new OnBikeListChangedEvent(bikeListLogic.bikeListChanged));
    }

    /**
     * Starts watching connectivity after a failed connect. Any previous receiver is unregistered
     * first, so this class keeps at most one monitor registered. The serial and board services are
     * saved in shared preferences as BIKE_SERIAL_TO_CONNECT and BOARD_SERVICES, the latter as Gson
     * JSON text such as [1,4], so they outlive this call.
     */
    static void registerNetworkMonitor(BikeListLogic bikeListLogic, String frameNumber, List<Integer> boardServices){

        unregisterNetworkMonitor(bikeListLogic);
        bikeListLogic.networkMonitor = new NetworkMonitor();
        // Registered on the application context rather than an activity, so the receiver is not
        // tied to any screen's lifecycle; CONNECTIVITY_ACTION broadcasts drive it.
        ApplicationSingleton.getApplication().getApplicationContext().registerReceiver(bikeListLogic.networkMonitor,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        bikeListLogic.receiverRegistered = true;

        // This listener link is what routes the monitor's retry back to onRetryConnectToBike on
        // this instance.
        bikeListLogic.networkMonitor.setNetworkMonitorListener(bikeListLogic);

        SharedPreferenceManager.get().save("BIKE_SERIAL_TO_CONNECT", frameNumber);
        Gson gson = new Gson();
        String services = gson.toJson(boardServices);
        SharedPreferenceManager.get().save("BOARD_SERVICES", services);
    }

    /**
     * Retry entry point called by NetworkMonitor. It reconnects with the given serial and services
     * only when VolleyRestHelper reports Bluetooth on. The null callback means no status message
     * reaches any screen.
     */
    @Override
    public void onRetryConnectToBike(String frameNumber, List<Integer> boardServices) {
        if(VolleyRestHelper.getInstance().isBtOn()){
            setConnectToBike(frameNumber, boardServices, null);
        }
    }

    /**
     * Removes the saved name map, after which getSavedBikeMap returns an empty map; failures are
     * logged, not thrown.
     */
    public static void deleteBikeListFromDisk() {
        try {
            ApplicationSingleton.getApplication().deleteFile("bikelist.map");
        } catch (Exception e) {
            TalnoriaLogger.logError(BikeListLogic.class.getSimpleName(), "Failed to delete Bike Owned List" , e);
        }
    }

    /**
     * Does nothing unless the flag shows a registered receiver, and clears the flag after
     * unregistering, so a second call does nothing.
     */
    static void unregisterNetworkMonitor(BikeListLogic bikeListLogic){
        if(bikeListLogic.receiverRegistered) {
            ApplicationSingleton.getApplication().getApplicationContext().unregisterReceiver(bikeListLogic.networkMonitor);
            bikeListLogic.receiverRegistered = false;
        }
    }

    /**
     * Serializes a HashMap from Bluetooth name to display name into the private file
     * "bikelist.map", the file getSavedBikeMap reads. Duplicate Bluetooth names keep the last
     * display name. IO errors are recorded and logged, never thrown to the caller.
     */
    private static void saveBikeListToDisk(List<BikeEntity> bikeList) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = ApplicationSingleton.getApplication().openFileOutput("bikelist.map", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            Map<String, String> bikeMap = new HashMap<>();
            for(BikeEntity bike : bikeList) {
                bikeMap.put(bike.getBtName(), bike.getDisplayName());
            }
            out.writeObject(bikeMap);
            out.flush();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            TalnoriaLogger.logError(BikeListLogic.class.getSimpleName(), "Failed to save Bike Owned List");
        } finally {
            try {
                // Closing the object stream also closes the wrapped file stream; fos is closed
                // separately for the case where the ObjectOutputStream constructor failed and out
                // stayed null.
                if(out != null) {
                    out.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }




    /**
     * Retrieves the mapping between the Bike BT name and the display name
     *
     * @param context application context
     *
     * @return bike mapping
     */
    public static Map<String, String> getSavedBikeMap(Context context) {
        FileInputStream fis = null;
        ObjectInputStream objectIn = null;
        // Starting with an empty map means a missing or unreadable file, or any exception while
        // reading, yields an empty map rather than null.
        Map<String, String> bikeMap = new HashMap<>();
        try {
            fis = context.openFileInput("bikelist.map");
            objectIn = new ObjectInputStream(fis);
            // Unchecked cast of whatever saveBikeListToDisk wrote; any other object type raises
            // ClassCastException, which the catch below turns into the empty map.
            bikeMap = (HashMap) objectIn.readObject();

        } catch (Exception e) {
             TalnoriaLogger.logError(BikeListLogic.class.getSimpleName(), "Failed to read Bike Owned List", e);
        } finally {
            try {
                if(objectIn != null) {
                    objectIn.close();
                }
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return bikeMap;
    }

    /**
     * Return the Bike Owned list (Bikes registered)
     */
    public static void getBikeList(VolleyResponseListener listener) {

        // The path from getPath is used both to build the URL and as the tag handed back to the
        // listener.
        final String tag = ApplicationSingleton.getApplication().getPath("bikeUserList");
        String request = AppHelpers.appendServerPath(new StringBuilder(), tag);
        JSONObject json = new JSONObject();

        // Without a logged-in user no request is sent and the listener gets error 503 at once.
        if (UserSingleton.get().getUser() != null) {

            try {
                json.put("userId", UserSingleton.get().getUser().getUserId());

                // The Handler below receives the outcome: what 0 with obj holding either the
                // response body or a status code, and the handler compares obj as text to tell
                // them apart.
                VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                        "GET", request, json, true,
                        UserSingleton.get().getUser().getApiKey(),
                        UserSingleton.get().getUser().getUserId(),
                        UserSingleton.get().getUser().getUserId(),
                        socialRequestPriorityNormal,
                        ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Status codes are matched by their text: 500 and 503 pass through
                                // as themselves, while 404, 401 and 405 are all reported as 505.
                                // Anything else is treated as a JSON body. A null body reports
                                // success with "3", and a non-zero what reports 505.
                                if (msg.what == 0) {
                                    if (msg.obj != null) {
                                        String responseJson = String.valueOf(msg.obj);
                                        if (responseJson.equals(String.valueOf(500)) || responseJson.equals(String.valueOf(503))) {
                                            listener.onResponseError(tag, Integer.valueOf(responseJson));
                                        } else if (responseJson.equals(String.valueOf(404))
                                                || responseJson.equals(String.valueOf(401))
                                                || responseJson.equals(String.valueOf(405))) {
                                            listener.onResponseError(tag, 505);
                                        } else {
                                            String response = String.valueOf(msg.obj);
                                            try {
                                                processBikeList(response, UserSingleton.get().getUser().getUserId(), listener);
                                            } catch (JsonSyntaxException e) {
                                                // The wrapper puts the received text into the
                                                // message so the crash report shows the payload; the
                                                // cause of the original exception is carried over.
                                                JsonSyntaxException jse = new JsonSyntaxException(AppHelpers.concatStrings("Received: ", response), e.getCause());
                                                FirebaseCrashlytics.getInstance().recordException(jse);
                                                listener.onResponseError("bikeUserList", 503);
                                            }
                                        }
                                    } else {
                                        listener.onResponseSuccess(tag, Integer.toString(3));
                                    }
                                } else {
                                    listener.onResponseError(tag, 505);
                                }
                            }
                        }
                );

            } catch (JSONException e) {
                AppHelpers.reportJsonError(e, listener, "bikeUserList", 503);
            }

        } else {
            listener.onResponseError("bikeUserList", 503);
        }
    }


    /**
     * Return the Bike Passport
     */
    public static void getBikePassport(VolleyResponseListener listener) {

        // The URL is the diagnostic path, then the tag, then the current bike id, then "?appName="
        // and the lowercased app name. For example, tag "passport/", id 42 and app name "MyApp"
        // give ".../passport/42?appName=myapp". The id is read inside the try, so a missing
        // current bike ends in the catch and is reported as 503 with the "bikeUserList" tag.
        final String tag = ApplicationSingleton.getApplication().getPath("getBikePassport");
        StringBuilder request = new StringBuilder();
        request.append(getServerPathDiagnostic()).append(tag);
        JSONObject json = new JSONObject();

        if (UserSingleton.get().getUser() != null) {
            try {
                String completeUrl = request + UserSingleton.get().getUser().getCurrentBike().getId()+"?appName="+
                        ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase();
                VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                        "GET", completeUrl, json, true,
                        UserSingleton.get().getUser().getApiKey(),
                        UserSingleton.get().getUser().getUserId(),
                        UserSingleton.get().getUser().getUserId(),
                        socialRequestPriorityNormal,
                        ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Same status mapping as getBikeList, but the body is handed to
                                // onResponseParsed as raw text without being parsed here.
                                if (msg.what == 0) {
                                    if (msg.obj != null) {
                                        String responseJson = String.valueOf(msg.obj);
                                        if (responseJson.equals(String.valueOf(500)) || responseJson.equals(String.valueOf(503))) {
                                            listener.onResponseError(tag, Integer.valueOf(responseJson));
                                        } else if (responseJson.equals(String.valueOf(404))
                                                || responseJson.equals(String.valueOf(401))
                                                || responseJson.equals(String.valueOf(405))) {
                                            listener.onResponseError(tag, 505);
                                        } else {
                                            String response = String.valueOf(msg.obj);
                                            try {
                                                // The only call in this try is the listener's, so
                                                // the JsonSyntaxException catch fires only if the
                                                // listener throws one while handling the text.
                                                listener.onResponseParsed(tag, response);
                                            } catch (JsonSyntaxException e) {
                                                JsonSyntaxException jse = new JsonSyntaxException(AppHelpers.concatStrings("Received: ", response), e.getCause());
                                                FirebaseCrashlytics.getInstance().recordException(jse);
                                                listener.onResponseError("bikeUserList", 503);
                                            }
                                        }
                                    } else {
                                        listener.onResponseSuccess(tag, Integer.toString(3));
                                    }
                                } else {
                                    listener.onResponseError(tag, 505);
                                }
                            }
                        }
                );

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                listener.onResponseError("bikeUserList", 503);
            }

        } else {
            listener.onResponseError("bikeUserList", 503);
        }
    }

    /**
     * Return the bike profile
     */
    public static void getBikeProfile(VolleyResponseListener listener) {

        // Same URL shape, status mapping and error handling as getBikePassport; only the
        // configured path key "getBikeProfile" differs.
        final String tag = ApplicationSingleton.getApplication().getPath("getBikeProfile");
        StringBuilder request = new StringBuilder();
        request.append(getServerPathDiagnostic()).append(tag);
        JSONObject json = new JSONObject();

        if (UserSingleton.get().getUser() != null) {
            try {
                String completeUrl = request + UserSingleton.get().getUser().getCurrentBike().getId()+"?appName="+
                        ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase();
                VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                        "GET", completeUrl, json, true,
                        UserSingleton.get().getUser().getApiKey(),
                        UserSingleton.get().getUser().getUserId(),
                        UserSingleton.get().getUser().getUserId(),
                        socialRequestPriorityNormal,
                        ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 0) {
                                    if (msg.obj != null) {
                                        String responseJson = String.valueOf(msg.obj);
                                        if (responseJson.equals(String.valueOf(500)) || responseJson.equals(String.valueOf(503))) {
                                            listener.onResponseError(tag, Integer.valueOf(responseJson));
                                        } else if (responseJson.equals(String.valueOf(404))
                                                || responseJson.equals(String.valueOf(401))
                                                || responseJson.equals(String.valueOf(405))) {
                                            listener.onResponseError(tag, 505);
                                        } else {
                                            String response = String.valueOf(msg.obj);
                                            try {
                                                listener.onResponseParsed(tag, response);
                                            } catch (JsonSyntaxException e) {
                                                JsonSyntaxException jse = new JsonSyntaxException(AppHelpers.concatStrings("Received: ", response), e.getCause());
                                                FirebaseCrashlytics.getInstance().recordException(jse);
                                                listener.onResponseError("bikeUserList", 503);
                                            }
                                        }
                                    } else {
                                        listener.onResponseSuccess(tag, Integer.toString(3));
                                    }
                                } else {
                                    listener.onResponseError(tag, 505);
                                }
                            }
                        }
                );

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                listener.onResponseError("bikeUserList", 503);
            }

        } else {
            listener.onResponseError("bikeUserList", 503);
        }
    }

    /**
     * Calculates the reach of the current bike
     */
    public static void getCalculatedReach(String tempT, String humidT, String weatherT, String kpi, VolleyResponseListener listener) {

        // The configured path has %1 and %2 placeholders, replaced by "esb" and the current bike
        // id; for example "reach/%1/%2" with id 42 becomes "reach/esb/42".
        final String tag = ApplicationSingleton.getApplication().getPath("calculateReachGet")
                .replace("%1", "esb").replace("%2", UserSingleton.get().getCurrentBike().getId());
        StringBuilder request = new StringBuilder();
        request.append(getServerPathDiagnostic()).append(tag);

        // Parameters map to body fields as given: tempT to loadWeight, humidT to assistLevel, kpi
        // to routeProfile and weatherT to ridingSurface. A JSONException is only recorded, and the
        // request still goes out with whatever fields were set.
        JSONObject json = new JSONObject();
        try {
            json.put("loadWeight", tempT);
            json.put("assistLevel", humidT);
            json.put("routeProfile", kpi);
            json.put("ridingSurface", weatherT);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", request.toString(), json, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            if (msg.obj != null) {
                                String responseJson = String.valueOf(msg.obj);
                                // Unlike the other getters, 400 is also forwarded as itself here.
                                // Every callback uses the full request URL as its key, except the
                                // parse failure, which uses "bikeUserList".
                                if (responseJson.equals(String.valueOf(500)) || responseJson.equals(String.valueOf(503))
                                        || responseJson.equals(String.valueOf(400))) {
                                    listener.onResponseError(request.toString(), Integer.valueOf(responseJson));
                                } else if (responseJson.equals(String.valueOf(404))
                                        || responseJson.equals(String.valueOf(401))
                                        || responseJson.equals(String.valueOf(405))) {
                                    listener.onResponseError(request.toString(), 505);
                                } else {
                                    String response = String.valueOf(msg.obj);
                                    try {
                                        listener.onResponseParsed(request.toString(), response);
                                    } catch (JsonSyntaxException e) {
                                        JsonSyntaxException jse = new JsonSyntaxException(AppHelpers.concatStrings("Received: ", response), e.getCause());
                                        FirebaseCrashlytics.getInstance().recordException(jse);
                                        listener.onResponseError("bikeUserList", 503);
                                    }
                                }
                            } else {
                                listener.onResponseSuccess(request.toString(), Integer.toString(3));
                            }
                        } else {
                            listener.onResponseError(request.toString(), 505);
                        }
                    }
                }
        );

    }




    /**
     * Updates the frame number or the special equipment of the current bike
     */
    public static void updateBikeInfo(boolean isFrame,String newInfo, VolleyResponseListener listener) {

        // The tag "bike/" plus the current bike id is appended to the diagnostic path and also
        // returned to the listener as the key.
        final String tag = AppHelpers.newBuilderFrom("bike/").append(UserSingleton.get().getCurrentBike().getId()).toString();
        StringBuilder request = new StringBuilder();
        request.append(getServerPathDiagnostic()).append(tag);

        JSONObject json = new JSONObject();
        try {
            // isFrame chooses the one field the POST carries: frameNumber when true,
            // specialEquipment otherwise.
            if(isFrame){
                json.put("frameNumber", newInfo);
            }else {
                json.put("specialEquipment", newInfo);
            }
            // Sent inside the try, so if filling the body throws, no request goes out and the
            // listener is never called.
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST", request.toString(), json, true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityHigh,
                    ConnectionHelper.isConnected(ApplicationSingleton.getApplication()), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    String responseJson = String.valueOf(msg.obj);
                                    if (responseJson.equals(String.valueOf(500)) || responseJson.equals(String.valueOf(503))) {
                                        listener.onResponseError(tag, Integer.valueOf(responseJson));
                                    } else if (responseJson.equals(String.valueOf(404))
                                            || responseJson.equals(String.valueOf(401))
                                            || responseJson.equals(String.valueOf(405))) {
                                        listener.onResponseError(tag, 505);
                                    } else {
                                        String response = String.valueOf(msg.obj);
                                        try {
                                            listener.onResponseParsed(tag, response);
                                        } catch (JsonSyntaxException e) {
                                            JsonSyntaxException jse = new JsonSyntaxException(AppHelpers.concatStrings("Received: ", response), e.getCause());
                                            FirebaseCrashlytics.getInstance().recordException(jse);
                                            listener.onResponseError("bikeUserList", 503);
                                        }
                                    }
                                } else {
                                    listener.onResponseSuccess(tag, Integer.toString(3));
                                }
                            } else {
                                listener.onResponseError(tag, 505);
                            }
                        }
                    }
            );

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }




    }




    /**
     * Fetches the current date through GoogleDateUtils and, when its callback fires, sets the
     * board clock through DataLoggerLogic. The connect methods use this whenever the connect reply
     * gives no usable server timestamp.
     */
    public void setClockBoardFromGoogle() {
        new GoogleDateUtils().getCurrentDateFromHeaders(new GoogleDateUtils.Callback() {
            @Override
            public void dateReceived(Date datePo) {
                DataLoggerLogic.get().setClockOnBoard(datePo);
            }
        });
    }

    /**
     * Tells the server the user is connecting to the bike with this serial. callback may be null;
     * when set it receives 2 for a 500 reply, 503 for a 503, 400, 401, 404 or 405 reply, and
     * nothing on success. A 500 or 503 reply also sets the board clock from the remote date and
     * starts the network monitor so onRetryConnectToBike can retry later. Success clears cached
     * requests, posts the changed event, stops the monitor, sets the board clock from the server
     * timestamp and refreshes the bike list.
     */
    public void setConnectToBike(final String frameNumber, final List<Integer> boardServices, final Handler callback) {
        StringBuilder builder = new StringBuilder().append(getServerPath());
        final String request = AppHelpers.appendPath(mApp, "userConnectToBike", builder);
        JSONObject json = new JSONObject();

        try {
            json.put("serialNumber", frameNumber);
            json.put("userId", UserSingleton.get().getUser().getUserId());
            json.put("appVersion", "A3.9.0");
            // boardServices is optional; when null the key is left out of the body rather than
            // sent as null.
            if (boardServices != null) json.put("boardServices", new JSONArray(boardServices));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Drops any cached reply stored under request + "_" + userId before the new POST is sent,
        // so no entry from an earlier connect remains under that key.
        VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication().getContext(),
                AppHelpers.newBuilderPair(request, "_")
                        .append(UserSingleton.get().getUser().getUserId()).toString());
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", request, json, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // obj is compared as text. A null obj becomes "null", matches no status
                        // code and falls through to the success branch, where JSON parsing fails
                        // and the catch sets the clock from the remote date.
                        String result = String.valueOf(msg.obj);

                        if(result.equals(String.valueOf(500))) {
                            if(callback != null)callback.sendEmptyMessage(2);
                            // The Cloud service is down... Let's set the Board in offline connection
                            setClockBoardFromGoogle();

                            // Start monitoring the network
                            registerNetworkMonitor(BikeListLogic.this, frameNumber, boardServices);
                        } else if(result.equals(String.valueOf(503))) {
                            if(callback != null)callback.sendEmptyMessage(503);
                            // The Cloud service is down... Let's set the Board in offline connection
                            setClockBoardFromGoogle();

                            // Start monitoring the network
                            registerNetworkMonitor(BikeListLogic.this, frameNumber, boardServices);
                        }else if (result.equals(String.valueOf(404))
                                || result.equals(String.valueOf(401))
                                || result.equals(String.valueOf(405))
                                || result.equals(String.valueOf(400))) {
                            if(callback != null)callback.sendEmptyMessage(503);
                            setClockBoardFromGoogle();
                            if (!result.startsWith("4")) {
                                registerNetworkMonitor(BikeListLogic.this, frameNumber, boardServices);
                            }
                        } else {
                            // Cache invalidation with its changed event runs first, then the
                            // monitor is stopped because this connect got a reply; both happen
                            // even when the body below fails to parse.
                            BikeListLogic.this.invalidateCachedRequests(BikeListLogic.this);
                            BikeListLogic.this.unregisterNetworkMonitor(BikeListLogic.this);

                            try {

                                String response = String.valueOf(msg.obj);

                                JSONObject obj = new JSONObject(response);

                                // isWarrantyAboutToExpire and timestamp are required and throw
                                // JSONException when absent, while batterySerial is optional and
                                // defaults to an empty string. The timestamp is passed to Date,
                                // which treats it as milliseconds since the epoch.
                                final Boolean isWarrantyAboutToExpire = obj.getBoolean("isWarrantyAboutToExpire");
                                String batterySerial = obj.optString("batterySerial");
                                long timeStamp = obj.getLong("timestamp");
                                Date gmt = new Date(timeStamp);
                                DataLoggerLogic.get().setClockOnBoard(gmt);
                                // The battery serial is stored only when a user and current bike
                                // exist and the reply gave a non-empty value, so an empty field
                                // never overwrites a known serial.
                                if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getCurrentBike() != null && !batterySerial.isEmpty()) {
                                    UserSingleton.get().getUser().getCurrentBike().setBatterySerial(batterySerial);
                                }
                                // Refresh the user's bike list
                                HTTPClientUtil.getInstance().getBikeListRecursive(UserSingleton.get().getUser().getUserId(),bikeEntities ->{} );
                                // The alert needs the flag, a false result from the settings brand
                                // check, and a caller activity that is set and not finishing; a
                                // failing show() is recorded instead of escaping the handler.
                                if (isWarrantyAboutToExpire && !ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
                                    if (caller != null && !caller.isFinishing()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(caller);
                                        builder.setTitle(R.string.warranty_alert_title).setMessage(R.string.warranty_alert_text)
                                                .setPositiveButton(R.string.alert_dialog_ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        try {
                                            builder.show();
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                setClockBoardFromGoogle();
                            }
                        }
                    }
                }
        );
    }


    /**
     * Connect variant used while adding a bike. It also sends bikeOwnerMail and reports through a
     * VolleyResponseListener instead of a Handler. setConnectBikeForAdd is turned on before
     * sending and turned off as soon as any reply arrives, whatever its outcome.
     */
    public void setConnectToBikeForRegister(final String frameNumber, final VolleyResponseListener vrListener,  String mail, final List<Integer> boardServices) {
        StringBuilder builder = new StringBuilder().append(getServerPath());
        final String request = AppHelpers.appendPath(mApp, "userConnectToBike", builder);

        JSONObject json = new JSONObject();
        try {
            json.put("serialNumber", frameNumber);
            json.put("userId", UserSingleton.get().getUser().getUserId());
            json.put("appVersion", "A3.9.0");
            json.put("bikeOwnerMail", mail);
            if (boardServices != null) json.put("boardServices", new JSONArray(boardServices));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        VolleyRestHelper.getInstance().setConnectBikeForAdd(true);
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", request, json, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        VolleyRestHelper.getInstance().setConnectBikeForAdd(false);
                        String result = String.valueOf(msg.obj);
                        // On an error response the listener receives obj cast to Integer as the
                        // code, and the board clock is set from the remote date.
                        if (NetworkUtil.checkIsErrorResponse(result)) {
                            vrListener.onResponseError("userConnectToBike", (Integer) msg.obj);
                            setClockBoardFromGoogle();
                        } else {
                            // On success the cached bike list for this user is reset first and a
                            // fresh list is fetched. Only inside that fetch's callback are the
                            // other cached requests invalidated and the raw body reported, so the
                            // listener hears of success after the reload has returned.
                            VolleyRestHelper.getInstance().resetCache(ApplicationSingleton.getApplication(), ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
                            // Reload the bike list, then invalidate the cached requests
                            HTTPClientUtil.getInstance().getBikeListRecursive(AppHelpers.getUserId(), bikeEntities -> {
                                BikeListLogic.this.invalidateCachedRequests(BikeListLogic.this);
                                String responseJson = String.valueOf(msg.obj);
                                vrListener.onResponseSuccess("userConnectToBike", responseJson);
                            });
                        }
                    }
                }
        );
    }

    /**
     * Reports a disconnect of the bike with this serial to the diagnostic server. Only two
     * outcomes reach callback: 2 for a 500 reply and 503 for a 503 reply. Success, other codes, a
     * null body or a non-zero what send nothing, and callback must be non-null whenever either
     * code can arrive.
     */
    public void setDisconnectToBike(final String frameNumber, final Handler callback) {

        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        final String request = AppHelpers.appendPath(mApp, "batteryDisconnectBike", builder);

        JSONObject json = new JSONObject();
        try {
            json.put("serialNumber", frameNumber);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "POST", request, json, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                AppHelpers.getUserId(),
                socialRequestPriorityHigh,
                ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 0) {
                            if (msg.obj != null) {
                                String responseJson = String.valueOf(msg.obj);

                                if (responseJson.equals(String.valueOf(500))) {
                                    callback.sendEmptyMessage(2);
                                } else if (responseJson.equals(String.valueOf(503))) {
                                    callback.sendEmptyMessage(503);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Pass-through to DiagnosticDAO, like the methods below it; no caching or network work happens
     * in this class for these calls.
     */
    public boolean userHasPlusBikes(String contentId) {
        return diagnosticDao.userHasPlusBikes(contentId);
    }

    public String[] getCurrentBike(String targetDevice) {
        return diagnosticDao.getCurrentBike(targetDevice);
    }

    public void setCurrentBikeForDiagnostic(
            String targetDevice, String frameNumber, String bikeType, boolean isPlusBike) {
        diagnosticDao.setCurrentBike(targetDevice, frameNumber, bikeType, isPlusBike);
    }

    public boolean checkIfBike(String ppString) {
        return diagnosticDao.checkBike(ppString);
    }

    /**
     * The argument order changes on the way through: the DAO takes bikeType, frameNumber,
     * targetDevice, isPlusBike.
     */
    public void addBike(String targetDevice, String frameNumber, String bikeType, boolean isPlusBike) {
        diagnosticDao.addBike(bikeType, frameNumber, targetDevice, isPlusBike);
    }

    /**
     * The DAO takes the new name first and the old name second, the reverse of this method's
     * parameters.
     */
    public void updateBikeBtName(String oldName, String newName) {
        diagnosticDao.updateBikeBtName(newName, oldName);
    }

    /**
     * Register a bike.
     */
    public void insertBike(FindByBTNameDto diagBike,
                           String purchaseDate,
                           String bikeModel,
                           String dealer,
                           String bluetoothName,
                           List<Integer> boardBindId,
                           String city,
                           String phone,
                           String userName,
                           String userSurname,
                           String userSex,
                           String userDateOfBirth,
                           String userEmail,
                           HashMap<String,String> battery,
                           String swapBoardSerial,
                           final VolleyResponseListener listener) {

        // Registers a bike on the diagnostic server. A BikeInsertRequest is filled from the
        // scanned bike's network info, the form fields and the battery map, serialized with Gson
        // and posted. The listener hears only from a what 0 reply with a body: error codes go to
        // onResponseError, anything else to onResponseSuccess as raw text.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bikeInsert", builder);

        BikeInsertRequest bikeInsertRequest = new BikeInsertRequest();
        bikeInsertRequest.setNetwork(diagBike.getNetworkInfo().getNetworkId());
        // A non-empty swapBoardSerial replaces the serial from the network info; null or empty
        // keeps the network info serial.
        if (swapBoardSerial == null || swapBoardSerial.isEmpty()) {
            bikeInsertRequest.setRealbikeserial(diagBike.getNetworkInfo().getBikeSerial());
        } else {
            bikeInsertRequest.setRealbikeserial(swapBoardSerial);
        }

        bikeInsertRequest.setPurchasedate(purchaseDate);
        bikeInsertRequest.setBikemodel(bikeModel);
        bikeInsertRequest.setDealer(dealer);
        bikeInsertRequest.setBluetoothname(bluetoothName);
        bikeInsertRequest.setName(userName);
        bikeInsertRequest.setSurname(userSurname);
        bikeInsertRequest.setSex(userSex);
        bikeInsertRequest.setBirthdate(userDateOfBirth);
        bikeInsertRequest.setEmail(userEmail);
        bikeInsertRequest.setBoardServices(boardBindId);
        bikeInsertRequest.setPhone(phone);
        bikeInsertRequest.setCity(city);
        bikeInsertRequest.setUserid(UserSingleton.get().getUser().getUserId());

        Gson gson = new Gson();
        // The battery map holds JSON text: "batterySerial" is a byte array and "barcodeMap" a list
        // of strings. If the array is null or FormatUtils.isAllZero accepts it, no battery serial
        // is set.
        byte[] byteArray= gson.fromJson(battery.get("batterySerial"), byte[].class);
        List<String> barcodeMap = gson.fromJson(battery.get("barcodeMap"), List.class);
        // A serial ending in 0xFFFFFF holds a 1-based index into the barcode list; otherwise the 4 bytes are the serial itself
        if (byteArray != null && !FormatUtils.isAllZero(byteArray)) {
            // Reversing reads the stored bytes in the opposite order. Stored [16, 0, 0, 0] becomes
            // [0, 0, 0, 16], which ByteBuffer's big-endian getInt reads as 16, sent as "16" after
            // FormatUtils. Stored [-1, -1, -1, 2] becomes [2, -1, -1, -1], the index form pointing
            // at the second barcode.
            ArrayUtils.reverse(byteArray);
            // The index form is checked only when the barcode list holds 1 to 5 entries; with no
            // list or a longer one, only the plain 4-byte form is decoded.
            if(barcodeMap != null && !barcodeMap.isEmpty() && barcodeMap.size() >= 1 && barcodeMap.size() <= 5){
                if(byteArray[1] == -1 && byteArray[2] == -1 && byteArray[3] == -1){
                    // An index outside 1..list size leaves the battery serial unset. In this branch, bytes
                    // that are not in index form and not 4 long also leave it unset.
                    if(byteArray[0] >= 1 && byteArray[0] <= barcodeMap.size()) bikeInsertRequest.setBatteryserial(FormatUtils.cleanShitFromFW(barcodeMap.get(byteArray[0]-1)));
                }else if(byteArray.length == 4){
                    bikeInsertRequest.setBatteryserial(FormatUtils.cleanShitFromFW(Integer.toString(ByteBuffer.wrap(byteArray).getInt())));
                }
            }else if (byteArray.length == 4){
                bikeInsertRequest.setBatteryserial(FormatUtils.cleanShitFromFW(Integer.toString(ByteBuffer.wrap(byteArray).getInt())));
            }
        }

        // batteryModel is set only when it is present and non-empty; the manufacturer, date,
        // chemistry and firmware fields are copied even when null.
        if (battery.get("batteryModel") != null && !"".equals(battery.get("batteryModel"))) {
            bikeInsertRequest.setBatterymodel(battery.get("batteryModel"));
        }

        bikeInsertRequest.setBatterymanufacturer(battery.get("batteryManufacturer"));
        bikeInsertRequest.setBatterymanufacturerdate(battery.get("manufacturerDate"));
        bikeInsertRequest.setChemistry(battery.get("deviceChemistry"));
        // Capacity and voltage arrive as text and are parsed to float only when their key is
        // present.
        if (battery.get("designCapacity") != null)
            bikeInsertRequest.setDesigncapacity(Float.parseFloat(battery.get("designCapacity")));
        if (battery.get("designVoltage") != null)
            bikeInsertRequest.setDesignvoltage(Float.parseFloat(battery.get("designVoltage")));
        bikeInsertRequest.setFirmwareVersion(battery.get("firmwareVersion"));
        // Gson turns the request into text, which is reparsed as a JSONObject for
        // VolleyRestHelper; a JSONException there is recorded and nothing is sent.
        String jsonInString = gson.toJson(bikeInsertRequest, BikeInsertRequest.class);
        JSONObject json = null;


        try {
            json = new JSONObject(jsonInString);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 0) {
                                if (msg.obj != null) {
                                    if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                        listener.onResponseError("bikeInsert", (Integer) msg.obj);
                                    } else {
                                        listener.onResponseSuccess("bikeInsert", String.valueOf(msg.obj));
                                    }
                                }
                            }
                        }
                    }
            );

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Set the nickname of a bike.
     */
    public void setNickname(String nickname, final VolleyResponseListener listener) {

        // Renames the current bike. Only a what 0 reply with a null body counts as success; any
        // body, or any other what, reports error 2. On success the cached bike list for this user
        // is removed, so the next list request goes to the server instead of the cache.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bikeNickname", builder);
        JSONObject json = new JSONObject();
        try {
            json.put("bikeId", UserSingleton.get().getCurrentBike().getId());
            json.put("requestUserId", UserSingleton.get().getUser().getUserId());
            json.put("nickname", nickname);


            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    UserSingleton.get().getUser().getUserId(),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what != 0) {
                                listener.onResponseError(mApp.getPath("bikeNickname"), 2);
                            }else if (msg.obj != null) {
                                listener.onResponseError(mApp.getPath("bikeNickname"), 2);
                            } else {
                                VolleyRestHelper.getInstance().removeCache(ApplicationSingleton.getApplication(), getServerPath() + ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
                                listener.onResponseSuccess(mApp.getPath("bikeNickname"), "");
                            }
                        }
                    }
            );


        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Get list of models by brand.
     */
    public void getAllModelsByBrand(String userId, int brandId, final VolleyResponseListener listener) {

        // Fetches the models of one brand. A non-zero what or an error body reports obj cast to
        // Integer; a success body is passed on as text and a null body as an empty string. The
        // brand id, as text, is the third id argument to sendVolleyRequest, where other calls here
        // pass a user id.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bike_get_all_models", builder);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("brandId", brandId);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    String.valueOf(brandId),
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what != 0) {
                                listener.onResponseError(mApp.getPath("bike_get_all_models"), (Integer) msg.obj);
                            } else if (msg.obj != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener.onResponseError(mApp.getPath("bike_get_all_models"), (Integer) msg.obj);
                                } else {
                                    listener.onResponseSuccess(mApp.getPath("bike_get_all_models"), String.valueOf(msg.obj));
                                }
                            } else {
                                listener.onResponseSuccess(mApp.getPath("bike_get_all_models"), "");
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Requests the preview data of the bikes with the given bluetooth names.
     */
    public void bikeAdditionalData(List<String> btNames, final VolleyResponseListener listener) {

        // The whole build-and-send sits in one try that catches Exception, so any failure, from a
        // missing user to a Gson or JSON error, is recorded and the listener is never called.
        try {
            String url = getServerPathDiagnostic() + mApp.getPath("bikes_preview");
            BikePreviewRequest request = new BikePreviewRequest();
            request.setBtNames(btNames);
            request.setRequestUserId(UserSingleton.get().getUser().getUserId());
            Gson gson = new Gson();
            String entityString = gson.toJson(request, BikePreviewRequest.class);
            JSONObject json = new JSONObject(entityString);

            final String tag = "bikes_preview";
            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    "preview",
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A non-zero what or a null body ends handling with no callback, so
                            // the listener hears nothing in those cases.
                            if (msg.what != 0)
                                return;

                            if (msg.obj == null)
                                return;

                            if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                listener.onResponseError(tag, (Integer) msg.obj);
                            } else {
                                listener.onResponseSuccess(tag, String.valueOf(msg.obj));
                            }
                        }
                    }
            );
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Find a bike by its bluetooth name.
     */
    public void findByBluetoothName(String userId, String btName, String bikeSerial, final VolleyResponseListener listener) {

        // A JSONException while filling the body is recorded and the GET is still sent. Replies
        // are handled as in bikeAdditionalData: only a what 0 reply with a body reaches the
        // listener, under the tag "bikeFindByBtName".
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bikeFindByBtName", builder);
        JSONObject json = new JSONObject();
        try {
            json.put("btName", btName);
            json.put("userId", userId);
            json.put("bikeSerial", bikeSerial);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final String tag = "bikeFindByBtName";
        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                url,
                json,
                true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                btName,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != 0)
                            return;

                        if (msg.obj == null)
                            return;

                        if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                            listener.onResponseError(tag, (Integer) msg.obj);
                        } else {
                            listener.onResponseSuccess(tag, String.valueOf(msg.obj));
                        }
                    }
                }
        );
    }


    /**
     * Find a bike by its serial number.
     */
    public void findByBikeSerial(String bikeSerial, @NotNull final VolleyResponseListener listener) {

        // Looks up a bike by serial and sends the lowercased app name with it. Results are
        // reported under the configured "bikeFindByBtName" path. A null body succeeds with an
        // empty string, and a non-zero what or an error body reports obj as Integer.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bikeFindByBikeSerial", builder);
        JSONObject json = new JSONObject();
        try {
            json.put("bikeSerial", bikeSerial);
            json.put("appName", ApplicationSingleton.getApplication().getContext().getString(R.string.app_name).toLowerCase());

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "GET",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    bikeSerial,
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what != 0) {
                                listener.onResponseError(mApp.getPath("bikeFindByBtName"), (Integer) msg.obj);
                            } else if (msg.obj != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener.onResponseError(mApp.getPath("bikeFindByBtName"), (Integer) msg.obj);
                                } else {
                                    listener.onResponseSuccess(mApp.getPath("bikeFindByBtName"), String.valueOf(msg.obj));
                                }
                            } else {
                                listener.onResponseSuccess(mApp.getPath("bikeFindByBtName"), "");
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Change bike model.
     */
    public void changeBikeModel(String bikeId, String model, final VolleyResponseListener listener) {

        // Posts the new model for the given bike id, passing the model text as the third id
        // argument. Reply handling matches getAllModelsByBrand, under the "bike_change_model"
        // path.
        StringBuilder builder = new StringBuilder().append(getServerPathDiagnostic());
        String url = AppHelpers.appendPath(mApp, "bike_change_model", builder);
        JSONObject json = new JSONObject();
        try {
            json.put("bikeId", bikeId);
            json.put("newBikeModel", model);

            VolleyRestHelper.getInstance().sendVolleyRequest(
                    ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    url,
                    json,
                    true,
                    UserSingleton.get().getUser().getApiKey(),
                    UserSingleton.get().getUser().getUserId(),
                    model,
                    socialRequestPriorityNormal,
                    ConnectionHelper.isConnected(mApp),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what != 0) {
                                listener.onResponseError(mApp.getPath("bike_change_model"), (Integer) msg.obj);
                            } else if (msg.obj != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener.onResponseError(mApp.getPath("bike_change_model"), (Integer) msg.obj);
                                } else {
                                    listener.onResponseSuccess(mApp.getPath("bike_change_model"), String.valueOf(msg.obj));
                                }
                            } else {
                                listener.onResponseSuccess(mApp.getPath("bike_change_model"), "");
                            }
                        }
                    }
            );


        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Turns a Bluetooth name into colon-separated MAC form. The prefix string resource is removed,
     * then characters are copied in pairs with a ':' after every pair except the last. For
     * example, the prefix followed by "A1B2C3D4E5F6" gives "A1:B2:C3:D4:E5:F6", 17 characters. A
     * null name returns an empty string.
     */
    public String fromBtNameToMACAddress(String btName) {
        String replacePrefix = mApp.getString(R.string.bt_sitael_prefix);
        String btRealName = "";
        if(btName != null) {
            btRealName = btName.trim().replace(replacePrefix, "");
            char[] ppc = btRealName.toCharArray();

            String finalName = "";
            char[] finalPPC = new char[17];
            int c = 0;
            // Insert a ':' after every pair of characters
            for(int i = 0; i < ppc.length; i += 2) {
                finalPPC[c] = ppc[i];
                finalPPC[c + 1] = ppc[i + 1];
                if(c != 15) {
                    finalPPC[c + 2] = ':';
                }
                c += 3;
            }
            finalName = new String(finalPPC);
            btRealName = finalName;
        }
        return btRealName;
    }

    /**
     * Installs a relay handler on the shared BTConnectionManager before asking it to check, so the
     * answer's what code is forwarded unchanged to callback; the relay replaces any handler set on
     * the manager earlier.
     */
    public void checkIfBTisEnabled(final Handler callback) {
        this.btConnectionManager.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.sendEmptyMessage(msg.what);
            }
        });
        this.btConnectionManager.isBluetoothEnabled();
    }

    /**
     * Retrieves the bike list of the given user and reports it to the handler.
     *
     * @param userId
     * @param handler
     */
    public void getBikeList(final String userId, final Handler handler) {
        // Fetches the bike list of any user id and reports through handler. A 500 reply sends 2
        // and a 503 reply sends 503. A null body or a non-zero what sends what 3 with obj 0. A
        // body goes through processBikeListWithHandler. 404, 401 and 405 replies send nothing.
        StringBuilder builder = new StringBuilder().append(getServerPath());
        String request = AppHelpers.appendPath(mApp, "bikeUserList", builder);
        JSONObject json = new JSONObject();

        try {
            // A JSONException is recorded and the request still goes out.
            json.put("userId", userId);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Unlike the static getBikeList, the requested userId is the third id argument and may
        // differ from the logged-in user; the user model is updated only when they match, inside
        // processBikeListWithHandler.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", request, json, true,
                AppHelpers.getApiKey(),
                AppHelpers.getUserId(),
                userId,
                socialRequestPriorityNormal,
                ConnectionHelper.isConnected(mApp), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 0) {
                            if (msg.obj != null) {
                                String result = String.valueOf(msg.obj);
                                if (result.equals(String.valueOf(500))) {
                                    handler.sendEmptyMessage(2);
                                } else if (result.equals(String.valueOf(503))) {
                                    handler.sendEmptyMessage(503);
                                } else if (result.equals(String.valueOf(404))
                                        || result.equals(String.valueOf(401))
                                        || result.equals(String.valueOf(405))) {
                                } else {
                                    String response = String.valueOf(msg.obj);
                                    BikeListLogic.processBikeListWithHandler(BikeListLogic.this, response, userId, handler);
                                }
                            } else {
                                handler.obtainMessage(3, 0).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(3, 0).sendToTarget();
                        }
                    }
                }
        );
    }


    public Handler getBtHandler() {
        return btHandler;
    }

    public void setBtHandler(Handler btHandler) {
        this.btHandler = btHandler;
    }

    public Activity getCaller() {
        return caller;
    }


    /**
     * The singleton keeps whatever activity is set here until it is replaced; setConnectToBike
     * shows the warranty dialog on it only while it is not finishing.
     */
    public void setCaller(Activity context) {
        this.caller = context;
    }
}
