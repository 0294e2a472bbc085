/*
 * Lets the user edit the custom part of the crash alert message while the base message is shown
 * beside it. The input is limited so that both parts together fit the maximum length stored in the
 * user's crash parameters. The host activity must implement CrashDetectionEditMessageListener,
 * which onAttach checks. onCreateView prefills the views from UserSingleton, and the confirm item
 * in the options menu sends the input's text to the host.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

public class CrashDetectionEditAlertMessageFragment extends Fragment {

                public static final String TAG = CrashDetectionEditAlertMessageFragment.class.getName();

                private TextView baseMessageView;
                private EditText messageInput;
                /**
                 * Set in onAttach to the host activity, and null before that.
                 */
                private CrashDetectionEditMessageListener messageListener;

    /**
     * Interfaces
     */
    public interface CrashDetectionEditMessageListener {
                                /**
                                 * Receives the full text of the custom-message input when the user
                                 * confirms.
                                 */
                                void onMessageChange( String newMessage );
    }

                public static CrashDetectionEditAlertMessageFragment newInstance() {
                                Bundle args = new Bundle();
                                CrashDetectionEditAlertMessageFragment fragment = new CrashDetectionEditAlertMessageFragment();
                                fragment.setArguments( args );
                                return fragment;
                }

                @Override
                public void onAttach( Context context ) {
                                super.onAttach(context);
                                // Throws if the host does not implement the listener, so a wrong
                                // host fails at attach time rather than on confirm. The platform's
                                // onAttach(Context) also calls onAttach(Activity) when there is a
                                // host activity, so both checks can run; each assigns the same
                                // object.
                                if ( !( context instanceof CrashDetectionEditMessageListener ) )
                                                throw new IllegalArgumentException( "Activity must implement CrashDetectionEditMessageListener" );
                                else
                                                messageListener = (CrashDetectionEditMessageListener) context;
                }

    @Override
                public void onCreate( @Nullable Bundle savedInstanceState ) {
                                super.onCreate( savedInstanceState );
                                // Without this call, the options menu callbacks, including the one
                                // for the confirm item, are not invoked for this fragment.
                                setHasOptionsMenu( true );
                }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
                                super.onCreateOptionsMenu( menu, inflater );
                                // Adds the confirm item that onOptionsItemSelected handles.
                                inflater.inflate( R.menu.confirm_button, menu );
                }

                @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState ) {
                                View v = inflater.inflate( R.layout.fragment_edit_crash_message, container, false );

                                messageInput = v.findViewById( R.id.custom_message );
                                baseMessageView = v.findViewById( R.id.base_message );

                                // The prefill and the length limit apply only when the user, its
                                // parameters and its crash parameters all exist. Otherwise the
                                // input starts with its layout text and has no length filter.
                                if ( UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null) {

                                                CrashParam crashParam = UserSingleton.get().getUser().getEsbParam().getCrash();

                                                // set the view
                                                if ( crashParam.getCustomCrashMsg() != null && !crashParam.getCustomCrashMsg().isEmpty() )
                                                                messageInput.setText( crashParam.getCustomCrashMsg() );

                                                // A null or empty base message leaves the view with
                                                // its layout text, just as a missing custom message
                                                // does for the input.
                                                if ( crashParam.getBaseCrashMsg() != null && !crashParam.getBaseCrashMsg().isEmpty() )
                                                                baseMessageView.setText( crashParam.getBaseCrashMsg() );

                                                // a missing base message takes no room
                                                int baseLength = crashParam.getBaseCrashMsg() != null ? crashParam.getBaseCrashMsg().length() : 0;
                                                // Example: a maximum of 160 and a base message of 40
                                                // characters give the custom part a limit of 120.
                                                int limit = crashParam.getMaxLimitCrashMsg() - baseLength;
                                                // Replaces any filters the input already had with
                                                // this single length filter.
                                                messageInput.setFilters( new InputFilter[] { new InputFilter.LengthFilter( limit ) } );

                                }

                                return v;
                }

    @Override
                public boolean onOptionsItemSelected( MenuItem item ) {
                                switch ( item.getItemId() ) {
                                case R.id.action_confirm:
                                                // Demo accounts get an error dialog and the message
                                                // is not sent. The cast needs a BaseActivity host.
                                                if ( UserSingleton.get().getUser() != null && AppHelpers.isDemoAccount() && getActivity() != null ) {
                                                                ErrorDialog.newInstance( R.string.demo_account_alert ).show( ( (BaseActivity) getActivity() ).getSupportFragmentManager(),
                                                                                                ErrorDialog.TAG );
                                                } else {
                                                                if ( messageListener != null )
                                                                                messageListener.onMessageChange( messageInput.getText().toString() );
                                                }
                                                // The confirm item counts as handled in both
                                                // branches.
                                                return true;
                                default:
                                                return super.onOptionsItemSelected( item );
                                }
                }

                @Override
                public void onAttach( Activity activity ) {
                                super.onAttach( activity );
                                // Same check as the Context overload, for hosts that attach
                                // through this older callback.
                                if ( !( activity instanceof CrashDetectionEditMessageListener ) )
                                                throw new IllegalArgumentException("Activity must implement CrashDetectionEditMessageListener");
                                else
                                                messageListener = (CrashDetectionEditMessageListener) activity;
                }
}
