/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of map panning.
 */
package com.zentatec.ngx.map.maplistener;

/**
 * Told when the user pans the map.
 */
public interface SKPanListener {

    void onActionPan();
}
