package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * Warranty state of the current bike's battery: install and warranty end dates (server dates, or
 * the "not available" text), number of tickets opened, and the measured battery parameters.
 */
public class WarrantyEntity {

    private String batteryInstallDate;

    /**
     * -1 when the server did not send the count.
     */
    private int ticketsCount = -1;

    private String warrantyEndDate;

    private WarrantyParameter[] warrantyParams;

    public String getBatteryInstallDate() {
        return batteryInstallDate;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    public String getWarrantyEndDate() {
        return warrantyEndDate;
    }

    public WarrantyParameter[] getWarrantyParams() {
        return warrantyParams;
    }
}
