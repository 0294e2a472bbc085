package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

/**
 * The slides of a presentation slideshow, in order.
 */
public class ScreenPresentationResponse {

    private List<ScreenPresentationDTO> list;

    public List<ScreenPresentationDTO> getList() {
        return list;
    }
}
