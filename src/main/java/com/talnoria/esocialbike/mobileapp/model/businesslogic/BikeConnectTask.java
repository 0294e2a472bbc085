/*
 * Asks the BLE manager held by the logic's bleService to connect to the given device's address,
 * using the application context. It is wrapped as a Runnable so the connect call can be posted or
 * queued rather than made inline.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.bluetooth.BluetoothDevice;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Connects to the given Bluetooth device.
 */
class BikeConnectTask implements Runnable
{
	final BluetoothDevice device;
	final BikeConnectionLogic logic;

	@Override
	public void run()
	{
		logic.bleService.getBleManager().connect(ApplicationSingleton.getApplication().getContext(), device.getAddress());
	}

	BikeConnectTask(BikeConnectionLogic logic, BluetoothDevice device)
	{
		this.logic = logic;
		this.device = device;
	}
}
