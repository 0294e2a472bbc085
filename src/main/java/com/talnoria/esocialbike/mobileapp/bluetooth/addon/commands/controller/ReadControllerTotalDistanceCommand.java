/*
 * Reads the controller's total distance from a two-byte reply converted with
 * FormatUtils.convertFromLittleEndianToUnsigned. On save it pushes the value onto every live-data
 * entity in the list and reports it to MileageManager. save uses the value that parse last stored,
 * so parse must run first.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;

import java.util.List;

public class ReadControllerTotalDistanceCommand extends ControllerBleCommand<Integer, List<Object>> {

    private int expectedLength = 2;
    private Integer totalDistance;

    public ReadControllerTotalDistanceCommand() {
        setName("READ_CONTROLLER_TOTAL_DISTANCE");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return service.getCONTROLLER_TOTAL_DISTANCE_UUID();
    }

    @Override
    public Integer parse() {
        // Any reply that fails the two-byte length check clears the stored distance, so a bad
        // reply never leaves an older reading for save to report.
        if(!FormatUtils.checkCorrectLength(getResponse(), expectedLength)) {
            totalDistance = null;
        }
        else {
            totalDistance = (int)FormatUtils.convertFromLittleEndianToUnsigned(getResponse());
        }
        return totalDistance;
    }

    @Override
    public void save(List<Object> objectsList) {
        for (Object object : objectsList) {
            if (object instanceof ControllerLiveDataEntity) {
                // A null distance skips both the entity update and the mileage report. The report
                // is repeated once for each matching entity.
                if (totalDistance != null) {
                    ((ControllerLiveDataEntity) object).setTotalDistance(totalDistance);
                    MileageManager.get().reportNewTotalDistance(totalDistance);
                }
            }
        }
    }
}
