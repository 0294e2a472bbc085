/*
 * Handler for the reply to a command-list request: it sets the shared static bikeHasController
 * flag and, whatever the message code, stores the logic's command list through
 * DataLoggerLogic.storeCommandList.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Message;

/**
 * Collects the command list received for {@link DataLoggerLogic} and records whether the bike has a controller.
 */
class DataLoggerMessageHandler extends Handler {

	final DataLoggerLogic logic;

	DataLoggerMessageHandler(DataLoggerLogic logic) {
		this.logic = logic;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// Code 1 alone appends the received commands and sets the flag true; every other
				// code stores the list unchanged with the flag false.
				logic.commandList.addAll(logic.commandManager.getCommandList());
				DataLoggerLogic.bikeHasController = true;
				DataLoggerLogic.storeCommandList(logic);
				break;
			case 5:
				DataLoggerLogic.bikeHasController = false;
				DataLoggerLogic.storeCommandList(logic);
				break;
			case 3:
			case 4:
				DataLoggerLogic.storeCommandList(logic);
				DataLoggerLogic.bikeHasController = false;
				break;
			default:
				DataLoggerLogic.bikeHasController = false;
				DataLoggerLogic.storeCommandList(logic);
				break;
		}
	}
}
