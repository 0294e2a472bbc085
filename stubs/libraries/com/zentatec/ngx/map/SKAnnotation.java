/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a marker placed on the map, kept as given.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

/**
 * A marker at a location on the map, drawn with a custom view.
 */
public class SKAnnotation {

    private final int uniqueID;
    private SKCoordinate location;
    private SKAnnotationView annotationView;
    private int minimumZoomLevel;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public void setMinimumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }
}
