/*
 * Shows the crash-support requests other users have sent to this user and lets the user confirm or
 * deny them on the server. getContacts fetches the list through CrashLogic and refills
 * `supportContacts`, the same list the adapter displays, then notifies the adapter. Confirm is
 * sent right away, while deny asks first in a dialog, and each success fetches the list again. The
 * arguments can carry an action and a user id, and onActivityCreated carries out that action once
 * after the first fetch is started.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashSupportContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter.CrashReceivedRequestAdapter;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashReceivedRequestsResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashSupportContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class CrashDetectionReceivedRequestsFragment extends Fragment {

    // LOGS
    public static final String TAG = CrashDetectionReceivedRequestsFragment.class.getName();

    // ui
    private RecyclerView recyclerView;

    // array
    private List<CrashSupportContact> supportContacts;

    // adapter
    private CrashReceivedRequestAdapter adapter;

    // layout
    private SmartRefreshLayout refreshLayout;

    // bundle
    private static final String ARG_ACTION = "ARG_ACTION";
    /**
     * Key for the id of the user whose request the action applies to.
     */
    private static final String ARG_USER_ID = "ARG_USER_ID";
    /**
     * The two ARG_ACTION values that onActivityCreated acts on; any other value is ignored.
     */
    private static final String CONFIRM = "CONFIRM";
    private static final String DENY = "DENY";


    /**
     * Arguments are set only for a non-null action; a null action gives an empty bundle, so no
     * action runs on creation.
     */
    public static CrashDetectionReceivedRequestsFragment newInstance(String action, String userId) {
        CrashDetectionReceivedRequestsFragment fragment = new CrashDetectionReceivedRequestsFragment();
        Bundle args = new Bundle();
        if (action != null) {
            args.putString(ARG_ACTION, action);
            args.putString(ARG_USER_ID, userId);
        }
        fragment.setArguments(args);
        return fragment;
    }


    // refresh listener
    public void onRefresh(RefreshLayout refreshlayout) {
        // The fetch is asynchronous, and the header closes after 500 ms on its own timing.
        getContacts();
        refreshlayout.finishRefresh(500);
    }

    public void getContacts() {
        // Offline, only a toast is shown and the current rows stay.
        if (ConnectionHelper.isConnected(getActivity())) {

            CrashLogic crashLogic = new CrashLogic();

            crashLogic.getCrashReceivedContactList(new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String response_code, String response) {
                    // Cleared only once a response arrives, so the old rows stay visible while the
                    // request is in flight.
                    supportContacts.clear();

                    Gson gson = new Gson();

                    CrashReceivedRequestsResponse crashReceivedRequestsResponse = gson.fromJson(response, CrashReceivedRequestsResponse.class);

                    // A missing or empty contacts array leaves the list empty.
                    if (crashReceivedRequestsResponse.getContacts() != null && !crashReceivedRequestsResponse.getContacts().isEmpty()) {

                        for (CrashSupportContactDTO contactDTO : crashReceivedRequestsResponse.getContacts()) {
                            CrashSupportContact supportContact = new CrashSupportContact(contactDTO.getCrashUserId(),
                                    contactDTO.getSupportUserId(), contactDTO.getName(), contactDTO.getSurname(), contactDTO.getImageLink(),
                                    contactDTO.getConfirmed());
                            supportContacts.add(supportContact);
                        }
                    }
                    // Called even for an empty result, so rows from the previous fetch disappear.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onResponseError(String response_code, int error_code) {
                    //Handle error
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponseParsed(String response_code, Object object) {

                }
            });
        } else {
            // error message
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getContacts();

        // The action key is removed once read, so a recreated fragment with the same arguments
        // does not repeat the confirm or deny.
        if (getArguments() != null && getArguments().containsKey(ARG_ACTION) && getArguments().containsKey(ARG_USER_ID)) {
            if (getArguments().getString(ARG_ACTION) != null) {
                String action = getArguments().getString(ARG_ACTION);
                getArguments().remove(ARG_ACTION);

                // The null check above keeps this switch away from a null string.
                switch (action) {
                    case CONFIRM:
                        confirmRequest(getArguments().getString(ARG_USER_ID));
                        break;
                    // Deny does not hit the server yet; it first opens the confirmation dialog.
                    case DENY:
                        denyRequest(getArguments().getString(ARG_USER_ID));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, because the adapter is built around this exact list
        // instance.
        supportContacts = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crash_received_requests, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter shares supportContacts, so getContacts only has to refill it and notify.
        adapter = new CrashReceivedRequestAdapter(view.getContext(), supportContacts, new CrashReceivedRequestAdapter.OnItemClickListener() {
            @Override
            public void onCancelClicked(String userId) {
                denyRequest(userId);
            }

            @Override
            public void onConfirmClicked(String userId) {
                confirmRequest(userId);
            }
        });

        recyclerView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置 Header 为 MaterialHeader
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(true);
        // Pull-to-refresh runs onRefresh, which fetches the list again.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        //刷新之后 Header的位置
        refreshLayout.setEnableHeaderTranslationContent(false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // confirm a received request

    private void confirmRequest(String params) {
        // The connection check uses the application object, not the hosting activity.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            CrashLogic crashLogic = new CrashLogic();

            // The flag true marks a confirmation; denyRequest sends the same call with false.
            crashLogic.confirmCrashReceivedRequests(params, true, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String response_code, String response) {
                    // On success, the list is fetched again so the confirmed request shows its new
                    // state.
                    getContacts();
                }

                @Override
                public void onResponseError(String response_code, int error_code) {
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponseParsed(String response_code, Object object) {

                }
            });
        } else {
            // error message
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }

    // deny a received request after the user confirms the dialog

    private void denyRequest(String params) {
        // The server call is made only when the user presses OK; cancel does nothing.
        OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
                    @Override
                    public void onOkPressed(OkCancelDialog dialog) {
                        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                            CrashLogic crashLogic = new CrashLogic();

                            // false sends a denial through the same endpoint as confirmRequest.
                            crashLogic.confirmCrashReceivedRequests(params, false, new VolleyResponseListener() {
                                @Override
                                public void onResponseSuccess(String response_code, String response) {
                                    // On success, the list is fetched again so the changed request
                                    // is shown up to date.
                                    getContacts();
                                }

                                @Override
                                public void onResponseError(String response_code, int error_code) {
                                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onResponseParsed(String response_code, Object object) {

                                }
                            });
                        } else {
                            // error message
                            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onCancelPressed(OkCancelDialog dialog) {
                    }
                }, R.string.confirm_message_crash_delete_request, null, R.string.alert_save_yes, R.string.alert_save_no

        ).show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
    }
}
