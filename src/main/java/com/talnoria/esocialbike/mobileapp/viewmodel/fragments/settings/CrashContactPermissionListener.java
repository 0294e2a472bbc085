/*
 * Dexter callback that opens the crash user search once the contact permissions are granted,
 * passing along the fragment's current contacts.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.SelectedUsersBean;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.google.gson.Gson;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * PermissionListener used to handle the logic when requesting contact permissions.
 */
class CrashContactPermissionListener implements MultiplePermissionsListener {

    /**
     * Host fragment whose contacts are sent out and which receives the activity result.
     */
    final CrashDetectionContactListFragment fragment;

    CrashContactPermissionListener( CrashDetectionContactListFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsChecked( MultiplePermissionsReport report ) {
        // If any permission is denied, nothing happens and no message is shown.
        if ( report.areAllPermissionsGranted() ) {
            Intent intent = new Intent( fragment.getActivity(), CrashSearchUserActivity.class );
            SelectedUsersBean selectedUsers = new SelectedUsersBean();
            selectedUsers.setUsers( fragment.contacts );
            // The contacts are wrapped in SelectedUsersBean and sent as a Gson JSON string under
            // the fragment's EXTRA_SELECTED_USERS key.
            intent.putExtra( CrashDetectionContactListFragment.EXTRA_SELECTED_USERS, new Gson().toJson( selectedUsers ) );
            // Request code 4 makes the fragment's onActivityResult reload the list when the result
            // code is 2.
            fragment.startActivityForResult( intent, 4 );
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown( List<PermissionRequest> permissions, PermissionToken token ) {
        // Continuing the request without a rationale lets the system permission dialog appear
        // straight away.
        token.continuePermissionRequest();
    }

}
