package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * A row of the sectioned route list: a section header or a route.
 */
public interface RouteRow {

    RouteSectionedAdapter.RouteRowViewType getType();
}
