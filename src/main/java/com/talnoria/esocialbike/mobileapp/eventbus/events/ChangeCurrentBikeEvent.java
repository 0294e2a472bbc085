package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * A menu item of the bike detail was chosen, by its id.
 */
public class ChangeCurrentBikeEvent {

    public final int itemId;

    public ChangeCurrentBikeEvent(int itemId) {
        this.itemId = itemId;
    }
}
