/*
 * Unit tests of the bike command objects. For each command, the test checks the request bytes
 * getData returns, feeds one or more answer packets through addResponse, and checks what parse
 * returns and, where used, what save writes into an entity passed in a list. Multi-byte answers
 * are little-endian, so 0x2C, 0x01 reads as 0x012C = 300. The voltage, current and capacity reads
 * depend on scale factors that GetSpecificationInfoBleCommand's save sets, so each test that needs
 * them calls scale first. In every null case checked here, the answer has a length the command
 * does not accept.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BatteryCommandsListBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ActualControllerTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualMotorInputCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerLifetimeMaxCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerTorqueSensorVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadActualPedalSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerActualMotorTemperatureCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6CCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6DCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6ECommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup75Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerMotorInputVoltageCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerProductionDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerSerialNumberBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerTotalDistanceCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadRemainingRangeInSupportModeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each family of bike commands: the request it sends, and the value it reads out of the bike's
 * answer (byte order, length, scale, offset), as the classic link's handlers read the same register.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeCommandsTest {

    /**
     * Tolerance for the float comparisons, since scaled values such as 4.2 are not exact in
     * binary.
     */
    private static final float D = 1e-4f;

    /**
     * Casting keeps only the low 8 bits, so 0xFF becomes the signed byte −1 and the test can write
     * bytes as unsigned values.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** Hands the command one packet of answer and returns the value it reads. */
    private static <T> T answer(BleCommand<T, ?> command, int... packet) {
        // Earlier packets may already have been added; parse reads everything received, so the
        // last packet goes in here just before parsing.
        command.addResponse(bytes(packet));
        return command.parse();
    }

    private static <T> T answer(BleCommand<T, ?> command, String text) {
        // ISO-8859-1 maps each character 0–255 to one byte, so text with NULs or high characters
        // turns into exactly the bytes written.
        command.addResponse(text.getBytes(StandardCharsets.ISO_8859_1));
        return command.parse();
    }

    /** Sets the scale factors as the command chain does, from the specification info answer. */
    private static void scale(int code) {
        // The same specification command supplies the scale factors for all later reads in the
        // test.
        GetSpecificationInfoBleCommand specification = new GetSpecificationInfoBleCommand();
        assertArrayEquals(bytes(0x1A), specification.getData());
        // The first byte of the answer is 0x00 and the second is the scale code that parse
        // returns.
        assertEquals(Integer.valueOf(code), answer(specification, 0x00, code));
        // The list is empty because save here only sets the shared scale factors and writes no
        // entity.
        specification.save(new ArrayList<>());
    }

    private static List<Object> list(Object... entities) {
        return new ArrayList<>(Arrays.asList(entities));
    }

    /**
     * State of health reads one byte; two bytes read null. The remaining charge time of 0xFFFF is
     * saved as 0, not 65535.
     */
    @Test
    public void stateOfHealthAndRemainingChargeTime() {
        ReadStateOfHealthBleCommand health = new ReadStateOfHealthBleCommand();
        assertArrayEquals(bytes(0x5B), health.getData());
        assertEquals(Float.valueOf(95f), answer(health, 95));
        assertNull(answer(new ReadStateOfHealthBleCommand(), 95, 0));

        ReadRemainingChargeTimeBleCommand chargeTime = new ReadRemainingChargeTimeBleCommand();
        assertArrayEquals(bytes(0x5A), chargeTime.getData());
        assertEquals(Integer.valueOf(300), answer(chargeTime, 0x2C, 0x01));
        LiveDataEntity liveData = new LiveDataEntity();
        ReadRemainingChargeTimeBleCommand unknown = new ReadRemainingChargeTimeBleCommand();
        answer(unknown, 0xFF, 0xFF);
        unknown.save(list(liveData));
        assertEquals(Integer.valueOf(0), liveData.getRemainingChargeTime());
    }

    @Test
    public void clockWritesSendUtcSecondsAndBcdTime() {
        Date moment = new Date(1715953530000L); // 2024-05-17 13:45:30 UTC, a Friday
        // The UTC seconds 1715953530 = 0x66475F7A, sent low byte first.
        assertArrayEquals(bytes(0x7A, 0x5F, 0x47, 0x66), new SetUtcTimeCommand(moment).getData());

        WriteBikeClockBleCommand clock = new WriteBikeClockBleCommand(moment, moment);
        // Seven bytes, each packing two decimal digits: hours, minutes and seconds first, then
        // weekday, day, month and two-digit year, so 13 hours is sent as 0x13.
        assertArrayEquals(bytes(0x13, 0x45, 0x30, 0x05, 0x17, 0x05, 0x24), clock.getData());
        // setValue takes UTC seconds; one hour later changes only the hour byte, from 0x13 to
        // 0x14.
        clock.setValue(1715953530L + 3600);
        assertArrayEquals(bytes(0x14, 0x45, 0x30, 0x05, 0x17, 0x05, 0x24), clock.getData());
        // The reply is text: the confirmation line reads true and the error line reads false.
        assertTrue(answer(clock, "Time and Date Set\n\r"));
        assertFalse(answer(new WriteBikeClockBleCommand(moment, moment), "Wrong data or Data not correctly written\n\r"));
    }

    @Test
    public void voltagesAreUnsignedWithTheVoltageScale() {
        // With scale code 0x01, 0xA0, 0x0F is 4000; times 10 gives 40000 mV, which parse returns
        // as 40.
        scale(0x01); // voltages x10, currents and capacities x1
        ReadPackVoltageBleCommand pack = new ReadPackVoltageBleCommand();
        assertArrayEquals(bytes(0x09), pack.getData());
        assertEquals(40f, answer(pack, 0xA0, 0x0F), D);
        assertArrayEquals(bytes(0x54), new ReadMaxPackVoltageBleCommand().getData());
        // 0x9C10 = 39952, times 10 gives 399.52. The high bit is set, so reading the value as
        // signed would turn it negative.
        assertEquals(399.52f, answer(new ReadMaxPackVoltageBleCommand(), 0x10, 0x9C), D);
        assertArrayEquals(bytes(0x55), new ReadMaxCellVoltageBleCommand().getData());

        ReadDesignVoltageBleCommand design = new ReadDesignVoltageBleCommand();
        assertArrayEquals(bytes(0x19), design.getData());
        // A single byte cannot hold the two-byte design voltage, so parse returns null. Saving
        // that null writes 0 over the 36 set before.
        assertNull(answer(design, 0xA0));
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        batteryModel.setDesignVoltage(36f);
        design.save(list(batteryModel));
        assertEquals(0f, batteryModel.getDesignVoltage(), D);
    }

    @Test
    public void cellVoltagesGoToTheirCell() {
        scale(0x01);
        GraphDataEntity graphData = new GraphDataEntity();
        graphData.setCellVoltage(new Float[16]);
        // Each cell's command writes only its own slot in the 16-entry array.
        ReadVoltageCell1BleCommand first = new ReadVoltageCell1BleCommand();
        assertArrayEquals(bytes(0x3C), first.getData());
        // 0x01A4 = 420, times 10 gives 4200 mV = 4.2.
        assertEquals(4.2f, answer(first, 0xA4, 0x01), D);
        first.save(list(graphData));
        ReadVoltageCell16BleCommand last = new ReadVoltageCell16BleCommand();
        assertArrayEquals(bytes(0x4B), last.getData());
        // A one-byte answer: the last cell's slot gets −1 rather than null.
        answer(last, 0xA4);
        last.save(list(graphData));
        assertArrayEquals(bytes(0x44), new ReadVoltageCell9BleCommand().getData());

        assertEquals(4.2f, graphData.getCellVoltage()[0], D);
        // The second cell was never read, so its slot keeps null.
        assertNull(graphData.getCellVoltage()[1]);
        assertEquals(-1f, graphData.getCellVoltage()[15], D);
    }

    @Test
    public void currentsAreSignedWithTheCurrentScale() {
        // With scale code 0x10, currents and capacities are multiplied by 10 and voltages by 1.
        scale(0x10); // currents and capacities x10, voltages x1
        ReadCurrentBleCommand current = new ReadCurrentBleCommand();
        assertArrayEquals(bytes(0x0A), current.getData());
        // 0xFC18 read as signed is −1000, times 10 gives −10000 mA = −10.
        assertEquals(-10f, answer(current, 0x18, 0xFC), D);
        assertNull(answer(new ReadCurrentBleCommand(), 0x18));
        assertArrayEquals(bytes(0x56), new ReadMaxChargeCurrentBleCommand().getData());
        assertEquals(10f, answer(new ReadMaxChargeCurrentBleCommand(), 0xE8, 0x03), D);

        ReadMaxDischargeCurrentBleCommand discharge = new ReadMaxDischargeCurrentBleCommand();
        assertArrayEquals(bytes(0x57), discharge.getData());
        answer(discharge, 0x18, 0xFC);
        LiveDataEntity liveData = new LiveDataEntity();
        discharge.save(list(liveData));
        // Save keeps the signed −10 as the maximum discharge current and stores 10, its size, as
        // the maximum current registered.
        assertEquals(-10f, liveData.getMaxDischargeCurrent(), D);
        assertEquals(10f, liveData.getMaxCurrentRegistered(), D);
    }

    @Test
    public void capacitiesUseTheEnergyScale() {
        scale(0x10);
        ReadCurrentBatteryCapacityBleCommand remaining = new ReadCurrentBatteryCapacityBleCommand();
        assertArrayEquals(bytes(0x0F), remaining.getData());
        // 0x04D2 = 1234, times 10 gives 12.34.
        assertEquals(12.34f, answer(remaining, 0xD2, 0x04), D);
        assertArrayEquals(bytes(0x10), new ReadFullChargeCapacityBleCommand().getData());
        // 0xFFFF is read unsigned: 65535 × 10 / 1000 = 655.35.
        assertEquals(655.35f, answer(new ReadFullChargeCapacityBleCommand(), 0xFF, 0xFF), D);

        ReadDesignCapacityBleCommand design = new ReadDesignCapacityBleCommand();
        assertArrayEquals(bytes(0x18), design.getData());
        answer(design, 0xD2, 0x04);
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        design.save(list(batteryModel));
        assertEquals(12.34f, batteryModel.getDesignCapacity(), D);
    }

    @Test
    public void temperaturesAreTenthsOfKelvin() {
        ReadTemperatureBleCommand battery = new ReadTemperatureBleCommand();
        assertArrayEquals(bytes(0x08), battery.getData());
        // 0x0BA5 = 2981 tenths gives 26 and 0x0E93 = 3731 gives 101, so both subtract the same
        // 272.1 from the reading in tenths.
        assertEquals(26f, answer(battery, 0xA5, 0x0B), D); // 298.1 K
        ReadTemperatureBleCommand hot = new ReadTemperatureBleCommand();
        assertEquals(101f, answer(hot, 0x93, 0x0E), D);
        LiveDataEntity liveData = new LiveDataEntity();
        hot.save(list(liveData));
        // The live data's maximum is 60 after saving the parsed 101, so save does not copy that
        // value unchanged.
        assertEquals(60f, liveData.getMaxTemperature(), D);

        // The controller and motor temperature reads turn the same two bytes into the same 26; the
        // motor read returns null on one byte.
        assertEquals(26f, answer(new ActualControllerTemperatureBleCommand(), 0xA5, 0x0B), D);
        assertEquals(26f, answer(new ReadControllerActualMotorTemperatureCommand(), 0xA5, 0x0B), D);
        assertNull(answer(new ReadControllerActualMotorTemperatureCommand(), 0xA5));
    }

    @Test
    public void serialsAndBatteryIdentity() {
        ReadBatterySerialBleCommand serial = new ReadBatterySerialBleCommand();
        assertArrayEquals(bytes(0x1C), serial.getData());
        // The four bytes become a text in Java's array style, with 0xFF shown as the signed byte
        // −1.
        assertEquals("[1, 2, 3, -1]", answer(serial, 1, 2, 3, 0xFF));
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        serial.save(list(batteryModel));
        // The raw bytes are kept next to the text, and the flag marks the serial as handled.
        assertArrayEquals(bytes(1, 2, 3, 0xFF), batteryModel.getRawBatterySerial());
        assertTrue(batteryModel.isBatterySerialHandled());
        ReadBatterySerialBleCommand shortSerial = new ReadBatterySerialBleCommand();
        // Three bytes read null, and saving that clears the handled flag set by the previous save.
        assertNull(answer(shortSerial, 1, 2, 3));
        shortSerial.save(list(batteryModel));
        assertFalse(batteryModel.isBatterySerialHandled());

        // The controller serial is the answer's bytes taken as characters.
        assertEquals("AB12", answer(new ReadControllerSerialNumberBleCommand(), 'A', 'B', '1', '2'));
        assertArrayEquals(bytes(0x22), new ReadDeviceChemistryBleCommand().getData());
        // Trailing NUL bytes are dropped from the text.
        assertEquals("LION", answer(new ReadDeviceChemistryBleCommand(), "LION\0\0"));
        ReadBatteryModelBleCommand model = new ReadBatteryModelBleCommand();
        assertArrayEquals(bytes(0x21), model.getData());
        model.addResponse("ESB-".getBytes(StandardCharsets.ISO_8859_1));
        // The two packets are joined; the expected result drops the dash, the space and the NUL.
        assertEquals("ESB500", answer(model, "500 \0"));
        assertArrayEquals(bytes(0x20), new ReadBatteryManufacturerBleCommand().getData());
        assertArrayEquals(bytes(0x0D), new ReadStateOfChargeBleCommand().getData());
        assertEquals(Integer.valueOf(80), answer(new ReadStateOfChargeBleCommand(), 0x50));
    }

    @Test
    public void manufacturerDateIsPackedFrom1980() {
        ReadManufacturerDateBleCommand date = new ReadManufacturerDateBleCommand();
        assertArrayEquals(bytes(0x1B), date.getData());
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        // 0x4A6F = 19055. The bits above 8 give 19055 >> 9 = 37 years after 1980, the next four
        // bits give month 3, and the low five bits give day 15.
        answer(date, 0x6F, 0x4A); // 37 years, month 3, day 15
        date.save(list(batteryModel));
        assertEquals("2017-03-15", batteryModel.getManufacturerDate());

        // The packed values 0, 0x0041 and 0x0020 all save as the empty string.
        for (int[] noDate : new int[][]{{0x00, 0x00}, {0x41, 0x00}, {0x20, 0x00}}) {
            ReadManufacturerDateBleCommand placeholder = new ReadManufacturerDateBleCommand();
            answer(placeholder, noDate);
            placeholder.save(list(batteryModel));
            assertEquals("", batteryModel.getManufacturerDate());
        }
        ReadManufacturerDateBleCommand shortDate = new ReadManufacturerDateBleCommand();
        answer(shortDate, 0x6F);
        shortDate.save(list(batteryModel));
        // A one-byte answer saves null, not the empty string the placeholders give.
        assertNull(batteryModel.getManufacturerDate());
    }

    @Test
    public void firmwareVersionIsMainDotSub() {
        ReadFirmwareVersionBleCommand version = new ReadFirmwareVersionBleCommand();
        // The request is 0xF8 followed by two zero bytes.
        assertArrayEquals(bytes(0xF8, 0x00, 0x00), version.getData());
        // The second byte is the main version and the third the sub version, printed in decimal,
        // so 0x0C shows as 12 in "1.12".
        assertEquals("2.5", answer(version, 0x00, 0x02, 0x05, 0x00));
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        version.save(list(batteryModel));
        assertEquals("2.5", batteryModel.getFirmwareVersion());
        // A two-byte answer gives sub version 0, while the three-byte answer below reads null.
        assertEquals("3.0", answer(new ReadFirmwareVersionBleCommand(), 0x00, 0x03));
        assertEquals("1.12", answer(new ReadFirmwareVersionBleCommand(), 0x00, 0x01, 0x0C, 0, 0, 0, 0, 0));
        assertNull(answer(new ReadFirmwareVersionBleCommand(), 0x00, 0x02, 0x05));
    }

    @Test
    public void commandListBarcodeMapAndLogDownload() {
        BatteryCommandsListBleCommand commands = new BatteryCommandsListBleCommand();
        assertArrayEquals(bytes(0xE7), commands.getData());
        // The command list waits for an answer spread over more than one packet.
        assertTrue(commands.isWaitResponse());
        int[] first = new int[20];
        // Bytes 1 to 19 of the first packet carry codes 0x3C to 0x4E, and the second packet adds
        // 0x4F and 0x50, for 19 + 2 = 21.
        first[0] = 22; // the length byte counts itself: 21 codes in two packets
        for (int i = 1; i < 20; i++) {
            first[i] = 0x3B + i;
        }
        commands.addResponse(bytes(first));
        Set<String> codes = answer(commands, 0x4F, 0x50);
        // Codes come back as lowercase hex strings. "f8" and "e0" are in the set although the bike
        // did not list them, while "51" beyond the counted length is not.
        assertTrue(codes.containsAll(Arrays.asList("3c", "4e", "4f", "50", "f8", "e0")));
        assertFalse(codes.contains("51"));

        ReadBarcodeMapBleCommand barcodes = new ReadBarcodeMapBleCommand();
        assertArrayEquals(bytes(0xF9), barcodes.getData());
        String barcode = "BC" + "0".repeat(28) + "1A";
        // The leading space is 0x20 = 32, the length byte, and 32 characters make exactly one
        // barcode.
        barcodes.addResponse((" " + barcode.substring(0, 19)).getBytes(StandardCharsets.ISO_8859_1)); // length 0x20: one barcode
        // The rest of the barcode arrives in a second packet, followed by NUL padding.
        answer(barcodes, barcode.substring(19) + "\0\0\0");
        // The byte form is the length byte plus the 32 barcode characters: 33.
        assertEquals(33, barcodes.getBarcodeMapAsByteArray().length);
        BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
        barcodes.save(list(batteryModel));
        assertEquals(Collections.singletonList(barcode), batteryModel.getBarcodeMap());
        // The first byte is kept as a number, 32.
        assertEquals(Integer.valueOf(32), batteryModel.getBarcodeFirstByte());

        StartDownloadCycleBleCommand download = new StartDownloadCycleBleCommand();
        assertArrayEquals(bytes(0xE0), download.getData());
        // 0x2710 = 10000 from the low two bytes; save hands on all four raw bytes wrapped in a
        // ByteArrayWrapper.
        assertEquals(Integer.valueOf(10000), answer(download, 0x10, 0x27, 0x00, 0x01));
        List<BleCommandChain.ByteArrayWrapper> chunks = new ArrayList<>();
        download.save(chunks);
        assertArrayEquals(bytes(0x10, 0x27, 0x00, 0x01), chunks.get(0).array);
    }

    @Test
    public void logStartStopAndReset() {
        StartStopLogForDownloadBleCommand stop = new StartStopLogForDownloadBleCommand(false);
        assertArrayEquals(bytes(0xF2), stop.getData());
        // The stop command reads true for the "UUUU" line.
        assertTrue(answer(stop, "UUUU\n\r"));
        StartStopLogForDownloadBleCommand start = new StartStopLogForDownloadBleCommand(true);
        // The start command reads false for "UUUU" and true for four 0xAA bytes.
        assertFalse(answer(start, "UUUU"));
        assertTrue(answer(new StartStopLogForDownloadBleCommand(true), 0xAA, 0xAA, 0xAA, 0xAA));

        ResetLogBleCommand reset = new ResetLogBleCommand();
        assertArrayEquals(bytes(0xF4), reset.getData());
        // The reset confirmation text reads true; the unsupported reply reads false.
        assertTrue(answer(reset, "Dump reset OK\n\r"));
        assertFalse(answer(new ResetLogBleCommand(), "Command not supported\n\r"));
    }

    @Test
    public void controllerAssistLevelAndDistance() {
        ReadControllerAssistLevelBleCommand level = new ReadControllerAssistLevelBleCommand();
        assertArrayEquals(bytes(0x64), level.getData());
        // The first byte of a three-byte or one-byte answer is the level; a two-byte answer reads
        // null.
        assertEquals(Integer.valueOf(2), answer(level, 2, 1, 5));
        assertEquals(Integer.valueOf(3), answer(new ReadControllerAssistLevelBleCommand(), 3));
        assertNull(answer(new ReadControllerAssistLevelBleCommand(), 3, 1));
        WriteControllerAssistLevelBleCommand setLevel = new WriteControllerAssistLevelBleCommand();
        setLevel.setData(4);
        // The write carries only the level byte, with no command code in front.
        assertArrayEquals(bytes(4), setLevel.getData());

        assertEquals(Integer.valueOf(10000), answer(new ReadControllerTotalDistanceCommand(), 0x10, 0x27));
        // Distance is read unsigned: 0xFFFF gives 65535, not −1.
        assertEquals(Integer.valueOf(65535), answer(new ReadControllerTotalDistanceCommand(), 0xFF, 0xFF));
        assertNull(answer(new ReadControllerTotalDistanceCommand(), 0x10));
    }

    @Test
    public void controllerLiveValues() {
        ControllerActualSpeedBleCommand speed = new ControllerActualSpeedBleCommand();
        assertArrayEquals(bytes(0x65), speed.getData());
        // 0x00FA = 250, read in tenths, gives 25.
        assertEquals(25f, answer(speed, 0xFA, 0x00), D);
        assertEquals(Integer.valueOf(10000), answer(new ControllerActualMotorInputCurrentBleCommand(), 0x10, 0x27, 0x00, 0x00));
        // Input current is four signed bytes: 0xFFFFD8F0 = −10000. Two bytes read null.
        assertEquals(Integer.valueOf(-10000), answer(new ControllerActualMotorInputCurrentBleCommand(), 0xF0, 0xD8, 0xFF, 0xFF));
        assertNull(answer(new ControllerActualMotorInputCurrentBleCommand(), 0x10, 0x27));
        assertEquals(Integer.valueOf(20000), answer(new ControllerLifetimeMaxCurrentBleCommand(), 0x20, 0x4E, 0x00, 0x00));
        // One byte times 100: 0x21 = 33 gives 3300.
        assertEquals(Integer.valueOf(3300), answer(new ControllerTorqueSensorVoltageBleCommand(), 0x21));
        assertEquals(Integer.valueOf(1000), answer(new ReadControllerMotorInputVoltageCommand(), 0xE8, 0x03));
        // 0x0064 = 100 tenths gives 10.
        assertEquals(10f, answer(new ReadActualPedalSpeedBleCommand(), 0x64, 0x00), D);
        assertEquals(Integer.valueOf(300), answer(new ReadRemainingRangeInSupportModeBleCommand(), 0x2C, 0x01));
    }

    @Test
    public void controllerSettingsGroups() {
        ReadControllerGroup6CCommand limits = new ReadControllerGroup6CCommand();
        assertArrayEquals(bytes(0x6C), limits.getData());
        // 0x00FA = 250 and 0x0140 = 320, in tenths, give 25 and 32. 0x0DCB = 3531 gives 81 with
        // the same 272.1 offset as the temperature reads. 0x09C4 = 2500 gives 250.
        CommandManager.ControllerGroup6C group6C = answer(limits, 0xFA, 0x00, 0x40, 0x01, 0x77, 0xCB, 0x0D, 0xC4, 0x09);
        assertEquals(25f, group6C.bikeSpeedLimit, D);
        assertEquals(32f, group6C.bikeBoostSpeedLimit, D);
        assertEquals(81f, group6C.temperatureProtectionLimit, D);
        assertEquals(250f, group6C.powerLimit, D);
        ControllerLiveDataEntity controllerLiveData = new ControllerLiveDataEntity();
        limits.save(list(controllerLiveData));
        assertEquals(25f, controllerLiveData.getBikeSpeedLimit(), D);
        // One byte short of the nine reads null.
        assertNull(answer(new ReadControllerGroup6CCommand(), 0xFA, 0x00, 0x40, 0x01, 0x77, 0xCB, 0x0D, 0xC4));

        // Two four-byte signed fields: 0x00004E20 = 20000 and 0xFFFFFFFB = −5.
        CommandManager.ControllerGroup6D group6D = answer(new ReadControllerGroup6DCommand(), 0x20, 0x4E, 0, 0, 0xFB, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0);
        assertEquals(Integer.valueOf(20000), group6D.upperLimitStaticCurrent);
        assertEquals(Integer.valueOf(-5), group6D.lowerLimitStaticCurrent);
        ReadControllerGroup6ECommand wheel = new ReadControllerGroup6ECommand();
        // 0x082C = 2092 is the circumference; 0x003C = 60 at offset 8, in tenths, gives 6.
        CommandManager.ControllerGroup6E group6E = answer(wheel, 0x2C, 0x08, 0, 0, 0, 0, 0, 0, 0x3C, 0x00, 0, 0, 0, 0);
        assertEquals(2092f, group6E.wheelCircumference, D);
        assertEquals(6f, group6E.startSpeedAssistance, D);
        // 0x3A98 = 15000 and 0x4E20 = 20000. 0xFF9C is the signed −100, in tenths −10. The last
        // byte is 42.
        CommandManager.ControllerGroup75 group75 = answer(new ReadControllerGroup75Command(), 0x98, 0x3A, 0, 0, 0x20, 0x4E, 0, 0, 0x9C, 0xFF, 0x2A);
        assertEquals(Integer.valueOf(15000), group75.motorInputCurrentLimit);
        assertEquals(Integer.valueOf(20000), group75.motorOutputCurrentLimit);
        assertEquals(-10f, group75.motorPhaseAngle, D);
        assertEquals(Integer.valueOf(42), group75.motorMagnetsQuantity);
        // The same four bytes as the UTC seconds above become a Date of 1715953530 s.
        assertEquals(new Date(1715953530000L), answer(new ReadControllerProductionDateBleCommand(), 0x7A, 0x5F, 0x47, 0x66));
    }

    @Test
    public void thrustFactorTable() {
        int[] table = new int[20];
        Arrays.fill(table, 0xFF);
        int[] values = {2, 200, 1, 150, 2};
        System.arraycopy(values, 0, table, 0, values.length);
        // The 20-byte table yields the five leading values; the 0xFF padding is not in the list.
        assertEquals(Arrays.asList(2, 200, 1, 150, 2), answer(new ReadControllerThrustFactorCommand(), table));
        // The same five values without the padding read null.
        assertNull(answer(new ReadControllerThrustFactorCommand(), values));

        WriteControllerThrustFactorCommand write = new WriteControllerThrustFactorCommand();
        write.setData(new int[]{10, 30, 50});
        // The write sends the count of values first, then one byte per level.
        assertArrayEquals(bytes(3, 10, 30, 50), write.getData());
    }

    @Test
    public void safetyFlagsAreReadOneBitEach() {
        int[] expected = new int[16];
        expected[0] = expected[2] = expected[15] = 1;
        // 0x05, 0x80 read low byte first is 0x8005, whose set bits are 0, 2 and 15.
        assertArrayEquals(expected, answer(new ReadSafetyStatusBleCommand(), 0x05, 0x80));
    }

    @Test
    public void trackerStatus() {
        GetStatusBleCommand status = new GetStatusBleCommand();
        // The first bytes of the five set requests are 0 to 4, in the order off, on, crash off,
        // crash on and reset crash.
        assertArrayEquals(bytes(0, 1, 2, 3, 4), new byte[]{status.getSetStatusOff()[0], status.getSetStatusOn()[0],
                status.getSetCrashOff()[0], status.getSetCrashOn()[0], status.getSetResetCrashOn()[0]});
        assertEquals("ANTITHEFT_ON", answer(status, 1));
        // A first byte of 1 reads true and 0 reads false.
        assertTrue(answer(new SecurityNotifyBleCommand(), 1, 0, 0x34, 0x12, 0, 0x78, 0x56, 0));
        assertFalse(answer(new SecurityNotifyBleCommand(), 0));
        // Bytes are read unsigned, so 0xFF gives 255.
        assertArrayEquals(new int[]{1, 255}, answer(new GetSetRegistrationCommand(), 1, 0xFF));
    }
}
