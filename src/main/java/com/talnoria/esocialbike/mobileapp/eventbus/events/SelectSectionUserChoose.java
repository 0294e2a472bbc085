package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Asks the main page to select the tab at the given position.
 */
public class SelectSectionUserChoose {

    public final int tabSection;

    public SelectSectionUserChoose(int tabSection) {
        this.tabSection = tabSection;
    }
}
