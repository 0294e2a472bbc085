/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the answer of a server-like route calculation; the stand-in calculates none.
 */
package com.zentatec.ngx.routing;

/**
 * A route calculated in the format of the routing server.
 */
public class SKRouteJsonAnswer {
}
