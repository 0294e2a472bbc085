/*
 * Turns raw byte payloads into numbers, dates, flag arrays, strings, command-code lists and parsed
 * log records, and builds outgoing data such as the BCD clock command and the JSON events object.
 * Multi-byte values are read little-endian, mostly through ByteBuffer or by combining two bytes by
 * hand. One piece of mutable static state, scaleFactors, is shared by every instance:
 * setScaleFactor must run before fromLSBByteArrayToFloat, fromLSBByteArrayToUnsignedFloat
 * (non-temperature), fromLSBByteArrayToUnsignedInt or getEventsJsonToSend, because each of them
 * reads that array. Log dumps are cut into fixed-size records handed to LogEvent or NewLogEvent,
 * and text replies are judged by searching for fixed phrases.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to covert the <code>byte[]</code> coming from the
 * services to the correct Java type.
 * <p/>
 */
public class DataConversionHelper {

    /**
     * Tag passed to TalnoriaLogger for the errors and debug output written here.
     */
    private static final String TAG = "DataConversionHelper";

    // Controller Command Codes: one bit for each command code,
    // sorted from high byte to low byte and from high to low internal bits
    private static final SparseArray<String> controllerCommandCodes = new SparseArray<>();

    static {
        // Keys are character positions in the 80-character bit string built by
        // fromByteArrayToControllerCommandList, and only keys 0 to 41 exist, so positions 42 to 79
        // are ignored. Several keys share a code (for example 13, 14, 15, 28 and 29 all give
        // "6C"), so one code can be added to the result several times.
        controllerCommandCodes.put(0, "61");
        controllerCommandCodes.put(1, "62");
        controllerCommandCodes.put(2, "63");
        controllerCommandCodes.put(3, "64");
        controllerCommandCodes.put(4, "65");
        controllerCommandCodes.put(5, "66");
        controllerCommandCodes.put(6, "7B");
        controllerCommandCodes.put(7, "67");
        controllerCommandCodes.put(8, "68");
        controllerCommandCodes.put(9, "69");
        controllerCommandCodes.put(10, "6A");
        controllerCommandCodes.put(11, "6B");
        controllerCommandCodes.put(12, "6B");
        controllerCommandCodes.put(13, "6C");
        controllerCommandCodes.put(14, "6C");
        controllerCommandCodes.put(15, "6C");
        controllerCommandCodes.put(16, "6E");
        controllerCommandCodes.put(17, "6E");
        controllerCommandCodes.put(18, "6E");
        controllerCommandCodes.put(19, "6D");
        controllerCommandCodes.put(20, "6D");
        controllerCommandCodes.put(21, "6D");
        controllerCommandCodes.put(22, "6D");
        controllerCommandCodes.put(23, "6E");
        controllerCommandCodes.put(24, "6E");
        controllerCommandCodes.put(25, "6E");
        controllerCommandCodes.put(26, "6E");
        controllerCommandCodes.put(27, "6E");
        controllerCommandCodes.put(28, "6C");
        controllerCommandCodes.put(29, "6C");
        controllerCommandCodes.put(30, "70");
        controllerCommandCodes.put(31, "71");
        controllerCommandCodes.put(32, "72");
        controllerCommandCodes.put(33, "73");
        controllerCommandCodes.put(34, "74");
        controllerCommandCodes.put(35, "75");
        controllerCommandCodes.put(36, "75");
        controllerCommandCodes.put(37, "75");
        controllerCommandCodes.put(38, "75");
        controllerCommandCodes.put(39, "7C");
        controllerCommandCodes.put(40, "7E");
        controllerCommandCodes.put(41, "7D");
    }

    /**
     * Holds the two exponents from convertFactor: index 0 is used for energy values and sent as
     * currentScaleFactor, index 1 for other values and sent as voltageScaleFactor. It stays null
     * until setScaleFactor is called, and it is shared by all instances.
     */
    private static Integer[] scaleFactors;
    public static final int UPDATE_FIRMWARE_PACKET_BUFFER_DIMENSION = 256;
    /**
     * All-zero records that mark the end of a log dump in fromByteArrayToLogEvents and
     * fromByteArrayToNewLogEvents, sized to match their 16- and 19-byte record lengths.
     */
    private static byte[] emptyLogEvent = new byte[16];
    private static byte[] emptyNewLogEvent = new byte[19];
    /**
     * Maps Calendar.DAY_OF_WEEK, where Sunday is 1, to a week that starts on Monday as 1 and ends
     * on Sunday as 7.
     */
    private static final SparseIntArray dayOfWeekMap = new SparseIntArray();

