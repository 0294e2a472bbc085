/*
 * Updates AddBikeFragmentPage2's views after a bike search by writing that page's package fields
 * directly. With no found addresses it calls showNoBikesFound; otherwise it shows the found state
 * and the refresh button. Because it changes views, it must run on the main thread.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;

class BikesFoundUpdater implements Runnable {

    final AddBikeFragmentPage2 page;

    BikesFoundUpdater(AddBikeFragmentPage2 page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.foundAddresses.isEmpty()) {
            AddBikeFragmentPage2.showNoBikesFound(page);
        } else {
            page.searchProgress.setVisibility(View.GONE);
            page.connectingImage.setImageDrawable(page.foundDrawable);
            page.searchDescriptionLabel.setText(R.string.add_bike_bikes_found);
            page.searchResultDescriptionLabel.setText(R.string.add_bike_bikes_found_description);
            page.refreshFab.setVisibility(View.VISIBLE);
        }
        // Both outcomes show the result description and hide the search icon.
        page.searchResultDescriptionLabel.setVisibility(View.VISIBLE);
        page.searchIcon.setVisibility(View.GONE);
    }
}
