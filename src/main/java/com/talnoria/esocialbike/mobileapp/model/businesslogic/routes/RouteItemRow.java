/*
 * Wraps one route entity as a row of the sectioned route list, and reports the item view type so
 * the adapter can tell it from a section header.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * A route of the route list.
 */
public class RouteItemRow implements RouteRow {

    private final RouteEntity routeEntity;

    public RouteItemRow(RouteEntity routeEntity) {
        this.routeEntity = routeEntity;
    }

    public RouteEntity getRouteEntity() {
        return routeEntity;
    }

    @Override
    public RouteSectionedAdapter.RouteRowViewType getType() {
        return RouteSectionedAdapter.RouteRowViewType.ITEM;
    }
}
