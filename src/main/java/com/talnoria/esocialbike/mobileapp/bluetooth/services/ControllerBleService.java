/*
 * Describes a Bluetooth LE GATT service of a bike controller. Each characteristic, and the service
 * itself, has two UUID strings: a short id placed on the Bluetooth Base UUID, and a full 128-bit
 * one. The per-instance flag shouldUse128Bit is read on every getter call to pick between them, so
 * set it before any UUIDs are fetched. A static table turns 128-bit UUIDs into readable labels,
 * parse passes the raw characteristic bytes through unchanged, and commandIsImplemented asks a
 * BleService whether the selected service carries a given characteristic.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDiscoverableService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;

import java.util.HashMap;

/**
 * Marks the class for API level 18, the Android level where the BluetoothGatt classes used here
 * first appear, so lint accepts calls to them.
 */
@TargetApi(18)
public class ControllerBleService extends BleDiscoverableService<byte[]> {

    /**
     * Each characteristic is declared as a pair. The _16 string has its short id in the first
     * group, on the fixed Bluetooth Base UUID suffix. The _128 string is an unrelated full UUID,
     * so one cannot be derived from the other.
     */
    public static final String CONTROLLER_COMMAND_LIST_UUID_16 = "0000ffcb-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_COMMAND_LIST_UUID_128 = "8e942588-6305-444b-8d3a-a5c5aecd33f8";

    public static final String CONTROLLER_ACTUAL_TEMPERATURE_UUID_16 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_ACTUAL_TEMPERATURE_UUID_128 = "4441c2f0-c5bc-44a4-84bd-7d5ba4917795";

    public static final String CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_16 = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128 = "65636d26-d667-4ca3-a80e-4fe576f5922b";

    public static final String CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_16 = "0000ffb3-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128 = "a706c8b9-ba53-4b45-8959-11b9b985ee20";

    public static final String CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_16 = "0000ffb4-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128 = "1b530ef2-92a0-4048-ae5a-aa98f5275312";

    public static final String CONTROLLER_ACTUAL_SPEED_UUID_16 = "0000ffb5-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_ACTUAL_SPEED_UUID_128 = "1fd7f24f-2c39-46ef-b3ac-cb22aec72896";

    public static final String CONTROLLER_TOTAL_DISTANCE_UUID_16 = "0000ffb6-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_TOTAL_DISTANCE_UUID_128 = "5f6f75d1-0e44-492b-96b8-e0bc22c91ec3";

    public static final String CONTROLLER_MODE_UUID_16 = "0000ffb7-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_MODE_UUID_128 = "708cc74c-e92e-453a-94c4-2c9ebec542b5";

    public static final String ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_16 = "0000ffcc-0000-1000-8000-00805f9b34fb";
    public static final String ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128 = "ad69bd58-c7b0-4188-8333-8925a1ce74ce";

    public static final String LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_16 = "0000ffcd-0000-1000-8000-00805f9b34fb";
    public static final String LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128 = "4792c9f4-6154-4f38-bbbf-72a1ac05d5a1";

    /**
     * Short ids are not numbered in declaration order: ffce, between ffcd and ffcf, belongs to the
     * motor lifetime temperature further down.
     */
    public static final String LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_16 = "0000ffcf-0000-1000-8000-00805f9b34fb";
    public static final String LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128 = "f8d8355b-a21c-42eb-bf84-a2724b5d6bf1";

    public static final String CONTROLLER_SERIAL_NUMBER_UUID_16 = "0000ffb8-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_SERIAL_NUMBER_UUID_128 = "59c59fdc-e7f9-4aa7-84bc-2549b4950869";

    public static final String CONTROLLER_IDENTIFIER_CODE_UUID_16 = "0000ffb9-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_IDENTIFIER_CODE_UUID_128 = "1a049bfa-64b1-40b1-92e5-06b82dea2151";

    public static final String CONTROLLER_PRODUCTION_DATE_UUID_16 = "0000ffba-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_PRODUCTION_DATE_UUID_128 = "e88babdc-b009-4a95-8576-f86becf73353";

