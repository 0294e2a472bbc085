package com.talnoria.esocialbike.mobileapp.util;

import app.util.AppHelpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class that contains common formatting and conversion methods.
 *
 */
public class FormatUtils {

	/**
	 * Search a word into an array of types
	 * @param types to search in
	 * @param word to search
	 * @return true if found
	 */
	public static boolean arraySearch(String[] types, String word) {
		return Arrays.asList(types).contains(word);
	}

	/**
	 * Calculate the average of the values in an Array
	 * @param averageArray to calculate the average from
	 * @return the average of the Array values
	 */
	public static Double calculateArrayAverage (List<Double> averageArray) {
		Double arrayAverage = Double.valueOf(0);
		for(Double value : averageArray) {
			arrayAverage = arrayAverage + value;
		}
		arrayAverage = arrayAverage / averageArray.size();
		return arrayAverage;
	}

	/**
	 * Checks if the array of bytes is correct
	 * @param checkArray byte array to check
	 * @param correctLengthValue the value to match
	 * @return true if correct
	 */
	public static boolean checkCorrectLength(byte[] checkArray, int correctLengthValue){
		boolean correct = false;
		if (checkArray != null) {
			correct = checkArray.length == correctLengthValue;
		}
		return correct;
	}

	/**
	 * Clear the not required cell voltages
	 * @param regreshMeasurements connection logic, used to know whether the connection is BLE
	 * @param measurements cell voltages
	 * @param effectiveCellNumber real number of cell in the battery
	 * @return the cell voltages up to the first undefined value, cut to the effective cell number
	 */
	public static Float[] cleanCellVoltageArray(BikeConnectionLogic regreshMeasurements, Float[] measurements, Integer effectiveCellNumber) {
		int i = 0;
		for (Float measure : measurements) {
			if (measure == null ||
					measure == -1f ||
					(!regreshMeasurements.isBleConnection() && measure == 0f)) {
				break;
			}
			i++;
		}

		Float[] tmpMeasurements = Arrays.copyOfRange(measurements, 0, i);
		tmpMeasurements = Arrays.copyOfRange(tmpMeasurements, 0, effectiveCellNumber != null ? effectiveCellNumber : i);
		return tmpMeasurements;
	}

	public static String cleanShitFromFW(String name){
		return name.replaceAll("\\u0000","");
	}

	public static long convertFromLittleEndianToUnsigned(byte[] littleEndian) {
		long result = 0;
		byte[] aux = new byte[littleEndian.length];
		for (int i = (littleEndian.length-1), j = 0; i >=0 && j < littleEndian.length; i--, j++) {
			aux[j] = littleEndian[i];
		}
		int[] unsigned = new int[aux.length];
		for (int i = 0; i < aux.length; i++) {
			if (aux[i] < 0) {
				unsigned[i] = aux[i] & 0xFF;
			}
			else {
				unsigned[i] = aux[i];
			}
		}
		for (int i = 0; i < unsigned.length; i++) {
			int exponent = unsigned.length - i - 1;
			result += ((long) unsigned[i]) << (exponent * 8);
		}
		return result;
	}

