package com.talnoria.esocialbike.mobileapp.util.manager;

import app.util.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cocosw.bottomsheet.BottomSheet;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The class manages the camera of the smartphone
 */
public class CameraManager {

    /**
     * Request codes that tell capture results from picker results in onActivityResult.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    /**
     * Subdirectory of the app-specific external pictures directory.
     */
    public static final String ESB_CAMERA = "EsocialBikeCamera";

    private Activity activity;
    private Fragment fragment;
    private File pictureFile;
    private String customFileName;

    /**
     * Initialize the class given the current activity
     *
     * @param activity the current activity
     */
    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Initialize the class given the current fragment
     *
     * @param fragment the current fragment
     */
    public CameraManager(Fragment fragment) {
        this.fragment = fragment;
        // The activity is read once here and is null if the fragment is not yet attached.
        this.activity = fragment.getActivity();
    }

    /**
     * Creates a {@link Uri} given the picture taken
     * This method makes the file available to the OS (for example the user can select the file
     * uniquely with the OS tools)
     */
    static Uri createPictureUri(CameraManager manager) {
        File mediaStorageDir = new File(ApplicationSingleton.getApplication().getContext().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), ESB_CAMERA);
        // Cleared first, so if the directory cannot be created pictureFile stays null.
        manager.pictureFile = null;

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                TalnoriaLogger.logError("eSocialBike", "failed to create directory");
            } else {
                // Names have one-second resolution, so two captures in the same second get the
                // same name. A custom name is used for the next capture only.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileName = AppHelpers.newBuilderFrom("IMG_").append(timeStamp).append(".png").toString();
                if (manager.customFileName != null)
                    fileName = manager.customFileName;
                manager.pictureFile = new File(
                        AppHelpers.appendTwo(new StringBuilder().append(mediaStorageDir.getPath()), File.separator, fileName));
            }
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = AppHelpers.newBuilderFrom("IMG_").append(timeStamp).append(".png").toString();
            if (manager.customFileName != null)
                fileName = manager.customFileName;
            manager.pictureFile = new File(
                    AppHelpers.appendTwo(new StringBuilder().append(mediaStorageDir.getPath()), File.separator, fileName));
        }
        manager.customFileName = null;
        if (manager.pictureFile == null) return null;
        // The authority must match the FileProvider declared for the app.
        return FileProvider.getUriForFile(manager.activity, "com.talnoria.esocialbike.mobileapp.provider", manager.pictureFile);
    }

    /**
     * Start a new activity to allow the user to choose a picture
     */
    public void choosePicture(boolean multiple) {
        // Opens the system document picker; with multiple selection, the results arrive as
        // ClipData.
        Intent choosePictureActivity = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        choosePictureActivity.addCategory(Intent.CATEGORY_OPENABLE);
        choosePictureActivity.setType("image/*");

        if (multiple) choosePictureActivity.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // The fragment is preferred so that its own onActivityResult receives the result.
        if (fragment != null)
            fragment.startActivityForResult(choosePictureActivity, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
        else
            activity.startActivityForResult(choosePictureActivity, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Get the file taken with the camera
     *
     * @return the file taken with the camera
     */
    public File getPicture() {
        return pictureFile;
    }

    /**
     * Set the picture file of this manager
     *
     * @param file file
     */
    public void setPicture(File file) {
        this.pictureFile = file;
    }

    /**
     * Show a choose dialog that asks the user if he/she wants to take a picture or to choose one
     * of the pictures present in the smartphone
     *
     * @param title title of bottom sheet
     */
    public void showChooseDialog(String title, boolean multiple) {
        new BottomSheet.Builder(activity)
                .title(title)
                .sheet(R.menu.menu_profile_sheet_bottom_no_picture)
                .listener((dialog, which) -> {
                    switch (which) {
                        case R.id.choose_picture:
                            choosePicture(multiple);
                            break;

                        case R.id.take_picture:
                            takePicture();
                            break;

                        default:
                            break;
                    }
                })
                .show();
    }

    /**
     * Start a new activity to allow the user to take a picture using the smartphone camera
     */
    public void takePicture() {

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Intent takePictureActivity = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The URI, and with it pictureFile, is created even when no camera app
                        // resolves the intent.
                        Uri pictureUri = createPictureUri(CameraManager.this);
                        if (pictureUri == null) return;
                        takePictureActivity.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

                        if (takePictureActivity.resolveActivity(activity.getPackageManager()) != null) {
                            if (fragment != null)
                                fragment.startActivityForResult(takePictureActivity, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                            else
                                activity.startActivityForResult(takePictureActivity, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Start a new activity to allow the user to take a picture using the smartphone camera
     *
     * @param customFileName name of altered file
     */
    public void takePicture(String customFileName) {
        // A null name keeps the previous custom name.
        if (customFileName != null) this.customFileName = customFileName;
        this.takePicture();
    }
}
