/*
 * Wraps a badge and a visibility value in a Runnable, so the show or hide call reaches the badge's
 * listener whenever run() is invoked.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

class BadgeVisibilityTask implements Runnable {
    final BadgeView badgeView;
    final int visibility;

    BadgeVisibilityTask(BadgeView badgeView, int visibility) {
        this.badgeView = badgeView;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        // A value of zero hides the badge, any other value shows it
        if (visibility == 0) {
            // The listener is read when the task runs, so one set after the task was built is
            // used, and a null one makes the task do nothing.
            if (badgeView.listener != null)
                badgeView.listener.setGone();
        } else {
            if (badgeView.listener != null)
                badgeView.listener.setVisibile();
        }
    }
}
