/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings of one map view,
 * kept as given; the map view reads the gesture and zoom settings.
 */
package com.zentatec.ngx.map;

/**
 * Display and gesture settings of a {@link SKMapSurfaceView}.
 */
public class SKMapSettings {

    /** Two- or three-dimensional display. */
    public enum SKMapDisplayMode {
        MODE_2D, MODE_3D
    }

    /** How the map turns with the heading. */
    public enum SKHeadingMode {
        NONE, ROUTE, ROTATING_MAP, ROTATING_HEADING
    }

    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private SKHeadingMode headingMode = SKHeadingMode.NONE;
    private boolean mapZoomingEnabled = true;
    private boolean mapPanningEnabled = true;
    private boolean mapRotationEnabled = true;
    private boolean inertiaPanningEnabled;
    private boolean followPositions;
    private boolean currentPositionShown = true;
    private boolean compassShown;
    private SKScreenPoint compassPosition;
    private SKMapViewStyle mapStyle;
    private float minimumZoom;
    private float maximumZoom = Float.MAX_VALUE;

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public SKHeadingMode getHeadingMode() {
        return headingMode;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    boolean isMapZoomingEnabled() {
        return mapZoomingEnabled;
    }

    public void setMapZoomingEnabled(boolean mapZoomingEnabled) {
        this.mapZoomingEnabled = mapZoomingEnabled;
    }

    boolean isMapPanningEnabled() {
        return mapPanningEnabled;
    }

    public void setMapPanningEnabled(boolean mapPanningEnabled) {
        this.mapPanningEnabled = mapPanningEnabled;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    public void setInertiaPanningEnabled(boolean inertiaPanningEnabled) {
        this.inertiaPanningEnabled = inertiaPanningEnabled;
    }

    public void setFollowPositions(boolean followPositions) {
        this.followPositions = followPositions;
    }

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }

    public void setCompassShown(boolean compassShown) {
        this.compassShown = compassShown;
    }

    public void setCompassPosition(SKScreenPoint compassPosition) {
        this.compassPosition = compassPosition;
    }

    public void setMapStyle(SKMapViewStyle mapStyle) {
        this.mapStyle = mapStyle;
    }

    /**
     * The zoom levels the user can reach with gestures.
     */
    public void setZoomLimits(float minimumZoom, float maximumZoom) {
        this.minimumZoom = minimumZoom;
        this.maximumZoom = maximumZoom;
    }

    /**
     * @return zoom brought within the zoom limits
     */
    float limitZoom(float zoom) {
        return Math.max(minimumZoom, Math.min(maximumZoom, zoom));
    }
}
