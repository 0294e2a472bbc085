/*
 * Callback contract for tracker alarm and crash events.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface TrackerNotificationListener {
	
	public void onAlarmEventReceived(String eventType, Integer distance, boolean fomobeAlarm);
	
	public void onCrashReceived(String severity);
	
}
