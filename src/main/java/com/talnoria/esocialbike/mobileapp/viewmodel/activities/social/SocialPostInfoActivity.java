/*
 * Shows a bottom-sheet screen for one social post with a likes page at index 0 and a comments page
 * at index 1, built entirely from the extras of the launching Intent. onCreate builds the pager
 * and tab adapter, chooses the first page and the floating action button's action from which extra
 * is present, and fills the author header. The Intent also serves as live state: after each
 * successful server call the like count, comment count and liked flag are written back into it,
 * and the tab titles are rebuilt from those values. Comment work runs through the registered
 * SocialPostInfoActivityListener objects, which receive edit-mode, send and list-refresh events,
 * while this class receives the SocialCommentListener callbacks that trigger server requests.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.interfaces.social.SocialCommentListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.PostInfoTabAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.pager.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

import app.util.AppHelpers;

public class SocialPostInfoActivity extends BaseActivity implements SocialCommentListener {

    /**
     * Intent extra keys read in onCreate. EXTRA_COMMENTS, EXTRA_LIKES, EXTRA_ALREADY_LIKED and
     * EXTRA_TO_COMMENT are later rewritten or removed on the same Intent. EXTRA_TO_LIKE,
     * EXTRA_TO_COMMENT_LIST and EXTRA_TO_COMMENT are tested only with hasExtra, so their values
     * never matter, only their presence.
     */
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_COMMENTS = "EXTRA_COMMENTS";
    public static final String EXTRA_LIKES = "EXTRA_LIKES";
    public static final String EXTRA_ALREADY_LIKED = "EXTRA_ALREADY_LIKED";
    public static final String EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE";
    public static final String EXTRA_CONTENT_TIME = "EXTRA_CONTENT_TIME";
    public static final String EXTRA_TO_LIKE = "EXTRA_TO_LIKE";
    public static final String EXTRA_TO_COMMENT = "EXTRA_TO_COMMENT";
    public static final String EXTRA_TO_COMMENT_LIST = "EXTRA_TO_COMMENT_LIST";
    public static final String EXTRA_AUTHOR_USERNAME = "EXTRA_AUTHOR_USERNAME";
    public static final String EXTRA_AUTHOR_IMAGE = "EXTRA_AUTHOR_IMAGE";
    public static final String EXTRA_AUTHOR_ID = "EXTRA_AUTHOR_ID";
    /**
     * Bundle key for the selected tab index, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    public static String POSITION = "POSITION";

    private PostInfoTabAdapter tabAdapter;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private FloatingActionButton fab;
    /**
     * Receivers of send, edit-mode and list-refresh events. Being a HashSet, adding the same
     * listener twice registers it once, the notification order is unspecified, and every loop
     * skips null entries.
     */
    private Set<SocialPostInfoActivityListener> listeners = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make the status bar transparent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check; older devices
            // keep the default status bar.
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_post_info_bottom_sheet);

        // Tapping the area around the sheet closes the screen, the same way the back button does.
        findViewById(R.id.touch_outside).setOnClickListener(this::onTouchOutsideClicked);
        fab = findViewById(R.id.fab);

        // Prevent the click event from propagating to parent views.
        findViewById(R.id.bottom_sheet).setOnClickListener(null);

        // ViewPager
        viewPager = findViewById(R.id.viewpager);
        // The counts default to 0 when the extras are missing and only seed the first tab titles;
        // later changes go through setTabTitle. The adapter also learns whether the screen was
        // opened to write a comment.
        tabAdapter = new PostInfoTabAdapter(getFragmentManager(),
                this,
                getIntent().hasExtra(EXTRA_TO_COMMENT),
                getIntent().getIntExtra(EXTRA_COMMENTS, 0),
                getIntent().getIntExtra(EXTRA_LIKES, 0),
                getIntent().getStringExtra(EXTRA_CONTENT_ID));
        viewPager.setAdapter(tabAdapter);

        // Sliding tabs
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager, because that call creates the tabs whose custom views
        // are replaced here.
        refreshTabViews();

        // Keeps the FAB in step with the visible page: page 0 toggles the like, page 1 starts a
        // new comment. Any other position leaves the FAB unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        updateFabForLikeState();
                        break;
                    case 1:
                        fab.setImageDrawable(ContextCompat.getDrawable(SocialPostInfoActivity.this, R.drawable.esb_social_comment_white));
                        // An empty text with a null id means a new comment rather than an edit of
                        // an existing one.
                        fab.setOnClickListener(clickedView -> startEditMode("", null));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Decide which tab and which FAB state to show.
        if (getIntent().hasExtra(EXTRA_TO_LIKE)) {
            viewPager.setCurrentItem(0);
            updateFabForLikeState();
        }
        else if (getIntent().hasExtra(EXTRA_TO_COMMENT_LIST)) {
            viewPager.setCurrentItem(1);
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_social_comment_white));
            fab.setOnClickListener(clickedView -> startEditMode("", null));
        }
        else if(getIntent().hasExtra(EXTRA_TO_COMMENT)) {
            // Opening straight to a comment skips startEditMode: the FAB already sends, and
            // tapping it asks the listeners to submit what they hold.
            viewPager.setCurrentItem(1);
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_fab_send));
            fab.setOnClickListener(clickedView -> notifySendComment());
        }

        TextView contentTitle = findViewById(R.id.content_title);
        TextView contentTime = findViewById(R.id.content_time);

        String userName = getIntent().getStringExtra(EXTRA_AUTHOR_USERNAME);
        String subTitle = "";

        // A missing extra or a type outside the three handled cases leaves the label empty, so the
        // title shows only the user name.
        SocialContentBean.ContentType contentType = (SocialContentBean.ContentType)getIntent().getSerializableExtra(EXTRA_CONTENT_TYPE);
        if (contentType != null) {
            switch (contentType) {
                case ACHIEVEMENT:
                    subTitle = getString(R.string.post_label_achievement);
                    break;
                case ROUTE:
                    subTitle = getString(R.string.post_label_route);
                    break;
                case BIKE:
                    subTitle = getString(R.string.post_label_new_bike);
                    break;
            }
        }
        subTitle = AppHelpers.concatStrings(" ", subTitle);
        // Renders the user name and the type label into the title view, each with its own font
        // resource at size 15.
        UserInterfaceHelper.combineMultipleStringWithSize(this, userName, subTitle,
                R.string.font_path_medium, R.string.font_path_light, 15, 15,
                contentTitle);

        // A missing time extra is passed to DateHelper as 0.
        contentTime.setText(DateHelper.calculateTimeForPost(this, getIntent().getLongExtra(EXTRA_CONTENT_TIME, 0)));

        // Load author image
        ImageView authorImage = findViewById(R.id.author_image);
        String imageLink = getIntent().getStringExtra(EXTRA_AUTHOR_IMAGE);
        // A null or empty link shows the placeholder with no request. Otherwise Picasso shows the
        // placeholder while loading and on error, crops the image to a circle with a 2 dp border
        // and sizes it to the thirty_six_dp dimension.
        if(imageLink != null && !imageLink.isEmpty())
        {
            Picasso.with(this)
                    .load(imageLink)
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation(
                            true, UserInterfaceHelper.fromDpToPx(this, 2),
                            ContextCompat.getColor(this, R.color.roundedImageBorderColor)))
                    .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                    .centerCrop()
                    .into(authorImage);
        }
        else
        {
            authorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_photo_placeholder));
        }

        // The author id is read when the image is tapped, not at creation. openAuthorProfile calls
        // equals on it, so EXTRA_AUTHOR_ID has to be present.
        authorImage.setOnClickListener(view -> openAuthorProfile(getIntent().getStringExtra(EXTRA_AUTHOR_ID)));
    }

    /**
     * Add a SocialPostInfoActivityListener to the set of listeners
     * @param listener to add
     */
    public void addSocialPostInfoActivityListener(SocialPostInfoActivityListener listener) {this.listeners.add(listener);}

    /**
     * Notify all listeners that it is time to handle onSendComment() event
     */
    private void notifySendComment() {
        // Carries no text; each listener is expected to submit whatever comment it currently
        // holds.
        for(SocialPostInfoActivityListener listener : listeners) {
            if(listener!=null) {
                listener.onSendComment();
            }
        }
    }

    /**
     * Notify all listeners that it is time to handle onUpdateList() event
     */
    private static void notifyUpdateList(SocialPostInfoActivity activity) {
        // Static and given the activity explicitly so the anonymous response callbacks can pass
        // SocialPostInfoActivity.this.
        for(SocialPostInfoActivityListener listener : activity.listeners) {
            if(listener!=null) {
                listener.onUpdateList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition(0, 0) after finish suppresses the exit animation, so the sheet
        // disappears at once.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Handle a click on an outside area of the bottom sheet as an exit event.
     */
    public void onTouchOutsideClicked(View view) {
        // Uses the same finish and no-animation exit as onBackPressed.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The selected tab index is saved so that a recreated screen returns to the same page
        // instead of the one chosen from the extras.
        savedInstanceState.putInt(POSITION, tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the restored page overrides the page picked from the Intent. A
        // changed page fires onPageSelected, which resets the FAB to match.
        viewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
    }

    /**
     * This activity uses no OnDispatchActivityEventListener.
     */
    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() { return null; }

    @Override
    public void onDeleteComment(String commentId) {
        // Without a connection only a toast appears and no request is sent. Server errors on
        // delete show no message.
        if(ConnectionHelper.isConnected(this)){

            SocialLogic socialLogic = new SocialLogic();
            VolleyResponseListener listener = new VolleyResponseListener() {
                @Override
                public void onResponseError(String idConnection, int errorCode) { }

                @Override
                public void onResponseParsed(String idConnection, Object result) { }

                @Override
                public void onResponseSuccess(String idConnection, String resultMessage) {
                    // On success the listeners reload their lists and the stored count drops by
                    // one, e.g. 5 becomes 4, and the comments tab title is rebuilt from the new
                    // value.
                    notifyUpdateList(SocialPostInfoActivity.this);
                    getIntent().putExtra(EXTRA_COMMENTS, getIntent().getIntExtra(EXTRA_COMMENTS, 0) - 1);
                    tabAdapter.setTabTitle(1, getIntent().getIntExtra(EXTRA_COMMENTS, 0));
                    refreshTabViews();
                }
            };
            socialLogic.deleteComment(commentId, listener);
        }
        else
        {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEditComment(String commentId, String commentContent) {
        if (ConnectionHelper.isConnected(this)) {
            // Editing needs a connection; the existing text and id are handed to the listeners to
            // pre-fill the editor.
            startEditMode(commentContent, commentId);
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null commentId starts a new comment and a non-null one edits that comment; the value
     * travels to the listeners and later comes back through onSendComment. The FAB switches to
     * send in both cases.
     */
    private void startEditMode(String commentContent, @Nullable String commentId) {
        // Change FAB icon and related onClickListener.
        fab.setImageDrawable(ContextCompat.getDrawable(SocialPostInfoActivity.this, R.drawable.esb_fab_send));
        fab.setOnClickListener(clickedView -> notifySendComment());

        // Propagate the pre-filled comment text and the id of the comment to the listeners.
        for(SocialPostInfoActivityListener listener : listeners) {
            if(listener != null) {
                listener.onEnterInEditMode(commentContent, commentId);
            }
        }
    }

    /**
     * Disable tab layout and viewpager swiping.
     */
    @Override
    public void onEditModeEnabled() {
        // Locks page switching while a comment is being written. In this class only onUndoComment
        // unlocks it again.
        setTabInteractionEnabled(tabLayout, false);
    }

    /**
     * Enable/disable tab layout and viewpager swiping.
     * @param tabLayout the TabLayout to set interaction on
     * @param enabled true for enabling, false for disabling
     */
    private void setTabInteractionEnabled(TabLayout tabLayout, boolean enabled) {
        // Relies on the TabLayout's first child being the LinearLayout strip that holds one view
        // per tab. A touch listener that returns true consumes the event, so with enabled false
        // every tab ignores taps; with true the touch passes on to normal handling.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for(int index = 0; index < tabStrip.getChildCount(); index++)
        {
            tabStrip.getChildAt(index).setOnTouchListener((v, m) -> !enabled);
        }

        // Swiping is blocked separately, because the tab touch listeners do not stop the pager
        // from being swiped.
        viewPager.setSwipeAllowed(enabled);
    }

    @Override
    public void onSendComment(String commentContent, String commentId) {
        // Empty text is dropped silently, before the connection check, so no toast appears.
        if(commentContent.isEmpty())
        {
            return;
        }

        if(ConnectionHelper.isConnected(this))
        {
            // A null id posts a new comment on this post's content id; a non-null id edits that
            // comment.
            if (commentId == null) {
                SocialLogic socialLogic = new SocialLogic();
                VolleyResponseListener listener = new VolleyResponseListener() {
                    @Override
                    public void onResponseError(String idConnection, int errorCode) {
                        Toast.makeText(SocialPostInfoActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseParsed(String idConnection, Object result) {}

                    @Override
                    public void onResponseSuccess(String idConnection, String resultMessage) {
                        notifyUpdateList(SocialPostInfoActivity.this);
                        // On success the comment count rises by one, e.g. 4 becomes 5. Removing
                        // EXTRA_TO_COMMENT makes hasExtra false for it from then on.
                        getIntent().putExtra(EXTRA_COMMENTS, getIntent().getIntExtra(EXTRA_COMMENTS, 0) + 1);
                        getIntent().removeExtra(EXTRA_TO_COMMENT);
                        tabAdapter.setTabTitle(1, getIntent().getIntExtra(EXTRA_COMMENTS, 0));
                        refreshTabViews();
                    }
                };

                socialLogic.putComment(commentContent, getIntent().getStringExtra(EXTRA_CONTENT_ID), listener);
            }
            else
            {
                SocialLogic socialLogic = new SocialLogic();
                VolleyResponseListener listener = new VolleyResponseListener() {
                    @Override
                    public void onResponseError(String idConnection, int errorCode) {
                        Toast.makeText(SocialPostInfoActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseParsed(String idConnection, Object result) {}

                    @Override
                    public void onResponseSuccess(String idConnection, String resultMessage) {
                        notifyUpdateList(SocialPostInfoActivity.this);
                        // An edit leaves the count unchanged; the same value is written back and
                        // the title is still rebuilt so the tab views are refreshed.
                        getIntent().putExtra(EXTRA_COMMENTS, getIntent().getIntExtra(EXTRA_COMMENTS, 0));
                        tabAdapter.setTabTitle(1, getIntent().getIntExtra(EXTRA_COMMENTS, 0));
                        refreshTabViews();
                    }
                };

                socialLogic.editComment(commentContent, commentId, listener);
            }
        }
        else
        {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUndoComment() {
        // Undo acts only on the comments page: it restores the new-comment FAB and unlocks the
        // tabs. On the likes page nothing changes.
        if (viewPager.getCurrentItem() == 1) {
            fab.setImageDrawable(ContextCompat.getDrawable(SocialPostInfoActivity.this, R.drawable.esb_social_comment_white));
            fab.setOnClickListener(clickedView -> startEditMode("", null));

            setTabInteractionEnabled(tabLayout, true);
        }
    }

    private void updateFabForLikeState() {
        // A missing flag counts as not liked, so the FAB then offers to like.
        boolean alreadyLiked = getIntent().getBooleanExtra(EXTRA_ALREADY_LIKED, false);

        if (alreadyLiked) {
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_social_like_white));
            fab.setOnClickListener(clickedView -> toggleLike(false));
        }
        else {
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_social_nolike_white));
            fab.setOnClickListener(clickedView -> toggleLike(true));
        }
    }

    /**
     * newLikeState true requests a like and false an unlike. The FAB, count and flag change only
     * after the server confirms; on an error or with no connection they stay as they were, and
     * server errors show no message.
     */
    private void toggleLike(boolean newLikeState) {
        if (ConnectionHelper.isConnected(this)) {

            SocialLogic socialLogic = new SocialLogic();
            VolleyResponseListener listener = new VolleyResponseListener() {
                @Override
                public void onResponseError(String idConnection, int errorCode) {}

                @Override
                public void onResponseParsed(String idConnection, Object result) {}

                @Override
                public void onResponseSuccess(String idConnection, String resultMessage) {
                    if(newLikeState){
                        fab.setImageDrawable(ContextCompat.getDrawable(SocialPostInfoActivity.this, R.drawable.esb_social_like_white));
                        fab.setOnClickListener(clickedView -> toggleLike(false));

                        // For example, 3 likes become 4 on a like, and 4 become 3 on an unlike.
                        getIntent().putExtra(EXTRA_LIKES, (getIntent().getIntExtra(EXTRA_LIKES, 0) + 1));
                    }
                    else {
                        fab.setImageDrawable(ContextCompat.getDrawable(SocialPostInfoActivity.this, R.drawable.esb_social_nolike_white));

                        getIntent().putExtra(EXTRA_LIKES, (getIntent().getIntExtra(EXTRA_LIKES, 0) - 1));
                        fab.setOnClickListener(clickedView -> toggleLike(true));
                    }

                    // Storing the new flag keeps updateFabForLikeState correct when the user
                    // returns to the likes page later.
                    getIntent().putExtra(EXTRA_ALREADY_LIKED, newLikeState);
                    tabAdapter.setTabTitle(0, getIntent().getIntExtra(EXTRA_LIKES, 0));
                    refreshTabViews();
                    notifyUpdateList(SocialPostInfoActivity.this);
                }
            };

            // The request is sent with the id from AppHelpers.getUserId(), the post's content id
            // and the target state.
            socialLogic.setLike(AppHelpers.getUserId(),
                    getIntent().getStringExtra(EXTRA_CONTENT_ID),
                    newLikeState, listener);
        }
        else
        {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every tab from the adapter so that titles changed through setTabTitle become
     * visible. Each custom view is cleared before the new one from getTabView is set.
     */
    private void refreshTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(null);
                tab.setCustomView(tabAdapter.getTabView(i));
            }
        }
    }

    private void openAuthorProfile(String authorId) {
        // Reading the active user requires UserSingleton to hold a user, because getUserId is
        // called on the result directly.
        String activeUserId = UserSingleton.get().getUser().getUserId();

        // The current user is the author
        if (authorId.equals(activeUserId)) {
            // The user's own profile opens locally with back navigation enabled, without any
            // network check.
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("EXTRA_SHOULD_ENABLE_BACK", true);
            startActivity(intent);

            return;
        }

        // Another author's profile is fetched first; without a connection only a toast on the
        // application context is shown.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            PersonalPageLogic personalPageLogic = new PersonalPageLogic();
            VolleyResponseListener listener = new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String connectionId, String serverResponse) {
                }

                @Override
                public void onResponseError(String connectionId, int serverResponse) {
                    Toast.makeText(SocialPostInfoActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String connectionId, Object responseBodyObject) {
                    // Navigation happens in onResponseParsed rather than onResponseSuccess, since
                    // only this callback carries the parsed User.
                    User user = (User) responseBodyObject;

                    Intent intent = new Intent(SocialPostInfoActivity.this, ProfileOtherActivity.class);
                    intent.putExtra("EXTRA_NAME", user.getUsernameToShow());
                    intent.putExtra("EXTRA_IMAGE_URL", user.getUrlProfileImage());
                    intent.putExtra("EXTRA_USER_ID", user.getUserId());
                    // Bike extras are added only when the user has a current bike, so otherwise
                    // they are absent from the Intent.
                    if (user.getCurrentBikeLite() != null) {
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
                    // The pending flag is added only when known; a null leaves the extra absent
                    // rather than false.
                    if (user.isPending() != null)
                        intent.putExtra("EXTRA_REQUEST_PENDING", user.isPending());
                    startActivity(intent);
                }
            };

            // Load the author's personal page
            personalPageLogic.getPersonalPage(authorId, true, listener);
        }
        else {
            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }
}
