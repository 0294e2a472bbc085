/*
 * Fills the first diagnostic page with battery figures: charge percentage, voltage, range or
 * runtime, state of health, charge cycles and a coloured health status. updateViews reads live
 * values first, from the application's diagnostic entity and from DataLoggerLogic's controller and
 * live data. When those are absent it falls back to the serialized battery diagnostic in the
 * fragment arguments, with -1 meaning unknown. onCreateView binds the views before the first
 * updateViews, and the fragment stays attached as an observer of DataLoggerLogic until
 * onDestroyView, so each notification repaints the page.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import app.util.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NewDiagnosticFragmentPage1 extends Fragment implements Observer {

	/**
	 * These are bound in onCreateView and updateViews uses them without null checks, so
	 * updateViews must not run before that binding.
	 */
	private TextView stateOfChargeText;
	private TextView voltageText;
	private TextView autonomyHourText;
	private android.widget.TextView autonomyUnitText;
	private TextView runtimeToEmptyText;
	private TextView batteryHealthText;
	private TextView numberOfCyclesText;
	private ProgressBar batteryPercentageProgressBar;
	private LinearLayout batteryHealthLayout;
	private TextView batteryHealthDescriptionText;

	/**
	 * Both are reassigned at the start of every updateViews; getRuntimeHoursAndMinutes reads them,
	 * so it depends on updateViews having set them first.
	 */
	private Optional<BatteryDiagnosticDataDTO> lastDiagnosticData;
	private Optional<DiagnosticDataEntity> diagnosticData;


	public NewDiagnosticFragmentPage1() {

	}


	private void updateViews() {
		// getArguments() is dereferenced directly, so the fragment needs a Bundle, as getInstance
		// provides; a missing key just gives an empty Optional.
		lastDiagnosticData = Optional.ofNullable((BatteryDiagnosticDataDTO) getArguments().getSerializable("LAST_DIAGNOSTIC_ARG"));

		diagnosticData = Optional.ofNullable(ApplicationSingleton.getApplication().getDiagnosticDataEntity());
		// Whatever getVoltage returns is converted to a Double through its string form; the pack
		// voltage from the last diagnostic is used when there is no live entity, and -1.0 when
		// neither exists.
		Double batteryVoltage = diagnosticData
						.map(DiagnosticDataEntity::getVoltage)
						.map(volts -> Double.valueOf(volts.toString()))
						.orElse(lastDiagnosticData.map(BatteryDiagnosticDataDTO::getPackVoltage).orElse(-1.0));

		Integer batteryPercentage = diagnosticData.map(DiagnosticDataEntity::getRealtiveSOC).orElse(
						lastDiagnosticData.map(BatteryDiagnosticDataDTO::getChargePercentage).orElse(-1));

		// Used as a one-entry pair: the key is the displayed number and the value is its unit, or
		// both are empty when nothing is known.
		Map<String, String> batteryAutonomy = new HashMap<String, String>();
		Integer batteryAutonomyValue = Optional.ofNullable(DataLoggerLogic.get().getControllerLiveData())
						.map(ControllerLiveDataEntity::getRemainingRangeInSupportMode)
						.orElse(lastDiagnosticData.map(BatteryDiagnosticDataDTO::getAutonomy).orElse(-1));
		// The helper is called twice and recomputes the same hours-to-minutes pair each time from
		// the fields set above.
		Integer batteryRuntimeToEmpty = getRuntimeHoursAndMinutes().getKey();
		Integer batteryRuntimeToEmptyMinutes = getRuntimeHoursAndMinutes().getValue();

		// Order of preference: range in km, then range converted to miles, then runtime in hours,
		// then an empty pair. For example, 50 km with imperial units gives 50*0.62 = 31.0, stored
		// as "31" with "mi".
		if (batteryAutonomyValue > 0 && AppHelpers.isMetricUnits()) {
			batteryAutonomy.put(String.valueOf(batteryAutonomyValue), "km");
		} else if (batteryAutonomyValue > 0){
			// Kilometres to miles
			Double milesAutonomy = batteryAutonomyValue*0.62;
			// intValue truncates, so 45 km becomes 27.9 and is shown as "27".
			batteryAutonomy.put(String.valueOf(milesAutonomy.intValue()), "mi");
		} else if (batteryRuntimeToEmpty > 0) {
			batteryAutonomy.put(String.valueOf(batteryRuntimeToEmpty), "H");
		} else {
			// An empty key and unit make the isEmpty checks below skip both autonomy views.
			batteryAutonomy.put("","");
		}

		// The map always holds exactly one entry, so next() returns it.
		Map.Entry<String, String> batteryAutonomyEntry = batteryAutonomy.entrySet().iterator().next();

		Integer batteryStateOfHealth =  Optional.ofNullable(DataLoggerLogic.get().getLiveDataEntity())
						.map(LiveDataEntity::getStateOfHealth)
						.map(Math::round)
						.orElse(lastDiagnosticData.map(BatteryDiagnosticDataDTO::getSoh).orElse(-1));

		Integer numberOfChargeCycles = diagnosticData.map(DiagnosticDataEntity::getChargesNumber).orElse(lastDiagnosticData.map(BatteryDiagnosticDataDTO::getNumberOfCharges).orElse(-1));


		// A zero or -1 percentage leaves the text and progress bar as they were.
		if (batteryPercentage > 0) {
			stateOfChargeText.setText(String.valueOf(batteryPercentage));
			batteryPercentageProgressBar.setProgress(batteryPercentage);
		}

		// The unit is written unconditionally, so it becomes blank when no autonomy is known.
		autonomyUnitText.setText(batteryAutonomyEntry.getValue());

		if(batteryVoltage > 0) {
			// The voltage is multiplied by 1000 before formatting, e.g. 36.5 becomes 36500.0.
			voltageText.setText(getString(R.string.diagnostic_voltage_value, batteryVoltage*1000));
		}

		// runtimeToEmptyText gets only the number, while autonomyHourText gets the number and unit
		// together, e.g. "31" and "31mi".
		if (!batteryAutonomyEntry.getValue().isEmpty()) {
			runtimeToEmptyText.setText(batteryAutonomyEntry.getKey());
		}

		if (!batteryAutonomyEntry.getKey().isEmpty()) {
			autonomyHourText.setText(batteryAutonomyEntry.getKey() + batteryAutonomyEntry.getValue());
		}

		if (batteryStateOfHealth > 0) {
			batteryHealthText.setText(String.valueOf(batteryStateOfHealth));
		}

		if (numberOfChargeCycles > 0) {
			numberOfCyclesText.setText(String.valueOf(numberOfChargeCycles));
		}

		// Get the SOH status, 0 is great, 1 is good, 2 is normal, 3 is poor, 4 is very poor
		Integer sohStatus = diagnosticData.map(DiagnosticDataEntity::getSohStatus).orElse(lastDiagnosticData.map(BatteryDiagnosticDataDTO::getSohStatus).orElse(-1));
		// One-entry pair of a colour resource id and a status label; the default key 0 marks an
		// unknown status.
		Map<Integer, String> batteryHealthColorString = new HashMap<>();
		switch (sohStatus) {
			case 0:
				batteryHealthColorString.put(R.color.color_esb_status_great, getString(R.string.status_great));
				break;
			case 1:
				batteryHealthColorString.put(R.color.color_esb_status_good, getString(R.string.status_good));
				break;
			case 2:
				batteryHealthColorString.put(R.color.color_esb_status_normal, getString(R.string.status_normal));
				break;
			case 3:
				batteryHealthColorString.put(R.color.color_esb_status_poor, getString(R.string.status_poor));
				break;
			case 4:
				batteryHealthColorString.put(R.color.color_esb_status_verypoor, getString(R.string.status_verypoor));
				break;
			default:
				batteryHealthColorString.put(0,"");
		}

		Map.Entry<Integer, String> batteryHealthColorStringEntry= batteryHealthColorString.entrySet().iterator().next();

		// Key 0 skips the update, so an unknown status keeps the previous tint and description;
		// otherwise both backgrounds receive the same colour.
		if (batteryHealthColorStringEntry.getKey() != 0) {
			UserInterfaceHelper.setDrawableFilterColor(getActivity(), batteryHealthColorStringEntry.getKey(), batteryHealthLayout.getBackground());
			UserInterfaceHelper.setDrawableFilterColor(getActivity(), batteryHealthColorStringEntry.getKey(), batteryHealthDescriptionText.getBackground());
			batteryHealthDescriptionText.setText(batteryHealthColorStringEntry.getValue());
		}
	}

	/**
	 * Returns hours mapped to minutes. A live runtime is read as fractional hours: 2.75 gives 2 h
	 * and (0.75*60) = 45 min. The fallback autonomyCalc is read as seconds: 9000 gives
	 * (9000/3600)%24 = 2 h and (9000/60)%60 = 30 min. With neither source the result is 0 and 0.
	 */
	private Map.Entry<Integer, Integer> getRuntimeHoursAndMinutes() {
		Map<Integer, Integer> runtimeValue = new HashMap<>();
		Integer runtimeToEmpty = 0;
		Integer runtimeToEmptyMinutes = 0;
		if (diagnosticData.isPresent()) {
			float runtimeFloat = diagnosticData.map(DiagnosticDataEntity::getRunTimeToEmpty).orElse(0f);

			int valueRuntimeHour = (int) Math.floor(runtimeFloat);
			// The int cast truncates, so 2.999 h gives 59 minutes, not 60.
			int calculateRuntimeMinutes = (int)((runtimeFloat - valueRuntimeHour)*60);

			runtimeToEmpty = valueRuntimeHour;
			runtimeToEmptyMinutes = calculateRuntimeMinutes;

		} else if (lastDiagnosticData.isPresent()) {
			// runtimeToEmpty is still 0 here, so a null autonomyCalc gives 0.
			int oldAutonomyCalc = lastDiagnosticData.map(BatteryDiagnosticDataDTO::getAutonomyCalc).orElse(runtimeToEmpty);

			// The %24 keeps only hours within a day: 90000 s is 25 h, which is shown as 1.
			int valueRuntimeHour = (oldAutonomyCalc / 3600) % 24;
			int calculateRuntimeMinutes = ((oldAutonomyCalc / 60) % 60);

			runtimeToEmpty = valueRuntimeHour;
			runtimeToEmptyMinutes = calculateRuntimeMinutes;
		}

		runtimeValue.put(runtimeToEmpty, runtimeToEmptyMinutes);

		return runtimeValue.entrySet().iterator().next();
	}


	/**
	 * Factory that attaches the Bundle; updateViews expects it to be able to carry
	 * "LAST_DIAGNOSTIC_ARG".
	 */
	public static Fragment getInstance(Bundle bundle){
		Fragment fragment = new NewDiagnosticFragmentPage1();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Registers for DataLoggerLogic notifications; the matching detach is in onDestroyView.
		DataLoggerLogic.get().attach(this);

		View view = inflater.inflate(R.layout.fragment_diagnostic_page_one, container, false);

		// Init the Views
		stateOfChargeText = view.findViewById(R.id.stateOfChargeText);
		voltageText = view.findViewById(R.id.voltageText);
		batteryPercentageProgressBar = view.findViewById(R.id.batteryPercentageProgressBar);
		autonomyHourText = view.findViewById(R.id.autonomy_hour_text);
		runtimeToEmptyText = view.findViewById(R.id.runtimeToEmptyText);
		batteryHealthText = view.findViewById(R.id.batteryHealthText);
		numberOfCyclesText = view.findViewById(R.id.numberOfCycles);
		autonomyUnitText = view.findViewById(R.id.autonomyUnit);
		batteryHealthLayout = view.findViewById(R.id.batteryHealthLayout);
		batteryHealthDescriptionText = view.findViewById(R.id.diagnostic_battery_health_description);

		// First render, done only after every view field is bound.
		updateViews();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops notifications once the view is destroyed, so update no longer redraws views that
		// are gone.
		DataLoggerLogic.get().detach(this);
		super.onDestroyView();
	}

	@Override
	public void update(Observable observable, Object o) {
		// Every notification redraws the whole page from scratch and re-reads every source.
		updateViews();
	}

}
