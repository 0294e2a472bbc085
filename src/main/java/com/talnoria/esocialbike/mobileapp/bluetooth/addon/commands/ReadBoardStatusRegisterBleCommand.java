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
        return registerOf(getResponse());
    }

    @Override
    public void save(List<Object> savedData) {
        boardStatus = store(parse(), find(savedData, BoardStatusRegisterEntity.class));
    }

    /**
     * The register read from an answer, whichever service it came from.
     *
     * @return the ten register bytes, or null when the answer is shorter
     */
    public static byte[] registerOf(byte[] response) {
        return response.length >= 10 ? Arrays.copyOf(response, 10) : null;
    }

    /**
     * Stores the register in the entity and makes it the latest one, when both are there.
     *
     * @return the entity
     */
    public static BoardStatusRegisterEntity store(byte[] register, BoardStatusRegisterEntity boardStatus) {
        if (register != null && boardStatus != null) {
            DataLoggerLogic.get().saveBoardStatusRegisterData(boardStatus, boardStatus.getUnixTimestamp(), register);
            DataLoggerLogic.get().setLatestBoardStatusRegisterEntity(boardStatus);
        }
        return boardStatus;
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
