package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnPositionSendInSaveRTData;
import com.talnoria.esocialbike.mobileapp.interfaces.CommandListForRegisterListener;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.LogEvent;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.NewLogEvent;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.daos.LogDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GpsPosition;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LogEventEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoggerLogic extends SubjectBase {

	protected static final int MESSAGE_SENT = 0x2;

	private static boolean bikePlus;
	private static Date clockOnBoard;

	public static final long MEDIUM_CYCLE_EXECUTION_TIME = 12000;
	public static final long TIME_TO_WAIT_AFTER_BLUETOOTH_CYCLE = 10000;

	private static DataLoggerLogic instance;
	private ApplicationSingleton application;
	private SharedPreferences preferences;
	CommandManager commandManager;
	private LogDAO logDao;
	DiagnosticDAO diagnosticDao;
	private static DataConversionHelper conversionHelper;
	private double runTimeToEmpty;
	// Result handlers of the bluetooth commands, keyed by command code
	private Map<String, Handler> commandHandlers = new HashMap<>();
	private GraphDataEntity graphData;
	private Float[] cellVoltages;
	private ControllerLiveDataEntity controllerLiveData;
	private ControllerData controllerData;
	private LiveDataEntity liveData;
	private BoardStatusRegisterEntity boardStatus;
	private TrackerNotificationListener trackerNotificationListener;
	private Map<String, Object> notificationData;
	private BikeConnectionLogic bikeConnection;
	static boolean bikeHasController;
	private CommandChain commandChain;

	private static BleCommandChain bleCommandChain;

	private boolean running;

	private int executionCount = 0;

	private Looper mainLooper = Looper.getMainLooper();

	private static boolean bikeHasBms = true;

	private boolean positionSent = false;

	public boolean isBikePlus() {
		return bikePlus;
	}

	List<LogEventEntity> logEvents;
	private Activity caller;
	private int retryCounter;
	private volatile String pendingLogId;
	private static ScheduledExecutorService scheduler;
	int cycleCounter;
	boolean eventsEnabled = true;
	private int elapsedTime = 0;
	private BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
	private List<Double> currentHistory = new ArrayList<>(60);
	private int currentIndex = 0;
	private String batterySerial;
	private Map<String, BluetoothCommandLogEntity> initialCommandLogMap;
	Map<String, BluetoothCommandLogEntity> commandLogMap;
	private volatile boolean forcedKill = false;
	private static MainPageActivity mainActivity;
	private static HomeCockpitFragment navigationFragment;
	private static Looper threadLooper;
	Vector<Byte> barcodeBuffer;
	List<String> commandList;
	private BoardStatusRegisterEntity latestBoardStatus;
	static boolean startLog;
	boolean errorDialogShown = false;
	private Handler delayHandler;
	private Runnable delayRunnable;
	private BluetoothCommandThread commandThread;

	private final Handler diagnosticDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Object data = msg.obj;
				if (data == null) {
					return;
				}
				String dataStr = String.valueOf(data);
				if (dataStr.startsWith("5")) {
					if (caller != null) {
						Toast.makeText(caller, caller.getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
						.show();
					}
				} else if (!((dataStr.equals(String.valueOf(503))) ||
				    (dataStr.equals(String.valueOf(404))) ||  (dataStr.equals(String.valueOf(401))) ||  (dataStr.equals(String.valueOf(405))))) {
					String diagnosticData = JSONDeserializer.getDiagnosticData(dataStr);
					if (diagnosticData.contains("to")) {
						notificationData.clear();
						notificationData.put("diagnosticData", diagnosticData);
						notificationData.put("diagnosticDataFull", dataStr);
						notifyObservers(notificationData);
					}
				}
				break;
			}
		}
	};

	private final Handler realTimeSaveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Object data = msg.obj;
					//Se non è andato a buon fine
					if(data != null) {
						String dataStr = String.valueOf(data);
						if (dataStr.equals(String.valueOf(500))) {
							if (caller != null) {
								Toast.makeText(caller, caller.getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
										.show();
							}
						} else if (dataStr.equals(String.valueOf(503))) {
							//Annullo l'incremento di 10 del tempo trascorso
							elapsedTime = elapsedTime - 10;
						} else {
							dataStr.equals(String.valueOf(400));
						}
						//Se è andato a buon fine
					} else {
						DiagnosticDataPreferences.get().setDiagnosticDataSent(true);
						DiagnosticDataPreferences.get().setBatterySerialNumberSaved(batterySerial);
						if(positionSent) {
							BusManager.getInstance().post(new OnPositionSendInSaveRTData());
						}
					}
					break;
			}
		}
	};

	private final Handler logSaveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (logEvents != null) {
				logEvents.clear();
			}
			switch (msg.what) {
				case 0:
					Object data = msg.obj;
					//Se non è andato a buon fine
					if(data != null) {
						String dataStr = String.valueOf(data);
						if (dataStr.equals(String.valueOf(500)) && caller != null) {
							Toast.makeText(caller, caller.getString(R.string.alert_server_error), Toast.LENGTH_SHORT)
									.show();
						}
						retryCounter++;
						//salvo aggiornato il contatore di retry nel database
						logDao.updateRetryCounter(pendingLogId, retryCounter);
					} else { //Se è andato a buon fine
						//Cancello la log dal database.
						cancelPendingLog(DataLoggerLogic.this);
					}
					retryCounter = 0;
					pendingLogId = "";
					break;
			}
		}
	};

	private DataLoggerLogic() {
		batterySerial = "";
		this.initialCommandLogMap = new HashMap<>();
		barcodeBuffer = new Vector<>();
		initialize();
	}

	private void initialize() {
		this.commandManager = new CommandManager();
		this.diagnosticDao = new DiagnosticDAO();
		this.logDao = new LogDAO();
		DataConversionHelper.setScaleFactor(0);
		conversionHelper = new DataConversionHelper();
		this.commandManager.setHelper(conversionHelper);
		this.graphData = new GraphDataEntity();
		this.cellVoltages = new Float[16];
		Arrays.fill(cellVoltages, null);
		this.liveData = new LiveDataEntity();
		this.boardStatus = new BoardStatusRegisterEntity();
		this.controllerLiveData = new ControllerLiveDataEntity();
		this.controllerData = new ControllerData();
		this.notificationData = new HashMap<>();
		this.bikeConnection = BikeConnectionLogic.getInstance();

		// Get the application preferences
		this.application = ApplicationSingleton.getApplication();
		this.preferences = this.application.getSharedPreferences("diagnostic",
				Context.MODE_PRIVATE);
		if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
			this.logEvents = logDao.loadAllEvent(UserSingleton.get().getCurrentBike().getBikeSerial());
		}
		this.running = false;
		executionCount = 0;
		this.setLatestBoardStatusRegisterEntity(null);
		if(delayHandler!=null) {
			delayHandler.removeCallbacks(delayRunnable);
		}
		this.commandHandlers.put("09", this.refreshHandler);
		this.commandHandlers.put("0a", this.currentHandler);
		this.commandHandlers.put("3c", this.cellVoltage0Handler);
		this.commandHandlers.put("3d", this.cellVoltage1Handler);
		this.commandHandlers.put("3e", this.cellVoltage2Handler);
		this.commandHandlers.put("3f", this.cellVoltage3Handler);
		this.commandHandlers.put("40", this.cellVoltage4Handler);
		this.commandHandlers.put("41", this.cellVoltage5Handler);
		this.commandHandlers.put("42", this.cellVoltage6Handler);
		this.commandHandlers.put("43", this.cellVoltage7Handler);
		this.commandHandlers.put("44", this.cellVoltage8Handler);
		this.commandHandlers.put("45", this.cellVoltage9Handler);
		this.commandHandlers.put("46", this.cellVoltage10Handler);
		this.commandHandlers.put("47", this.cellVoltage11Handler);
		this.commandHandlers.put("48", this.cellVoltage12Handler);
		this.commandHandlers.put("49", this.cellVoltage13Handler);
		this.commandHandlers.put("4a", this.cellVoltage14Handler);
		this.commandHandlers.put("4b", this.cellVoltage15Handler);
		this.commandHandlers.put("51", this.safetyStatusHandler);
		this.commandHandlers.put("52", this.permanentDisableHandler);
		this.commandHandlers.put("0d", this.relativeSocHandler);
		this.commandHandlers.put("0f", this.remainingCapacityHandler);
		this.commandHandlers.put("18", this.designCapacityHandler);
		this.commandHandlers.put("10", this.fullChargeHandler);
		this.commandHandlers.put("54", this.maxPackVoltageHandler);
		this.commandHandlers.put("55", this.maxCellVoltageHandler);
		this.commandHandlers.put("56", this.maxChargeCurrentHandler);
		this.commandHandlers.put("57", this.maxDischargeCurrentHandler);
		this.commandHandlers.put("08", this.maxTemperatureHandler);
		this.commandHandlers.put("20", this.batteryManufacturerHandler);
		this.commandHandlers.put("21", this.batteryModelHandler);
		this.commandHandlers.put("22", this.deviceChemistryHandler);
		this.commandHandlers.put("19", this.designVoltageHandler);
		this.commandHandlers.put("1b", this.manufacturerDateHandler);
		this.commandHandlers.put("1c", this.batterySerialHandler);
		this.commandHandlers.put("f8", this.firmwareVersionHandler);
		this.commandHandlers.put("SET_CLOCK_ON_BOARD", this.clockSetHandler);
		this.commandHandlers.put("f9", this.barcodeMapHandler);
		this.commandHandlers.put("61", this.controllerTemperatureHandler);
		this.commandHandlers.put("64", this.assistLevelHandler);
		this.commandHandlers.put("65", this.controllerSpeedHandler);
		this.commandHandlers.put("71", this.motorInputCurrentHandler);
		this.commandHandlers.put("7b", this.torqueSensorVoltageHandler);
		this.commandHandlers.put("7c", this.maxControllerTemperatureHandler);
		this.commandHandlers.put("7e", this.maxControllerCurrentHandler);
		this.commandHandlers.put("7d", this.maxMotorTemperatureHandler);
		this.commandHandlers.put("f4", this.genericRefreshHandler);
		this.commandHandlers.put("f2", this.eventsHandler);
		this.commandHandlers.put("68", this.controllerSerialHandler);
		this.commandHandlers.put("6A", this.productionDateHandler);
		this.commandHandlers.put("6c", this.limitsHandler);
		this.commandHandlers.put("6E", this.wheelHandler);
		this.commandHandlers.put("6D", this.staticCurrentHandler);
		this.commandHandlers.put("75", this.motorParametersHandler);
		this.commandHandlers.put("84", this.boardStatusHandler);
		this.commandHandlers.put("66", totalDistanceHandler);
	}

	private class BluetoothCommandThread extends Thread {
		BluetoothCommandThread() {
			super();
			setName("ExecuteBluetoothCommandsAsyncThread");
		}

		@Override
		public void run() {
			Looper.prepare();
			threadLooper = Looper.myLooper();
			if (BTConnectionManager.isBikeConnected()) {
				elapsedTime += 10;
				graphData.setTime(elapsedTime);
				updateTimestamps();
				if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
					if (UserSingleton.get().getCurrentBike().isPlus()) {
						if (!UserSingleton.get().getCurrentBike().isAntitheftOn()) {
							if (executionCount % 10 == 0 || ApplicationSingleton.getApplication()
									.getDiagnosticDataEntity().getAssistLevelMap() == null) {
								/* Refresh diagnostic data from server */
								getDiagnosticDataFromServer();
							}
							getData();
						}
					} else {
						if (executionCount % 10 == 0 || ApplicationSingleton.getApplication().getDiagnosticDataEntity()
								.getAssistLevelMap() == null) {
							/* Refresh diagnostic data from server */
							getDiagnosticDataFromServer();
						}
						getData();
					}
				}
			}
			Looper.loop();
		}
	}

	private final Handler clockSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
			case 7:
				if (clockOnBoard != null) {
					String date = SimpleDateFormat.getDateTimeInstance().format(clockOnBoard);
					String.format("Date and time command executed (%s)", date);
				}
				clockOnBoard = null;
				executeNextCommand();
				break;
			case 5:
			case 9:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Make sure pack voltage is never negative
				float realTimeVoltage = (Float) msg.obj;
				if (realTimeVoltage < 0) {
					realTimeVoltage = 0;
				}
				// Update UI
				notificationData.clear();
				notificationData.put("voltage", realTimeVoltage);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setVoltage(realTimeVoltage);
				notifyObservers(notificationData);
				// Save data
				graphData.setVoltage(realTimeVoltage);
				liveData.setPackVoltage(realTimeVoltage);
				executeNextCommand();
				break;
			case 5:
			case 10:
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setVoltage(null);
				graphData.setVoltage(null);
				liveData.setPackVoltage(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler currentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCurrent = (Float) msg.obj;
				graphData.setCurrent(realTimeCurrent);
				liveData.setPackCurrent(realTimeCurrent);
				if ((double) realTimeCurrent < -0.25 && currentIndex <= currentHistory.size()) {
					if (currentIndex < currentHistory.size()) {
						currentHistory.set(currentIndex, (double) realTimeCurrent);
					} else {
						currentHistory.add(currentIndex, (double) realTimeCurrent);
					}
					currentIndex++;
					if (currentIndex >= 60) {
						currentIndex = 0;
					}
				}
				// Update UI
				notificationData.clear();
				notificationData.put("current", realTimeCurrent);
				notifyObservers(notificationData);
				AutonomyManager.getInstance().reportNewCurrentReceived();
				executeNextCommand();
				break;
			case 5:
			case 10:
				graphData.setCurrent(null);
				liveData.setPackCurrent(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage0Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[0] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[0] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage1Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[1] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[1] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage2Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[2] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[2] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage3Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[3] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[3] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage4Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[4] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[4] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage5Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[5] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[5] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage6Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[6] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[6] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage7Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[7] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[7] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage8Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[8] = realTimeCellVoltage;
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[8] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage9Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[9] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[9] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage10Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[10] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[10] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage11Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[11] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[11] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage12Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[12] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[12] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage13Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[13] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[13] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage14Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[14] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[14] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler cellVoltage15Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float realTimeCellVoltage = (Float) msg.obj;
				cellVoltages[15] = realTimeCellVoltage;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 10:
				cellVoltages[15] = (float) -1;
				graphData.setCellVoltage(cellVoltages);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler safetyStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int[] realTimeSafetyStatus = (int[]) msg.obj;
				graphData.setSafetyStatus(realTimeSafetyStatus);
				executeNextCommand();
				break;
			case 10:
				graphData.setSafetyStatus(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler permanentDisableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int[] realTimeSafetyStatus = (int[]) msg.obj;
				graphData.setPermanentDisableStatus(realTimeSafetyStatus);
				executeNextCommand();
				break;
			case 10:
				graphData.setPermanentDisableStatus(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler relativeSocHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int realTimeSoc = (Integer) msg.obj;
				// Update UI
				notificationData.clear();
				notificationData.put("relSoc", realTimeSoc);
				notifyObservers(notificationData);
				liveData.setRelSOC(realTimeSoc);
				application.getDiagnosticDataEntity().setRealtiveSOC(realTimeSoc);
				StateOfChargeManager.getInstance().reportStateOfChargeReceived(realTimeSoc);
				executeNextCommand();
				break;
			case 10:
				liveData.setRelSOC(null);
				application.getDiagnosticDataEntity().setRealtiveSOC(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler remainingCapacityHandler = new Handler() {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final float realtimeCapacity = (Float) msg.obj;
				liveData.setRemainingCapacity(realtimeCapacity);

				if (currentHistory.size() >= 6) {
					double currentMean = Math.abs(average(currentHistory));
					if (currentMean > 0) {
						runTimeToEmpty = realtimeCapacity / currentMean;
					}
				}
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.remove("currentArray");
				preferencesEditor.apply();

				if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
					preferencesEditor
					.remove(AppHelpers.newBuilderFrom("currentArray").append(UserSingleton.get().getCurrentBike()
							.getBikeSerial()).toString());
					preferencesEditor.apply();
					// Store the current history as JSON string
					String json = new Gson().toJson(currentHistory, new TypeToken<ArrayList<Float>>() {
					}.getType());
					preferencesEditor.putString(
							AppHelpers.newBuilderFrom("currentArray").append(UserSingleton.get().getCurrentBike()
							.getBikeSerial()).toString(), json);
					preferencesEditor.apply();
				}

				notificationData.clear();
				if (runTimeToEmpty != 0) {
					if (DataLoggerLogic.get().getLiveDataEntity() != null
							&& DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != null
							&& DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != -1f) {
						runTimeToEmpty = runTimeToEmpty
								* (DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() / 100.0F);
					}
					notificationData.put("runTimeToEmpty", runTimeToEmpty);
					ApplicationSingleton.getApplication().getDiagnosticDataEntity()
					.setRunTimeToEmpty((float) runTimeToEmpty);
					AutonomyManager.getInstance().reportRuntimeToEmptyReceived((float) runTimeToEmpty);

				}
				notifyObservers(notificationData);
				executeNextCommand();
				break;
			case 10:
				liveData.setRemainingCapacity(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler designCapacityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float designCapacity = (Float) msg.obj;
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacity(designCapacity);
				DiagnosticDataCalculatorLogic.get().setDesignCapacity(designCapacity);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacityFromAddon(true);
				batteryModel.setDesignCapacity(designCapacity);
				executeNextCommand();
				break;
			case 10:
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacity(null);
				DiagnosticDataCalculatorLogic.get().setDesignCapacity(0.0F);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacityFromAddon(false);
				batteryModel.setDesignCapacity(0.0F);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler fullChargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiagnosticDataCalculatorLogic diagnosticLogic = DiagnosticDataCalculatorLogic.get();
			switch (msg.what) {
			case 1:
				float fullCapacity = (Float) msg.obj;
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setFullChargeCapacity(fullCapacity);
				Float health = diagnosticLogic.getHealth(fullCapacity, liveData.getRemainingCapacity(),
						liveData.getRelSOC());
				liveData.setStateOfHealth(health);
				notificationData.clear();
				notificationData.put("stateOfHealth", health);
				notifyObservers(notificationData);
				liveData.setFullChargeCapacity(fullCapacity);
				executeNextCommand();
				break;
			case 10:
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setFullChargeCapacity(null);
				liveData.setStateOfHealth(null);
				liveData.setFullChargeCapacity(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler maxPackVoltageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float peakVoltage = (Float) msg.obj;
				liveData.setMaxPackVoltage(peakVoltage);
				executeNextCommand();
				break;
			case 10:
				liveData.setMaxPackVoltage(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler maxCellVoltageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float peakCellVoltage = (Float) msg.obj;
				liveData.setMaxCellVoltage(peakCellVoltage);
				executeNextCommand();
				break;
			case 10:
				liveData.setMaxCellVoltage(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler maxChargeCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float maxChargingCurrent = (Float) msg.obj;
				liveData.setMaxChargeCurrent(maxChargingCurrent);
				executeNextCommand();
				break;
			case 10:
				liveData.setMaxChargeCurrent(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler maxDischargeCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			float maxDischargingCurrent;
			float maxCurrent;
			switch (msg.what) {
			case 1:
				maxDischargingCurrent = (Float) msg.obj;
				liveData.setMaxDischargeCurrent(maxDischargingCurrent);
				maxCurrent = maxDischargingCurrent * -1;
				liveData.setMaxCurrentRegistered(maxCurrent);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 10:
				liveData.setMaxDischargeCurrent(null);
				liveData.setMaxCurrentRegistered(null);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler maxTemperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float maxBoardTemperature = (Float) msg.obj;
				if (maxBoardTemperature < 0) {
					maxBoardTemperature = 0f;
				}
				if (maxBoardTemperature > 60) {
					maxBoardTemperature = 60f;
				}
				liveData.setMaxTemperature(maxBoardTemperature);
				executeNextCommand();
				break;
			case 10:
				liveData.setMaxTemperature(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler batteryManufacturerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String manufacturerName = (String) msg.obj;
				ApplicationSingleton.getApplication().getDiagnosticDataEntity()
				.setBatteryManufacturer(manufacturerName);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturerFromAddon(true);
				batteryModel.setBatteryManufacturer(manufacturerName);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 9:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler batteryModelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String modelName = (String) msg.obj;
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModel(modelName);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModelFromAddon(true);
				batteryModel.setBatteryModel(modelName);
				executeNextCommand();
				break;
			case 5:
			case 6:
			case 9:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler deviceChemistryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String deviceChemistry = (String) msg.obj;
				batteryModel.setDeviceChemistry(deviceChemistry);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler designVoltageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final float designVoltage = (Float) msg.obj;
				batteryModel.setDesignVoltage(designVoltage);
				executeNextCommand();
				break;
			case 10:
				batteryModel.setDesignVoltage(0.0F);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler manufacturerDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String manufacturerDate = (String) msg.obj;
				batteryModel.setManufacturerDate(manufacturerDate);
				executeNextCommand();
				break;
			case 10:
				batteryModel.setManufacturerDate(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler batterySerialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				byte[] rawSerial = (byte[]) msg.obj;
				batteryModel.setRawBatterySerial(rawSerial);
				batteryModel.setBatterySerialHandled(true);
				executeNextCommand();
				break;
			case 10:
				batteryModel.setRawBatterySerial(null);
				batteryModel.setBatterySerialHandled(false);
				executeNextCommand();
				break;
			case 5:
			case 6:
				batteryModel.setBatterySerialHandled(false);
				executeNextCommand();
				break;
			case 3:
			case 4:
				batteryModel.setBatterySerialHandled(false);
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler firmwareVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String firmwareVersion = (String) msg.obj;
				notificationData.clear();
				notificationData.put("firmwareVersion", firmwareVersion);
				batteryModel.setFirmwareVersion(firmwareVersion);
				/* Save bike firmware version on the bike object */
				if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
					UserSingleton.get().getCurrentBike().setFirmwareVersion(firmwareVersion);
				}
				notifyObservers(notificationData);
				executeNextCommand();
				break;
			case 8:
				notificationData.clear();
				notificationData.put("firmwareVersion", UserSingleton.get()
						.getCurrentBike().getFirmwareVersion());
				notifyObservers(notificationData);
				executeNextCommand();
				break;
			case 10:
				batteryModel.setFirmwareVersion(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			}
		}
	};

	private final Handler barcodeMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<String> barcodeMap = (List<String>) msg.obj;
				UserSingleton.get().getCurrentBike().setBarCodeMap(barcodeMap);
				batteryModel.setBarcodeMap(barcodeMap);
				executeNextCommand();
				batteryModel.setBarcodeFirstByte(commandManager.getBarcodeFirstByte());
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 9:
				executeNextCommand();
				break;
			case 5:
			case 6:
				UserSingleton.get().getCurrentBike().setBarCodeMap(new ArrayList<String>());
				batteryModel.setBarcodeMap(new ArrayList<String>());
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler controllerTemperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float controllerTemperature = (Float) msg.obj;
				controllerLiveData.setControllerActualTemperature(controllerTemperature);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setControllerActualTemperature(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler assistLevelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Integer assistLevel = (Integer) msg.obj;
				controllerLiveData.setControllerActualAssistLevel(assistLevel);
				if (UserSingleton.get().getCurrentBike() != null) {
					UserSingleton.get().getCurrentBike().setControllerAssistantLevel(assistLevel);
				}
				notificationData.clear();
				notificationData.put("assistLevel", true);
				AssistLevelManager.getInstance().reportAssistLevelReceived(assistLevel);
				notifyObservers(notificationData);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setControllerActualAssistLevel(null);
				if (UserSingleton.get().getCurrentBike() != null) {
					UserSingleton.get().getCurrentBike().setControllerAssistantLevel(null);
				}
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler controllerSpeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Float controllerSpeed = (Float) msg.obj;
				controllerLiveData.setControllerActualSpeed(controllerSpeed);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setControllerActualSpeed(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler totalDistanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Integer totalDistance = (Integer) msg.obj;
				controllerLiveData.setTotalDistance(totalDistance);
				MileageManager.get().reportNewTotalDistance(totalDistance);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setTotalDistance(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler motorInputCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Integer motorInputCurrent = (Integer) msg.obj;
				controllerLiveData.setMotorActualInputCurrent(motorInputCurrent);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setMotorActualInputCurrent(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler torqueSensorVoltageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Integer torqueSensorVoltage = (Integer) msg.obj;
				controllerLiveData.setActualControllerTorqueSensorVoltage(torqueSensorVoltage);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setActualControllerTorqueSensorVoltage(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler maxControllerTemperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float maxControllerTemperature = (Float) msg.obj;
				controllerLiveData.setMaxControllerTemperature(maxControllerTemperature);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setMaxControllerTemperature(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler maxControllerCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int maxControllerCurrent = (Integer) msg.obj;
				controllerLiveData.setMaxControllerCurrent(maxControllerCurrent);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setMaxControllerCurrent(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler maxMotorTemperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				float maxMotorTemperature = (Float) msg.obj;
				controllerLiveData.setMaxMotorTemperature(maxMotorTemperature);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setMaxMotorTemperature(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler controllerSerialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String controllerSerial = (String) msg.obj;
				controllerData.setControllerSerialNumber(controllerSerial);
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerData.setControllerSerialNumber(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler productionDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = (Date) msg.obj;
				controllerData.setProductionDate(simpleDateFormat.format(date));
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerData.setProductionDate(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler limitsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommandManager.ControllerGroup6C controllerGroup6C = (CommandManager.ControllerGroup6C) msg.obj;
				if (controllerGroup6C != null) {
					controllerLiveData.setBikeSpeedLimit(controllerGroup6C.bikeSpeedLimit);
					controllerLiveData.setBikeBoostSpeedLimit(controllerGroup6C.bikeBoostSpeedLimit);
					controllerData.setTemperatureProtectionLimit(controllerGroup6C.temperatureProtectionLimit);
					controllerData.setPowerLimit(controllerGroup6C.powerLimit);
				}
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerLiveData.setBikeSpeedLimit(null);
				controllerLiveData.setBikeBoostSpeedLimit(null);
				controllerData.setTemperatureProtectionLimit(null);
				controllerData.setPowerLimit(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler staticCurrentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommandManager.ControllerGroup6D controllerGroup6D = (CommandManager.ControllerGroup6D) msg.obj;
				if (controllerGroup6D != null) {
					controllerData.setUpperLimitStaticCurrent((float) controllerGroup6D.upperLimitStaticCurrent.intValue());
					controllerData.setLowerLimitStaticCurrent((float) controllerGroup6D.lowerLimitStaticCurrent.intValue());
				}
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerData.setUpperLimitStaticCurrent(null);
				controllerData.setLowerLimitStaticCurrent(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler motorParametersHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommandManager.ControllerGroup75 controllerGroup75 = (CommandManager.ControllerGroup75) msg.obj;
				if (controllerGroup75 != null) {
					controllerData.setMotorInputCurrentLimit((float) controllerGroup75.motorInputCurrentLimit.intValue());
					controllerData.setMotorOutputCurrentLimit((float) controllerGroup75.motorOutputCurrentLimit.intValue());
					controllerData.setMotorPhaseAngle(controllerGroup75.motorPhaseAngle);
					controllerData.setMotorMagnetsQuantity(controllerGroup75.motorMagnetsQuantity);
				}
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerData.setMotorInputCurrentLimit(null);
				controllerData.setMotorOutputCurrentLimit(null);
				controllerData.setMotorPhaseAngle(null);
				controllerData.setMotorMagnetsQuantity(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler wheelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommandManager.ControllerGroup6E controllerGroup6E = (CommandManager.ControllerGroup6E) msg.obj;
				if (controllerGroup6E != null) {
					controllerData.setWheelCircumference(controllerGroup6E.wheelCircumference);
					controllerLiveData.setStartSpeedAssistance(controllerGroup6E.startSpeedAssistance);
				}
				executeNextCommand();
				break;
			case 3:
			case 4:
				get().onConnectionProblem();
				break;
			case 10:
				controllerData.setWheelCircumference(null);
				controllerLiveData.setStartSpeedAssistance(null);
				executeNextCommand();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler genericRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 5:
			case 6:
				executeNextCommand();
				break;
			}
		}
	};

	private final Handler eventsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final String eventString = (String) msg.obj;
				HashSet<String> eventsSet = new HashSet<>(Arrays.asList(eventString.split(" ")));
				if(eventsSet.contains("stopped")) {
					requestEvents(DataLoggerLogic.this);
					startLog = true;
				} else {
					startLog = false;
					if (!barcodeBuffer.isEmpty()) {
						int i = 0;
						byte[] barcodeBufferToSend = new byte[barcodeBuffer.size()];
						for (Byte b : barcodeBuffer) {
							barcodeBufferToSend[i++] = b.byteValue();
						}
						saveEvents(barcodeBufferToSend, commandManager.getBarcodeMapAsByteArray());
						barcodeBuffer.clear();
					}
					sendRealTimeData();
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				requestEvents(DataLoggerLogic.this);
				break;
			}
		}
	};

	private final Handler boardStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				byte[] byteValues = (byte[]) msg.obj;
				notificationData.clear();
				BoardStatusRegisterEntity entity = saveBoardStatusRegisterData(boardStatus, boardStatus.getUnixTimestamp(), byteValues);
				setLatestBoardStatusRegisterEntity(entity);
				notificationData.put("boardStatusRegister", entity);
				notifyObservers(notificationData);
				executeNextCommand();
				break;
			case 3:
			case 4:
				onConnectionProblem();
				break;
			case 5:
			case 10:
				executeNextCommand();
				break;
			}
		}
	};

	/**
	 * Sginleton, istantiates manually the only instance.
	 * @return the instance of the retrieved object
	 */
	public static DataLoggerLogic get() {
		if (instance == null) {
			instance = new DataLoggerLogic();
		}
		return instance;
	}

	public static void clear() {
		if (threadLooper != null) {
			threadLooper.quit();
		}
		instance = get();
		instance.initialize();
	}

	public boolean bikeHasController() {
		return bikeHasController;
	}

	/**
	 * Remove the unavailable cellvoltage tags from the array.
	 *
	 * @param cellVoltageArray the array of Float cell voltages
	 * @return the array of Float cell voltages without unavailable tags
	 */
	public static Float[] clean(Float[] cellVoltageArray) {
		int j = cellVoltageArray.length;
		for (int i = 0; i < cellVoltageArray.length; ++i) {
			if (cellVoltageArray[i] == null) {
				j = i;
				break;
			}
		}
		if (j == cellVoltageArray.length) {
			if (cellVoltageArray[10] == 0) {
				j = 10;
			} else if (cellVoltageArray[13] == 0) {
				j = 13;
			}
		}
		return Arrays.copyOfRange(cellVoltageArray, 0, j);
	}

	public boolean checkFirstBikeConnection() {
		if (UserSingleton.get().getCurrentBike() != null) {
			List<String> commandList = diagnosticDao.getCommandList(UserSingleton.get().getCurrentBike().getBikeSerial());
			if (commandList != null) {
				return !commandList.isEmpty();
			}
		}
		return false;
	}

	/**
	 * Resets the diagnostic state, restores the stored current history and starts the cyclic data collection.
	 */
	public void doCyclicalOperation() {
		// Take the battery model data from the current bike
		if (UserSingleton.get().getCurrentBike() != null) {
			batteryModel = UserSingleton.get().getCurrentBike().getBatteryModelDataEntity();
		}
		ApplicationSingleton.getApplication().resetDiagnosticDataEntity();
		AutonomyManager.getInstance().resetInstance();
		AssistLevelManager.getInstance().resetInstance();
		StateOfChargeManager.getInstance().resetInstance();
		// Array of current measures for runtime to empty calculation.
		currentHistory = new ArrayList<>(60);

		if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
			String json = preferences.getString(AppHelpers.newBuilderFrom("currentArray").append(UserSingleton.get()
			.getCurrentBike().getBikeSerial()).toString(), null);
			if (json != null) {
				currentHistory = (List<Double>) AppHelpers.parseJson(json, ArrayList.class);
			}
		}
		currentIndex = currentHistory.size();
		runTimeToEmpty = 0;
		new Handler(Looper.getMainLooper()).postDelayed(new DataLoggerRunnable(this), 3333);
		startScheduler();
	}

	// Converts a list of floats to a list of their string forms
	public List<String> fromArrayListToStringSet(List<Float> diagnosticCurrent) {
		List<String> floatToStringMap = new ArrayList<>();

		for (Float value : diagnosticCurrent) {
			floatToStringMap.add(String.valueOf(value));
		}
		return floatToStringMap;
	}

	public LogEventEntity fromLogEventToServerLog (NewLogEvent eventlogs) {
		LogEventEntity support = new LogEventEntity();
		support.setaSoc(eventlogs.getAbsoluteStateOfCharge());
		support.setCellWorstCase(eventlogs.getCellWorstCase());
		support.setrSoc(eventlogs.getRelativeStateOfCharge());
		support.setSerial(UserSingleton.get().getCurrentBike().getBikeSerial());
		support.setTemp1(eventlogs.getTemperature1());
		support.setTemp2(eventlogs.getTemperature2());
		support.setTimestamp(eventlogs.getDate());
		support.setType(eventlogs.getType());
		support.setVoltage(eventlogs.getVoltage());
		support.setBarcode(eventlogs.getmBarcode());
		support.setSequenceNumber(eventlogs.getSequenceNumber());
		return support;
	}

	public NewLogEvent fromOldLogToNew (LogEvent oldLog) {
		NewLogEvent support = new NewLogEvent();
		support.setAbsoluteStateOfCharge(oldLog.getAbsoluteStateOfCharge());
		support.setCellWorstCase(oldLog.getCellWorstCase());
		support.setRelativeStateOfCharge(oldLog.getRelativeStateOfCharge());
		support.setTemperature1(oldLog.getTemperature1());
		support.setTemperature2(oldLog.getTemperature2());
		support.setDate(oldLog.getDate());
		support.setType(oldLog.getType());
		support.setVoltage(oldLog.getVoltage());
		support.setmBarcode("UNKNOWN");
		support.setSequenceNumber(0);
		return support;
	}

	/**
	 * Convert a Set of String in a List of Float
	 *
	 * @param stringSet the set of strings
	 * @return a List of Float corresponding to a set
	 */
	public List<Float> fromStringSetToArrayList(Set<String> stringSet) {
		List<Float> floatList = new ArrayList<>(60);
		List<String> list = new ArrayList<>(stringSet);
		for (String str : list) {
			floatList.add(Float.parseFloat(str));
		}
		return floatList;
	}

	Date getClockOnBoard() {
		return clockOnBoard;
	}

	public Activity getCaller() {
		return this.caller;
	}

	public CommandManager getCmdManager() {
		return this.commandManager;
	}

	public void getCommandList() {
		this.commandManager.getCommands(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					commandList = (List<String>) msg.obj;
					if (commandList.contains("60")) {
						requestControllerCommandList(DataLoggerLogic.this);
					} else {
						bikeHasController = false;
						storeCommandList(DataLoggerLogic.this);
					}
					break;
				case 3:
				case 4:
					onConnectionProblem();
					break;
				}
			}
		});
	}

	public void getCommandListForRegister(@NotNull CommandListForRegisterListener listener, boolean isBikeEnabled) {
		this.commandManager.getCommands(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					commandList = (List<String>) msg.obj;
					if (commandList.contains("60")) {
						requestCommandListForRegister(DataLoggerLogic.this, listener, isBikeEnabled);
					} else {
						listener.onCommandListReceived(isBikeEnabled);
						bikeHasController = false;
					}
					break;
				case 3:
				case 4:
					onConnectionProblem();
					break;
				}
			}
		});
	}

	public void getCommandListFromDB() {
		if (UserSingleton.get().getCurrentBike() == null || AppHelpers.getCurrentBikeSerial() == null) {
			return;
		}
		commandList = diagnosticDao.getCommandList(UserSingleton.get().getCurrentBike().getBikeSerial());
		if (commandList != null) {
			commandList.add("f8");
			commandList.add("f9");
			commandList.add("46");
			commandList.add("47");
			commandList.add("48");
			commandList.add("49");
			commandList.add("4a");
			commandList.add("4b");

			commandManager.setCommandList(commandList);
			bikeHasController = commandList.contains("61");
			if (commandList.contains("1A") || commandList.contains("1a")) {
				int scaleFactor = diagnosticDao.getScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial());
				if (scaleFactor != 0) {
					DataConversionHelper.setScaleFactor(scaleFactor);
				} else {
					this.commandManager.getFullScaleParameterAndLog(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:
								int scaleFactor = (Integer) msg.obj;
								DataConversionHelper.setScaleFactor(scaleFactor);
								if (UserSingleton.get().getCurrentBike() != null) {
									diagnosticDao.insertScaleFactor(UserSingleton.get()
											.getCurrentBike().getBikeSerial(), scaleFactor);
								}
								break;
							case 3:
							case 4:
								onConnectionProblem();
								break;
							case 5:
							case 6:
								if (UserSingleton.get().getCurrentBike() != null) {
									diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), 0);
								}
								break;
							}
						}
					}, initialCommandLogMap);
				}
			}
		} else {
			bikeHasController = false;
		}
	}

	public ControllerLiveDataEntity getControllerLiveData() {
		return this.controllerLiveData;
	}

	public void getData() {
		commandLogMap = new HashMap<>();
		if (!initialCommandLogMap.isEmpty()) {
			this.commandLogMap.putAll(initialCommandLogMap);
			initialCommandLogMap.clear();
		}
		TalnoriaLogger.logDebug("DataLoggerLogic", "Get bluetooth data");
		if (bikeConnection.isBleConnection()) {
			List<String> blackListCommand = null;
			if (checkFirstBikeConnection()) {
				blackListCommand = diagnosticDao.getCommandList(UserSingleton.get().getCurrentBike().getBikeSerial());
			}
			bleCommandChain = BleCommandChain.getInstance(bikeConnection, bikeConnection.getBleService(),
					controllerData, liveData, graphData, batteryModel, controllerLiveData,
					boardStatus, get(), currentHistory, blackListCommand, commandLogMap, trackerNotificationListener);
			bleCommandChain.processNextCommand();
		} else {
			commandChain = new CommandChain(
					commandManager,
					commandHandlers,
					executionCount,
					commandLogMap,
					false
			);
			((Command)commandChain.getCommandQueue().poll()).execute();
		}
	}

	public void getDiagnosticDataFromServer() {
		StringBuilder builder = new StringBuilder();
		builder.append(application.getDiagnosticServerPath());
		String url = AppHelpers.appendPath(application, "batteryDiagnosticData", builder);

		JSONObject additionalParams = new JSONObject();
		if (UserSingleton.get().getCurrentBike() != null) {
			try {
				additionalParams.put("bikeId", UserSingleton.get().getCurrentBike().getBikeSerial());
			} catch (JSONException exception) {
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
			VolleyRestHelper.getInstance().sendVolleyRequest(
					ApplicationSingleton.getApplication().getContext(),
					"GET",
					url,
					additionalParams,
					true,
					AppHelpers.getApiKey(),
					AppHelpers.getUserId(),
					AppHelpers.getCurrentBikeSerial(),
					BaseLogic.socialRequestPriorityHigh,
					ConnectionHelper.isConnected(application),
					new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								Object data = msg.obj;
								if (data == null) {
									return;
								}
								String dataStr = String.valueOf(data);
								if (dataStr.equals(String.valueOf(500))) {
									AppHelpers.sendIntMessage(500, diagnosticDataHandler, 0);
								} else if (dataStr.equals(String.valueOf(503)) || dataStr.equals(String.valueOf(502))) {
									AppHelpers.sendIntMessage(503, diagnosticDataHandler, 0);
								} else if (!((dataStr.equals(String.valueOf(404))) ||
										(dataStr.equals(String.valueOf(401))) ||  (dataStr.equals(String.valueOf(405))))) {
									diagnosticDataHandler.obtainMessage(0, dataStr).sendToTarget();
								}
							}
						}
					}
			);
		} else {
			AppHelpers.sendIntMessage(503, diagnosticDataHandler, 0);
		}
	}

	public BoardStatusRegisterEntity getLatestBoardStatusRegisterEntity() {
		return latestBoardStatus;
	}

	public LiveDataEntity getLiveDataEntity() {
		return this.liveData;
	}

	public MainPageActivity getMainActivity(){
		return mainActivity;
	}

	public HomeCockpitFragment getNavigationFragment() {
		return navigationFragment;
	}

	boolean isForcedKill() {
		return forcedKill;
	}

	boolean isRunning() {
		return running;
	}

	public boolean isBikeHasBms() {
		return bikeHasBms;
	}

	public boolean isExecutingCommandChain() {
		return bleCommandChain != null && bleCommandChain.isExecuting();
	}

	void quitLoopers() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Looper.myLooper().quit();
		}
		if (threadLooper != null) {
			threadLooper.quit();
		}
	}

	public void killScheduler() {
		if (commandThread != null) {
			commandThread.interrupt();
		}
		if (delayHandler != null) {
			delayHandler.removeCallbacks(delayRunnable);
		}
		synchronized (this) {
			if (DataLoggerLogic.scheduler != null) {
				DataLoggerLogic.scheduler.shutdownNow();
				DataLoggerLogic.scheduler = null;
			}
		}
	}

	public void killSchedulerForcedByUser() {
		this.forcedKill = true;
		killScheduler();
	}

	@Override
	public void notifyObservers(final Object arg) {
		new Handler(mainLooper).post(new Runnable() {
			@Override
			public void run() {
				if (observers == null || observers.isEmpty()) {
					return;
				}
				for (Observer observer : observers) {
					if (observer != null) {
						observer.update(DataLoggerLogic.this, arg);
					}
				}
			}
		});
	}

	public void onConnectionProblem() {
		// Reset number of execution
		executionCount = 0;
		this.batteryModel = new BatteryModelDataEntity();
		this.commandChain = null;
		// Reset cellvoltage array and unsend diagnosticdata sent status
		Arrays.fill(cellVoltages, null);
		DiagnosticDataPreferences.get().setDiagnosticDataSent(false);
		if (!this.forcedKill && BTConnectionManager.getBtState() != 10
				&& BTConnectionManager.getBtState() != 13 && BTConnectionManager.getBtState() != 11) {
			notificationData.clear();
			notificationData.put("connected", false);
			notifyObservers(notificationData);
			killScheduler();
			quitLoopers();
			bikeConnection.closeConnectionAndSendToServer(false);
			AutonomyManager.getInstance().resetInstance();
			AssistLevelManager.getInstance().resetInstance();
			StateOfChargeManager.getInstance().resetInstance();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showConnectionError(DataLoggerLogic.this);
				}
			});
		}
	}

	/**
	 * Send pending events contained in database if present.
	 */
	static void sendPendingEvents(DataLoggerLogic instance) {
		try {
			if (UserSingleton.get().getCurrentBike() == null || UserSingleton.get().getCurrentBike().getBikeSerial() == null) {
				return;
			}
			if (instance.pendingLogId != null && !instance.pendingLogId.isEmpty()) {
				return;
			}
			String[] pendingEvent = instance.logDao.getNewEvents(UserSingleton.get().getCurrentBike().getBikeSerial());
			if (pendingEvent.length != 0 && !"".equals(pendingEvent[1])) {
				JSONObject jsonLog = new JSONObject(pendingEvent[1]);
				instance.retryCounter = Integer.valueOf(pendingEvent[2]);
				if (instance.retryCounter != 0) {
					JSONObject jsonEvents = jsonLog.getJSONObject("events");
					jsonEvents.put("retry", true);
				}
				instance.pendingLogId = pendingEvent[0];
				instance.sendLogToServer(jsonLog);
			} else {
				TalnoriaLogger.logInfo("DataLoggerLogic", "Nessun Log nel DB");
			}
		} catch (JSONException exception) {
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}

	static void restartCommandThread(DataLoggerLogic instance) {
		instance.forcedKill = false;
		instance.commandThread = null;
		if (threadLooper != null) {
			threadLooper.quit();
		}
		instance.commandThread = instance.new BluetoothCommandThread();
		instance.commandThread.start();
	}

	void saveEvents(byte[] eventArray, byte[] barcodeMapArray) {
		if (UserSingleton.get().getCurrentBike() == null || AppHelpers.getCurrentBikeSerial() == null) {
			return;
		}
		try {
			JSONObject eventsJson = conversionHelper.getEventsJsonToSend(
					eventArray,
					barcodeMapArray,
					UserSingleton.get().getCurrentBike().getBikeSerial(),
					bikePlus
			);
			this.logDao.insertNewLog(eventsJson, UserSingleton.get().getCurrentBike().getBikeSerial());
		} catch (JSONException exception) {
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}

	void sendRealTimeData() {
		if (UserSingleton.get().getCurrentBike() == null || AppHelpers.getCurrentBikeSerial() == null) {
			return;
		}
		if (bikeHasController() && controllerLiveData.getActualPedalSpeed() != null && controllerLiveData.getActualControllerTorqueSensorVoltage() != null){
			CaloriesManager.get().reportNewTorqueValues(
					graphData.getVoltage(),
					graphData.getCurrent(),
					DataConversionHelper.fromRadSToRPM(controllerLiveData.getActualPedalSpeed()),
					controllerLiveData.getActualControllerTorqueSensorVoltage()
			);
		} else if (isBikeHasBms() && graphData.getVoltage() != null && graphData.getCurrent() != null) {
			CaloriesManager.get().reportNewNonTorqueValues(graphData.getVoltage(), graphData.getCurrent());
		}
		// Send data to server
		if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
			JSONObject rtData = new JSONObject();
			try {
				if (UserSingleton.get().getCurrentBike() != null) {
					rtData.put("bikeId", (UserSingleton.get().getCurrentBike().getBikeSerial()));
				}
				rtData.put("position", this.createPositionJson());
				rtData.put("timestamp", controllerLiveData.getUnixTimestamp());
				addLiveData(rtData);
				addControllerData(rtData, UserSingleton.get().getCurrentBike().getBikeSerial());
				if (boardStatus != null && boardStatus.isImplemented()) {
					JSONObject boardJson = new JSONObject();
					JSONObject boardStatusRegisterJSON = new JSONObject();
					boardStatusRegisterJSON.put("SBB", boardStatus.getSBB());
					boardStatusRegisterJSON.put("SBC", boardStatus.getSBC());
					boardStatusRegisterJSON.put("SME", boardStatus.getSME());
					boardStatusRegisterJSON.put("SMF", boardStatus.getSMF());
					boardStatusRegisterJSON.put("SBL", boardStatus.getSBL());
					boardStatusRegisterJSON.put("SPP", boardStatus.getSPP());
					boardStatusRegisterJSON.put("SPS", boardStatus.getSPS());
					boardStatusRegisterJSON.put("SAC", boardStatus.getSAC());
					boardStatusRegisterJSON.put("SGP", boardStatus.getSGP());
					boardStatusRegisterJSON.put("SGS", boardStatus.getSGS());
					boardJson.put("boardStatusRegister", boardStatusRegisterJSON);
					boardJson.put("lastUpdateTime", boardStatus.getUnixTimestamp());
					rtData.put("board", boardJson);
				}
			} catch (JSONException exception) {
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
			String username = AppHelpers.getUserId();
			StringBuilder builder = new StringBuilder();
			builder.append(this.application.getDiagnosticServerPath());
			String urlString = AppHelpers.appendPath(application, "saveRealTimeData", builder);
			VolleyRestHelper.getInstance().sendVolleyRequest(
					ApplicationSingleton.getApplication().getContext(),
					"POST",
					urlString,
					rtData,
					true,
					AppHelpers.getApiKey(),
					username,
					username,
					BaseLogic.socialRequestPriorityHigh,
					ConnectionHelper.isConnected(application),
					this.realTimeSaveHandler
			);
			BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(UserSingleton.get().getCurrentBike().getBtName(), commandLogMap);
			if (!bikeConnection.isBleConnection()) {
				quitLoopers();
				this.executeNextCommand();
			}
		} else if (!bikeConnection.isBleConnection()) {
			quitLoopers();
			this.executeNextCommand();
		}
	}

	public void removeCommandFromList(String[] commands) {
		if (this.commandList != null) {
			for (String command : commands) {
				diagnosticDao.removeCommand(command, UserSingleton.get().getCurrentBike().getBikeSerial());
				this.commandList.remove(command);
			}
			commandManager.setCommandList(this.commandList);
		}
	}

	void setBikePlus(boolean bikePlus) {
		DataLoggerLogic.bikePlus = bikePlus;
	}

	public void setBikeHasBms(boolean hasBms) {
		bikeHasBms = hasBms;
	}

	public void setBikeHasController(boolean hasController) {
		bikeHasController = hasController;
	}

	public void setBoardStatusRegisterEntity(BoardStatusRegisterEntity boardStatusRegisterEntity) {
		this.boardStatus = boardStatusRegisterEntity;
	}

	public void setCaller(Activity caller) {
		this.caller = caller;
	}

	public void setClockOnBoard(Date clockOnBoard) {
		DataLoggerLogic.clockOnBoard = clockOnBoard;
	}

	public void setCmdManager(CommandManager cmdManager) {
		this.commandManager = cmdManager;
	}

	/**
	 * Stores the latest board status register and warns the user when the battery state gets worse.
	 */
	public void setLatestBoardStatusRegisterEntity(BoardStatusRegisterEntity entity) {
		try {
			if (BaseActivity.currentActivity != null && !BaseActivity.currentActivity.isFinishing()) {
				if (latestBoardStatus != null && entity != null) {
					if (latestBoardStatus.getSPS() == 0 && entity.getSPS() == 2) {
						ErrorDialog.newInstance(R.string.alert_battery_low,
								BaseActivity.currentActivity.getString(R.string.alert_title_warning),
								dialog -> {})
								.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(),
								ErrorDialog.TAG);
					} else if (latestBoardStatus.getSPS() == 2 && entity.getSPS() == 3) {
						ErrorDialog.newInstance(R.string.alert_battery_very_low,
								BaseActivity.currentActivity.getString(R.string.alert_title_warning),
								dialog -> {})
								.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(),
								ErrorDialog.TAG);
					} else if (latestBoardStatus.getSPS() == 3 && entity.getSPS() == 1) {
						ErrorDialog.newInstance(R.string.alert_battery_out_of_charge,
								BaseActivity.currentActivity.getString(R.string.alert_title_warning),
								dialog -> {})
								.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(),
								ErrorDialog.TAG);
					}
				} else if (latestBoardStatus == null && entity != null) {
					if (entity.getSPS() == 3) {
						ErrorDialog.newInstance(R.string.alert_battery_very_low,
								BaseActivity.currentActivity.getString(R.string.alert_title_warning),
								dialog -> {})
								.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(),
								ErrorDialog.TAG);
					} else if (entity.getSPS() == 1) {
						ErrorDialog.newInstance(R.string.alert_battery_out_of_charge,
								BaseActivity.currentActivity.getString(R.string.alert_title_warning),
								dialog -> {})
								.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(),
								ErrorDialog.TAG);
					}
				}
			}
		} catch (Exception exception) {
			FirebaseCrashlytics.getInstance().recordException(exception);
		} finally {
			latestBoardStatus = entity;
		}
	}

	public void setmBatteryModelDataEntity(BatteryModelDataEntity mBatteryModel) {
		this.batteryModel = mBatteryModel;
	}

	public void setNavigationFragment(HomeCockpitFragment fragment) {
		navigationFragment = fragment;
		this.attach(fragment);
	}

	public void setTrackerNotificationListener(TrackerNotificationListener listener) {
		trackerNotificationListener = listener;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Fills the board status register entity with the raw register bytes and the given timestamp.
	 */
	public BoardStatusRegisterEntity saveBoardStatusRegisterData(BoardStatusRegisterEntity boardStatus, long unixTimestamp, byte[] byteValues) {
		boardStatus.setImplemented(true);
		boardStatus.setSBB(byteValues[0]);
		boardStatus.setSBC(byteValues[1]);
		boardStatus.setSME(byteValues[2]);
		boardStatus.setSMF(byteValues[3]);
		boardStatus.setSBL(byteValues[4]);
		boardStatus.setSPP(byteValues[5]);
		boardStatus.setSPS(byteValues[6]);
		boardStatus.setSAC(byteValues[7]);
		boardStatus.setSGP(byteValues[8]);
		boardStatus.setSGS(byteValues[9]);
		boardStatus.setUnixTimestamp(unixTimestamp);
		return boardStatus;
	}

	private void addControllerData(JSONObject rtData, String bikeId) throws JSONException {
		// Controller static data are sent only on the first cycle
		if (bikeHasController() && ((BikeConnectionLogic.getInstance().isBleConnection() && bleCommandChain != null
				&& bleCommandChain.getPollCount() == 0) || (!BikeConnectionLogic.getInstance().isBleConnection() && executionCount == 0))) {
			if (controllerData.getControllerSerialNumber() == null || "".equals(controllerData.getControllerSerialNumber())) {
				controllerData.setControllerSerialNumber(bikeId);
			}
			String controllerDataString = new Gson().toJson(controllerData, ControllerData.class);
			JSONObject controllerDataJSON = new JSONObject(controllerDataString);
			if (controllerDataJSON.length() != 0) {
				rtData.put("controllerStaticData", controllerDataJSON);
			}
		}
		// Controller data
		if (bikeHasController()) {
			JSONObject controllerDataJSON = new JSONObject();
			if (controllerLiveData.getControllerActualTemperature() != null) {
				controllerDataJSON.put("controllerTemperature", controllerLiveData.getControllerActualTemperature());
			}
			if (controllerLiveData.getControllerActualSpeed() != null) {
				controllerDataJSON.put("controllerSpeed", controllerLiveData.getControllerActualSpeed());
			}
			if (controllerLiveData.getMotorActualInputCurrent() != null) {
				controllerDataJSON.put("motorInputCurrent", controllerLiveData.getMotorActualInputCurrent());
			}
			if (controllerLiveData.getActualControllerTorqueSensorVoltage() != null) {
				controllerDataJSON.put("torqueSensorVoltage", controllerLiveData.getActualControllerTorqueSensorVoltage());
			}
			if (controllerLiveData.getControllerActualAssistLevel() != null) {
				controllerDataJSON.put("currentControllerAssistLevel", controllerLiveData.getControllerActualAssistLevel());
			}
			if (controllerLiveData.getMaxControllerTemperature() != null) {
				controllerDataJSON.put("maxControllerTemperature", controllerLiveData.getMaxControllerTemperature());
			}
			if (controllerLiveData.getMaxControllerCurrent() != null) {
				controllerDataJSON.put("peakCurrent", controllerLiveData.getMaxControllerCurrent());
			}
			if (controllerLiveData.getMaxMotorTemperature() != null) {
				controllerDataJSON.put("maxMotorTemperature", controllerLiveData.getMaxMotorTemperature());
			}
			if (controllerLiveData.getActualPedalSpeed() != null) {
				controllerDataJSON.put("pedalSpeed", controllerLiveData.getActualPedalSpeed());
			}
			if (controllerLiveData.getTotalDistance() != null) {
				controllerDataJSON.put("totalControllerDistance", controllerLiveData.getTotalDistance());
			}
			if (controllerLiveData.getActualMotorInputVoltage() != null) {
				controllerDataJSON.put("motorInputVoltage", controllerLiveData.getActualMotorInputVoltage());
			}
			if (controllerLiveData.getActualMotorTemperature() != null) {
				controllerDataJSON.put("actualMotorTemperature", controllerLiveData.getActualMotorTemperature());
			}
			if (controllerLiveData.getBikeSpeedLimit() != null) {
				controllerDataJSON.put("bikeSpeedLimit", controllerLiveData.getBikeSpeedLimit());
			}
			if (controllerLiveData.getBikeBoostSpeedLimit() != null) {
				controllerDataJSON.put("bikeBoostSpeedLimit", controllerLiveData.getBikeBoostSpeedLimit());
			}
			if (controllerLiveData.getStartSpeedAssistance() != null) {
				controllerDataJSON.put("startSpeedAssistance", controllerLiveData.getStartSpeedAssistance());
			}
			if (controllerData.getControllerSerialNumber() != null && !("".equals(controllerData.getControllerSerialNumber()))) {
				controllerDataJSON.put("controllerSerialNumber", controllerData.getControllerSerialNumber());
			} else {
				controllerDataJSON.put("controllerSerialNumber", bikeId);
			}
			if (controllerLiveData.getRemainingRangeInSupportMode() != null) {
				controllerDataJSON.put("remainingDistance", controllerLiveData.getRemainingRangeInSupportMode());
			}
			rtData.put("controllerData", controllerDataJSON);
		}
	}

	private void addLiveData(JSONObject rtData) throws JSONException {
		// Live data
		if(bikeHasBms) {
			JSONObject liveDataJSON = new JSONObject();
			JSONObject graphDataJSON = new JSONObject();
			JSONObject batteryModelJSON = new JSONObject();
			if (this.liveData.getRemainingCapacity() != null) {
				liveDataJSON.put("currentCapacity", this.liveData.getRemainingCapacity());
			}
			if (this.liveData.getMaxCellVoltage() != null) {
				liveDataJSON.put("maxCellVoltage", this.liveData.getMaxCellVoltage());
			}
			if (this.liveData.getMaxChargeCurrent() != null) {
				liveDataJSON.put("maxChargeCurrent", this.liveData.getMaxChargeCurrent());
			}
			if (this.liveData.getMaxCurrentRegistered() != null) {
				liveDataJSON.put("maxCurrentRegistered", this.liveData.getMaxCurrentRegistered());
			}
			if (this.liveData.getMaxDischargeCurrent() != null) {
				liveDataJSON.put("maxDischargeCurrent", this.liveData.getMaxDischargeCurrent());
			}
			if (this.liveData.getMaxPackVoltage() != null) {
				liveDataJSON.put("maxPackVoltage", this.liveData.getMaxPackVoltage());
			}
			if (this.liveData.getPackVoltage() != null) {
				liveDataJSON.put("packVoltage", this.liveData.getPackVoltage());
			}
			if (this.liveData.getMaxTemperature() != null) {
				liveDataJSON.put("packTemperature", this.liveData.getMaxTemperature());
			}
			if (this.liveData.getPackCurrent() != null) {
				liveDataJSON.put("packCurrent", this.liveData.getPackCurrent());
			}
			if(this.liveData.getRelSOC() != null) {
				liveDataJSON.put("soc", this.liveData.getRelSOC());
			}
			if (AutonomyManager.getInstance().getRuntimeToEmpty() != null && AutonomyManager.getInstance().getRuntimeToEmpty() != 0) {
				liveDataJSON.put("autonomyCalc", AutonomyManager.getInstance().getRuntimeToEmpty());
			}

			if(this.liveData.getStateOfHealth() != null && this.liveData.getStateOfHealth() != -1) {
				liveDataJSON.put("soh", this.liveData.getStateOfHealth());
			}
			if (this.graphData.getVoltage() != null) {
				graphDataJSON.put("voltage", this.graphData.getVoltage());
			}
			if (this.graphData.getCurrent() != null) {
				graphDataJSON.put("current", this.graphData.getCurrent());
			}

			// Work on a copy of the battery model data
			BatteryModelDataEntity batteryModel = new BatteryModelDataEntity();
			try {
				batteryModel = this.batteryModel.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			batterySerial = "";
			boolean sendData = true;

			if(batteryModel.isBatterySerialHandled() && batteryModel.getRawBatterySerial()!=null){
				byte[] rawBatterytSerial = batteryModel.getRawBatterySerial();
				boolean batteryArrayNull = true;

				for (byte b : rawBatterytSerial) {
					if (b != (byte) 0) {
						batteryArrayNull = false;
						break;
					}
				}
				if (!batteryArrayNull) {
					List<String> barcodeList = batteryModel.getBarcodeMap();
					byte[] revertbotel = batteryModel.getRawBatterySerial().clone();
					ArrayUtils.reverse(revertbotel);

					batterySerial = "";

					if(barcodeList!=null && !barcodeList.isEmpty() && barcodeList.size() >= 1 && barcodeList.size() <= 5) {
						if (revertbotel[1] == (byte) 255 && revertbotel[2] == (byte) 255 && revertbotel[3] == (byte) 255) {
							if(revertbotel[0] >= 1 && revertbotel[0] <= 5){
								batterySerial = barcodeList.get(revertbotel[0] - 1);
								rtData.put("batterySerialNumber", batterySerial.replaceAll("\\u0000", ""));
							}
						} else if(revertbotel.length==4) {
							ByteBuffer bb = ByteBuffer.wrap(revertbotel);
							batterySerial = Integer.toString(bb.getInt());
							rtData.put("batterySerialNumber", batterySerial);
						}
					} else {
						if (batteryModel.getBarcodeFirstByte() != null && batteryModel.getBarcodeFirstByte().intValue() == 0x00 && revertbotel[1] == (byte) 255 && revertbotel[2] == (byte) 255 && revertbotel[3] == (byte) 255 && revertbotel[0] == (byte) 0) {
							batterySerial="";
						} else {
							if(revertbotel.length==4) {
								ByteBuffer bb = ByteBuffer.wrap(revertbotel);
								batterySerial = Integer.toString(bb.getInt());
								rtData.put("batterySerialNumber", batterySerial);
							}
						}
					}
				}
			}

			String sentBatterySerialNumber = DiagnosticDataPreferences.get().getBatterySerialNumber();
			if(!"".equals(batterySerial) && batterySerial.equals(sentBatterySerialNumber)) {
				sendData = false;
			} else if(!DiagnosticDataPreferences.get().getDiagnosticDataSent()){
				batteryModelJSON.put("batterymodel", batteryModel.getBatteryModel());
				batteryModelJSON.put("batterymanufacturer", batteryModel.getBatteryManufacturer());
				batteryModelJSON.put("batterymanufacturerdate", batteryModel.getManufacturerDate());
				batteryModelJSON.put("chemistry", batteryModel.getDeviceChemistry());
				if(batteryModel.getDesignCapacity() != 0) {
					batteryModelJSON.put("designcapacity", batteryModel.getDesignCapacity());
				}
				if(batteryModel.getDesignVoltage() != 0) {
					batteryModelJSON.put("designvoltage", batteryModel.getDesignVoltage());
				}
				rtData.put("batteryModelData", batteryModelJSON);
			}

			if(batteryModel.getFirmwareVersion()!=null){
				rtData.put("fwVersion", batteryModel.getFirmwareVersion());
			}

			//Current bikeId
			if(UserSingleton.get().getCurrentBike().getId() != null) {
				rtData.put("bikeId", UserSingleton.get().getCurrentBike().getId());
			}

			Integer numberOfCells = ApplicationSingleton.getApplication().getDiagnosticDataEntity().getNumberOfCells();
			Float[] cleaned = null;
			if (this.graphData.getCellVoltage() != null) {
				if(!sendData && numberOfCells!=null && numberOfCells!=0) {
					cleaned = FormatUtils.cleanCellVoltageArray(bikeConnection, this.graphData.getCellVoltage(), numberOfCells);
				} else {
					cleaned = FormatUtils.cleanCellVoltageArray(bikeConnection, this.graphData.getCellVoltage(), null);
				}
			}
			Arrays.fill(cellVoltages, null);
			if (cleaned != null) {
				graphDataJSON.put("cellVoltage", new JSONArray(Arrays.toString(cleaned)));
			}

			rtData.put("liveData", liveDataJSON);
			rtData.put("graphData", graphDataJSON);

			if (this.graphData.getSafetyStatus() != null) {
				rtData.put("safetyStatus", new JSONArray(Arrays.toString(this.graphData.getSafetyStatus())));
			}
			if (this.graphData.getPermanentDisableStatus() != null) {
				rtData.put("permanentDisableStatus", new JSONArray(Arrays.toString(this.graphData.getPermanentDisableStatus())));
			}
		}
	}

	/**
	 * Returns the stored position if it is still valid, otherwise null.
	 */
	private JSONObject createPositionJson() {
		Gson gson = new Gson();
		String json = SharedPreferenceManager.get().getString("GPS_POSITION", "");
		GpsPosition position = gson.fromJson(json, GpsPosition.class);
		JSONObject location = null;

		boolean valid = true;

		if (json.isEmpty() || UserSingleton.get().getCurrentBike() == null
				|| !UserSingleton.get().getCurrentBike().isPlus()
				|| !AppHelpers.getCurrentBikeSerial().equals(position.getBikeId())
				|| UserSingleton.get().getCurrentBike().isAntitheftOn()) {
			positionSent = false;
			return null;
		} else {
			Long position_timestamp = position.getTimestamp();
			Long actual_timestamp = System.currentTimeMillis();
			long threemin = 180000L;
			if (actual_timestamp - position_timestamp * 1000L >= threemin) {
				valid = false;
				SharedPreferenceManager.get().save("GPS_POSITION", "");
			}
		}

		if (valid) {
			positionSent = true;
			try {
				location = new JSONObject();
				location.put("lat", position.getLatitude());
				location.put("lon", position.getLongitude());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			positionSent = false;
			location = null;
		}
		return location;
	}

	public static boolean isStartLog() {
		return startLog;
	}

	private void sendLogToServer(JSONObject log) {
		String username = AppHelpers.getUserId();
		StringBuilder builder = new StringBuilder();
		builder.append(application.getDiagnosticServerPath());
		String url = AppHelpers.appendPath(application, "saveLogAsByteArray", builder);
		VolleyRestHelper.getInstance().sendVolleyRequest(
				ApplicationSingleton.getApplication().getContext(),
				"POST",
				url,
				log,
				true,
				AppHelpers.getApiKey(),
				username,
				username,
				BaseLogic.socialRequestPriorityHigh,
				ConnectionHelper.isConnected(application),
				this.logSaveHandler);
	}

	synchronized void updateTimestamps() {
		long unix_timestamp = (System.currentTimeMillis() - 31) / 1000;
		controllerLiveData.setUnixTimestamp(unix_timestamp);
		boardStatus.setUnixTimestamp(unix_timestamp);
	}

	static void requestControllerCommandList(DataLoggerLogic dataLogic) {
		dataLogic.commandManager.getControllerCommandList(new DataLoggerMessageHandler(dataLogic));
	}

	static void requestCommandListForRegister(DataLoggerLogic dataLogic, CommandListForRegisterListener listener, boolean isBikeEnabled) {
		dataLogic.commandManager.getControllerCommandList(new CommandListMessageHandler(dataLogic, listener, isBikeEnabled));
	}

	double average(List<Double> list) {
		// Calculate the summation of the elements in the list
		double sum = 0.0;
		for (Double currElement : list) {
			sum += currElement;
		}
		// Dividing with the size of the list
		return sum / (double) list.size();
	}

	static void showConnectionError(DataLoggerLogic instance) {
		if (BaseActivity.currentActivity != null && !BaseActivity.currentActivity.isFinishing() && !LifecycleManager.get().isAddBikeWizardActivityVisible() && !LifecycleManager.get().isChangeBatteryActivityVisible() && !ApplicationSingleton.getApplication().getSettings().isNoHWConfig()) {
			final ErrorDialog errorDialog = ErrorDialog.newInstance(
					R.string.text_bt_connection_error,
					BaseActivity.currentActivity.getString(R.string.text_bt_connection_error_title),
					new ErrorDialogDismissListener(instance)
			);
			if (BaseActivity.currentActivity instanceof BleServiceListener) {
				((BleServiceListener) BaseActivity.currentActivity).onDisconnected("");
			}
			if (!instance.errorDialogShown && !BaseActivity.currentActivity.isFinishing()) {
				errorDialog.show(((AppCompatActivity) BaseActivity.currentActivity).getSupportFragmentManager(), "TAG_BLUETOOTH_DISCONNECTED_DIALOG");
				instance.errorDialogShown = true;
			}
		}
	}

	/**
	 * Executes the next queued command or schedules the next command cycle.
	 */
	final void executeNextCommand() {
		if (commandChain != null && !commandChain.getCommandQueue().isEmpty()) {
			((Command) commandChain.getCommandQueue().poll()).execute();
		} else {
			TalnoriaLogger.logDebug("DataLoggerLogic", AppHelpers.newBuilderFrom("Number of execution: ").append(executionCount).toString());
			executionCount++;
			delayHandler = new Handler(Looper.getMainLooper());
			delayRunnable = new Runnable() {
				@Override
				public void run() {
					restartCommandThread(DataLoggerLogic.this);
				}
			};
			delayHandler.postDelayed(delayRunnable, TIME_TO_WAIT_AFTER_BLUETOOTH_CYCLE);
		}
	}

	/**
	 * Attaches the main page activity as an observer.
	 */
	public void attachMainPageActivity(MainPageActivity activity){
		mainActivity = activity;
		this.attach(activity);
	}

	/**
	 * Deletes the pending log events of the current bike.
	 * @param instance the operating source
	 */
	static void cancelPendingLog(DataLoggerLogic instance) {
		if (instance.logEvents != null) {
			instance.logEvents.clear();
		}
		if (UserSingleton.get().getCurrentBike() == null) {
			return;
		}
		instance.logDao.deleteNewLogEvent(UserSingleton.get().getCurrentBike().getBikeSerial());
		TalnoriaLogger.logDebug("DataLoggerLogic", "Cancellazione evento");
	}

	public static BleCommandChain getBleCommandChain(){
		return bleCommandChain;
	}

	static void storeCommandList(DataLoggerLogic dataLogic) {
		if (UserSingleton.get().getCurrentBike() != null) {
			for (String str : dataLogic.commandList) {
				dataLogic.diagnosticDao.addCommand(
						str.toLowerCase(Locale.getDefault()),
						UserSingleton.get().getCurrentBike().getBikeSerial()
				);
			}
			if (dataLogic.commandList.contains("1A") || dataLogic.commandList.contains("1a")) {
				dataLogic.commandManager.getFullScaleParameterAndLog(
						new ScaleFactorMessageHandler(dataLogic),
						dataLogic.initialCommandLogMap
				);
			}
		}
	}

	void startScheduler() {
		boolean schedulerStopped = (DataLoggerLogic.scheduler == null || DataLoggerLogic.scheduler.isShutdown() || DataLoggerLogic
				.scheduler.isTerminated());
		if (!schedulerStopped) {
			return;
		}

		synchronized (this) {
			if (DataLoggerLogic.scheduler == null) {
				DataLoggerLogic.scheduler = Executors.newScheduledThreadPool(3);
			}
			scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					sendPendingEvents(DataLoggerLogic.this);
				}
			}, 1, 15, TimeUnit.SECONDS);//in sequenza, con un tempo di ritardo fra le esecuzioni.
		}
	}

	/**
	 * Requests the stored events from the BMS.
	 * @param dataLogic the operating source
	 */
	static void requestEvents(DataLoggerLogic dataLogic) {
		if (dataLogic.logEvents == null) {
			dataLogic.logEvents = new ArrayList<>();
		}
		if (dataLogic.commandLogMap != null && dataLogic.commandLogMap.get("GET_EVENTS") == null) {
			BluetoothCommandLogEntity logEntity = new BluetoothCommandLogEntity();
			logEntity.setCommandName("GET_EVENTS");
			logEntity.setCommandValue("E0");
			dataLogic.commandLogMap.put("GET_EVENTS", logEntity);
		}
		dataLogic.commandManager.getEvents(dataLogic.eventsEnabled, new DataLoggerHandler(dataLogic));
	}
}
