/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a cluster of points of interest; the stand-in has no map data, so it makes none.
 */
package com.zentatec.ngx.map;

/**
 * A group of points of interest shown as one.
 */
public class SKPOICluster {
}
