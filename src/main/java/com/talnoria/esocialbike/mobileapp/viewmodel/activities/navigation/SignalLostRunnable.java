package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

// Runnable that shows the signal lost layout in UI thread
class SignalLostRunnable
        implements Runnable {
    final ZentatecActivity activity;
    SignalLostRunnable(ZentatecActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread. The null check covers layouts without the signal-lost view.
     */
    public void run()
    {
        if (this.activity.signalLostLayout != null) {
            // 0 is View.VISIBLE.
            this.activity.signalLostLayout.setVisibility(0);
        }
    }
}