	/**
	 * Convert a long to a byte array
	 * @param value long to convert
	 * @return a byte array
	 */
	public static byte[] convertLongToByteArray(long value) {
		byte[] buffer = new byte[4];
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			for (int i = 0; i < 4; i++) {
				buffer[i] = (byte)(value % 0x100);
				value /= 0x100;
			}
		} else {
			for (int i = 3; i >= 0; i--) {
				buffer[i] = (byte)(value % 0x100);
				value /= 0x100;
			}
		}
		return buffer;
	}

	public static Date deserializeDate(String date, Context context){
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		Date dateReturn = new Date();
		try {
			dateReturn = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateReturn;
	}

	public static String deserializeDateForProfile(String date, Context context) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		Date dateParsed = null;
		try {
			dateParsed = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dateParsed != null) {
			return FormatUtils.formatServerDate(dateParsed);
		}
		return null;
	}

	public static String displayHourAndMinute(Context context, int intTime) {
		int hourAux = intTime / 3600;
		int minutesAux = (int) ((intTime - hourAux * 3600) / 60.0);

		String hourUnits = context.getString(hourAux >=1 ? R.string.hours : R.string.navigation_minutes);
		String notAvailable = context.getString(R.string.not_available);
		String theTime;

		if (hourAux < 10) {
			if (hourAux >= 1) {
				if (minutesAux < 10) {
					theTime = String.format(Locale.getDefault(), "%d:%02d", hourAux, minutesAux);
				} else {
					theTime = String.format(Locale.getDefault(), "%d:%d", hourAux, minutesAux);
				}
			} else {
				theTime = String.format(Locale.getDefault(), "%d", minutesAux);
			}
		} else {
			if (minutesAux < 10) {
				theTime = String.format(Locale.getDefault(), "%d:%02d", hourAux, minutesAux);
			} else {
				theTime = String.format(Locale.getDefault(), "%d:%d", hourAux, minutesAux);
			}
		}
		return AppHelpers.concatThree(theTime, " ", hourUnits);
	}

	/**
	 * Format the date into the locale format
	 *
	 * @param date in Date format
	 * @param context context to be used for auxiliary calls
	 * @return date formatted into the country and language pattern
	 */
	@NonNull
	public static String formatDate(Date date, Context context) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		return dateFormat.format(date);
	}

	public static String formatDateAndTime(Date date, Context context){
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(date) + " - " + timeFormat.format(date);
	}

	/**
	 * Format the date in format "yyyy-MM-dd". This is the date format used in the API server
	 *
	 * @param date in Date format
	 * @return date formatted in format "yyyy-MM-dd"
	 */
	public static String formatServerDate(@NonNull Date date) {
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return serverFormat.format(date);
	}

	public static String formatTime(Context context, Date date){
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return timeFormat.format(date);
	}

	public static List<String> fromArrayListToStringSet(List<Float> cellVoltages) {
		List<String> arrayList = new ArrayList<>();
		for (Float value : cellVoltages) {
			arrayList.add(String.valueOf(value));
		}
		return arrayList;
	}

	public static List<Float> fromStringSetToArrayList(Set<String> stringSet, int effectiveCellNumber) {
		ArrayList<Float> arrayList = new ArrayList<>(effectiveCellNumber);
		List<String> tmpCellVoltages = new ArrayList<>(stringSet);
		for (String cellVoltage : tmpCellVoltages) {
			arrayList.add(Float.parseFloat(cellVoltage));
		}
		return arrayList;
	}

	/**
	 * Formats a timestamp given in seconds into the locale date format
	 * @param timeString timestamp in seconds, or null
	 * @return the formatted date, the locale date pattern if null, or an empty string if it can't be parsed
	 */
	public static String getDateToString(String timeString) {
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd");

		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ApplicationSingleton.getApplication());
		String string;

		if (timeString == null) {
			string = ((SimpleDateFormat)dateFormat).toPattern();
		} else {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(timeString) * 1000);

				Date date = parserSDF.parse(parserSDF.format(cal.getTime()));
				string = dateFormat.format(date);
			} catch (ParseException | NumberFormatException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				string = "";
			}
		}

		return string;
	}

	/**
	 * @return sequence number
	 */
	public static String getSequenceNumber(int lapNumber, int avgDurationLaps) {
		return lapNumber + "," + avgDurationLaps;
	}

	/**
	 * Checks if a sequence of byte is only formed by zeros
	 * @return boolean with result
	 */
	public static boolean isAllZero(byte[] checkArray){
		boolean checkAllZero = true;
		for (byte b : checkArray) {
			if (b != 0){
				checkAllZero = false;
			}
		}
		return checkAllZero;
	}

	/**
	 * Checks if the string include a valid email address
	 * @return boolean with result
	 */
	public static boolean isValidEmail(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Parse from server format "yyyy-MM-dd" to Date
	 *
	 * @param date in stringformat
	 * @return parsed date as Date
	 */
	public static Date parseServerDate(String date) {
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date dateReturn = new Date();
		try {
			dateReturn = serverFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateReturn;
	}

	@NonNull
	public static String serializeDate(int year, int month, int dayOfMonth, Context context){
		GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
		Date date = calendar.getTime();
		return formatDate(date, context);
	}

	public static int[] splitSecondToTimeComponent(int initialTimeInSeconds) {
		int[] time = new int[2];
		int hour = initialTimeInSeconds / 3600;
		int remainMin = (initialTimeInSeconds - (hour*3600)) / 60;
		time[0] = hour;
		time[1] = remainMin;
		return time;
	}

	public static int[] splitStringDateInIntArray(String date) throws ParseException {
		int[] dateArray = new int[3];
		String fecha = date;
		SimpleDateFormat fechaEntradaSeleccionada;
		Date parsed;
		fechaEntradaSeleccionada = new SimpleDateFormat("dd/MM/yyyy");
		parsed = fechaEntradaSeleccionada.parse(fecha);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parsed);
		dateArray[0] = calendar.get(Calendar.DAY_OF_MONTH);
		dateArray[1] = calendar.get(Calendar.MONTH);
		dateArray[2] = calendar.get(Calendar.YEAR);
		return dateArray;
	}

	public static int toUnsignedInt(byte value) {
		return (int)value & 0xFF;
	}

	public interface Base64GeneratorListener{
		void onBase64GeneratorSuccess(String base64Photo);
		void onBase64GeneratorError();
	}

}
