/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of bounding box image rendering.
 */
package com.zentatec.ngx.map.maplistener;

/**
 * Told when the image of a bounding box has been rendered.
 */
public interface SKMapBoundingBoxListener {

    void onBoundingBoxImageRendered(int boundingBoxId);
}
