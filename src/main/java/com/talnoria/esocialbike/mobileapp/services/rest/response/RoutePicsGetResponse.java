package com.talnoria.esocialbike.mobileapp.services.rest.response;

import java.util.List;

/**
 * The URLs of the pictures of a route.
 */
public class RoutePicsGetResponse {

    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
