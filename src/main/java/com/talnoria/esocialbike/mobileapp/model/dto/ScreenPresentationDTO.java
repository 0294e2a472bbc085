package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * One slide of a presentation slideshow: image, icon, title and description.
 */
public class ScreenPresentationDTO {

    private String description;

    private String iconLink;

    private String imageLink;

    private String title;

    public String getDescription() {
        return description;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getTitle() {
        return title;
    }
}
