/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): a point-of-interest of the map data; the stand-in has no map data, so it makes none.
 */
package com.zentatec.ngx.map;

/**
 * A point of interest of the map itself.
 */
public class SKMapPOI {
}