    public static final String CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_16 = "0000ffbb-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128 = "9fa4c637-ab67-4ad8-a637-ff5625a321a8";

    public static final String CONTROLLER_LIMIT_1_UUID_16 = "0000ffbc-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_LIMIT_1_UUID_128 = "340cabbd-9117-43fc-93b2-d75fd86df6f6";

    public static final String CONTROLLER_LIMIT_2_UUID_16 = "0000ffbd-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_LIMIT_2_UUID_128 = "528bff80-80b0-4ade-929c-7fb64cff02b6";

    public static final String CONTROLLER_LIMIT_3_UUID_16 = "0000ffbe-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_LIMIT_3_UUID_128 = "d1e54a5e-9de1-476b-ae45-d254bf514ae1";

    public static final String MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_16 = "0000ffc0-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128 = "2fff08e2-24a5-4c7c-9434-f6652b96427e";

    public static final String MOTOR_ACTUAL_INPUT_CURRENT_UUID_16 = "0000ffc1-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_ACTUAL_INPUT_CURRENT_UUID_128 = "e13b8c71-b2d6-4ace-b8e9-265958f69f57";

    public static final String MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_16 = "0000ffc2-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128 = "4696fcc1-834b-4c34-b332-d920df6fa9d7";

    public static final String MOTOR_ACTUAL_RPM_UUID_16 = "0000ffc3-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_ACTUAL_RPM_UUID_128 = "3bdf2f37-47f7-4a37-807c-6ad4d1c6eb95";

    public static final String MOTOR_ACTUAL_TEMPERATURE_UUID_16 = "0000ffc4-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_ACTUAL_TEMPERATURE_UUID_128 = "7d0533e7-7101-4aed-80da-dc2f70e7a471";

    public static final String MOTOR_LIMIT_UUID_16 = "0000ffc5-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_LIMIT_UUID_128 = "0488e735-36e3-44f4-80dd-5e800839fc82";

    public static final String LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_16 = "0000ffce-0000-1000-8000-00805f9b34fb";
    public static final String LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128 = "5e941af9-3944-4589-a3b1-35b7d6a5808e";

    public static final String ALARM_CODE_UUID_16 = "0000ffc6-0000-1000-8000-00805f9b34fb";
    public static final String ALARM_CODE_UUID_128 = "610479de-a628-47db-9c52-6063ac6b7972";

    public static final String SENSOR_CODE_UUID_16 = "0000ffc7-0000-1000-8000-00805f9b34fb";
    public static final String SENSOR_CODE_UUID_128 = "dbc25f00-60fe-4e27-8dce-0c6b97528b0b";

    public static final String ERROR_CODE_UUID_16 = "0000ffc8-0000-1000-8000-00805f9b34fb";
    public static final String ERROR_CODE_UUID_128 = "094bd1ff-5be9-47dc-a622-6c3a07a4f117";

    public static final String STATUS_CODE_UUID_16 = "0000ffc9-0000-1000-8000-00805f9b34fb";
    public static final String STATUS_CODE_UUID_128 = "ad9c960d-6654-4ed3-af9d-06dca2e1ec14";

    public static final String ADDON_ERROR_UUID_16 = "0000ffca-0000-1000-8000-00805f9b34fb";
    public static final String ADDON_ERROR_UUID_128 = "1ca393bb-7fb3-40fa-8c60-977cbe459405";

    /**
     * The service pair follows the same rule as the characteristics, so service and characteristic
     * UUIDs switch form together when the flag changes.
     */
    public static final String UUID_SERVICE_16 = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERVICE_128 = "981c2a71-3fe3-4e36-b261-835c1fc314db";

    /**
     * The thrust factor UUIDs have only a full form with no short variant, so they stay the same
     * whatever shouldUse128Bit holds.
     */
    public static final String WRITE_THRUST_FACTOR_UUID = "3ed57c76-893b-4d4f-8769-b35ab51e826b";
    public static final String READ_THRUST_FACTOR_UUID = "63a2911a-6ca7-44ca-b1ce-fc0604151a3f";

