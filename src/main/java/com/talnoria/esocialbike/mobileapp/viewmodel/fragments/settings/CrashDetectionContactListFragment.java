/*
 * Shows the user's crash-detection contacts in a pull-to-refresh list loaded through CrashLogic.
 * From the list the user can open an action sheet for a contact or add new contacts. contacts is
 * created in onCreate and the adapter in onCreateView, and the first load runs in
 * onActivityCreated, which the lifecycle calls after both; loadContacts needs the list and the
 * adapter to exist. Each load refills the list in place from the server response and decides
 * whether the add button is shown. Adding goes through a Dexter permission request handled by
 * CrashContactPermissionListener, and the results of the add screen (request 4) and the action
 * sheet (request 5) trigger a reload.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter.CrashContactAdapter;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashListActionBottomSheetActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CrashDetectionContactListFragment extends Fragment {

    public static final String    TAG                     = CrashDetectionContactListFragment.class.getName();
    /**
     * Upper bound on contacts that carry a crash user id. At this count or above, the add button
     * is hidden.
     */
    public static final int       MAX_USER_COUNT          = 5;
    /**
     * Intent extra key under which CrashContactPermissionListener puts the current contacts as
     * JSON.
     */
    public static final String    EXTRA_SELECTED_USERS    = "EXTRA_SELECTED_USERS";

    private RecyclerView                  recyclerView;
    private CrashContactAdapter           adapter;
    private SmartRefreshLayout            refreshLayout;
    private FloatingActionButton          addUserButton;
    /**
     * Package-visible so CrashContactPermissionListener can read it. After onCreate it is only
     * cleared and refilled, never replaced.
     */
    List<CrashContact> contacts;

    /**
     * Static entry point the refresh listener uses to run the private load on the given fragment.
     */
    static void reloadContacts( CrashDetectionContactListFragment fragment ) {
        fragment.loadContacts();
    }

    private void loadContacts() {
        // The list is cleared before the request. If the server call fails or returns no contacts,
        // it stays empty, and the adapter is notified of the clear right away.
        contacts.clear();
        adapter.notifyDataSetChanged();
        // With no connection, only the no-network toast is shown and the list stays cleared.
        if ( ConnectionHelper.isConnected( getActivity() ) ) {
            CrashLogic crashLogic = new CrashLogic();
            crashLogic.getCrashContactList( new VolleyResponseListener() {
                @Override
                public void onResponseParsed( String tag, Object response ) {
                }

                @Override
                public void onResponseError( String tag, int code ) {
                    // Every error code from the request produces the same generic server-error
                    // toast.
                    Toast.makeText( CrashDetectionContactListFragment.this.getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT )
                                    .show();
                }

                @Override
                public void onResponseSuccess( String tag, String response ) {
                    // Any exception while parsing or converting, such as malformed JSON, is caught
                    // and shown as the server-error toast. Contacts added before the failure stay
                    // in the list.
                    try {
                        //obtain object from json
                        CrashContactResponse crashContactResponse = new Gson().fromJson( response, CrashContactResponse.class );
                        //Check null
                        if ( crashContactResponse.getContacts() != null && !crashContactResponse.getContacts().isEmpty() ) {
                            //convert to internal representation
                            int registeredCount = 0;
                            // Each DTO becomes one CrashContact, in response order. The flag
                            // passed as isRegistered is true when the DTO has no crash user id,
                            // and registeredCount counts the DTOs that do have one.
                            for ( CrashContactDTO contactDTO : crashContactResponse.getContacts() ) {
                                //Check registered / Unregistered
                                boolean isRegistered = contactDTO.getCrashUserId() == null;

                                /*
                                 *Count contacts that have a crash user id
                                 */
                                if ( !isRegistered )
                                    registeredCount++;

                                // The ternary yields the crash user id whenever it is non-null and
                                // null otherwise, so the id is passed through unchanged.
                                CrashContact contact = new CrashContact( !isRegistered && contactDTO.getCrashUserId() != null ? contactDTO
                                                                .getCrashUserId() : null, contactDTO.getImageLink(), contactDTO.getName(),
                                                                                                contactDTO.getSurname(), contactDTO.getPhoneNumber(),
                                                                                                isRegistered, contactDTO.isCallUser(), contactDTO
                                                                .getCrashUserType(), contactDTO.getEsbUserId() );
                                contacts.add( contact );
                            }
                            // Example: with MAX_USER_COUNT at 5, four DTOs carrying a crash user
                            // id leave the button visible, while five hide it. A null or empty
                            // contact list skips this block, so the button keeps its previous
                            // visibility.
                            if ( registeredCount < MAX_USER_COUNT )
                                addUserButton.setVisibility( View.VISIBLE );
                            else
                                addUserButton.setVisibility( View.GONE );
                            // The adapter is notified once, after the whole batch is added, rather
                            // than per item.
                            adapter.notifyDataSetChanged();
                        }
                    } catch ( Exception e ) {
                                                Toast.makeText( CrashDetectionContactListFragment.this.getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT )
                                                                                .show();
                    }
                }
            } );
        } else {
            Toast.makeText( getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT ).show();
        }
    }

    public static CrashDetectionContactListFragment newInstance() {
        Bundle args = new Bundle();
        CrashDetectionContactListFragment fragment = new CrashDetectionContactListFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // Initial load. It runs here because by this point onCreate has created the list and
        // onCreateView has built the adapter.
        loadContacts();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request 4 comes from the user search started by CrashContactPermissionListener, and
        // request 5 from the contact action sheet. Both reload only when the result code is 2; any
        // other result leaves the list as it is.
        switch ( requestCode ) {
        case 4:
            if ( resultCode == 2 )
                loadContacts();
            break;
        case 5:
            if ( resultCode == 2 )
                loadContacts();
            break;
        default:
            break;
        }

    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Created before the view exists, so the adapter built in onCreateView can be given this
        // list.
        contacts = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate( R.layout.fragment_crash_contact_list, container, false );

        // init recycler view
        recyclerView = (RecyclerView) v.findViewById( R.id.list );

        // setting widgets
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        refreshLayout = v.findViewById( R.id.refreshLayout );
        refreshLayout.setRefreshHeader( new MaterialHeader( v.getContext() ).setShowBezierWave( false ) );
        // Only pull-down refresh is enabled; there is no load-more paging.
        refreshLayout.setEnableLoadmore( false );
        refreshLayout.setEnableRefresh( true );
        refreshLayout.setOnRefreshListener( new OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshlayout ) {
                CrashDetectionContactListFragment.reloadContacts( CrashDetectionContactListFragment.this );
                // Asks the header to close after a 500 ms delay. This is scheduled as soon as
                // reloadContacts returns, not from the response callbacks.
                refreshlayout.finishRefresh( 500 );
            }
        } );
        refreshLayout.setEnableHeaderTranslationContent( false );

        // create adapter
        adapter = new CrashContactAdapter( v.getContext(), contacts, ( userId, name, imageLink, phoneNumber, crashUserType ) -> {
            // Tapping a contact opens the action sheet with that contact's details, and the result
            // comes back under request code 5. The phone-row flag is true only for the PHONE crash
            // user type.
            Intent intent = new Intent( getActivity(), CrashListActionBottomSheetActivity.class );
            intent.putExtra( "EXTRA_NAME", name );
            intent.putExtra( "EXTRA_IMAGE_LINK", imageLink );
            intent.putExtra( "EXTRA_PHONE_NUMBER", phoneNumber );
            intent.putExtra( "EXTRA_USER_ID", userId );
            intent.putExtra( "EXTRA_PHONE_RELATED_ROW", crashUserType == CrashContactDTO.CrashUserType.PHONE );
            intent.putExtra( "EXTRA_USER_TYPE", crashUserType );
            startActivityForResult( intent, 5 );
        } );
        recyclerView.setAdapter( adapter );

        // setup listeners
        addUserButton = v.findViewById( R.id.add_user );
        addUserButton.setOnClickListener( v1 -> {
            // Demo accounts get an error dialog instead of the permission request. The host must
            // be a BaseActivity for the cast to work.
            if ( UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null ) {
                ErrorDialog.newInstance( R.string.demo_account_alert ).show( ( (BaseActivity) getActivity() ).getSupportFragmentManager(),
                                                ErrorDialog.TAG );
            } else {
                // Both contact reading and calling must be granted before the search screen opens.
                // onSameThread delivers the listener callbacks on the calling thread.
                Dexter.withActivity( getActivity() ).withPermissions( Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE ).withListener(
                                new CrashContactPermissionListener( this ) ).onSameThread().check();
            }
        } );

        return v;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
    }

}
