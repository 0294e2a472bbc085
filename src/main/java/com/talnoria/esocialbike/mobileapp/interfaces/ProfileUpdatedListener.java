package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Told when the signed user's profile has been updated.
 */
public interface ProfileUpdatedListener {

    void onProfileUpdated();
}