    /**
     * Also has only a 128-bit form. It is keyed into the name table through its static getter.
     */
    public static final String REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128 = "91ea0311-4a4a-41b9-b6be-8233d8ac89ea";


    /**
     * Separate from CONTROLLER_ACTUAL_ASSIST_LEVEL and absent from the name table, so
     * getCharacteristicName returns UNKNOWN for it.
     */
    public static final String SET_CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128 = "843821c3-953d-48a5-900e-f721c2e2e45d";


    public static final String SERVICE_TAG = "CONTROLLER_SERVICE";
    /**
     * Label returned by getCharacteristicName for any UUID string that is not a key of
     * characteristicNames.
     */
    public static final String UNKNOWN = "Unknown";

    /**
     * Starts true, so a new instance hands out 128-bit UUIDs until setShouldUse128Bit(false) is
     * called. It is per instance, while the name table below is shared.
     */
    private boolean shouldUse128Bit = true;

    /**
     * Static and shared by all instances. Its keys are only the 128-bit strings plus the
     * single-form thrust and range UUIDs, so a short-form UUID never matches. Keys compare by
     * exact String equality, so an upper-case spelling of the same UUID also misses.
     */
    private static final HashMap<String, String> characteristicNames;

    static {
        // Filled once, during class initialisation, and never changed afterwards by the code in
        // this class.
        characteristicNames = new HashMap<>();

        characteristicNames.put(CONTROLLER_COMMAND_LIST_UUID_128, "CONTROLLER_COMMAND_LIST");
        characteristicNames.put(CONTROLLER_ACTUAL_TEMPERATURE_UUID_128, "CONTROLLER_ACTUAL_TEMPERATURE");
        characteristicNames.put(CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128, "CONTROLLER_ACTUAL_SPEED_SENSOR_RPM");
        characteristicNames.put(CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128, "CONTROLLER_ACTUAL_PEDAL_SPEED");
        characteristicNames.put(CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128, "CONTROLLER_ACTUAL_ASSIST_LEVEL");
        characteristicNames.put(CONTROLLER_ACTUAL_SPEED_UUID_128, "CONTROLLER_ACTUAL_SPEED");
        characteristicNames.put(CONTROLLER_TOTAL_DISTANCE_UUID_128, "CONTROLLER_TOTAL_DISTANCE");
        characteristicNames.put(CONTROLLER_MODE_UUID_128, "CONTROLLER_MODE");

        characteristicNames.put(ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128, "ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE");

        characteristicNames.put(LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128, "LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE");
        characteristicNames.put(LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128, "LIFETIME_MAXIMUM_CONTROLLER_CURRENT");
        characteristicNames.put(CONTROLLER_SERIAL_NUMBER_UUID_128, "CONTROLLER_SERIAL_NUMBER");
        characteristicNames.put(CONTROLLER_IDENTIFIER_CODE_UUID_128, "CONTROLLER_IDENTIFIER_CODE");
        characteristicNames.put(CONTROLLER_PRODUCTION_DATE_UUID_128, "CONTROLLER_PRODUCTION_DATE");
        characteristicNames.put(CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128, "CONTROLLER_AVARAGE_PEAK_CURRENT");

        characteristicNames.put(CONTROLLER_LIMIT_1_UUID_128, "CONTROLLER_LIMIT_1");
        characteristicNames.put(CONTROLLER_LIMIT_2_UUID_128, "CONTROLLER_LIMIT_2");
        characteristicNames.put(CONTROLLER_LIMIT_3_UUID_128, "CONTROLLER_LIMIT_3");


        characteristicNames.put(MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128, "MOTOR_ACTUAL_INPUT_VOLTAGE");
        characteristicNames.put(MOTOR_ACTUAL_INPUT_CURRENT_UUID_128, "MOTOR_ACTUAL_INPUT_CURRENT");
        characteristicNames.put(MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128, "MOTOR_ACTUAL_OUTPUT_CURRENT");
        characteristicNames.put(MOTOR_ACTUAL_RPM_UUID_128, "MOTOR_ACTUAL_RPM");
        characteristicNames.put(MOTOR_ACTUAL_TEMPERATURE_UUID_128, "MOTOR_ACTUAL_TEMPERATURE");
        characteristicNames.put(LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128, "LIFETIME_MAXIMUM_MOTOR_TEMPERATURE");
        characteristicNames.put(MOTOR_LIMIT_UUID_128, "MOTOR_LIMIT");

        characteristicNames.put(ALARM_CODE_UUID_128, "ALARM_CODE");
        characteristicNames.put(SENSOR_CODE_UUID_128, "SENSOR_CODE");
        characteristicNames.put(ERROR_CODE_UUID_128, "ERROR_CODE");
        characteristicNames.put(STATUS_CODE_UUID_128, "STATUS_CODE");
        characteristicNames.put(ADDON_ERROR_UUID_128, "ADDON_ERROR");
        // Only static getters can be used in this initialiser, because the instance getters read
        // shouldUse128Bit, which has no value in a static context. This one returns a compile-time
        // constant, so it is already set when the block runs.
        characteristicNames.put(getRemainingRangeInSupportModeUuid128(), "REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128");

        // The read and write thrust UUIDs get separate labels, so logs can tell a read from a
        // write.
        characteristicNames.put(getReadThrustFactorUuid(), "READ_THRUST_FACTOR_UUID");
        characteristicNames.put(WRITE_THRUST_FACTOR_UUID, "WRITE_THRUST_FACTOR_UUID");
    }

