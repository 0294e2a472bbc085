package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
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
     * Stores the date as yyyy-MM-dd text. As on the classic link, a battery without a date (0, or
     * the placeholders 1980-02-01 and 1980-01-00) gets an empty text, and an answer of the wrong
     * length none.
     */
    @Override
    public void save(List<Object> savedData) {
        Date date = parse();
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null && hasLength(2)) {
            boolean noDate = date == null || date.equals(new GregorianCalendar(1980, 1, 1).getTime())
                    || date.equals(new GregorianCalendar(1980, 0, 0).getTime());
            batteryModel.setManufacturerDate(noDate ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        } else if (batteryModel != null) {
            batteryModel.setManufacturerDate(null);
        }
    }
}
