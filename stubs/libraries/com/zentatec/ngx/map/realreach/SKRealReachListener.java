/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of the real reach
 * calculation of a map view.
 */
package com.zentatec.ngx.map.realreach;

import com.zentatec.ngx.map.SKBoundingBox;

/**
 * Told when the area reachable from a location has been computed.
 */
public interface SKRealReachListener {

    void onRealReachCalculationCompleted(SKBoundingBox boundingBox);
}
