/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the custom view of an annotation, kept as given.
 */
package com.zentatec.ngx.map;

import android.view.View;

/**
 * The view an annotation is drawn with.
 */
public class SKAnnotationView {

    private View view;

    public void setView(View view) {
        this.view = view;
    }
}
