package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Implemented by the hosting activity; fragments call it to open screens and to report the
 * antitheft state.
 */
public interface HomeBikeFragmentListener {

	// All the functional methods for communication between Activity (Implementer) and the Fragments
	public void onOpenAddBikeWizard();
	
	public void onOpenBikeInfoActivity();
	
	public void onOpenDiagnosticActivity();
	
	public void onOpenSecurityActivity();
	
	public void onOpenWarrantyInfoActivity();
	
	public void setStatusAntitheft(String status);
}