    static {
        // The leading zeros make these octal literals in Java; for 01 to 07 the values equal their
        // decimal forms.
        dayOfWeekMap.put(2, 01);
        dayOfWeekMap.put(3, 02);
        dayOfWeekMap.put(4, 03);
        dayOfWeekMap.put(5, 04);
        dayOfWeekMap.put(6, 05);
        dayOfWeekMap.put(7, 06);
        dayOfWeekMap.put(1, 07);
    }

    /**
     * Maps the zero-based Calendar.MONTH to months 1 to 12 for the clock command.
     */
    private static final SparseIntArray monthMap = new SparseIntArray();

    static {
        // A lookup of a missing key in SparseIntArray returns 0, but every value Calendar.MONTH
        // can give is listed here.
        monthMap.put(0, 1);
        monthMap.put(1, 2);
        monthMap.put(2, 3);
        monthMap.put(3, 4);
        monthMap.put(4, 5);
        monthMap.put(5, 6);
        monthMap.put(6, 7);
        monthMap.put(7, 8);
        monthMap.put(8, 9);
        monthMap.put(9, 10);
        monthMap.put(10, 11);
        monthMap.put(11, 12);
    }

    /**
     * The high nibble selects the first exponent (0x0 gives 0, 0x1 gives 1, 0x4 gives 2, 0x6 gives
     * 3) and the low nibble, from 0 to 3, is the second one. For example 0x42 gives [2, 2] and
     * 0x13 gives [1, 3]. Any other value falls to the default [0, 0], so an unknown code becomes a
     * scale of 10^0. Each call returns a new array.
     */
    public static Integer[] convertFactor(int factor) {
        Integer[] correctFactors = new Integer[2];
        switch (factor) {
            case 0x00:
                correctFactors[0] = 0;
                correctFactors[1] = 0;
                break;
            case 0x01:
                correctFactors[0] = 0;
                correctFactors[1] = 1;
                break;
            case 0x02:
                correctFactors[0] = 0;
                correctFactors[1] = 2;
                break;
            case 0x03:
                correctFactors[0] = 0;
                correctFactors[1] = 3;
                break;
            case 0x10:
                correctFactors[0] = 1;
                correctFactors[1] = 0;
                break;
            case 0x11:
                correctFactors[0] = 1;
                correctFactors[1] = 1;
                break;
            case 0x12:
                correctFactors[0] = 1;
                correctFactors[1] = 2;
                break;
            case 0x13:
                correctFactors[0] = 1;
                correctFactors[1] = 3;
                break;
            case 0x40:
                correctFactors[0] = 2;
                correctFactors[1] = 0;
                break;
            case 0x41:
                correctFactors[0] = 2;
                correctFactors[1] = 1;
                break;
            case 0x42:
                correctFactors[0] = 2;
                correctFactors[1] = 2;
                break;
            case 0x43:
                correctFactors[0] = 2;
                correctFactors[1] = 3;
                break;
            case 0x60:
                correctFactors[0] = 3;
                correctFactors[1] = 0;
                break;
            case 0x61:
                correctFactors[0] = 3;
                correctFactors[1] = 1;
                break;
            case 0x62:
                correctFactors[0] = 3;
                correctFactors[1] = 2;
                break;
            case 0x63:
                correctFactors[0] = 3;
                correctFactors[1] = 3;
                break;
            default:
                correctFactors[0] = 0;
                correctFactors[1] = 0;
        }
        return correctFactors;
    }

    /**
     * This method converts a little-endian <code>byte[]</code> holding a
     * timestamp in seconds to a <code>Date</code>.
     *
     * @param data 4 byte <code>byte[]</code> containing the timestamp
     * @return <code>Date</code> corresponding to the timestamp
     */
    public static Date fromByteArrayTimestampToDate(byte[] data) {
        // Reads the first four bytes as a signed int. The multiplication uses 1000L so the
        // milliseconds are computed in long and do not overflow int; a set top bit gives a date
        // before 1970. Fewer than four bytes make getInt throw BufferUnderflowException.
        int seconds = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return new Date(seconds * 1000L);
    }

    /**
     * This method converts a little-endian <code>byte[]</code> to an angle in
     * degrees, scaling the raw value by 0.1.
     *
     * @param data 2 byte <code>byte[]</code>
     * @return <code>Float</code> angle in degrees
     */
    public static Float fromByteArrayToAngleDegree(byte[] data) {
        // The first two bytes form a signed short, so {0x2C, 0x01} is 300 and gives 30.0, while
        // {0xFF, 0xFF} is -1 and gives -0.1.
        float angle = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() * 0.1f;
        return angle;
    }

    /**
     * This method converts a little-endian <code>byte[]</code> to centimeters,
     * scaling the raw value by 0.1.
     *
     * @param data 2 byte <code>byte[]</code>
     * @return <code>Float</code> value in centimeters
     */
    public static Float fromByteArrayToCentimeters(byte[] data) {
        // Shares the same decoding, a signed little-endian short times 0.1.
        return fromByteArrayToAngleDegree(data);
    }


