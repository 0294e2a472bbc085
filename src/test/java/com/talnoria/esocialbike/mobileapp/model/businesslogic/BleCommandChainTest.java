/*
 * Drives BleCommandChain against a FakeBikeGatt through a BleService that Robolectric starts. The
 * test sets the board clock and the scale factor, then builds the chain over fresh data entities
 * with a four-command battery list. It then plays the bike's side by completing writes and sending
 * notifications on the data characteristic. Finally it reads the fake's operation log and the
 * entity fields that the answers filled in.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.FakeBikeGatt;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * The battery poll as DataLoggerLogic starts it: the command chain writes each command the
 * battery lists, in queue order, through BleService to the bike, and each answer lands in the
 * entity of the command it answers, even when the answer beats the write's own acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class BleCommandChainTest {

    private static final String DATA = AddonBleService.UUID_DATA_128;
    private FakeBikeGatt bike;

    @After
    public void disconnect() {
        bike.disconnect();
    }

    @Test
    public void pollsTheListedBatteryCommandsInOrderAndStoresEachAnswer() {
        ((AddonBleService) BleServiceFactory.getService("ADDON_SERVICE")).setShouldUse128Bit(true);
        // The add-on service was switched to its 128-bit UUIDs just above, so it addresses the
        // same service and characteristics that the fake is built with.
        BleService bleService = Robolectric.setupService(BleService.class);
        bike = new FakeBikeGatt(bleService, FakeBikeGatt.service(AddonBleService.UUID_SERVICE_128, DATA,
                AddonBleService.UUID_WRITE_BMS_DATA_128, AddonBleService.UUID_WRITE_VALUE_TIMESTAMP_128));
        DataLoggerLogic.get().setClockOnBoard(new Date(1715953530000L)); // 2024-05-17 13:45:30 UTC, a Friday
        DataConversionHelper.setScaleFactor(0x01); // currents x1, voltages x10
        LiveDataEntity liveData = new LiveDataEntity();
        GraphDataEntity graphData = new GraphDataEntity();
        // The battery list is given in lowercase hex. The log below shows each command written
        // with its letters upper-cased, after the clock write and in list order.
        BleCommandChain chain = BleCommandChain.getInstance(BikeConnectionLogic.getInstance(), bleService, new ControllerData(),
                liveData, graphData, new BatteryModelDataEntity(), new ControllerLiveDataEntity(), new BoardStatusRegisterEntity(),
                DataLoggerLogic.get(), new ArrayList<>(), Arrays.asList("09", "0a", "0d", "08"), new HashMap<>(), new TrackerNotificationListener() {
                    @Override
                    public void onAlarmEventReceived(String eventType, Integer distance, boolean fomobeAlarm) {
                    }

                    @Override
                    public void onCrashReceived(String severity) {
                    }
                });

        // From here the test plays the bike by hand. The order of the complete and send calls sets
        // when acknowledgements and answers reach the chain.
        chain.processNextCommand();
        bike.complete(); // the clock write, acknowledged
        bike.complete(); // pack voltage written, then its answer
        bike.send(AddonBleService.UUID_SERVICE_128, DATA, new byte[]{(byte) 0xA0, 0x0F});
        bike.send(AddonBleService.UUID_SERVICE_128, DATA, new byte[]{(byte) 0x18, (byte) 0xFC}); // the current answers before its write is acknowledged
        // This acknowledgement arrives after the current's answer has already come in, yet
        // getPackCurrent must still read -1 below.
        bike.complete();
        bike.complete(); // state of charge written, then its answer
        bike.send(AddonBleService.UUID_SERVICE_128, DATA, new byte[]{(byte) 0x50});

        // The log holds one entry per write: first the clock write, under a different target from
        // the four battery commands, which all share one target.
        assertEquals(Arrays.asList("write e0f55643 13453005170524", "write f9b2a6a8 09", "write f9b2a6a8 0A",
                "write f9b2a6a8 0D", "write f9b2a6a8 08"), bike.operations);
        assertEquals(40.0f, liveData.getPackVoltage(), 1e-4f);
        // The pack voltage answer lands in both the live data and the graph data.
        assertEquals(40.0f, graphData.getVoltage(), 1e-4f);
        assertEquals(-1.0f, liveData.getPackCurrent(), 1e-4f);
        assertEquals(Integer.valueOf(80), liveData.getRelSOC());
        // The chain still reports that it is executing after the last answer of the list.
        assertTrue(chain.isExecuting());
    }
}
