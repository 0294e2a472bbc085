/*
 * Builds a fresh GATT table on each call of services(): four primary services, where every
 * characteristic takes read, write and notify and has both read and write permission, an empty
 * first value and its own client configuration descriptor. The MAT service has no characteristics.
 * Each call makes new objects, so a value written into one table never shows in another.
 */
package stubs.bike;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The GATT table of a Bluetooth LE "plus" bike (part of the bike stand-in): its add-on (battery), controller,
 * tracker and MAT services, with the 128-bit UUIDs of their characteristics.
 */
final class Gatt {

    static final String ADDON = "d5eeeaaf-9c0e-4368-97b5-3745650ed347";
    static final String DATA = "a711f11a-1d1d-44cf-b73b-e317bbae36b0";
    static final String BATTERY_COMMAND = "f9b2a6a8-ac48-45cd-be72-bb71e17c41de";
    static final String TIMESTAMP = "e0f55643-92a8-4f0b-8a7e-ac8cb7f971dc";
    static final String BOARD_STATUS = "2cfd9aaa-273c-4ecc-8e69-4990662e2842";
    static final String UTC_TIME = "d76357e3-3e78-4aa1-bca0-e59edd34ba2d";

    static final String CONTROLLER = "981c2a71-3fe3-4e36-b261-835c1fc314db";
    static final String CONTROLLER_TEMPERATURE = "4441c2f0-c5bc-44a4-84bd-7d5ba4917795";
    static final String PEDAL_SPEED = "a706c8b9-ba53-4b45-8959-11b9b985ee20";
    static final String ASSIST_LEVEL = "1b530ef2-92a0-4048-ae5a-aa98f5275312";
    static final String SPEED = "1fd7f24f-2c39-46ef-b3ac-cb22aec72896";
    static final String TOTAL_DISTANCE = "5f6f75d1-0e44-492b-96b8-e0bc22c91ec3";
    static final String TORQUE_SENSOR_VOLTAGE = "ad69bd58-c7b0-4188-8333-8925a1ce74ce";
    static final String CONTROLLER_MAX_TEMPERATURE = "4792c9f4-6154-4f38-bbbf-72a1ac05d5a1";
    static final String CONTROLLER_MAX_CURRENT = "f8d8355b-a21c-42eb-bf84-a2724b5d6bf1";
    static final String CONTROLLER_SERIAL = "59c59fdc-e7f9-4aa7-84bc-2549b4950869";
    static final String PRODUCTION_DATE = "e88babdc-b009-4a95-8576-f86becf73353";
    static final String LIMIT_1 = "340cabbd-9117-43fc-93b2-d75fd86df6f6";
    static final String LIMIT_2 = "528bff80-80b0-4ade-929c-7fb64cff02b6";
    static final String LIMIT_3 = "d1e54a5e-9de1-476b-ae45-d254bf514ae1";
    static final String MOTOR_INPUT_VOLTAGE = "2fff08e2-24a5-4c7c-9434-f6652b96427e";
    static final String MOTOR_INPUT_CURRENT = "e13b8c71-b2d6-4ace-b8e9-265958f69f57";
    static final String MOTOR_TEMPERATURE = "7d0533e7-7101-4aed-80da-dc2f70e7a471";
    static final String MOTOR_LIMIT = "0488e735-36e3-44f4-80dd-5e800839fc82";
    static final String MOTOR_MAX_TEMPERATURE = "5e941af9-3944-4589-a3b1-35b7d6a5808e";
    static final String WRITE_THRUST_FACTORS = "3ed57c76-893b-4d4f-8769-b35ab51e826b";
    static final String THRUST_FACTORS = "63a2911a-6ca7-44ca-b1ce-fc0604151a3f";
    static final String REMAINING_RANGE = "91ea0311-4a4a-41b9-b6be-8233d8ac89ea";
    static final String SET_ASSIST_LEVEL = "843821c3-953d-48a5-900e-f721c2e2e45d";

    static final String TRACKER = "7ed35413-9069-4904-9578-2f76fd916a4d";
    static final String SECURITY = "574a23ff-b6ae-40ec-a702-f4782054a5d2";
    static final String STATUS = "3c2c2c5f-504c-4320-92fc-86033235c33e";
    static final String REGISTRATION = "1f4a7916-6ca1-4143-a791-828c9d590464";

    static final String MAT = "5a636553-6147-46eb-af7a-2d4e7b49dd94";

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Gatt() {
    }

    /** @return the services of a plus bike, as its GATT server offers them */
    static List<BluetoothGattService> services() {
        // Arrays.asList gives a fixed-size list, so callers may replace services but not add or
        // remove them.
        return Arrays.asList(
                service(ADDON, DATA, BATTERY_COMMAND, TIMESTAMP, BOARD_STATUS, UTC_TIME),
                service(CONTROLLER, CONTROLLER_TEMPERATURE, PEDAL_SPEED, ASSIST_LEVEL, SPEED, TOTAL_DISTANCE,
                        TORQUE_SENSOR_VOLTAGE, CONTROLLER_MAX_TEMPERATURE, CONTROLLER_MAX_CURRENT, CONTROLLER_SERIAL,
                        PRODUCTION_DATE, LIMIT_1, LIMIT_2, LIMIT_3, MOTOR_INPUT_VOLTAGE, MOTOR_INPUT_CURRENT,
                        MOTOR_TEMPERATURE, MOTOR_LIMIT, MOTOR_MAX_TEMPERATURE, WRITE_THRUST_FACTORS, THRUST_FACTORS,
                        REMAINING_RANGE, SET_ASSIST_LEVEL),
                service(TRACKER, SECURITY, STATUS, REGISTRATION),
                service(MAT));
    }

    /** A service whose characteristics can be read, written and notified. */
    private static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String characteristicUuid : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(new byte[0]); // Robolectric reads only a characteristic holding a value
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
