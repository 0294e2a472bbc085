package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBoardStatusRegisterBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;

import java.util.List;

/**
 * Reads the board status register from the utility service, on boards that have one. Its first
 * ten bytes are the status flags stored in {@link BoardStatusRegisterEntity}.
 */
public class ReadBoardStatusRegisterUtilityBleReadCommand extends UtilityReadCommand<byte[], List<Object>> {

    private BoardStatusRegisterEntity boardStatus;

    public ReadBoardStatusRegisterUtilityBleReadCommand() {
        setName("READ_BOARD_STATUS_REGISTER");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(UtilityService service) {
        return service.getUuidBoardStatusRegister();
    }

    /**
     * @return the ten register bytes, or null when the answer is shorter
     */
    @Override
    public byte[] parse() {
        return ReadBoardStatusRegisterBleCommand.registerOf(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        boardStatus = ReadBoardStatusRegisterBleCommand.store(parse(), find(savedData, BoardStatusRegisterEntity.class));
    }

    /**
     * @return the entity filled by the last save
     */
    @Override
    public Object getSavedData() {
        return boardStatus;
    }

    @Override
    public String getObserverKey() {
        return "boardStatusRegister";
    }

    @Override
    public boolean shouldNotifyObservers() {
        return true;
    }
}
