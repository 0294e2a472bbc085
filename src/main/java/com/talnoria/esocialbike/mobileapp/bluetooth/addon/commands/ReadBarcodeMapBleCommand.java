package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the barcode map: a length byte followed by one 32-byte barcode per battery the bike has
 * seen. The answer spans several packets.
 */
public class ReadBarcodeMapBleCommand extends AddonBleCommand<List<String>, List<Object>> {

    public ReadBarcodeMapBleCommand() {
        super("GET_BARCODE_MAP", 0xF9);
        setWaitResponse(true);
    }

    /**
     * @return the length byte and the barcode bytes it announces, or an empty array before any answer
     */
    public byte[] getBarcodeMapAsByteArray() {
        return getResponse().length > 0 ? helper.trimBarcodeMapByteArray(getResponse()) : new byte[0];
    }

    @Override
    public List<String> parse() {
        return getResponse().length > 0 ? helper.fromSBByteArrayToBarcodeMap(getBarcodeMapAsByteArray()) : new ArrayList<String>();
    }

    @Override
    public void save(List<Object> savedData) {
        List<String> barcodeMap = parse();
        BatteryModelDataEntity batteryModel = find(savedData, BatteryModelDataEntity.class);
        if (batteryModel != null) {
            batteryModel.setBarcodeMap(barcodeMap);
            if (getResponse().length > 0) {
                batteryModel.setBarcodeFirstByte((int) getResponse()[0]);
            }
        }
        if (UserSingleton.get().getCurrentBike() != null) {
            UserSingleton.get().getCurrentBike().setBarCodeMap(barcodeMap);
        }
    }
}
