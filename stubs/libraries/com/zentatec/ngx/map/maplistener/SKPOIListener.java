/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of point-of-interest selection.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapCustomPOI;
import com.zentatec.ngx.map.SKMapPOI;
import com.zentatec.ngx.map.SKPOICluster;

/**
 * Told when a point of interest, a custom one or a cluster of them is selected on the map.
 */
public interface SKPOIListener {

    void onCustomPOISelected(SKMapCustomPOI customPOI);

    void onMapPOISelected(SKMapPOI mapPOI);

    void onPOIClusterSelected(SKPOICluster poiCluster);
}
