package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

/**
 * One state of health band of the diagnostic data: the band index and its threshold value.
 */
public class SohLevelDTO implements Serializable {

    private Integer index;

    private Integer value;

    public Integer getIndex() {
        return index;
    }

    public Integer getValue() {
        return value;
    }
}
