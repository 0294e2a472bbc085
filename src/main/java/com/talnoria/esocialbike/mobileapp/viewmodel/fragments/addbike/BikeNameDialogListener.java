/*
 * Fills the page's serial number text and its bikeSerialNumber field with the text entered in the
 * dialog, then calls the page's isInputValid again; cancelling leaves the page unchanged.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelTextDialog;

class BikeNameDialogListener implements OkCancelTextDialog.OkCancelDialogListener
{

	final AddBikeFragmentPage4 page;


	BikeNameDialogListener(AddBikeFragmentPage4 page)
	{
		this.page = page;
	}


	@Override
	public void onOkPressed(OkCancelTextDialog dialog, String input)
	{
		page.serialNumberText.setText(input);
		page.bikeSerialNumber = input;
		// The return value is not used here; the call just re-runs the page's check against the
		// new value.
		page.isInputValid();
	}


	@Override
	public void onCancelPressed(OkCancelTextDialog dialog)
	{
		// Do nothing
	}
}
