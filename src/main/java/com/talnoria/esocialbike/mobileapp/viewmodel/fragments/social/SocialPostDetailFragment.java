/*
 * Shows one social post in full, from a JSON detail response passed in through the arguments:
 * author, share type, time, image, description and the like and comment counters. newInstance
 * stores the content id and the JSON. onCreateView only looks the views up, and onResume parses
 * the JSON, builds the SocialPost model once, wires the click handlers and binds every view from
 * that model. A like tap changes the counter and icons at once, sends the request through
 * SocialLogic, and then either writes the change into the model or rolls the display back. Taps on
 * the counters or the comment area open SocialPostInfoActivity through startPostInfoActivity, and
 * updateComboIcon keeps the combined icon matched to a like count.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.util.AppHelpers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialPost;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialPostAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class SocialPostDetailFragment extends Fragment {
    public static final String TAG = SocialPostDetailFragment.class.getName();

    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";
    /**
     * Holds the raw detail JSON, which onResume parses again every time it runs.
     */
    private static final String ARG_CONTENT_RESPONSE = "ARG_CONTENT_RESPONSE";

    private ImageView authorImage;
    private TextView titleView;
    private TextView timeView;
    private ImageView contentImage;
    private TextView likesCountView;
    private TextView commentsCountView;
    private ImageView comboImage;
    private ImageView likeImage;
    private ImageView commentImage;
    private View likeLayout;
    private View commentLayout;
    private TextView descriptionView;
    private View descriptionLayout;
    /**
     * Built on the first resume and reused after that, so like changes written into it last
     * through later resumes for as long as this fragment instance lives.
     */
    private SocialPost socialPost;

    public static SocialPostDetailFragment newInstance(String contentId, String jsonContentDetail) {
        SocialPostDetailFragment fragment = new SocialPostDetailFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        args.putString(ARG_CONTENT_RESPONSE, jsonContentDetail);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only view references are taken here; content is bound in onResume, so the views stay
        // empty until the first resume.
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);

        authorImage = view.findViewById(R.id.author_image);
        titleView = view.findViewById(R.id.social_post_title);
        timeView = view.findViewById(R.id.social_post_time);
        contentImage = view.findViewById(R.id.content_image);
        likesCountView = view.findViewById(R.id.numberOfLikes);
        commentsCountView = view.findViewById(R.id.numberOfComments);
        comboImage = view.findViewById(R.id.comboLikeComment);
        likeImage = view.findViewById(R.id.likeImage);
        commentImage = view.findViewById(R.id.commentImage);
        likeLayout = view.findViewById(R.id.likeLayout);
        commentLayout = view.findViewById(R.id.commentLayout);
        descriptionView = view.findViewById(R.id.post_description);
        descriptionLayout = view.findViewById(R.id.post_description_layout);

        return view;
    }

    /**
     * The post model is built from the argument JSON on the first resume and kept afterwards. Every
     * view is rebound from it on each resume, so like changes recorded in the model carry over.
     */
    @Override
    public void onResume() {
        super.onResume();

        String jsonResponse = getArguments().getString(ARG_CONTENT_RESPONSE);

        // The JSON is parsed on every resume, but its fields are used only while the model has not
        // yet been built.
        SocialContentDetailResponse contentDetailResponse = new Gson().fromJson(jsonResponse, SocialContentDetailResponse.class);

        // Listener that sends the counter and comment taps to startPostInfoActivity with a
        // matching PostAction, and runs the like request itself.
        SocialPostAdapter.OnItemClickListener onItemClickListener = new SocialPostAdapter.OnItemClickListener() {

            @Override
            public void onCommentClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String imageLink, long shareTime, boolean isAlreadyLiked, String authorUsername) {
                startPostInfoActivity(contentId, authorId, likes, comments, type, imageLink, authorUsername, shareTime, isAlreadyLiked, SocialPostFragment.PostAction.COMMENT);
            }

            @Override
            public void onCommentListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String imageLink, long shareTime, boolean isAlreadyLiked, String authorUsername) {
                startPostInfoActivity(contentId, authorId, likes, comments, type, imageLink, authorUsername, shareTime, isAlreadyLiked, SocialPostFragment.PostAction.COMMENT_LIST);
            }

            @Override
            public void onLikeClick(String contentId, boolean isAlreadyLiked, SocialPostAdapter.LikeCallback callback) {
                // With no network nothing is sent and the callback reports failure at once, so the
                // caller rolls back its early display change.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    SocialLogic socialLogic = new SocialLogic();

                    String userId = AppHelpers.getUserId();

                    // The outcome reaches the caller only through the callback, false on error and
                    // true on success; the parsed callback does nothing for this request.
                    socialLogic.setLike(userId, contentId, isAlreadyLiked, new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String message, int errorCode) {
                            callback.onLikeResponseReceived(false);
                        }

                        @Override
                        public void onResponseParsed(String message, Object response) {

                        }

                        @Override
                        public void onResponseSuccess(String message, String response) {
                            callback.onLikeResponseReceived(true);
                        }
                    });
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                    callback.onLikeResponseReceived(false);
                }
            }

            @Override
            public void onLikeListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String imageLink, long shareTime, boolean isAlreadyLiked, String authorUsername) {
                startPostInfoActivity(contentId, authorId, likes, comments, type, imageLink, authorUsername, shareTime, isAlreadyLiked, SocialPostFragment.PostAction.LIKE);
            }
        };

        // Binding is skipped when the fragment has no activity, because the resource, string and
        // Picasso calls below all need it.
        if (getActivity() != null) {
            SocialContentBean detail = contentDetailResponse.getContentDetail();

            // The author shown is the first name, followed by a space and the surname only when a
            // non-empty surname is present; a null surname gives the first name alone.
            String author = detail.getFirstName();
            if ((detail.getSurname() != null) && !detail.getSurname().isEmpty())
                author = author.concat(AppHelpers.newBuilderFrom(" ").append(detail.getSurname()).toString());
            if (socialPost == null)
                socialPost = new SocialPost(
                    detail.getContentId(),
                    detail.getAuthorId(),
                    detail.getImageLink(),
                    author,
                    detail.getContentDescription(),
                    detail.getContentImageLink(),
                    detail.getComments(),
                    detail.getLikes(),
                    detail.isLike(),
                    detail.isComment(),
                    detail.getShareTime(),
                    detail.getContentType());
            // Final alias so the lambdas below can capture the model; they see any later change
            // made to it, including committed likes.
            final SocialPost post = socialPost;

            // Set the comment onClick event
            commentLayout.setOnClickListener(view -> {
                // Each handler passes the model's current values, so the activity that opens gets
                // the counts as last committed by like requests.
                if (onItemClickListener != null)
                    onItemClickListener.onCommentClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());
            });

            // Set the like onClick event
            likeLayout.setOnClickListener(view -> {
                // Early display update: the icon, count text and combo icon change before the
                // request answers, based on the model's like state from before the tap.
                if (onItemClickListener != null) {
                    int onClickNumberOfLikes = 0;
                    String onClickLikeString = "";

                    if (post.isAlreadyLiked()) {
                        // Set the like icon
                        AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_nolike, likeImage);

                        // Decrease the number of likes
                        likesCountView.setText(String.valueOf(post.getNumberOfLikes() - 1));

                        // With 5 likes on a post already liked, the display drops to 4 while the
                        // model keeps 5 until the request succeeds.
                        onClickNumberOfLikes = post.getNumberOfLikes() - 1;
                        onClickLikeString = getActivity().getResources().
                                getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes() - 1, post.getNumberOfLikes() - 1);

                    } else {
                        // Not liked yet, so the display rises by one, for example from 5 to 6.
                        AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_like, likeImage);

                        likesCountView.setText(String.valueOf(post.getNumberOfLikes() + 1));

                        onClickNumberOfLikes = post.getNumberOfLikes() + 1;
                        onClickLikeString = getActivity().getResources().
                                getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes() + 1, post.getNumberOfLikes() + 1);
                    }
                    // The combo icon follows the displayed count, not the model: removing the only
                    // like of a post with no comments shows the empty combo icon.
                    updateComboIcon(post, onClickNumberOfLikes);

                    // The upper-cased plural string overwrites the plain number set just above, so
                    // the counter ends up showing the localized phrase.
                    likesCountView.setText(Html.fromHtml(onClickLikeString.toUpperCase()));

                    final int finalNumberOfLikes = onClickNumberOfLikes;

                    // The negated flag passed here is the state the user asked for; the model
                    // itself stays unchanged while the request runs.
                    onItemClickListener.onLikeClick(post.getId(), !post.isAlreadyLiked(), success -> {
                        if (!success) {
                            // The fragment may have detached while the request ran, and the
                            // rollback needs the activity for its resources.
                            if (getActivity() == null)
                                return;
                            int revertNumberOfLikes;
                            String revertLikeString;

                            // On failure the model flag still holds its value from before the tap,
                            // so "liked" means the tap had removed a like and one is added back: a
                            // shown 4 returns to 5.
                            if (post.isAlreadyLiked()) {
                                // Set the like icon
                                likeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                        R.drawable.esb_social_like));

                                // Restore the number of likes
                                revertNumberOfLikes = finalNumberOfLikes + 1;
                                revertLikeString = getActivity().getResources().
                                        getQuantityString(R.plurals.numberOfLikes, finalNumberOfLikes + 1, finalNumberOfLikes + 1);

                            } else {
                                // Set the like icon
                                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_nolike, likeImage);

                                // This branch never goes below zero: a shown 6 after a tap from 5
                                // falls back to 5, and a shown 0 stays 0.
                                if (finalNumberOfLikes > 0) {
                                    revertNumberOfLikes = finalNumberOfLikes - 1;
                                    revertLikeString = getActivity().getResources().
                                            getQuantityString(R.plurals.numberOfLikes, finalNumberOfLikes - 1, finalNumberOfLikes - 1);
                                } else {
                                    revertNumberOfLikes = 0;
                                    revertLikeString = getActivity().getResources().
                                            getQuantityString(R.plurals.numberOfLikes, finalNumberOfLikes, finalNumberOfLikes);
                                }
                            }

                            likesCountView.setText(Html.fromHtml(revertLikeString.toUpperCase()));

                            updateComboIcon(post, revertNumberOfLikes);
                        } else {
                            // Update the model's number of likes
                            post.setNumberOfLikes(post.isAlreadyLiked() ? post.getNumberOfLikes() - 1 :
                                    post.getNumberOfLikes() + 1);
                            // Update the model's is already like boolean
                            post.setAlreadyLiked(!post.isAlreadyLiked());
                        }
                    });
                }
            });

            // Set the like list onClick event
            likesCountView.setOnClickListener(view -> {
                if (onItemClickListener != null)
                    onItemClickListener.onLikeListClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());

            });

            // Set the comment list onClick event
            commentsCountView.setOnClickListener(view -> {
                if (onItemClickListener != null)
                    onItemClickListener.onCommentListClick(post.getId(), post.getAuthorId(), post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(), post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername());
            });


            // Pick the share type label by the content type's position in its enum
            String typeString = "";
            // Ordinal 2, any ordinal above 3 and a null type all leave the label empty, so only
            // the author name is shown; reordering the enum's constants changes which label
            // appears.
            if (post.getType() != null) {
                int typeOrdinal = post.getType().ordinal();
                if (typeOrdinal == 0) {
                    typeString = getActivity().getString(R.string.post_label_achievement);
                } else if (typeOrdinal == 1) {
                    typeString = getActivity().getString(R.string.post_label_route);
                } else if (typeOrdinal == 3) {
                    typeString = getActivity().getString(R.string.post_label_new_bike);
                }
            }

            // Set the author and the content share type
            UserInterfaceHelper.combineMultipleStringWithSize(getActivity(), post.getAuthorUsername(),
                    AppHelpers.concatStrings(" ", typeString), R.string.font_path_regular, R.string.font_path_thin,
                    15, 15, titleView);

            // Set the share time
            String shareTime = DateHelper.calculateTimeForPost(getActivity(), post.getShareTime());
            // DateHelper turns the stored share time into the text shown, using the activity for
            // context.
            timeView.setText(shareTime);

            // The author picture is loaded as a circle with a 2 dp border, 36 dp square; a null or
            // empty link sets the placeholder drawable without starting a load.
            if (post.getAuthorImageLink() != null && !post.getAuthorImageLink().isEmpty())
                Picasso.with(getActivity())
                        .load(post.getAuthorImageLink())
                        .placeholder(R.drawable.esb_post_photo_placeholder)
                        .error(R.drawable.esb_post_photo_placeholder)
                        .transform(new CircleTransformation(true,
                                UserInterfaceHelper.fromDpToPx(getActivity(), 2),
                                ContextCompat.getColor(getActivity(), R.color.roundedImageBorderColor)))
                        .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                        .centerCrop()
                        .into(authorImage);
            else
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_post_photo_placeholder, authorImage);

            // Set the post image depending on the content type
            if (post.getPostImageLink() != null && !post.getPostImageLink().isEmpty()) {
                // Bike content is scaled to fit whole with centerInside, while every other type is
                // cropped to fill the view.
                if (post.getType() == SocialContentBean.ContentType.NEW_BIKE || post.getType() == SocialContentBean.ContentType.BIKE)

                    Picasso.with(getActivity())
                            .load(post.getPostImageLink())
                            .placeholder(R.drawable.esb_post_img_ph)
                            .error(R.drawable.esb_post_img_ph)
                            .fit()
                            .centerInside()
                            .into(contentImage);
                else
                    Picasso.with(getActivity())
                            .load(post.getPostImageLink())
                            .placeholder(R.drawable.esb_post_img_ph)
                            .error(R.drawable.esb_post_img_ph)
                            .fit()
                            .centerCrop()
                            .into(contentImage);
            } else
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_post_img_ph, contentImage);

            // Each count is used both as the plural quantity and as the format argument, then
            // upper-cased and read as HTML; a count of 1 selects the singular form.
            String likeString = getActivity().getResources().
                    getQuantityString(R.plurals.numberOfLikes, post.getNumberOfLikes(), post.getNumberOfLikes());

            String commentString = getActivity().getResources().
                    getQuantityString(R.plurals.numberOfComments, post.getNumberOfComments(), post.getNumberOfComments());

            // Set the likes and comments
            likesCountView.setText(Html.fromHtml(likeString.toUpperCase()));
            commentsCountView.setText(Html.fromHtml(commentString.toUpperCase()));

            // Set the like icon
            if (post.isAlreadyLiked()) {
                // The like and comment icons follow the model's flags, so after a committed like a
                // later resume draws the liked icon again.
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_like, likeImage);
            } else {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_nolike, likeImage);
            }

            // Set the comment icon
            if (post.isAlreadyCommented()) {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_comment, commentImage);
            } else {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_nocomment, commentImage);
            }

            // Set combo likeComment icon
            if (post.getNumberOfComments() > 0 && post.getNumberOfLikes() > 0) {
                // The combo icon shows whether each counter is above zero, giving four states;
                // updateComboIcon uses the same mapping after like taps.
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_ok, comboImage);
            } else if (post.getNumberOfComments() > 0) {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_comment, comboImage);
            } else if (post.getNumberOfLikes() > 0) {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_like, comboImage);
            } else {
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_ko, comboImage);
            }

            // Set the post description
            if (post.getPostDescription() != null && !post.getPostDescription().isEmpty()) {
                // When the description is null or empty the whole description layout is hidden,
                // not just left blank.
                descriptionView.setText(post.getPostDescription());
                descriptionLayout.setVisibility(View.VISIBLE);
            } else
                descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the SocialPostInfoActivity for the given content, opening the section
     * requested by the post action.
     *
     * @param contentId      the content id
     * @param authorId       the author id
     * @param likes          the likes
     * @param comments       the comments
     * @param type           the type
     * @param imageLink      the image link
     * @param authorUsername the author username
     * @param shareTime      the share time
     * @param isAlreadyLiked if the post is already liked
     * @param postAction     the action to take on activity start
     */
    private void startPostInfoActivity(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String imageLink, String authorUsername, long shareTime, boolean isAlreadyLiked, SocialPostFragment.PostAction postAction) {
        // Each post field goes into its own extra, with the content type passed as a serializable
        // enum value.
        Intent intent = new Intent(getActivity(), SocialPostInfoActivity.class);
        intent.putExtra("EXTRA_CONTENT_ID", contentId);
        intent.putExtra("EXTRA_LIKES", likes);
        intent.putExtra("EXTRA_COMMENTS", comments);
        intent.putExtra("EXTRA_CONTENT_TYPE", type);
        intent.putExtra("EXTRA_AUTHOR_IMAGE", imageLink);
        intent.putExtra("EXTRA_AUTHOR_USERNAME", authorUsername);
        intent.putExtra("EXTRA_CONTENT_TIME", shareTime);
        intent.putExtra("EXTRA_ALREADY_LIKED", isAlreadyLiked);
        intent.putExtra("EXTRA_AUTHOR_ID", authorId);

        // One marker extra with the value 0 is added for LIKE, COMMENT or COMMENT_LIST; any other
        // action adds no marker.
        switch (postAction) {
            case LIKE:
                intent.putExtra("EXTRA_TO_LIKE", 0);
                break;

            case COMMENT:
                intent.putExtra("EXTRA_TO_COMMENT", 0);
                break;

            case COMMENT_LIST:
                intent.putExtra("EXTRA_TO_COMMENT_LIST", 0);
                break;
        }

        startActivity(intent);
    }

    /**
     * Update the combo like/comment icon
     *
     * @param post   the post object
     * @param likes the like number to set
     */
    private void updateComboIcon(SocialPost post, int likes) {
        // A negative like count matches neither branch and leaves the icon unchanged; for example,
        // 0 likes with 3 comments shows the comment-only icon.
        if (likes == 0) {
            if (post.getNumberOfComments() == 0)
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_ko, comboImage);
            else if (post.getNumberOfComments() > 0)
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_comment, comboImage);
        } else if (likes > 0) {
            if (post.getNumberOfComments() == 0)
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_like, comboImage);
            else if (post.getNumberOfComments() > 0)
                AppHelpers.setFragmentDrawable(SocialPostDetailFragment.this, R.drawable.esb_social_combo_ok, comboImage);
        }
    }
}
