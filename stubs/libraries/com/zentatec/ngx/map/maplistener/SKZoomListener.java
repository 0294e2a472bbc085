/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of map zooming.
 */
package com.zentatec.ngx.map.maplistener;

/**
 * Told when the user zooms the map.
 */
public interface SKZoomListener {

    void onActionZoom();
}
