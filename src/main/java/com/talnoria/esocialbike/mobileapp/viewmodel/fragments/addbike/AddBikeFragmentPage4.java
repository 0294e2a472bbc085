/*
 * Final confirmation page of the add-bike wizard: it collects purchase date, shop, model and, when
 * the network asks for it, a bike serial, while reading battery, firmware and barcode data from
 * the connected bike. onResume picks one of two read paths: over BLE it queues commands that
 * processNextBleCommand sends one at a time and onDataAvailable or onRequestNotSupported advance;
 * otherwise a CommandChain runs commands whose results arrive at per-value Handlers that call
 * runNextChainCommand. Both paths write into bluetoothResultMap and enable the next button only
 * when the reads (and, over BLE, tracker registration) are done. The next button validates the
 * form and hands buildResultBundle to the wizard. A receipt picture goes through an S3 token
 * request, then an upload whose callbacks update the receipt label.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.cocosw.bottomsheet.BottomSheet;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFirmwareVersionBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadManufacturerDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeSelectShopDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelTextDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Acts as its own listener for the date picker, the shop dialog, the BLE service, the S3 upload
 * and the REST calls, so every callback lands on the fields of this one instance.
 */
public class AddBikeFragmentPage4 extends Fragment implements DatePickerDialog.OnDateSetListener,
        AddBikeSelectShopDialog.OnShopSelectedListener, BleServiceListener,
        S3UploadAsyncTask.S3UploadListener, VolleyResponseListener {

    /**
     * Used as the log tag for every debug line this page writes.
     */
    public static final String TAG = AddBikeFragmentPage4.class.getSimpleName();

    // region Constants
    public static final String SELECTED_BIKE_IMAGE = "SELECTED_BIKE_IMAGE";
    /**
     * The SELECTED_*, BOARD_HAS_* and INSERTED_SERIAL_NUMBER keys are shared by
     * onSaveInstanceState, the restore in onCreateView and buildResultBundle, so renaming one
     * changes what the next wizard page receives.
     */
    public static final String SELECTED_BIKE_MODEL = "SELECTED_BIKE_MODEL";
    public static final String SELECTED_PURCHASE_DATE = "SELECTED_PURCHASE_DATE";
    public static final String SELECTED_SHOP = "SELECTED_SHOP";
    public static final String BOARD_HAS_BMS = "BOARD_HAS_BMS";
    public static final String BOARD_HAS_CONTROLLER = "BOARD_HAS_CONTROLLER";
    public static final String BOARD_HAS_TRACKER = "BOARD_HAS_TRACKER";
    public static final String BOARD_HAS_MAT = "BOARD_HAS_MAT";
    public static final String INSERTED_SERIAL_NUMBER = "INSERTED_SERIAL_NUMBER";

    /**
     * Key of the serialized read-result map in the outgoing bundle; the keys below are the entries
     * that map may hold, next to the extra "GET_REGISTRATION" entry.
     */
    public static final String BLUETOOTH_RESULT_MAP = "BLUETOOTH_RESULT_MAP";
    public static final String DESIGN_VOLTAGE = "designVoltage";
    public static final String DESIGN_CAPACITY = "designCapacity";
    public static final String DEVICE_CHEMISTRY = "deviceChemistry";
    public static final String MANUFACTURER_DATE = "manufacturerDate";
    public static final String BATTERY_MODEL = "batteryModel";
    public static final String BATTERY_MANUFACTURER = "batteryManufacturer";
    public static final String BATTERY_SERIAL = "batterySerial";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String BARCODE_MAP = "barcodeMap";
    // endregion

    // region Attributes
    TextView serialNumberText;
    /**
     * Bike lookup passed in the arguments; its network info drives the serial requirement, the
     * model list, the brand list and the shop list.
     */
    private FindByBTNameDto btNameResponse;
    private TextView modelText;
    private TextView purchaseDateText;
    private LinearLayout purchaseDateLayout;
    private LinearLayout shopLayout;
    private CameraManager cameraManager;
    private TextView shopText;
    private FloatingActionButton nextButton;
    /**
     * Mirror the shop and date text views so they can be saved and forwarded; they are set only by
     * the shop and date callbacks.
     */
    private String selectedShop;
    private String selectedPurchaseDate;
    /**
     * Which GATT services the bike exposes, found in onResume over BLE; they gate the BMS writes
     * and travel onward in the result bundle.
     */
    private boolean hasBms, hasController, hasTracker, hasMat;

    /**
     * Command whose replies are awaited; onDataAvailable ignores incoming data while this is null.
     */
    private BleCommand currentCommand;
    /**
     * BLE read queue built in onResume and drained by processNextBleCommand, which sets it to null
     * once it has gone empty.
     */
    private Queue<BleCommand> commandQueue;
    /**
     * Non-BLE read path; its queue is polled by onResume for the first command and by
     * runNextChainCommand for each later one.
     */
    private CommandChain commandChain;
    /**
     * Collects every value read from the bike under the constant keys above, plus
     * "GET_REGISTRATION"; it is sent on as a HashMap.
     */
    private Map<String, String> bluetoothResultMap = new HashMap<>();
    private LinearLayout receiptLayout;
    private ImageView bikeImage;
    private TextView receiptText;
    private AppCompatActivity activity;
    /**
     * Serial typed by the user; when the network requires a bike serial, both validations insist
     * that it is non-null and non-empty.
     */
    String bikeSerialNumber;
    private int selectedBrandId;
    private String selectedModelImage, selectedModelName;
    private LinearLayout serialNumberLayout;
    private View modelLayout;
    /**
     * Model images load from this prefix with the image name appended, so an image "x.png" becomes
     * the server path plus the bikeGetImage path plus "?image=x.png".
     */
    private String bikeImageUrlBase = ApplicationSingleton.getApplication().getServerPath()
            + ApplicationSingleton.getApplication().getPath("bikeGetImage") + "?image=";
    /**
     * Set on a finished receipt upload and cleared on an upload error.
     */
    private boolean receiptUploaded = false;
    /**
     * Number of reply chunks received for currentCommand; processNextBleCommand resets it to zero
     * before each command.
     */
    private int responseCount;
    // endregion

    // region Lifecycle
    static void runNextChainCommand(AddBikeFragmentPage4 fragment) {
        // Runs the next chain command; once the chain is gone or empty, the reads are over and the
        // next button is enabled, which is the only thing that unlocks it on the non-BLE path.
        if (fragment.commandChain != null && !fragment.commandChain.getCommandQueue().isEmpty()) {
            ((Command) fragment.commandChain.getCommandQueue().poll()).execute();
        } else {
            fragment.nextButton.setEnabled(true);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Kept as AppCompatActivity because the date picker and shop dialog need its support
        // fragment manager; an activity of another type fails this cast.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are assumed present here; the bike lookup result drives most of the later UI.
        this.btNameResponse = (FindByBTNameDto) this.getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;
        // Slides the page by the full screen width: with width 1080 it enters from translationX
        // 1080 to 0 and leaves from 0 to 1080, each over 400 ms.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width = size.x;

        if (enter) {
            anim = ObjectAnimator.ofFloat(this, "translationX", width, 0);
        } else {
            anim = ObjectAnimator.ofFloat(this, "translationX", 0, width);
        }
        anim.setDuration(400);
        return anim;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only wires views and listeners; no reads start here, since onResume starts them on every
        // resume.
        View view = inflater.inflate(R.layout.add_bike_confirm_data, container, false);
        this.cameraManager = new CameraManager(this);
        this.nextButton = view.findViewById(R.id.nextPage);
        this.shopLayout = view.findViewById(R.id.selectShopLayout);
        this.shopText = view.findViewById(R.id.shop);
        // Stays disabled until the bike reads finish, so the user cannot move on with a partial
        // bluetoothResultMap.
        this.nextButton.setEnabled(false);
        this.modelLayout = view.findViewById(R.id.selectModelLayout);
        this.purchaseDateText = view.findViewById(R.id.purchaseDate);
        this.purchaseDateLayout = view.findViewById(R.id.selectPurchaseDateLayout);
        this.modelText = view.findViewById(R.id.model);
        this.serialNumberLayout = view.findViewById(R.id.insertSerialNUmberLayout);
        this.serialNumberText = view.findViewById(R.id.bike_serial_number);
        this.receiptLayout = view.findViewById(R.id.selectReceiptLayout);
        this.receiptText = view.findViewById(R.id.selectReceipt);
        this.bikeImage = view.findViewById(R.id.bike_image);
        this.receiptLayout.setOnClickListener(this.receiptClickListener);
        // Shows the app logo, cropped to a circle, until a model is chosen and onActivityResult
        // swaps in the model image.
        Picasso.with(view.getContext()).load(R.drawable.esb_logo_start_big).placeholder(R.drawable.esb_logo_start_big)
                .error(R.drawable.esb_logo_start_big).resizeDimen(R.dimen.oneeighty_dp, R.dimen.oneeighty_dp).centerInside()
                .transform(new CircleTransformation()).into(bikeImage);

        // The serial row is shown and clickable only when the network info says the bike serial is
        // required; the dialog opens prefilled with the current text.
        if (this.btNameResponse != null && this.btNameResponse.getNetworkInfo() != null && this.btNameResponse.getNetworkInfo().isBikeSerialRequired()) {
            this.serialNumberLayout.setVisibility(View.VISIBLE);

            this.serialNumberLayout.setOnClickListener(view1 -> OkCancelTextDialog.newInstance(new BikeNameDialogListener(this),
                    0, getString(R.string.insert_bike_serial), serialNumberText.getText().toString())
                    .show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelTextDialog.TAG));
        }

        // Restores the visible texts only; the selectedShop, selectedPurchaseDate and
        // bikeSerialNumber fields are not reassigned from the bundle here.
        if (savedInstanceState != null) {
            if (savedInstanceState.get(SELECTED_SHOP) != null) {
                this.shopText.setText(savedInstanceState.getString(SELECTED_SHOP));
            }

            if (savedInstanceState.get(SELECTED_PURCHASE_DATE) != null) {
                this.purchaseDateText.setText(savedInstanceState.getString(SELECTED_PURCHASE_DATE));
            }

            if (savedInstanceState.get(INSERTED_SERIAL_NUMBER) != null) {
                this.serialNumberText.setText(savedInstanceState.getString(INSERTED_SERIAL_NUMBER));
            }
        }

        this.nextButton.setOnClickListener(view1 -> {
            // The serial check applies only when the network requires a serial; otherwise
            // isInfoValid stays true.
            boolean isInfoValid = true;
            if (btNameResponse != null && btNameResponse.getNetworkInfo() != null && btNameResponse.getNetworkInfo().isBikeSerialRequired()) {
                isInfoValid = (bikeSerialNumber != null && !bikeSerialNumber.isEmpty());
            }

            // A missing purchase date gets its own message; a missing shop or a missing required
            // serial share the generic empty-fields message.
            if (purchaseDateText.getText() == null || "".equals(purchaseDateText.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.error_purchase_date), Toast.LENGTH_SHORT).show();
            } else if (shopText.getText() == null || "".equals(shopText.getText().toString()) || !isInfoValid) {
                Toast.makeText(getActivity(), getString(R.string.register_error_empty_fields), Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = buildResultBundle();
                ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(bundle);
            }
        });

        this.purchaseDateLayout.setOnClickListener(view1 -> {
            // Opens the picker on the date already shown by parsing the text view back with
            // FormatUtils, so re-editing starts from the current choice.
            Date date = FormatUtils.deserializeDate(purchaseDateText.getText().toString(), getActivity());
            DatePickerFragment.newInstance(this, getString(R.string.add_bike_purchase_date_title), date)
                    .show(activity.getSupportFragmentManager(), DatePickerFragment.TAG);
        });

        this.modelLayout.setOnClickListener(view1 -> {
            // Request code 3 here must match the model branch in onActivityResult; with no model
            // list nothing opens.
            if (btNameResponse.getNetworkInfo().getBikeModels() != null) {
                Intent intent = new Intent(getActivity(), SelectBikeModelActivity.class);
                intent.putExtra("EXTRA_MODELS", (Serializable) btNameResponse.getNetworkInfo().getBikeModels());
                intent.putExtra("EXTRA_BRANDS", (Serializable) btNameResponse.getNetworkInfo().getBrands());
                startActivityForResult(intent, 3);
            }
        });

        this.shopLayout.setOnClickListener(view1 -> {
            // The current shop text is passed so the dialog can show it as the present choice; the
            // result comes back through onShopSelected.
            if (btNameResponse != null) {
                AddBikeSelectShopDialog.newInstance(
                        getString(R.string.add_bike_select_shop),
                        shopText.getText().toString(),
                        btNameResponse.getNetworkInfo().getShops(),
                        AddBikeFragmentPage4.this)
                        .show(activity.getSupportFragmentManager(), "TAG_ADD_BIKE_SELECT_SHOP_DIALOG");
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 is the model picker: the returned position indexes the network's model list, and
        // a missing extra falls back to index 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            int position = data.getIntExtra("EXTRA_SELECTED_ITEM", 0);
            selectedModelName = ((BikeModelData) btNameResponse.getNetworkInfo().getBikeModels().get(position)).getModelName();
            selectedModelImage = ((BikeModelData) btNameResponse.getNetworkInfo().getBikeModels().get(position)).getModelImage();
            selectedBrandId = ((BikeModelData) btNameResponse.getNetworkInfo().getBikeModels().get(position)).getBrandId();
            this.modelText.setText(selectedModelName);
            // Unlike the logo, the model image is center-cropped before the circle transform.
            Picasso.with(getActivity()).load(Uri.parse(this.bikeImageUrlBase + this.selectedModelImage))
                    .placeholder(R.drawable.esb_logo_start_big).error(R.drawable.esb_logo_start_big)
                    .resizeDimen(R.dimen.oneeighty_dp, R.dimen.oneeighty_dp).centerCrop().transform(new CircleTransformation())
                    .into(this.bikeImage);
        }

        // Codes 100 and 101 are receipt pictures; 101 carries a content Uri that is turned into a
        // File and handed to cameraManager, while 100 relies on the picture cameraManager already
        // holds.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            this.receiptText.setText(getString(R.string.uploading));
            // Asks for S3 upload credentials; the parsed reply arrives in onResponseParsed under
            // "picS3Token", which starts the upload.
            RouteDetailLogic.picS3Token(1, this);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            this.receiptText.setText(getString(R.string.uploading));
            File file = FileUtils.getFile(getActivity(), data.getData());
            this.cameraManager.setPicture(file);
            RouteDetailLogic.picS3Token(1, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Over BLE the page probes GATT services and reads through its own command queue;
        // otherwise it reads through a DataLogger CommandChain.
        if (BikeConnectionLogic.getInstance().isBleConnection()) {
            this.hasTracker = BikeConnectionLogic.getInstance()
                    .getBleService()
                    .checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d");
            // Controller and BMS each count as present if either of two service UUIDs is found.
            this.hasController = BikeConnectionLogic.getInstance()
                    .getBleService()
                    .checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db")
                    || BikeConnectionLogic.getInstance()
                    .getBleService().checkGattService("0000ffb0-0000-1000-8000-00805f9b34fb");
            this.hasMat = BikeConnectionLogic.getInstance()
                    .getBleService()
                    .checkGattService("5a636553-6147-46eb-af7a-2d4e7b49dd94");
            this.hasBms = BikeConnectionLogic.getInstance()
                    .getBleService()
                    .checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347")
                    || BikeConnectionLogic.getInstance()
                    .getBleService().checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb");
            // Registers this page for BLE callbacks before the first command is sent, so no reply
            // is missed.
            BikeConnectionLogic.getInstance().getBleService().setServiceListener(this);

            // When the tracker characteristic exists, GetSetRegistrationCommand goes first and the
            // queue gets one more slot: 1 plus the 9 reads makes 10; otherwise 9.
            if (BikeConnectionLogic.getInstance().getBleService()
                    .checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d", "1f4a7916-6ca1-4143-a791-828c9d590464")) {
                commandQueue = new ArrayBlockingQueue<>(10);
                commandQueue.add(new GetSetRegistrationCommand());
            } else {
                commandQueue = new ArrayBlockingQueue<>(9);
            }

            // The order of these adds is the order the reads go out, one at a time.
            commandQueue.add(new ReadBarcodeMapBleCommand());
            commandQueue.add(new ReadBatterySerialBleCommand());
            commandQueue.add(new ReadBatteryManufacturerBleCommand());
            commandQueue.add(new ReadBatteryModelBleCommand());
            commandQueue.add(new ReadManufacturerDateBleCommand());
            commandQueue.add(new ReadDeviceChemistryBleCommand());
            commandQueue.add(new ReadDesignCapacityBleCommand());
            commandQueue.add(new ReadDesignVoltageBleCommand());
            commandQueue.add(new ReadFirmwareVersionBleCommand());
            processNextBleCommand();
        } else {
            // Each key is a command code that the chain maps to the handler storing that value;
            // the handlers advance the chain themselves.
            HashMap<String, Handler> handlerMap = new HashMap<>();
            handlerMap.put("1c", batterySerialHandler);
            handlerMap.put("20", batteryManufacturerHandler);
            handlerMap.put("21", batteryModelHandler);
            handlerMap.put("1b", manufacturerDateHandler);
            handlerMap.put("22", deviceChemistryHandler);
            handlerMap.put("18", designCapacityHandler);
            handlerMap.put("19", designVoltageHandler);
            handlerMap.put("f8", firmwareVersionHandler);
            handlerMap.put("f9", barcodeMapHandler);
            DataLoggerLogic logic = DataLoggerLogic.get();
            // Starts the chain by running its first queued command directly; later commands are
            // started from the handlers through runNextChainCommand.
            this.commandChain = new CommandChain(logic.getCmdManager(), handlerMap, 0, new HashMap<>(), true);
            ((Command) this.commandChain.getCommandQueue().poll()).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the form choices and the detected board services so a recreated page can restore
        // them.
        outState.putString(SELECTED_PURCHASE_DATE, this.selectedPurchaseDate);
        outState.putString(SELECTED_SHOP, this.selectedShop);
        outState.putString(SELECTED_BIKE_MODEL, selectedModelName);
        outState.putString(SELECTED_BIKE_IMAGE, selectedModelImage);
        outState.putInt("SELECTED_BRAND_ID", selectedBrandId);
        outState.putBoolean(BOARD_HAS_BMS, this.hasBms);
        outState.putBoolean(BOARD_HAS_CONTROLLER, this.hasController);
        outState.putBoolean(BOARD_HAS_TRACKER, this.hasTracker);
        outState.putBoolean(BOARD_HAS_MAT, this.hasMat);
        outState.putString(INSERTED_SERIAL_NUMBER, this.bikeSerialNumber);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Month is zero-based as Calendar expects; the picked date keeps the current time of day
        // when compared with the picker's maximum.
        Calendar controlCal = Calendar.getInstance();
        controlCal.set(year, month, day);

        long selected = controlCal.getTimeInMillis();
        // A date past the picker's maximum is replaced by the year, month and day of that maximum.
        if (selected > datePicker.getMaxDate()) {
            controlCal = Calendar.getInstance();
            controlCal.setTimeInMillis(datePicker.getMaxDate());
            year = controlCal.get(Calendar.YEAR);
            month = controlCal.get(Calendar.MONTH);
            day = controlCal.get(Calendar.DAY_OF_MONTH);
        }

        // Skipped when the fragment is detached, since formatting needs the activity.
        if (getActivity() != null) {
            String serialized = FormatUtils.serializeDate(year, month, day, getActivity());
            this.purchaseDateText.setText(serialized);
            this.selectedPurchaseDate = serialized;
            isInputValid();
        }
    }

    @Override
    public void onShopSelected(String shop) {
        this.shopText.setText(shop);
        this.selectedShop = shop;
        isInputValid();
    }
    // endregion

    // region Helper methods
    final boolean isInputValid() {
        boolean isInfoValid = true;
        // Same rule as the next button: shop and date must be non-empty, and the serial too when
        // the network requires it.
        if (btNameResponse.getNetworkInfo() != null && btNameResponse.getNetworkInfo().isBikeSerialRequired()) {
            isInfoValid = (bikeSerialNumber != null && !bikeSerialNumber.isEmpty());
        }

        return this.shopText.getText() != null && !"".equals(this.shopText.getText().toString())
                && this.purchaseDateText.getText() != null
                && !"".equals(this.purchaseDateText.getText().toString()) && isInfoValid;
    }

    final void resetWizard() {
        // Sends the wizard back to its first page and, if a bike is connected, drops the link and
        // flags the disconnection as user-forced.
        if (getActivity() != null) {
            ((AddBikeWizardActivity) getActivity()).getWizard().returnToFirst();
            if (BTConnectionManager.isBikeConnected()) {
                BikeConnectionLogic.getInstance().dropConnection();
                ((AddBikeWizardActivity) getActivity()).setUserForcedDisconnection(true);
            }
        }
    }

    private void processNextBleCommand() {
        // Each command starts with no chunks received, which the completion checks in
        // onDataAvailable rely on.
        this.responseCount = 0;
        if (this.commandQueue != null && !this.commandQueue.isEmpty()) {
            AddonBleService service = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
            currentCommand = commandQueue.poll();

            TalnoriaLogger.logDebug(TAG, "Get service data Command: " + currentCommand.getName() + " " + DataConversionHelper.getRawDataAsString(currentCommand.getData()));

            // BMS commands are writes to the BMS write UUID; without a BMS the command is treated
            // as unsupported, which skips it and moves on.
            if (currentCommand instanceof AddonBleCommand) {
                if (this.hasBms) {
                    BikeConnectionLogic.getInstance().getBleService().writeServiceData(service, service.getWriteBmsDataUUID(), currentCommand.getData());
                } else {
                    onRequestNotSupported(true);
                }
            } else if (currentCommand instanceof ControllerBleCommand) {
                // Controller commands are characteristic reads, sent only when the data logger
                // reports a controller.
                if (DataLoggerLogic.get().bikeHasController()) {
                    ControllerBleService controllerService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
                    BikeConnectionLogic.getInstance().getBleService().readCharacteristicData(controllerService, ((ControllerBleCommand) currentCommand).getCharacteristicUUID(controllerService));
                }
            } else if (currentCommand instanceof TrackerBleCommand) {
                TrackerBleService trackerService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                // Tracker commands read their characteristic only when the bike exposes it;
                // otherwise they are skipped as unsupported.
                if (BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic(trackerService.getServiceUUID(), ((TrackerBleCommand) currentCommand).getCharacteristicUUID(trackerService))) {
                    BikeConnectionLogic.getInstance().getBleService().readCharacteristicData(trackerService, ((TrackerBleCommand) currentCommand).getCharacteristicUUID(trackerService));
                } else {
                    onRequestNotSupported(true);
                }
            }
        } else {
            // Queue drained: clearing it marks the reads as finished before registration is
            // checked.
            this.commandQueue = null;
            boolean serialRegistered = false;

            if (BikeConnectionLogic.getInstance().getBleService()
                    .checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d", "1f4a7916-6ca1-4143-a791-828c9d590464")) {

                // GET_REGISTRATION holds the first byte of the registration reply as text; a value
                // of 1 means already registered, so no write is needed.
                if (this.bluetoothResultMap.containsKey("GET_REGISTRATION")) {
                    serialRegistered = Integer.valueOf(this.bluetoothResultMap.get("GET_REGISTRATION")) == 1;
                }

                if (serialRegistered) {
                    this.nextButton.setEnabled(true);
                } else {
                    // Writes 0x01 to the registration characteristic; currentCommand is set only
                    // so it is non-null while the write is pending, and onRequestWriteSuccess or
                    // onRequestWriteGenericError finishes the step.
                    currentCommand = new GetSetRegistrationCommand();
                    TrackerBleService service = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                    BikeConnectionLogic.getInstance().getBleService().writeServiceData(service,
                            "1f4a7916-6ca1-4143-a791-828c9d590464",
                            new byte[]{0x01});
                }
            } else {
                // Bikes without the registration characteristic can continue as soon as the reads
                // end.
                this.nextButton.setEnabled(true);
            }
        }
    }

    @NonNull
    private Bundle buildResultBundle() {
        Bundle bundle = new Bundle();
        // Fixed keys go in first; putAll then copies every argument, so any argument sharing a
        // key, such as the bike lookup or UPLOADED_BILL, overwrites or joins the values above.
        bundle.putSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE", this.btNameResponse);
        bundle.putSerializable(BLUETOOTH_RESULT_MAP, (HashMap) this.bluetoothResultMap);
        bundle.putString(SELECTED_SHOP, this.selectedShop);
        bundle.putBoolean(BOARD_HAS_BMS, this.hasBms);
        bundle.putBoolean(BOARD_HAS_CONTROLLER, this.hasController);
        bundle.putBoolean(BOARD_HAS_TRACKER, this.hasTracker);
        bundle.putBoolean(BOARD_HAS_MAT, this.hasMat);
        bundle.putString(SELECTED_PURCHASE_DATE, this.selectedPurchaseDate);
        bundle.putString(SELECTED_BIKE_MODEL, selectedModelName);
        bundle.putString(SELECTED_BIKE_IMAGE, selectedModelImage);
        bundle.putInt("SELECTED_BRAND_ID", selectedBrandId);
        bundle.putString(INSERTED_SERIAL_NUMBER, this.bikeSerialNumber);
        // These two are read from the arguments before the null check below, so the arguments must
        // exist when this runs.
        bundle.putString("BT_NAME_TO_CONNECT", getArguments().getString("BT_NAME_TO_CONNECT"));
        bundle.putBoolean("BIKE_IS_PLUS", getArguments().getBoolean("BIKE_IS_PLUS"));
        if(getArguments() != null){
            bundle.putAll(getArguments());
        }
        return bundle;
    }

    public static AddBikeFragmentPage4 newInstance(Bundle arguments) {
        // Callers pass the wizard's bundle, which carries FIND_BIKE_BY_BT_NAME_RESPONSE,
        // BT_NAME_TO_CONNECT and BIKE_IS_PLUS.
        AddBikeFragmentPage4 f = new AddBikeFragmentPage4();
        f.setArguments(arguments);
        return f;
    }

    // endregion

    // region BleServiceListener Methods
    @Override
    public void onDataAvailable(String serviceUUID, String characteristicUUID, String action, byte[] rawData) {

        // Data that arrives with nothing pending, for example after a successful registration
        // write, is dropped.
        if (this.currentCommand == null) {
            return;
        }

        TalnoriaLogger.logDebug(TAG, "Command ble: " + this.currentCommand.getName() + " " + Arrays.toString(rawData));

        // Chunked replies accumulate in the command, and parsing waits until the expected count
        // has arrived.
        if (this.currentCommand.isWaitResponse()) { // Some responses needs more than 1 loop to be processed
            this.currentCommand.addResponse(rawData);
            this.responseCount++;
            if (this.currentCommand instanceof ReadBarcodeMapBleCommand) {
                // For the barcode map the needed count is ceil((sentences + 1) / 20): 39 sentences
                // need 40 / 20 = 2 replies, while 40 sentences need 41 / 20, rounded up to 3.
                int sentences = (this.currentCommand.getResponse()[0] & 0xFF);
                boolean allResponses = this.responseCount == (int) Math.ceil(((double) sentences + 1) / 20);
                if (!allResponses) { // 20 bytes per response, byte [0] of the first one holds the number of sentences
                    return;
                }
            } else if (this.responseCount != 2) { // Other commands complete after two responses
                return;
            }
        } else {
            this.currentCommand.addResponse(rawData);
        }

        // Created per reply; only the manufacturer date and barcode map cases use them.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Gson gson = new Gson();

        // Matches by command name; a name with no case stores nothing but still advances the
        // queue.
        switch (this.currentCommand.getName()) {
            case "READ_DESIGN_VOLTAGE":
                this.bluetoothResultMap.put(DESIGN_VOLTAGE, String.valueOf(((ReadDesignVoltageBleCommand) this.currentCommand).parse()));
                break;
            case "READ_DESIGN_CAPACITY":
                this.bluetoothResultMap.put(DESIGN_CAPACITY, String.valueOf(((ReadDesignCapacityBleCommand) this.currentCommand).parse()));
                break;
            case "READ_CHEMISTRY":
                this.bluetoothResultMap.put(DEVICE_CHEMISTRY, ((ReadDeviceChemistryBleCommand) this.currentCommand).parse());
                break;
            case "READ_MANUFACTURER_DATE":
                Date manufacturerDate = ((ReadManufacturerDateBleCommand) this.currentCommand).parse();
                // A null parsed date is stored as an empty string, so the key is always present
                // once this command completes.
                String date = (manufacturerDate != null) ? format.format(manufacturerDate) : "";
                this.bluetoothResultMap.put(MANUFACTURER_DATE, date);
                break;
            case "READ_BATTERY_MODEL":
                this.bluetoothResultMap.put(BATTERY_MODEL, ((ReadBatteryModelBleCommand) this.currentCommand).parse());
                break;
            case "READ_BATTERY_MANUFACTURER":
                this.bluetoothResultMap.put(BATTERY_MANUFACTURER, ((ReadBatteryManufacturerBleCommand) this.currentCommand).parse());
                break;
            case "READ_BATTERY_SERIAL":
                this.bluetoothResultMap.put(BATTERY_SERIAL, ((ReadBatterySerialBleCommand) this.currentCommand).parse());
                break;
            case "READ_FIRMWARE_VERSION":
                this.bluetoothResultMap.put(FIRMWARE_VERSION, ((ReadFirmwareVersionBleCommand) this.currentCommand).parse());
                break;
            case "GET_BARCODE_MAP":
                // The barcode list is stored as a JSON array string, since the result map holds
                // only strings.
                this.bluetoothResultMap.put(BARCODE_MAP, gson.toJson(((ReadBarcodeMapBleCommand) this.currentCommand).parse(), List.class));
                break;
            case "GET_SET_REGISTRATION":
                // Only the first byte of the parsed reply is kept; processNextBleCommand compares
                // it with 1.
                this.bluetoothResultMap.put("GET_REGISTRATION", String.valueOf(((GetSetRegistrationCommand) this.currentCommand).parse()[0]));
                break;
        }

        // Every completed reply moves to the next command, so one failed parse would not stop the
        // queue.
        processNextBleCommand();
    }

    @Override
    public void onRequestNotSupported(boolean show) {
        // Assumes currentCommand is set; it is called from processNextBleCommand right after
        // polling, or by the BLE service for the pending command.
        TalnoriaLogger.logDebug(TAG, "Command " + this.currentCommand.getName() + " not supported");
        // An unsupported barcode read still records an empty JSON list "[]", so the next page
        // always finds the key.
        if ("GET_BARCODE_MAP".equals(this.currentCommand.getName())) {
            Gson gson = new Gson();
            this.bluetoothResultMap.put(BARCODE_MAP, gson.toJson(new ArrayList<>(), List.class));
        }
        processNextBleCommand();
    }

    @Override
    public void onDisconnected(String uuid, int status) {

    }

    @Override
    public void onRequestWriteSuccess(String uuid) {
        // Only the registration write matters here: it unlocks the next button, marks the bike as
        // registered and clears currentCommand so stray data is ignored.
        if (uuid.equals("1f4a7916-6ca1-4143-a791-828c9d590464")) {
            this.nextButton.setEnabled(true);
            this.bluetoothResultMap.put("GET_REGISTRATION", "1");
            this.currentCommand = null;
        }
    }

    @Override
    public void onRequestWriteGenericError(int status, String uuid) {
        // Shows the registration error dialog only while attached, then calls
        // processNextBleCommand; with the queue already null this re-enters the registration
        // branch, which writes again while the bike is still unregistered.
        if (uuid.equals("1f4a7916-6ca1-4143-a791-828c9d590464") && getActivity() != null) {
            OkCancelDialog.newInstance(new ConfirmDialogListener(this), R.string.registration_error_body, getString(R.string.registration_error_title)).show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
        }
        processNextBleCommand();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnected(String msg) {

    }

    @Override
    public void onDisconnected(String msg) {

    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onServiceDiscovered() {
    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener innerCallback) {

    }

    @Override
    public void writeThrustFactors(int[] thrustTable, BleCommandSendManager.ThrustFactorListener callback) {

    }

    @Override
    public void writeSetStatusAntitheft(String status) {

    }

    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener callback) {

    }
    // endregion

    // region Handlers
    // Each handler stores the value read through the command chain (what == 1) and moves on to the next command
    private Handler designVoltageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 5 and 6 advance without storing a value; codes 3 and 4 report a connection
            // problem to the data logger and do not advance, so the chain stays paused.
            switch (msg.what) {
                case 1:
                    // The chain delivers voltage as a boxed Float; a different type here throws
                    // ClassCastException.
                    float voltage = (float) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(DESIGN_VOLTAGE, String.valueOf(voltage));
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler designCapacityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Capacity arrives as a Float and is stored as its String.valueOf text.
                    float capacity = (float) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(DESIGN_CAPACITY, String.valueOf(capacity));
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler deviceChemistryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Chemistry arrives already as text and is stored unchanged.
                    String devChemistry = (String) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(DEVICE_CHEMISTRY, devChemistry);
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler manufacturerDateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Unlike the BLE path, the chain delivers the date already as a string, so no
                    // yyyy-MM-dd formatting is applied.
                    String date = (String) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(MANUFACTURER_DATE, date);
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler batteryModelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String model = (String) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(BATTERY_MODEL, model);
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                // Besides 5 and 6, code 9 also skips this value and continues the chain.
                case 9:
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler batteryManufacturerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String manufacturer = (String) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(BATTERY_MANUFACTURER, manufacturer);
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                // As with the battery model, codes 9, 5 and 6 all continue without storing
                // anything.
                case 9:
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler batterySerialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    byte[] battSerial = (byte[]) msg.obj;
                    // Keeps exactly four bytes: longer arrays are cut and shorter ones padded with
                    // zeros, stored as text such as "[1, 2, 3, 4]".
                    battSerial = Arrays.copyOf(battSerial, 4);

                    AddBikeFragmentPage4.this.bluetoothResultMap.put(BATTERY_SERIAL, Arrays.toString(battSerial));
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler firmwareVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String version = (String) msg.obj;
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(FIRMWARE_VERSION, version);
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                // For firmware, code 8 joins 5 and 6 as skip-and-continue.
                case 8:
                case 5:
                case 6:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    private Handler barcodeMapHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            switch (msg.what) {
                case 1:
                    List<String> barcodeMap = (List<String>) msg.obj;
                    // Stored as a JSON array string, as on the BLE path, so the next page parses
                    // both paths alike.
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(BARCODE_MAP, gson.toJson(barcodeMap, List.class));
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 5:
                case 6:
                    // Codes 5 and 6 store an empty list "[]" before continuing, while code 9
                    // continues and leaves the key unset.
                    AddBikeFragmentPage4.this.bluetoothResultMap.put(BARCODE_MAP, gson.toJson(new ArrayList<String>(), List.class));
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 9:
                    AddBikeFragmentPage4.runNextChainCommand(AddBikeFragmentPage4.this);
                    break;
                case 3:
                case 4:
                    DataLoggerLogic.get().onConnectionProblem();
                    break;
            }
        }
    };

    // endregion

    // region Receipt Upload
    View.OnClickListener receiptClickListener = view -> {
        // Offers take-picture and choose-picture options; both go through cameraManager, whose
        // results come back to onActivityResult as receipt pictures.
        new BottomSheet.Builder(AddBikeFragmentPage4.this.getActivity()).title(R.string.title_bottom_sheet_select_receipt).sheet(R.menu.menu_profile_sheet_bottom_no_picture).listener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.take_picture:
                                // Null-checked because this listener is a field initialised before
                                // onCreateView creates cameraManager.
                                if (AddBikeFragmentPage4.this.cameraManager != null) {
                                    AddBikeFragmentPage4.this.cameraManager.takePicture();
                                }
                                break;
                            case R.id.choose_picture:
                                if (AddBikeFragmentPage4.this.cameraManager != null) {
                                    AddBikeFragmentPage4.this.cameraManager.choosePicture(false);
                                }
                                break;
                        }
                    }
                }).show();
    };

    @Override
    public void onS3UploadProgress(Integer percentageUploaded) {
        // Only resets the label to "uploading"; the percentage is not shown.
        this.receiptText.setText(getString(R.string.uploading));
    }

    @Override
    public void onS3UploadCompleted(File photo, String type) {
        // Marks the receipt as uploaded only with a logged-in user and a bike lookup; the type is
        // put into the arguments, which buildResultBundle copies forward.
        if (UserSingleton.get().getUser() != null && this.btNameResponse != null) {
            this.receiptText.setText(getString(R.string.upload_done));
            getArguments().putString("UPLOADED_BILL", type);
            this.receiptUploaded = true;
        }
    }
    // endregion

    @Override
    public void onS3UploadError(File photo, @Nullable AmazonClientException amazonClientException) {
        // The exception may be null; the upload failure is logged to Crashlytics only when one is
        // given.
        if (amazonClientException != null) {
            FirebaseCrashlytics.getInstance().log("Upload error: " + photo.getName() + " " + amazonClientException.getMessage());
        }

        // The label change is posted to the main looper so it runs on the UI thread whichever
        // thread delivers this callback.
        new Handler(Looper.getMainLooper()).post(() -> AddBikeFragmentPage4.this.receiptText.setText(getString(R.string.upload_failed)));
        this.receiptUploaded = false;
    }

    @Override
    public void onResponseSuccess(String requestName, String responseBody) {

    }

    @Override
    public void onResponseError(String requestName, int statusCode) {
        // Any error here, including the S3 token request, marks the receipt upload as failed
        // before the status toast.
        new Handler(Looper.getMainLooper()).post(() -> AddBikeFragmentPage4.this.receiptText.setText(getString(R.string.upload_failed)));
        // 503 shows the no-network message, 412 the bike-serial precondition message, and 500 or
        // any other code the generic server error.
        switch (statusCode) {
            case 503:
                Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                break;
            case 500:
            default:
                Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            case 412:
                Toast.makeText(getActivity(), getString(R.string.bikeserial_precondition_failed_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResponseParsed(String requestName, Object parsedResponse) {
        // Only the S3 token reply is handled: it uploads the single picture cameraManager holds
        // using the temporary credentials, bucket and folder from the reply.
        if (requestName.equals("picS3Token")) {
            PicS3TokenResponse response = (PicS3TokenResponse) parsedResponse;
            ArrayList<File> fileList = new ArrayList<>();
            fileList.add(cameraManager.getPicture());

            // This page is the upload listener, so progress, completion and errors return to the
            // three S3 callbacks above.
            UploadFacade.getInstance().uploadS3(fileList, Arrays.asList(response.getIds()),
                    response.getAccessKeyId(),
                    response.getSecretAccessKey(),
                    response.getSessionToken(),
                    response.getBucketName(),
                    response.getBaseUploadFolder(),
                    this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button restarts the wizard and drops the bike connection instead of
        // going back one page.
        if (item.getItemId() == android.R.id.home) {
            resetWizard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
