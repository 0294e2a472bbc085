package com.talnoria.esocialbike.mobileapp.interfaces;

public interface OnAutonomyChangedListener {

    /**
     * @param autonomy the distance the battery still allows, in metres
     */
    void onAutonomyChanged(int autonomy);

    /** The autonomy cannot be computed yet. */
    void onAutonomyCalculationFailed();
}
