package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.Map;

/**
 * The assist levels of a bike, each level number mapped to its description.
 */
public class AssistLevelListEntity {

    private Map<Integer, String> assistMap;

    public void setAssistMap(Map<Integer, String> assistMap) {
        this.assistMap = assistMap;
    }
}
