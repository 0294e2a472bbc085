/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener told when the map needs an internet connection.
 */
package com.zentatec.ngx.map.maplistener;

/**
 * Told when the map needs an internet connection to go on.
 */
public interface SKInternetConnectionListener {

    void onInternetConnectionNeeded();
}