    /**
     * Returns the fully qualified class name, which does not depend on the flag, so both UUID
     * forms report the same service name.
     */
    @Override
    public String getName() {
        return ControllerBleService.class.getName();
    }

    /**
     * The command computes its characteristic UUID with this instance passed in, and the service
     * UUID comes from getServiceUUID. Both sides can therefore follow the same flag. The boolean
     * is whatever BleService.checkGattCharacteristic reports.
     */
    public boolean commandIsImplemented(BleService bleService, ControllerBleCommand controllerBleCommand) {
        return (bleService.checkGattCharacteristic(getServiceUUID(),
                controllerBleCommand.getCharacteristicUUID(this)));

    }

    /**
     * The given uuid is used as passed; only the service UUID here follows the flag. A short-form
     * characteristic string checked while the flag is true is looked up under the 128-bit service.
     */
    public boolean commandIsImplemented(BleService bleService, String uuid) {
        return (bleService.checkGattCharacteristic(getServiceUUID(),
                uuid));

    }

    /**
     * With the default flag this yields "981c2a71-3fe3-4e36-b261-835c1fc314db". After
     * setShouldUse128Bit(false) it yields "0000ffb0-0000-1000-8000-00805f9b34fb".
     */
    @Override
    public String getServiceUUID() {
        if (shouldUse128Bit) {
            return UUID_SERVICE_128;
        }


        return UUID_SERVICE_16;
    }

    /**
     * Like every paired getter below, this reads the flag on each call. A UUID saved by a caller
     * before the flag changes keeps its old form.
     */
    public String getControllerCommandListUuid() {
        if (shouldUse128Bit) {
            return CONTROLLER_COMMAND_LIST_UUID_128;
        }


        return CONTROLLER_COMMAND_LIST_UUID_16;
    }

