/*
 * A Runnable that can run on any thread; it posts page.fetchAdditionalData to the main looper, so
 * the fetch itself always runs on the main thread.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.os.Handler;
import android.os.Looper;

class PageTwoRefresher implements Runnable {

    final AddBikeFragmentPage2 page;

    PageTwoRefresher(AddBikeFragmentPage2 page) {
        this.page = page;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> page.fetchAdditionalData());
    }
}
