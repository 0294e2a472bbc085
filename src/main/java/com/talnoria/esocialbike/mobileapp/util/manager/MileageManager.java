package com.talnoria.esocialbike.mobileapp.util.manager;

/**
 * Adds up the distance ridden since it was last sent to the server, from the successive total
 * distances (odometer readings) of the bike's controller.
 */
public final class MileageManager {

    private static MileageManager instance;

    private Integer lastTotalDistance;
    private int deltaDistance;

    private MileageManager() {
    }

    public static MileageManager get() {
        if (instance == null) {
            instance = new MileageManager();
        }
        return instance;
    }

    /**
     * Adds the growth of the odometer since its previous reading; the first reading after a
     * reset only sets the starting point.
     */
    public void reportNewTotalDistance(int totalDistance) {
        if (lastTotalDistance != null && totalDistance > lastTotalDistance) {
            deltaDistance += totalDistance - lastTotalDistance;
        }
        lastTotalDistance = totalDistance;
    }

    /**
     * Forgets the last reading, as for a new bike connection; the distance not yet sent stays.
     */
    public void resetInstance() {
        lastTotalDistance = null;
    }

    /**
     * The distance has been sent: it starts again from zero.
     */
    public void onDeltaCommunicationSuccess() {
        deltaDistance = 0;
    }
}
