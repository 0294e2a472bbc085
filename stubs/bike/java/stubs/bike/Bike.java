package stubs.bike;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for an e-bike's electronics (battery management system, motor controller, tracker), as the phone's
 * app reaches them over Bluetooth: no part of the app. It holds the bike's state and answers each command frame the
 * app sends with the bytes that the app's command classes decode, computed from that state; a write (assist level,
 * clock, antitheft, thrust factors, log start and stop) changes the state. {@link BikeOnTheDevice} puts it on the
 * device, as a Bluetooth LE "plus" bike or as a classic one.
 *
 * <p>Units of the state: volts, amperes, ampere-hours, degrees Celsius, km/h, km, minutes. The battery answers with
 * the scale code 0x00 (millivolts, milliamperes, milliampere-hours), temperatures in tenths of a kelvin.
 */
public final class Bike {

    /** The name prefix of the bikes' Bluetooth names, followed by the address without colons. */
    public static final String NAME_PREFIX = "ESB_";

    private final String address;
    private int stateOfCharge = 80;
    private int stateOfHealth = 95;
    private float remainingCapacity = 10.4f;
    private float fullChargeCapacity = 13f;
    private float designCapacity = 13.6f;
    private float designVoltage = 36f;
    private float current = -2.5f;
    private float maxChargeCurrent = 4f;
    private float maxDischargeCurrent = -18f;
    private final float[] cellVoltages = new float[10];
    private int batteryTemperature = 24;
    private int remainingChargeTime = 150;
    private int assistLevel = 2;
    private int minAssistLevel = 0;
    private int maxAssistLevel = 5;
    private float speed = 18.5f;
    private float pedalSpeed = 7.2f;
    private int totalDistance = 1234;
    private int remainingRange = 48;
    private int controllerTemperature = 31;
    private int motorTemperature = 35;
    private int torqueSensorVoltage = 2;
    private int motorInputCurrent = 6500;
    /** The motor's thrust, in percent, of each assist level, and the factory's defaults. */
    private final List<Integer> thrustFactors = new ArrayList<>(Arrays.asList(30, 50, 80));
    private final List<Integer> defaultThrustFactors = new ArrayList<>(Arrays.asList(30, 50, 80));
    private Date clock = new Date(0);
    private long utcTime;
    private boolean antitheftOn;
    private boolean inAlarm;
    private boolean crashDetection;
    private boolean registered;
    private boolean logging = true;
    private final List<byte[]> logRecords = new ArrayList<>();
    private int logSent;
    private byte[] dump = new byte[0];
    private int dumpSent;
    private int sequence = 1;
    private byte[] batterySerial = {0x12, 0x34, 0x56, 0x78};
    private String barcode = "BC0000000000000000000000000001A";
    private String batteryModel = "ESB500";
    private String batteryManufacturer = "Talcell";
    private String chemistry = "LION";
    private int firmwareMajor = 2;
    private int firmwareMinor = 5;
    private String controllerSerial = "C0A1";
    private Date productionDate = new Date(1715953530000L);

    /**
     * @param address the bike's Bluetooth address, e.g. "00:11:22:33:44:55"
     */
    public Bike(String address) {
        this.address = address;
        Arrays.fill(cellVoltages, 3.9f);
    }

    public String getAddress() {
        return address;
    }

    /** @return the name the bike shows over Bluetooth, the name its owner registered it by */
    public String getBluetoothName() {
        return NAME_PREFIX + address.replace(":", "");
    }

    public synchronized int getStateOfCharge() {
        return stateOfCharge;
    }

    public synchronized void setStateOfCharge(int percent) {
        stateOfCharge = percent;
    }

    public synchronized int getStateOfHealth() {
        return stateOfHealth;
    }

    public synchronized void setStateOfHealth(int percent) {
        stateOfHealth = percent;
    }

    public synchronized void setCapacities(float remaining, float fullCharge, float design) {
        remainingCapacity = remaining;
        fullChargeCapacity = fullCharge;
        designCapacity = design;
    }

    public synchronized void setCurrent(float amperes) {
        current = amperes;
    }

    public synchronized void setCellVoltages(float... volts) {
        Arrays.fill(cellVoltages, 0f);
        System.arraycopy(volts, 0, cellVoltages, 0, volts.length);
    }

    /** @return the pack's voltage: the sum of its cells' */
    public synchronized float getPackVoltage() {
        float sum = 0;
        for (float cell : cellVoltages) {
            sum += cell;
        }
        return sum;
    }

