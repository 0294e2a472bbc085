package com.talnoria.esocialbike.mobileapp.services.rest.response.routes;

import java.util.List;

/**
 * The statistics of a route, one entry per kilometer.
 */
public class RoutesStatsResponse {

    private List<RouteKmStats> kmArray;

    public List<RouteKmStats> getKmArray() {
        return kmArray;
    }
}
