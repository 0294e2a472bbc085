/*
 * Shows the logged-in user's follow list so the user can pick crash contacts from it. On attach it
 * binds to the host, which must accept picked users, and joins the host's filter events when the
 * host is the crash user search screen. The list is fetched once the activity is created and again
 * on pull-to-refresh, and each response replaces the cached list. Filter requests re-filter that
 * cached list without a network call. A tap on an entry passes the user's id, name and surname
 * back to the host.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.SelectedUsersBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter.CrashFollowListAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow.FollowFragment;
import com.google.gson.Gson;

import java.util.List;

public class CrashFollowFragment extends FollowFragment
        implements SocialSearchResultFragment.OnListFragmentInteractionListener, CrashSearchUserActivity.FilterListListener {
    /**
     * Taken from the host context in bindListener; each tapped list entry is passed to it as the
     * chosen crash contact.
     */
    private CrashSelectUserListener selectUserListener;
    /**
     * The last follow list from the server. It stays null until the first successful response, and
     * onFilterList filters this list in memory.
     */
    private List<SocialSearchResultItem> searchUsers;

    /**
     * The filter hook is only added when the host is CrashSearchUserActivity, but every host must
     * implement CrashSelectUserListener or attaching fails with a RuntimeException. Both onAttach
     * overloads call this method.
     */
    private void bindListener(Context context) {
        if (context instanceof CrashSearchUserActivity) ((CrashSearchUserActivity) context).addListener(this);

        if (context instanceof CrashSelectUserListener)
            selectUserListener = (CrashSelectUserListener) context;
        else throw new RuntimeException(context.toString() + " must implement CrashSelectUserListener");
    }

    /**
     * Both ids come from getUserId(), so this loads the logged-in user's own follow list. When
     * offline it only shows a toast and leaves the current list as it is.
     */
    private void loadFollowList(boolean isRefreshCall) {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            final String userId = AppHelpers.getUserId();

            SocialLogic socialLogic = new SocialLogic();
            // Nothing is done in onResponseParsed; the raw JSON string is parsed in
            // onResponseSuccess instead.
            socialLogic.getFollow(AppHelpers.getUserId(), userId, false, null, null, new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String API, Object result) {

                }

                @Override
                public void onResponseSuccess(String API, String result) {
                    SocialSearchUserDTO searchUserDTO = (SocialSearchUserDTO) AppHelpers.parseJson(result, SocialSearchUserDTO.class);
                    // Each response replaces the cached list, so later filtering works on the
                    // newest data.
                    searchUsers = searchUserDTO.getUsers();
                    // An empty filter string shows the whole list, and the refresh flag is passed
                    // on to the inherited list update.
                    updateSearchResultList(searchUsers, "", isRefreshCall);
                }

                @Override
                public void onResponseError(String API, int errorCode) {
                    // The response can arrive after the fragment has left its activity, so the
                    // toast is skipped when there is no activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context context) {
        Gson gson = new Gson();
        // The argument holds the JSON string given to newInstance. Its users are passed to
        // CrashFollowListAdapter together with this fragment as the item listener.
        SelectedUsersBean obj = gson.fromJson(getArguments().getString("ARG_SELECTED_USERS"), SelectedUsersBean.class);

        return new CrashFollowListAdapter(getActivity(), context, this, obj.getUsers());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Handler handler = new Handler(Looper.myLooper());
        // Posting to the current looper runs the first load after onActivityCreated has returned,
        // not in the middle of it.
        handler.post(() -> loadFollowList(false));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListener(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited flags turn pull-to-refresh on and load-more off, which is why onLoadMore
        // does nothing.
        enableRefresh = true;
        enableLoadMore = false;
    }

    @Override
    public void onFilterList(String filterString) {
        // The filter is applied only to the cached follow list, with no new request, and the list
        // is not treated as a refresh.
        updateSearchResultList(searchUsers, filterString, false);
    }

    @Override
    public void onListFragmentInteraction(Object item) {
        SocialSearchResultItem resultItem = (SocialSearchResultItem) item;

        if (selectUserListener != null) {
            // Only the id, name and surname of the tapped user are sent, with type ESB; the last
            // three arguments are null.
            selectUserListener.onUserSelected(CrashContactDTO.CrashUserType.ESB, resultItem.getUserId(), resultItem.getName(), resultItem.getSurname(), null, null, null);
        }
    }

    @Override
    public void onLoadMore(int currentPage) {

    }

    @Override
    public void onRefreshList() {

    }

    @Override
    protected void onRefresh() {
        Handler handler = new Handler(Looper.myLooper());
        // Same load as the first one, but flagged as a refresh.
        handler.post(() -> loadFollowList(true));
    }

    @Override
    public void enableRefreshLayout(boolean enabled) {

    }

    /**
     * selectedUsers must be JSON that Gson can read as SelectedUsersBean, because getAdapter
     * parses it. The other three keys are not read in this class.
     */
    public static CrashFollowFragment newInstance(int columnCount, boolean followTab, boolean myFollow, String selectedUsers) {
        CrashFollowFragment fragment = new CrashFollowFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putBoolean("is-following", followTab);
        args.putBoolean("is-logged-user", myFollow);
        args.putString("ARG_SELECTED_USERS", selectedUsers);
        fragment.setArguments(args);

        return fragment;
    }
}
