package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the battery's manufacture date, packed in 2 bytes as year since 1980, month and day.
 */
public class ReadManufacturerDateBleCommand extends AddonBleCommand<Date, List<Object>> {

    public ReadManufacturerDateBleCommand() {
        super("READ_MANUFACTURER_DATE", 0x1B);
    }

    /**
     * @return the date, or null when the answer is not 2 bytes long or holds 0
     */
    @Override
    public Date parse() {
        return hasLength(2) ? helper.fromByteArrayToManufacturerDate(getResponse()) : null;
    }

    /**
     * Stores the date as yyyy-MM-dd text.
     */
    @Override
    public void save(List<Object> savedData) {
        Date date = parse();
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setManufacturerDate(date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : null);
        }
    }
}
