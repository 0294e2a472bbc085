/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings of the spoken advice, kept as given; the stand-in gives no advice.
 */
package com.zentatec.ngx.navigation;

/**
 * Language, voice and files of the navigation advisor.
 */
public class SKAdvisorSettings {

    /** Advice languages. */
    public enum SKAdvisorLanguage {
        LANGUAGE_EN, LANGUAGE_IT, LANGUAGE_DE, LANGUAGE_FR
    }

    /** How advice is given. */
    public enum SKAdvisorType {
        TEXT_TO_SPEECH
    }

    private SKAdvisorLanguage language;
    private SKAdvisorType advisorType;
    private String advisorConfigPath;
    private String resourcePath;
    private String advisorVoice;

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }
}
