/*
 * Receives the replies to the event-log request and feeds them into a shared DataLoggerLogic. Each
 * reply adds error tags or the raw response bytes to the "GET_EVENTS" command log entry. Received
 * bytes are collected in the logger's buffer, and the handler then either asks for more events or
 * moves on to the next command. It reads and writes the logger's cycleCounter, eventsEnabled,
 * barcodeBuffer and logEvents directly, plus the static startLog flag, so these act as state
 * shared with DataLoggerLogic.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;

/**
 * Handles the responses to the event log request.
 */
class DataLoggerHandler extends Handler
{
	final DataLoggerLogic logger;

	DataLoggerHandler(DataLoggerLogic logger)
	{
		this.logger = logger;
	}

	@Override
	public void handleMessage(Message message)
	{
		// A blank entry is the fallback when no command log map exists, so the appends below still
		// have an object to write to.
		BluetoothCommandLogEntity commandLogEntity = new BluetoothCommandLogEntity();
		if (logger.commandLogMap != null)
		{
			commandLogEntity = (BluetoothCommandLogEntity) logger.commandLogMap.get("GET_EVENTS");
		}
		super.handleMessage(message);
		// Codes 3 and 4 only report a connection problem and do not advance; codes 5 and 6 clear
		// the events and move on to the next command.
		switch (message.what)
		{
			// connection problem
			case 3:
				logger.onConnectionProblem();
				commandLogEntity.setError(commandLogEntity.getError() + " MESSAGE_PROBLEM");
				break;
			// command not implemented
			case 5:
				logger.logEvents.clear();
				commandLogEntity.setError(commandLogEntity.getError() + " NOT_IMPLEMENTED");
				logger.executeNextCommand();
				break;
			// connection problem
			case 4:
				logger.onConnectionProblem();
				commandLogEntity.setError(commandLogEntity.getError() + " MESSAGE_PROBLEM");
				break;
			// timeout
			case 6:
				commandLogEntity.setError(commandLogEntity.getError() + " TIMEOUT");
				logger.logEvents.clear();
				logger.executeNextCommand();
				break;
			// data received
			case 1:

				byte[] receivedData = (byte[]) message.obj;

				commandLogEntity.setResponseByte(commandLogEntity.getResponseByte() + " " + DataConversionHelper.getRawDataAsString(receivedData));
				commandLogEntity.setResponseParsed(commandLogEntity.getResponseParsed() + " " + DataConversionHelper.getRawDataAsString(receivedData));
				logger.logEvents.clear();

				if (receivedData != null && receivedData.length > 0)
				{
					// eventsEnabled marks the first data packet of a cycle; it loads cycleCounter
					// with the expected log length and is cleared until the cycle ends.
					if (logger.eventsEnabled)
					{
						logger.cycleCounter = logger.commandManager.getLogLength();
						logger.eventsEnabled = false;
					}
					// Example: with a log length of 40 and 20-byte packets, two packets fill the
					// buffer to 40, and the next non-empty reply finds 40 not below 40 and ends
					// the cycle.
					if (logger.barcodeBuffer.size() < logger.cycleCounter)
					{
						for (int counter = 0; counter < receivedData.length; counter++)
						{
							logger.barcodeBuffer.add(receivedData[counter]);
						}
						DataLoggerLogic.requestEvents(logger);
					}
					else
					{
						logger.eventsEnabled = true;
						logger.cycleCounter = 0;
						logger.executeNextCommand();
						DataLoggerLogic.startLog = true;
					}
				}
				else
				{
					// An empty or null reply ends the cycle at once, leaving cycleCounter
					// unchanged.
					logger.eventsEnabled = true;
					logger.executeNextCommand();
					DataLoggerLogic.startLog = true;
				}
				break;
		}
	}
}
