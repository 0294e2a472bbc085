/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of map screenshots.
 */
package com.zentatec.ngx.map.maplistener;

import android.graphics.Bitmap;

/**
 * Told when a screenshot of the map is ready.
 */
public interface SKMapScreenshotListener {

    void onScreenshotReady(Bitmap bitmap);
}
