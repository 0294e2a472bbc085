/*
 * Handles the server reply to the remote antitheft request made in
 * HomeBikeFragment.setAntitheftEnabled. It either starts RemoteAntitheftTimer to poll for the
 * outcome or restores the fragment's switch, icon and wait animation. It holds the fragment, the
 * requested state and the shared responseReceived flag, which the timer reads through this object.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

class RemoteAntitheftListener implements VolleyResponseListener {
    final HomeBikeFragment fragment;
    final boolean enable;
    final boolean[] responseReceived;

    RemoteAntitheftListener(HomeBikeFragment homeBikeFragment, boolean enabled, boolean[] isResponseReceived) {
        fragment = homeBikeFragment;
        enable = enabled;
        responseReceived = isResponseReceived;
    }

    @Override
    public void onResponseSuccess(String operationStatus, String tid) {
        if (fragment.getActivity() == null) {
            return;
        }
        // An empty tid starts a 30-second timer polling once a second. A non-empty tid reverts the
        // switch, re-enables it, restores the icon and shows the enable or disable error.
        if (tid.isEmpty()) {
            RemoteAntitheftTimer timer = new RemoteAntitheftTimer(this, 30000, 1000);
            timer.start();
        } else {
            fragment.antitheftSwitch.setChecked(!enable);
            fragment.antitheftSwitch.setEnabled(true);
            fragment.waitRemoteAntitheftAnimation.setVisibility(View.GONE);
            fragment.waitRemoteAntitheftAnimation.cancelAnimation();
            fragment.antitheftIcon.setVisibility(View.VISIBLE);
            ErrorDialog.newInstance(
                    enable ? R.string.remote_antitheft_enable_error : R.string.remote_antitheft_disable_error,
                    fragment.getString(R.string.alert_title_error)
            ).show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        }
    }
    @Override
    public void onResponseParsed(String nullString, Object response) {}
    @Override
    public void onResponseError(String errorMessage, int errorCode) {
        // A server error restores the same UI and shows a toast, without the activity check used
        // in onResponseSuccess.
        fragment.waitRemoteAntitheftAnimation.setVisibility(View.GONE);
        fragment.antitheftIcon.setVisibility(View.VISIBLE);
        fragment.waitRemoteAntitheftAnimation.cancelAnimation();
        Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
        fragment.antitheftSwitch.setChecked(!enable);
        fragment.antitheftSwitch.setEnabled(true);
    }
}
