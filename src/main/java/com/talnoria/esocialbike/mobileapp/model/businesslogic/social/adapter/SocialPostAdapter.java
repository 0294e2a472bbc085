/*
 * Binds a list of social posts into RecyclerView rows, each showing the author's avatar and name
 * with an action label, a relative share time, an optional post image and description, and like
 * and comment counters with icons. Taps on the comment area and on the two counters are forwarded
 * to OnItemClickListener with a snapshot of the post's fields. A like tap updates the row at once,
 * asks the listener to save the change, and then either writes the new state into the SocialPost
 * or rolls the row back, depending on the LikeCallback result. An avatar tap, when enabled, opens
 * the signed-in user's own profile directly, or another user's profile after PersonalPageLogic
 * fetches it.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import app.util.AppHelpers;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialPost;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialPostAdapter extends RecyclerView.Adapter<SocialPostAdapter.ViewHolder> {

    //region MEMBERS
    private List<SocialPost> posts;
    /**
     * Used for resources, drawables, Picasso loads and toasts, and to start the profile
     * activities.
     */
    private Context context;
    /**
     * May be null; every tap handler checks it, so with null the like and comment taps do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Gates only the avatar tap; the listener is always attached and the flag is read when the tap
     * happens.
     */
    private boolean profileClickEnabled;
    //endregion

    //region CONSTRUCTOR
    public SocialPostAdapter(List<SocialPost> posts, boolean profileClickEnabled, Context context, OnItemClickListener itemClickListener) {
        this.posts = posts;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.profileClickEnabled = profileClickEnabled;
    }
    //endregion

    //region INTERFACE
    public interface LikeCallback {
        /**
         * True commits the toggled like into the SocialPost; false makes the row restore the icon
         * and count it had before the tap.
         */
        void onLikeResponseReceived(boolean success);
    }

    public interface OnItemClickListener {
        /**
         * The post fields passed to these callbacks are read at tap time, so they reflect any like
         * that has already succeeded.
         */
        void onLikeListClick(String contentId, String authorId, int numLikes, int numComments,
                             SocialContentBean.ContentType type, String authorImageLink, long shareTime, boolean alreadyLiked,
                             String authorName);

        void onCommentListClick(String contentId, String authorId, int numLikes, int numComments,
                                SocialContentBean.ContentType type, String authorImageLink, long shareTime, boolean alreadyLiked,
                                String authorName);

        /**
         * newState is the requested liked state, always the inverse of the post's current
         * isAlreadyLiked; the model changes only when the callback is invoked, so if it is never
         * called the row keeps its provisional values.
         */
        void onLikeClick(String contentId, boolean newState, LikeCallback callback);

        void onCommentClick(String contentId, String authorId, int numLikes, int numComments,
                            SocialContentBean.ContentType type, String authorImageLink, long shareTime, boolean alreadyLiked,
                            String authorName);
    }
    //endregion

    //region ADAPTER METHODS
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        View view = AppHelpers.inflateView(parent, R.layout.item_social_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The post is read at the holder's current adapter position; all click lambdas below
        // capture this reference, so each rebind replaces them with handlers for the newly bound
        // post.
        final SocialPost post = posts.get(holder.getAdapterPosition());

        holder.commentLayout.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onCommentClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(),
                        post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());
            }
        });

        // Provisional like toggle. Example: a post with 4 likes that is not yet liked shows the
        // liked icon and 5 at once; the listener gets newState true; on success the post becomes 5
        // and liked, and on failure the row returns to the unliked icon and 4.
        holder.likeLayout.setOnClickListener(v -> {
            if (itemClickListener != null) {

                int currentLikes;
                String likesText;
                // if i already like, remove like
                if (post.isAlreadyLiked()) {
                    holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_nolike));
                    holder.likesText.setText(String.valueOf(post.getNumberOfLikes() - 1));
                    currentLikes = post.getNumberOfLikes() - 1;
                    // The plural form is chosen for the decremented count, so removing the only
                    // like selects the quantity form for 0.
                    likesText = context.getResources().getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes() - 1, (post.getNumberOfLikes() - 1));
                }
                // if i don't already like, add like
                else {
                    holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_like));
                    holder.likesText.setText(String.valueOf(post.getNumberOfLikes() + 1));
                    currentLikes = post.getNumberOfLikes() + 1;
                    likesText = context.getResources().getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes() + 1, (post.getNumberOfLikes() + 1));
                }

                // The combo icon is based on the provisional like count and the unchanged comment
                // count.
                updateComboIcon(holder, post, currentLikes);
                // This replaces the bare number set just above with the uppercased plural text,
                // which is what stays on screen.
                holder.likesText.setText(Html.fromHtml(likesText.toUpperCase()));
                // The callback keeps this provisional count to work out the value it rolls back
                // to.
                int newLikes = currentLikes;
                // On failure the callback still sees the pre-tap isAlreadyLiked, because the model
                // is flipped only on success.
                itemClickListener.onLikeClick(post.getId(), !post.isAlreadyLiked(), (bool) -> {
                    if (!bool) { // error
                        String rollbackedText;
                        int rollbackLikes = 0;
                        // if i had already liked, rollback to liked
                        if (post.isAlreadyLiked()) {
                            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_like));
                            // The tap removed one like, so rollback adds it back: 5 liked, shown
                            // as 4, then an error brings back 5.
                            rollbackLikes = newLikes + 1;
                            rollbackedText = context.getResources().getQuantityString(R.plurals.numberOfLikes, rollbackLikes, rollbackLikes);
                        }
                        // if i hadn't liked, rollback to unliked
                        else {
                            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_nolike));
                            // A provisional count of 0 has nothing to subtract, so 0 is kept and
                            // rollbackLikes stays 0 for the combo icon.
                            if (newLikes > 0) {
                                rollbackLikes = newLikes - 1;
                                rollbackedText = context.getResources().getQuantityString(R.plurals.numberOfLikes, rollbackLikes, rollbackLikes);
                            } else {
                                rollbackedText = context.getResources().getQuantityString(R.plurals.numberOfLikes, newLikes, newLikes);
                            }
                        }
                        holder.likesText.setText(Html.fromHtml(rollbackedText.toUpperCase()));
                        updateComboIcon(holder, post, rollbackLikes);
                    } else {
                        // The count is adjusted from the pre-tap liked flag before that flag is
                        // flipped; swapping these two lines would move the count the wrong way.
                        post.setNumberOfLikes(post.isAlreadyLiked() ? post.getNumberOfLikes() - 1 : post.getNumberOfLikes() + 1);
                        post.setAlreadyLiked(!post.isAlreadyLiked());
                    }
                });
            }
        });

        // A tap on the likes counter opens the list of likers through the listener.
        holder.likesText.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onLikeListClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(),
                        post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());
            }
        });

        // A tap on the comments counter opens the comment list through the listener.
        holder.commentsText.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onCommentListClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(),
                        post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());
            }
        });

        String userNameText;
        String authorAction = "";
        if (post.getType() != null) {
            // The label depends on the enum's declaration order: only ordinals 0, 1 and 3 get a
            // label, and any other ordinal or a null type leaves it empty, so reordering
            // ContentType constants changes the labels.
            switch (post.getType().ordinal()) {
                case 0:
                    authorAction = context.getString(R.string.post_label_achievement);
                    break;
                case 1:
                    authorAction = context.getString(R.string.post_label_route);
                    break;
                case 3:
                    authorAction = context.getString(R.string.post_label_new_bike);
                    break;
            }
        }
        userNameText = AppHelpers.concatStrings(" ", authorAction);
        // The username and the action label go into one TextView in two fonts, both at size 15.
        UserInterfaceHelper.combineMultipleStringWithSize(context, post.getAuthorUsername(), userNameText, R.string.font_path_regular, R.string.font_path_thin, 15, 15, (TextView) holder.authorName);

        String dateText = DateHelper.calculateTimeForPost(context, post.getShareTime());
        holder.timeText.setText(dateText);

        // The avatar is loaded only for a non-empty link, cropped to a circle with a 2dp border
        // and sized to 36dp square; otherwise the placeholder is set directly, which also clears a
        // recycled row's previous avatar.
        if (post.getAuthorImageLink() != null && !post.getAuthorImageLink().isEmpty()) {
            Picasso.with(context)
                    .load(post.getAuthorImageLink())
                    .placeholder(R.drawable.esb_post_photo_placeholder)
                    .error(R.drawable.esb_post_photo_placeholder)
                    .transform(new CircleTransformation(true, UserInterfaceHelper.fromDpToPx(context, 2), ContextCompat.getColor(context, R.color.roundedImageBorderColor)))
                    .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                    .centerCrop()
                    .into(holder.authorImage);
        } else {
            holder.authorImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_post_photo_placeholder));
        }

        // The avatar listener is always attached; profileClickEnabled is checked when the tap
        // happens.
        holder.authorImage.setOnClickListener(v -> {
            if (profileClickEnabled) {
                openProfile(post.getAuthorId());
            }
        });

        if (post.getPostImageLink() != null && !post.getPostImageLink().isEmpty()) {
            // Bike images are fitted
            if (post.getType() == SocialContentBean.ContentType.BIKE || post.getType() == SocialContentBean.ContentType.NEW_BIKE) {
                Picasso.with(context)
                        .load(post.getPostImageLink())
                        .placeholder(R.drawable.esb_post_img_ph)
                        .error(R.drawable.esb_post_error)
                        .fit()
                        .centerInside()
                        .into(holder.contentImage);
            } else { // resize otherwise
                Picasso.with(context)
                        .load(post.getPostImageLink())
                        .placeholder(R.drawable.esb_post_img_ph)
                        .error(R.drawable.esb_post_img_ph)
                        .resize(1920, 0)
                        .into(holder.contentImage);
            }
        } else {
            // Without a post image the placeholder is set explicitly, so a recycled row never
            // shows the previous post's picture.
            holder.contentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_post_img_ph));
        }

        // Both counters use plural resources chosen by count, are uppercased, and pass through
        // Html.fromHtml so any markup in the resources is rendered.
        String likesText = context.getResources().getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes(), post.getNumberOfLikes());
        String commentsText = context.getResources().getQuantityString(R.plurals.numberOfComments, post.getNumberOfComments(), post.getNumberOfComments());

        holder.likesText.setText(Html.fromHtml(likesText.toUpperCase()));
        holder.commentsText.setText(Html.fromHtml(commentsText.toUpperCase()));

        // Load corresponding icons
        if (post.isAlreadyLiked())
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_like));
        else
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_nolike));

        if (post.isAlreadyCommented())
            holder.commentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_comment));
        else
            holder.commentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_nocomment));

        // Load corresponding combo icon
        if (post.getNumberOfComments() > 0 && post.getNumberOfLikes() > 0) {
            holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_ok));
        } else if (post.getNumberOfComments() > 0) {
            holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_comment));
        } else if (post.getNumberOfLikes() > 0) {
            holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_like));
        } else {
            holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_ko));
        }

        // Both branches set the visibility, so a recycled row never keeps a stale description
        // layout.
        if (post.getPostDescription() != null && !post.getPostDescription().isEmpty()) {
            holder.descriptionText.setText(post.getPostDescription());
            holder.descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionLayout.setVisibility(View.GONE);
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // The layout's top margin is saved once per holder, before any change, so a row that got
        // the first-row margin can get its original margin back when it is reused further down.
        if (holder.defaultTopMargin == null) {
            holder.defaultTopMargin = params.topMargin;
        }
        // Only the first row gets a 20dp top margin.
        if (holder.getAdapterPosition() == 0) {
            params.setMargins(params.leftMargin, UserInterfaceHelper.fromDpToPx(context, 20), params.rightMargin, params.bottomMargin);
        } else {
            params.setMargins(params.leftMargin, holder.defaultTopMargin, params.rightMargin, params.bottomMargin);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the shared list.
        return posts.size();
    }
    //endregion

    //region HELPERS
    private void updateComboIcon(final ViewHolder holder, final SocialPost post, int newLikes) {
        // The icon is chosen from the given like count and the post's current comment count; a
        // negative value in either matches no branch and leaves the icon unchanged.
        if (newLikes == 0) {
            if (post.getNumberOfComments() == 0) {
                holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_ko));
            } else if (post.getNumberOfComments() > 0) {
                holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_comment));
            }
        } else if (newLikes > 0) {
            if (post.getNumberOfComments() == 0) {
                holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_like));
            } else if (post.getNumberOfComments() > 0) {
                holder.comboIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_social_combo_ok));
            }
        }
    }

    private void openProfile(String userId) {
        // The signed-in user's own id opens ProfileActivity with no network call; any other id
        // needs connectivity and a fetch first.
        if (!userId.equals(UserSingleton.get().getUser().getUserId())) {
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                personalPageLogic.getPersonalPage(userId, true, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String requestID, String successMsg) {
                    }

                    @Override
                    public void onResponseError(String requestID, int errorCode) {
                        Toast.makeText(context, context.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseParsed(String requestID, Object responseObj) {
                        // The parsed response is cast to User, so the fetch must deliver that
                        // type.
                        User userRequested = (User) responseObj;
                        Intent intent = new Intent(context, ProfileOtherActivity.class);

                        intent.putExtra("EXTRA_NAME", userRequested.getUsernameToShow());
                        intent.putExtra("EXTRA_IMAGE_URL", userRequested.getUrlProfileImage());
                        intent.putExtra("EXTRA_USER_ID", userRequested.getUserId());

                        // The bike extras are added only when the user has a current bike, and the
                        // pending extra only when that Boolean is non-null, so the receiving
                        // screen can tell that they are absent.
                        if (userRequested.getCurrentBikeLite() != null) {
                            intent.putExtra("EXTRA_BIKE_IMAGE", userRequested.getCurrentBikeLite().getImageLink());
                            intent.putExtra("EXTRA_BIKE_MODEL_NAME", userRequested.getCurrentBikeLite().getBikeModel());
                        }

                        intent.putExtra("EXTRA_ROUTES", userRequested.getSharedRoutes());
                        intent.putExtra("EXTRA_ACHIEVEMENTS", userRequested.getSharedAchievements());
                        intent.putExtra("EXTRA_FOLLOWING", userRequested.getFollowing());
                        intent.putExtra("EXTRA_FOLLOWER", userRequested.getFollowers());
                        intent.putExtra("EXTRA_CITY", userRequested.getCity());
                        intent.putExtra("EXTRA_YOU_ARE_FOLLOWING", userRequested.getFollowed());
                        intent.putExtra("EXTRA_PRIVATE_PROFILE", userRequested.hasPrivateProfile());
                        if (userRequested.isPending() != null) {
                            intent.putExtra("EXTRA_REQUEST_PENDING", userRequested.isPending());
                        }

                        context.startActivity(intent);
                    }
                });
            } else {
                // The no-network toast uses the application context.
                Toast.makeText(ApplicationSingleton.getApplication(), context.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("EXTRA_SHOULD_ENABLE_BACK", true);
            context.startActivity(intent);
        }
    }
    //endregion

    //region INNER CLASSES
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView authorImage;
        private TextView authorName;
        private TextView timeText;
        private ImageView contentImage;
        private TextView likesText;
        private TextView commentsText;
        private ImageView comboIcon;
        private ImageView likeIcon;
        private ImageView commentIcon;
        private View likeLayout;
        private View commentLayout;
        private TextView descriptionText;
        private View descriptionLayout;
        /**
         * Stays null until the first bind saves the layout's original top margin.
         */
        private Integer defaultTopMargin;

        //region CONSTRUCTOR
        public ViewHolder(View view) {
            // All child views are looked up once here so that binding does not repeat
            // findViewById.
            super(view);
            rootView = view;
            authorImage = (ImageView) rootView.findViewById(R.id.author_image);
            authorName = (TextView) rootView.findViewById(R.id.social_post_title);
            timeText = (TextView) rootView.findViewById(R.id.social_post_time);
            contentImage = (ImageView) rootView.findViewById(R.id.content_image);
            likesText = (TextView) rootView.findViewById(R.id.numberOfLikes);
            commentsText = (TextView) rootView.findViewById(R.id.numberOfComments);
            comboIcon = (ImageView) rootView.findViewById(R.id.comboLikeComment);
            likeIcon = (ImageView) rootView.findViewById(R.id.likeImage);
            commentIcon = (ImageView) rootView.findViewById(R.id.commentImage);
            likeLayout = rootView.findViewById(R.id.likeLayout);
            commentLayout = rootView.findViewById(R.id.commentLayout);
            descriptionText = (TextView) rootView.findViewById(R.id.post_description);
            descriptionLayout = rootView.findViewById(R.id.post_description_layout);
        }
        //endregion
    }
    //endregion
}
