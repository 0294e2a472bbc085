/*
 * Reads the controller's assist level and, when the reply carries them, its minimum and maximum
 * levels, then copies them onto live-data entities and the current bike. parse must run on the
 * response before save, because save only reads the fields that parse fills. A null field means
 * that value was not received, and save leaves its target unchanged.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

public class ReadControllerAssistLevelBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    /**
     * Null until a parse accepts a response, and cleared again when a later response fails both
     * length checks.
     */
    private Integer actualAssistLevel;
    private Integer minAssistLevel;
    private Integer maxAssistLevel;

    public ReadControllerAssistLevelBleCommand() {
        setName("READ_CONTROLLER_ASSIST_LEVEL");
        setData(new byte[]{0x64});
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_ACTUAL_ASSIST_LEVEL_UUID();
    }

    @Override
    public Integer parse() {
        // A three-byte reply is read as actual, minimum and maximum, in that order. A one-byte
        // reply sets only the actual level, so minimum and maximum keep whatever an earlier parse
        // stored.
        if (FormatUtils.checkCorrectLength(getResponse(), 3)) {
            actualAssistLevel = (int) getResponse()[0];
            minAssistLevel = (int) getResponse()[1];
            maxAssistLevel = (int) getResponse()[2];
        } else if (FormatUtils.checkCorrectLength(getResponse(), 1)) {
            actualAssistLevel = (int) getResponse()[0];
        }
        else {
            actualAssistLevel = null;
            minAssistLevel = null;
            maxAssistLevel = null;
        }
        return actualAssistLevel;
    }

    @Override
    public void save(List<Object> objectsList) {
        // Objects that are not live-data entities are skipped. Every matching entity gets the same
        // actual level, and the bike is updated once per match.
        for (Object object : objectsList) {
            if (object instanceof ControllerLiveDataEntity) {
                if (actualAssistLevel != null) {
                    ((ControllerLiveDataEntity) object).setControllerActualAssistLevel(actualAssistLevel);
                    UserSingleton.get().getCurrentBike().setControllerAssistantLevel(actualAssistLevel);
                }
                if (minAssistLevel != null) {
                    UserSingleton.get().getCurrentBike().setMinAssistLevel(minAssistLevel);
                }
                if (maxAssistLevel != null) {
                    UserSingleton.get().getCurrentBike().setMaxAssistLevel(maxAssistLevel);
                }
            }
        }
    }

}
