package com.talnoria.esocialbike.mobileapp.interfaces;

public interface OnStateOfChargeChangedListener {

    void onStateOfChargeChanged(int stateOfCharge);

    /** The state of charge is not known (no reading yet). */
    void onStateOfChargeReadFailed();
}
