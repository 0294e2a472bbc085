/*
 * Shows social search results (users) as a sticky-header list, grouped into sections by the first
 * letter of each name, and lets the user filter them, open a profile, and follow, unfollow or
 * withdraw a follow request. The full list is mResultList. The filter narrows it to mFilteredList.
 * composeSections rebuilds sections from mFilteredList, and every lookup by section and position
 * goes through sections. Follow changes go to the server through SocialLogic, and each item's
 * flags are changed only in the success callback. On the following screen, a user who is no longer
 * followed is removed from both lists and the sections are rebuilt.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.squareup.picasso.Picasso;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class MySocialSearchResultRecyclerViewAdapter extends SectioningAdapter implements Filterable {

    protected final Context mContext;
    protected final SocialSearchResultFragment.OnListFragmentInteractionListener mListener;
    protected final boolean mIsLoggedUser;
    final Activity mCurrentActivity;
    /**
     * When true, an item whose following flag ends up false after a server success is removed from
     * the list.
     */
    private final boolean mIsFollowingScreen;
    /**
     * Full, unfiltered results. After setResultList, or after filtering with an empty constraint,
     * this is the very same list object as mFilteredList.
     */
    protected List<SocialSearchResultItem> mResultList;
    private SearchFilter userFilter;
    /**
     * The subset currently shown. It is replaced by the filter's results and is the only input to
     * composeSections.
     */
    private List<SocialSearchResultItem> mFilteredList;
    /**
     * Derived from mFilteredList by composeSections. It must be rebuilt after any change to that
     * list, because section and item indexes are read from it.
     */
    protected ArrayList<Section> sections = new ArrayList<>();

    public MySocialSearchResultRecyclerViewAdapter(Activity currentActivity, Context context, SocialSearchResultFragment.OnListFragmentInteractionListener listener, boolean isLoggedUser) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = false;
        mCurrentActivity = currentActivity;
        mIsLoggedUser = isLoggedUser;
    }

    /**
     * Used for the following screen. It fixes mIsFollowingScreen and mIsLoggedUser to true.
     */
    public MySocialSearchResultRecyclerViewAdapter(Activity currentActivity, Context context, SocialSearchResultFragment.OnListFragmentInteractionListener listener) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = true;
        mCurrentActivity = currentActivity;
        mIsLoggedUser = true;
    }

    public MySocialSearchResultRecyclerViewAdapter(Activity currentActivity, Context context, SocialSearchResultFragment.OnListFragmentInteractionListener listener, boolean isFollowingScreen, boolean isLoggedUser) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = isFollowingScreen;
        mCurrentActivity = currentActivity;
        mIsLoggedUser = isLoggedUser;
    }

    /**
     * Both references point to the same list, so no filter is active until getFilter is used. The
     * sections are rebuilt at once.
     */
    public void setResultList(List<SocialSearchResultItem> resultList) {
        mResultList = resultList;
        mFilteredList = resultList;
        composeSections();
    }

    /**
     * One header group: the first character of the name of the first item that opened it, plus the
     * consecutive items that share that character.
     */
    public class Section {
        String letter;

        public ArrayList<SocialSearchResultItem> items = new ArrayList<>();
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public final TextView mHeaderText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mHeaderText = itemView.findViewById(R.id.header_text);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public final View mView;
        public final TextView mContentDescription;
        public final ImageView mProfileIcon;
        public final ImageView mFollowUnfollowIcon;
        public SocialSearchResultItem mItem;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;
            mContentDescription = view.findViewById(R.id.item_description);
            mProfileIcon = view.findViewById(R.id.profile_icon);
            mFollowUnfollowIcon = view.findViewById(R.id.follow_unfollow_icon);
        }
    }


    /**
     * Sends an unfollow request for the holder's user, so that a pending follow request is
     * dropped. If the device is offline, only a toast is shown and nothing changes.
     */
    final void clearPendingRequest(final ItemViewHolder itemHolder) {

        if (ConnectionHelper.isConnected(mContext)) {

            @SuppressWarnings("UnnecessaryLocalVariable")
            final ItemViewHolder holder = itemHolder;
            SocialLogic socialLogic = new SocialLogic();

            // The item's flags and icon are updated only after the server confirms. On error, only
            // a toast is shown and the state stays as it was.
            socialLogic.setFollow(itemHolder.mItem.getUserId(), false, new VolleyResponseListener() {

                @Override
                public void onResponseParsed(String message, Object passData) {

                }

                @Override
                public void onResponseSuccess(String message, String success) {

                    // The request has been withdrawn: neither following nor pending anymore
                    holder.mItem.setFollowing(false);
                    holder.mItem.setPending(false);

                    // Following was just set to false, so this always shows the add icon.
                    holder.mFollowUnfollowIcon.setImageResource(holder.mItem.isFollowing() ? R.drawable.esb_user_delete : R.drawable.esb_user_add);

                    if (mIsFollowingScreen && !holder.mItem.isFollowing()) {

                        // Re-read the position at response time, because the list may have changed
                        // since the click. A negative value means the holder is no longer bound,
                        // and the removal is skipped.
                        int currentPosition = itemHolder.getAdapterPosition();

                        if (currentPosition >= 0) {

                            int sectionIndex = getSectionForAdapterPosition(currentPosition);
                            int positionInSection = getPositionOfItemInSection(sectionIndex, currentPosition);
                            // The item is dropped from the shown and from the unfiltered results.
                            removeItem(sections.get(sectionIndex).items.get(positionInSection));

                            composeSections();
                        }
                    }
                }

                @Override
                public void onResponseError(String message, int error) {

                    Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            Toast.makeText(mContext, mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to invert the current following flag, then mirrors the result in the item
     * and its icon. If the device is offline, only a toast is shown.
     */
    final void followUnfollowUser(final ItemViewHolder itemHolder) {

        if (ConnectionHelper.isConnected(mContext)) {

            @SuppressWarnings("UnnecessaryLocalVariable")
            final ItemViewHolder holder = itemHolder;
            SocialLogic socialLogic = new SocialLogic();

            socialLogic.setFollow(itemHolder.mItem.getUserId(), !itemHolder.mItem.isFollowing(), new VolleyResponseListener() {

                @Override
                public void onResponseParsed(String message, Object passData) {

                }

                @Override
                public void onResponseSuccess(String message, String success) {

                    //Update the pending flag based on the request status (pending or not)
                    //If the received user has a private profile and you're not following him the request is pending and not accepted yet
                    if (holder.mItem.isPrivateProfile() && !holder.mItem.isFollowing()) {

                        holder.mItem.setPending(true);
                        // Following is false since you got a pending state
                        holder.mItem.setFollowing(false);
                    } else {
                        // In this case we can simply toggle following state
                        holder.mItem.setFollowing(!holder.mItem.isFollowing());
                    }

                    if (holder.mItem.isPending()) {

                        holder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_user_pending);
                    } else {

                        holder.mFollowUnfollowIcon.setImageResource(holder.mItem.isFollowing() ? R.drawable.esb_user_delete : R.drawable.esb_user_add);
                    }

                    // Runs for an unfollow, and also when the request became pending, since
                    // following is false in both cases. On the following screen, either case
                    // removes the row.
                    if (mIsFollowingScreen && !holder.mItem.isFollowing()) {

                        int currentPosition = itemHolder.getAdapterPosition();

                        if (currentPosition >= 0) {

                            int sectionIndex = getSectionForAdapterPosition(currentPosition);
                            int positionInSection = getPositionOfItemInSection(sectionIndex, currentPosition);
                            removeItem(sections.get(sectionIndex).items.get(positionInSection));

                            composeSections();
                        }
                    }
                }

                @Override
                public void onResponseError(String message, int error) {

                    Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            Toast.makeText(mContext, mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Locks on the adapter, the same lock the filter holds while iterating mResultList on its
     * worker thread. If the two lists are one object, a single remove is enough. Otherwise the
     * item is removed from each.
     */
    private void removeItem(SocialSearchResultItem item) {
        synchronized (this) {
            mFilteredList.remove(item);
            if (mResultList != mFilteredList) {
                mResultList.remove(item);
            }
        }
    }

    /**
     * recalculate sections and make the data ready for displaying
     */
    protected void composeSections() {
        // Groups only consecutive items, so the list is expected to be ordered by name. For
        // example, names "anna", "Bob", "alex" give three sections: a, B, a.
        sections.clear();

        Section tmpSection = null;
        String tmpLetter = "";

        Collator collator = Collator.getInstance();
        // PRIMARY strength treats letters that differ only by case or accent as equal, so "a", "A"
        // and "á" share one section.
        collator.setStrength(Collator.PRIMARY);

        if (mFilteredList != null) {

            for (SocialSearchResultItem tmpItem : mFilteredList) {

                // Items with an empty name get no section and are not shown.
                if (!tmpItem.getName().isEmpty()) {

                    // tmpLetter starts as an empty string, so the first non-empty name always
                    // opens a new section.
                    if (collator.compare(tmpItem.getName().substring(0, 1), tmpLetter) != 0) {

                        if (tmpSection != null) {
                            sections.add(tmpSection);
                        }

                        tmpSection = new Section();
                        tmpLetter = tmpItem.getName().substring(0, 1);
                        tmpSection.letter = String.valueOf(tmpLetter);
                    }

                    if (tmpSection != null) {
                        tmpSection.items.add(tmpItem);
                    }
                }
            }
        }

        // The last open section is added after the loop, because the loop only adds a section when
        // the next one starts.
        if (tmpSection != null) {
            sections.add(tmpSection);
        }

        // Tells the sectioning base adapter that every section changed.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return (sections.get(sectionIndex) != null) ? sections.get(sectionIndex).items.size() : 0;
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
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_search_result_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_socialsearchresult_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        Section section = sections.get(sectionIndex);
        ((HeaderViewHolder) viewHolder).mHeaderText.setText(section.letter.toUpperCase());
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemUserType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemUserType);
        Section section = sections.get(sectionIndex);
        @SuppressWarnings("UnnecessaryLocalVariable")
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // Binds the item to the holder, so later clicks and follow callbacks act on this exact
        // item.
        itemHolder.mItem = section.items.get(itemIndex);

        String itemName = itemHolder.mItem.getName();
        // The surname is added only when it is non-null. For example, "Anna" plus "Rossi" becomes
        // "Anna Rossi".
        if (itemHolder.mItem.getSurname() != null) {

            itemName = itemName.concat(" ").concat(itemHolder.mItem.getSurname());
        }
        itemHolder.mContentDescription.setText(itemName);

        Picasso.with(mContext)
                .load(itemHolder.mItem.getProfileImageUrl())
                .placeholder(R.drawable.esb_photo_placeholder)
                .error(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                .centerCrop()
                .into(itemHolder.mProfileIcon);

        // A pending request takes precedence over the following flag when the icon is chosen.
        if (itemHolder.mItem.isPending()) {

            itemHolder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_user_pending);
        } else {

            itemHolder.mFollowUnfollowIcon.setImageResource(itemHolder.mItem.isFollowing() ? R.drawable.esb_user_delete : R.drawable.esb_user_add);
        }

        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {

                    mListener.onListFragmentInteraction(itemHolder.mItem);
                }
            }
        });

        // itemIndex counts from 0 within each section, so the white and grey stripes restart at
        // every header.
        if (itemIndex % 2 == 0)
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        else
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));

        // Opens the profile page of the selected user
        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

                    PersonalPageLogic logic = new PersonalPageLogic();
                    // Loads the selected user's personal page. The profile screen is opened only
                    // from onResponseParsed, using the parsed User.
                    logic.getPersonalPage(itemHolder.mItem.getUserId(), true, new VolleyResponseListener() {

                        @Override
                        public void onResponseParsed(String message, Object passData) {

                            final User user = (User) passData;

                            Intent intent = new Intent(mContext, ProfileOtherActivity.class);
                            intent.putExtra("EXTRA_NAME", user.getUsernameToShow());
                            intent.putExtra("EXTRA_IMAGE_URL", user.getUrlProfileImage());
                            intent.putExtra("EXTRA_USER_ID", user.getUserId());

                            // Bike extras are added only when the user has a current bike, and the
                            // pending extra only when that value is non-null.
                            if(user.getCurrentBikeLite() != null) {
                                intent.putExtra("EXTRA_BIKE_IMAGE", user.getCurrentBikeLite().getImageLink());
                                intent.putExtra("EXTRA_BIKE_MODEL_NAME", user.getCurrentBikeLite().getBikeModel());
                            }

                            intent.putExtra("EXTRA_ROUTES", user.getSharedRoutes());
                            intent.putExtra("EXTRA_ACHIEVEMENTS", user.getSharedAchievements());
                            intent.putExtra("EXTRA_FOLLOWING", user.getFollowing());
                            intent.putExtra("EXTRA_FOLLOWER", user.getFollowers());
                            intent.putExtra("EXTRA_CITY", user.getCity());
                            intent.putExtra("EXTRA_YOU_ARE_FOLLOWING", user.getFollowed());
                            intent.putExtra("EXTRA_PRIVATE_PROFILE", user.hasPrivateProfile());

                            if (user.isPending() != null) {

                                intent.putExtra("EXTRA_REQUEST_PENDING", user.isPending());
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            //Keeping track of activities
                            BackStackManager.getInstance().addToNavigationBackStack(intent);

                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out); //activity transition
                        }

                        @Override
                        public void onResponseSuccess(String message, String success) {

                        }

                        @Override
                        public void onResponseError(String message, int error) {

                            Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {

                    Toast.makeText(ApplicationSingleton.getApplication(), mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The follow icon gets its own listener, built from this adapter and the bound holder.
        itemHolder.mFollowUnfollowIcon.setOnClickListener(new FollowClickListener(this, itemHolder));
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // An empty view with match-parent width and wrap-content height, handed to the
        // sticky-header base class as its ghost header.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @Override
    public Filter getFilter() {

        // Created lazily once and then reused for every later filter call.
        if (userFilter == null) {

            userFilter = new SearchFilter();
        }
        return userFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // An empty or null constraint returns mResultList itself, not a copy. After
            // publishing, the two lists are the same object, and removeItem depends on that.
            if (constraint == null || constraint.length() <= 0) {

                results.count = mResultList.size();
                results.values = mResultList;
            } else {

                ArrayList<SocialSearchResultItem> filteredList = new ArrayList<>();

                synchronized (MySocialSearchResultRecyclerViewAdapter.this) {
                    for (SocialSearchResultItem tempItem : mResultList) {

                        // A case-insensitive substring match on the description. For example, the
                        // constraint "ma" matches a description that contains "Ma" or "MA".
                        if (tempItem.getDescription().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(tempItem);
                        }
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            // Replaces the shown list, then rebuilds sections so the headers match the filtered
            // items.
            mFilteredList = (ArrayList<SocialSearchResultItem>) results.values;

            composeSections();
        }

    }

}
