/*
 * Runs a repeating sequence of Bluetooth LE reads and writes against a bike's battery, controller,
 * utility and tracker services, one command at a time, and turns the responses into diagnostic
 * data. A single shared instance builds a queue of commands, sends the head, and then waits for
 * the BLE listener callbacks. Each completed response is parsed, saved into the shared data
 * entities and followed by the next command. When the queue runs out, a new pass is scheduled ten
 * seconds later on the poll handler. Commands outside the controller, addon-characteristic and
 * utility types are filtered by the codes the firmware reports, and commands the device lacks are
 * dropped through onRequestNotSupported. Antitheft, crash, assist-level and thrust-factor writes
 * bypass the queue and report back through listener fields and the antitheftPending flag.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonReadCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonWriteCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BatteryCommandsListBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.GetSpecificationInfoBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBoardStatusRegisterBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadCurrentBatteryCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFirmwareVersionBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFullChargeCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadManufacturerDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxCellVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxChargeCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxDischargeCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxPackVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadPackVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadPermanentDisableStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadRemainingChargeTimeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadSafetyStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadStateOfChargeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadStateOfHealthBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell10BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell11BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell12BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell13BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell14BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell15BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell16BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell1BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell3BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell4BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell5BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell6BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell7BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell8BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell9BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ResetLogBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.SetUtcTimeCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.StartDownloadCycleBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.StartStopLogForDownloadBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.WriteBikeClockBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ActualControllerTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualMotorInputCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerLifetimeMaxCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerLifetimeMaxTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerTorqueSensorVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.MotorLifetimeMaxTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadActualPedalSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerActualMotorTemperatureCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6CCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6DCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6ECommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup75Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerMotorInputVoltageCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerProductionDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerSerialNumberBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerTotalDistanceCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadRemainingRangeInSupportModeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.ReadBoardStatusRegisterUtilityBleReadCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityReadCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeErrorEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the state of one polling session: the queue, the command whose response is awaited, packet
 * counters, and the entities that parsed values are saved into. Callers set up the session through
 * getInstance. Something in the package must then call processNextCommand to send the first
 * command, and from then on the BLE callbacks below drive the chain.
 */
public class BleCommandChain implements BleServiceListener
{
    /**
     * Resets per-session state and binds the entities that command save methods fill. It runs from
     * the constructor and again on every getInstance call. Only the constructor keeps the returned
     * map, so commandLogEntries stays the map given at first construction, and later logEntries
     * arguments are not stored.
     */
    private Map<String, BluetoothCommandLogEntity> initialize(BleServiceListener bleCommandsInterface, BleService bleService, ControllerData controller, LiveDataEntity liveData, GraphDataEntity graphData, BatteryModelDataEntity batteryModel, ControllerLiveDataEntity controllerLiveDataEntity, BoardStatusRegisterEntity boardStatusRegisterEntity,
                                      DataLoggerLogic dataLogger, List<Double> currentSamples, List<String> currentFirmwareCommandCodes, Map<String, BluetoothCommandLogEntity> logEntries)
    {
        // A new queue replaces the old one, so commands left over from a previous session are
        // discarded along with it.
        commandQueue = new LinkedList<>();
        this.bleCommandsInterface = bleCommandsInterface;
        this.bleService = bleService;
        this.dataLogger = dataLogger;
        // Zero marks the next buildCommandQueue as a first pass, which adds the one-time
        // specification, clock and identity commands.
        pollCount = 0;
        startLogRetryCount = 0;
        this.currentSamples = currentSamples;
        diagnosticDao = new DiagnosticDAO();

        // From here on, every connection, data and write callback of this BleService arrives in
        // this object.
        this.bleService.setServiceListener(this);

        this.liveData = liveData;
        this.boardStatus = boardStatusRegisterEntity;
        this.batteryModel = batteryModel;
        this.graphData = graphData;

        // Every completed command except the log download saves into this list, so it must hold
        // each entity a command may fill. pollRunnable swaps the board status entry in it on each
        // pass.
        savedDataList = new ArrayList<>();
        savedDataList.add(this.liveData);
        savedDataList.add(this.graphData);
        savedDataList.add(this.batteryModel);
        savedDataList.add(controllerLiveDataEntity);
        savedDataList.add(controller);
        savedDataList.add(this.boardStatus);

        // Battery serial and barcode map are emptied before the new session reads them again. This
        // includes the barcode map on the current bike when one is selected.
        this.batteryModel.setBatterySerialHandled(false);
        this.batteryModel.setRawBatterySerial(new byte[0]);
        this.batteryModel.setBarcodeMap(new ArrayList<>());
        if (UserSingleton.get().getCurrentBike() != null) {
            UserSingleton.get().getCurrentBike().setBarCodeMap(new ArrayList<>());
        }

        // A null list leaves firmwareCommandCodes as it was. Otherwise the codes are copied into a
        // new set, so later adds and removes here do not touch the caller's list.
        if (currentFirmwareCommandCodes != null)
        {
            firmwareCommandCodes = new HashSet<>(currentFirmwareCommandCodes);
        }

        return logEntries;
    }

    private static BleCommandChain instance;
    private BleServiceListener bleCommandsInterface;
    private boolean executing;
    /**
     * Commands still to send in this pass, in the order buildCommandQueue added them; the head is
     * removed when it becomes currentCommand.
     */
    private volatile Queue<BleCommand> commandQueue;
    /**
     * The command whose response is awaited. onDataAvailable and the error callbacks act on it,
     * and it is null once a pass has run out of sendable commands.
     */
    private BleCommand currentCommand;
    private BleService bleService;
    private DataLoggerLogic dataLogger;
    /**
     * Hex codes the firmware reported, compared in lower case against each queued command's first
     * data byte. Null or empty means unknown: the queue then starts with the command-list request
     * and no filtering happens.
     */
    private volatile Set<String> firmwareCommandCodes;
    private List<Object> savedDataList;
    private LiveDataEntity liveData;
    private BoardStatusRegisterEntity boardStatus;
    private BatteryModelDataEntity batteryModel;
    private GraphDataEntity graphData;
    /**
     * Chunks saved by the log download command, joined into one buffer for saveEvents; null when
     * the download answered with nothing.
     */
    private List<ByteArrayWrapper> logChunks;
    /**
     * Barcode map from the latest GET_BARCODE_MAP response, passed to saveEvents together with the
     * downloaded log.
     */
    private byte[] barcodeMapBytes;
    /**
     * Reused for every observer notification and cleared before each one, so observers only see
     * the keys of the current update.
     */
    private Map<String, Object> observerData = new HashMap<>();
    /**
     * Static so that getInstance can cancel the pending pass of the handler it replaces.
     */
    private static Handler poll;
    /**
     * Stored negative current readings; they are averaged for the runtime-to-empty estimate and
     * persisted in shared preferences.
     */
    private List<Double> currentSamples;
    private DiagnosticDAO diagnosticDao;

