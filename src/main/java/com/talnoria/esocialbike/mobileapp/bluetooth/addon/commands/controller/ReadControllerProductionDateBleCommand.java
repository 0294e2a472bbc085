/*
 * Reads the controller's production date and turns it into a Date. It is stored in ControllerData,
 * or null is stored when the answer has the wrong length.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the controller production date, a 4-byte little-endian timestamp in seconds.
 */
public class ReadControllerProductionDateBleCommand extends ControllerBleCommand<Date, List<Object>> {

    public ReadControllerProductionDateBleCommand() {
        super("READ_CONTROLLER_PRODUCTION_DATE", 0x6A);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_PRODUCTION_DATE_UUID();
    }

    /**
     * @return the date, or null when the answer is not 4 bytes long
     */
    @Override
    public Date parse() {
        // Only an answer of exactly 4 bytes reaches the timestamp helper. Any other length yields
        // null, which save stores as a null date.
        return hasLength(4) ? DataConversionHelper.fromByteArrayTimestampToDate(getResponse()) : null;
    }

    /**
     * Stores the date as yyyy-MM-dd text.
     */
    @Override
    public void save(List<Object> savedData) {
        Date date = parse();
        ControllerData controllerData = find(savedData, ControllerData.class);
        if (controllerData != null) {
            // A SimpleDateFormat is created per call, so no instance of that non-thread-safe class
            // is shared. Locale.US keeps the digits ASCII. Formatting uses the device's default
            // time zone, so the same timestamp can print as neighbouring days in different zones.
            controllerData.setProductionDate(date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : null);
        }
    }
}
