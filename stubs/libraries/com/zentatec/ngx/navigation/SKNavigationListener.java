/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): listener of a navigation.
 */
package com.zentatec.ngx.navigation;

/**
 * Told of the progress of a navigation started with {@link SKNavigationManager#startNavigation}.
 */
public interface SKNavigationListener {

    void onDestinationReached();

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean playNow);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean playNow);

    void onSpeedExceededWithInstruction(String instruction, boolean playNow);

    void onReRoutingStarted();

    void onTunnelEvent(boolean isInside);

    void onViaPointReached(int indexOfViaPoint);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState);

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType,
                            double currentSpeed, double speedLimit);
}
