/*
 * Fills the inbox section of the drawer with a single InboxFragment, titled and alarm-tinted by
 * DrawerSectionActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.DrawerSectionActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxFragment;

/**
 * The inbox, a section of the navigation drawer shown by {@link InboxFragment}.
 */
public class NewInboxActivity extends DrawerSectionActivity {

    @Override
    protected int getSectionId() {
        // The drawer item id that stands for this section.
        return R.id.navigation_drawer_item_inbox;
    }

    @Override
    protected Fragment createFragment(final int position) {
        // The position is ignored, and the fragment gets empty arguments.
        return InboxFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(final int position) {
        return InboxFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.NewInboxActivity;
    }
}
