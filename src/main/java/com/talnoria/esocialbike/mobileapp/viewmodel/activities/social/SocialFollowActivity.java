/*
 * Shows the followers or following list of a user inside a FollowFragment, with a search box and
 * pull-to-refresh. The user is the signed-in one unless EXTRA_USER_ID names another. Each load
 * goes through loadFollows, which asks SocialLogic for a page and hands the users to the fragment.
 * nextPage, pageSize and loadedCount are shared between loads and are reset on resume and on
 * refresh. A refresh result is applied only after the refresh header finishes, by a one-shot
 * listener. A notification intent can approve or deny a follow request on creation, and back
 * navigation replays intents from BackStackManager.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow.FollowFragment;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.squareup.picasso.Picasso;

import java.util.EmptyStackException;

import app.util.AppHelpers;

public class SocialFollowActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, SocialSearchResultFragment.OnListFragmentInteractionListener {

    public static final String EXTRA_FOLLOWING = "EXTRA_FOLLOWING";
    public static final String EXTRA_FOLLOWERS = "EXTRA_FOLLOWERS";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    /**
     * Set by a follow-request notification together with a CONFIRM or DENY action; read only in
     * onCreate.
     */
    public static final String NOTIFICATION_REQUEST_USER_ID = "NOTIFICATION_REQUEST_USER_ID";
    private EditText searchEditText;
    private RefreshLayout refreshLayout;
    /**
     * Paging state: nextPage is sent as the page argument and kept one above loadedCount, the
     * number of users received since the last reset, while pageSize grows with each applied load
     * (see loadFollows).
     */
    int nextPage = 1;
    private int pageSize = 20;
    int loadedCount = 0;

    @Override
    protected Fragment createFragment(int position) {
        // Without EXTRA_USER_ID the list belongs to the signed-in user, matching the id choice in
        // loadFollows.
        boolean isOwnProfile = !getIntent().hasExtra(EXTRA_USER_ID);
        // Here EXTRA_FOLLOWING is read as a boolean value, while onCreate and loadFollows only
        // test whether the extra is present.
        return FollowFragment.newInstance(1, getIntent().getBooleanExtra(SocialFollowActivity.EXTRA_FOLLOWING, false), isOwnProfile);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_follow_layout;
    }

    @Override
    public void onListFragmentInteraction(Object item) {

    }

    @Override
    protected String getFragmentTag(int position) {
        return FollowFragment.TAG;
    }

    @Override
    public void onRefreshList() {

    }

    @Override
    public void enableRefreshLayout(boolean enable) {
        // refreshLayout is assigned in onCreate only after super.onCreate, so calls arriving
        // before then are ignored.
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(enable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the popped intent ends this screen unless the same
        // intent is still further down the stack. The new top intent, if any, is then started with
        // the back animations.
        BackStackManager backStackManager = BackStackManager.getInstance();
        try {
            Intent i2 = backStackManager.popFromNavigationBackStack();
            if (i2 != null) {
                if (!backStackManager.contains(i2))
                    finish();
            }
            if (backStackManager.get(backStackManager.size() - 1) != null) {
                startActivity(backStackManager.get(backStackManager.size() - 1));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        } catch (EmptyStackException e) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EXTRA_FOLLOWERS wins if both extras are present; with neither, the toolbar title is left
        // unchanged.
        if(getIntent().hasExtra(EXTRA_FOLLOWERS)) {
            setToolbarTitle(getString(R.string.social_followers));
        } else if(getIntent().hasExtra(EXTRA_FOLLOWING)) {
            setToolbarTitle(getString(R.string.social_following));

        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEditText = (EditText)findViewById(R.id.search_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke is passed to the current FollowFragment's filter, and this
                // activity sends no request for it.
                if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment)
                    ((FollowFragment) mCurrentFragment).filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);

        // Load-more and refresh both go through loadFollows; only refresh resets the paging state
        // first.
        refreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load more items
                loadFollows(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh
                if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    // Paging starts over, but a pageSize grown by earlier loads is kept; the check
                    // only raises it to the default of 20.
                    nextPage = 1;
                    loadedCount = 0;
                    if(pageSize < 20) {
                        pageSize = 20;
                    }
                    loadFollows(true);
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    // Without a connection the spinner is stopped at once, so the header does not
                    // stay open.
                    refreshLayout.finishRefresh();
                }

            }
        });

        if(getIntent().hasExtra(NOTIFICATION_REQUEST_USER_ID)) {
            // A CONFIRM action approves and a DENY action rejects the follow request from the user
            // in the extra; any other action does nothing.
            switch (getIntent().getAction()) {
                case "CONFIRM":
                    String userId = getIntent().getStringExtra(NOTIFICATION_REQUEST_USER_ID);
                    new UserLogic().followApproval(userId, Boolean.TRUE, new FollowApprovalListener(this));
                    break;
                case "DENY":
                    String userId2 = getIntent().getStringExtra(NOTIFICATION_REQUEST_USER_ID);
                    new UserLogic().followApproval(userId2, Boolean.FALSE, new FollowApprovalListener(this));
                    break;
            }
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }



    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // States other than ALARM and NOT_IN_ALARM leave the tint as it is.
        if(state == TrackerState.ALARM) {
            tintLayoutForAlarm(true);
         }
        else if(state == TrackerState.NOT_IN_ALARM) {
            tintLayoutForAlarm(false);
        }
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView v = findViewById(R.id.backgroundImage);
        // The header shows the signed-in user's profile image blurred, even when another user's
        // list is open. With no user or an empty link nothing is loaded.
        if(UserSingleton.get().getUser() != null) {
            String linkBackground = UserSingleton.get().getUser().getUrlProfileImage();
            if(linkBackground != null && !linkBackground.isEmpty()) {
                Picasso.with(this).load(linkBackground).placeholder(R.drawable.esb_background_default)
                        .error(R.drawable.esb_background_default).transform(new BlurTransformation(getApplicationContext())).into(v);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // Back is handled here, but the call still falls through to
                // super.onOptionsItemSelected, whose return value is passed on.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * shouldRebuildCache is only forwarded to FollowFragment.updateSearchResultList.
     */
    final void loadFollows(final boolean shouldRebuildCache) {

        String userId;
        if(getIntent().hasExtra(EXTRA_USER_ID)) {
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
        } else {
            userId = AppHelpers.getUserId();
        }
        // The signed-in user's id is always the first argument and the listed user's id the
        // second. The presence of EXTRA_FOLLOWING chooses following over followers.
        new SocialLogic().getFollow(AppHelpers.getUserId(), userId, getIntent().hasExtra(EXTRA_FOLLOWING), nextPage,
                pageSize, new VolleyResponseListener() {
                    @Override
                    public void onResponseError(String errorMessage, int statusCode) {
                        // On error, a running refresh or load-more is ended, and it is marked as failed.
                        if(refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(false);
                        }
                        if(refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore(false);
                        }
                    }

                    @Override
                    public void onResponseSuccess(String requestTag, String result) {
                        // Parsed before branching, so the deferred refresh path below uses the
                        // same DTO.
                        SocialSearchUserDTO socialUserDTO = (SocialSearchUserDTO) AppHelpers.parseJson(result, SocialSearchUserDTO.class);
                        // Outside a refresh (resume or load-more) the list is updated at once.
                        // Example: from a reset, 20 users give loadedCount 20, nextPage 21 and
                        // pageSize 41; 15 more users then give loadedCount 35, nextPage 36 and
                        // pageSize 56.
                        if(!refreshLayout.isRefreshing()) {
                            // If the fragment is not a FollowFragment, the users are dropped and
                            // the paging state is not advanced.
                            if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment) {
                                ((FollowFragment) mCurrentFragment).updateSearchResultList(socialUserDTO.getUsers(), searchEditText.getText(), shouldRebuildCache);
                                loadedCount += socialUserDTO.getUsers().size();
                                nextPage = loadedCount + 1;
                                pageSize = nextPage + 20;
                            }
                            if(refreshLayout.isLoading()) {
                                refreshLayout.finishLoadmore(true);
                            }
                        } else {
                                // During a refresh, the list update is attached to onHeaderFinish
                                // of a listener set here, and finishRefresh(true) below starts
                                // that finish.
                                refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
                                    @Override
                                    public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                                    }

                                    @Override
                                    public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

                                    }

                                    @Override
                                    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

                                    }

                                    @Override
                                    public void onHeaderFinish(RefreshHeader header, boolean success) {
                                        if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment) {
                                            ((FollowFragment) mCurrentFragment).updateSearchResultList(socialUserDTO.getUsers(), searchEditText.getText(), shouldRebuildCache);
                                            loadedCount += socialUserDTO.getUsers().size();
                                            nextPage = loadedCount + 1;
                                            pageSize = nextPage + 20;
                                        }

                                        // Removes itself, so later refreshes do not apply this
                                        // response again.
                                        refreshLayout.setOnMultiPurposeListener(null);

                                    }

                                    @Override
                                    public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

                                    }

                                    @Override
                                    public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

                                    }

                                    @Override
                                    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

                                    }

                                    @Override
                                    public void onFooterFinish(RefreshFooter footer, boolean success) {

                                    }

                                    @Override
                                    public void onRefresh(RefreshLayout refreshLayout) {

                                    }

                                    @Override
                                    public void onLoadmore(RefreshLayout refreshLayout) {

                                    }

                                    @Override
                                    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

                                    }
                                });
                                // Ends the refresh; the header's finish then runs onHeaderFinish
                                // above.
                                refreshLayout.finishRefresh(true);
                        }

                    }

                    @Override
                    public void onResponseParsed(String requestTag, Object object) {
                        // A refresh still running when the parsed callback arrives is closed here
                        // as well.
                        if(refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(true);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(int page) {
        loadFollows(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with a connection reloads from the first item with a rebuilt cache. pageSize
        // is not reset, so after the example in loadFollows the first request asks for 56 users.
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            nextPage = 1;
            loadedCount = 0;
            loadFollows(true);
        } else {
            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }
}
