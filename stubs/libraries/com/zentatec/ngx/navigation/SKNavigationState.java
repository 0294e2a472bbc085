/*
 * Stand-in for the map SDK com.zentatec.ngx (no registry serves it): the state of a navigation at a position, made by SKNavigationManager.
 */
package com.zentatec.ngx.navigation;

/**
 * Where a navigation stands: distance and time to the destination and the current advice.
 */
public class SKNavigationState {

    /** Kinds of street. */
    public enum SKStreetType {
    }

    private final double distanceToDestination;
    private final int currentAdviceDistanceToAdvice;
    private final int currentAdviceTimeToDestination;

    SKNavigationState(double distanceToDestination, int currentAdviceDistanceToAdvice, int currentAdviceTimeToDestination) {
        this.distanceToDestination = distanceToDestination;
        this.currentAdviceDistanceToAdvice = currentAdviceDistanceToAdvice;
        this.currentAdviceTimeToDestination = currentAdviceTimeToDestination;
    }

    /**
     * @return in metres
     */
    public double getDistanceToDestination() {
        return distanceToDestination;
    }

    /**
     * @return metres to the place of the current advice
     */
    public int getCurrentAdviceDistanceToAdvice() {
        return currentAdviceDistanceToAdvice;
    }

    /**
     * @return seconds to the destination
     */
    public int getCurrentAdviceTimeToDestination() {
        return currentAdviceTimeToDestination;
    }

    /**
     * @return the street the advice leads into; the stand-in knows no streets, so null
     */
    public String getCurrentAdviceNextStreetName() {
        return null;
    }

    /**
     * @return the image file of the advice; the stand-in has no advice images, so null
     */
    public String getCurrentAdviceVisualAdviceFile() {
        return null;
    }
}
