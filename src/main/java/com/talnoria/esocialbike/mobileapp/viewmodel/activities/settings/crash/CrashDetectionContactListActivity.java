/*
 * Hosts CrashDetectionContactListFragment as the screen's only fragment under the crash contacts
 * title, supplying the fragment, its tag and the title to the base class.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TitledSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionContactListFragment;

/**
 * The contacts warned of a crash, shown by {@link CrashDetectionContactListFragment}.
 */
public class CrashDetectionContactListActivity extends TitledSingleFragmentActivity {

    @Override
    protected Fragment createFragment(final int id) {
        return CrashDetectionContactListFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(final int id) {
        // The tag is the fragment class's simple name rather than a TAG constant; anything that
        // finds the fragment by tag must use the same string.
        return CrashDetectionContactListFragment.class.getSimpleName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.CrashDetectionContactListActivity;
    }
}
