/*
 * Decodes a 19-byte log record that extends the 16-byte battery layout with a sequence number and
 * a barcode slot, resolving the slot against a caller-supplied list of device identifiers. After
 * the type byte, bytes 1-2 give the sequence number and byte 3 the barcode index; bytes 4 to 18
 * follow the same date, charge, temperature, voltage and worst-cell layout as LogEvent, shifted by
 * three. Setters let callers build or adjust events without bytes, and toString renders every
 * field except the barcode text.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewLogEvent extends GenericLogEvent implements Serializable{
	
	
    private static final long serialVersionUID = 4990346706305831621L;
	private int sequenceNumber;
    /**
     * Holds 0 when the record had no barcode and otherwise the raw index minus one, so it indexes
     * idDeviceMap from zero.
     */
    private int barCodeInMap;
    /**
     * Device identifier taken from idDeviceMap, or "UNKNOWN" when the index is 0, the list is null
     * or the index is past its end.
     */
    private String barcode;

	public float getAbsoluteStateOfCharge() {
		return mAbsoluteStateOfCharge;
	}
	
	public int getBarCodeInMap() {
		return barCodeInMap;
	}

	public int getCellWorstCase() {
		return mCellWorstCase;
	}

	/**
	 * Seconds since the epoch, as set by the byte constructor.
	 */
	public long getDate() {
		return mTimestamp;
	}

	public float getRelativeStateOfCharge() {
		return mRelativeStateOfCharge;
	}

	
	public int getSequenceNumber() {
		return sequenceNumber;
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
	
	public String getmBarcode() {
		return barcode;
	}
	

	public void setAbsoluteStateOfCharge(float mAbsoluteStateOfCharge) {
		this.mAbsoluteStateOfCharge = mAbsoluteStateOfCharge;
	}

	public void setBarCodeInMap(int barCodeInMap) {
		this.barCodeInMap = barCodeInMap;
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

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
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
	
	public void setmBarcode(String barcode) {
		this.barcode = barcode;
		
	}

	
	public NewLogEvent() {
		
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("LogEvent [type=")
				.append(mType)
				.append("sequenceNumber").append(sequenceNumber)
				.append("NumberInbarCodeMap").append(barCodeInMap)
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

	/**
	 * idDeviceMap may be null; the array must hold exactly 19 bytes or IllegalArgumentException is
	 * thrown, and a date that cannot be parsed raises ParseException.
	 */
	public NewLogEvent(byte[] eventAsBytes, DataConversionHelper helper, List<String> idDeviceMap) throws ParseException {
	    if (eventAsBytes.length != 19) {
	        throw new IllegalArgumentException("eventAsBytes must have 16 bytes");
	    }

	
        mType = mapEventType.get(eventAsBytes[0]);

        byte b1 = eventAsBytes[1], b2 = eventAsBytes[2];
        byte[] bytearr = new byte[2];
        bytearr[0] = b1;
        bytearr[1] = b2;


        // ByteBuffer defaults to big-endian, so bytes 0x01 0x02 give 258; values above 0x7FFF come
        // back negative because getShort is signed.
        this.sequenceNumber = ByteBuffer.wrap(bytearr).getShort();


        int barCodeIn = eventAsBytes[3];
        // The value is widened to int and narrowed back, so only its low eight bits reach
        // fromSignedToUnsigned.
        barCodeIn = helper.fromSignedToUnsigned((byte) barCodeIn);

        // 0 means no barcode, otherwise it is a 1-based index into the device map
        barCodeInMap = barCodeIn;
        if (barCodeInMap == 0){
            this.barcode = "UNKNOWN";
        }
        else{
            // Example: raw index 3 becomes 2 and selects the third entry; with a two-entry list it
            // falls through to UNKNOWN.
            barCodeInMap = barCodeInMap - 1;
            if (idDeviceMap != null && barCodeInMap < idDeviceMap.size()) {
                barcode = idDeviceMap.get(barCodeInMap);
            } else {
                this.barcode = "UNKNOWN";
            }
        }

        // Unlike LogEvent the locale is given explicitly, but parsing still uses the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date dateVal = new Date();
        // Date and time fields are BCD encoded
        int hours = Integer.parseInt(Integer.toHexString(eventAsBytes[4]));
         // Each BCD byte's hex digits are read as decimal, so 0x30 gives 30.
         int mins = Integer.parseInt(Integer.toHexString(eventAsBytes[5]));
         int seconds = Integer.parseInt(Integer.toHexString(eventAsBytes[6]));
         int day = Integer.parseInt(Integer.toHexString(eventAsBytes[7]));
         int month = Integer.parseInt(Integer.toHexString(eventAsBytes[8]));
         int year = Integer.parseInt(Integer.toHexString(eventAsBytes[9]));

        // Single-digit months get a leading zero, so 7 becomes 07 for the MM field.
        String monthAppend = "";
        if (month < 10)
            monthAppend = "0";

        try {
            dateVal = formatter.parse(String.valueOf(day + "/" + monthAppend + month + "/" + "20" + year + " "
                    + hours + ":" + mins + ":" + seconds));
            // Same correction as LogEvent: the zone and DST offsets in force at the event date are
            // added back before dividing to seconds.
            Calendar eventCalendar = Calendar.getInstance();
            eventCalendar.setTime(dateVal);
            int offsetFromUtc = eventCalendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = eventCalendar.get(Calendar.DST_OFFSET);
            mTimestamp = (dateVal.getTime() + offsetFromUtc + dstOffset)/1000;
        } catch (ParseException e) {
            throw new ParseException("Error in log date parserization", e.getErrorOffset());
        }


        // Bytes 10 and 11 carry relative and absolute state of charge, cast straight to float.
        mRelativeStateOfCharge = (float) eventAsBytes[10];
        mAbsoluteStateOfCharge = (float) eventAsBytes[11];
        // Bytes 12-13 and 14-15 are the two temperatures, converted with the same flags.
        byte[] tempbytes = new byte[2];
        tempbytes[0] = eventAsBytes[12];
        tempbytes[1] = eventAsBytes[13];
        mTemperature1 = helper.fromLSBByteArrayToUnsignedFloat(tempbytes, true, false);
        byte temp3 = eventAsBytes[14];
        byte temp4 = eventAsBytes[15];
        mTemperature2 = helper.fromLSBByteArrayToUnsignedFloat(new byte[]{temp3, temp4}, true, false);
        // Bytes 16-17 are converted with the first flag false and then scaled by 1000.
        byte[] voltBytes = new byte[2];
        voltBytes[0] = eventAsBytes[16];
        voltBytes[1] = eventAsBytes[17];
        mVoltage = helper.fromLSBByteArrayToUnsignedFloat(voltBytes, false, false) * 1000;
        // The last byte, 18, is kept as the raw worst-cell value.
        mCellWorstCase = (int) eventAsBytes[18];

	}


	
	
}