    public static Integer fromByteArrayToInteger(byte[] data) {
        // Reads the first four bytes as a signed little-endian int; shorter input throws
        // BufferUnderflowException.
        int integer = java.nio.ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return integer;
    }

    public static Float fromByteArrayToKilometersHour(byte[] data) {
        // Signed short times 0.1, so {0xE8, 0x03} (1000) gives 100.0.
        float speed = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() * 0.1f;
        return speed;
    }

    public static Float fromByteArrayToPowerAsWatt(byte[] data) {
        // Same signed-short-times-0.1 scaling as the speed and angle readers.
        float power = (ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort()) * 0.1f;
        return power;
    }

    /**
     * Adds 256 to negative bytes, so -1 becomes 255 and -128 becomes 128, and non-negative bytes
     * are returned unchanged.
     */
    public int fromSignedToUnsigned(byte signed) {
        int unsigned = signed;
        if (signed < 0) {
            unsigned = signed + 0x100;
        }

        return unsigned;
    }

    /**
     * Decodes only a 2-byte array; any other length leaves value at 0, so the result is 0.
     */
    public float fromLSBByteArrayToFloat(byte[] data) {
        float value = 0;
        if (data.length == 2) {
            int unsigned0, unsigned1;
            if (data[0] < 0) {
                unsigned0 = data[0] & 0xFF;
            } else {
                unsigned0 = data[0];
            }
            if (data[1] < 0) {
                unsigned1 = data[1] & 0xFF;
            } else {
                unsigned1 = data[1];
            }
            // Masking with 0xFF stops negative bytes from being sign-extended before they are
            // combined; {0xDC, 0x05} gives 0x05DC = 1500.
            value = (unsigned1) << 8 | unsigned0;

            //to signed
            if (value >= 0x8000) {
                // Turns the unsigned 16-bit value into two's complement, so 0x8000 (32768) becomes
                // -32768 and 0xFFFF becomes -1.
                value -= 65536;
            }

        }

        // Applies the index-0 exponent and divides by 1000: 1500 with exponent 1 gives 15000 /
        // 1000 = 15.0. getScaleFactor returns null until setScaleFactor has run, and the call then
        // fails.
        return (float) (value * Math.pow(10, getScaleFactor()[0].intValue())) / 1000.0f;
    }

    /**
     * Reads the two bytes as an unsigned value from 0 to 65535 (0 for any other length). The
     * temperature flag is checked first, so it wins if both flags are true; otherwise the energy
     * flag picks exponent index 0 and the default branch uses index 1.
     */
    public static float fromLSBByteArrayToUnsignedFloat(byte[] data, boolean isTemperaturePacket, boolean isEnergyPacket) {
        int value = 0;
        if (data.length == 2) {
            int unsigned0, unsigned1;
            if (data[0] < 0) {
                unsigned0 = data[0] & 0xFF;
            } else {
                unsigned0 = data[0];
            }
            if (data[1] < 0) {
                unsigned1 = data[1] & 0xFF;
            } else {
                unsigned1 = data[1];
            }
            value = (unsigned1) << 8 | unsigned0;

        }
        if (isTemperaturePacket) {
            // Treats the value as tenths of a kelvin, converts to Celsius and rounds up: 2982
            // gives 298.2 - 273 = 25.2, which becomes 26.0. This branch does not use scaleFactors.
            return (float) Math.ceil((value / 10.0f) - 273);
        } else if (isEnergyPacket) {
            // 1500 with exponent 2 gives 150000 / 1000 = 150.0; scaleFactors must already be set.
            return (float) (value * Math.pow(10, scaleFactors[0].intValue())) / 1000.0f;
        } else {
            return (float) (value * Math.pow(10, scaleFactors[1].intValue())) / 1000.0f;
        }
    }

    /**
     * Decodes the two bytes as unsigned, or uses 0 for any other length, then applies exponent
     * index 1.
     */
    public int fromLSBByteArrayToUnsignedInt(byte[] data) {
        int value = 0;
        if (data.length == 2) {
            int unsigned0, unsigned1;
            if (data[0] < 0) {
                unsigned0 = data[0] & 0xFF;
            } else {
                unsigned0 = data[0];
            }
            if (data[1] < 0) {
                unsigned1 = data[1] & 0xFF;
            } else {
                unsigned1 = data[1];
            }
            value = (unsigned1) << 8 | unsigned0;
        }

        // The product is cast to int and then divided in integer arithmetic, so the fraction is
        // dropped: 2500 with exponent 0 gives 2, and with exponent 2 gives 250000 / 1000 = 250.
        return (int) (value * Math.pow(10, scaleFactors[1].intValue())) / 1000;
    }

