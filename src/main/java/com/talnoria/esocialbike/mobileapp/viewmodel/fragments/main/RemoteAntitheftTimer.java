/*
 * Polls the remote antitheft status on every tick (once a second for 30 seconds, as
 * RemoteAntitheftListener sets it) and on finish restores the fragment's antitheft UI.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.os.CountDownTimer;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

class RemoteAntitheftTimer extends CountDownTimer {
    final RemoteAntitheftListener listener;

    RemoteAntitheftTimer(RemoteAntitheftListener remoteAntitheftListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        listener = remoteAntitheftListener;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick starts a new status request, passing the shared flag and this timer along.
        HomeBikeFragment.checkRemoteAntitheftStatus(listener.fragment, listener.enable, listener.responseReceived, this);
    }
    @Override
    public void onFinish() {
        if (listener.fragment.getActivity() != null) {
            // If the shared flag is still false at the end, the switch is reverted and an error
            // dialog shown. Either way the wait animation ends and the switch is re-enabled, but
            // only while the fragment is attached.
            if (!listener.responseReceived[0]) {
                listener.fragment.antitheftSwitch.setChecked(!listener.enable);
                ErrorDialog.newInstance(
                        listener.enable ? R.string.remote_antitheft_enable_error : R.string.remote_antitheft_disable_error,
                        listener.fragment.getString(R.string.alert_title_error)
                ).show(((BaseActivity) listener.fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            }
            listener.fragment.waitRemoteAntitheftAnimation.setVisibility(View.GONE);
            listener.fragment.antitheftIcon.setVisibility(View.VISIBLE);
            listener.fragment.waitRemoteAntitheftAnimation.cancelAnimation();
            listener.fragment.antitheftSwitch.setEnabled(true);
        }
    }
}
