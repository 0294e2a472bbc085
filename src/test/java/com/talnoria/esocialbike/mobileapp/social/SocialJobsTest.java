/*
 * Drives the app end to end under Robolectric against a backend started before every test,
 * checking the social screens reached from the profile, a post's info, notifications, the people
 * search and the follow lists. Each test seeds users, posts, likes, comments and follows straight
 * into the backend through SocialPart, then launches the app signed in as the rider through
 * startSignedIn. It taps views and moves time on with runFor or runUntil, asserting on both the
 * visible texts and the state the backend recorded. The backend, social, marco and giulia are set
 * in startBackend; rider must be registered and stored before startSignedIn, since the stored
 * login decides who is signed in. The helpers find a view by its shown text and climb to the list
 * row that owns it.
 */
package com.talnoria.esocialbike.mobileapp.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.start.NewProcessTestRunner;
import com.talnoria.esocialbike.mobileapp.start.ProgramRunner;
import com.talnoria.esocialbike.mobileapp.start.RegisteredUser;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialSearchUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.SocialPart;

/**
 * The social jobs from the program's start: the user's profile with its posts and information, another user's
 * profile, a post's detail from a notification, likes and comments, finding and following people, the lists of
 * followers and followed users and the answer to a follow request. Other users and their posts, likes and
 * comments are put into the backend stand-in as its operator does. The phone is a tall one, so that a profile's
 * posts are all on screen.
 */
