package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.BikeInAlarmEvent;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

/**
 * Notifies that the bike is in alarm.
 */
class AlarmEventNotifier implements Runnable
{
	/**
	 * Both parts form the sequence number sent to the bus event and the tracker listener.
	 */
	final int sequenceHigh;
	final int sequenceLow;
	final Integer alarmCode;
	final BleCommandChain chain;

	AlarmEventNotifier(BleCommandChain chain, int sequenceHigh, int sequenceLow, Integer alarmCode)
	{
		this.chain = chain;
		this.sequenceHigh = sequenceHigh;
		this.sequenceLow = sequenceLow;
		this.alarmCode = alarmCode;
	}

	@Override
	public void run()
	{
		// Order is the bus event, then the current bike flag and the list of bikes in alarm, then the
		// stored notify flag, then the tracker listener if one is set. The current bike must be non-null.
		BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sequenceHigh, sequenceLow), alarmCode));
		UserSingleton.get().getCurrentBike().setIsInAlarm(true);
		DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
		DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);

		if (chain.trackerListener != null)
			chain.trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sequenceHigh, sequenceLow), alarmCode, true);
	}
}