    /**
     * Next slot in currentSamples to write, wrapping from 59 back to 0.
     */
    private int currentSampleIndex = 0;
    /**
     * True only after the last stop-log command reported a successful stop; processNextCommand
     * checks it before the download.
     */
    private boolean logAvailable = false;

    /**
     * Resends of a failed start-log command since the counter was last zeroed.
     */
    private int startLogRetryCount;

    /**
     * Stores each reported code, lower-cased with the default locale, against the current bike's
     * serial. Nothing is stored when no bike is selected.
     */
    private void saveCommandsForBike(Set<String> commandCodes){
        if (UserSingleton.get().getCurrentBike() != null) {
            for (String code : commandCodes) {
                diagnosticDao.addCommand(code.toLowerCase(Locale.getDefault()), UserSingleton.get().getCurrentBike().getBikeSerial());
            }
        }
    }

    /**
     * Creates the shared instance on first use. On every call it rebinds that instance to the
     * given service and entities and rebuilds the queue; trackerListener is only taken from the
     * first call. Nothing is sent here, because processNextCommand starts the chain. The calling
     * thread needs a Looper, because the poll handler is created on it.
     */
    public static BleCommandChain getInstance(BleServiceListener bleCommandsInterface, BleService bleService, ControllerData controller, LiveDataEntity liveData, GraphDataEntity graphData, BatteryModelDataEntity batteryModel, ControllerLiveDataEntity controllerLiveDataEntity, BoardStatusRegisterEntity boardStatusRegisterEntity,
                                              DataLoggerLogic dataLogger, List<Double> currentSamples, List<String> currentFirmwareCommandCodes, Map<String, BluetoothCommandLogEntity> logEntries,
                                              @NotNull TrackerNotificationListener trackerListener){
        if (instance == null){
            instance = new BleCommandChain(bleCommandsInterface, bleService, controller, liveData, graphData, batteryModel, controllerLiveDataEntity, boardStatusRegisterEntity, dataLogger, currentSamples, currentFirmwareCommandCodes, logEntries, trackerListener);
        }
        instance.initialize(bleCommandsInterface, bleService, controller, liveData, graphData, batteryModel, controllerLiveDataEntity, boardStatusRegisterEntity, dataLogger, currentSamples, currentFirmwareCommandCodes, logEntries);
        instance.buildCommandQueue();

        // The poll handler is replaced on every call and bound to the calling thread's looper.
        // Scheduled passes run on that thread. A pass still waiting on the previous handler is
        // dropped.
        if (poll != null)
            poll.removeCallbacks(instance.pollRunnable);
        poll = new Handler(Looper.myLooper());
        return instance;
    }

