/*
 * Wraps an inbox badge and a visibility value in a Runnable, so the inbox show or hide call
 * reaches that badge's listener whenever run() is invoked.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

class InboxBadgeVisibilityTask implements Runnable {
    final InboxBadgeView inboxBadgeView;
    final int visibility;

    InboxBadgeVisibilityTask(InboxBadgeView inboxBadgeView, int visibility) {
        this.inboxBadgeView = inboxBadgeView;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        // A value of zero hides the inbox badge, any other value shows it
        if (visibility == 0) {
            // The listener is read when the task runs rather than when it is built, so a listener
            // set later is still reached, and a null one makes the task do nothing.
            if (inboxBadgeView.listener != null)
                inboxBadgeView.listener.setInboxGone();
        } else {
            if (inboxBadgeView.listener != null)
                inboxBadgeView.listener.setInboxVisibile();
        }
    }
}
