package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * A list of users found by a search, grouped under their initials. The host activity, when it
 * implements {@link OnListFragmentInteractionListener}, gets the tapped users, is asked for more
 * users when the list is scrolled to its end (if {@link #enableLoadMore}), and for a new list on
 * pull-to-refresh (if {@link #enableRefresh}); the results come back through
 * {@link #updateSearchResultList(List, boolean)}.
 */
public class SocialSearchResultFragment extends Fragment {

    protected static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Whether pull-to-refresh is offered. Subclasses may change it in onCreate.
     */
    protected boolean enableRefresh = true;

    /**
     * Whether reaching the end of the list asks for more users. Subclasses may change it in
     * onCreate.
     */
    protected boolean enableLoadMore = true;

    protected OnListFragmentInteractionListener mListener;
    protected MySocialSearchResultRecyclerViewAdapter mAdapter;
    protected final List<SocialSearchResultItem> mDataset = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    /**
     * Set once more users were asked for, until they arrive, so the end of the list asks only once.
     */
    private boolean loadingMore;

    /**
     * What the host is told about the list.
     */
    public interface OnListFragmentInteractionListener {

        /**
         * Called whenever a list item is clicked/selected.
         *
         * @param item the item object that has been clicked
         */
        void onListFragmentInteraction(Object item);

        /**
         * Called whenever the contents of the list are scrolled to its end. Can be used to get more
         * list items.
         *
         * @param position the position of the last element of the list
         */
        void onLoadMore(int position);

        /**
         * Asks a renewal of the list.
         */
        void onRefreshList();

        /**
         * Enables or disables the host's own refresh of the list (e.g. swipe-to-refresh): enabled
         * only while the list is scrolled to its top.
         *
         * @param enable true to enable, false to disable
         */
        void enableRefreshLayout(boolean enable);
    }

    public static SocialSearchResultFragment newInstance(int columnCount) {
        SocialSearchResultFragment fragment = new SocialSearchResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socialfollow_list, container, false);

        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        mAdapter = getAdapter(context);
        mAdapter.setResultList(mDataset);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mListener != null) {
                    mListener.enableRefreshLayout(!recyclerView.canScrollVertically(-1));
                    if (enableLoadMore && dy > 0 && !loadingMore && !recyclerView.canScrollVertically(1)) {
                        loadingMore = true;
                        mListener.onLoadMore(mDataset.size() - 1);
                    }
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(enableRefresh);
        refreshLayout.setOnRefreshListener(layout -> onRefresh());
        refreshLayout.setEnableHeaderTranslationContent(false);
        return view;
    }

    /**
     * The adapter that shows the users; subclasses may return their own.
     */
    @NonNull
    protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context context) {
        return new MySocialSearchResultRecyclerViewAdapter(getActivity(), context, mListener, false);
    }

    /**
     * Called on pull-to-refresh. Asks the host for a new list.
     */
    protected void onRefresh() {
        if (mListener != null) {
            mListener.onRefreshList();
        }
    }

    /**
     * Shows users that arrived.
     *
     * @param items        the users, or null while none were loaded yet
     * @param forceRefresh true to replace the list, false to add them at its end
     */
    public void updateSearchResultList(List<SocialSearchResultItem> items, boolean forceRefresh) {
        if (forceRefresh) {
            mDataset.clear();
        }
        if (items != null) {
            mDataset.addAll(items);
        }
        loadingMore = false;
        if (mAdapter != null) {
            mAdapter.setResultList(mDataset);
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }
}
