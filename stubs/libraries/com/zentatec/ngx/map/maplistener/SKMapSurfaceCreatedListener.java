/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener told when a map view holder's surface exists.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapViewHolder;

/**
 * Told once the map surface of a holder has been created and can be used.
 */
public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapViewHolder);
}
