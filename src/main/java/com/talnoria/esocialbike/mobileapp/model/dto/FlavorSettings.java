package com.talnoria.esocialbike.mobileapp.model.dto;

/**
 * Settings of the build flavour, read from res/raw/flavor_settings.json. Missing keys read as
 * false or null.
 */
public class FlavorSettings {

    private boolean brandZEG;

    private boolean noHWConfig;

    private String urlToFAQ;

    public String getUrlToFAQ() {
        return urlToFAQ;
    }

    /**
     * True for the ZEG brand build, which hides the warranty notices.
     */
    public boolean isBrandZEG() {
        return brandZEG;
    }

    /**
     * True for a build without bike hardware: no bluetooth and no data logging.
     */
    public boolean isNoHWConfig() {
        return noHWConfig;
    }
}