    public static float fromRadSToRPM(float radPerSec) {
        // One turn is 2π radians and one minute is 60 seconds, so 2π rad/s gives 60 RPM.
        return (float) ((radPerSec * 60.0f) / (2 * Math.PI));
    }

    /**
     * This method converts a 2 byte little-endian <code>byte[]</code> to an
     * array of 16 flags.
     *
     * @param data 2 byte <code>byte[]</code>
     * @return <code>int[]</code> array of 16 values, each 0 or 1
     */
    public int[] fromLSBByteArrayToIntArray(byte[] data) {
        // Any length other than 2 returns sixteen zeros.
        int value = 0;
        int unsigned0;
        int unsigned1;
        int[] levels = new int[16];
        if (data.length == 2) {
            if (data[0] < 0) {
                unsigned0 = data[0] & 0xFF;
            } else {
                unsigned0 = data[0];
            }
            if (data[1] < 0) {
                unsigned1 = data[1] & 0xFF;
            } else {
                unsigned1 = data[1];
            }
            value = unsigned1 << 8 | unsigned0;
            int levelsValue = 2;
            // Extracts bit i into levels[i], starting from the least significant bit. A non-zero
            // remainder modulo 2^(i+1) means bit i is set; that bit is then subtracted so it does
            // not count again for higher powers. For 5: 5 % 2 gives bit 0 and value 4, 4 % 4 = 0
            // clears bit 1, and 4 % 8 = 4 sets bit 2, giving [1, 0, 1, 0, ...].
            for (int i = 0; i < 16; i++) {
                if (value % levelsValue != 0) {
                    value = value - levelsValue / 2;
                    levels[i] = 1;
                } else {
                    levels[i] = 0;
                }
                levelsValue = levelsValue * 2;
            }
        }
        return levels;
    }

    public String fromByteArrayToString(byte[] data) {
        // Delegates to the BLE variant, so both methods return the same result.
        return bleFromByteArrayToString(data);
    }

    /**
     * This method converts a <code>byte[]</code> to a standard Java
     * <code>String</code> keeping only word characters.
     *
     * @param data byte[] containing the string
     * @return <code>String</code> Java <code>String</code>
     */
    public String bleFromByteArrayToString(byte[] data) {
        // Decodes with the platform default charset, then keeps only letters, digits and
        // underscores, so "AB-12 x" becomes "AB12x" and spaces, padding and line endings are
        // removed.
        String temp = new String(data);
        String str = temp.replaceAll("\\W", "");
        return str;
    }

    /**
     * Needs at least 8 bytes, or an ArrayIndexOutOfBoundsException is thrown. Returns three values
     * in order: a signed short from bytes 0 and 1, a signed short from bytes 2 and 3, and a signed
     * int from bytes 4 to 7.
     */
    public Integer[] fromByteArrayToBikeInfoIntegers(byte[] data) {
        byte[] array0 = new byte[2];
        byte[] array1 = new byte[2];
        byte[] array2 = new byte[4];
        List<Integer> intList = new ArrayList<Integer>();

        array0[0] = data[0];
        array0[1] = data[1];
        intList.add((int) ByteBuffer.wrap(array0).order(ByteOrder.LITTLE_ENDIAN).getShort());
        array1[0] = data[2];
        array1[1] = data[3];
        intList.add((int) ByteBuffer.wrap(array1).order(ByteOrder.LITTLE_ENDIAN).getShort());
        array2[0] = data[4];
        array2[1] = data[5];
        array2[2] = data[6];
        array2[3] = data[7];
        intList.add(java.nio.ByteBuffer.wrap(array2).order(ByteOrder.LITTLE_ENDIAN).getInt());

        return intList.toArray(new Integer[intList.size()]);
    }

    public Date fromByteArrayToManufacturerDate(byte[] data) {
        // The 16-bit value packs, from the top bit down, 7 bits of years since 1980, 4 bits of
        // month and 5 bits of day. For example {0x6F, 0x50} is 0x506F: year bits 0101000 give 40 +
        // 1980 = 2020, month bits 0011 give 3, and day bits 01111 give 15.
        short binaryDate = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort();
        String binaryDataString = Integer.toBinaryString(binaryDate);
        Date date = null;

        // A zero value means no date is stored, and the method returns null.
        if (binaryDate != 0) {
            // Left-pads the binary text to 16 characters so the fixed substring positions line up.
            for (int i = binaryDataString.length(); i < 16; i++) {
                binaryDataString = "0" + binaryDataString;
            }

            String yearBin = binaryDataString.substring(0, 7);
            String monthBin = binaryDataString.substring(7, 11);
            String dayBin = binaryDataString.substring(11, 16);

            int day = Integer.parseInt(dayBin, 2);
            // Subtracts one because GregorianCalendar months start at 0.
            int month = Integer.parseInt(monthBin, 2) - 1;
            int year = Integer.parseInt(yearBin, 2) + 1980;
            // The date is built at midnight in the default time zone.
            date = new GregorianCalendar(year, month, day).getTime();

        }

        return date;
    }