    public synchronized void setBatteryTemperature(int celsius) {
        batteryTemperature = celsius;
    }

    public synchronized int getRemainingChargeTime() {
        return remainingChargeTime;
    }

    public synchronized void setRemainingChargeTime(int minutes) {
        remainingChargeTime = minutes;
    }

    public synchronized int getAssistLevel() {
        return assistLevel;
    }

    public synchronized void setAssistLevel(int level) {
        assistLevel = level;
    }

    public synchronized void setAssistLevels(int min, int max) {
        minAssistLevel = min;
        maxAssistLevel = max;
    }

    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized void setSpeed(float kmh) {
        speed = kmh;
    }

    public synchronized int getTotalDistance() {
        return totalDistance;
    }

    public synchronized void setTotalDistance(int km) {
        totalDistance = km;
    }

    public synchronized void setRemainingRange(int km) {
        remainingRange = km;
    }

    public synchronized void setTemperatures(int controllerCelsius, int motorCelsius) {
        controllerTemperature = controllerCelsius;
        motorTemperature = motorCelsius;
    }

    /** @return the motor's thrust of each assist level, in percent */
    public synchronized List<Integer> getThrustFactors() {
        return new ArrayList<>(thrustFactors);
    }

    public synchronized void setThrustFactors(List<Integer> percents, List<Integer> defaults) {
        thrustFactors.clear();
        thrustFactors.addAll(percents);
        defaultThrustFactors.clear();
        defaultThrustFactors.addAll(defaults);
    }

    /** @return the time its clock was last set to (the local time the app wrote), 1970 until then */
    public synchronized Date getClock() {
        return clock;
    }

    /** @return the UTC time, in seconds, the app last set; 0 until then */
    public synchronized long getUtcTime() {
        return utcTime;
    }

    public synchronized boolean isAntitheftOn() {
        return antitheftOn;
    }

    public synchronized void setAntitheftOn(boolean on) {
        antitheftOn = on;
    }

    public synchronized boolean isInAlarm() {
        return inAlarm;
    }

