package com.talnoria.esocialbike.mobileapp.services.rest.response;

/**
 * Answer to the start of a navigation: the id of the route being recorded.
 */
public class NavigationStartResponse {

    private int routeId;

    public int getRouteId() {
        return routeId;
    }
}
