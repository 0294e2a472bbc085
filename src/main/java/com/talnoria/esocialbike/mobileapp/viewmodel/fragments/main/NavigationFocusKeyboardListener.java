/*
 * Hides the soft keyboard when the watched view loses focus; gaining focus, or a fragment with no
 * activity, does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.util.OSUtils;

class NavigationFocusKeyboardListener implements View.OnFocusChangeListener {
    private final HomeNavigationFragment navigationFragment;

    NavigationFocusKeyboardListener(HomeNavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (navigationFragment.getActivity() != null && !hasFocus) { // hide the keyboard when the view loses the focus
            OSUtils.hideKeyboard(navigationFragment.getActivity());
        }
    }
}
