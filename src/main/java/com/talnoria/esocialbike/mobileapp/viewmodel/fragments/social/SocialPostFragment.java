/*
 * Shows the signed-in user's following and follower counts from UserSingleton above a paged list
 * of posts that SocialLogic.getContentList fetches and SocialPostAdapter renders in a
 * RecyclerView. onCreateView must build the views before onResume calls bindUI, which fills the
 * counts and calls refreshPostList, which either shows the private-profile layout or calls
 * loadPosts. Pull-to-refresh and load-more gestures, and a hosting ProfileActivity through the
 * listener registered in onAttach, reach the same onRefresh and onLoadMore entry points. The posts
 * list, nextPage and pageLimit are shared paging state that each load rewrites. Taps on a post
 * open SocialPostInfoActivity through openPostInfo.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.interfaces.social.SocialRefreshContentListListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialPost;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialPostAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} that shows user followers and following numbers.
 */
public class SocialPostFragment extends Fragment implements SocialRefreshContentListListener {

    public static final String TAG = SocialPostFragment.class.getSimpleName();

    /**
     * Assigned in onCreate only when a user is signed in; it stays null otherwise and is passed as
     * is to every getContentList request.
     */
    protected String authorId;

    private TextView followingCountText;
    private TextView followersCountText;
    private View followingLayout;
    private View followersLayout;
    private RecyclerView postRecyclerView;
    private SocialPostAdapter postAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and filled in place and
     * then followed by notifyDataSetChanged rather than replaced.
     */
    private List<SocialPost> posts;
    private ImageView serverErrorImage;
    private ImageView noResultImage;
    /**
     * Rewritten after each non-empty reply to the loaded count plus one, so 20 loaded posts give
     * 21.
     */
    private int nextPage;
    /**
     * Loaded from preferences in onCreate with a floor of 20, then set to nextPage + 20 after each
     * non-empty reply, so it grows with the list: 20 loaded posts give 41.
     */
    private int pageLimit;
    private View privateProfileLayout;
    protected boolean isPrivateProfile;
    protected boolean enableProfileNavigation;
    /**
     * Refresh and load-more flags default to false and are read in onCreateView, so changing them
     * afterwards does not reconfigure the refresh layout.
     */
    protected boolean enableRefresh;
    protected boolean enableLoadMore;
    /**
     * Not assigned in this class, so it stays false unless set elsewhere; together with
     * isPrivateProfile it decides whether posts are hidden.
     */
    protected boolean youAreFollowing;
    private SmartRefreshLayout refreshLayout;

    public SocialPostFragment() {
        posts = new ArrayList<>();
        nextPage = 1;
        pageLimit = 20; // default -> could be changed later
    }

    public static SocialPostFragment newInstance() {
        return new SocialPostFragment();
    }

    /**
     * Shared action for requesting post information
     *
     * @param contentId   content ID
     * @param authorId    author ID
     * @param likes       number of likes
     * @param comments    number of comments
     * @param type        content type
     * @param authImg     author image
     * @param authorname  author username
     * @param contentTime time of share
     * @param alreadyLike already liked by the user flag
     * @param action      action to be taken
     */
    private static void openPostInfo(final SocialPostFragment caller, final String contentId, final String authorId,
                                     final int likes, final int comments, final SocialContentBean.ContentType type,
                                     final String authImg, final String authorname, final long contentTime,
                                     final boolean alreadyLike, final PostAction action) {
        // Packs every post detail the adapter reports into extras so the info screen can open
        // without refetching them.
        final Intent postIntent = new Intent(caller.getActivity(), SocialPostInfoActivity.class);
        postIntent.putExtra("EXTRA_CONTENT_ID", contentId);
        postIntent.putExtra("EXTRA_LIKES", likes);
        postIntent.putExtra("EXTRA_COMMENTS", comments);
        postIntent.putExtra("EXTRA_CONTENT_TYPE", type);
        postIntent.putExtra("EXTRA_AUTHOR_IMAGE", authImg);
        postIntent.putExtra("EXTRA_AUTHOR_USERNAME", authorname);
        postIntent.putExtra("EXTRA_CONTENT_TIME", contentTime);
        postIntent.putExtra("EXTRA_ALREADY_LIKED", alreadyLike);
        postIntent.putExtra("EXTRA_AUTHOR_ID", authorId);

        // Only the key differs between actions; each gets a marker extra with value 0, and any
        // other action adds none.
        switch (action) {
            case LIKE:
                postIntent.putExtra("EXTRA_TO_LIKE", 0);
                break;
            case COMMENT_LIST:
                postIntent.putExtra("EXTRA_TO_COMMENT_LIST", 0);
                break;
            case COMMENT:
                postIntent.putExtra("EXTRA_TO_COMMENT", 0);
                break;
            default:
                break;
        }

        caller.startActivity(postIntent);
    }

