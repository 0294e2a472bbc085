/*
 * Shows the state of four board subsystems on the second diagnostic page: backup battery, GPS,
 * GSM/GPRS and the alarm sensor. updateViews deserializes a board status register from a JSON
 * string argument and reads one code per subsystem, using -1 when the register is absent. Each
 * code goes through a switch helper that returns an icon drawable paired with a label. All texts
 * are set first, then all images. Observer registration follows the same
 * onCreateView/onDestroyView pairing as the other diagnostic pages.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class NewDiagnosticFragmentPage2 extends Fragment implements Observer {

	/**
	 * Hidden by getBackupBatteryStatus for unlisted codes; nothing in this class makes it visible
	 * again.
	 */
	private View batteryLayout;
	private TextView backupBatteryText;
	private TextView gpsStatusText;
	private TextView gsmGprsStatusText;
	private TextView alarmSensorText;
	private ImageView batteryImage;
	private ImageView gpsImage;
	private ImageView gsmImage;
	private ImageView alarmSensorImage;

	private Optional<BoardStatusRegisterEntity> boardStatusRegister;

	public NewDiagnosticFragmentPage2() {
	}

	private void updateViews() {
		// A JSONException can only come from the deserialization, so a bad JSON string abandons
		// the refresh before any view is written and only prints the stack trace.
		try {
            // Get Board Status Register code
            boardStatusRegister = Optional.ofNullable(JSONDeserializer.getBoardStatusRegisterEntity(
                            getArguments().getString("LAST_DIAGNOSTIC_DATA_JSON_ARG")));
            // A -1 from a missing register falls into each helper's default branch: battery "not
            // available" with its row hidden, GPS error, GPRS error, and sensor active.
            Integer SPS = boardStatusRegister.map(BoardStatusRegisterEntity::getSPS).orElse(-1);
            Integer SGP = boardStatusRegister.map(BoardStatusRegisterEntity::getSGP).orElse(-1);
            Integer SGS = boardStatusRegister.map(BoardStatusRegisterEntity::getSGS).orElse(-1);
            Integer SAC = boardStatusRegister.map(BoardStatusRegisterEntity::getSAC).orElse(-1);

			// Each helper returns a one-entry map entry of drawable id to label text.
			Map.Entry<Integer, String> backupBatteryStatus = getBackupBatteryStatus(SPS);
			backupBatteryText.setText(backupBatteryStatus.getValue());

			Map.Entry<Integer, String> gpsStatus =  getGpsStatus(SGP);
			gpsStatusText.setText(gpsStatus.getValue());

			Map.Entry<Integer, String> gprsStatus =  getGprsStatus(SGS);
			gsmGprsStatusText.setText(gprsStatus.getValue());

			Map.Entry<Integer, String> alarmSensorStatus =  getAlarmSensorStatus(SAC);
			alarmSensorText.setText(alarmSensorStatus.getValue());

			batteryImage.setImageResource(backupBatteryStatus.getKey());
			gpsImage.setImageResource(gpsStatus.getKey());
			gsmImage.setImageResource(gprsStatus.getKey());
			alarmSensorImage.setImageResource(alarmSensorStatus.getKey());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes 1 to 3 show the error icon and text; 0 and any other code, including -1, show the
	 * sensor as active.
	 */
	private Map.Entry<Integer, String> getAlarmSensorStatus(int SAC) {
		Map<Integer, String> sensorStatus = new HashMap<Integer, String>();
		switch (SAC) {
			case 0:
				sensorStatus.put(R.drawable.esb_cms_alert_ok, getString(R.string.diagnostic_sensor_active));
				break;
			case 1:
			case 2:
			case 3:
				sensorStatus.put(R.drawable.esb_cms_alert_ko, getString(R.string.diagnostic_sensor_error));
				break;
			default:
				sensorStatus.put(R.drawable.esb_cms_alert_ok, getString(R.string.diagnostic_sensor_active));
		}
		return sensorStatus.entrySet().iterator().next();
	}

	/**
	 * The default branch also hides batteryLayout as a side effect, so an unknown code hides the
	 * whole backup battery row.
	 */
	private Map.Entry<Integer, String> getBackupBatteryStatus(int SPS) {
		Map<Integer, String> batteryStatus = new HashMap<Integer, String>();
		switch (SPS) {
			case 0:
				batteryStatus.put(R.drawable.esb_cms_battery_ok, getString(R.string.diagnostic_backup_battery_full));
				break;
			case 1:
				batteryStatus.put(R.drawable.esb_cms_battery_out, getString(R.string.diagnostic_backup_battery_out));
				break;
			case 2:
				batteryStatus.put(R.drawable.esb_cms_battery_alert, getString(R.string.diagnostic_backup_battery_charge));
				break;
			case 3:
				batteryStatus.put(R.drawable.esb_cms_battery_danger, getString(R.string.diagnostic_backup_battery_very_low));
				break;

			default:
				batteryStatus.put(R.drawable.esb_cms_battery_ok, getString(R.string.not_available));
				batteryLayout.setVisibility(View.GONE);
		}
		return batteryStatus.entrySet().iterator().next();
	}

	/**
	 * Codes 1, 3 and any unlisted code share the error icon and text; only 2 has the
	 * not-registered state.
	 */
	private Map.Entry<Integer, String> getGprsStatus(int SGS) {
		Map<Integer, String> gprsStatus = new HashMap<>();
		switch (SGS) {
			case 0:
				gprsStatus.put(R.drawable.esb_cms_gprs_ok, getString(R.string.diagostic_gprs_available));
				break;
			case 1:
			case 3:
				gprsStatus.put(R.drawable.esb_cms_gprs_danger, getString(R.string.diagnostic_gprs_error));
				break;
			case 2:
				gprsStatus.put(R.drawable.esb_cms_gprs_alert, getString(R.string.diagnostic_gprs_not_registered));
				break;
			default:
				gprsStatus.put(R.drawable.esb_cms_gprs_danger, getString(R.string.diagnostic_gprs_error));
		}
		return gprsStatus.entrySet().iterator().next();
	}

	/**
	 * Codes 2 and 3 mean no fix; 1 and any unlisted code show an error.
	 */
	private Map.Entry<Integer, String> getGpsStatus(int SGP) {
		Map<Integer, String> gpsStatus = new HashMap<>();
		switch (SGP) {
			case 0:
				gpsStatus.put(R.drawable.esb_cms_gps_ok, getString(R.string.diagnostic_gps_available));
				break;
			case 2:
			case 3:
				gpsStatus.put(R.drawable.esb_cms_gps_alert, getString(R.string.diagnostic_gps_no_fix));
				break;
			case 1:
				gpsStatus.put(R.drawable.esb_cms_gps_danger, getString(R.string.diagnostic_gps_error));
				break;

			default:
				gpsStatus.put(R.drawable.esb_cms_gps_danger, getString(R.string.diagnostic_gps_error));
		}
		return gpsStatus.entrySet().iterator().next();
	}


	/**
	 * Factory that attaches the Bundle, which updateViews reads for
	 * "LAST_DIAGNOSTIC_DATA_JSON_ARG".
	 */
	public static Fragment getInstance(Bundle bundle){
		Fragment fragment = new NewDiagnosticFragmentPage2();
		fragment.setArguments(bundle);
		return fragment;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Paired with detach in onDestroyView; while attached, every notification calls
		// updateViews.
		DataLoggerLogic.get().attach(this);

		View view = inflater.inflate(R.layout.fragment_diagnostic_page_two, container, false);

		// Init the Views
		batteryLayout = view.findViewById(R.id.constraintLayout_battery);
		backupBatteryText = view.findViewById(R.id.backup_battery_text);
		gpsStatusText = view.findViewById(R.id.gps_status_text);
		gsmGprsStatusText = view.findViewById(R.id.gsm_gprs_status_text);
		alarmSensorText = view.findViewById(R.id.alarm_sensor_text);

		batteryImage = view.findViewById(R.id.battery_image);
		gpsImage = view.findViewById(R.id.gps_image);
		gsmImage = view.findViewById(R.id.gsm_image);
		alarmSensorImage = view.findViewById(R.id.alarm_sensor_image);

		// Update View
		updateViews();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops notifications once the views are destroyed.
		DataLoggerLogic.get().detach(this);
		super.onDestroyView();
	}

	@Override
	public void update(Observable observable, Object o) {
		// Re-parses the JSON argument on every notification, so the shown state depends only on
		// that argument.
		updateViews();
	}
}
