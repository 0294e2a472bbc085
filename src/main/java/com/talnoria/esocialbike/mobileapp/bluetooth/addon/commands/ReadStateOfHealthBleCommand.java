package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadStateOfHealthBleCommand extends AddonBleCommand<Float, List<Object>> {

    private Float stateOfHealth;

    private int expectedLength;

    /**
     * Default constructor. Sets the data chain for the current command.
     */
    public ReadStateOfHealthBleCommand() {
        this.expectedLength = 1;
        this.setName("READ_STATE_OF_HEALTH");
        this.setData(new byte[] { 0x5B });
        this.setWaitResponse(false);
    }

    @Override
    public Object getSavedData() {
        return this.stateOfHealth;
    }

    /**
     * Method which parses the response of current command into the state of health value
     *
     * @return a float representing the state of health
     */
    @Override
    public Float parse() {
        if (FormatUtils.checkCorrectLength(this.getResponse(), this.expectedLength)) {
            int sohVal = Byte.valueOf(this.getResponse()[0]).intValue();
            this.stateOfHealth = Integer.valueOf(sohVal).floatValue();
        } else {
            this.stateOfHealth = null;
        }

        return this.stateOfHealth;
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
                if (null == this.stateOfHealth || this.stateOfHealth <= 0.0) {
                    ((LiveDataEntity) entity).setStateOfHealth(null);
                } else if (this.stateOfHealth > 0) {
                    ((LiveDataEntity) entity).setStateOfHealth(this.stateOfHealth);
                }

            }
        }
    }

    @Override
    public String getObserverKey() {
        return "stateOfHealth";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }

}
