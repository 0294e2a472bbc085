package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

/**
 * One assist level of the bike in the diagnostic data: the level number, sent as a string, and
 * its description.
 */
public class AssistLevelListDTO implements Serializable {

    private String assistLevel;

    private String assistLevelDescription;

    public String getAssistLevel() {
        return assistLevel;
    }

    public String getAssistLevelDescription() {
        return assistLevelDescription;
    }
}
