/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the callout bubble of a map
 * view holder. It shows the custom view it is given when shown at a location, and hides it.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zentatec.ngx.SKCoordinate;

/**
 * A bubble shown over the map at a location.
 */
public class SKCalloutView extends FrameLayout {

    private SKCoordinate location;
    private float verticalOffset;

    SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setViewColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * The view shown inside the callout in place of the default one.
     */
    public void setCustomView(View customView) {
        removeAllViews();
        addView(customView);
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
