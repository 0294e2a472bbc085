package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonWriteCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;

import java.util.Date;
import java.util.List;

/**
 * Writes the date and time to the bike's clock through the add-on's timestamp characteristic:
 * hour, minute, second, weekday, day, month and year, each as BCD, in UTC.
 */
public class WriteBikeClockBleCommand extends AddonWriteCharacteristicCommand<Boolean, List<Object>> {

    /**
     * @param date the day to write; null means today
     * @param time the time of day to write; null means now
     */
    public WriteBikeClockBleCommand(Date date, Date time) {
        setName("WRITE_BIKE_CLOCK");
        setWaitResponse(false);
        setData(helper.generateCommandForSetClock(date, time));
    }

    @Override
    public String getCharacteristicUUID(AddonBleService service) {
        return service.getWriteValueTimestampUUID();
    }

    /**
     * @param numData the moment to write, in seconds since the epoch
     */
    @Override
    public void setValue(long numData) {
        Date moment = new Date(numData * 1000L);
        setData(helper.generateCommandForSetClock(moment, moment));
    }

    @Override
    public void setValue(byte[] byteData) {
        setData(byteData);
    }

    /**
     * @return true when the bike confirmed the new time
     */
    @Override
    public Boolean parse() {
        return helper.isClockWrittenCorrectly(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        // Nothing to store.
    }
}
