/*
 * Hosts the detail screen of one social post. The base activity asks this class for the fragment,
 * its tag and its title, and the fragment is built from two string extras of the launching intent.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostDetailFragment;

/**
 * One post, shown by {@link SocialPostDetailFragment} from its id ({@link #EXTRA_CONTENT_ID}) and
 * the detail already received ({@link #EXTRA_CONTENT_RESPONSE}, as JSON).
 */
public class SocialPostDetailActivity extends TitledSingleFragmentActivity {

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_CONTENT_RESPONSE = "EXTRA_CONTENT_RESPONSE";

    @Override
    protected Fragment createFragment(final int id) {
        // An extra that the launching intent did not set is read as null and passed to the
        // fragment as it is.
        return SocialPostDetailFragment.newInstance(getIntent().getStringExtra(EXTRA_CONTENT_ID),
                getIntent().getStringExtra(EXTRA_CONTENT_RESPONSE));
    }

    @Override
    protected String getFragmentTag(final int id) {
        return SocialPostDetailFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.SocialPostDetailActivity;
    }
}
