package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * The screen that hosts the profile editor.
 */
public interface EditProfileActivityListener {

    void updateProfileAfterFBSync();

    void onUpdateProfile();

    void onOpenSexDialog(String currentSex);
}
