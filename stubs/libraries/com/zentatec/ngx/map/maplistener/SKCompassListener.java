/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of the map compass.
 */
package com.zentatec.ngx.map.maplistener;

/**
 * Told when the compass shown on the map is selected.
 */
public interface SKCompassListener {

    void onCompassSelected();
}
