package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app settings of a user kept on the server; for now the crash detection settings.
 */
public class EsbParam implements Serializable {

    @SerializedName("crash")
    @Expose
    private CrashParam crash;

    public CrashParam getCrash() {
        return crash;
    }

    public void setCrash(CrashParam crash) {
        this.crash = crash;
    }
}