    public synchronized boolean isCrashDetectionOn() {
        return crashDetection;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean isLogging() {
        return logging;
    }

    /** Logs a record, as the battery does on its events (19 bytes, its layout the server's business). */
    public synchronized void log(byte[] record) {
        logRecords.add(record.clone());
    }

    /** @return the records logged so far */
    public synchronized List<byte[]> getLogRecords() {
        return new ArrayList<>(logRecords);
    }

    /** @return how many of the records the app has downloaded */
    public synchronized int getLogRecordsDownloaded() {
        return logSent;
    }

    public synchronized byte[] getBatterySerial() {
        return batterySerial.clone();
    }

    public synchronized void setBatterySerial(byte[] serial) {
        batterySerial = serial.clone();
    }

    public synchronized String getBarcode() {
        return barcode;
    }

    public synchronized void setBatteryIdentity(String model, String manufacturer, String barcode) {
        this.batteryModel = model;
        this.batteryManufacturer = manufacturer;
        this.barcode = barcode;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareMajor + "." + firmwareMinor;
    }

    public synchronized void setFirmwareVersion(int major, int minor) {
        firmwareMajor = major;
        firmwareMinor = minor;
    }

    public synchronized String getControllerSerial() {
        return controllerSerial;
    }

    /**
     * Raises or ends the alarm, as the tracker does when the bike is moved with the antitheft on.
     *
     * @return the notification the tracker sends on it
     */
    public synchronized byte[] alarm(boolean on) {
        inAlarm = on;
        sequence++;
        return securityStatus();
    }

    // ---- the battery (BMS) commands: one code, sometimes followed by its arguments ----

    /** Battery commands the bike serves; the command list (0xE7) names them. */
    private static final int[] BATTERY_CODES = {0x08, 0x09, 0x0A, 0x0D, 0x0F, 0x10, 0x18, 0x19, 0x1A, 0x1B, 0x1C,
            0x20, 0x21, 0x22, 0x51, 0x52, 0x54, 0x55, 0x56, 0x57, 0x5A, 0x5B, 0xE0, 0xE7, 0xF2, 0xF4, 0xF8, 0xF9};

    /**
     * Answers a battery command frame.
     *
     * @return the answer's bytes, or null for a code it does not know
     */
    public synchronized byte[] answerBattery(byte[] frame) {
        int code = frame[0] & 0xFF;
        if (code >= 0x3C && code <= 0x4B) {
            return cellVoltage(code - 0x3C);
        }
        switch (code) {
            case 0x08:
                return kelvin(batteryTemperature);
            case 0x09:
                return u16(Math.round(getPackVoltage() * 1000));
            case 0x0A:
                return u16(Math.round(current * 1000));
            case 0x0D:
                return new byte[]{(byte) stateOfCharge};
            case 0x0F:
                return u16(Math.round(remainingCapacity * 1000));
            case 0x10:
                return u16(Math.round(fullChargeCapacity * 1000));
            case 0x18:
                return u16(Math.round(designCapacity * 1000));
            case 0x19:
                return u16(Math.round(designVoltage * 1000));
            case 0x1A:
                return new byte[]{0x00, 0x00}; // scale code 0: mV, mA, mAh
            case 0x1B:
                return manufacturerDate();
            case 0x1C:
                return batterySerial.clone();
            case 0x20:
                return Arrays.copyOf(ascii(batteryManufacturer), 32); // two packets, zero-padded
            case 0x21:
                return Arrays.copyOf(ascii(batteryModel), 32);
            case 0x22:
                return text(chemistry);
            case 0x51:
            case 0x52:
                return new byte[]{0, 0}; // no safety flag, not disabled
            case 0x54:
                return u16(Math.round(getPackVoltage() * 1050));
            case 0x55:
                return u16(4200);
            case 0x56:
                return u16(Math.round(maxChargeCurrent * 1000));
            case 0x57:
                return u16(Math.round(maxDischargeCurrent * 1000));
            case 0x5A:
                return u16(remainingChargeTime);
            case 0x5B:
                return new byte[]{(byte) stateOfHealth};
            case 0xE0:
                return nextDumpPart();
            case 0xE7:
                return commandList();
            case 0xF2:
                logging = !logging;
                return logging ? new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, '\n', '\r'} : ascii("UUUU\n\r");
            case 0xF4:
                dump = new byte[0];
                dumpSent = 0;
                return ascii("Dump reset OK\n\r");
            case 0xF8:
                return new byte[]{0x00, (byte) firmwareMajor, (byte) firmwareMinor, 0x00};
            case 0xF9:
                byte[] map = new byte[33];
                map[0] = 32;
                byte[] chars = barcode.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(chars, 0, map, 1, Math.min(32, chars.length));
                return map;
            default:
                return null;
        }
    }

    private byte[] cellVoltage(int cell) {
        return cellVoltages.length > cell && cellVoltages[cell] > 0 ? u16(Math.round(cellVoltages[cell] * 1000)) : u16(0);
    }

    private byte[] commandList() {
        byte[] list = new byte[BATTERY_CODES.length + 1 + 16];
        list[0] = (byte) list.length; // the length counts itself
        int i = 1;
        for (int code : BATTERY_CODES) {
            list[i++] = (byte) code;
        }
        for (int cell = 0; cell < 16; cell++) {
            list[i++] = (byte) (0x3C + cell);
        }
        return list;
    }

    /**
     * The log download: its first part starts with the dump's length (3 bytes, the length counting them), then
     * the records not downloaded yet; each part is 120 bytes at most, the app asking again for the next. With no
     * record to download, the answer is empty.
     */
    private byte[] nextDumpPart() {
        if (dumpSent == 0 || dumpSent >= dump.length) {
            ByteArrayOutputStream records = new ByteArrayOutputStream();
            for (byte[] record : logRecords.subList(logSent, logRecords.size())) {
                records.write(record, 0, record.length);
            }
            if (records.size() == 0) {
                return new byte[0]; // nothing logged since the last download: an empty answer
            }
            int length = records.size() + 3;
            dump = new byte[length];
            dump[0] = (byte) length;
            dump[1] = (byte) (length >> 8);
            dump[2] = (byte) (length >> 16);
            System.arraycopy(records.toByteArray(), 0, dump, 3, records.size());
            dumpSent = 0;
        }
        int end = Math.min(dump.length, dumpSent + 120);
        byte[] part = Arrays.copyOfRange(dump, dumpSent, end);
        dumpSent = end;
        if (dumpSent >= dump.length) {
            logSent = logRecords.size();
        }
        return part;
    }

