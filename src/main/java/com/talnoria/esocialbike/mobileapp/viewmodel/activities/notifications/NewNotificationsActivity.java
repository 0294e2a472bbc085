/*
 * Fills the notifications section of the drawer with a single NewNotificationsFragment, titled and
 * alarm-tinted by DrawerSectionActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.DrawerSectionActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications.NewNotificationsFragment;

/**
 * The notifications, a section of the navigation drawer shown by {@link NewNotificationsFragment}.
 */
public class NewNotificationsActivity extends DrawerSectionActivity {

    @Override
    protected int getSectionId() {
        // The drawer item id that stands for this section.
        return R.id.navigation_drawer_item_notifications;
    }

    @Override
    protected Fragment createFragment(final int position) {
        // The position is ignored, and the fragment is built with its no-argument constructor.
        return new NewNotificationsFragment();
    }

    @Override
    protected String getFragmentTag(final int position) {
        return NewNotificationsFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.NewNotificationsActivity;
    }
}
