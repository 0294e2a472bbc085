package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.AppInfoFragment;

/**
 * The information on the app (privacy, contacts, FAQ, tutorials, version), a section of the navigation drawer shown by {@link AppInfoFragment}.
 */
public class AppInfoActivity extends DrawerSectionActivity {

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_app_info;
    }

    @Override
    protected Fragment createFragment(final int position) {
        return new AppInfoFragment();
    }

    @Override
    protected String getFragmentTag(final int position) {
        return AppInfoFragment.TAG;
    }

    @Override
    protected int getTitleResId() {
        return R.string.AppInfoActivity;
    }
}
