/*
 * Runs as the Android Application object. At process start it initializes third-party SDKs, local
 * managers and network settings, then loads configuration from assets and raw resources. onCreate
 * first starts the lifecycle, preference, HTTP, Facebook and Places components, then calls super,
 * creates the notification channel and installs the default font. Next it publishes the static
 * instance and configures VolleyRestHelper from several properties files. It then derives the
 * server and diagnostic base URLs from the build type in the manifest metadata, and finally parses
 * the flavor settings and the answer descriptor. Other code reads these results through the
 * getters on the instance returned by getApplication, and can switch the server paths afterwards
 * with setServerPath or setServerPathForDemo.
 */
package com.talnoria.esocialbike.mobileapp.model.entities.singletons;

import app.util.AppHelpers;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.readers.AssetsPropertyReader;
import com.talnoria.esocialbike.mobileapp.lib.readers.ServerPathHelper;

import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.FlavorSettings;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.AppUsageManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.facebook.CallbackManager;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentatec.ngx.SKMaps;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSingleton extends Application {

    private final static String TAG = ApplicationSingleton.class.getSimpleName();

    /**
     * Assigned partway through onCreate; until then getApplication returns null and getContext
     * throws NullPointerException.
     */
    private static ApplicationSingleton instance;

    private PlacesClient placesClient;
    private boolean bluetoothOn = false;
    private String mServerPath;
    private String mDiagnosticServerPath;
    private ServerPathHelper mServerPathHelper;
    private DiagnosticDataEntity diagnosticDataEntity;
    private String mBuildTypeAsString;

    private HashMap<String, ArrayList<String>> answerMap;
    private FlavorSettings settings;
    private AssetsPropertyReader reader;

    private CallbackManager callbackManager;

    /**
     * Notification channels exist only on API 26 and above, so older devices skip this step.
     * Creating a channel whose id already exists is allowed by the platform, so running this on
     * every start is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_label);
            String description = getString(R.string.app_label);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications meant for this channel must be posted with this same id string; the
            // channel's name and description both use the app label.
            NotificationChannel channel = new NotificationChannel("com.talnoria.esocialbike.mobileapp", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private ServerPathHelper.BUILD_TYPE fromStringToBuildType(final String buildTypeAsString) {

        // Maps the manifest's build-type text onto ServerPathHelper's enum. An unrecognised value
        // is logged and yields null. A null argument makes the string switch throw
        // NullPointerException.
        switch (buildTypeAsString) {
            case "COLLAUDO":
                return ServerPathHelper.BUILD_TYPE.BT_RELEASE_CANDIDATE;
            case "PRODUZIONE":
                return ServerPathHelper.BUILD_TYPE.BT_PRODUCTION;
            case "DEMO":
                return ServerPathHelper.BUILD_TYPE.BT_DEMO;
            case "SVILUPPO":
                return ServerPathHelper.BUILD_TYPE.BT_INTERNAL_TEST;
            default:
                TalnoriaLogger.logError(TAG, "Tipo build sconosciuta");
                return null;
        }
    }

    public static ApplicationSingleton getApplication() {
        return instance;
    }

    private void initializeFacebookSdk() {
        FacebookManager.with(this);
        callbackManager = CallbackManager.Factory.create();
    }

    // metodo che legge il file ui_answer JSon e lo restituisce in String
    private String readAnswerDescriptorFromJson() throws IOException {
        StringBuilder builder = new StringBuilder();

        InputStream inputStream = getResources().openRawResource(R.raw.ui_answer_descriptor);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line;

            // Lines are joined with no separator, so line breaks are dropped; this still gives
            // valid input for the JSON parser as long as no string value spans lines.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Closing the BufferedReader also closes the wrapped raw resource stream, so no
            // separate close is needed.
            reader.close();
        }

        return builder.toString();

    }

    private void readFlavorSettingFromJson() {

        StringBuilder builder = new StringBuilder();

        InputStream inputStream = getResources().openRawResource(R.raw.flavor_settings);

        try {
            // Unlike readAnswerDescriptorFromJson, read errors here are only printed. Whatever was
            // read before the failure is still handed to the parser below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Parsed through AppHelpers.parseJson and cast, then stored in the field that getSettings
        // returns; onCreate calls this only after the server paths are set.
        settings = (FlavorSettings) AppHelpers.parseJson(builder.toString(), FlavorSettings.class);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext, which is before onCreate. This way the
        // secondary dex files are available before any of onCreate's code runs.
        MultiDex.install(this);
    }


    public HashMap<String, ArrayList<String>> getAnswerMap() {
        return answerMap;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public Context getContext() {
        // Goes through the static instance rather than this, so it only works once onCreate has
        // assigned instance.
        return instance.getApplicationContext();
    }

    public DiagnosticDataEntity getDiagnosticDataEntity() {
        return diagnosticDataEntity;
    }

    public String getDiagnosticServerPath() {
        return mDiagnosticServerPath;
    }

    public String getPath(String key) {
        // Relies on mServerPathHelper, which onCreate creates inside its try block; before that
        // the field is null.
        return mServerPathHelper.getLink(key);
    }

    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    public AssetsPropertyReader getReader() {
        return reader;
    }

    public String getServerPath() {
        return mServerPath;
    }

    public FlavorSettings getSettings() {
        return settings;
    }

    /**
     * Verifica lo stato di accensione del Bluetooth
     *
     * @return true se bluetooth acceso, false altrimenti
     */
    public boolean isBluetoothOn() {
        // Only reflects the value last passed to setBluetoothOn; the adapter itself is never
        // queried here.
        return bluetoothOn;
    }

    // riceve la stringa JSON con l'albero dei risultati dei questionari e riempie answerMap:
    // per ogni ID di questionario una lista con i valori di "contentName" e "contentID"
    public void jsonToMap(String json) throws JSONException {

        // The old map is replaced before parsing starts. If a later entry fails, the JSONException
        // propagates and answerMap keeps only the entries added before the failure.
        answerMap = new HashMap<>();

        JSONObject responses = new JSONObject(json);
        Iterator<String> iterator = responses.keys();

        while (iterator.hasNext()) {

            ArrayList<String> contentNameAndID = new ArrayList<>();
            String currentKey = iterator.next();

            JSONObject contentKey = responses.getJSONObject(currentKey);
            // Each list holds the content name at index 0 and the id at index 1. For example,
            // {"q1":{"contentName":"A","contentID":"7"}} gives q1 → [A, 7]. An entry that is not
            // an object, or that lacks either key, throws JSONException.
            contentNameAndID.add(contentKey.getString("contentName"));
            contentNameAndID.add(contentKey.getString("contentID"));

            answerMap.put(currentKey, contentNameAndID);
        }
    }


    @Override
    public void onCreate() {

        // These managers and SDKs are initialized before super.onCreate and before instance is
        // published, so they receive this object directly and must not call getApplication.
        LifecycleManager.with(this);
        AppUsageManager.with();
        SharedPreferenceManager.with(this);
        HTTPClientUtil.initialize();
        initializeFacebookSdk();

        // These two stored counters are cleared on every process start, so their values never
        // carry over from a previous run.
        SharedPreferenceManager.get().remove("NUMBER_OF_POSTS");
        SharedPreferenceManager.get().remove("NUMBER_OF_POSTS_GENERAL");

        Places.initialize(getApplicationContext(), getString(R.string.google_api_server_key));
        placesClient = Places.createClient(this);

        super.onCreate();

        createNotificationChannel();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/avenir/AvenirLTStd-Roman.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        // Must run before the try block below, because the readers there are created from
        // getApplication().getApplicationContext(), which would throw NullPointerException while
        // instance is still null.
        instance = this;

        ShareUtil.initializeSingletonInstance(this);

        // Enables gzip on the shared VolleyRestHelper before its service lists are configured
        // below.
        VolleyRestHelper.getInstance().setActivateGzip(true);

        // inizializzazioni
        diagnosticDataEntity = new DiagnosticDataEntity();

        // Carico la configurazione del server e dei servizi
        try {

            // Any IOException from this step or the later property loads skips the rest of the
            // block and is only logged, so the service lists after the failing step stay unset.
            mServerPathHelper = new ServerPathHelper(getApplicationContext());

            // Carico il file di configuration cache
            reader = new AssetsPropertyReader(getApplication().getApplicationContext());
            // This reader keeps the cache rules after loading and is the one returned by
            // getReader; the other readers are used only to fill VolleyRestHelper.
            reader.getProperties("cache_invalidation_rules.properties");
            AssetsPropertyReader retryReader = new AssetsPropertyReader(getApplication().getApplicationContext());
            retryReader.getProperties("requests_to_retry.properties");
            // lista servizi da iterare
            VolleyRestHelper.getInstance().setServicesToIterate(retryReader.getArrayFromKey("toRetry"));
            // lista servizi da iterare anyhow
            VolleyRestHelper.getInstance().setServicesToIterateAnyHow(retryReader.getArrayFromKey("toRetryAnyhow"));

            // carico la configurazione dei servizi da mettere in coda
            AssetsPropertyReader queueReader = new AssetsPropertyReader(getApplication().getApplicationContext());
            queueReader.getProperties("requests_to_queue.properties");
            VolleyRestHelper.getInstance().setServicesToQueue(queueReader.getArrayFromKey("toQueue"));

            // carico la configurazione dei servizi one shot
            AssetsPropertyReader oneShotReader = new AssetsPropertyReader(getApplication().getApplicationContext());
            oneShotReader.getProperties("requests_one_shot.properties");
            VolleyRestHelper.getInstance().setOneShotServices(oneShotReader.getArrayFromKey("oneShot"));

            // carico la configurazione dei servizi do not cache
            AssetsPropertyReader doNotCacheReader = new AssetsPropertyReader(getApplicationContext());
            doNotCacheReader.getProperties("requests_do_not_cache.properties");
            VolleyRestHelper.getInstance().setDoNotCacheServices(doNotCacheReader.getArrayFromKey("doNotCache"));

        } catch (IOException e) {
            TalnoriaLogger.logError(TAG, e.getMessage());
        }

        ApplicationInfo ai = getApplicationInfo();
        // Production is used only when neither metadata source sets a value. When metadata exists
        // but lacks the key, getString returns null, and fromStringToBuildType then throws on the
        // switch.
        mBuildTypeAsString = "PRODUZIONE"; // Default server
        // Some ApplicationInfo objects come without metadata. In that case the package info is
        // fetched again with GET_META_DATA so the manifest entries are included.
        if (null != ai.metaData && !ai.metaData.isEmpty()) {
            mBuildTypeAsString = ai.metaData.getString("application.build.type");
        } else {
            try {
                ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                mBuildTypeAsString = ai.metaData.getString("application.build.type");
            } catch (PackageManager.NameNotFoundException e) {
                TalnoriaLogger.logError(TAG, e.getMessage());
            }
        }

        // An unrecognised build-type string becomes null here, and that null is passed on to both
        // path lookups.
        ServerPathHelper.BUILD_TYPE buildTypeAsEnum = fromStringToBuildType(mBuildTypeAsString);

        mServerPath = mServerPathHelper.getServerPath(buildTypeAsEnum);
        // The diagnostic base URL is derived from the same build type as the main server path, so
        // the two always match.
        mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath(buildTypeAsEnum);

        readFlavorSettingFromJson();

        try {
            // lettura da file e conversione in JavaMap
            jsonToMap(readAnswerDescriptorFromJson());
        } catch (JSONException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Asks the SKMaps SDK to move to its latest version; this is the last step of startup.
        SKMaps.getInstance().setUpdateToLatestSDKVersion(true);
    }

    public void resetDiagnosticDataEntity() {
        diagnosticDataEntity = null;
        // Callers that kept the previous entity still hold the old object; only later calls to
        // getDiagnosticDataEntity see the fresh one.
        diagnosticDataEntity = new DiagnosticDataEntity();
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        this.bluetoothOn = bluetoothOn;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public void setServerPath() {
        // Recomputes both paths from the build type saved at startup, which undoes an earlier
        // setServerPathForDemo.
        ServerPathHelper.BUILD_TYPE buildTypeAsEnum = fromStringToBuildType(mBuildTypeAsString);
        mServerPath = mServerPathHelper.getServerPath(buildTypeAsEnum);
        mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath(buildTypeAsEnum);
    }

    public void setServerPathForDemo() {
        // Forces the demo paths whatever the manifest build type; only the current values change,
        // and mBuildTypeAsString stays as it was.
        mServerPath = mServerPathHelper.getServerPath(ServerPathHelper.BUILD_TYPE.BT_DEMO);
        mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath(ServerPathHelper.BUILD_TYPE.BT_DEMO);
    }

}
