/*
 * Shows identification details on the third diagnostic page: Bluetooth name, bike model, firmware
 * version and battery maker and model. Values come from the current bike in UserSingleton, the
 * application's diagnostic entity and the serialized last diagnostic in the arguments. Live
 * sources win over the argument. An empty string means nothing was found and leaves that view
 * unchanged. Observer registration is tied to onCreateView and onDestroyView.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import app.util.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryModelDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.Observable;
import java.util.Observer;

public class NewDiagnosticFragmentPage3 extends Fragment implements Observer {

	private TextView bluetoothNameText;
	private TextView bikeModelText;
	private TextView firmwareVersionText;
	private TextView batteryModelText;

	/**
	 * Reassigned by updateViews; getBatteryDescription and getFirmwareVersion read these fields,
	 * so they are only valid after updateViews has set them.
	 */
	private Optional<BatteryDiagnosticDataDTO> lastDiagnosticData;
	private Optional<DiagnosticDataEntity> diagnosticData;
	private Optional<BikeEntity> currentBike;

	public NewDiagnosticFragmentPage3() {
	}

	private void updateViews() {
		lastDiagnosticData = Optional.ofNullable((BatteryDiagnosticDataDTO) getArguments().getSerializable("LAST_DIAGNOSTIC_ARG"));
		diagnosticData = Optional.ofNullable(ApplicationSingleton.getApplication().getDiagnosticDataEntity());


		// With no current bike, the name and model fall back to "" and their views keep the
		// previous text.
		currentBike = Optional.ofNullable(UserSingleton.get().getCurrentBike());
		String bluetoothName = currentBike.map(BikeEntity::getBtName).orElse("");
		String bikeType = currentBike.map(BikeEntity::getModel).orElse("");

		if (!bluetoothName.isEmpty()) {
			bluetoothNameText.setText(bluetoothName);
		}

		if (!bikeType.isEmpty()) {
			bikeModelText.setText(bikeType);
		}

		// The helper is evaluated twice: once for the check and once for the text.
		if (!getFirmwareVersion().isEmpty()) {
			firmwareVersionText.setText(getFirmwareVersion());
		}

		if (!getBatteryDescription().isEmpty()) {
			batteryModelText.setText(getBatteryDescription());
		}

	}

	/**
	 * Manufacturer and model are each taken from the live diagnostic entity, then from the last
	 * diagnostic's battery model data, then "". AppHelpers joins the non-empty parts; when both
	 * are empty the result is "" and the view is left as it was.
	 */
	private String getBatteryDescription() {
		Optional<String> manufacturer = diagnosticData.map(DiagnosticDataEntity::getBatteryManufacturer);
		Optional<String> modelManufacturer = lastDiagnosticData.map(BatteryDiagnosticDataDTO::getBatteryModelData).map(BatteryModelDataDTO::getBatteryManufacturer);

		// A live manufacturer takes precedence even when the argument also has one.
		String manufacturerString = manufacturer.orElse(modelManufacturer.orElse(""));

		Optional<String> batteryModel = diagnosticData.map(DiagnosticDataEntity::getBatteryModel);
		Optional<String> modelBatteryModel = lastDiagnosticData.map(BatteryDiagnosticDataDTO::getBatteryModelData).map(BatteryModelDataDTO::getBatteryModel);
		String modelString = batteryModel.orElse(modelBatteryModel.orElse(""));

		String batteryDescription = "";

		if (!manufacturerString.isEmpty()) {
			batteryDescription = AppHelpers.concatThree("", manufacturerString, " ");
		}

		if (!modelString.isEmpty()) {
			batteryDescription = AppHelpers.concatStrings(batteryDescription, modelString);
		}

		return batteryDescription;
	}

	/**
	 * Bike firmware first, then the last diagnostic's fwVersion, then "".
	 */
	private String getFirmwareVersion() {
		Optional<String> bikeFirmwareVersion = currentBike.map(BikeEntity::getFirmwareVersion);
		Optional<String> oldFirmwareVersion = lastDiagnosticData.map(BatteryDiagnosticDataDTO::getFwVersion);
		return bikeFirmwareVersion.orElse(oldFirmwareVersion.orElse(""));
	}


	/**
	 * Factory that attaches the Bundle, which updateViews reads for "LAST_DIAGNOSTIC_ARG".
	 */
	public static Fragment getInstance(Bundle bundle){
		Fragment fragment = new NewDiagnosticFragmentPage3();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Paired with detach in onDestroyView; while attached, every notification calls
		// updateViews.
		DataLoggerLogic.get().attach(this);

		View view = inflater.inflate(R.layout.fragment_diagnostic_page_three, container, false);

		// Init the Views
		bluetoothNameText = view.findViewById(R.id.bluetoothNameText);
		bikeModelText = view.findViewById(R.id.bikeModelText);
		firmwareVersionText = view.findViewById(R.id.firmwareVersionText);
		batteryModelText = view.findViewById(R.id.batteryModelText);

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
		// Re-reads all three sources on each notification.
		updateViews();
	}
}
