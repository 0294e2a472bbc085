/*
 * Drives BleService's GATT queue against FakeBikeGatt, which records each operation it receives
 * and holds its answer until the test calls complete(). A test can therefore see what reached the
 * bike before and after each answer. Each test starts a fresh service, connects a fake bike
 * offering the addon service with three characteristics, and ends by dropping the link.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import static org.junit.Assert.assertEquals;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The GATT queue as BleService and BleManager drive it: one operation on the air at a time, in the
 * order asked, none lost, and nothing left over from a dropped link.
 */
@RunWith(RobolectricTestRunner.class)
public class BleGattExecutorTest {

    private final AddonBleService addon = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
    private BleService bleService;
    private FakeBikeGatt bike;

    @Before
    public void connect() {
        // Set before connecting so the addon asks for the 128-bit UUIDs, which are the only ones
        // the fake bike offers.
        addon.setShouldUse128Bit(true);
        bleService = Robolectric.setupService(BleService.class);
        bike = connectBike();
    }

    @After
    public void disconnect() {
        bike.disconnect();
    }

    private FakeBikeGatt connectBike() {
        return new FakeBikeGatt(bleService, FakeBikeGatt.service(AddonBleService.UUID_SERVICE_128, AddonBleService.UUID_DATA_128,
                AddonBleService.UUID_WRITE_BMS_DATA_128, AddonBleService.UUID_READ_BOARD_STATUS_REGISTER_128));
    }

    @Test
    public void sendsOneOperationAtATimeInTheOrderAsked() {
        // Four requests are queued back to back before any answer: two writes, a read, then the
        // notification enable.
        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x09});
        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x0A});
        bleService.readCharacteristicData(addon, AddonBleService.getUuidReadBoardStatusRegister128());
        bleService.enableService(addon, true);

        // Only the first write has reached the bike; the rest wait for its answer.
        assertEquals(Arrays.asList("write f9b2a6a8 09"), bike.operations);
        bike.complete();
        assertEquals(Arrays.asList("write f9b2a6a8 09", "write f9b2a6a8 0A"), bike.operations);
        bike.complete();
        // The second complete answers the second write, which lets the read go out; the third
        // answers the read, which lets the descriptor write 0100 go out.
        bike.complete();
        assertEquals(Arrays.asList("write f9b2a6a8 09", "write f9b2a6a8 0A", "read 2cfd9aaa", "notify a711f11a 0100"), bike.operations);
    }

    @Test
    public void skipsAnOperationThatCannotStartAndForgetsTheQueueOfADroppedLink() {
        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x08});
        // The bike offers no such characteristic, so this write cannot start and is skipped:
        // completing the 08 write sends 09 next.
        bleService.writeServiceData(addon, "0000abcd-0000-1000-8000-00805f9b34fb", new byte[]{0x01});
        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x09});
        bike.complete();
        assertEquals(Arrays.asList("write f9b2a6a8 08", "write f9b2a6a8 09"), bike.operations);

        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x0A});
        // 0A is still queued behind the unanswered 09 when the link drops.
        bike.disconnect();
        bike = connectBike();
        bleService.writeServiceData(addon, addon.getWriteBmsDataUUID(), new byte[]{0x0B});

        // The new bike sees only 0B, sent at once: neither the queued 0A nor the missing answer to
        // 09 carries over to the new link.
        assertEquals(Arrays.asList("write f9b2a6a8 0B"), bike.operations);
    }
}
