/*
 * Stateless touch listener that claims every touch, so the register overlay blocks touches from
 * reaching views beneath it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch on the register overlay
public final class RegisterOverlayTouchListener implements View.OnTouchListener {

   public static final RegisterOverlayTouchListener instance = new RegisterOverlayTouchListener();

   private RegisterOverlayTouchListener() {}

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      // Returning true marks each event as handled, so it is not passed on.
      return true;
   }
}
