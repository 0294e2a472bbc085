/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the map view. It draws no
 * map; it keeps the camera (centre, zoom, bearing, fitted box), the annotations, overlays and
 * current-position icon it is given, turns touch gestures into the holder's tap, pan and zoom
 * listeners, and computes the real reach area as the box around a circle of the given range.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.realreach.SKRealReachListener;
import com.zentatec.ngx.map.realreach.SKRealReachSettings;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map shown inside a {@link SKMapViewHolder}.
 */
public class SKMapSurfaceView extends View {

    /** Icons for the current position. */
    public enum SKCurrentPositionIconArrowType {
        CCP_ARROW_3D
    }

    /** Mean earth radius in metres, for the real reach area. */
    private static final double EARTH_RADIUS = 6371000.0;

    private static boolean preserveGLContext = true;

    private final SKMapViewHolder holder;
    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final List<SKPolyline> polylines = new ArrayList<>();
    private final List<SKCircle> circles = new ArrayList<>();
    private SKCoordinate center;
    private float zoom;
    private float bearing;
    private SKBoundingBox fittedBoundingBox;
    private SKCurrentPositionIconArrowType currentPositionIcon;
    private View currentPositionIconView;
    private boolean currentPositionIconForCcpShown = true;
    private SKPulseAnimationSettings currentPositionIconPulseAnimation;
    private SKRealReachListener realReachListener;
    private SKBoundingBox realReachBoundingBox;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    SKMapSurfaceView(Context context, SKMapViewHolder holder) {
        super(context);
        this.holder = holder;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (holder.mapTapListener != null) {
                    holder.mapTapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (holder.mapTapListener != null) {
                    holder.mapTapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (holder.mapTapListener != null) {
                    holder.mapTapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mapSettings.isMapPanningEnabled() && holder.panListener != null) {
                    holder.panListener.onActionPan();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mapSettings.isMapZoomingEnabled()) {
                    // A zoom level step doubles the scale.
                    zoom = mapSettings.limitZoom(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                    if (holder.zoomListener != null) {
                        holder.zoomListener.onActionZoom();
                    }
                }
                return true;
            }
        });
    }

    public static void setPreserveGLContext(boolean preserveGLContext) {
        SKMapSurfaceView.preserveGLContext = preserveGLContext;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /* ---- camera ---- */

    public float getZoomLevel() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void animateToBearing(float bearing, boolean animated, int durationMs) {
        this.bearing = bearing;
    }

    public void animateToLocation(SKCoordinate location, int durationMs) {
        this.center = location;
    }

    /**
     * Centres on the position last reported to the positioner, if there is one, and zooms.
     */
    public void centerOnCurrentPosition(float zoom, boolean animated, int durationMs) {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(true);
        if (position != null) {
            this.center = position.getCoordinate();
        }
        this.zoom = zoom;
    }

    /**
     * Shows the box: the stand-in keeps it and centres on its middle. Paddings are in pixels.
     */
    public void fitBoundingBox(SKBoundingBox boundingBox, int paddingLeft, int paddingRight, int paddingBottom, int paddingTop) {
        this.fittedBoundingBox = boundingBox;
        this.center = boundingBox.getCenter();
    }

    /* ---- current position icon ---- */

    public void setCurrentPositionIcon(SKCurrentPositionIconArrowType currentPositionIcon) {
        this.currentPositionIcon = currentPositionIcon;
    }

    public void setCurrentPositionIconFromView(View view) {
        this.currentPositionIconView = view;
    }

    public void showCurrentPositionIconForCcp(boolean shown) {
        this.currentPositionIconForCcpShown = shown;
    }

    public void setCurrentPositionIconPulseAnimation(SKPulseAnimationSettings pulseAnimation) {
        this.currentPositionIconPulseAnimation = pulseAnimation;
    }

    public void stopCurrentPositionIconPulseAnimation() {
        this.currentPositionIconPulseAnimation = null;
    }

    /* ---- annotations and overlays ---- */

    /**
     * Adds the annotation, replacing any with the same unique id.
     */
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    public void addPolyline(SKPolyline polyline) {
        polylines.add(polyline);
    }

    public void addCircle(SKCircle circle) {
        circles.add(circle);
    }

    /**
     * Removes the overlays (lines and circles) with this identifier.
     */
    public void clearOverlay(int identifier) {
        polylines.removeIf(polyline -> polyline.getIdentifier() == identifier);
        circles.removeIf(circle -> circle.getIdentifier() == identifier);
    }

    public void clearAllOverlays() {
        polylines.clear();
        circles.clear();
    }

    /* ---- real reach ---- */

    public void setRealReachListener(SKRealReachListener realReachListener) {
        this.realReachListener = realReachListener;
    }

    /**
     * Computes the area reachable from the settings' location as the box around a circle whose
     * radius is the range in metres, half of it for a round trip; then hands the box to the real
     * reach listener on the main looper.
     */
    public void displayRealReachWithSettings(SKRealReachSettings settings) {
        double radius = settings.isRoundTrip() ? settings.getRange() / 2.0 : settings.getRange();
        SKCoordinate location = settings.getLocation();
        double latitudeSpan = Math.toDegrees(radius / EARTH_RADIUS);
        double longitudeSpan = latitudeSpan / Math.cos(Math.toRadians(location.getLatitude()));
        final SKBoundingBox boundingBox = new SKBoundingBox(
                new SKCoordinate(location.getLatitude() + latitudeSpan, location.getLongitude() - longitudeSpan),
                new SKCoordinate(location.getLatitude() - latitudeSpan, location.getLongitude() + longitudeSpan));
        realReachBoundingBox = boundingBox;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (realReachListener != null && realReachBoundingBox == boundingBox) {
                realReachListener.onRealReachCalculationCompleted(boundingBox);
            }
        });
    }

    public void clearRealReachDisplay() {
        realReachBoundingBox = null;
    }
}
