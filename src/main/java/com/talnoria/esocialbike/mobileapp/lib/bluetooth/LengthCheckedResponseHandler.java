/*
 * Works like the int response relay but for float values: each message stops the manager's timeout
 * timer, and a what 1 payload is forwarded as a float only if the command is implemented and its
 * length matches expectedLength, otherwise code 5 or 10 is sent. Codes 3 and 4 are passed on and
 * the rest are ignored.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.os.Handler;
import android.os.Message;

import app.util.AppHelpers;

class LengthCheckedResponseHandler extends Handler {

	final CommandManager commandManager;
	final Handler replyHandler;
	/**
	 * Byte count the payload must have, checked by CommandManager.checkCorrectLength before any
	 * decoding is attempted.
	 */
	final int expectedLength;

	LengthCheckedResponseHandler(CommandManager commandManager, Handler replyHandler, int expectedLength) {
		super();
		this.commandManager = commandManager;
		this.replyHandler = replyHandler;
		this.expectedLength = expectedLength;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		commandManager.timeoutTimer.cancel();
		switch (msg.what) {
		case 1:
			// Response ready: check length, then forward the unsigned float value
			if (commandManager.helper.isCommandImplemented((byte[]) msg.obj)) {
				if (CommandManager.checkCorrectLength((byte[]) msg.obj, expectedLength)) {
					float valueToSend = commandManager.helper.fromLSBByteArrayToUnsignedFloat((byte[]) msg.obj, true,
							false);
					AppHelpers.sendFloatMessage(valueToSend, replyHandler, 1);

				} else
                    replyHandler.sendEmptyMessage(10);
			} else {
				replyHandler.sendEmptyMessage(5);
			}
			break;
		case 3:
			replyHandler.obtainMessage(3).sendToTarget();
			break;
        case 4:
            replyHandler.obtainMessage(4).sendToTarget();
			break;
		default:
			break;
		}

	}

}
