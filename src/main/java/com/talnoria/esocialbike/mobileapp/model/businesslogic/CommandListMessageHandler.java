/*
 * Android Handler that reacts to the outcome of a command-list request for a DataLoggerLogic, sets
 * the shared static bikeHasController flag, and then tells the listener, passing on the refresh
 * flag given at construction.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.CommandListForRegisterListener;

/**
 * Collects the command list and notifies the listener once the response has been handled.
 */
class CommandListMessageHandler extends Handler {

	final DataLoggerLogic logic;
	final CommandListForRegisterListener listener;
	final boolean refresh;

	CommandListMessageHandler(DataLoggerLogic logic, CommandListForRegisterListener listener, boolean requestForNext) {
		this.logic = logic;
		this.listener = listener;
		this.refresh = requestForNext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// Only code 1 marks a controller present; the manager's commands are appended to
				// the logic's list rather than replacing it.
				logic.commandList.addAll(logic.commandManager.getCommandList());
				DataLoggerLogic.bikeHasController = true;
				break;
			case 5:
				DataLoggerLogic.bikeHasController = false;
				break;
			case 3:
			case 4:
				DataLoggerLogic.bikeHasController = false;
				break;
			default:
				DataLoggerLogic.bikeHasController = false;
				break;
		}
		// The listener runs for every code, after the flag has been set.
		listener.onCommandListReceived(refresh);
	}
}
