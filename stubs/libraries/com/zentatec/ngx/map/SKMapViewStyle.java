/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a map style, named by its folder and file; kept as given.
 */
package com.zentatec.ngx.map;

/**
 * A map style: the folder of its resources and the style file in it.
 */
public class SKMapViewStyle {

    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
