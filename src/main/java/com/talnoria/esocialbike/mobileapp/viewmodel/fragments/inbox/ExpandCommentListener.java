package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.view.View;

/**
 * The comment button: while the comment box is collapsed, a tap reveals it.
 */
class ExpandCommentListener implements View.OnClickListener {

    final InboxCommentFragment fragment;

    ExpandCommentListener(InboxCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (InboxCommentFragment.FAB_CURRENT_STATE == InboxCommentFragment.FAB_STATE_COLLAPSED) {
            InboxCommentFragment.revealCommentLayout(fragment);
        }
    }
}
