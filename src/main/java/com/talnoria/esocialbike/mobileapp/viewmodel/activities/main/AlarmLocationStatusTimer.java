package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import app.util.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

/**
 * Timer whose onFinish method calls the method
 * {@link SecurityLogic#getLocationAndStatus}.
 * */
class AlarmLocationStatusTimer extends CountDownTimer
{
    final MainPageActivity activity;

    /**
     * Class constructor.
     *
     * @param activity The {@link MainPageActivity} instance.
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     *   until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    AlarmLocationStatusTimer(MainPageActivity activity, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Not used
    }

    /**
     * The request runs only once, when the countdown expires. Because onTick does nothing,
     * countDownInterval has no effect beyond scheduling unused ticks.
     */
    @Override
    public void onFinish()
    {
        SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getUserId(), activity);
    }
}
