/*
 * Passes the OK answer of a confirmation dialog to the page, which resets its wizard; cancelling
 * leaves the wizard as it is.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class ConfirmDialogListener implements OkCancelDialog.OkCancelDialogListener
{

	final AddBikeFragmentPage4 page;


	ConfirmDialogListener(AddBikeFragmentPage4 page)
	{
		this.page = page;
	}


	@Override
	public void onOkPressed(OkCancelDialog dialog)
	{
		page.resetWizard();
	}


	@Override
	public void onCancelPressed(OkCancelDialog dialog)
	{
		// Do nothing
	}
}
