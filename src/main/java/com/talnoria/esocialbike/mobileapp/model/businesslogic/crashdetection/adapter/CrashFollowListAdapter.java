/*
 * Reuses the social search result adapter to list users in sticky-header sections and marks those
 * already chosen as crash contacts. After the superclass binds a row, this adapter rebinds the
 * name and photo, then compares the row's user id with each selected contact's esb user id; a
 * match shows the confirm icon and disables the row. Taps go to the fragment listener given at
 * construction.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Lists users that can be chosen as crash contacts, marking the ones already selected.
 */
public class CrashFollowListAdapter extends MySocialSearchResultRecyclerViewAdapter {

    /**
     * Contacts already chosen; a row whose user id equals one of their esb user ids is shown as
     * taken.
     */
    private List<CrashContact> selectedUsers;

    public CrashFollowListAdapter(Activity activity, Context context, SocialSearchResultFragment.OnListFragmentInteractionListener listener,
            List<CrashContact> items) {
        super(activity, context, listener);
        this.selectedUsers = items;
    }

    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemType);

        // sections comes from the superclass; sectionIndex and itemIndex address one item within
        // it.
        final Section section = sections.get(sectionIndex);
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // item's name and last name
        itemHolder.mItem = section.items.get(itemIndex);
        // The surname, when present, is appended after a single space.
        String name = itemHolder.mItem.getName();
        if (itemHolder.mItem.getSurname() != null) {
            name = name.concat(" ").concat(itemHolder.mItem.getSurname());
        }
        itemHolder.mContentDescription.setText(name);

        // The photo is resized to the thirty_six_dp dimension both ways, centre-cropped and
        // circled, with the placeholder on load and on error.
        Picasso.with(mContext).load(itemHolder.mItem.getProfileImageUrl()).placeholder(R.drawable.esb_photo_placeholder)
                .error(R.drawable.esb_photo_placeholder).transform(new CircleTransformation())
                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp).centerCrop().into(itemHolder.mProfileIcon);
        // Re-enabled first because holders are recycled and an earlier bind may have disabled this
        // view.
        itemHolder.mView.setEnabled(true);
        // Stops at the first contact whose esb user id matches; each earlier non-match hides the
        // icon, so a match found later still ends up showing it. Contacts with a null esb user id
        // never match.
        for (CrashContact contact : this.selectedUsers) {
            if (contact.getEsbUserId() != null && contact.getEsbUserId().equals(itemHolder.mItem.getUserId()) ) {
                itemHolder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_confirm_color);
                itemHolder.mFollowUnfollowIcon.setVisibility(View.VISIBLE);
                itemHolder.mView.setEnabled(false);
                break;
            } else {
                itemHolder.mFollowUnfollowIcon.setVisibility(View.GONE);
            }
        }

        // Disabled rows do not respond to taps, so only users not yet selected reach the listener.
        itemHolder.mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onListFragmentInteraction(itemHolder.mItem);
            }
        });

        // setup alternate item background colors
        if (itemIndex % 2 == 0) {
            // itemIndex restarts in each section, so the first row of every section is white.
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        } else {
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));
        }
    }

    /**
     * Builds the crash-specific holder on the search-result layout; it extends ItemViewHolder, so
     * the cast in the bind method succeeds.
     */
    @Override
    public CrashItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        final View view = AppHelpers.inflateView(parent, R.layout.fragment_socialsearchresult_item, parent, false);
        return new CrashItemViewHolder(view);
    }

    /**
     * Holder for the rows this adapter creates, keeping the row's views found once by id.
     */
    public class CrashItemViewHolder extends ItemViewHolder {

        public SocialSearchResultItem mItem;
        public final View mView;
        public final TextView mContentDescription;
        public final ImageView mProfileIcon;
        public final ImageView mFollowUnfollowIcon;

        public CrashItemViewHolder(View view) {
            super(view);
            mView = view;
            mContentDescription = (TextView) view.findViewById(R.id.item_description);
            mProfileIcon = (ImageView) view.findViewById(R.id.profile_icon);
            mFollowUnfollowIcon = (ImageView) view.findViewById(R.id.follow_unfollow_icon);
        }
    }
}
