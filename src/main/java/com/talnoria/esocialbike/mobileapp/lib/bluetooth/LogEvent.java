/*
 * Decodes one fixed 16-byte battery log record into a serializable event holding type, timestamp,
 * two state-of-charge values, two temperatures, voltage and a worst-cell value, with a getter and
 * setter for each. The byte constructor maps byte 0 through the inherited event-type map, turns
 * the BCD date bytes 1 to 6 into epoch seconds, and hands the two-byte fields to
 * DataConversionHelper. The no-arg constructor leaves every field at its default for callers that
 * fill them through the setters.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogEvent extends GenericLogEvent implements Serializable{
    /**
     * Fixed so serialized events stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 4395549552802286113L;

	public float getAbsoluteStateOfCharge() {
		return mAbsoluteStateOfCharge;
	}

	public int getCellWorstCase() {
		return mCellWorstCase;
	}

	/**
	 * Returns the timestamp in seconds, not milliseconds, as computed by the byte constructor.
	 */
	public long getDate() {
		return mTimestamp;
	}

	public float getRelativeStateOfCharge() {
		return mRelativeStateOfCharge;
	}

	public float getTemperature1() {
		return mTemperature1;
	}

	public float getTemperature2() {
		return mTemperature2;
	}

	public String getType() {
		return mType;
	}

	public float getVoltage() {
		return mVoltage;
	}

	public void setAbsoluteStateOfCharge(float mAbsoluteStateOfCharge) {
		this.mAbsoluteStateOfCharge = mAbsoluteStateOfCharge;
	}

	public void setCellWorstCase(int mCellWorstCase) {
		this.mCellWorstCase = mCellWorstCase;
	}

	public void setDate(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}

	public void setRelativeStateOfCharge(float mRelativeStateOfCharge) {
		this.mRelativeStateOfCharge = mRelativeStateOfCharge;
	}

	public void setTemperature1(float mTemperature1) {
		this.mTemperature1 = mTemperature1;
	}

	public void setTemperature2(float mTemperature2) {
		this.mTemperature2 = mTemperature2;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public void setVoltage(float mVoltage) {
		this.mVoltage = mVoltage;
	}
	
	public LogEvent() {
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public LogEvent(byte[] eventAsBytes, DataConversionHelper dataConversionHelper) throws ParseException{
		if(eventAsBytes.length != 16){
			throw new IllegalArgumentException("eventAsBytes must have 16 bytes");
		}
		
		mType = mapEventType.get(eventAsBytes[0]);
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date dateVal = new Date();
		// Date and time fields are BCD encoded
		int hours = Integer.parseInt(Integer.toHexString(eventAsBytes[1]));
		// As with hours, the hex text of each byte is parsed as decimal, so 0x45 gives 45 minutes.
		int mins = Integer.parseInt(Integer.toHexString(eventAsBytes[2]));
		int seconds = Integer.parseInt(Integer.toHexString(eventAsBytes[3]));
		int day = Integer.parseInt(Integer.toHexString(eventAsBytes[4]));
		int month = Integer.parseInt(Integer.toHexString(eventAsBytes[5]));
		int year = Integer.parseInt(Integer.toHexString(eventAsBytes[6]));
			
		// Zero-pads single-digit months so the MM field gets two digits, for example 3 becomes 03.
		String monthAppend = "";
		if (month < 10)
			monthAppend = "0";
			
		try {
			// The formatter has no zone set, so the text is read in the device's default time
			// zone; being lenient by default, it rolls an out-of-range field such as month 13 over
			// rather than rejecting it.
			dateVal = formatter.parse(String.valueOf(day + "/" + monthAppend + month + "/" + "20" + year + " "
					+ hours + ":" + mins + ":" + seconds));
			// The date is parsed in the local zone, so adding the zone and DST offsets gives the
			// device clock as UTC. For example, 10:00 at UTC+1 parses to 09:00 UTC, and adding
			// 3600000 ms gives 10:00. Both offsets are taken at the event date.
			Calendar eventCalendar = Calendar.getInstance();
			eventCalendar.setTime(dateVal);
			int offsetFromUtc = eventCalendar.get(Calendar.ZONE_OFFSET);
	    	int dstOffset = eventCalendar.get(Calendar.DST_OFFSET);
			// Dividing by 1000 keeps whole seconds and drops the millisecond part.
			mTimestamp = (dateVal.getTime() + offsetFromUtc + dstOffset)/1000;
		} catch (ParseException e) {
			// Rethrows with a fixed message while keeping the original error offset.
			throw new ParseException("Error in log date parserization", e.getErrorOffset());
		}

		mRelativeStateOfCharge = (float) eventAsBytes[7]; 
		mAbsoluteStateOfCharge = (float) eventAsBytes[8];
		// Bytes 9-10 and 11-12 hold the two temperatures, both converted with the same flags.
		byte[] tempbytes = new byte[2];
		tempbytes[0] = eventAsBytes[9];
		tempbytes[1] = eventAsBytes[10];
		mTemperature1 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(tempbytes, true, false);
		byte temp3 = eventAsBytes[11];
		byte temp4 = eventAsBytes[12];
		mTemperature2 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(new byte[]{temp3, temp4}, true, false);
		byte[] voltBytes = new byte[2];
		voltBytes[0] = eventAsBytes[13];
		voltBytes[1] = eventAsBytes[14];
		// Bytes 13-14 use the conversion with its first flag false, unlike the temperatures, and
		// the result is scaled by 1000.
		mVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(voltBytes, false, false) * 1000;
		// Byte 15 is kept as the raw worst-cell value.
		mCellWorstCase = (int) eventAsBytes[15];
	}	

	@Override
	public String toString() {
		return new StringBuilder()
				.append("LogEvent [type=")
				.append(mType)
				.append(", date=")
				.append(mTimestamp)
				.append(", relativeStateOfCharge=")
				.append(mRelativeStateOfCharge)
				.append(", absoluteStateOfCharge=")
				.append(mAbsoluteStateOfCharge)
				.append(", temperature1=")
				.append(mTemperature1)
				.append(", temperature2=")
				.append(mTemperature2)
				.append(", voltage=")
				.append(mVoltage)
				.append(", cellWorstCase=")
				.append(mCellWorstCase)
				.append("]").toString();
	}


	
	
}
