/*
 * Relays command responses from the manager to a reply handler: every message first stops the
 * manager's shared timeout timer, then what 1 becomes a decoded int or code 5 for an unimplemented
 * command, what 3 and 4 pass through unchanged, and any other code is dropped.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.os.Handler;
import android.os.Message;

import app.util.AppHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class CommandResponseHandler extends Handler{
	
	final CommandManager commandManager;
	final Handler replyHandler;
	
	CommandResponseHandler(CommandManager commandManager, Handler replyHandler) {
		super();
		this.commandManager = commandManager;
		this.replyHandler = replyHandler;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		commandManager.timeoutTimer.cancel();
		switch (msg.what) {
		case 1:
			// Response ready: forward the little-endian int value
			if(commandManager.helper.isCommandImplemented((byte[])msg.obj)) {
				// Only the first four bytes are read, so bytes 10 27 00 00 give 10000; an array
				// shorter than four bytes throws BufferUnderflowException.
				int valueToSend = ByteBuffer.wrap((byte[])msg.obj).order(ByteOrder.LITTLE_ENDIAN).getInt();
				AppHelpers.sendIntMessage(valueToSend, replyHandler, 1);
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
