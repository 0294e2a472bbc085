package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikePassportResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import app.util.AppHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An activity representing the passport data of an owned bike.
 */
public class BikePassportActivity extends BaseActivity implements VolleyResponseListener, S3UploadAsyncTask.S3UploadListener, EditTextDialog.EditTextDialogListener {

    /* Log tag */
    private final static String TAG = BikePassportActivity.class.getSimpleName();

    /* Activity views */
    RecyclerView profileList;

    /* Logic members */
    BikePassportResponse passportResponse;
    private CameraManager cameraManager;
    private List<File> pictureFiles;

    /* Layout members */
    private ImageView logoView;
    private MaterialButton downloadButton;

    /**
     * Initialize the activity layout.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller must pass a BikePassportResponse under "bikePassportResponse" and a current
        // bike must be set. Both are dereferenced below without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_passport);
        // Locks the screen to portrait, so the passport list is only laid out in that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set current activity to the toolbar
        addToolbar(getString(R.string.bike_passport), true);

        // Start the CameraManager
        cameraManager = new CameraManager(this);

        // Find the referenced views from the UI
        logoView = (ImageView) findViewById(R.id.bikeLogo);
        profileList = (RecyclerView) findViewById(R.id.bikeProfileList);
        downloadButton = (MaterialButton) findViewById(R.id.bike_passport_download);
        // downloadClickListener is a field initializer, so it is already assigned when onCreate
        // runs.
        downloadButton.setOnClickListener(downloadClickListener);

        // Initialize the profile list
        LinearLayoutManager profileManager = new LinearLayoutManager(this);
        profileList.setLayoutManager(profileManager);
        // Nested scrolling is disabled and the size is not fixed because the row count comes from
        // the passport map and can vary.
        profileList.setNestedScrollingEnabled(false);
        profileList.setHasFixedSize(false);

        // Retrieve the response data object
        passportResponse = (BikePassportResponse) getIntent().getSerializableExtra("bikePassportResponse");

        // Set the components values into layout elements
        profileList.setAdapter(new BikeInfosAdapter(this, passportResponse.toMap(this), editClickListener));

        // Set Bike Image
        final String imgURL = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") + "?image=" + UserSingleton.get().getCurrentBike().getImg();

        // picasso library for image loading
        Picasso.with(this)
                .load(Uri.parse(imgURL))
                .placeholder(R.drawable.esb_logo_start_big)
                .error(R.drawable.esb_logo_start_big)
                .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(logoView);
    }

    /**
     * Initialize the listener for click event
     */
    View.OnClickListener editClickListener = (view) -> {
        // A row is identified by the tag on its propertyValue view, not by its visible text.
        TextView textView = (TextView) view.findViewById(R.id.propertyValue);

        // Only the special-equipment row opens an editor, and clicks on other rows do nothing. The
        // tag is compared with the full resource name (package:string/name), which stays the same
        // in every language, unlike the label.
        if (getResources().getResourceName(R.string.bike_special_equipment).equals(textView.getTag())) {
            // The confirmed value goes to EditBikeInfoDialogListener, not to this activity's
            // onConfirm. The default is the saved special equipment, or "" when that is null or
            // empty.
            EditTextDialog.newInstance(new EditBikeInfoDialogListener(BikePassportActivity.this))
                    .withPlaceholder(getString(R.string.bike_special_equipment))
                    .withTitle(getString(R.string.bike_special_equipment))
                    .withDefaultValue(passportResponse.getSpecialEquipment() != null && !passportResponse.getSpecialEquipment().isEmpty() ? passportResponse.getSpecialEquipment() : "")
                    .show(getSupportFragmentManager(), TAG);
        }
    };

    /**
     * Implement the callback that is invoked when the user has confirmed the dialog
     */
    @Override
    public void onConfirm(String value) {

    }


    /**
     * Implement the callback that is invoked when the user has canceled the dialog
     */
    @Override
    public void onCancel() {

    }