    public String getCONTROLLER_ACTUAL_TEMPERATURE_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_ACTUAL_TEMPERATURE_UUID_128;
        }


        return CONTROLLER_ACTUAL_TEMPERATURE_UUID_16;
    }

    public String getCONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_128;
        }


        return CONTROLLER_ACTUAL_SPEED_SENSOR_RPM_UUID_16;
    }

    /**
     * Example: with the flag false this returns CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_16, which
     * getCharacteristicName would map to UNKNOWN.
     */
    public String getControllerActualPedalSpeedUuid() {
        if (shouldUse128Bit) {
            return CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_128;
        }


        return CONTROLLER_ACTUAL_PEDAL_SPEED_UUID_16;
    }

    /**
     * Gives the UUID the current assist level is read from. The separate setter UUID comes from
     * getSetControllerActualAssistLevelUuid128.
     */
    public String getCONTROLLER_ACTUAL_ASSIST_LEVEL_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128;
        }


        return CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_16;
    }

    public String getCONTROLLER_ACTUAL_SPEED_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_ACTUAL_SPEED_UUID_128;
        }


        return CONTROLLER_ACTUAL_SPEED_UUID_16;
    }

    public String getCONTROLLER_TOTAL_DISTANCE_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_TOTAL_DISTANCE_UUID_128;
        }


        return CONTROLLER_TOTAL_DISTANCE_UUID_16;
    }

    public String getCONTROLLER_MODE_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_MODE_UUID_128;
        }


        return CONTROLLER_MODE_UUID_16;
    }

    public String getACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID() {
        if (shouldUse128Bit) {
            return ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_128;
        }


        return ACTUAL_CONTROLLER_TORQUE_SENSOR_VOLTAGE_UUID_16;
    }

    public String getLIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID() {
        if (shouldUse128Bit) {
            return LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_128;
        }


        return LIFETIME_MAXIMUM_CONTROLLER_TEMPERATURE_UUID_16;
    }

    public String getLIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID() {
        if (shouldUse128Bit) {
            return LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_128;
        }


        return LIFETIME_MAXIMUM_CONTROLLER_CURRENT_UUID_16;
    }

    /**
     * The identity getters (serial number, identifier code, production date) use the same two-form
     * switch as the live readings.
     */
    public String getCONTROLLER_SERIAL_NUMBER_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_SERIAL_NUMBER_UUID_128;
        }


        return CONTROLLER_SERIAL_NUMBER_UUID_16;
    }

    public String getCONTROLLER_IDENTIFIER_CODE_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_IDENTIFIER_CODE_UUID_128;
        }


        return CONTROLLER_IDENTIFIER_CODE_UUID_16;
    }

    public String getCONTROLLER_PRODUCTION_DATE_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_PRODUCTION_DATE_UUID_128;
        }


        return CONTROLLER_PRODUCTION_DATE_UUID_16;
    }

    public String getCONTROLLER_AVERAGE_PEAK_CURRENT_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_128;
        }


        return CONTROLLER_AVERAGE_PEAK_CURRENT_UUID_16;
    }

    /**
     * The three controller limits are separate characteristics, each with its own UUID pair and
     * table label.
     */
    public String getCONTROLLER_LIMIT_1_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_LIMIT_1_UUID_128;
        }


        return CONTROLLER_LIMIT_1_UUID_16;
    }

    public String getCONTROLLER_LIMIT_2_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_LIMIT_2_UUID_128;
        }


        return CONTROLLER_LIMIT_2_UUID_16;
    }

    public String getCONTROLLER_LIMIT_3_UUID() {
        if (shouldUse128Bit) {
            return CONTROLLER_LIMIT_3_UUID_128;
        }


        return CONTROLLER_LIMIT_3_UUID_16;
    }

    /**
     * The motor getters start here and keep the same switch. Their short ids run c0 to c5, with
     * the lifetime maximum at ce.
     */
    public String getMOTOR_ACTUAL_INPUT_VOLTAGE_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_128;
        }


        return MOTOR_ACTUAL_INPUT_VOLTAGE_UUID_16;
    }

    public String getMOTOR_ACTUAL_INPUT_CURRENT_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_ACTUAL_INPUT_CURRENT_UUID_128;
        }


        return MOTOR_ACTUAL_INPUT_CURRENT_UUID_16;
    }

    public String getMOTOR_ACTUAL_OUTPUT_CURRENT_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_128;
        }


        return MOTOR_ACTUAL_OUTPUT_CURRENT_UUID_16;
    }

    public String getMOTOR_ACTUAL_RPM_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_ACTUAL_RPM_UUID_128;
        }


        return MOTOR_ACTUAL_RPM_UUID_16;
    }

    public String getMOTOR_ACTUAL_TEMPERATURE_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_ACTUAL_TEMPERATURE_UUID_128;
        }


        return MOTOR_ACTUAL_TEMPERATURE_UUID_16;
    }

    public String getMOTOR_LIMIT_UUID() {
        if (shouldUse128Bit) {
            return MOTOR_LIMIT_UUID_128;
        }


        return MOTOR_LIMIT_UUID_16;
    }

    public String getLIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID() {
        if (shouldUse128Bit) {
            return LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_128;
        }


        return LIFETIME_MAXIMUM_MOTOR_TEMPERATURE_UUID_16;
    }

    /**
     * The alarm, sensor, error and status codes are separate characteristics. Each returns its own
     * pair entry according to the flag.
     */
    public String getALARM_CODE_UUID() {
        if (shouldUse128Bit) {
            return ALARM_CODE_UUID_128;
        }


        return ALARM_CODE_UUID_16;
    }

    public String getSENSOR_CODE_UUID() {
        if (shouldUse128Bit) {
            return SENSOR_CODE_UUID_128;
        }


        return SENSOR_CODE_UUID_16;
    }

    public String getERROR_CODE_UUID() {
        if (shouldUse128Bit) {
            return ERROR_CODE_UUID_128;
        }


        return ERROR_CODE_UUID_16;
    }

    public String getSTATUS_CODE_UUID() {
        if (shouldUse128Bit) {
            return STATUS_CODE_UUID_128;
        }


        return STATUS_CODE_UUID_16;
    }

    /**
     * Last paired getter. ADDON_ERROR_UUID_16 is its short form, and only the 128-bit string has a
     * label in the table.
     */
    public String getADDON_ERROR_UUID() {
        if (shouldUse128Bit) {
            return ADDON_ERROR_UUID_128;
        }


        return ADDON_ERROR_UUID_16;
    }

    /**
     * Only the value is stored. Nothing is recomputed or cached, so the change shows on the next
     * getter call and leaves the static name table unchanged.
     */
    public void setShouldUse128Bit(boolean shouldUse128Bit) {
        this.shouldUse128Bit = shouldUse128Bit;
    }

    /**
     * Example: MOTOR_ACTUAL_RPM_UUID_128 gives "MOTOR_ACTUAL_RPM", while MOTOR_ACTUAL_RPM_UUID_16
     * gives "Unknown". A null uuid is not a key, since null is never inserted, so it also gives
     * UNKNOWN.
     */
    @Override
    public String getCharacteristicName(String uuid) {
        if (!characteristicNames.containsKey(uuid)) {
            return UNKNOWN;
        } else {
            return characteristicNames.get(uuid);
        }
    }

    /**
     * Returns the characteristic's stored bytes without decoding, which matches the byte[] type
     * parameter of BleDiscoverableService.
     */
    @Override
    protected byte[] parse(BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }

    @Override
    public String getDataString() {
        return null;
    }

    @Override
    public String getDataUUID() {
        return null;
    }


    /**
     * Static so the static initialiser can call it. There is no short form, so it ignores the
     * flag.
     */
    public static String getReadThrustFactorUuid() {
        return READ_THRUST_FACTOR_UUID;
    }

    /**
     * Static for the same reason as getReadThrustFactorUuid, and used as a table key during class
     * initialisation.
     */
    public static String getRemainingRangeInSupportModeUuid128() {
        return REMAINING_RANGE_IN_SUPPORT_MODE_UUID_128;
    }

    /**
     * An instance method that still ignores shouldUse128Bit: it returns the full 128-bit string
     * whichever form the other getters currently use.
     */
    public String getSetControllerActualAssistLevelUuid128() {
        return SET_CONTROLLER_ACTUAL_ASSIST_LEVEL_UUID_128;
    }
}
