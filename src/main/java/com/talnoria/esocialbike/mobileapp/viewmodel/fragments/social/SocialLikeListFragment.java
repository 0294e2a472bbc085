/*
 * Shows the users who liked one post, loaded page by page from the server into a pull-to-refresh
 * list inside the post info activity. newInstance stores the content id in the arguments.
 * onCreateView builds the list, an adapter over the shared users list and the refresh callbacks,
 * and onActivityCreated then sends the first loadLikes. Each successful loadLikes appends the
 * parsed users and moves nextPage and pageSize forward. Pull-to-refresh and the host's
 * onUpdateList both go through resetAndReload, which empties the list first, and whether users are
 * loaded decides which of the list, the empty image or the error image is shown.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleUser;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialSimpleUserAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class SocialLikeListFragment extends Fragment implements SocialPostInfoActivityListener {

    /**
     * Bundle key under which newInstance stores the content id; every loadLikes request reads it
     * back from the arguments.
     */
    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";

    /**
     * The adapter is built over this same list, so users are added or cleared here and a
     * notifyDataSetChanged call is all that redraws them.
     */
    private List<SocialSimpleUser> users = new ArrayList<>();
    private RecyclerView recyclerView;
    private SocialSimpleUserAdapter adapter;
    private ImageView serverErrorImage;
    private ImageView noResultImage;
    private SmartRefreshLayout refreshLayout;

    /**
     * Paging values sent with each request; both are rewritten after every non-empty response in
     * onResponseParsed.
     */
    private int nextPage = 1;
    private int pageSize = 20;

    public static SocialLikeListFragment newInstance(String contentId) {
        SocialLikeListFragment fragment = new SocialLikeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter and the images that loadLikes's callbacks touch
        // already exist when the first request is sent.
        loadLikes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The fragment registers for the host's update callbacks only when SocialPostInfoActivity
        // hosts it; under any other host onUpdateList is never called.
        if (context instanceof SocialPostInfoActivity) {
            SocialPostInfoActivity activity = (SocialPostInfoActivity) context;
            activity.addSocialPostInfoActivityListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_list, container, false);

        // Set adapter
        adapter = new SocialSimpleUserAdapter(view.getContext(), users);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        serverErrorImage = view.findViewById(R.id.server_error);
        noResultImage = view.findViewById(R.id.no_result_error);
        // The layout's empty-state image is replaced with the no-likes artwork.
        noResultImage.setImageResource(R.drawable.esb_post_nolike);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator closes after one second whenever the request answers;
                // loadLikes then appends the page that starts at the current nextPage.
                refreshlayout.finishLoadmore(1000);
                loadLikes();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Unlike load-more, refresh empties the list and restarts at page 1 before its
                // indicator closes.
                resetAndReload();
                refreshLayout.finishRefresh(1000);
            }
        });

        return view;
    }

    @Override
    public void onUpdateList() {
        // Called by the host activity when the post's data changes, and rebuilds the like list
        // from the first page.
        resetAndReload();
    }

    /**
     * Discards the loaded users and restarts paging from page 1. The adapter is notified of the
     * cleared list at once, before the new request is sent.
     */
    private void resetAndReload() {
        users.clear();
        adapter.notifyDataSetChanged();

        nextPage = 1;

        // pageSize only grows after responses, so this raises it to 20 only if it is below that; a
        // larger value is kept for the reload.
        if (pageSize < 20) pageSize = 20;

        loadLikes();
    }

    /**
     * Requests the likes for the stored content id on behalf of the current user. With no network
     * no request is sent, and the server error image is shown only if nothing is loaded yet.
     */
    private void loadLikes() {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            SocialLogic socialLogic = new SocialLogic();

            socialLogic.getLikeList(AppHelpers.getUserId(), getArguments().getString(ARG_CONTENT_ID), nextPage, pageSize, new VolleyResponseListener() {
                @Override
                public void onResponseError(String message, int errorCode) {
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    // The error image replaces the list only when nothing has loaded; if users are
                    // already shown, only the toast appears.
                    if (users.isEmpty()) {
                        noResultImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        serverErrorImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponseParsed(String message, Object response) {
                    SocialLikeListResponse likeListResponse = (SocialLikeListResponse) response;

                    // A null response or a zero count appends nothing, and the no-result image
                    // then appears only while the list is still empty.
                    if (likeListResponse != null && likeListResponse.getCount() > 0) {
                        for (SocialLikeBean likeBean : likeListResponse.getSocialLikeBeanList()) {
                            SocialSimpleUser user = new SocialSimpleUser(likeBean.getUserId(), likeBean.getImageLink(), likeBean.getFirstName(), likeBean.getSurname(), likeBean.isFollowing());
                            users.add(user);
                        }

                        // The next request starts after the users already held, and pageSize is
                        // set 20 above that start: with 20 users loaded, nextPage becomes 21 and
                        // pageSize 41.
                        nextPage = users.size() + 1;
                        pageSize = nextPage + 20;

                        noResultImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        serverErrorImage.setVisibility(View.GONE);
                    } else if (users.isEmpty()) {
                        noResultImage.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        serverErrorImage.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }

                // Only the parsed callback carries data for this request; the raw success string
                // is ignored.
                @Override
                public void onResponseSuccess(String message, String response) {

                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            if (users.isEmpty()) {
                noResultImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                serverErrorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Comment events from the host have no effect on the like list.
     */
    @Override
    public void onSendComment() {

    }

    @Override
    public void onEnterInEditMode(String idEditedComment, String editedCommentContent) {

    }

    @Override
    public void onDeleteComment(String commentId) {

    }

    /**
     * Deprecated Activity overload of onAttach, with the same registration as the Context version.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SocialPostInfoActivity) {
            SocialPostInfoActivity socialPostInfoActivity = (SocialPostInfoActivity) activity;
            socialPostInfoActivity.addSocialPostInfoActivityListener(this);
        }
    }
}
