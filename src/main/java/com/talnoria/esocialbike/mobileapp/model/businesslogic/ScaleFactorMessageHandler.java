/*
 * Handler for the scale-factor reply. Code 1 applies the value to DataConversionHelper and saves
 * it under the current bike's serial, codes 5 and 6 save 0 for that bike, and codes 3 and 4 report
 * a connection problem to the logic.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

/**
 * Handles response of request of {@link DataConversionHelper} scale factor.
 * */
class ScaleFactorMessageHandler extends Handler {

	final DataLoggerLogic logic;

	ScaleFactorMessageHandler(DataLoggerLogic logic) {
		this.logic = logic;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// msg.obj must be an Integer here; any other type throws on the cast.
				int scaleFactor = (int) msg.obj;
				DataConversionHelper.setScaleFactor(scaleFactor);
				// With no current bike the value is still applied to the helper but not saved.
				if (UserSingleton.get().getCurrentBike() != null) {
					logic.diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), scaleFactor);
				}
				break;
			case 3:
				logic.onConnectionProblem();
				break;
			case 4:
				logic.onConnectionProblem();
				break;
			case 5:
				if (UserSingleton.get().getCurrentBike() != null) {
					logic.diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), 0);
				}
				break;
			case 6:
				if (UserSingleton.get().getCurrentBike() != null) {
					logic.diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), 0);
				}
				break;
			default:
				break;
		}
	}
}