    /**
     * Reads the counts from the in-memory user on every call, falling back to the not-available
     * text when the user or a count is null.
     */
    protected void bindUI() {

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowing() != null) {
            followingCountText.setText(String.valueOf(UserSingleton.get().getUser().getFollowing()));
        } else {
            followingCountText.setText(R.string.not_available);
        }

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowers() != null) {
            followersCountText.setText(String.valueOf(UserSingleton.get().getUser().getFollowers()));
        } else {
            followersCountText.setText(R.string.not_available);
        }

        // Runs on each onResume, so returning to the fragment always restarts the list from page
        // 1.
        refreshPostList();
    }

    /**
     * On API levels where the framework's onAttach(Context) forwards to onAttach(Activity), the
     * listener is registered twice with the same instance, which leaves the same registration.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof ProfileActivity) {
            ((ProfileActivity) context).setSocialRefreshContentListListener(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (UserSingleton.get().getUser() != null) {
            authorId = AppHelpers.getUserId();
        }
        // The last saved post count becomes the first request size, so the list reloads as many
        // posts as were shown before: a saved 45 gives 45, a saved 8 is raised to 20.
        pageLimit = SharedPreferenceManager.get().getInt(getNumOfPostKey(), 20);
        if (pageLimit < 20) { // to retrieve at least 1 page
            pageLimit = 20;
        }

        // onCreate runs before onCreateView builds the adapter, so a subclass that needs different
        // values must set these after calling super.onCreate.
        enableProfileNavigation = true;
        isPrivateProfile = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_social_post, container, false);

        View header = rootView.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);

        followingCountText = (TextView) rootView.findViewById(R.id.following_user);
        followersCountText = (TextView) rootView.findViewById(R.id.follower_user);
        followingLayout = rootView.findViewById(R.id.following_layout);
        followersLayout = rootView.findViewById(R.id.follower_layout);

        postRecyclerView = (RecyclerView) rootView.findViewById(R.id.social_post);
        postRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        postRecyclerView.setLayoutManager(layoutManager);


        // Comment, like-list and comment taps differ only in the PostAction passed to
        // openPostInfo.
        postAdapter = new SocialPostAdapter(posts, enableProfileNavigation, getActivity(), new SocialPostAdapter.OnItemClickListener() {
            @Override
            public void onCommentListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String authImg, long contentTime, boolean alreadyLike, String authorname) {
                openPostInfo(SocialPostFragment.this, contentId, authorId, likes, comments, type, authImg, authorname, contentTime, alreadyLike, PostAction.COMMENT_LIST);
            }

            @Override
            public void onLikeClick(String contentId, boolean like, final SocialPostAdapter.LikeCallback callback) {
                // The adapter's callback gets false when offline or when the request fails and
                // true on success; parsed responses are ignored.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    SocialLogic logic = new SocialLogic();
                    logic.setLike(AppHelpers.getUserId(), contentId, like, new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String message, int errorType) {
                            callback.onLikeResponseReceived(false);
                        }

                        @Override
                        public void onResponseParsed(String message, Object object) {

                        }

                        @Override
                        public void onResponseSuccess(String message, String id) {
                            callback.onLikeResponseReceived(true);
                        }
                    });
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                    callback.onLikeResponseReceived(false);
                }
            }

            @Override
            public void onLikeListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String authImg, long contentTime, boolean alreadyLike, String authorname) {
                openPostInfo(SocialPostFragment.this, contentId, authorId, likes, comments, type, authImg, authorname, contentTime, alreadyLike, PostAction.LIKE);
            }

            @Override
            public void onCommentClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType type, String authImg, long contentTime, boolean alreadyLike, String authorname) {
                openPostInfo(SocialPostFragment.this, contentId, authorId, likes, comments, type, authImg, authorname, contentTime, alreadyLike, PostAction.COMMENT);
            }
        });
        postRecyclerView.setAdapter(postAdapter);

        // The click can arrive after the fragment has left its activity, so a null activity ends
        // the handler before any intent is built.
        followingLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }

            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

                Intent followingIntent = new Intent(getActivity(), SocialFollowActivity.class);
                followingIntent.putExtra("EXTRA_FOLLOWING", true);
                getActivity().startActivity(followingIntent);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        });

        followersLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }

            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

                Intent followersIntent = new Intent(getActivity(), SocialFollowActivity.class);
                followersIntent.putExtra("EXTRA_FOLLOWERS", true);
                getActivity().startActivity(followersIntent);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        });

        serverErrorImage = (ImageView) rootView.findViewById(R.id.server_error);
        noResultImage = (ImageView) rootView.findViewById(R.id.no_result_error);
        privateProfileLayout = rootView.findViewById(R.id.private_profile_layout);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(rootView.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(enableLoadMore);
        refreshLayout.setEnableRefresh(enableRefresh);
        // Both indicators are closed after 500 ms regardless of whether the request has answered,
        // since loadPosts reports nothing back here.
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                onLoadMore();
                refreshlayout.finishLoadmore(500);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                SocialPostFragment.this.onRefresh();
                refreshlayout.finishRefresh(500);
            }
        });
        refreshLayout.setEnableHeaderTranslationContent(false);

        // Pull-to-refresh is allowed only when item 0 or 1 is the first fully visible row; when no
        // row is fully visible the position is -1, which also enables it.
        postRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (refreshLayout != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    refreshLayout.setEnableRefresh(pos <= 1);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onLoadMore() {
        loadPosts(false);
    }

    /**
     * Unlike refreshPostList, this skips the private-profile check before requesting; the floor
     * only raises a limit below 20 and keeps a grown limit as it is.
     */
    @Override
    public void onRefresh() {
        posts.clear();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        nextPage = 1;
        if (pageLimit < 20) {
            pageLimit = 20;
        }

        loadPosts(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        bindUI();
    }

    /**
     * Empties the list on screen before the request is sent, so an error or empty reply leaves no
     * stale posts behind.
     */
    protected void refreshPostList() {
        posts.clear();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        nextPage = 1;

        if (isPrivateProfile && !youAreFollowing) {
            showPrivateProfile();
        } else {
            privateProfileLayout.setVisibility(View.GONE);
            serverErrorImage.setVisibility(View.GONE);

            loadPosts(true);
        }
    }

    /**
     * Loads the user posts
     *
     * @param reset clear the current posts before adding the received ones
     */
    private void loadPosts(final boolean reset) {
        // Offline or failing requests show the server-error image only when no posts are
        // displayed, so an existing list stays visible on a failed load-more.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            SocialLogic logic = new SocialLogic();
            logic.getContentList(authorId, nextPage, pageLimit, new VolleyResponseListener() {
                @Override
                public void onResponseError(String message, int errorType) {
                    if (posts.isEmpty()) {
                        serverErrorImage.setVisibility(View.VISIBLE);
                        postRecyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResponseParsed(String message, Object object) {
                    // Privacy is checked again when the reply arrives, so posts are never added
                    // for a private profile that is not followed.
                    if (isPrivateProfile && !youAreFollowing) {
                        showPrivateProfile();
                    } else {
                        // Clearing again at reply time keeps only this reply's posts, even if
                        // other posts were added after the request was sent.
                        if (reset) {
                            posts.clear();
                        }

                        SocialContentListResponse response = (SocialContentListResponse) object;
                        if (!response.getSocialContentBeanList().isEmpty()) {
                            for (SocialContentBean currentSocialContentBean : response.getSocialContentBeanList()) {

                                String name = currentSocialContentBean.getFirstName();

                                // A null or empty surname leaves the first name alone; otherwise
                                // the surname is appended after a separator built from a single
                                // space.
                                if (currentSocialContentBean.getSurname() != null && !currentSocialContentBean.getSurname().isEmpty()) {
                                    name = name.concat(AppHelpers.newBuilderFrom(" ").append(currentSocialContentBean.getSurname()).toString());
                                }

                                SocialPost post = new SocialPost(currentSocialContentBean.getContentId(), currentSocialContentBean.getAuthorId(),
                                        currentSocialContentBean.getImageLink(), name,
                                        currentSocialContentBean.getContentDescription(), currentSocialContentBean.getContentImageLink(),
                                        currentSocialContentBean.getComments(), currentSocialContentBean.getLikes(),
                                        currentSocialContentBean.isLike(), currentSocialContentBean.isComment(),
                                        currentSocialContentBean.getShareTime(), currentSocialContentBean.getContentType());
                                posts.add(post);
                            }

                            // Paging is derived from the total loaded rather than the reply size:
                            // 20 posts then 15 more give nextPage 36 and pageLimit 56.
                            nextPage = posts.size() + 1;
                            pageLimit = nextPage + 20;
                            // Saves the total count under the subclass-overridable key so the next
                            // onCreate requests that many posts at once.
                            SharedPreferenceManager.get().save(getNumOfPostKey(), posts.size());

                            postRecyclerView.setVisibility(View.VISIBLE);
                            serverErrorImage.setVisibility(View.GONE);
                            noResultImage.setVisibility(View.GONE);
                        } else if (posts.isEmpty()) {
                            noResultImage.setVisibility(View.VISIBLE);
                            postRecyclerView.setVisibility(View.GONE);
                        }

                        // Runs for empty replies too, so the adapter always matches the list after
                        // a reset.
                        postAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponseSuccess(String message, String info) {
                    // Nothing to implement here
                }
            });
        } else {
            // Offline, no request is sent and the paging state stays unchanged, so a later load
            // retries the same page.
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            if (posts.isEmpty()) {
                serverErrorImage.setVisibility(View.VISIBLE);
                postRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every other state view so only the private-profile notice remains.
     */
    private void showPrivateProfile() {
        privateProfileLayout.setVisibility(View.VISIBLE);
        serverErrorImage.setVisibility(View.GONE);
        noResultImage.setVisibility(View.GONE);
        postRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProfileActivity) {
            ((ProfileActivity) activity).setSocialRefreshContentListListener(this);
        }

    }

    /**
     * Subclasses can return another key so each list keeps its own saved post count.
     */
    @NonNull
    protected String getNumOfPostKey() {
        return "NUMBER_OF_POSTS";
    }

    /**
     * Enumerative to handle post actions
     */
    enum PostAction {
        /**
         * Selects which marker extra openPostInfo adds to the post-info intent.
         */
        LIKE, COMMENT_LIST, COMMENT
    }

}
