/*
 * Sends a BACK key press or a single character code to the app under test through the
 * instrumentation, calling sleeper.sleep() before each event.
 */
package com.robotium.solo;

import android.app.Instrumentation;
import android.view.KeyEvent;

import junit.framework.Assert;

/**
 * Sends key and character events through the instrumentation.
 * 
 */

class Sender {

	private final Instrumentation instrumentation;
	private final Sleeper sleeper;
	
	Sender(Instrumentation instrumentation, Sleeper sleeper) {
		this.instrumentation = instrumentation;
		this.sleeper = sleeper;
	}
	
	/**
    *
    * Presses the <strong>BACK</strong> button.
    */
    
   public void goBack(){		
		sleeper.sleep();
       // Anything thrown while sending BACK, including its trailing sleep, is swallowed, so goBack
       // never fails the caller.
       try {
           instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
           sleeper.sleep();
       } catch (Throwable ignored) {
       }
	}
   
   public void sendCharacter(int key)
   {
       sleeper.sleep();
       try{
           instrumentation.sendCharacterSync(key);
       }catch (SecurityException e){ 
           // Only a SecurityException is turned into a test failure, quoting its class and
           // message; other exceptions propagate unchanged.
           Assert.fail( "Can not complete action! ("+ e.getClass().getName()+": "+e.getMessage()+")");
       }
   }
}