    /**
     * Cuts the dump into consecutive 16-byte records and builds one LogEvent from each. A record
     * is checked only when the next byte arrives, so the last record is handled after the loop. An
     * all-zero record ends parsing, and records that throw ParseException are logged and skipped.
     */
    public List<LogEvent> fromByteArrayToLogEvents(byte[] data) {
        final int EVENTS_LOG_SIZE = 16;
        byte[] eventLog = new byte[EVENTS_LOG_SIZE];
        List<LogEvent> events = new ArrayList<>(data.length / EVENTS_LOG_SIZE);
        int index = 0;
        for (int i = 0; i < data.length; i++) {

            // A full record is checked before the next byte is stored, which is why the loop
            // stores data[i] only after this block.
            if (index == EVENTS_LOG_SIZE) {
                if (Arrays.equals(eventLog, emptyLogEvent)) {
                    //log finished
                    break;
                }
                try {
                    events.add(new LogEvent(eventLog, this));
                } catch (ParseException e) {
                    TalnoriaLogger.logError(TAG, "Error in logEvent creation", e);
                }
                // A new buffer is allocated so each LogEvent gets its own array rather than one
                // that is overwritten by the next record.
                eventLog = new byte[EVENTS_LOG_SIZE];
                index = 0;
            }
            eventLog[index++] = data[i];

        }
        // Handles the final record, including a short tail padded with zeros. Empty input leaves
        // the buffer all zero, so the result is an empty list.
        if (!Arrays.equals(eventLog, emptyLogEvent)) {
            try {
                events.add(new LogEvent(eventLog, this));
            } catch (ParseException e) {
                TalnoriaLogger.logError(TAG, "Error in logEvent creation", e);
            }
        }
        return events;
    }


    /**
     * Works like fromByteArrayToLogEvents but with 19-byte records, an all-zero 19-byte end
     * marker, and the barcode list passed to each NewLogEvent.
     */
    public List<NewLogEvent> fromByteArrayToNewLogEvents(byte[] data, List<String> barcodeList) {
        final int EVENTS_LOG_SIZE = 19;
        byte[] eventLog = new byte[EVENTS_LOG_SIZE];
        List<NewLogEvent> events = new ArrayList<>(data.length / EVENTS_LOG_SIZE);
        int index = 0;
        for (int i = 0; i < data.length; i++) {

            if (index == EVENTS_LOG_SIZE) {
                if (Arrays.equals(eventLog, emptyNewLogEvent)) {
                    //log finished
                    break;
                }
                try {
                    events.add(new NewLogEvent(eventLog, this, barcodeList));
                } catch (ParseException e) {
                    TalnoriaLogger.logError(TAG, "Error in logEvent creation", e);
                }
                eventLog = new byte[EVENTS_LOG_SIZE];
                index = 0;
            }
            eventLog[index++] = data[i];

        }
        if (!Arrays.equals(eventLog, emptyNewLogEvent)) {
            try {
                events.add(new NewLogEvent(eventLog, this, barcodeList));
            } catch (ParseException e) {
                TalnoriaLogger.logError(TAG, "Error in logEvent creation", e);
            }
        }
        return events;
    }

    /**
     * data[0] gives the count N, and bytes 1 to N are returned as two-digit lowercase hex, so {3,
     * 0x61, 0x62, 0x7B} gives ["61", "62", "7b"]. The array must hold at least N + 1 bytes, and a
     * count byte of 0x80 or above is negative, which makes the array allocation throw.
     */
    public List<String> fromByteArrayToCommandList(byte[] data) {
        List<String> commandList = new ArrayList<>();
        // Not starting from 0 because we get the list dimension in the first byte
        byte[] tempBytes = new byte[data[0]];
        int i = 0;
        while (i < data[0]) {
            // The index on the left is evaluated before ++i, so tempBytes[i] receives data[i + 1],
            // and i - 1 on the next line points back to the byte just copied.
            tempBytes[i] = data[++i];
            commandList.add(String.format("%02x", tempBytes[i - 1]));
        }
        return commandList;
    }

    /**
     * Given {3, 0x61, 0x62, 0x7B}, this method returns ["61", "62"].
     */
    public List<String> fromBleByteArrayToCommandList(byte[] data) {
        List<String> commandList = new ArrayList<>();
        // The first byte holds the list dimension; the last entry is not read
        byte[] tempBytes = new byte[data[0]];
        int i = 0;
        while (i < data[0] - 1) {
            tempBytes[i] = data[++i];
            commandList.add(String.format("%02x", tempBytes[i - 1]));
        }
        return commandList;
    }

