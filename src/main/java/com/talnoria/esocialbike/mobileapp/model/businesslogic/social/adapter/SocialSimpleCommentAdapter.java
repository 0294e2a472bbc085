/*
 * Shows a list of comments in a RecyclerView, with alternating row backgrounds, the author's name,
 * a circular avatar, the comment text and a relative time. A long press opens a bottom sheet whose
 * menu depends on whether the comment belongs to the signed-in user: edit and delete choices go to
 * SocialSimpleCommentListener, and copy puts the text on the clipboard. A tap on a row opens the
 * author's profile, either the user's own profile directly or another user's after
 * PersonalPageLogic fetches it.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import app.util.AppHelpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleComment;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialSimpleCommentAdapter extends RecyclerView.Adapter<SocialSimpleCommentAdapter.CommentViewHolder> {
    private List<SocialSimpleComment> comments;
    private Context context;

    /**
     * May be null; edit and delete choices then do nothing.
     */
    private SocialSimpleCommentListener listener;
    /**
     * Needed to build the bottom sheet and to reach the clipboard service; context is used for
     * resources, Picasso and starting activities.
     */
    final private Activity activity;

    public SocialSimpleCommentAdapter(Activity activity, Context context, List<SocialSimpleComment> comments, SocialSimpleCommentListener listener) {
        this.comments = comments;
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    //region INTERFACE
    public interface SocialSimpleCommentListener {
        void onEditComment(String commentId, String currentComment);

        void onDeleteComment(String commentId);
    }
    //endregion

    //region INNER CLASS
    class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView authorName;
        final TextView commentText;
        final ImageView avatarImage;
        final TextView dateText;
        /**
         * Holds the row's root view, the same object passed to the base constructor, for
         * background color and click handling.
         */
        final View itemView;

        CommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            authorName = (TextView) itemView.findViewById(R.id.item_author_name);
            commentText = (TextView) itemView.findViewById(R.id.comment);
            avatarImage = (ImageView) itemView.findViewById(R.id.profile_icon);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }
    //endregion

    //region ADAPTER METHODS
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = AppHelpers.inflateView(parent, R.layout.fragment_social_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Even positions are white and odd ones grey, so rows 0, 2, 4 are white; both branches set
        // the color, so recycled rows are always recolored.
        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        else
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));

        final SocialSimpleComment comment = comments.get(position);

        holder.itemView.setOnLongClickListener(v -> {
            // The comment's owner gets the full edit menu and everyone else the copy menu, decided
            // by comparing ids with the signed-in user at the time of the press.
            new BottomSheet.Builder(activity)
                    .sheet((comment.getUserId().equals(UserSingleton.get().getUser().getUserId())) ?
                            R.menu.menu_edit_comment_full_sheet_bottom : R.menu.menu_copy_comment_sheet_bottom)
                    .listener((dialog, which) -> {
                        switch (which) {
                            case R.id.edit_comment:
                                if (listener != null) {
                                    listener.onEditComment(comment.getCommentId(), comment.getComment());
                                }
                                break;
                            case R.id.copy_comment:
                                // The clipboard service may be unavailable, so the copy is skipped
                                // when it is null.
                                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("comment", comment.getComment());
                                if (clipboardManager != null)
                                    clipboardManager.setPrimaryClip(clipData);
                                break;
                            case R.id.delete_comment:
                                if (listener != null) {
                                    listener.onDeleteComment(comment.getCommentId());
                                }
                                break;
                            default:
                                break;
                        }
                    }).show();
            // Returning true consumes the long press, so the row's tap listener does not also
            // fire.
            return true;
        });

        // A tap on the row opens the comment author's profile.
        holder.itemView.setOnClickListener(v -> openUserProfile(comment.getUserId()));

        String username = comment.getAuthorUsername();
        holder.authorName.setText(username);
        // The avatar always goes through Picasso, fitted and center-cropped into a circle, with
        // the same placeholder used for loading and for errors.
        Picasso.with(context)
                .load(comment.getUrlAuthorImage())
                .fit()
                .centerCrop()
                .error(R.drawable.esb_photo_placeholder)
                .placeholder(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .into(holder.avatarImage);

        holder.commentText.setText(comment.getComment());
        // The relative time comes from the comment-specific DateHelper formatter.
        String timeStamp = DateHelper.calculateTimeForComment(context, comment.getCommentTime());
        holder.dateText.setText(timeStamp);

        holder.itemView.setOnClickListener(v -> openUserProfile(comment.getUserId()));
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the shared list.
        return comments.size();
    }
    //endregion

    //region HELPERS
    private void openUserProfile(String userId) {
        // The signed-in user's own id opens ProfileActivity with no network call; any other id
        // needs connectivity and a fetch first.
        if (!userId.equals(UserSingleton.get().getUser().getUserId())) {
            // Intent to other profile
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                personalPageLogic.getPersonalPage(userId, true, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String requestID, String successMsg) {
                    }

                    @Override
                    public void onResponseError(String requestID, int errorCode) {
                        // A server error shows a short toast and opens no profile.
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

                        // The bike extras are added only when the user has a current bike.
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
                        // The pending extra is added only for a non-null Boolean, so the receiving
                        // screen can tell that it is absent.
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
            //Intent to personal profile
            Intent intent = new Intent(context, ProfileActivity.class);
            // The own profile is opened with the back option enabled.
            intent.putExtra("EXTRA_SHOULD_ENABLE_BACK", true);
            context.startActivity(intent);
        }
    }
    //endregion
}
