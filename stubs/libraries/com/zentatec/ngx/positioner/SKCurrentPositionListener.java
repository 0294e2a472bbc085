/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of new positions
 * from a SKCurrentPositionProvider.
 */
package com.zentatec.ngx.positioner;

/**
 * Told of each new position.
 */
public interface SKCurrentPositionListener {

    void onCurrentPositionUpdate(SKPosition currentPosition);
}
