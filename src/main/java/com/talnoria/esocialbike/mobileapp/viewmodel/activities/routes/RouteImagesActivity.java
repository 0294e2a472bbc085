/*
 * Shows a route's pictures in a two-column grid, lets the user select and delete them, and adds
 * new ones from the camera or gallery. onCreate reads the route from the intent and calls
 * reloadRoutePics; the picture list comes back through onResponseParsed and replaces the adapter's
 * URLs. Adding runs a chain: onActivityResult fills imageFiles and asks for as many upload tokens
 * as there are files, the token response starts the S3 upload, and each finished upload registers
 * its URL with the server. A routePics or deleteRoutePics success reloads the grid. Selection is
 * kept in the adapter's selected-image list, and updateActionBar switches the buttons and toolbar
 * based on its size.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amazonaws.AmazonClientException;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.services.rest.response.RoutePicsGetResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteImagesAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RouteImagesActivity extends BaseActivity implements S3UploadAsyncTask.S3UploadListener, VolleyResponseListener, RouteImagesAdapter.RouteImagesAdapterListener {

    private SmartRefreshLayout refreshLayout;
    RecyclerViewEmptySupport recyclerView;

    private Button addImagesButton;
    private Button deleteImagesButton;

    private CameraManager cameraManager;
    /**
     * Files from the latest camera or gallery result. The token response in onResponseParsed
     * uploads whatever this list holds when it arrives, so this list links the two callbacks.
     */
    private List<File> imageFiles;

    /**
     * Comes from the launching intent, and its id is used in every server call, so the intent must
     * carry the EXTRA_ROUTE_ENTITY extra.
     */
    RouteEntityV2 route;

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling so that bus subscribers learn this screen was
        // left.
        BusManager.getInstance().post(new OnBackPressedEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_images);
        addToolbar(getString(R.string.route_images), true);

        this.cameraManager = new CameraManager(this);
        this.imageFiles = new ArrayList<>();

        route = (RouteEntityV2) getIntent().getSerializableExtra("EXTRA_ROUTE_ENTITY");

        // Refresh content
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false); //禁止上拉加载更多
        refreshLayout.setEnableHeaderTranslationContent(false);
        // Pull-to-refresh runs the same reload as the first load.
        refreshLayout.setOnRefreshListener(refreshlayout -> RouteImagesActivity.this.reloadRoutePics());

        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.route_images_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The adapter starts empty and is filled by the getRoutePics response. This activity is
        // passed as the listener, so selection changes come back through onImageSelected and
        // onImageUnselected.
        RouteImagesAdapter adapter = new RouteImagesAdapter(this, new ArrayList<>(), this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(findViewById(R.id.route_images_list_empty));
        recyclerView.setAdapter(adapter);

        addImagesButton = (Button) findViewById(R.id.addimages_route_button);
        deleteImagesButton = (Button) findViewById(R.id.deleteimages_route_button);

        addImagesButton.setOnClickListener(addImagesClickListener);
        deleteImagesButton.setOnClickListener(deleteImagesClickListener);

        // Initial load. The grid stays empty until the server responds.
        reloadRoutePics();
    }

    /**
     * Update the behavior of ActionBar according to selected images
     * If no image is selected -> ActionBar will show default behavior
     * If at least one image is selected -> ActionBar's behavior will change
     * to droid way
     */
    private void updateActionBar() {
        RouteImagesAdapter adapter = (RouteImagesAdapter) recyclerView.getAdapter();

        // An empty selection means normal mode, with Add visible and a back arrow. Any selection
        // switches to delete mode, with a close icon, and a home tap then cancels the selection
        // instead of leaving.
        if (adapter.getSelectedImages().size() == 0) {
            UserInterfaceHelper.show(addImagesButton);
            UserInterfaceHelper.hide(deleteImagesButton);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.route_images));

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            }
        } else {
            UserInterfaceHelper.hide(addImagesButton);
            UserInterfaceHelper.show(deleteImagesButton);

            if (getSupportActionBar() != null) {
                // The title shows the selection count, so three selected images format
                // R.string.selected with 3.
                getSupportActionBar().setTitle(getString(R.string.selected, adapter.getSelectedImages().size()));

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeActionContentDescription(R.string.alert_cancel);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
            }
        }
    }

    /**
     * Unselects all of the selected images, resets their alpha value to 1.0
     * and removes them from the list;
     */
    private void clearSelection() {
        RouteImagesAdapter adapter = (RouteImagesAdapter) recyclerView.getAdapter();

        Iterator<ImageView> iter = adapter.getSelectedImages().iterator();
        while (iter.hasNext()) {
            ImageView selectedImage = iter.next();

            // Only entries at exactly 0.3 alpha, the dimmed selected look, are restored and
            // removed. Entries at any other alpha stay in the list, and updateActionBar then
            // reflects whatever remains.
            if (selectedImage.getAlpha() == 0.3f) {
                selectedImage.setAlpha(1.0f);
                iter.remove();
            }
        }

        updateActionBar();
    }

    /**
     * Loads/Reloads the route images from the server
     */
    private void reloadRoutePics() {
        // The request is asynchronous, and its result arrives in onResponseParsed under
        // "getRoutePics".
        RouteDetailLogic.getRoutePics(this.route.getId(), this);

        // Stops the spinner after 500 ms whether or not the response has come back.
        refreshLayout.finishRefresh(500);

        // The selection is cleared because the grid is about to be rebound with fresh URLs.
        clearSelection();
    }

    /**
     * OnClickListeners
     */

    // Add images
    View.OnClickListener addImagesClickListener = v -> cameraManager.showChooseDialog(getString(R.string.add_images), true);

    // Delete images
    View.OnClickListener deleteImagesClickListener = v -> OkCancelDialog.newInstance(l -> {
        // Delete the images that are currently selected
        RouteImagesAdapter adapter = (RouteImagesAdapter) recyclerView.getAdapter();

        List<String> images = new ArrayList<>();

        for (ImageView selectedImage : adapter.getSelectedImages()) {
            // The adapter must store a String tag on each image, because the cast throws
            // ClassCastException for any other type. These tags are the identifiers sent for
            // deletion.
            images.add((String) selectedImage.getTag());
        }

        // If the deletion succeeds, onResponseSuccess reloads the grid and so also clears the
        // selection.
        RouteDetailLogic.deleteRouteImages(route.getId(), images, RouteImagesActivity.this);
    }, R.string.routes_images_delete_dialog_message, getString(R.string.routes_images_delete_dialog_title)).show(getSupportFragmentManager(), OkCancelDialog.TAG);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fresh list on every result, including a cancelled one, so files from an earlier pick
        // are never sent again.
        this.imageFiles = new ArrayList<>();

        switch (requestCode) {
            // Picture taken with the camera
            case 100:
                // A camera shot counts only on RESULT_OK. The file comes from cameraManager, which
                // prepared it before the camera opened.
                if (resultCode == RESULT_OK)
                    this.imageFiles.add(this.cameraManager.getPicture());
                break;

            // Pictures picked from the gallery
            case 101:
                // Get single image
                if (data != null && data.getData() != null) {
                    // A single pick arrives as getData. When that is absent, a multi-pick is read
                    // from ClipData, so three chosen images add three files.
                    this.imageFiles.add(FileUtils.getFile(this, data.getData()));
                } else {
                    // Get multiple images
                    if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            this.imageFiles.add(FileUtils.getFile(this, data.getClipData().getItemAt(i).getUri()));
                        }
                    }
                }
                break;

            default:
                break;
        }

        // One token is requested per file, so three files call picS3Token(3). Nothing is sent when
        // no file was collected.
        if (this.imageFiles.size() > 0 && (requestCode == 100 || requestCode == 101))
            RouteDetailLogic.picS3Token(this.imageFiles.size(), this);
    }

    /**
     *  Implementation of RouteImagesAdapter methods
     */
    @Override
    public void onImageSelected(ImageView selectedImage) {
        updateActionBar();
    }

    @Override
    public void onImageUnselected(ImageView selectedImage) {
        updateActionBar();
    }

    /**
     * Implementation of Android framework methods
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With nothing selected, home behaves like back. Otherwise it only clears the
                // selection and returns false.
                if (((RouteImagesAdapter) recyclerView.getAdapter()).getSelectedImages().size() == 0) {
                    onBackPressed();
                    return true;
                }

                clearSelection();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * S3UploadListener methods
     */
    @Override
    public void onS3UploadCompleted(File file, String url) {
        // Each completed upload is registered on its own, and each success reloads the grid, so N
        // uploads can cause N reloads.
        String[] urls = {url};
        RouteDetailLogic.routePics(this.route.getId(), urls, this);
    }

    @Override
    public void onS3UploadError(File file, AmazonClientException amazonClientException) {
        // Upload failures are only logged to Crashlytics, and the user sees no message.
        if(amazonClientException != null)
            FirebaseCrashlytics.getInstance().log("Upload error: " + file.getName() + " " + amazonClientException.getMessage());
    }

    @Override
    public void onS3UploadProgress(Integer progress) {
        // No need to implement
    }

    /**
     * VolleyResponseListener implementation
     */

    @Override
    public void onResponseParsed(String service, Object objectToParse) {
        // Get AWS tokens
        if (service.equals("picS3Token")) {
            PicS3TokenResponse response = (PicS3TokenResponse) objectToParse;

            // The returned ids are passed alongside imageFiles for the upload. The target folder
            // joins the response's base folder and the application's "routePics" path with a
            // slash.
            UploadFacade.getInstance().uploadS3(imageFiles, Arrays.asList(response.getIds()), response.getAccessKeyId(), response.getSecretAccessKey(), response.getSessionToken(), response.getBucketName(), response.getBaseUploadFolder() + "/" + ApplicationSingleton.getApplication().getPath("routePics"), RouteImagesActivity.this);
        }

        if (service.equals("getRoutePics")) {
            // Any other payload type empties the grid instead of keeping the old images.
            if (objectToParse instanceof RoutePicsGetResponse) {
                RoutePicsGetResponse routePicsGetResponse = (RoutePicsGetResponse) objectToParse;

                ((RouteImagesAdapter) recyclerView.getAdapter()).setImageUrls(routePicsGetResponse.getUrls());
            } else {
                ((RouteImagesAdapter) recyclerView.getAdapter()).setImageUrls(new ArrayList<>());
            }

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseSuccess(String service, String successMessage) {
        // Either a newly registered picture or a deletion brings the grid back in line with the
        // server.
        if (service.equals("routePics") || service.equals("deleteRoutePics"))
            reloadRoutePics();
    }

    @Override
    public void onResponseError(String service, int errorCode) {
        // Errors are handled the same way for every service. Code 503 shows the no-network
        // message, and 500 or any other code shows the server-error message.
        switch (errorCode) {
            case 500:

                Toast.makeText(this, this.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            case 503:

                Toast.makeText(this, this.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                break;
            default:

                Toast.makeText(this, this.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
