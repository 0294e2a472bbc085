/*
 * Receives a tutorial presentation response and turns its entries into slides for a pager that is
 * already showing. onResponseSuccess parses the JSON into ScreenPresentationResponse and builds
 * one SlideshowSlideItem per entry. It writes them into the list shared with the adapter, then
 * calls notifyDataSetChanged. Errors and parsed callbacks leave the slides untouched.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;

import java.util.List;

class TutorialPresentationListener implements VolleyResponseListener {
    final List slides;
    final int layoutResId;
    final SlideshowPagerAdapter adapter;

    TutorialPresentationListener(TutorialFragment fragment, List slides2, int layoutResId2, SlideshowPagerAdapter adapter2) {
        this.slides = slides2;
        this.layoutResId = layoutResId2;
        this.adapter = adapter2;
    }

    public void onResponseSuccess(String tag, String responseJson) {
        ScreenPresentationResponse response = (ScreenPresentationResponse) AppHelpers.parseJson(responseJson, ScreenPresentationResponse.class);
        SlideshowSlideItem item;
        // A null or empty list keeps the existing slides, so the placeholder set up by
        // TutorialFragment stays on screen.
        if (response.getList() != null && !response.getList().isEmpty()) {
            // The list is cleared before refilling, so the new slides replace the placeholder
            // instead of being added after it.
            this.slides.clear();
            for (ScreenPresentationDTO item2 : response.getList()) {
                item = new SlideshowSlideItem(item2.getImageLink(), item2.getTitle(), item2.getDescription(), item2.getIconLink(), this.layoutResId);
                this.slides.add(item);
            }
            // The adapter holds this same list, so this call is enough to show the new slides.
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Errors leave the current slides unchanged.
     */
    public void onResponseError(String tag, int httpErrorCode) {
    }

    public void onResponseParsed(String tag, Object parsedResponse) {
    }
}
