/*
 * Single-shot countdown tied to a MainPageActivity that ignores ticks. When the countdown ends, it
 * requests the user's location and status from SecurityLogic, passing the activity as the receiver
 * of the result.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import app.util.AppHelpers;

import android.os.CountDownTimer;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;

class LocationStatusTimer extends CountDownTimer
{
	final MainPageActivity mainPage;

	LocationStatusTimer(MainPageActivity mainPage, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.mainPage = mainPage;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
	}

	@Override
	public void onFinish()
	{
		SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getUserId(), mainPage);
	}
}
