package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * The header of a section of the route list. Its title holds two parts split by '#', shown in
 * two font weights (e.g. "Week#12").
 */
public class RouteHeaderRow implements RouteRow {

    private final String title;

    public RouteHeaderRow(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public RouteSectionedAdapter.RouteRowViewType getType() {
        return RouteSectionedAdapter.RouteRowViewType.HEADER;
    }
}
