/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the listener SKMaps calls
 * once initialisation is done.
 */
package com.zentatec.ngx;

/**
 * Told the outcome of {@link SKMaps#initializeSKMaps}.
 */
public interface SKMapsInitializationListener {

    /** The library has just been initialised; successful tells whether it succeeded. */
    void onLibraryInitialized(boolean successful);

    /** The library had been initialised before this request. */
    void onLibraryAlreadyInitialized();
}
