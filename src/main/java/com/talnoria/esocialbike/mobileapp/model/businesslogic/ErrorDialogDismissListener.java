package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

/**
 * Clears the error dialog flag of {@link DataLoggerLogic} and reconnects to the current bike on dismiss.
 */
class ErrorDialogDismissListener implements ErrorDialog.ErrorDialogListener {

	final DataLoggerLogic logic;

	ErrorDialogDismissListener(DataLoggerLogic logic) {
		this.logic = logic;
	}

	@Override
	public void onDismiss(ErrorDialog target) {
		// The flag is reset on every dismiss, even when no bike is set and no reconnect follows.
		logic.errorDialogShown = false;
		// The current activity is cast to BaseActivity, so it must be one whenever a bike is set.
		if (UserSingleton.get().getCurrentBike() != null) {
			((BaseActivity) BaseActivity.currentActivity).connectToCurrentBike();
		}
	}
}
