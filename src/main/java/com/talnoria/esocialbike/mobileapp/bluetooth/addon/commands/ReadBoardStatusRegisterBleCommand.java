package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonReadCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the board status register from its characteristic in the add-on service. Its first ten
 * bytes are the status flags stored in {@link BoardStatusRegisterEntity}.
 */
public class ReadBoardStatusRegisterBleCommand extends AddonReadCharacteristicCommand<byte[], List<Object>> {

    private BoardStatusRegisterEntity boardStatus;

    public ReadBoardStatusRegisterBleCommand() {
        setName("READ_BOARD_STATUS_REGISTER");
        setWaitResponse(false);
    }

    @Override
    public String getCharacteristicUUID(AddonBleService service) {
        return AddonBleService.getUuidReadBoardStatusRegister128();
    }

    /**
     * @return the ten register bytes, or null when the answer is shorter
     */
    @Override
    public byte[] parse() {
        return getResponse().length >= 10 ? Arrays.copyOf(getResponse(), 10) : null;
    }

    @Override
    public void save(List<Object> savedData) {
        byte[] register = parse();
        boardStatus = find(savedData, BoardStatusRegisterEntity.class);
        if (register != null && boardStatus != null) {
            DataLoggerLogic.get().saveBoardStatusRegisterData(boardStatus, boardStatus.getUnixTimestamp(), register);
            DataLoggerLogic.get().setLatestBoardStatusRegisterEntity(boardStatus);
        }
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