    /**
     * Initialize the listener for click event
     */
    View.OnClickListener downloadClickListener = (view) -> {

        // Without a connection nothing is launched, and only a short toast is shown.
        if (ConnectionHelper.isConnected(BikePassportActivity.this)) {

            // Build the URL for the HTTP request
            final String urlCommon = ApplicationSingleton.getApplication().getDiagnosticServerPath() + ApplicationSingleton.getApplication().getPath("downloadBikePassport");
            // %1 becomes the current bike id and %2 the literal "esb". For example,
            // ".../bike/%1/passport/%2" with id 42 gives ".../bike/42/passport/esb".
            final String urlFilled = urlCommon.replace("%1", UserSingleton.get().getCurrentBike().getId()).replace("%2", "esb");

            // Retrieve authorization tokens
            final Map<String, String> authTokens = VolleyRestHelper.getInstance().getAuthorizationTokens("GET", urlFilled,
                    AppHelpers.getUserId(), UserSingleton.get().getUser().getApiKey());

            // The HMAC tokens were computed for GET on urlFilled, so that URL must not change
            // after signing. Appending them as query parameters keeps it as the prefix.
            Uri builtUri = Uri.parse(urlFilled)
                    .buildUpon()
                    .appendQueryParameter("X-HMAC-Date", authTokens.get("X-HMAC-Date"))
                    .appendQueryParameter("Authorization", authTokens.get("Authorization"))
                    .build();

            // The signed URL is handed to whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, builtUri));
        } else {
            // Inform user that there is no available connection
            Toast.makeText(BikePassportActivity.this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Called when an activity you launched exits, giving you the request code
     * you started it with, the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is rebuilt on every result, so files from an earlier pick are dropped.
        pictureFiles = new ArrayList<>();

        // Request code 100 is treated as a camera result and 101 as a gallery pick. Any other code
        // adds nothing.
        switch (requestCode) {
            case 100:
                // User took a picture from the camera
                if (resultCode == RESULT_OK)
                    pictureFiles.add(cameraManager.getPicture());
                break;

            case 101:
                // User opened gallery to pick a picture
                if (data != null && data.getData() != null) {
                    // A single pick arrives in getData. A multi-selection arrives as ClipData with
                    // getData null, which is why ClipData is checked second.
                    pictureFiles.add(FileUtils.getFile(this, data.getData()));
                } else if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        pictureFiles.add(FileUtils.getFile(this, data.getClipData().getItemAt(i).getUri()));
                    }
                }
                break;
        }

        //Method to start S3 Upload
        if (pictureFiles.size() > 0 && (requestCode == 100 || requestCode == 101)) {
            // No token is requested when no file was collected. The token reply is handled in
            // onResponseParsed under the "picS3Token" key.
            RouteDetailLogic.picS3Token(pictureFiles.size(), this);
        }
    }

    /**
     * Catch notification about the parsing job
     *
     * @param key      to identify the notification
     * @param response contains the data fetched from the server
     */
    @Override
    public void onResponseParsed(String key, Object response) {

        // Other parsed keys are ignored here. Successes and errors arrive in onResponseSuccess and
        // onResponseError.
        if (key.equals("picS3Token")) {
            // Obtain the S3 token data and upload the image to S3
            PicS3TokenResponse tokenResponse = (PicS3TokenResponse) response;
            ArrayList<File> pictures = new ArrayList<>();
            pictures.addAll(pictureFiles);
            // The destination folder is the token's base folder, a "/" and the "routePics" path,
            // e.g. "base" + "/" + "pics". Progress, completion and failure come back through the
            // S3UploadListener methods of this activity.
            UploadFacade.getInstance().uploadS3(pictures,
                    Arrays.asList(tokenResponse.getIds()),
                    tokenResponse.getAccessKeyId(),
                    tokenResponse.getSecretAccessKey(),
                    tokenResponse.getSessionToken(),
                    tokenResponse.getBucketName(),
                    tokenResponse.getBaseUploadFolder() + "/" + ApplicationSingleton.getApplication().getPath("routePics"), this);
        }
    }

    /**
     * Catch notification about the response from the server
     *
     * @param key    to identify the notification
     * @param result containing a string representation of the request response
     */
    @Override
    public void onResponseSuccess(String key, String result) {
        // Every success key shows the same toast, including the bill update sent after an upload.
        Toast.makeText(this, getString(R.string.receipt_updated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Catch notification about the response from the server
     *
     * @param errorStatusCode error status code
     */
    @Override
    public void onResponseError(String key, int errorStatusCode) {
        // Only 503 shows the no-network message. A 500 and every other code show the generic
        // server error.
        switch (errorStatusCode) {
            case 500:
                Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;

            case HttpURLConnection.HTTP_UNAVAILABLE:
                Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Callback called when upload is complete
     *
     * @param file          the uploaded file
     * @param fileStringMap the uploaded file reference
     */
    @Override
    public void onS3UploadCompleted(File file, String fileStringMap) {
        // The bill update is sent only while a current bike is set. The uploaded file reference is
        // passed as the bill picture.
        if (UserSingleton.get().getCurrentBike() != null) {
            //Method call to update bill picture
            BikeDetailLogic.bikeUpdateBill(AppHelpers.getUserId(), UserSingleton.get().getCurrentBike().getId(), fileStringMap, this);
        }
    }

    /**
     * Callback called when upload is completed with error
     *
     * @param file the file that failed to upload
     * @param ex   the upload exception, if any
     */
    @Override
    public void onS3UploadError(File file, @Nullable AmazonClientException ex) {
        // Inform the user on the main thread
        new Handler(Looper.getMainLooper())
                .post(() -> Toast.makeText(getApplicationContext(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show());

        // ex may be null, so the Crashlytics log is written only when an exception is supplied.
        // The toast above is posted either way.
        if (ex != null) {
            FirebaseCrashlytics.getInstance().log("Upload error: " + file.getName() + " " + ex.getMessage());
        }
    }

    /**
     * Callback used to notify the progress of the upload
     *
     * @param progress the upload progress
     */
    @Override
    public void onS3UploadProgress(Integer progress) {

    }

    /**
     * Returns the callback to set to the fragment to dispatch its activity results
     *
     * @return the callback for activity events resolution
     */
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returns null, so this activity supplies no listener for dispatching activity results to
        // fragments.
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
