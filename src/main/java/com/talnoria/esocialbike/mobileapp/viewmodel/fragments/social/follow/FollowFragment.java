package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;

import java.util.List;

/**
 * The followers or the followed users of a profile, filtered by the text the host passes on. The
 * host refreshes the list itself, so this fragment offers no pull-to-refresh.
 */
public class FollowFragment extends SocialSearchResultFragment {

    public static final String TAG = FollowFragment.class.getSimpleName();

    private static final String ARG_IS_FOLLOWING = "is-following";
    private static final String ARG_IS_LOGGED_USER = "is-logged-user";

    /**
     * @param followingTab true for the followed users, false for the followers
     * @param loggedUser   true when the profile is the signed-in user's
     */
    public static FollowFragment newInstance(int columnCount, boolean followingTab, boolean loggedUser) {
        FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putBoolean(ARG_IS_FOLLOWING, followingTab);
        args.putBoolean(ARG_IS_LOGGED_USER, loggedUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableRefresh = false;
    }

    @NonNull
    @Override
    protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context context) {
        return new MySocialSearchResultRecyclerViewAdapter(getActivity(), context, mListener,
                getArguments().getBoolean(ARG_IS_FOLLOWING), getArguments().getBoolean(ARG_IS_LOGGED_USER));
    }

    /**
     * Shows only the users whose description contains the text.
     */
    public void filter(CharSequence text) {
        mAdapter.getFilter().filter(text);
    }

    /**
     * Shows users that arrived, filtered by the given text.
     *
     * @param rebuild true to replace the list, false to add them at its end
     */
    public void updateSearchResultList(List<SocialSearchResultItem> items, CharSequence filterText, boolean rebuild) {
        updateSearchResultList(items, rebuild);
        filter(filterText);
    }
}
