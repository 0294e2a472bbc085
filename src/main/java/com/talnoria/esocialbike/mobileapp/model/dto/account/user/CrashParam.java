package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The crash detection settings of a user. Fields left unset stay null and are not sent, so an
 * update carries only what it changes.
 */
public class CrashParam implements Serializable {

    /**
     * The fixed part of the alert message, written by the server.
     */
    @SerializedName("baseCrashMsg")
    @Expose
    private String baseCrashMsg;

    /**
     * Seconds of countdown before the alert is sent.
     */
    @SerializedName("countdown")
    @Expose
    private Long countdown;

    @SerializedName("crashEnabled")
    @Expose
    private Boolean crashEnabled;

    /**
     * The part of the alert message written by the user.
     */
    @SerializedName("customCrashMsg")
    @Expose
    private String customCrashMsg;

    /**
     * Maximum length of the whole alert message, base part included.
     */
    @SerializedName("maxLimitCrashMsg")
    @Expose
    private Integer maxLimitCrashMsg;

    public String getBaseCrashMsg() {
        return baseCrashMsg;
    }

    public Long getCountdown() {
        return countdown;
    }

    public String getCustomCrashMsg() {
        return customCrashMsg;
    }

    public Integer getMaxLimitCrashMsg() {
        return maxLimitCrashMsg;
    }

    /**
     * An unset flag counts as disabled.
     */
    public boolean isCrashEnabled() {
        return crashEnabled != null && crashEnabled;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public void setCrashEnabled(boolean crashEnabled) {
        this.crashEnabled = crashEnabled;
    }

    public void setCustomCrashMsg(String customCrashMsg) {
        this.customCrashMsg = customCrashMsg;
    }
}