    private BleCommandChain(BleServiceListener bleCommandsInterface, BleService bleService, ControllerData controller, LiveDataEntity liveData, GraphDataEntity graphData, BatteryModelDataEntity batteryModel, ControllerLiveDataEntity controllerLiveDataEntity, BoardStatusRegisterEntity boardStatusRegisterEntity,
                            DataLoggerLogic dataLogger, List<Double> currentSamples, List<String> currentFirmwareCommandCodes, Map<String, BluetoothCommandLogEntity> logEntries,
                            @NotNull TrackerNotificationListener trackerListener)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Registration is posted to the main looper, so the instance joins the bus only
                // when that message runs, after the constructor has returned.
                BusManager.getInstance().register(BleCommandChain.this);
            }
        });

        this.trackerListener = trackerListener;
        // The map that initialize returns becomes the final commandLogEntries, used by every log
        // call in this session.
        commandLogEntries = initialize(bleCommandsInterface, bleService, controller, liveData, graphData, batteryModel, controllerLiveDataEntity, boardStatusRegisterEntity, dataLogger, currentSamples, currentFirmwareCommandCodes, logEntries);
    }

    /**
     * Asks the controller service about a command name, using the BleService held by
     * BikeConnectionLogic rather than this chain's bleService.
     */
    public static boolean isControllerCommandImplemented(String commandName)
    {
        ControllerBleService service = (ControllerBleService)BleServiceFactory.getService("CONTROLLER_SERVICE");
        return service.commandIsImplemented(BikeConnectionLogic.getInstance().getBleService(), commandName);
    }

    /**
     * Fills the queue for one pass. While the firmware codes are unknown, a command-list request
     * comes first. First-pass commands (pollCount 0) set the bike clock and read fixed battery and
     * controller identity values. Every pass reads board status, battery live values and, where
     * there is a controller, controller live values. Each pass ends with reset log, stop log,
     * download and start log.
     */
    private void buildCommandQueue()
    {
        commandQueue.clear();

        if (firmwareCommandCodes == null || firmwareCommandCodes.isEmpty()) {
            commandQueue.add(new BatteryCommandsListBleCommand());
        }

        if (pollCount == 0)
        {
            commandQueue.add(new GetSpecificationInfoBleCommand());
            commandQueue.add(new WriteBikeClockBleCommand(DataLoggerLogic.get().getClockOnBoard(), DataLoggerLogic.get().getClockOnBoard()));
            commandQueue.add(new SetUtcTimeCommand(DataLoggerLogic.get().getClockOnBoard()));

            commandQueue.add(new ReadBarcodeMapBleCommand());
            commandQueue.add(new ReadBatteryModelBleCommand());
            commandQueue.add(new ReadBatteryManufacturerBleCommand());
            commandQueue.add(new ReadDeviceChemistryBleCommand());
            commandQueue.add(new ReadDesignCapacityBleCommand());
            commandQueue.add(new ReadDesignVoltageBleCommand());
            commandQueue.add(new ReadBatterySerialBleCommand());
            commandQueue.add(new ReadManufacturerDateBleCommand());
            commandQueue.add(new ReadFirmwareVersionBleCommand());
        }

        // When the GATT service with this UUID is present, the utility-type board status read is
        // queued; otherwise the other board status command is used.
        if (bleService.checkGattService("8803a670-aaba-4621-a327-9905b4e26357"))
        {
            commandQueue.add(new ReadBoardStatusRegisterUtilityBleReadCommand());
        } else
        {
            commandQueue.add(new ReadBoardStatusRegisterBleCommand());
        }

        commandQueue.add(new ReadPackVoltageBleCommand());
        commandQueue.add(new ReadCurrentBleCommand());
        commandQueue.add(new ReadVoltageCell1BleCommand());
        commandQueue.add(new ReadVoltageCell2BleCommand());
        commandQueue.add(new ReadVoltageCell3BleCommand());
        commandQueue.add(new ReadVoltageCell4BleCommand());
        commandQueue.add(new ReadVoltageCell5BleCommand());
        commandQueue.add(new ReadVoltageCell6BleCommand());
        commandQueue.add(new ReadVoltageCell7BleCommand());
        commandQueue.add(new ReadVoltageCell8BleCommand());
        commandQueue.add(new ReadVoltageCell9BleCommand());
        commandQueue.add(new ReadVoltageCell10BleCommand());
        commandQueue.add(new ReadVoltageCell11BleCommand());
        commandQueue.add(new ReadVoltageCell12BleCommand());
        commandQueue.add(new ReadVoltageCell13BleCommand());
        commandQueue.add(new ReadVoltageCell14BleCommand());
        commandQueue.add(new ReadVoltageCell15BleCommand());
        commandQueue.add(new ReadVoltageCell16BleCommand());
        commandQueue.add(new ReadRemainingChargeTimeBleCommand());
        commandQueue.add(new ReadStateOfHealthBleCommand());
        commandQueue.add(new ReadSafetyStatusBleCommand());
        commandQueue.add(new ReadPermanentDisableStatusBleCommand());
        commandQueue.add(new ReadStateOfChargeBleCommand());
        commandQueue.add(new ReadCurrentBatteryCapacityBleCommand());
        commandQueue.add(new ReadFullChargeCapacityBleCommand());
        commandQueue.add(new ReadMaxPackVoltageBleCommand());
        commandQueue.add(new ReadMaxCellVoltageBleCommand());
        commandQueue.add(new ReadMaxChargeCurrentBleCommand());
        commandQueue.add(new ReadMaxDischargeCurrentBleCommand());
        commandQueue.add(new ReadTemperatureBleCommand());

        // Controller reads are queued only when the data logger reports a controller; the serial,
        // production date and group reads below are added on the first pass only.
        if (dataLogger.bikeHasController())
        {
            commandQueue.add(new ActualControllerTemperatureBleCommand());
            commandQueue.add(new ReadControllerAssistLevelBleCommand());
            commandQueue.add(new ControllerActualSpeedBleCommand());
            commandQueue.add(new ControllerActualMotorInputCurrentBleCommand());
            commandQueue.add(new ControllerTorqueSensorVoltageBleCommand());
            commandQueue.add(new ControllerLifetimeMaxTemperatureBleCommand());
            commandQueue.add(new ControllerLifetimeMaxCurrentBleCommand());
            commandQueue.add(new MotorLifetimeMaxTemperatureBleCommand());
            commandQueue.add(new ReadRemainingRangeInSupportModeBleCommand());
            commandQueue.add(new ReadActualPedalSpeedBleCommand());
            commandQueue.add(new ReadControllerTotalDistanceCommand());
            commandQueue.add(new ReadControllerMotorInputVoltageCommand());
            commandQueue.add(new ReadControllerActualMotorTemperatureCommand());
            commandQueue.add(new ReadControllerThrustFactorCommand());
            if (pollCount == 0)
            {
                commandQueue.add(new ReadControllerSerialNumberBleCommand());
                commandQueue.add(new ReadControllerProductionDateBleCommand());
                commandQueue.add(new ReadControllerGroup6CCommand());
                commandQueue.add(new ReadControllerGroup6DCommand());
                commandQueue.add(new ReadControllerGroup6ECommand());
                commandQueue.add(new ReadControllerGroup75Command());
            }
        }

        // The stop command's result sets logAvailable through checkLogAvailability.
        // processNextCommand checks that flag when the download becomes current and trims what
        // follows.
        commandQueue.add(new ResetLogBleCommand());
        commandQueue.add(new StartStopLogForDownloadBleCommand(false));
        commandQueue.add(new StartDownloadCycleBleCommand());
        commandQueue.add(new StartStopLogForDownloadBleCommand(true));

        // Every cell starts at -1 on each pass, so any of the 16 cells that gets no answer this
        // pass keeps -1 instead of an older reading.
        graphData.setCellVoltage(new Float[16]);
        Arrays.fill(graphData.getCellVoltage(), -1.0f);
    }

    /**
     * Records a log entry for the command and sends it. Any exception from sending is reported to
     * Crashlytics and handled as a generic write error with code -1. That error moves the chain on
     * only for commands whose shouldNotNotify is true.
     */
    private void executeCurrentCommand()
    {
        if (currentCommand != null)
        {
            TalnoriaLogger.logInfo("BleCommandChain", "Current command: " + currentCommand.getName());

            BluetoothCommandLogManager.getInstance().addLogEntry(commandLogEntries, currentCommand);

            try {
                writeCurrentCommand();
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(new Exception("Exception during " + currentCommand.getName() + " execution", e));
                onRequestWriteGenericError(-1, "");
            }
        }
    }

    /**
     * Runs callbacks and bus posts on the main thread, whatever thread the BLE callbacks arrive
     * on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While true, write results and not-supported callbacks belong to a tracker status write
     * (antitheft or crash) rather than to the queued command.
     */
    private boolean antitheftPending;
    /**
     * The most recent tracker status write. Its status string selects the success handling and is
     * carried in error events.
     */
    private GetStatusBleCommand statusCommand;
    private BleCommandSendManager.CrashStatusListener crashStatusListener;
    private BleCommandSendManager.SetAssistLevelListener assistLevelListener;
    private WriteControllerAssistLevelBleCommand assistLevelCommand;
    private BleCommandSendManager.ThrustFactorListener thrustFactorListener;
    private WriteControllerThrustFactorCommand thrustFactorCommand;
    /**
     * Set by resetBleCommandChain; processNextCommand clears it again as it starts.
     */
    private volatile boolean resetRequested;

    private void setAntitheftPending(boolean pending)
    {
        TalnoriaLogger.logError("BleCommandChain", "Set get status: " + String.valueOf(pending));

        antitheftPending = pending;
    }

    /**
     * Picks the transport from the command. The clock write goes by name to the addon timestamp
     * characteristic. Controller, addon-characteristic and utility commands read or write their
     * own characteristic, and every other command is written as raw bytes to the addon BMS data
     * characteristic. Each branch first checks that the device supports it. If not,
     * onRequestNotSupported(true) skips the command without a pause and calls processNextCommand
     * on the same stack, so a run of unsupported commands nests calls.
     */
    private void writeCurrentCommand()
    {
        AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");

        // Checked by name before the type tests, so the clock command always takes this path
        // whatever its class.
        if (currentCommand.getName().equals("WRITE_BIKE_CLOCK")){
            // Either of these two GATT services counts as present for the addon writes; the same
            // test guards the raw-data branch below.
            if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")){
                bleService.getBleManager().writeServiceData(addonBleService, addonBleService.getWriteValueTimestampUUID(), currentCommand.getData());
            }else {
                onRequestNotSupported(true);
            }
        }else if (currentCommand instanceof ControllerBleCommand){
            ControllerBleCommand command = (ControllerBleCommand) currentCommand;

            ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
            if (controllerBleService.commandIsImplemented(bleService, command)){
                bleService.readCharacteristicData(controllerBleService, command.getCharacteristicUUID(controllerBleService));
            }else {
                onRequestNotSupported(true);
            }
        }else if (currentCommand instanceof AddonReadCharacteristicCommand){
            AddonBleCharacteristicCommand command = (AddonBleCharacteristicCommand) currentCommand;

            if (addonBleService.commandIsImplemented(bleService, command)){
                bleService.readCharacteristicData(addonBleService, command.getCharacteristicUUID(addonBleService));
            }else {
                onRequestNotSupported(true);
            }
        }else if (currentCommand instanceof AddonWriteCharacteristicCommand){
            AddonBleCharacteristicCommand command = (AddonBleCharacteristicCommand) currentCommand;

            if (addonBleService.commandIsImplemented(bleService, command)){
                bleService.writeServiceData(addonBleService, command.getCharacteristicUUID(addonBleService), currentCommand.getData());
            }else {
                onRequestNotSupported(true);
            }
        }else if (currentCommand instanceof UtilityReadCommand){
            UtilityService utilityService = (UtilityService) BleServiceFactory.getService("UTILITY_SERVICE");

            if (utilityService.commandIsImplemented(bleService, (UtilityCommand) currentCommand)){
                bleService.readCharacteristicData(utilityService, ((UtilityReadCommand) currentCommand).getCharacteristicUUID(utilityService));
            }else {
                onRequestNotSupported(true);
            }
        }else{
            if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")){
                if (currentCommand != null) {
                    TalnoriaLogger.logDebug("BleCommandChain", "Get service data Command: " + currentCommand.getName() + " " + DataConversionHelper.getRawDataAsString(currentCommand.getData()));

                    bleService.writeServiceData(addonBleService, addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
                }
            }else {
                onRequestNotSupported(true);
            }
        }
    }

    /**
     * Only a stop-log command (isStartLog false) changes logAvailable, setting it to whether the
     * stop succeeded. Other commands, start-log included, leave it as is. currentCommand must be
     * set when this is called.
     */
    public void checkLogAvailability(){
        if (currentCommand.getName().equals("START_STOP_LOG_FOR_DOWNLOAD")){
            boolean toStart = ((StartStopLogForDownloadBleCommand) currentCommand).isStartLog();
            boolean result = ((StartStopLogForDownloadBleCommand) currentCommand).isLogStoppedSuccessfully();

            logAvailable = !toStart && result;
        }
    }

    public boolean isExecuting(){
        return executing;
    }

    /**
     * Makes the next sendable command current and sends it. With unknown firmware codes, the queue
     * head is taken as is. Otherwise entries are polled and dropped until one is a controller,
     * addon-characteristic or utility command, or has its code in firmwareCommandCodes. When
     * nothing sendable is left, the pass ends: real-time data is sent, executing turns false and
     * the next pass is scheduled ten seconds out.
     */
    void processNextCommand()
    {
        executing = true;
        resetRequested = false;

        boolean containsSendableCommands = false;

        if ((firmwareCommandCodes == null || firmwareCommandCodes.isEmpty()) && !commandQueue.isEmpty()){
            currentCommand = commandQueue.poll();
        }else if (!resetRequested) {
            // Skip battery commands whose code the firmware does not list
            while (!commandQueue.isEmpty() && !containsSendableCommands){
                BleCommand command = commandQueue.poll();
                // For example, a first data byte of 0x2A formats as "2a", so the command is kept
                // only if "2a" is in the set; a byte of -1 formats as "ff".
                if (command instanceof ControllerBleCommand || command instanceof AddonReadCharacteristicCommand || command instanceof AddonWriteCharacteristicCommand || command instanceof UtilityReadCommand || (command != null && firmwareCommandCodes.contains(String.format("%02X", command.getData()[0]).toLowerCase()))){
                    currentCommand = command;
                    containsSendableCommands = true;
                }
            }

            // Removing any pending pass before posting keeps a single pass scheduled.
            // currentCommand is null afterwards, so executeCurrentCommand below sends nothing.
            if (!containsSendableCommands && commandQueue.isEmpty()){
                currentCommand = null;
                dataLogger.sendRealTimeData();

                executing = false;
                poll.removeCallbacks(pollRunnable);
                poll.postDelayed(pollRunnable, 10000L);
            }
        }

        // Without an available log, the download is still sent, but the next two queue entries are
        // discarded. In a queue built by buildCommandQueue, only the closing start-log command
        // follows it, and the second poll on the now empty queue returns null.
        if (currentCommand != null && currentCommand.getName().equals("START_DOWNLOAD_CYCLE") && !logAvailable){
            commandQueue.poll();
            commandQueue.poll();
        }

        executeCurrentCommand();
    }

    int getPollCount() {
        return pollCount;
    }

    /**
     * Packets received so far for the current command; reset to 0 once its response is complete.
     */
    private Integer mCounter = 0;

    // Periodically rebuilds and runs the command queue while the bike is connected
    private Runnable pollRunnable = new Runnable()
    {
        @Override
        public void run() {
            // Each pass counts itself before the checks, so pollCount grows even for skipped
            // passes. A pass runs only when the bike is connected and antitheft is off on the
            // current bike. Nothing in this runnable schedules another pass, so a skipped pass
            // leaves polling stopped until processNextCommand next ends a pass.
            pollCount = pollCount + 1;

            if (!(UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().isAntitheftOn()) && BTConnectionManager.isBikeConnected())
            {
                // Server diagnostic data is fetched on every tenth pass (pollCount 10, 20, and so
                // on) and on any pass while the assist-level map is still missing.
                if (pollCount % 10 == 0 || ApplicationSingleton.getApplication().getDiagnosticDataEntity().getAssistLevelMap() == null)
                    dataLogger.getDiagnosticDataFromServer();

                // Starts this pass's command log from empty.
                BluetoothCommandLogManager.getInstance().clearLogEntries(commandLogEntries);

                // A new entity replaces the board status each pass. The old one leaves
                // savedDataList and the data logger, so only the new one receives this pass's
                // reads. The lock is taken on the outgoing object.
                synchronized (boardStatus){
                    savedDataList.remove(boardStatus);
                    boardStatus = new BoardStatusRegisterEntity();
                    dataLogger.setBoardStatusRegisterEntity(boardStatus);
                    dataLogger.updateTimestamps();
                    savedDataList.add(boardStatus);
                }

                buildCommandQueue();
                processNextCommand();
            }
        }
    };
    /**
     * Passes started since the last reset; 0 means the next queue is built as a first pass.
     */
    private volatile int pollCount = 0;

    /**
     * Forwarded on the main thread, whereas onConnectionFailed and onServiceDiscovered are
     * forwarded on the calling thread.
     */
    @Override
    public void onConnected(final String devId)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bleCommandsInterface.onConnected(devId);
            }
        });
    }

    @Override
    public void onConnectionFailed() {
        bleCommandsInterface.onConnectionFailed();
    }

    /**
     * Handles every incoming characteristic value. Thrust-factor and tracker status notifications
     * are consumed first and do not advance the queue. Everything else counts as part of the
     * current command's response: it is collected until complete, then parsed, saved, turned into
     * side effects and observer updates, and followed by processNextCommand. This is the step that
     * keeps the chain moving after each response.
     */
    @Override
    public void onDataAvailable(String serviceUUID, String characteristicUUID, String characteristicValue, byte[] receivedData
    ) {
        boolean calledRequest = false;

        // While a queued thrust-factor read is current, values from this characteristic are its
        // response. Otherwise they answer a writeThrustFactors call and go to its listener once.
        if (currentCommand == null || !currentCommand.getName().equals("READ_THRUST_FACTOR")) {
            if (characteristicUUID.equals("63a2911a-6ca7-44ca-b1ce-fc0604151a3f")) {
                if (thrustFactorListener != null) {
                    thrustFactorListener.onNotify(receivedData);
                    thrustFactorListener = null;
                    return;
                }
            }
        }

        // Status notification from the tracker (antitheft / crash)
        if (characteristicUUID.equals("574a23ff-b6ae-40ec-a702-f4782054a5d2"))
        {
            TalnoriaLogger.logDebug("BleCommandChain", "Data notify received: " + Arrays.toString(receivedData));
            calledRequest = true;
            // A pending crash-status write is confirmed by the next tracker notification, whatever
            // it contains. Otherwise the notification is decoded, and payloads shorter than 7
            // bytes are ignored.
            if (crashStatusListener != null){
                crashStatusListener.onWriteSuccess();
                crashStatusListener = null;
            }else if (receivedData != null && receivedData.length >= 7) {
                boolean status;
                boolean generatedByCrash;
                Integer alarmCode = null;

                // Layout: byte 0 is the status flag, byte 1 the crash flag, bytes 2-3 and 5-6 hold
                // two little-endian shorts, and byte 7 is an optional alarm code; byte 4 is not
                // read.
                status = receivedData[0] == 1;
                generatedByCrash = receivedData[1] == 1;

                // For example, bytes 2-3 of 0x34, 0x12 give nowH 0x1234. The three-byte window
                // still yields one short from its first two bytes.
                short nowH = ByteBuffer.wrap(receivedData, 2, 3).order(ByteOrder.LITTLE_ENDIAN).getShort();
                short nowL = ByteBuffer.wrap(receivedData, 5, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

                if (receivedData.length >= 8){
                    alarmCode = (int) receivedData[7];
                }

                // A crash with status on posts an AlarmEventNotifier to the main thread, and a
                // crash with alarm code 5 goes to trackerListener. Every other decoded payload
                // becomes an antitheft on/off bus event carrying the value from
                // FormatUtils.getSequenceNumber.
                if (generatedByCrash && status) {
                    mainHandler.post(new AlarmEventNotifier(this, nowH, nowL, alarmCode));
                }else if (generatedByCrash && alarmCode != null && alarmCode == 5){
                    if (trackerListener != null) {
                        trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(nowH, nowL));
                    }
                }else{
                    boolean finalStatus = status;
                    mainHandler.post(() -> BusManager.getInstance().post(new AntitheftStatusChangeEvent(finalStatus ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(Short.valueOf(nowH).intValue(), Short.valueOf(nowL).intValue()))));
                }
            }
        }

        // Tracker notifications stop here, as do values that arrive while no command is current.
        if (calledRequest)
            return;
        if (currentCommand == null)
            return;

        TalnoriaLogger.logDebug("BleCommandChain", "Comando Eseguito " + this.currentCommand.getName() + "- mCounter :" + mCounter + "- responseData :" + Arrays.toString(receivedData));

        boolean canCollectMoreData = false;

        // Commands that wait for a response count packets in mCounter and may need several.
        // Commands that do not wait take the single value and complete at once.
        if (currentCommand.isWaitResponse())
        {
            currentCommand.addResponse(receivedData);

            mCounter = mCounter + 1;

            // Multi-packet responses: keep collecting until the expected packet count or size is reached
            if (currentCommand instanceof BatteryCommandsListBleCommand) {
                // The expected packet count is ceil(first byte / 20). For example, a first byte of
                // 45 means 3 packets, so collection goes on until mCounter reaches 3.
                if (mCounter.doubleValue() != Math.ceil((currentCommand.getResponse()[0] & 0xFF) / 20.0D)) {
                    canCollectMoreData = true;
                }
            }else if (currentCommand instanceof ReadBarcodeMapBleCommand){
                // The same rule with one added to the first byte: 39 gives ceil(40 / 20) = 2
                // packets.
                if (mCounter.doubleValue() != Math.ceil(((currentCommand.getResponse()[0] & 0xFF) + 1) / 20.0D)) {
                    canCollectMoreData = true;
                }
            }else if (currentCommand instanceof StartDownloadCycleBleCommand) {
                if (currentCommand.getResponse().length != 0) {
                    // The first three response bytes form a little-endian 24-bit length; bytes
                    // 0x2C, 0x01, 0x00 give 300. Collection continues while fewer bytes than that
                    // have arrived.
                    if (currentCommand.getResponse().length < ((currentCommand.getResponse()[2] & 0x000000FF) << 16 | (currentCommand.getResponse()[1] & 0x000000FF) << 8 | (currentCommand.getResponse()[0] & 0x000000FF))) {
                        canCollectMoreData = true;

                        // Each time the collected length reaches a multiple of 120, the download
                        // command is written again to ask for more; with a 300-byte target that
                        // happens at 120 and 240.
                        if (currentCommand.getResponse().length % 120 == 0){
                            AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
                            bleService.writeServiceData(BleServiceFactory.getService("ADDON_SERVICE"), addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
                        }
                    }
                }
            }else {
                // Any other waiting command completes on its second packet.
                if (mCounter == 2) {
                    canCollectMoreData = false;
                } else {
                    canCollectMoreData = true;
                }
            }
        }else if (receivedData != null){
            currentCommand.addResponse(receivedData);
        }

        if (canCollectMoreData)
            return;

        // The response is complete; the counter starts over for the next command.
        mCounter = 0;

        // Command-list responses replace firmwareCommandCodes (battery list) or add to it
        // (controller list), and are stored for the bike. The specification response stores the
        // scale factor. A state of health above 0 marks the data logger as running.
        if (currentCommand.getName().equals("GET_BATTERY_COMMAND_LIST")){
            firmwareCommandCodes = (Set<String>) currentCommand.parse();
            saveCommandsForBike(firmwareCommandCodes);
        }else if (currentCommand.getName().equals("GET_CONTROLLER_COMMAND_LIST")){
            firmwareCommandCodes.addAll((Set<String>) currentCommand.parse());
            saveCommandsForBike((Set<String>) currentCommand.parse());
        } else if (currentCommand.getName().equals("GET_SPECIFICATION_INFO")){
            diagnosticDao.insertScaleFactor(AppHelpers.getCurrentBikeSerial(), (Integer) currentCommand.parse());
        }  else if (currentCommand.getName().equals("READ_STATE_OF_HEALTH")) {
            if ((Float) currentCommand.parse() > 0f) {
                dataLogger.setRunning(true);
            } else{
                dataLogger.setRunning(false);
            }
        }else{
            currentCommand.parse();
        }

        BluetoothCommandLogManager.getInstance().setBluetoothLogResponse(commandLogEntries, currentCommand);

        // The download saves into a fresh chunk list rather than savedDataList. An empty download
        // response leaves logChunks null, which skips saveEvents below.
        if (currentCommand instanceof StartDownloadCycleBleCommand){
            if (currentCommand.getResponse().length != 0) {
                logChunks = new ArrayList<>();
                currentCommand.save(logChunks);
            }else{
                logChunks = null;
            }
        }else {
            currentCommand.save(savedDataList);
        }

        if (currentCommand.getName().equals("READ_CURRENT")){
            Float value = (Float) currentCommand.getSavedData();
            // Only samples below -0.25 are stored. currentSampleIndex cycles through 0 to 59, and
            // each value replaces what is at that position, or is added while the list is shorter.
            if (value != null)
                if (value.floatValue() < -0.25f) {
                    // Adding at an index past the end of the list throws
                    // IndexOutOfBoundsException; it is ignored, and the index does not advance.
                    try {
                        if (currentSampleIndex < currentSamples.size())
                            currentSamples.set(currentSampleIndex, Double.valueOf(value.floatValue()));
                        else
                            currentSamples.add(currentSampleIndex, Double.valueOf(value.floatValue()));
                        currentSampleIndex++;

                        if (currentSampleIndex == 60)
                            currentSampleIndex = 0;
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
        }

        if (currentCommand.getName().equals("GET_BARCODE_MAP")){
            barcodeMapBytes = ((ReadBarcodeMapBleCommand) currentCommand).getBarcodeMapAsByteArray();
        }

        // Runtime to empty is the remaining capacity divided by the absolute average of the stored
        // current samples. It is computed only with at least 6 samples and a known remaining
        // capacity: for example, 10 over an average of -2.5 gives 4. Anything else yields 0, which
        // is not published.
        if (currentCommand.getName().equals("READ_CURRENT_BATTERY_CAPACITY")) {
            Float remainingCapacity = liveData.getRemainingCapacity();

            double averageCurrent = 0;
            if (currentSamples != null && currentSamples.size() >= 6 && (averageCurrent = Math.abs(dataLogger.average(currentSamples))) > 0 && remainingCapacity != null) {
                averageCurrent = remainingCapacity.floatValue() / averageCurrent;
            } else {
                averageCurrent = 0;
            }

            // The samples are persisted per bike under "currentArray" plus the bike serial. The
            // key without a serial is removed every time this runs.
            SharedPreferences.Editor editor = ApplicationSingleton.getApplication().getSharedPreferences("diagnostic", Context.MODE_PRIVATE).edit();

            editor.remove("currentArray");
            editor.apply();

            if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null){
                editor.remove("currentArray" + UserSingleton.get().getCurrentBike().getBikeSerial());
                editor.apply();

                String array = new Gson().toJson(currentSamples, ArrayList.class);
                editor.putString("currentArray" + UserSingleton.get().getCurrentBike().getBikeSerial(), array);
                editor.apply();
            }

            observerData.clear();

            // A known state of health other than -1 scales the runtime by that value divided by
            // 100.
            if (averageCurrent != 0) {
                if (DataLoggerLogic.get().getLiveDataEntity() != null && DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != null &&
                        DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != -1) {
                    averageCurrent = averageCurrent * (DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() / 100);
                }

                observerData.put("runTimeToEmpty", averageCurrent);

                ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRunTimeToEmpty((float) averageCurrent);
                AutonomyManager.getInstance().reportRuntimeToEmptyReceived((float) averageCurrent);
            }

            // Observers are notified even when no runtime was added, with an empty map.
            dataLogger.notifyObservers(observerData);
        }

        // Health is derived here only while the data logger is not running, for example after
        // state of health read 0 or was unsupported. It comes from full charge capacity, remaining
        // capacity and relative charge, and is published only when above 0.
        if (!dataLogger.isRunning() && currentCommand.getName().equals("READ_FULL_CHARGE_CAPACITY")) {
            Float fullChargeCapacity = (Float) currentCommand.getSavedData();
            ApplicationSingleton.getApplication().getDiagnosticDataEntity().setFullChargeCapacity(fullChargeCapacity);
            Float health = DiagnosticDataCalculatorLogic.get().getHealth(fullChargeCapacity, liveData.getRemainingCapacity(), liveData.getRelSOC());
            if (health > 0) {
                liveData.setStateOfHealth(health);
                observerData.clear();
                observerData.put("stateOfHealth", health);
                dataLogger.notifyObservers(observerData);
            }
        }

        // The firmware version is copied onto the current bike only when a bike and its serial
        // exist and a value was saved.
        if (currentCommand.getName().equals("READ_FIRMWARE_VERSION") && UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null && currentCommand.getSavedData() != null) {
            UserSingleton.get().getCurrentBike().setFirmwareVersion((String) currentCommand.getSavedData());
        }

        // Observers receive only a flag. The level itself is read from the current bike and passed
        // to AssistLevelManager, along with the bike's min and max when both are set.
        if (currentCommand.getName().equals("READ_CONTROLLER_ASSIST_LEVEL"))
        {
            observerData.clear();
            observerData.put("assistLevel", true);
            if (UserSingleton.get().getCurrentBike() != null) {
                if (UserSingleton.get().getCurrentBike().getMaxAssistLevel() != null && UserSingleton.get().getCurrentBike().getMinAssistLevel() != null) {
                    AssistLevelManager.getInstance().reportAssistLevelReceived(UserSingleton.get().getCurrentBike().getControllerAssistantLevel(), UserSingleton.get().getCurrentBike().getMaxAssistLevel(), UserSingleton.get().getCurrentBike().getMinAssistLevel());
                } else {
                    AssistLevelManager.getInstance().reportAssistLevelReceived(UserSingleton.get().getCurrentBike().getControllerAssistantLevel());
                }
            }
            dataLogger.notifyObservers(observerData);
        }

        // Retry starting the log up to two times before moving on
        boolean repeatStartLog = false;
        // A start-log command that fails is resent in place and this method returns, so its next
        // response comes back here. After two resends the counter returns to 0 and the chain moves
        // on. Apart from that, only initialize zeroes the counter.
        if (currentCommand.getName().equals("START_STOP_LOG_FOR_DOWNLOAD")){
            boolean toStart = ((StartStopLogForDownloadBleCommand) currentCommand).isStartLog();
            boolean result = ((StartStopLogForDownloadBleCommand) currentCommand).isLogStartedSuccessfully();

            if (toStart && !result){
               if (startLogRetryCount < 2){
                   repeatStartLog = true;

                   executeCurrentCommand();

                   startLogRetryCount++;
               }else{
                   startLogRetryCount = 0;
               }
            }
        }

        if (repeatStartLog)
            return;

        // Runs after the retry check, so logAvailable holds the stop-log result before
        // processNextCommand reaches the download.
        checkLogAvailability();

        // Chunks are appended in order into one buffer; ArrayUtils.addAll treats the initial null
        // buffer as empty.
        if (currentCommand.getName().equals("START_DOWNLOAD_CYCLE") && logChunks != null) {
            byte[] buffer = null;

            for (ByteArrayWrapper byteArrayWrapper : logChunks) {
                byte[] output = byteArrayWrapper.array;

                buffer = ArrayUtils.addAll(buffer, output);
            }

            dataLogger.saveEvents(buffer, barcodeMapBytes);

        }

        // Commands flagged to notify publish their saved value under their own observer key.
        if (currentCommand.shouldNotifyObservers())
        {
            observerData.clear();
            observerData.put(currentCommand.getObserverKey(), currentCommand.getSavedData());
            dataLogger.notifyObservers(observerData);
        }

        // Sending the next command here is what links each response to the next request.
        processNextCommand();
    }

    private final Map<String, BluetoothCommandLogEntity> commandLogEntries;
    TrackerNotificationListener trackerListener;

    /**
     * Clears the chain, then acts on the data logger and adapter state. An unexpected drop (no
     * forced kill, adapter not turning off, off or turning on) reports a connection problem, logs
     * a DISCONNECTED error with code -1 and sends the error log for the current bike. Otherwise
     * the disconnect is forwarded to bleCommandsInterface. Exactly one of the two happens.
     */
    @Override
    public void onDisconnected(final String devId)
    {
        resetBleCommandChain();

        if (!dataLogger.isForcedKill() && (BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_ON))
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataLogger.onConnectionProblem();
                }
            });
            BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", -1, commandLogEntries, currentCommand);
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run(){
                    if (UserSingleton.get().getCurrentBike() != null) {
                        BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(UserSingleton.get().getCurrentBike().getBtName(), commandLogEntries);
                    }
                }
            });
        }
        else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bleCommandsInterface.onDisconnected(devId);
                }
            });
        }
    }

    /**
     * Skips the current command when the device lacks it. Calls that are not forced first block
     * the calling thread for 250 ms; calls from writeCurrentCommand are forced and skip the pause.
     * While a tracker write is pending, the call is instead handled as that write failing.
     */
    @Override
    public void onRequestNotSupported(boolean forced) {
        TalnoriaLogger.logDebug("BleCommandChain", "Comando non supportato " + (currentCommand != null ? currentCommand.getName() : ""));

        if (!antitheftPending){
            if (!forced) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    TalnoriaLogger.logError("BleCommandChain", "Exception occurred", e);
                } catch (Exception e) {
                    TalnoriaLogger.logError("BleCommandChain", "WTF", e);
                }
            }

            // Command-specific fallbacks: the battery serial is marked unhandled, the data logger
            // is marked not running, and the scale factor is set to 0 both in memory and for the
            // bike.
            if (currentCommand.getName().equals("READ_BATTERY_SERIAL"))
                batteryModel.setBatterySerialHandled(false);

            if (currentCommand.getName().equals("READ_STATE_OF_HEALTH"))
                dataLogger.setRunning(false);

            if (currentCommand.getName().equals("GET_SPECIFICATION_INFO")) {
                DataConversionHelper.setScaleFactor(0);
                diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), 0);
            }

            if (FormatUtils.arraySearch(voltageCellCommands, currentCommand.getName())){
                BluetoothCommandLogManager.getInstance().setRequestNotImplemented(commandLogEntries, currentCommand);
            }

            // Removing the code makes processNextCommand drop commands with this first byte for
            // the rest of the session. If it was the last code, the set becomes empty, which turns
            // filtering off and brings the command-list request back on the next rebuild.
            if (!(currentCommand instanceof ControllerBleCommand) && currentCommand.getData() != null){
                String commandCode = String.format("%02X", currentCommand.getData()[0]).toLowerCase();
                if (firmwareCommandCodes != null)
                    firmwareCommandCodes.remove(commandCode);
            }

            processNextCommand();
        }else{
            // The crash and assist listeners each receive the failure once and are cleared. The
            // bus event carries the status that was being written.
            if (crashStatusListener != null) {
                crashStatusListener.onWriteError();
                crashStatusListener = null;
            }

            if (assistLevelListener != null) {
                assistLevelListener.onWriteError();
                assistLevelListener = null;
            }

            setAntitheftPending(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusManager.getInstance().post(new AntitheftStatusChangeErrorEvent(statusCommand.getStatus()));
                }
            });
        }
    }


    /**
     * Logs the error, then passes it to whichever write is waiting: a tracker write first, then an
     * assist-level write. Otherwise the queue advances only when the current command's
     * shouldNotNotify is true; for any other command, this method leaves the chain where it is.
     */
    @Override
    public void onRequestWriteGenericError(int errorCode, String message) {
        BluetoothCommandLogManager.getInstance().setLogError("WRITE_ERROR", errorCode, commandLogEntries, currentCommand);

        if (antitheftPending) {
            if (crashStatusListener != null) {
                crashStatusListener.onWriteError();
                crashStatusListener = null;
            }

            if (assistLevelListener != null) {
                assistLevelListener.onWriteError();
                assistLevelListener = null;
            }

            setAntitheftPending(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusManager.getInstance().post(new AntitheftStatusChangeErrorEvent(statusCommand.getStatus()));
                }
            });
        }else if (assistLevelListener != null) {
            assistLevelListener.onWriteError();
            assistLevelListener = null;
        }else if (currentCommand != null && currentCommand.shouldNotNotify()) {
            processNextCommand();
        }
    }

    /**
     * A successful tracker write ends the pending state, and only ANTITHEFT_OFF restarts polling
     * at once with server data and a fresh queue. Crash writes are confirmed through the tracker
     * notification in onDataAvailable rather than here. Without a pending tracker write, a waiting
     * assist-level listener takes the success; failing that, commands with shouldNotNotify true
     * move the queue on.
     */
    @Override
    public void onRequestWriteSuccess(String status) {
        if (antitheftPending) {
            if (statusCommand.getStatus().equals("ANTITHEFT_OFF")) {
                dataLogger.updateTimestamps();
                dataLogger.getDiagnosticDataFromServer();
                setAntitheftPending(false);
                BluetoothCommandLogManager.getInstance().clearLogEntries(commandLogEntries);
                buildCommandQueue();
                processNextCommand();
            }

            setAntitheftPending(false);
        }else{
            if (assistLevelListener != null) {
                assistLevelListener.onWriteSuccess();
                assistLevelListener = null;
            }else if (currentCommand != null && currentCommand.shouldNotNotify()){
                processNextCommand();
            }
        }
    }

    @Override
    public void onServiceDiscovered()
    {
        bleCommandsInterface.onServiceDiscovered();
    }

    /**
     * Empties the queue and firmware codes and marks the next build as a first pass. A pass
     * already posted on poll stays scheduled; because the codes are cleared, its queue will start
     * with the command-list request.
     */
    public synchronized void resetBleCommandChain()
    {
        commandQueue.clear();

        if (firmwareCommandCodes != null)
            firmwareCommandCodes.clear();

        pollCount = 0;
        resetRequested = true;

        executing = false;
    }

    /**
     * Writes the level directly, outside the queue. The outcome comes back through
     * onRequestWriteSuccess or onRequestWriteGenericError, which call the stored listener once.
     * When no controller service is registered, nothing is written and the listener stays stored.
     */
    @Override
    public void writeAssistLevel(int level, BleCommandSendManager.SetAssistLevelListener assistLevelListener){
        assistLevelCommand = new WriteControllerAssistLevelBleCommand();

        this.assistLevelListener = assistLevelListener;

        ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
        if (controllerBleService != null){
            assistLevelCommand.setData(level);
            bleService.writeServiceData(controllerBleService, assistLevelCommand.getCharacteristicUUID(controllerBleService), assistLevelCommand.getData());
        }
    }

    /**
     * Marks a tracker write as pending, so that error callbacks take the antitheft branch, then
     * writes the payload for the requested crash state. Success arrives through the next tracker
     * status notification, which calls crashStatusListener.onWriteSuccess.
     */
    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener crashStatusListener){
        statusCommand = new GetStatusBleCommand();
        this.crashStatusListener = crashStatusListener;

        setAntitheftPending(true);

        TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
        if (trackerBleService != null)
        {
            // Pending is set even if the tracker service is missing or the status matches none of
            // the three values; in those cases nothing is written.
            if(status == CrashStatus.CRASH_ON){
                statusCommand.setStatus("CRASH_ON");
                bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetCrashOn());
            }else if(status == CrashStatus.CRASH_OFF){
                statusCommand.setStatus("CRASH_OFF");
                bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetCrashOff());
            }else if(status == CrashStatus.CRASH_RESET){
                statusCommand.setStatus("CRASH_RESET");
                bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetResetCrashOn());
            }
        }
    }

    /**
     * Any status other than ANTITHEFT_ON, compared without regard to case, is written as off.
     * Turning antitheft on resets the chain first, which empties the queue before the tracker
     * write. Polling resumes through onRequestWriteSuccess when an off write succeeds.
     */
    @Override
    public synchronized void writeSetStatusAntitheft(String status){
        statusCommand = new GetStatusBleCommand();
        setAntitheftPending(true);

        TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
        if (trackerBleService != null)
        {
            if("ANTITHEFT_ON".equalsIgnoreCase(status))
            {
                statusCommand.setStatus("ANTITHEFT_ON");
                resetBleCommandChain();
                bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetStatusOn());
            }else{
                statusCommand.setStatus("ANTITHEFT_OFF");
                bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetStatusOff());
            }
        }
    }

    /**
     * Writes the factors outside the queue. The listener is called once, with the next value from
     * the thrust-factor characteristic that arrives while no thrust-factor read is current.
     */
    @Override
    public void writeThrustFactors(int[] factors, BleCommandSendManager.ThrustFactorListener thrustFactorListener){
        thrustFactorCommand = new WriteControllerThrustFactorCommand();

        this.thrustFactorListener = thrustFactorListener;

        ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
        if (controllerBleService != null){
            thrustFactorCommand.setData(factors);
            bleService.writeServiceData(controllerBleService, thrustFactorCommand.getCharacteristicUUID(controllerBleService), thrustFactorCommand.getData());
        }
    }

    /**
     * Names of the 16 cell-voltage reads; when one of them is unsupported, it is marked as not
     * implemented in the command log.
     */
    private String[] voltageCellCommands = new String[]{"READ_VOLTAGE_CELL_1", "READ_VOLTAGE_CELL_2",
            "READ_VOLTAGE_CELL_3", "READ_VOLTAGE_CELL_4", "READ_VOLTAGE_CELL_5", "READ_VOLTAGE_CELL_6", "READ_VOLTAGE_CELL_7", "READ_VOLTAGE_CELL_8",
            "READ_VOLTAGE_CELL_9", "READ_VOLTAGE_CELL_10", "READ_VOLTAGE_CELL_11", "READ_VOLTAGE_CELL_12", "READ_VOLTAGE_CELL_13",
            "READ_VOLTAGE_CELL_14", "READ_VOLTAGE_CELL_15", "READ_VOLTAGE_CELL_16"};

    /**
     * Forwarded on the main thread, like the overload that takes a device id.
     */
    @Override
    public void onConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bleCommandsInterface.onConnected();
            }
        });
    }

    /**
     * Same handling as the one-argument overload, but the disconnect status is logged as the error
     * code instead of -1. Status 133 and all other values go through identical steps.
     */
    @Override
    public void onDisconnected(final String devId, final int status) {
        if (status == 133){
            resetBleCommandChain();

            if (!dataLogger.isForcedKill() && (BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_ON))
            {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataLogger.onConnectionProblem();
                    }
                });
                BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", status, commandLogEntries, currentCommand);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (UserSingleton.get().getCurrentBike() != null) {
                            BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(UserSingleton.get().getCurrentBike().getBtName(), commandLogEntries);
                        }
                    }
                });
            }
            else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleCommandsInterface.onDisconnected(devId);
                    }
                });
            }
        }else {
            resetBleCommandChain();

            if (!dataLogger.isForcedKill() && (BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF && BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_ON))
            {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataLogger.onConnectionProblem();
                    }
                });
                BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", status, commandLogEntries, currentCommand);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (UserSingleton.get().getCurrentBike() != null) {
                            BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(UserSingleton.get().getCurrentBike().getBtName(), commandLogEntries);
                        }
                    }
                });
            }
            else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleCommandsInterface.onDisconnected(devId);
                    }
                });
            }
        }
    }

    /**
     * Holds one chunk of the downloaded log. The constructor keeps the given array reference
     * without copying it.
     */
    public static class ByteArrayWrapper{
        public byte[] array;

        public ByteArrayWrapper(byte[] array){
            this.array = array;
        }
    }
}
