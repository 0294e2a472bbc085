package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * The tabs of the post info screen, told of what happens on the screen.
 */
public interface SocialPostInfoActivityListener {

    void onSendComment();

    void onUpdateList();

    void onEnterInEditMode(String commentContent, String commentId);

    void onDeleteComment(String commentId);
}
