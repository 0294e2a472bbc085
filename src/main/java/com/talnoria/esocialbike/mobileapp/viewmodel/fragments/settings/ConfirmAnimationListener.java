package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the motor setup once the bike has confirmed the written values and the confirm animation
 * has played: the wait layout goes away and the screen closes.
 */
class ConfirmAnimationListener extends AnimatorListenerAdapter {

    final MotorSetupFragment fragment;

    ConfirmAnimationListener(MotorSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.waitLayout.setVisibility(View.GONE);
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