    /**
     * Reads exactly the first 10 bytes, 80 bits, and the input must be at least that long.
     */
    public List<String> fromByteArrayToControllerCommandList(byte[] data) {
        List<String> commandList = new ArrayList<>();
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            byte b = data[i];
            // getBit(b, 7) returns bit 0, so each byte is written from its least significant bit
            // up: 0x01 adds "10000000". Position i in the string is therefore bit i % 8 of byte i
            // / 8.
            for (int j = 7; j >= 0; j--) {
                strBuilder.append(getBit(b, j));
            }
        }
        final String binary = strBuilder.toString();
        TalnoriaLogger.logDebug(TAG, "ControllerCommandList = " + binary);
        int n = binary.length();
        // Each '1' at a position that has a code in controllerCommandCodes adds that code, in
        // position order, and duplicates are kept.
        for (int i = 0; i < n; i++) {
            char bitIn = binary.charAt(i);
            String commandCode = controllerCommandCodes.get(i);
            if (bitIn == '1' && commandCode != null) {
                commandList.add(commandCode);
            }
        }
        // These command codes are always appended
        commandList.add("7a");
        commandList.add("79");
        return commandList;
    }

    /**
     * Null arguments default to the current time. The date fields come from date and the time of
     * day from time, both in the default time zone, and the combined instant is then encoded in
     * UTC. The result is seven BCD bytes: hour, minute, second, weekday (Monday = 1), day of
     * month, month (1 to 12) and two-digit year.
     */
    public byte[] generateCommandForSetClock(Date date, Date time) {

        if (date == null)
            date = new Date();

        if (time == null)
            time = new Date();

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);

        // Copying all four time fields, including milliseconds, means the merged instant keeps
        // nothing of date's own time of day.
        dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        dateCalendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));

        date = dateCalendar.getTime();

        // Fields are read in UTC, so a local time near midnight can give a UTC hour and day that
        // differ from the local ones.
        Calendar gc = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        gc.setTime(date);

        int hours = gc.get(Calendar.HOUR_OF_DAY);
        int minutes = gc.get(Calendar.MINUTE);
        int seconds = gc.get(Calendar.SECOND);
        int weekOfDays = gc.get(Calendar.DAY_OF_WEEK);
        weekOfDays = dayOfWeekMap.get(weekOfDays);
        int monthOfDays = gc.get(Calendar.DAY_OF_MONTH);
        int months = gc.get(Calendar.MONTH);
        months = monthMap.get(months);
        int years = gc.get(Calendar.YEAR);
        // Keeps the last three digits of the year, so 2024 becomes 24 and fits one BCD byte as
        // 0x24.
        years = years % 1000;

        // Each value is sent as BCD: its decimal digits are read as hex
        byte h = Integer.valueOf(String.valueOf(hours), 16).byteValue();
        byte m = Integer.valueOf(String.valueOf(minutes), 16).byteValue();
        byte s = Integer.valueOf(String.valueOf(seconds), 16).byteValue();
        byte w = Integer.valueOf(String.valueOf(weekOfDays), 16).byteValue();
        byte mo = Integer.valueOf(String.valueOf(monthOfDays), 16).byteValue();
        byte mt = Integer.valueOf(String.valueOf(months), 16).byteValue();
        byte yy = Integer.valueOf(String.valueOf(years), 16).byteValue();

        // Minute 45 is encoded as 0x45 and month 12 as 0x12.
        byte[] data = {h, m, s, w, mo, mt, yy};

        return data;
    }

    /**
     * Returns the shared static array itself, or null before setScaleFactor has run.
     */
    public static Integer[] getScaleFactor() {
        return scaleFactors;
    }

    /**
     * data[0], read as unsigned, is the byte count of the map; it is divided by 32 to get the
     * number of 32-byte barcodes that follow from index 1. For example 64 gives two barcodes, from
     * bytes 1 to 32 and 33 to 64. Bytes left over beyond a multiple of 32 are ignored, and padding
     * inside a barcode is kept.
     */
    public List<String> fromSBByteArrayToBarcodeMap(byte[] data) {
        final int barcodeBufferSize = 32;
        List<String> barcodes = new ArrayList<>();
        int size = (int) (0 | data[0] & 0xFF) / barcodeBufferSize;

        int index = 0;
        for (int i = 0; i < size; i++) {
            String str = new String();
            for (int j = 0; j < barcodeBufferSize; j++) {
                // Each byte is cast to char one at a time, and no charset decoding is done.
                str += (char) data[1 + j + barcodeBufferSize * index];
            }
            index++;
            barcodes.add(str);
        }
        return barcodes;
    }

    public byte[] trimBarcodeMapByteArray(byte[] barcodeMap) {
        // Keeps the length byte plus the number of bytes it announces, so a first byte of 64 keeps
        // 65 bytes. If the array is shorter, Arrays.copyOf pads the result with zeros.
        return Arrays.copyOf(barcodeMap, (int) (0 | barcodeMap[0] & 0xFF) + 1);
    }

    /**
     * areStarted selects which marker text is looked for in the bytes, decoded with the default
     * charset.
     */
    public boolean areBleLogStartedOrStopped(boolean areStarted, byte[] bleData) {
        String tempStr = new String(bleData);
        if (areStarted) {
            return tempStr.contains("\uFFFD\uFFFD\uFFFD\uFFFD\n\r") || tempStr.contains("\uFFFD\uFFFD\uFFFD\uFFFD");
        } else {
            return tempStr.contains("UUUU\n\r") || tempStr.contains("UUUU");
        }
    }

    /**
     * areStarted selects the phrase: true looks for "Logging started", false for "Logging
     * stopped".
     */
    public boolean areLogStartedOrStopped(boolean areStarted, String bleData) {
        if (areStarted) {
            return bleData.contains("Logging started\n\r") || bleData.contains("Logging started");
        } else {
            return bleData.contains("Logging stopped\n\r") || bleData.contains("Logging stopped");
        }
    }

    /**
     * Decodes the bytes with the default charset and then applies the same phrase test as the
     * String overload.
     */
    public boolean areLogStartedOrStopped(boolean areStarted, byte[] bleData) {
        String tempStr = new String(bleData);
        if (areStarted) {
            return tempStr.contains("Logging started\n\r") || tempStr.contains("Logging started");
        } else {
            return tempStr.contains("Logging stopped\n\r") || tempStr.contains("Logging stopped");
        }
    }

    /**
     * Replaces the shared exponents for every instance; see convertFactor for how the code is
     * split.
     */
    public static void setScaleFactor(int factor) {
        DataConversionHelper.scaleFactors = DataConversionHelper.convertFactor(factor);
    }

    public int getBit(byte input, int pos) {
        // pos counts from the most significant bit: pos 0 reads bit 7 and pos 7 reads bit 0, and
        // pos is taken modulo 8.
        return (input >> (8 - (pos % 8 + 1)) & 1) == 0 ? 0 : 1;
    }

    public int readEventLogLenght(byte[] bytes) {
        // Reads bytes 0 to 2 as an unsigned 24-bit little-endian value, so {0x10, 0x27, 0x00}
        // gives 10000.
        return (((bytes[2] & 0xff) << 16) | ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff));
    }

    public boolean isCommandImplemented(byte[] data) {
        String temp = new String(data);
        // Returns true unless the reply contains the "Command not supported" phrase followed by
        // "\n\r".
        return !temp.contains("Command not supported\n\r");
    }

    public boolean isDataWrittenCorrectly(byte[] data) {
        if (data == null)
            return false;
        else {
            String temp = new String(data);
            // Only the success phrase yields true; the failure phrase and any other text both
            // yield false.
            return temp.contains("Data Correctly Saved\n\r") ? true : (temp.contains("Wrong data or Data not correctly written\n\r"))
                    ? false : false;
        }
    }

    public boolean isClockWrittenCorrectly(byte[] data) {
        if (data == null)
            return false;
        else {
            String temp = new String(data);
            // Only "Time and Date Set" followed by "\n\r" yields true, and any other reply yields
            // false.
            return temp.contains("Time and Date Set\n\r") ? true : (temp.contains("Wrong data or Data not correctly written\n\r"))
                    ? false : false;
        }
    }

    public boolean isLogResetted(byte[] data) {
        String temp = new String(data);
        // True when the reply contains "Dump reset OK", with or without line endings.
        return (temp.contains("Dump reset OK"));
    }

    public boolean isAddonReadyForUpload(byte[] data, StringBuilder stringBuilder) {
        // A reply needs more than 4 bytes, so exactly four bytes count as an error. On success the
        // hex of the first four bytes is appended to the caller's builder.
        if(data.length > 4) {
            byte[] receivedBytes = new byte[]{data[0], data[1], data[2], data[3]};
            stringBuilder.append("").append(getHexStringFromByte(receivedBytes));
            // Only byte 0 and byte 3 are compared, against 0xF4 and 0xAA, and bytes 1 and 2 may
            // hold anything.
            return receivedBytes[0] == (byte) 0xf4 && receivedBytes[3] == (byte) 0xaa ? true : false;
        }
        else {
            stringBuilder.append("Error receiving byte data: ").append(getHexStringFromByte(data));
            return false;
        }
    }

    public boolean isPacketCorrectlyReceivedDuringUpload(byte[] packet, StringBuilder stringBuilder)
    {
        if(packet.length > 4)
        {
            byte[] receivedBytes = new byte[]{packet[0], packet[1], packet[2], packet[3]};
            stringBuilder.append("").append(getHexStringFromByte(receivedBytes));
            // Same check as isAddonReadyForUpload with 0xF7 as the first byte, but a reply of 4
            // bytes or fewer appends nothing to the builder.
            return receivedBytes[0] == (byte) 0xf7 && receivedBytes[3] == (byte) 0xaa ? true : false;
        }
        else
            return false;
    }

    public boolean isAddonStoppedForUpload(byte[] data, StringBuilder stringBuilder) {
        if(data.length > 4)
        {
            byte[] receivedBytes = new byte[]{data[0], data[1], data[2], data[3]};
            stringBuilder.append("").append(getHexStringFromByte(receivedBytes));
            // Same pattern with 0xF6 as the first byte and 0xAA as the fourth.
            return receivedBytes[0] == (byte) 0xf6 && receivedBytes[3] == (byte) 0xaa ? true : false;
        }
        else {
            stringBuilder.append("Error receiving byte data: ").append(getHexStringFromByte(data));
            return false;
        }
    }

    /**
     * Null or empty input gives an empty string.
     */
    public static String getRawDataAsString(byte[] rawData) {

        String rawDataString = "";

        if (rawData != null && rawData.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(rawData.length);

            for (byte byteChar : rawData) {
                // Formatter treats a negative Byte as unsigned, so {0x0A, (byte) 0xFF} gives "0A
                // FF ", with a trailing space after every byte.
                stringBuilder.append(String.format("%02X ", byteChar));
            }

            rawDataString = stringBuilder.toString();
        }

        return rawDataString;
    }
    /**
     * This method builds the JSON object holding the bike id and its events
     *
     * @param data, the event array values
     * @param multiplicity, the barcode map bytes
     * @param id, the bike id
     * @param updateLogBarcodeMap, whether the events use the 19 byte format when no barcode map is given
     * @return the bikeID with the event string properly set
     * @throws JSONException
     */

    public JSONObject getEventsJsonToSend(byte[] data, byte[] multiplicity, String id, boolean updateLogBarcodeMap) throws JSONException {

        // Produces {"bikeId": id, "events": {"barCodeMap": [...], "dimension": n, "events": [...],
        // "currentScaleFactor": a, "voltageScaleFactor": b}}.
        JSONObject bikeDataObject = new JSONObject();
        JSONObject eventsObject = new JSONObject();
        String[] arrayDataStr;

        int sizeOfEvent;

        // Without a barcode map the record size depends on updateLogBarcodeMap: 19 when it is true
        // and 16 when it is false. With a map it is always 19.
        if ((multiplicity == null || multiplicity.length == 0) && updateLogBarcodeMap) {
            eventsObject.put("barCodeMap", new JSONArray());
            sizeOfEvent = 19;
        } else if ((multiplicity == null || multiplicity.length == 0) && !updateLogBarcodeMap) {
            eventsObject.put("barCodeMap", new JSONArray());
            sizeOfEvent = 16;
        } else {
            arrayDataStr = new String[multiplicity.length];
            for (int i = 0; i < arrayDataStr.length; i++) {
                arrayDataStr[i] = Byte.toString(multiplicity[i]);
            }
            // Bytes go in as signed decimals: Arrays.toString gives text such as "[1, -2]", which
            // JSONArray parses back into numbers.
            eventsObject.put("barCodeMap", new JSONArray(Arrays.toString(arrayDataStr)));
            sizeOfEvent = 19;
        }

        arrayDataStr = new String[data.length];

        for (int i = 0; i < arrayDataStr.length; i++) {
            arrayDataStr[i] = Byte.toString(data[i]);
        }

        // Reads data[0] to data[2], so data must hold at least three bytes or this line throws.
        readEventLogLenght(new byte[]{data[0], data[1], data[2]});
        // dimension tells the receiver the record size, 16 or 19, so it can split the events
        // array.
        eventsObject.put("dimension", sizeOfEvent);
        eventsObject.put("events", new JSONArray(Arrays.toString(arrayDataStr)));

        // setScaleFactor must have run first, or these lookups fail on a null array.
        Integer[] scaleFactors = DataConversionHelper.getScaleFactor();
        eventsObject.put("currentScaleFactor", scaleFactors[0]);
        eventsObject.put("voltageScaleFactor", scaleFactors[1]);

        bikeDataObject.put("bikeId", id);
        bikeDataObject.put("events", eventsObject) ;

        return bikeDataObject;
    }

    /**
     * This method converts a byte array to an upper-case hexadecimal string,
     * two characters for each byte (example: [ce, 01] gives "CE01").
     */

    public String getHexStringFromByte(byte[] data) {
        final String HEXES = "0123456789ABCDEF";
        final StringBuilder hex = new StringBuilder( 2 * data.length );
        for ( final byte b : data ) {
            // Masking keeps the promoted int between 0 and 255, so both nibble indexes stay from 0
            // to 15 even for negative bytes.
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

}
