/*
 * Restarts the logger's command thread through DataLoggerLogic whenever it is posted or run.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

class DataLoggerRunnable implements Runnable
{
	final DataLoggerLogic logger;

	DataLoggerRunnable(DataLoggerLogic logger)
	{
		this.logger = logger;
	}

	@Override
	public void run()
	{
		DataLoggerLogic.restartCommandThread(logger);
	}
}
