/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of map version
 * checks and updates.
 */
package com.zentatec.ngx.versioning.listeners;

/**
 * Told of the result of {@link com.zentatec.ngx.versioning.SKVersioningManager#checkNewVersion}
 * and of map version updates.
 */
public interface SKMapVersioningListener {

    void onNewVersionDetected(int version);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();

    void onMapVersionSet(int version);
}
