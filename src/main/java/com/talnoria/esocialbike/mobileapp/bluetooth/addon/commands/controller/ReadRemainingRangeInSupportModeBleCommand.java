/*
 * Reads the remaining range in the current assist mode and stores it in the live-data entity. Its
 * result is marked for observers under the remaining-range key. The characteristic UUID comes from
 * a static getter, not from the service that is passed in.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.ApplicationConstant;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;

/**
 * Reads the distance, in km, the bike can still ride with the current assist level, a 2-byte
 * little-endian unsigned number.
 */
public class ReadRemainingRangeInSupportModeBleCommand extends ControllerBleCommand<Integer, List<Object>> {

    public ReadRemainingRangeInSupportModeBleCommand() {
        setName("READ_REMAINING_RANGE_IN_SUPPORT_MODE");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(ControllerBleService service) {
        return ControllerBleService.getRemainingRangeInSupportModeUuid128();
    }

    @Override
    public Integer parse() {
        // Only a 2-byte answer is converted. Any other length gives null, which save stores,
        // clearing the previous range.
        return hasLength(2) ? (int) FormatUtils.convertFromLittleEndianToUnsigned(getResponse()) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        ControllerLiveDataEntity controllerLiveData = find(savedData, ControllerLiveDataEntity.class);
        if (controllerLiveData != null) {
            controllerLiveData.setRemainingRangeInSupportMode(parse());
        }
    }

    @Override
    public String getObserverKey() {
        return ApplicationConstant.OBSERVER_REMAINING_RANGE_IN_SUPPORT_MODE;
    }

    /**
     * Returning true, together with getObserverKey, flags every result of this command for
     * observers under that key.
     */
    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
