/*
 * Shows another user's profile built only from intent extras: onCreate fills the picture, texts
 * and counters once and sends no request. The only actions are taps on the follower and followed
 * counters. openFollows hands the user id from the same intent to SocialFollowActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;
import com.squareup.picasso.Picasso;

/**
 * The profile of another user, from the extras of the list it was opened from: picture, city,
 * current bike, shared routes and achievements, followers and followed users, and whether the
 * user follows that user (or asked to). The lists of followers and followed users open on a tap,
 * unless the profile is private and not followed.
 */
public class ProfileOtherActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);
        final Intent intent = getIntent();
        addToolbar(intent.getStringExtra("EXTRA_NAME"), true);

        // The picture is cropped to a circle. The placeholder shows while it loads and also when
        // loading fails.
        Picasso.with(this).load(intent.getStringExtra("EXTRA_IMAGE_URL"))
                .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .into((ImageView) findViewById(R.id.profile_image));
        // Without this extra, the bike image keeps whatever the layout gives it.
        if (intent.hasExtra("EXTRA_BIKE_IMAGE")) {
            Picasso.with(this).load(intent.getStringExtra("EXTRA_BIKE_IMAGE"))
                    .placeholder(R.drawable.esb_background_default).error(R.drawable.esb_background_default)
                    .into((ImageView) findViewById(R.id.profile_bike_image));
        }
        ((TextView) findViewById(R.id.profile_city)).setText(intent.getStringExtra("EXTRA_CITY"));
        ((TextView) findViewById(R.id.profile_bike_model)).setText(intent.getStringExtra("EXTRA_BIKE_MODEL_NAME"));
        ((TextView) findViewById(R.id.profile_routes)).setText(
                getString(R.string.profile_shared_routes, intent.getIntExtra("EXTRA_ROUTES", 0)));
        ((TextView) findViewById(R.id.profile_achievements)).setText(
                getString(R.string.profile_shared_achievements, intent.getIntExtra("EXTRA_ACHIEVEMENTS", 0)));

        // A missing flag counts as false.
        final boolean following = intent.getBooleanExtra("EXTRA_YOU_ARE_FOLLOWING", false);
        final TextView followState = findViewById(R.id.profile_follow_state);
        // Following wins over a pending request. With neither flag, the follow state keeps the
        // layout's own text.
        if (following) {
            followState.setText(R.string.profile_you_follow);
        } else if (intent.getBooleanExtra("EXTRA_REQUEST_PENDING", false)) {
            followState.setText(R.string.profile_request_pending);
        }

        final TextView followers = findViewById(R.id.profile_followers);
        final TextView followed = findViewById(R.id.profile_following);
        // A missing count shows as 0.
        followers.setText(getString(R.string.profile_followers, intent.getIntExtra("EXTRA_FOLLOWER", 0)));
        followed.setText(getString(R.string.profile_following, intent.getIntExtra("EXTRA_FOLLOWING", 0)));
        // Example: a private profile that is not followed gets no click listeners, so both
        // counters stay plain text. A public profile, or any followed one, opens the lists.
        if (following || !intent.getBooleanExtra("EXTRA_PRIVATE_PROFILE", false)) {
            followers.setOnClickListener(v -> openFollows(SocialFollowActivity.EXTRA_FOLLOWERS));
            followed.setOnClickListener(v -> openFollows(SocialFollowActivity.EXTRA_FOLLOWING));
        }
    }

    /**
     * Opens the followers or the followed users ({@code whichList}) of this user.
     */
    private void openFollows(final String whichList) {
        // Only the key given by whichList is set to true, and the user id is read again from this
        // screen's intent.
        final Intent follows = new Intent(this, SocialFollowActivity.class);
        follows.putExtra(whichList, true);
        follows.putExtra(SocialFollowActivity.EXTRA_USER_ID, getIntent().getStringExtra("EXTRA_USER_ID"));
        startActivity(follows);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
