package com.talnoria.esocialbike.mobileapp.interfaces;

public interface OnAssistLevelChangedListener {

    void onAssistLevelChanged(String assistLevel);

    /** The assist level is not known (no valid reading). */
    void onAssistLevelReadFailed();
}