    private byte[] manufacturerDate() {
        Calendar made = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        made.setTime(productionDate);
        int packed = made.get(Calendar.DAY_OF_MONTH) | (made.get(Calendar.MONTH) + 1) << 5 | (made.get(Calendar.YEAR) - 1980) << 9;
        return u16(packed);
    }

    /** Controller registers the classic link reads by code, and the characteristics that hold them. */
    private static final Map<Integer, String> CONTROLLER_CODES = Map.ofEntries(
            Map.entry(0x61, Gatt.CONTROLLER_TEMPERATURE), Map.entry(0x63, Gatt.PEDAL_SPEED),
            Map.entry(0x64, Gatt.ASSIST_LEVEL), Map.entry(0x65, Gatt.SPEED),
            Map.entry(0x68, Gatt.CONTROLLER_SERIAL), Map.entry(0x6A, Gatt.PRODUCTION_DATE),
            Map.entry(0x6C, Gatt.LIMIT_1), Map.entry(0x6D, Gatt.LIMIT_2),
            Map.entry(0x6E, Gatt.LIMIT_3), Map.entry(0x70, Gatt.MOTOR_INPUT_VOLTAGE),
            Map.entry(0x71, Gatt.MOTOR_INPUT_CURRENT), Map.entry(0x74, Gatt.MOTOR_TEMPERATURE),
            Map.entry(0x75, Gatt.MOTOR_LIMIT), Map.entry(0x7B, Gatt.TORQUE_SENSOR_VOLTAGE),
            Map.entry(0x7C, Gatt.CONTROLLER_MAX_TEMPERATURE), Map.entry(0x7D, Gatt.MOTOR_MAX_TEMPERATURE),
            Map.entry(0x7E, Gatt.CONTROLLER_MAX_CURRENT));

    /**
     * Answers a frame of the classic link: the battery's commands as over Bluetooth LE, the controller's registers
     * by their codes.
     *
     * @return the answer's bytes, or "Command not supported" for a code it does not know
     */
    public synchronized byte[] answerSerial(byte[] frame) {
        if (frame.length == 7) { // the clock's frame alone
            clock = localTime(frame);
            return ascii("Time and Date Set\n\r");
        }
        int code = frame[0] & 0xFF;
        if (code == 0xF2) { // the log, stopped or started, told in words
            logging = !logging;
            return ascii(logging ? "Logging started\n\r" : "Logging stopped\n\r");
        }
        String register = CONTROLLER_CODES.get(code);
        byte[] answer = register != null ? read(register) : answerBattery(frame);
        if (code == 0xE7) { // here the list's length leaves itself out
            answer[0]--;
        }
        return answer != null ? answer : ascii("Command not supported\n\r");
    }

    // ---- the characteristics read and written one by one (controller, tracker, add-on) ----

    /**
     * @param characteristic the UUID of the characteristic read
     * @return its value, computed from the state
     */
    public synchronized byte[] read(String characteristic) {
        switch (characteristic) {
            case Gatt.CONTROLLER_TEMPERATURE:
            case Gatt.CONTROLLER_MAX_TEMPERATURE:
                return kelvin(controllerTemperature);
            case Gatt.MOTOR_TEMPERATURE:
            case Gatt.MOTOR_MAX_TEMPERATURE:
                return kelvin(motorTemperature);
            case Gatt.ASSIST_LEVEL:
                return new byte[]{(byte) assistLevel, (byte) minAssistLevel, (byte) maxAssistLevel};
            case Gatt.SPEED:
                return u16(Math.round(speed * 10));
            case Gatt.PEDAL_SPEED:
                return u16(Math.round(pedalSpeed * 10));
            case Gatt.TOTAL_DISTANCE:
                return u16(totalDistance);
            case Gatt.REMAINING_RANGE:
                return u16(remainingRange);
            case Gatt.TORQUE_SENSOR_VOLTAGE:
                return new byte[]{(byte) torqueSensorVoltage};
            case Gatt.MOTOR_INPUT_CURRENT:
                return i32(motorInputCurrent);
            case Gatt.CONTROLLER_MAX_CURRENT:
                return i32(20000);
            case Gatt.MOTOR_INPUT_VOLTAGE:
                return u16(Math.round(getPackVoltage()));
            case Gatt.CONTROLLER_SERIAL:
                return ascii(controllerSerial);
            case Gatt.PRODUCTION_DATE:
                return i32((int) (productionDate.getTime() / 1000));
            case Gatt.LIMIT_1: // speed limit, boost limit, temperature protection, power limit
                return concat(u16(250), u16(320), new byte[]{0}, kelvin(80), u16(2500));
            case Gatt.LIMIT_2: // static current limits
                return concat(i32(20000), i32(-5), i32(0));
            case Gatt.LIMIT_3: // wheel circumference (mm), start speed of the assistance
                return concat(u16(2092), new byte[6], u16(60), new byte[4]);
            case Gatt.MOTOR_LIMIT: // input and output current limits, phase angle, magnets
                return concat(i32(15000), i32(20000), u16(-100), new byte[]{42});
            case Gatt.THRUST_FACTORS:
                return thrustFactorTable();
            case Gatt.SECURITY:
                return securityStatus();
            case Gatt.STATUS:
                return new byte[]{(byte) (antitheftOn ? 1 : 0)};
            case Gatt.REGISTRATION:
                return new byte[]{(byte) (registered ? 1 : 0), (byte) 0xFF};
            case Gatt.BOARD_STATUS:
                return new byte[10];
            default:
                return new byte[0];
        }
    }

