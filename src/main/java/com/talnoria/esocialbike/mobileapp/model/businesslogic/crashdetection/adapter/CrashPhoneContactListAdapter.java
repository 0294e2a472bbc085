/*
 * Groups phone contacts into alphabetical sections for a sticky-header list, filters them by name
 * and marks the ones already present among the selected crash contacts. setResultList stores the
 * full list, makes it the filtered list too and calls composeSections, which rebuilds the sections
 * and notifies the adapter. The name filter later swaps in a narrower filtered list and rebuilds
 * the sections the same way. setResultList has to run before filtering, because the filter reads
 * mResultList. Tapping a row passes its contact to the listener.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.PhoneContact;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.squareup.picasso.Picasso;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class CrashPhoneContactListAdapter extends SectioningAdapter implements Filterable {

    /**
     * Rebuilt from scratch by composeSections; header and item binding both index into it by
     * section position.
     */
    protected ArrayList<Section> sections = new ArrayList<>();
    protected final SocialSearchResultFragment.OnListFragmentInteractionListener mListener;
    protected final Context mContext;
    protected final boolean mIsLoggedUser;
    /**
     * mResultList is the unfiltered source the filter searches. mFilteredList is what the sections
     * are built from, and after setResultList both point to the same list.
     */
    protected List<PhoneContact> mResultList;

    private List<PhoneContact> mFilteredList;
    private PhoneContactFilter userFilter;

    /**
     * The constructor keeps the caller's list, and rows are matched against it by phone number
     * each time they are bound.
     */
    private List<CrashContact> selectedUsers;

    public CrashPhoneContactListAdapter(Activity activity, Context context, SocialSearchResultFragment.OnListFragmentInteractionListener callback, List<CrashContact> selectedUsers) {
        mListener = callback;
        mContext = context;
        mIsLoggedUser = true;
        this.selectedUsers = selectedUsers;
    }

    public void setResultList(List<PhoneContact> resultList) {
        mResultList = resultList;
        mFilteredList = mResultList;
        composeSections();
    }

    /**
     * Walks mFilteredList in its given order and opens a new section whenever a name's first
     * character differs from the current section's letter. Input should already be sorted by name:
     * the order Anna, Bob, Alan gives three sections A, B, A. Names that are empty are skipped and
     * appear in no section.
     */
    private void composeSections() {
        sections.clear();
        Collator collator = Collator.getInstance();
        // PRIMARY strength ignores case and accents, so "alice" and "Álvaro" both land in the same
        // section.
        collator.setStrength(Collator.PRIMARY);
        String lastStartLetter = "";
        Section section = null;
        for (PhoneContact user : mFilteredList) {
            if (!user.getName().isEmpty()) {
                if (collator.compare(user.getName().substring(0, 1), lastStartLetter) != 0) {
                    // A section is only added to the list once the next one begins, so the section
                    // open at the end of the loop is added after it.
                    if (section != null)
                        sections.add(section);
                    section = new Section();
                    lastStartLetter = user.getName().substring(0, 1);
                    // Keeps the first contact's character in its original case; the header
                    // upper-cases it when bound.
                    section.alpha = String.valueOf(lastStartLetter);
                }
                if (section != null)
                    section.items.add(user);
            }
        }
        //add last section
        if (section != null)
            sections.add(section);

        notifyAllSectionsDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (userFilter == null)
            userFilter = new PhoneContactFilter();

        return userFilter;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return (sections.get(sectionIndex) != null ? sections.get(sectionIndex).items.size() : 0);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);

        Section section = sections.get(sectionIndex);
        HeaderViewHolder header = (HeaderViewHolder) viewHolder;
        // Shows the section letter in upper case, for example "a" displays as "A".
        header.mHeaderText.setText(section.alpha.toUpperCase());
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int en) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, en);

        Section section = sections.get(sectionIndex);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.mItem = section.items.get(itemIndex);
        String itemName = holder.mItem.getName();
        holder.mContentDescription.setText(itemName);
        holder.mPhoneNumber.setText(holder.mItem.getPhoneNumber());

        // Picasso loads only a non-empty image string parsed as a Uri. Otherwise the placeholder
        // is set directly, so a recycled holder does not keep the previous contact's photo.
        if ((holder.mItem.getImage() != null) && (!(holder.mItem.getImage().isEmpty()))) {
            Picasso.with(mContext)
                    .load(Uri.parse(holder.mItem.getImage()))
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation())
                    .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                    .centerCrop()
                    .into(holder.mProfileIcon);

        } else {
            holder.mProfileIcon.setImageResource(R.drawable.esb_photo_placeholder);
        }

        // Reset before the match loop because holders are recycled: a row disabled for an earlier
        // contact must become enabled again.
        holder.mView.setEnabled(true);
        holder.mFollowUnfollowIcon.setVisibility(View.GONE);

        // Check for supported contact in local contact list.
        for (CrashContact contact : selectedUsers) {
            if (contact.getPhoneNumber() == null) {
                continue;
            }

            // Spaces are stripped from both numbers before comparing, so "555 0100" matches
            // "5550100".
            String contactPhoneNumber = contact.getPhoneNumber().replaceAll("\\s+", "");
            String currentPhoneNumber = holder.mItem.getPhoneNumber().replaceAll("\\s+", "");

            // At the first match the confirm icon is shown, the row is disabled and the loop
            // stops.
            if ((contact.getPhoneNumber() != null) && (contactPhoneNumber.equalsIgnoreCase(currentPhoneNumber))) {
                holder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_confirm_color);
                holder.mFollowUnfollowIcon.setVisibility(View.VISIBLE);
                holder.mView.setEnabled(false);
                break;
            }
            holder.mFollowUnfollowIcon.setVisibility(View.GONE);
        }

        // Add click listeners
        holder.mView.setOnClickListener(view -> {
            if (mListener != null) {
                // Notify the active listener of the interaction.
                mListener.onListFragmentInteraction(holder.mItem);
            }
        });

        // Colours alternate by index within the section, so the pattern starts again with white in
        // each section.
        if ((itemIndex % 2) == 0)
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        else
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // A blank full-width view with wrap-content height serves as the ghost header.
        View ghost = new View(parent.getContext());
        ghost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(ghost);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View view = AppHelpers.inflateView(parent, R.layout.social_search_result_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        // inflate the item layout and create the holder
        View view = AppHelpers.inflateView(parent, R.layout.fragment_phone_contatctearchresult_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * One alphabetical group: alpha is its starting character and items keep the filtered order.
     */
    public class Section {
        String alpha;
        public ArrayList<PhoneContact> items = new ArrayList<>();
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        public final TextView mHeaderText;

        public HeaderViewHolder(View view) {
            super(view);
            mHeaderText = (TextView) view.findViewById(R.id.header_text);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        public PhoneContact mItem;
        public final View mView;
        public final TextView mContentDescription;
        public final ImageView mProfileIcon;
        public final ImageView mFollowUnfollowIcon;
        public final TextView mPhoneNumber;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;
            mContentDescription = (TextView) view.findViewById(R.id.item_description);
            mPhoneNumber = (TextView) view.findViewById(R.id.item_phone_number);
            mProfileIcon = (ImageView) view.findViewById(R.id.profile_icon);
            mFollowUnfollowIcon = (ImageView) view.findViewById(R.id.follow_unfollow_icon);
        }
    }

    /**
     * An empty or null constraint returns the whole result list. Otherwise names are matched
     * case-insensitively by substring, so "an" matches "Anna" and "Dan".
     */
    private class PhoneContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint == null || constraint.length() <= 0) {
                filterResults.values = mResultList;
                filterResults.count = mResultList.size();
            } else {
                ArrayList<PhoneContact> filterList = new ArrayList<>();
                for (PhoneContact user : mResultList) {
                    if (user.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(user);
                    }
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the filtered list and rebuilds the sections, which refreshes the whole
            // list.
            mFilteredList = (ArrayList<PhoneContact>) results.values;
            composeSections();
        }
    }
}
