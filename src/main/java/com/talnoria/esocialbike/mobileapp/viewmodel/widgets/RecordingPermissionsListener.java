/*
 * Handles the result of the storage, phone-state, Wi-Fi-state and location permission request that
 * RecordingLayout makes when stop is pressed. Once every permission is granted, it makes sure the
 * map library is initialized and then opens the route summary screen with the layout's distance
 * and elapsed time. Whether initialization was already done, or starts here, decides which of
 * three identical branches starts the screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;

import java.util.List;

class RecordingPermissionsListener implements MultiplePermissionsListener {
    /**
     * Supplies the Context used to start the summary screen and the totalMeters and
     * elapsedRouteTime values passed to it.
     */
    final RecordingLayout layout;

    RecordingPermissionsListener (RecordingLayout recordingLayout) {
        layout = recordingLayout;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continues without showing any rationale, so the permission request goes on at once.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // If any permission was denied nothing else happens here and no summary screen opens.
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            // Checks if skMaps has been already initialized
            if (!SKMaps.getInstance().isSKMapsInitialized()) {
                // Initialize SKMaps
                SKMaps skMaps = SKMaps.getInstance();
                // Initialized with the application object rather than the layout's context; either
                // callback below then opens the summary.
                skMaps.initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {
                    // SKMaps is already initialized
                    @Override
                    public void onLibraryAlreadyInitialized() {
                        Intent summaryActivity = new Intent(layout.getContext(), RouteSummaryActivity.class);
                        // The counters are read when this callback runs, not when the permission
                        // request began.
                        summaryActivity.putExtra("totalMeters", layout.totalMeters);
                        summaryActivity.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                        layout.getContext().startActivity(summaryActivity);
                    }
                    // SKMaps has been initialized for the first time
                    @Override
                    public void onLibraryInitialized(boolean success) {
                        // The summary opens whatever the value of success.
                        Intent summaryActivity = new Intent(layout.getContext(), RouteSummaryActivity.class);
                        summaryActivity.putExtra("totalMeters", layout.totalMeters);
                        summaryActivity.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                        layout.getContext().startActivity(summaryActivity);
                    }
                });
            } else {
                Intent summaryActivity = new Intent(layout.getContext(), RouteSummaryActivity.class);
                summaryActivity.putExtra("totalMeters", layout.totalMeters);
                summaryActivity.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                layout.getContext().startActivity(summaryActivity);
            }
        }
    }
}
