/*
 * Forwards a click to the activity so it sets up its map for navigation.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final NavigationActivity activity;
    NavigationClickListener(NavigationActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) { this.activity.configureMapForNavigation(); }
}
