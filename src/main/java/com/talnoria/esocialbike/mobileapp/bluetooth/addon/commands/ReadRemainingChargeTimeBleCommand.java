package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class ReadRemainingChargeTimeBleCommand extends AddonBleCommand<Integer, List<Object>> {

    private Integer remainingChargeTime;

    private int expectedLength;

    /**
     * Default constructor. Sets the data chain for the current command.
     */
    public ReadRemainingChargeTimeBleCommand() {
        this.expectedLength = 2;
        this.setName("READ_REMAINING_CHARGE_TIME");
        this.setData(new byte[] { 0x5A });
        this.setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return this.remainingChargeTime;
    }

    /**
     * Method which parses the response of current command into the remaining charge time value
     *
     * @return an integer representing the remaining charge time
     */
    @Override
    public Integer parse() {
        if (FormatUtils.checkCorrectLength(this.getResponse(), this.expectedLength)) {
            this.remainingChargeTime = ByteBuffer.wrap(this.getResponse(), 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        } else {
            this.remainingChargeTime = null;
        }

        return this.remainingChargeTime;
    }

    /**
     * Method which saves the parsed/processed data to a list of old {@link LiveDataEntity}
     *
     * @param savedData
     *         a list of old {@link LiveDataEntity}
     */
    @Override
    public void save(List<Object> savedData) {
        for (Object entity : savedData) {
            if (entity instanceof LiveDataEntity) {
                if (null != this.remainingChargeTime && (this.remainingChargeTime <= 0 || this.remainingChargeTime == 65535)) {
                    remainingChargeTime = 0;
                }
                ((LiveDataEntity) entity).setRemainingChargeTime(this.remainingChargeTime);
            }
        }
    }

    @Override
    public String getObserverKey() {
        return "remainingChargeTime";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