@RunWith(NewProcessTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SocialJobsTest {

    /**
     * AT_MOST only bounds how long runUntil waits for a screen to open; ANSWER is a fixed stretch
     * that lets requests come back and views refresh before anything is read.
     */
    private static final Duration AT_MOST = Duration.ofSeconds(15);
    private static final Duration ANSWER = Duration.ofSeconds(3);

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own runner.
     */
    private final ProgramRunner program = new ProgramRunner();
    private Backend backend;
    private SocialPart social;
    private User marco;
    private User giulia;
    private User rider;

    @Before
    public void startBackend() throws Exception {
        // A backend is started before every test and stopped in stopBackend, so each test
        // registers the users it needs again.
        backend = Backend.start(Backend.DEFAULT_PORT);
        social = backend.part(SocialPart.class);
        // Marco's profile is public, while Giulia's fragment adds privateProfile true; the follow
        // tests depend on this, because following her files a request instead of a follow.
        marco = RegisteredUser.register(backend, "marco@example.org", "\"firstname\":\"Marco\",\"surname\":\"Bianchi\",");
        giulia = RegisteredUser.register(backend, "giulia@example.org",
                "\"firstname\":\"Giulia\",\"surname\":\"Bini\",\"privateProfile\":true,");
    }

    @After
    public void stopBackend() {
        // @After runs even when a test fails or throws, so the backend is stopped before the next
        // test starts one on the same port.
        backend.stop();
    }

    @Test
    public void theProfileShowsTheUsersPostsAndInformationAndALikersProfile() throws Exception {
        // The rider ends up with two posts: the ROUTE "Morning ride", liked and commented once by
        // Marco, and the NEW_BIKE "My new bike" with nothing. Marco follows the rider, so the
        // profile should show 1 follower and 0 followed.
        String ride = signInWithAPost();
        social.addPost(rider.getUserId(), "NEW_BIKE", "My new bike");
        social.follow(marco.getUserId(), rider.getUserId());
        // All seeding happens before the launch, so the profile's first load already sees it.
        startSignedIn();

        Activity profile = openFromTheDrawer(R.id.navigation_drawer_item_profile);
        assertTrue(program.screen(), profile instanceof ProfileActivity);
        List<String> texts = ProgramRunner.visibleTexts(profile);
        // both posts, newest first, with their counts; the follow counts; the information rows
        assertTrue(texts.toString(), texts.indexOf("My new bike") < texts.indexOf("Morning ride"));
        assertTrue(texts.toString(), texts.containsAll(List.of("My new bike", "Anna Rossi added a new bike",
                "Anna Rossi shared a route", "0 LIKES", "1 LIKE", "1 COMMENT", "Followers", "Weight", "60 kg", "Height",
                "170 cm")));
        assertEquals("1", text(profile, R.id.follower_user));
        assertEquals("0", text(profile, R.id.following_user));
        assertEquals("1", text(profile, R.id.shared_routes));

        // rowWith climbs to the Morning ride card, so findViewById finds that card's likes count
        // rather than the other post's.
        rowWith(profile, R.id.post_description, "Morning ride").findViewById(R.id.numberOfLikes).performClick();
        Activity info = program.runUntil(SocialPostInfoActivity.class, AT_MOST);
        // runUntil returns as soon as the screen exists; runFor then lets its likes and comments
        // requests answer before the texts are read.
        program.runFor(ANSWER);
        assertTrue(ProgramRunner.visibleTexts(info).containsAll(List.of("1 like", "1 comment", "Marco Bianchi", "Nice one")));
        assertEquals(ride, info.getIntent().getStringExtra(SocialPostInfoActivity.EXTRA_CONTENT_ID));

        rowWith(info, R.id.item_description, "Marco Bianchi").performClick(); // in the likes
        Activity other = program.runUntil(ProfileOtherActivity.class, AT_MOST);
        assertTrue(program.screen(), other instanceof ProfileOtherActivity);
        assertTrue(ProgramRunner.visibleTexts(other).containsAll(List.of("Marco Bianchi", "Followers: 0", "Following: 1")));

        // The following list opened from Marco's profile must carry his id, not the signed-in
        // rider's, and so lists the rider, shown as Anna Rossi.
        other.findViewById(R.id.profile_following).performClick();
        Activity hisFollowed = program.runUntil(SocialFollowActivity.class, AT_MOST);
        program.runFor(ANSWER);
        assertEquals(marco.getUserId(), hisFollowed.getIntent().getStringExtra(SocialFollowActivity.EXTRA_USER_ID));
        assertTrue(program.screen(), ProgramRunner.visibleTexts(hisFollowed).contains("Anna Rossi"));
    }

    @Test
    public void aPostOpenedFromANotificationShowsItsDetailAndItsAuthorsAndACommentersProfile() throws Exception {
        signInWithAPost();
        // Marco's tour gets two comments, from the rider and from Giulia, and no likes, giving "0
        // LIKES" and "2 COMMENTS" below.
        String tour = social.addPost(marco.getUserId(), "ROUTE", "Sunday tour");
        social.addComment(tour, rider.getUserId(), "Great route");
        social.addComment(tour, giulia.getUserId(), "Where is it?");
        startSignedIn();

        // the notification list asks for the post's detail and opens it with what came back
        SocialContentDetailResponse[] detail = new SocialContentDetailResponse[1];
        new SocialLogic().getContentDetail(tour, new Answer() {
            @Override
            public void onResponseParsed(String path, Object response) {
                detail[0] = (SocialContentDetailResponse) response;
            }
        });
        program.runFor(ANSWER);
        // The extras use the literal keys the notification puts; the parsed response goes back to
        // JSON with Gson, the form the detail screen receives.
        Intent notification = new Intent(program.current(), SocialPostDetailActivity.class);
        notification.putExtra("EXTRA_CONTENT_ID", tour);
        notification.putExtra("EXTRA_CONTENT_RESPONSE", new Gson().toJson(detail[0], SocialContentDetailResponse.class));
        program.current().startActivity(notification);
        Activity post = program.runUntil(SocialPostDetailActivity.class, AT_MOST);
        assertTrue(program.screen(), post instanceof SocialPostDetailActivity);
        assertTrue(ProgramRunner.visibleTexts(post).containsAll(
                List.of("Marco Bianchi shared a route", "Sunday tour", "0 LIKES", "2 COMMENTS")));

        // The comments count opens the same info screen as the likes count; its comment rows give
        // access to each commenter.
        post.findViewById(R.id.numberOfComments).performClick();
        Activity info = program.runUntil(SocialPostInfoActivity.class, AT_MOST);
        program.runFor(ANSWER);
        assertTrue(ProgramRunner.visibleTexts(info).containsAll(List.of("Anna Rossi", "Great route", "Giulia Bini")));
        // The row holding Giulia's comment text opens her profile, not the post author's.
        rowWith(info, R.id.comment, "Where is it?").performClick();
        Activity commenter = program.runUntil(ProfileOtherActivity.class, AT_MOST);
        assertTrue(program.screen(), commenter instanceof ProfileOtherActivity);
        assertTrue(ProgramRunner.visibleTexts(commenter).contains("Giulia Bini"));

        // Finishing her profile brings the info screen back on top. runFor returns the current
        // screen, and author != commenter shows that a new profile screen opened for the author
        // rather than the finished one still being current.
        commenter.finish();
        info.findViewById(R.id.author_image).performClick();
        Activity author = program.runFor(ANSWER);
        assertTrue(program.screen(), author instanceof ProfileOtherActivity && author != commenter);
        // "Shared routes: 1" counts Marco's single ROUTE post, the tour.
        assertTrue(ProgramRunner.visibleTexts(author).containsAll(List.of("Marco Bianchi", "Shared routes: 1")));
    }

    @Test
    public void aUserLikesAndCommentsAPostEditsTheCommentAndTakesBothBack() throws Exception {
        String ride = signInWithAPost();
        startSignedIn();
        Activity profile = openFromTheDrawer(R.id.navigation_drawer_item_profile);

        View card = rowWith(profile, R.id.post_description, "Morning ride");
        // The card's like area likes the post as the rider; the backend keeps likes in order,
        // Marco's seeded like first, then the rider's.
        card.findViewById(R.id.likeLayout).performClick();
        program.runFor(ANSWER);
        assertEquals(List.of(marco.getUserId(), rider.getUserId()), social.likes(ride));
        // The count is read from the same card view, so the card must update in place after the
        // answer.
        assertEquals("2 LIKES", ((TextView) card.findViewById(R.id.numberOfLikes)).getText().toString());

        card.findViewById(R.id.commentLayout).performClick();
        Activity info = program.runUntil(SocialPostInfoActivity.class, AT_MOST);
        program.runFor(ANSWER);
        info.findViewById(R.id.fab).performClick(); // an empty comment is not sent
        ((TextView) info.findViewById(R.id.comment_text)).setText("Thanks Marco");
        info.findViewById(R.id.fab).performClick();
        program.runFor(ANSWER);
        assertEquals(List.of("Nice one", "Thanks Marco"), social.comments(ride));
        assertTrue(ProgramRunner.visibleTexts(info).containsAll(List.of("2 likes", "2 comments", "Nice one", "Thanks Marco")));

        // A long press on the rider's comment opens a bottom sheet; half a second lets the dialog
        // show before ShadowDialog.getLatestDialog reads it.
        rowWith(info, R.id.comment, "Thanks Marco").performLongClick();
        program.runFor(Duration.ofMillis(500));
        // Edit loads the comment into comment_text, and the next fab tap updates it: the backend
        // still holds two comments, the second now changed.
        pick(ShadowDialog.getLatestDialog(), "Edit");
        ((TextView) info.findViewById(R.id.comment_text)).setText("Thanks, Marco!");
        info.findViewById(R.id.fab).performClick();
        program.runFor(ANSWER);
        assertEquals(List.of("Nice one", "Thanks, Marco!"), social.comments(ride));
        assertTrue(ProgramRunner.visibleTexts(info).contains("Thanks, Marco!"));

        rowWith(info, R.id.comment, "Thanks, Marco!").performLongClick();
        program.runFor(Duration.ofMillis(500));
        // Delete removes only the rider's comment; the count falls to "1 comment" and Marco's
        // stays.
        pick(ShadowDialog.getLatestDialog(), "Delete");
        program.runFor(ANSWER);
        assertEquals(List.of("Nice one"), social.comments(ride));
        List<String> texts = ProgramRunner.visibleTexts(info);
        assertTrue(texts.toString(), texts.contains("1 comment") && !texts.contains("Thanks, Marco!"));

        ((TabLayout) info.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        // With the first tab selected, the same fab takes back the rider's like, leaving Marco's
        // alone in the backend's list.
        info.findViewById(R.id.fab).performClick();
        program.runFor(ANSWER);
        assertEquals(List.of(marco.getUserId()), social.likes(ride));
        assertTrue(ProgramRunner.visibleTexts(info).contains("1 like"));
    }

    @Test
    public void aUserFindsPeopleFollowsThemAndUnfollowsFromTheFollowedList() throws Exception {
        // Each surname starts with "Bi", so the search below should list all three users; only
        // Luca has an fbId, which puts him in the second tab.
        RegisteredUser.register(backend, "luca@example.org", "\"firstname\":\"Luca\",\"surname\":\"Biondi\",\"fbId\":\"1017\",");
        signInWithAPost();
        startSignedIn();
        Activity profile = openFromTheDrawer(R.id.navigation_drawer_item_profile);

        // no class opens the search: Android starts it by its Intent
        profile.startActivity(new Intent(profile, SocialSearchUserActivity.class));
        Activity search = program.runUntil(SocialSearchUserActivity.class, AT_MOST);
        ((TextView) search.findViewById(R.id.search_text)).setText("bi");
        program.runFor(ANSWER);
        assertTrue(program.screen(), ProgramRunner.visibleTexts(search).containsAll(List.of("Marco Bianchi", "Giulia Bini", "Luca Biondi")));
        // the second tab finds the people who signed in with Facebook
        ((TabLayout) search.findViewById(R.id.tabContainer)).getTabAt(1).select();
        program.runFor(ANSWER);
        // The Facebook tab's own fragment view is searched, so rows of the first tab cannot match.
        // Marco has no fbId and must be absent there.
        View friends = ((TabbedFragmentActivity.AbstractPagerAdapter) ((ViewPager) search.findViewById(R.id.viewpager))
                .getAdapter()).getItem(1).getView();
        assertNotNull(withText(friends, R.id.item_description, "Luca Biondi"));
        assertNull(withText(friends, R.id.item_description, "Marco Bianchi"));
        ((TabLayout) search.findViewById(R.id.tabContainer)).getTabAt(0).select();
        program.runFor(ANSWER);
        // Back on the first tab, the rider follows Marco, whose profile is public, and Giulia,
        // whose profile is private.
        rowWith(search, R.id.item_description, "Marco Bianchi").findViewById(R.id.follow_unfollow_icon).performClick();
        View giuliaRow = rowWith(search, R.id.item_description, "Giulia Bini");
        giuliaRow.findViewById(R.id.follow_unfollow_icon).performClick();
        program.runFor(ANSWER);
        // Only Marco becomes followed; the tap on Giulia files a request with her, and her row's
        // icon switches to the pending drawable.
        assertEquals(List.of(marco.getUserId()), social.following(rider.getUserId()));
        // Giulia's profile is private: she is asked
        assertEquals(List.of(rider.getUserId()), social.requests(giulia.getUserId()));
        assertEquals(R.drawable.esb_user_pending, iconOf(giuliaRow));

        // Finishing the search returns to the profile, whose following list shows Marco but not
        // Giulia, since her request is still pending.
        search.finish();
        profile.findViewById(R.id.following_layout).performClick();
        Activity following = program.runUntil(SocialFollowActivity.class, AT_MOST);
        program.runFor(ANSWER);
        List<String> texts = ProgramRunner.visibleTexts(following);
        assertTrue(texts.toString(), texts.contains("Marco Bianchi") && !texts.contains("Giulia Bini"));
        View marcoRow = rowWith(following, R.id.item_description, "Marco Bianchi");
        // A followed user's row shows the delete icon; tapping it unfollows, empties the backend's
        // list and drops the row.
        assertEquals(R.drawable.esb_user_delete, iconOf(marcoRow));
        marcoRow.findViewById(R.id.follow_unfollow_icon).performClick();
        program.runFor(ANSWER);
        assertEquals(List.of(), social.following(rider.getUserId()));
        assertTrue(!ProgramRunner.visibleTexts(following).contains("Marco Bianchi"));
    }

    @Test
    public void followRequestsFromNotificationsAreConfirmedOrDenied() throws Exception {
        // Here the rider's profile is private, so the two follows that follow become requests
        // waiting for the rider's answer.
        rider = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE + "\"privateProfile\":true,");
        RegisteredUser.store(rider);
        social.follow(marco.getUserId(), rider.getUserId());
        social.follow(giulia.getUserId(), rider.getUserId());
        startSignedIn();

        // Confirming makes Marco a follower, and he appears in the followers list the answer
        // opened.
        Activity followers = answerFollowRequest(marco, "CONFIRM");
        assertEquals(List.of(rider.getUserId()), social.following(marco.getUserId()));
        assertTrue(ProgramRunner.visibleTexts(followers).contains("Marco Bianchi"));
        // Denying removes Giulia's request without a follow, so no requests remain and she never
        // shows in the list.
        followers = answerFollowRequest(giulia, "DENY");
        assertEquals(List.of(), social.requests(rider.getUserId()));
        assertEquals(List.of(), social.following(giulia.getUserId()));
        List<String> texts = ProgramRunner.visibleTexts(followers);
        assertTrue(texts.toString(), texts.contains("Marco Bianchi") && !texts.contains("Giulia Bini"));

        // answered already: the backend has no request left, the app says so
        answerFollowRequest(giulia, "CONFIRM");
        // A second answer finds no request left in the backend, and the app shows its server error
        // toast while the follow lists stay unchanged.
        assertEquals(followers.getString(R.string.alert_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), social.following(giulia.getUserId()));
    }

    @Test
    public void aPrivateProfileAskedToFollowShowsTheRequestAndKeepsItsListsClosed() throws Exception {
        signInWithAPost();
        // The rider asks to follow Giulia, whose profile is private, so the search row shows the
        // pending icon from the start.
        social.follow(rider.getUserId(), giulia.getUserId());
        startSignedIn();
        program.current().startActivity(new Intent(program.current(), SocialSearchUserActivity.class));
        Activity search = program.runUntil(SocialSearchUserActivity.class, AT_MOST);
        ((TextView) search.findViewById(R.id.search_text)).setText("giulia");
        program.runFor(ANSWER);
        View giuliaRow = rowWith(search, R.id.item_description, "Giulia Bini");
        assertEquals(R.drawable.esb_user_pending, iconOf(giuliaRow));

        giuliaRow.performClick();
        Activity other = program.runUntil(ProfileOtherActivity.class, AT_MOST);
        assertTrue(program.screen(), other instanceof ProfileOtherActivity);
        // Her profile shows the request pending text, and tapping her followers opens nothing:
        // after a second the same screen is still current.
        assertEquals(other.getString(R.string.profile_request_pending), text(other, R.id.profile_follow_state));
        other.findViewById(R.id.profile_followers).performClick();
        program.runFor(Duration.ofSeconds(1));
        assertSame(other, program.current());
    }

    @Test
    public void aProfileWithNoPostsShowsTheNoResultImage() throws Exception {
        // This rider has no posts, so the profile shows the no result view and hides both the post
        // list and the server error view.
        rider = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        RegisteredUser.store(rider);
        startSignedIn();
        Activity profile = openFromTheDrawer(R.id.navigation_drawer_item_profile);
        assertTrue(profile.findViewById(R.id.no_result_error).isShown());
        assertFalse(profile.findViewById(R.id.social_post).isShown());
        assertFalse(profile.findViewById(R.id.server_error).isShown());
    }

    /**
     * Starts the followers' list as the follow request notification's accept or deny action does (action CONFIRM
     * or DENY); returns it once answered.
     */
    private Activity answerFollowRequest(User asking, String action) throws Exception {
        // FLAG_ACTIVITY_SINGLE_TOP makes Android hand the intent to a follow list already on top
        // instead of stacking another, so later answers reach the same screen. The screen returned
        // is whatever is current after ANSWER.
        Intent answer = new Intent(program.current(), SocialFollowActivity.class);
        answer.putExtra("EXTRA_FOLLOWERS", true);
        answer.putExtra("push", true);
        answer.putExtra("NOTIFICATION_REQUEST_USER_ID", asking.getUserId());
        answer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        answer.setAction(action);
        program.current().startActivity(answer);
        program.runFor(ANSWER);
        return program.current();
    }

    /** Registers the rider, with a post that Marco likes and comments; returns the post's id. */
    private String signInWithAPost() throws Exception {
        // RegisteredUser.store saves the login that startSignedIn launches with, so it must run
        // before that launch.
        rider = RegisteredUser.register(backend, RegisteredUser.EMAIL, RegisteredUser.COMPLETE);
        RegisteredUser.store(rider);
        String ride = social.addPost(rider.getUserId(), "ROUTE", "Morning ride");
        social.addLike(ride, marco.getUserId());
        social.addComment(ride, marco.getUserId(), "Nice one");
        return ride;
    }

    /** Starts the program with the rider's stored login, to its main page. */
    private void startSignedIn() throws Exception {
        // program.screen() serves only as the failure message, naming the screen actually reached.
        program.launch();
        assertTrue(program.screen(), program.runUntil(MainPageActivity.class, AT_MOST) instanceof MainPageActivity);
    }

    /** Taps the drawer's item and returns the screen it opens, once its answers came. */
    private Activity openFromTheDrawer(int item) throws Exception {
        // performIdentifierAction runs the menu item as if chosen, without opening the drawer; the
        // screen returned is whatever is current after ANSWER, so callers check its type.
        NavigationView drawer = program.current().findViewById(R.id.navigation_drawer);
        drawer.getMenu().performIdentifierAction(item, 0);
        return program.runFor(ANSWER);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the item of a bottom sheet's list that shows the text. */
    private static void pick(Dialog sheet, String item) {
        // The title view is found in the dialog's window, then the loop climbs to the list's
        // direct child, whose position and id performItemClick needs so that the list's item
        // listener runs as on a tap.
        View view = withText(sheet.getWindow().getDecorView(), R.id.bs_list_title, item);
        assertNotNull(item, view);
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        AbsListView list = (AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The resource of a user row's follow icon. */
    private static int iconOf(View row) {
        ImageView icon = row.findViewById(R.id.follow_unfollow_icon);
        // Robolectric's shadow keeps the resource id a drawable was created from, which is
        // compared with R.drawable ids.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The row of a list whose view of the given id shows the text. */
    private static View rowWith(Activity activity, int id, String text) {
        // The climb stops at the RecyclerView's direct child, the row, so callers can find that
        // row's other views; the assertion's message names the text that was not found.
        View view = withText(activity.getWindow().getDecorView(), id, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View withText(View view, int id, String text) {
        // A view matches only with the same id, exactly the same text and isShown true, so hidden
        // views and views of hidden pages never match; a null result means no match.
        return ProgramRunner.find(view, TextView.class,
                found -> found.getId() == id && found.getText().toString().equals(text) && found.isShown());
    }

    /** A listener of the app's requests that keeps nothing but what a test overrides. */
    private abstract static class Answer implements VolleyResponseListener {
        /**
         * Empty callbacks let a test override only the one it needs; errors are ignored, so a
         * failed request just leaves the test's result unset.
         */
        @Override
        public void onResponseError(String path, int code) {
        }

        @Override
        public void onResponseParsed(String path, Object response) {
        }

        @Override
        public void onResponseSuccess(String path, String response) {
        }
    }
}