    /**
     * Takes a write of a characteristic.
     *
     * @return the notification it answers with, on {@link Gatt#SECURITY} or {@link Gatt#THRUST_FACTORS}; null for
     * none
     */
    public synchronized byte[] write(String characteristic, byte[] value) {
        switch (characteristic) {
            case Gatt.SET_ASSIST_LEVEL:
                assistLevel = Math.max(minAssistLevel, Math.min(maxAssistLevel, value[0]));
                return null;
            case Gatt.WRITE_THRUST_FACTORS: // a count, then the thrust of each level
                if ((value[0] & 0xFF) == thrustFactors.size() && value.length > thrustFactors.size()) {
                    for (int i = 0; i < thrustFactors.size(); i++) {
                        thrustFactors.set(i, value[i + 1] & 0xFF);
                    }
                }
                return thrustFactorTable();
            case Gatt.TIMESTAMP:
                clock = localTime(value);
                return null;
            case Gatt.UTC_TIME:
                utcTime = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                return null;
            case Gatt.STATUS: // 0 antitheft off, 1 on, 2 crash detection off, 3 on, 4 crash reset
                switch (value[0]) {
                    case 0:
                        antitheftOn = false;
                        inAlarm = false;
                        break;
                    case 1:
                        antitheftOn = true;
                        break;
                    default:
                        crashDetection = value[0] == 3;
                }
                sequence++;
                return securityStatus();
            case Gatt.REGISTRATION:
                registered = value[0] == 1;
                return null;
            default:
                return null;
        }
    }

    /** The tracker's status: antitheft, alarm, a sequence number in two halves, no error, the crash flag. */
    private byte[] securityStatus() {
        return new byte[]{(byte) (antitheftOn ? 1 : 0), (byte) (inAlarm ? 1 : 0), (byte) (sequence >> 16),
                (byte) (sequence >> 24), 0, (byte) sequence, (byte) (sequence >> 8), 0, (byte) (crashDetection ? 1 : 0)};
    }

    /** The thrust table: the number of levels, then each level's thrust and default, 0xFF after. */
    private byte[] thrustFactorTable() {
        byte[] table = new byte[20];
        Arrays.fill(table, (byte) 0xFF);
        table[0] = (byte) thrustFactors.size();
        for (int i = 0; i < thrustFactors.size() && 2 * i + 2 < 20; i++) {
            table[2 * i + 1] = (byte) (int) thrustFactors.get(i);
            table[2 * i + 2] = (byte) (int) defaultThrustFactors.get(i);
        }
        return table;
    }

    /** The clock's frame: hours, minutes, seconds, weekday, day, month, year, each in BCD. */
    private static Date localTime(byte[] bcd) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2000 + fromBcd(bcd[6]), fromBcd(bcd[5]) - 1, fromBcd(bcd[4]), fromBcd(bcd[0]), fromBcd(bcd[1]), fromBcd(bcd[2]));
        return time.getTime();
    }

    static int fromBcd(byte value) {
        return (value >> 4 & 0x0F) * 10 + (value & 0x0F);
    }

    // ---- encodings ----

    static byte[] u16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    static byte[] i32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] kelvin(int celsius) {
        return u16((celsius + 273) * 10);
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] text(String value) {
        return concat(ascii(value), new byte[]{0});
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
