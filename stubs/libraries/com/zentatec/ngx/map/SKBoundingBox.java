/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a bounding box given by its top-left and bottom-right corners.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

/**
 * A rectangular area of the map.
 */
public class SKBoundingBox {

    private final SKCoordinate topLeft;
    private final SKCoordinate bottomRight;

    public SKBoundingBox(SKCoordinate topLeft, SKCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * @return the middle of the box
     */
    SKCoordinate getCenter() {
        return new SKCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2,
                (topLeft.getLongitude() + bottomRight.getLongitude()) / 2);
    }
}
