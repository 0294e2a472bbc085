/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of map annotation selection.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKAnnotation;

/**
 * Told when an annotation on the map is selected.
 */
public interface SKAnnotationListener {

    void onAnnotationSelected(SKAnnotation annotation);
}
