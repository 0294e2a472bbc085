package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;

import java.util.HashMap;

/**
 * Factory class for services discoverable via Bluetooth LE discovery.
 *
 */
public class BleServiceFactory {

	/**
	 * Filled once during class initialisation and only read afterwards. Each name maps to one
	 * shared instance.
	 */
	static private HashMap<String, BleDiscoverableService<?>> services;

	static {
		services = new HashMap<String, BleDiscoverableService<?>>();

		services.put("ADDON_SERVICE", new AddonBleService());
		services.put("CONTROLLER_SERVICE", new ControllerBleService());
		services.put("TRACKER_SERVICE", new TrackerBleService());
		services.put("UTILITY_SERVICE", new UtilityService());
	}

	/**
	 * Returns an instance of a BleDiscoverableService upon a service description.
	 *
	 * @param serviceName Name of the service, or its UUID
	 * @return Appropriate BLE service, or null if the name is unknown
	 */
	static public BleDiscoverableService<?> getService(String serviceName) {
		// Lookup uses the exact, case-sensitive key, and every call with the same name returns the
		// same object. BleManager asks by the UUID of the service that a characteristic belongs to.
		for (BleDiscoverableService<?> service : services.values()) {
			if (service.getServiceUUID().equalsIgnoreCase(serviceName)) {
				return service;
			}
		}
		return services.get(serviceName);
	}
}
