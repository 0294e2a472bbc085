package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import androidx.annotation.LayoutRes;

/**
 * One slide of a {@link SlideshowPagerAdapter}: an image, a title, a description and an icon, shown
 * in the given layout or, with none, in the adapter's own page. A slide made with no arguments is a
 * blank placeholder.
 */
public class SlideshowSlideItem {

    private final String imageLink;
    private final String title;
    private final String description;
    private final String iconLink;
    @LayoutRes
    private final int layoutResId;

    public SlideshowSlideItem() {
        this(null, null, null, null, 0);
    }

    public SlideshowSlideItem(@LayoutRes int layoutResId) {
        this(null, null, null, null, layoutResId);
    }

    public SlideshowSlideItem(String imageLink, String title, String description, String iconLink) {
        this(imageLink, title, description, iconLink, 0);
    }

    public SlideshowSlideItem(String imageLink, String title, String description, String iconLink, @LayoutRes int layoutResId) {
        this.imageLink = imageLink;
        this.title = title;
        this.description = description;
        this.iconLink = iconLink;
        this.layoutResId = layoutResId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconLink() {
        return iconLink;
    }

    /**
     * The layout the slide is shown in, or 0 for the adapter's own page.
     */
    public int getLayoutResId() {
        return layoutResId;
    }
}
