package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the comment box is revealed, puts the cursor in its field and opens the keyboard.
 */
class RevealAnimatorListener extends AnimatorListenerAdapter {

    final InboxCommentFragment fragment;

    RevealAnimatorListener(InboxCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The animation can end after the fragment left its activity; then there is no keyboard to
        // open.
        if (fragment.getActivity() != null) {
            fragment.commentEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(fragment.commentEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
