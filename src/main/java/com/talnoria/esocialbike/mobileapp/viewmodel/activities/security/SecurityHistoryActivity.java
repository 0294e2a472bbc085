/*
 * Hosts SecurityHistoryFragment as the single fragment of a titled screen, with no arguments of
 * its own.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityHistoryFragment;

/**
 * The history of the alarms of the user's bikes, shown by {@link SecurityHistoryFragment}.
 */
public class SecurityHistoryActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        // An empty Bundle, so the fragment starts with no arguments; the id is ignored, as there
        // is only one fragment.
        return SecurityHistoryFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(final int id) {
        return SecurityHistoryFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.SecurityHistoryActivity;
    }
}
