/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of taps on the map.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

/**
 * Told of taps on the map, with the screen point tapped.
 */
public interface SKMapTapListener {

    void onDoubleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);

    void onSingleTap(SKScreenPoint point);
}
