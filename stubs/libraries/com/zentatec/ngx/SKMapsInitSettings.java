/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the settings SKMaps was
 * initialised with; it holds the map resources folder.
 */
package com.zentatec.ngx;

/**
 * The settings of the map library, as returned by {@link SKMaps#getMapInitSettings()}.
 */
public class SKMapsInitSettings {

    private String mapResourcesPath;

    /**
     * @return the folder of the map resources (styles, advisor files), ending with a separator, or
     * null before the library is initialised
     */
    public String getMapResourcesPath() {
        return mapResourcesPath;
    }

    void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }
}
