package com.talnoria.esocialbike.mobileapp.interfaces.social;

/**
 * The screen that hosts a comment list: the comment actions.
 */
public interface SocialCommentListener {

    void onDeleteComment(String commentId);

    void onEditComment(String commentId, String commentContent);

    void onEditModeEnabled();

    void onUndoComment();

    void onSendComment(String commentContent, String commentId);
}
