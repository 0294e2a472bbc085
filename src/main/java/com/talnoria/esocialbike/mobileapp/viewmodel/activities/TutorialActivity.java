package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TutorialFragment;

/**
 * Shows a tutorial with {@link TutorialFragment}: the one of {@link #EXTRA_TUTORIAL_TYPE}, or the
 * discovery of the app when the extra is absent.
 */
public class TutorialActivity extends TitledSingleFragmentActivity {

    /**
     * The {@link TutorialFragment.TutorialType} to show (Serializable).
     */
    public static final String EXTRA_TUTORIAL_TYPE = "EXTRA_TUTORIAL_TYPE";

    @Override
    protected Fragment createFragment(final int id) {
        final TutorialFragment.TutorialType type = getIntent().hasExtra(EXTRA_TUTORIAL_TYPE)
                ? (TutorialFragment.TutorialType) getIntent().getSerializableExtra(EXTRA_TUTORIAL_TYPE)
                : TutorialFragment.TutorialType.DISCOVER;
        return TutorialFragment.newInstance(type);
    }

    @Override
    protected String getFragmentTag(final int id) {
        return TutorialFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.TutorialActivity;
    }
}
