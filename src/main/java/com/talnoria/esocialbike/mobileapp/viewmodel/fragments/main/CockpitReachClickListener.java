/*
 * Forwards a click to the cockpit fragment's recording layout by calling its realReach method.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.view.View;

class CockpitReachClickListener implements View.OnClickListener {

    private final HomeCockpitFragment cockpitFragment;

    CockpitReachClickListener(HomeCockpitFragment cockpitFragment) {
        this.cockpitFragment = cockpitFragment;
    }

    @Override
    public void onClick(View view) {
        cockpitFragment.recordingLayout.realReach();
    }
}
