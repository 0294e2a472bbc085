/*
 * A Runnable that shows page 3's found image and hides its progress bar. Each view is checked for
 * null first, so views that were never created are skipped.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.View;

class PageThreeUpdater implements Runnable {

    final AddBikeFragmentPage3 page;

    PageThreeUpdater(AddBikeFragmentPage3 page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.connectingImage != null) {
            page.connectingImage.setImageDrawable(page.foundDrawable);
        }
        if (page.searchProgressBar != null) {
            page.searchProgressBar.setVisibility(View.GONE);
        }
    }
}
