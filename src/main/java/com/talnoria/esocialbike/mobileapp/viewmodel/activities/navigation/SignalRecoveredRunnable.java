package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

// Runnable that hides the signal lost layout in UI thread
class SignalRecoveredRunnable
        implements Runnable {
    final ZentatecActivity activity;
    SignalRecoveredRunnable(ZentatecActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread. The null check covers layouts without the signal-lost view.
     */
    public void run()
    {
        if (this.activity.signalLostLayout != null) {
            // 8 is View.GONE, so the hidden view takes no layout space.
            this.activity.signalLostLayout.setVisibility(8);
        }
    }
}
