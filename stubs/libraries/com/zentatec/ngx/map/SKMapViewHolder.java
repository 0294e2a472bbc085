/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the layout view that holds a
 * map. It holds a SKMapSurfaceView and a SKCalloutView, keeps the map listeners it is given, and
 * calls the surface-created listener on the main looper once it is attached to a window.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKPOIListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;

/**
 * Holder of a map, placed in layouts.
 */
public class SKMapViewHolder extends FrameLayout {

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private SKMapSurfaceCreatedListener mapSurfaceCreatedListener;
    /** Whether the surface-created listener has been told since the holder was attached. */
    private boolean surfaceCreatedReported;

    SKAnnotationListener annotationListener;
    SKCompassListener compassListener;
    SKPanListener panListener;
    SKZoomListener zoomListener;
    SKMapTapListener mapTapListener;
    SKPOIListener poiListener;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context, this);
        calloutView = new SKCalloutView(context);
        addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    /**
     * The listener is told on the main looper once the holder is attached to a window, or at once
     * (posted) if it already is.
     */
    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        this.mapSurfaceCreatedListener = listener;
        if (isAttachedToWindow()) {
            post(this::reportSurfaceCreated);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::reportSurfaceCreated);
    }

    @Override
    protected void onDetachedFromWindow() {
        surfaceCreatedReported = false;
        super.onDetachedFromWindow();
    }

    private void reportSurfaceCreated() {
        if (!surfaceCreatedReported && mapSurfaceCreatedListener != null && isAttachedToWindow()) {
            surfaceCreatedReported = true;
            mapSurfaceCreatedListener.onSurfaceCreated(this);
        }
    }

    /** Nothing is rendered, so there is no rendering to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is no rendering to pause. */
    public void onPause() {
    }

    public void setMapAnnotationListener(SKAnnotationListener annotationListener) {
        this.annotationListener = annotationListener;
    }

    public void setCompassListener(SKCompassListener compassListener) {
        this.compassListener = compassListener;
    }

    public void setPanListener(SKPanListener panListener) {
        this.panListener = panListener;
    }

    public void setZoomListener(SKZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setMapTapListener(SKMapTapListener mapTapListener) {
        this.mapTapListener = mapTapListener;
    }

    public void setPoiListener(SKPOIListener poiListener) {
        this.poiListener = poiListener;
    }
}
