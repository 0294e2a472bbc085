/*
 * Builds an ordered queue of Bluetooth request commands for a bike's battery and, when the bike
 * has one, its motor controller. Each command is an inner class implementing Command. On execute,
 * a command passes its request bytes, the Handler found under its code in the shared handler map,
 * itself as callback and the shared log-entry map to the CommandManager. onCommandExecuted then
 * checks the response length, converts the bytes, records a response log entry and posts the value
 * to that same Handler. The constructor's list type and register-flow flag decide which commands
 * enter the queue and in what order, and all commands share the outer fields, including one retry
 * counter.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The queue is filled only in the constructor and nothing here refills it, so running a sequence
 * again means building a new CommandChain with the same maps.
 */
public class CommandChain
{
	/**
	 * Handlers keyed by the code string each command holds, such as "09" or "6A". Map lookup is
	 * case-sensitive, so keys must match the exact casing used in each command: the controller
	 * groups use "6A", "6D" and "6E" in upper case while the rest are lower case. The clock
	 * command uses the key "SET_CLOCK_ON_BOARD" instead of a hex code.
	 */
	private Map<String, Handler> handlerMap;
	/**
	 * Shared by every command: it is passed to each execute call and to each response log update,
	 * so the request and response entries of one run end up in the same map.
	 */
	private Map<String, BluetoothCommandLogEntity> logEntryMap;
	/**
	 * Sends every request and supplies the byte conversion helper through getHelper().
	 */
	private CommandManager commandManager;
	/**
	 * Counts re-sends made by StartStopLogCommand. It lives on the chain, so both start/stop
	 * instances in the queue share it, and it returns to zero only when the retry limit is
	 * reached.
	 */
	private int retryCount;

	/**
	 * Capacity 57 equals the longest list the constructor can build: 10 identification commands
	 * (list type 0, not register flow), 29 battery readings, 15 controller commands and 3 log
	 * commands. ArrayBlockingQueue.add throws IllegalStateException once the queue is full, so
	 * adding a command to that path requires raising this bound.
	 */
	private Queue<Command> commandQueue = new ArrayBlockingQueue<Command>(57);

	/**
	 * Fills the queue in run order. With list type 0 outside register flow the queue gets the full
	 * sequence. With list type 0 in register flow it gets only the firmware-for-register read and
	 * the eight battery identity reads, 9 commands in all. Any other list type in register flow
	 * leaves the queue empty, and any other type outside register flow skips identification and
	 * starts at data block 84.
	 */
	public CommandChain(CommandManager commandManager, Map<String, Handler> handlersMap, int commandListType, Map<String, BluetoothCommandLogEntity> logEntryMap, boolean calledFromRegisterFlow)
	{
		this.commandManager = commandManager;
		this.handlerMap = handlersMap;
		this.logEntryMap = logEntryMap;
		// Starts at zero so the first start/stop callback may still re-send twice.
		this.retryCount = 0;
		commandQueue.clear();

		// List type 0 adds the one-time identity reads. Any other value gets only the repeating
		// measurements below.
		if (commandListType == 0)
		{
			// Outside register flow the clock is written before the firmware version is read. In
			// register flow both are replaced by the variant that always queries the device.
			if (!calledFromRegisterFlow)
			{
				commandQueue.add(new SetRealtimeClockCommand());
				commandQueue.add(new GetFirmwareVersionCommand());
			} else
			{
				commandQueue.add(new GetFirmwareVersionForRegisterCommand());
			}
			// Model, manufacturer and chemistry are read as text and have no length check; the
			// capacity, voltage and date reads that follow do check length.
			commandQueue.add(new GetBatteryModelCommand());
			commandQueue.add(new GetBatteryManufacturerCommand());
			commandQueue.add(new GetDeviceChemistryCommand());
			commandQueue.add(new GetDesignCapacityCommand());
			commandQueue.add(new GetDesignVoltageCommand());
			commandQueue.add(new GetManufacturerDateCommand());
			// The barcode map is sent through its own CommandManager method, and the serial read
			// comes last among the identity reads.
			commandQueue.add(new GetBarcodeMapCommand());
			commandQueue.add(new GetBatterySerialCommand());
		}

		// Everything from here on is skipped entirely in register flow: measurements, controller
		// reads and log control.
		if (!calledFromRegisterFlow)
		{
			// Data block 84 is the first measurement. When list type is not 0, it is also the head
			// of the queue.
			commandQueue.add(new GetDataBlock84Command());
			commandQueue.add(new GetVoltageCommand());

			commandQueue.add(new GetCurrentCommand());
			commandQueue.add(new GetCellVoltage1Command());
			commandQueue.add(new GetCellVoltage2Command());
			commandQueue.add(new GetCellVoltage3Command());
			commandQueue.add(new GetCellVoltage4Command());
			commandQueue.add(new GetCellVoltage5Command());
			commandQueue.add(new GetCellVoltage6Command());
			commandQueue.add(new GetCellVoltage7Command());
			commandQueue.add(new GetCellVoltage8Command());
			commandQueue.add(new GetCellVoltage9Command());
			commandQueue.add(new GetCellVoltage10Command());
			commandQueue.add(new GetCellVoltage11Command());
			commandQueue.add(new GetCellVoltage12Command());
			commandQueue.add(new GetCellVoltage13Command());
			commandQueue.add(new GetCellVoltage14Command());
			commandQueue.add(new GetCellVoltage15Command());
			commandQueue.add(new GetCellVoltage16Command());
			commandQueue.add(new GetSafetyStatusCommand());
			commandQueue.add(new GetPermanentDisableStatusCommand());
			commandQueue.add(new GetRelativeStateOfChargeCommand());
			commandQueue.add(new GetRemainingCapacityCommand());
			commandQueue.add(new GetFullChargeCapacityCommand());
			commandQueue.add(new GetMaxPackVoltageCommand());
			commandQueue.add(new GetMaxCellVoltageCommand());
			commandQueue.add(new GetMaxChargeCurrentCommand());
			commandQueue.add(new GetMaxDischargeCurrentCommand());
			commandQueue.add(new GetTemperatureCommand());
			// Checked once, while the queue is built. A controller that appears or disappears
			// later does not change a chain that already exists.
			if (DataLoggerLogic.get().bikeHasController())
			{
				commandQueue.add(new GetActualControllerTemperatureCommand());
				commandQueue.add(new GetControllerAssistLevelCommand());
				commandQueue.add(new GetControllerActualSpeedCommand());
				commandQueue.add(new GetControllerTotalDistanceCommand());
				commandQueue.add(new GetActualMotorInputCurrentCommand());
				commandQueue.add(new GetTorqueSensorVoltageCommand());
				commandQueue.add(new GetLifetimeMaxControllerTemperatureCommand());
				commandQueue.add(new GetLifetimeMaxControllerCurrentCommand());
				commandQueue.add(new GetLifetimeMaxMotorTemperatureCommand());
				// The controller identity and configuration groups follow the same list-type rule
				// as the battery identity reads.
				if (commandListType == 0)
				{
					commandQueue.add(new GetControllerSerialNumberCommand());
					commandQueue.add(new GetControllerProductionDateCommand());
					commandQueue.add(new GetControllerGroup6CCommand());
					commandQueue.add(new GetControllerGroup6DCommand());
					commandQueue.add(new GetControllerGroup6ECommand());
					commandQueue.add(new GetControllerGroup75Command());
				}
			}

			
			// Log control always comes last, after every reading: reset first, then the start/stop
			// command built with false, then the one built with true. Both start/stop commands go
			// through executeStartStopLogCommand.
			commandQueue.add(new ResetLogCommand());
			commandQueue.add(new StartStopLogCommand(false));
			commandQueue.add(new StartStopLogCommand(true));
		}
	}

	/**
	 * Returns the queue itself, not a copy, so whoever polls it consumes this chain's commands in
	 * the order they were added.
	 */
	public Queue<Command> getCommandQueue()
	{
		return commandQueue;
	}

	// commands
	private class GetVoltageCommand implements Command
	{
		/**
		 * Used as the handler-map key. Its hex value is also the single request byte set in the
		 * constructor, so the two must be changed together.
		 */
		private String commandCode = "09";
		private byte[] requestBytes = new byte[1];
		/**
		 * Number of bytes FormatUtils.checkCorrectLength is asked to accept before any conversion.
		 */
		private int expectedLength = 2;

		public GetVoltageCommand()
		{
			this.requestBytes[0] = (byte) 0x09;
		}

		@Override
		public void execute()
		{
			// Hands the request to the manager with the handler for this code. The response later
			// arrives in onCommandExecuted together with that same handler.
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			// A response that fails the two-byte check posts a bare message 10 with no obj and
			// returns before logging, so no response entry is written for it.
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			// Arrays.copyOf keeps the first two bytes and would pad a shorter array with zeros.
			byte[] extractedBytes = Arrays.copyOf(result, 2);
			// Converted through the static DataConversionHelper method, while the cell-voltage
			// commands call the same-named method on commandManager.getHelper(). All of them pass
			// false for both flags.
			float resultFloat = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			// logAndGetCommandLog writes the debug line and returns the object whose
			// updateResponseLogEntry records the two raw bytes and the float under GET_VOLTAGE.
			AppHelpers.logAndGetCommandLog("Voltage: ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_VOLTAGE", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_VOLTAGE";
		}
	}

	/**
	 * Reads the pack current. Unlike the voltage commands it converts with
	 * fromLSBByteArrayToFloat, not the unsigned variant; the max charge and max discharge current
	 * reads make the same choice.
	 */
	private class GetCurrentCommand implements Command
	{

		private String commandCode = "0a";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCurrentCommand()
		{
			requestBytes[0] = (byte) 0x0a;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToFloat(extractedBytes);
			// Logs directly through BluetoothCommandLogManager, then writes the debug line,
			// instead of using the AppHelpers shortcut.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_CURRENT", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "CORRENTE BMS: " + resultFloat);
			// Posts what 1 with the boxed Float as obj, and only after the log entry has been
			// written.
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CURRENT";
		}
	}

	/**
	 * First of sixteen cell commands whose codes run one after another from 0x3c for cell 1 to
	 * 0x4b for cell 16. Each reads two bytes, converts them with both flags false and posts what
	 * 1.
	 */
	private class GetCellVoltage1Command implements Command
	{
		private String commandCode = "3c";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage1Command()
		{
			requestBytes[0] = (byte) 0x3c;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			// Goes through the helper instance, not the static call used by GetVoltageCommand.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 1 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_1", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_1";
		}
	}

	/**
	 * Cell 2, code 0x3d. It is parsed like cell 1 but logs and posts through
	 * BluetoothCommandLogManager and obtainMessage directly, not through the AppHelpers shortcuts.
	 */
	private class GetCellVoltage2Command implements Command
	{
		private String commandCode = "3d";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage2Command()
		{
			requestBytes[0] = (byte) 0x3d;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_2", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "cell voltage 2 " + resultFloat);
			// Posts the Float boxed as obj under what 1.
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_2";
		}
	}

	/**
	 * Cell 3, code 0x3e, handled like cell 1.
	 */
	private class GetCellVoltage3Command implements Command
	{
		private String commandCode = "3e";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage3Command()
		{
			requestBytes[0] = (byte) 0x3e;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 3 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_3", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_3";
		}
	}

	/**
	 * Cell 4, code 0x3f; a shorter response gets message 10 and no log entry.
	 */
	private class GetCellVoltage4Command implements Command
	{
		private String commandCode = "3f";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage4Command()
		{
			requestBytes[0] = (byte) 0x3f;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 4 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_4", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_4";
		}
	}

	/**
	 * Cell 5, code 0x40, handled like cell 1.
	 */
	private class GetCellVoltage5Command implements Command
	{
		private String commandCode = "40";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage5Command()
		{
			requestBytes[0] = (byte) 0x40;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 5 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_5", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_5";
		}
	}

	/**
	 * Cell 6, code 0x41, handled like cell 1.
	 */
	private class GetCellVoltage6Command implements Command
	{
		private String commandCode = "41";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage6Command()
		{
			requestBytes[0] = (byte) 0x41;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 6 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_6", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_6";
		}
	}

	/**
	 * Cell 7, code 0x42, handled like cell 1.
	 */
	private class GetCellVoltage7Command implements Command
	{
		private String commandCode = "42";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage7Command()
		{
			requestBytes[0] = (byte) 0x42;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 7 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_7", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_7";
		}
	}

	/**
	 * Cell 8, code 0x43, handled like cell 1.
	 */
	private class GetCellVoltage8Command implements Command
	{
		private String commandCode = "43";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage8Command()
		{
			requestBytes[0] = (byte) 0x43;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 8 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_8", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_8";
		}
	}

	/**
	 * Cell 9, code 0x44, handled like cell 1.
	 */
	private class GetCellVoltage9Command implements Command
	{
		private String commandCode = "44";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage9Command()
		{
			requestBytes[0] = (byte) 0x44;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 9 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_9", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_9";
		}
	}
	
	/**
	 * Cell 10, code 0x45, handled like cell 1.
	 */
	private class GetCellVoltage10Command implements Command
	{
		private String commandCode = "45";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage10Command()
		{
			requestBytes[0] = (byte) 0x45;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 10 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_10", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_10";
		}
	}

	/**
	 * Cell 11, code 0x46, handled like cell 1.
	 */
	private class GetCellVoltage11Command implements Command
	{
		private String commandCode = "46";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage11Command()
		{
			requestBytes[0] = (byte) 0x46;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 11 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_11", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_11";
		}
	}
	
	/**
	 * Cell 12, code 0x47, handled like cell 1.
	 */
	private class GetCellVoltage12Command implements Command
	{
		private String commandCode = "47";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage12Command()
		{
			requestBytes[0] = (byte) 0x47;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 12 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_12", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_12";
		}
	}

	/**
	 * Cell 13, code 0x48, handled like cell 1.
	 */
	private class GetCellVoltage13Command implements Command
	{
		private String commandCode = "48";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage13Command()
		{
			requestBytes[0] = (byte) 0x48;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 13 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_13", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_13";
		}
	}

	/**
	 * Cell 14, code 0x49, handled like cell 1.
	 */
	private class GetCellVoltage14Command implements Command
	{
		private String commandCode = "49";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage14Command()
		{
			requestBytes[0] = (byte) 0x49;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 14 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_14", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_14";
		}
	}
	
	/**
	 * Cell 15, code 0x4a, handled like cell 1.
	 */
	private class GetCellVoltage15Command implements Command
	{
		private String commandCode = "4a";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage15Command()
		{
			requestBytes[0] = (byte) 0x4a;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 15 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_15", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_15";
		}
	}

	/**
	 * Cell 16, code 0x4b, the last code in the cell run; it is handled like cell 1.
	 */
	private class GetCellVoltage16Command implements Command
	{
		private String commandCode = "4b";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetCellVoltage16Command()
		{
			requestBytes[0] = (byte) 0x4b;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			AppHelpers.logAndGetCommandLog("cell voltage 16 ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_CELL_VOLTAGE_16", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_CELL_VOLTAGE_16";
		}
	}

	/**
	 * Reads two bytes and posts them as the int array from fromLSBByteArrayToIntArray, not as a
	 * float.
	 */
	private class GetSafetyStatusCommand implements Command
	{
		private String commandCode = "51";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetSafetyStatusCommand()
		{
			requestBytes[0] = (byte) 0x51;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);

			int[] resultInt = commandManager.getHelper().fromLSBByteArrayToIntArray(extractedBytes);
			TalnoriaLogger.logDebug("CommandChain", "SafetyStatus " + Arrays.toString(resultInt));
			// The log entry stores the bracketed, comma-separated text from Arrays.toString, not a
			// number.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, Arrays.toString(resultInt), "GET_SAFETY_STATUS", logEntryMap);
			// The handler receives the int[] itself as obj.
			resultHandler.obtainMessage(1, resultInt).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_SAFETY_STATUS";
		}
	}

	/**
	 * Parsed exactly like the safety status: two bytes become an int array that is posted as is.
	 */
	private class GetPermanentDisableStatusCommand implements Command
	{
		private String commandCode = "52";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetPermanentDisableStatusCommand()
		{
			requestBytes[0] = (byte) 0x52;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			int[] resultInt = commandManager.getHelper().fromLSBByteArrayToIntArray(extractedBytes);

			TalnoriaLogger.logDebug("CommandChain", "Permanent disable status: " + Arrays.toString(resultInt));
			// The log name GET_PERMANENT_DISABLE_STATUS must match getCommandName below.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, Arrays.toString(resultInt), "GET_PERMANENT_DISABLE_STATUS", logEntryMap);
			resultHandler.obtainMessage(1, resultInt).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_PERMANENT_DISABLE_STATUS";
		}
	}

	/**
	 * The only battery reading that expects a single byte.
	 */
	private class GetRelativeStateOfChargeCommand implements Command
	{
		private String commandCode = "0d";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 1;

		GetRelativeStateOfChargeCommand()
		{
			requestBytes[0] = (byte) 0x0d;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			// Uses if/else instead of an early return, with the same effect: a length mismatch
			// posts message 10 alone.
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				// A two-byte buffer is created but only index 0 is filled, so the log entry holds
				// the reading followed by a zero byte.
				byte[] extractedBytes = new byte[2];
				extractedBytes[0] = result[0];
				// Integer.valueOf on a byte keeps the sign: 0x64 gives 100, but any byte from 0x80
				// up comes out negative, for example 0xC8 gives -56.
				Integer resultInt = Integer.valueOf(extractedBytes[0]);
				TalnoriaLogger.logDebug("CommandChain", "rSOC " + resultInt);

				BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultInt.intValue(), "GET_RELATIVE_STATE_OF_CHARGE", logEntryMap);

				// Posts a boxed Integer, not a float, so the handler must cast obj accordingly.
				resultHandler.obtainMessage(1, resultInt).sendToTarget();
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_RELATIVE_STATE_OF_CHARGE";
		}
	}

	/**
	 * The capacity reads (remaining, full charge and design) pass false then true to the unsigned
	 * converter, where the voltage reads pass false, false.
	 */
	private class GetRemainingCapacityCommand implements Command
	{
		private String commandCode = "0f";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetRemainingCapacityCommand()
		{
			requestBytes[0] = (byte) 0x0f;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				byte[] extractedBytes = Arrays.copyOf(result, 2);
				// The second flag is true here, the capacity setting of the converter.
				float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, true);

				AppHelpers.logAndGetCommandLog("remaining capacity ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_REMAINING_CAPACITY", logEntryMap);
				AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_REMAINING_CAPACITY";
		}
	}

	/**
	 * Same conversion as the remaining capacity. It logs directly and posts through obtainMessage.
	 */
	private class GetFullChargeCapacityCommand implements Command
	{
		private String commandCode = "10";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetFullChargeCapacityCommand()
		{
			requestBytes[0] = (byte) 0x10;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				byte[] extractedBytes = Arrays.copyOf(result, 2);
				float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, true);
				BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_FULL_CHARGE_CAPACITY", logEntryMap);
				TalnoriaLogger.logDebug("CommandChain", "full charge capacity " + resultFloat);
				// Posts the Float only after the log and the debug line.
				resultHandler.obtainMessage(1, resultFloat).sendToTarget();
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_FULL_CHARGE_CAPACITY";
		}
	}

	/**
	 * Identification read, queued only for list type 0. It converts like the other capacity reads.
	 */
	private class GetDesignCapacityCommand implements Command
	{
		private String commandCode = "18";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetDesignCapacityCommand()
		{
			requestBytes[0] = (byte) 0x18;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				byte[] extractedBytes = Arrays.copyOf(result, 2);
				float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, true);

				AppHelpers.logAndGetCommandLog("design capacity ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_DESIGN_CAPACITY", logEntryMap);
				AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_DESIGN_CAPACITY";
		}
	}

	/**
	 * Identification read, queued only for list type 0. It converts with both flags false like the
	 * live voltage reads.
	 */
	private class GetDesignVoltageCommand implements Command
	{
		private String commandCode = "19";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetDesignVoltageCommand()
		{
			requestBytes[0] = (byte) 0x19;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				byte[] extractedBytes = Arrays.copyOf(result, 2);
				float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
				AppHelpers.logAndGetCommandLog("Design voltage: ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_DESIGN_VOLTAGE", logEntryMap);
				AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_DESIGN_VOLTAGE";
		}
	}

	/**
	 * No expected length and no check: whatever bytes arrive are turned into a string, so an empty
	 * or short response is not rejected here.
	 */
	private class GetDeviceChemistryCommand implements Command
	{
		private String commandCode = "22";
		private byte[] requestBytes = new byte[1];

		GetDeviceChemistryCommand()
		{
			requestBytes[0] = (byte) 0x22;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			String resultStr = commandManager.getHelper().fromByteArrayToString(result);
			// Logs the full raw response, not a trimmed copy.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, resultStr, "GET_DEVICE_CHEMISTRY", logEntryMap);
			resultHandler.obtainMessage(1, resultStr).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_DEVICE_CHEMISTRY";
		}
	}

	/**
	 * Requires the two-byte length check but passes the whole response to the date converter.
	 */
	private class GetManufacturerDateCommand implements Command
	{
		private String commandCode = "1b";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetManufacturerDateCommand()
		{
			requestBytes[0] = (byte) 0x1b;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
			} else
			{
				Date manufacturerDate = commandManager.getHelper().fromByteArrayToManufacturerDate(result);
				TalnoriaLogger.logDebug("CommandChain", "Manufacturer date: " + manufacturerDate);

				String dateAsString;
				// GregorianCalendar months are zero-based and the calendar is lenient by default.
				// Month 1 is the second month of the year, and day 0 of month 0 rolls back to the
				// last day of the year before. Both instants are built in the default time zone at
				// midnight.
				Date defaultDate1 = new GregorianCalendar(1980, 1, 1).getTime();
				Date defaultDate2 = new GregorianCalendar(1980, 0, 0).getTime();
				// A null date, or one equal to either of those instants, counts as unset: an empty
				// string is logged and posted instead, so the handler always receives a String.
				if (manufacturerDate != null && manufacturerDate.getTime() != defaultDate1.getTime() && manufacturerDate.getTime() != defaultDate2.getTime())
				{
					// Formats in the default time zone and locale as a four-digit year, two-digit
					// month and two-digit day separated by dashes.
					dateAsString = new SimpleDateFormat("yyyy-MM-dd").format(manufacturerDate);
					BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, dateAsString, "GET_MANUFACTURER_DATE", logEntryMap);
					resultHandler.obtainMessage(1, dateAsString).sendToTarget();
				} else
				{
					BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, "", "GET_MANUFACTURER_DATE", logEntryMap);
					resultHandler.obtainMessage(1, "").sendToTarget();
				}
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_MANUFACTURER_DATE";
		}
	}

	/**
	 * Text read with no length check, like the model and chemistry reads.
	 */
	private class GetBatteryManufacturerCommand implements Command
	{
		private String commandCode = "20";
		private byte[] requestBytes = new byte[1];

		GetBatteryManufacturerCommand()
		{
			requestBytes[0] = (byte) 0x20;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			String resultStr = commandManager.getHelper().fromByteArrayToString(result);
			TalnoriaLogger.logDebug("CommandChain", "Battery manufacturer: " + resultStr);
			// Logs the raw response together with the decoded text.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, resultStr, "GET_BATTERY_MANUFACTURER", logEntryMap);
			resultHandler.obtainMessage(1, resultStr).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_BATTERY_MANUFACTURER";
		}
	}

	/**
	 * Text read, queued first among the identity reads, with no length check.
	 */
	private class GetBatteryModelCommand implements Command
	{
		private String commandCode = "21";
		private byte[] requestBytes = new byte[1];

		GetBatteryModelCommand()
		{
			requestBytes[0] = (byte) 0x21;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			String resultStr = commandManager.getHelper().fromByteArrayToString(result);
			TalnoriaLogger.logDebug("CommandChain", "Battery model: " + resultStr);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, resultStr, "GET_BATTERY_MODEL", logEntryMap);
			resultHandler.obtainMessage(1, resultStr).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_BATTERY_MODEL";
		}
	}

	/**
	 * Sent through executeGetBarcodeMapCommand rather than executeGenericCommand, with the same
	 * handler lookup and log map.
	 */
	private class GetBarcodeMapCommand implements Command
	{
		private String commandCode = "f9";
		private byte[] requestBytes = new byte[1];

		GetBarcodeMapCommand()
		{
			requestBytes[0] = (byte) 0xf9;
		}

		@Override
		public void execute()
		{
			commandManager.executeGetBarcodeMapCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		/**
		 * Empty: nothing is posted to a handler from this callback.
		 */
		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
		}

		@Override
		public String getCommandName()
		{
			return "GET_BARCODE_MAP";
		}
	}

	/**
	 * Expects four bytes and keeps them raw.
	 */
	private class GetBatterySerialCommand implements Command
	{
		private String commandCode = "1c";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 4;

		GetBatterySerialCommand()
		{
			requestBytes[0] = (byte) 0x1c;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 4);
			// The text form from getRawDataAsString is used only for the log.
			String logString = DataConversionHelper.getRawDataAsString(extractedBytes);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, logString, "GET_BATTERY_SERIAL", logEntryMap);
			// Posts the four raw bytes without conversion, so the receiver must decode them
			// itself.
			resultHandler.obtainMessage(1, extractedBytes).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_BATTERY_SERIAL";
		}
	}

	/**
	 * Last battery reading in the queue; controller reads follow only when a controller is
	 * present.
	 */
	private class GetTemperatureCommand implements Command
	{
		private String commandCode = "08";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetTemperatureCommand()
		{
			requestBytes[0] = (byte) 0x08;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			// Passes true as the first flag, as do the controller and motor temperature reads,
			// while voltage reads pass false there.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, true, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_TEMPERATURE", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "temperature " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_TEMPERATURE";
		}
	}

	/**
	 * Converted with the non-unsigned converter, like the pack current.
	 */
	private class GetMaxChargeCurrentCommand implements Command
	{
		private String commandCode = "56";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetMaxChargeCurrentCommand()
		{
			requestBytes[0] = (byte) 0x56;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			// The same conversion as GetCurrentCommand, applied to the first two response bytes.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToFloat(extractedBytes);
			AppHelpers.logAndGetCommandLog("max charge current ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_MAX_CHARGE_CURRENT", logEntryMap);
			AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_MAX_CHARGE_CURRENT";
		}
	}

	/**
	 * Mirrors the max charge current read, with its own code and log name.
	 */
	private class GetMaxDischargeCurrentCommand implements Command
	{
		private String commandCode = "57";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetMaxDischargeCurrentCommand()
		{
			requestBytes[0] = (byte) 0x57;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			// Uses the non-unsigned converter, as the max charge current read does.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToFloat(extractedBytes);
            AppHelpers.logAndGetCommandLog("max discharge current ", resultFloat, "CommandChain").updateResponseLogEntry(extractedBytes, resultFloat, "GET_MAX_DISCHARGE_CURRENT", logEntryMap);
            AppHelpers.sendFloatMessage(resultFloat, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_MAX_DISCHARGE_CURRENT";
		}
	}

	/**
	 * Two-byte read converted with both flags false, like the live pack voltage.
	 */
	private class GetMaxPackVoltageCommand implements Command
	{
		private String commandCode = "54";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetMaxPackVoltageCommand()
		{
			requestBytes[0] = (byte) 0x54;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			// Logs directly, then writes the debug line, then posts the Float under what 1.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_MAX_PACK_VOLTAGE", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "max pack voltage " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_MAX_PACK_VOLTAGE";
		}
	}

	/**
	 * Two-byte read converted with both flags false, like the cell voltages.
	 */
	private class GetMaxCellVoltageCommand implements Command
	{
		private String commandCode = "55";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetMaxCellVoltageCommand()
		{
			requestBytes[0] = (byte) 0x55;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}

			byte[] extractedBytes = Arrays.copyOf(result, 2);
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(extractedBytes, false, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(extractedBytes, resultFloat, "GET_MAX_CELL_VOLTAGE", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "max cell voltage " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_MAX_CELL_VOLTAGE";
		}
	}
	
	/**
	 * Has no fixed request: its bytes are generated on each execute from the clock value held by
	 * DataLoggerLogic.
	 */
	private class SetRealtimeClockCommand implements Command
	{
		/**
		 * Serves both as the handler-map key and as the code passed to the manager.
		 */
		private String commandKey = "SET_CLOCK_ON_BOARD";
		private byte[] requestBytes;

		@Override
		public void execute()
		{
			// Without a clock value no request is sent: message 9 goes straight to this command's
			// handler and execute does not reach the manager.
			if (DataLoggerLogic.get().getClockOnBoard() != null)
			{
				// The same getter supplies both arguments; the clock getter is called three times
				// in all, once for the null check and once for each argument.
				requestBytes = commandManager.getHelper().generateCommandForSetClock(DataLoggerLogic.get().getClockOnBoard(), DataLoggerLogic.get().getClockOnBoard());
				commandManager.executeGenericCommand(handlerMap.get(commandKey), commandKey, requestBytes, this, logEntryMap);
			} else
			{
				handlerMap.get(commandKey).obtainMessage(9).sendToTarget();
			}
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			int message;

			// The response is judged only by isClockWrittenCorrectly, with no length check here:
			// true maps to message 7 and false to message 4.
			boolean retVal = commandManager.getHelper().isClockWrittenCorrectly(result);
			if (retVal)
				message = 7;
			else
				message = 4;

			// The log entry stores the chosen message code as the response value, not a decoded
			// reading.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, message, "SET_REALTIME_CLOCK", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "Set clock " + retVal);

			// Posted with a null obj, so the what value alone carries the outcome.
			resultHandler.obtainMessage(message, null).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "SET_REALTIME_CLOCK";
		}
	}

	/**
	 * Queued first among the three log commands. Its callback body is empty, so a response posts
	 * nothing.
	 */
	private class ResetLogCommand implements Command
	{
		private String commandCode = "f4";
		private byte[] requestBytes = new byte[1];

		ResetLogCommand()
		{
			requestBytes[0] = (byte) 0xf4;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{

		}

		@Override
		public String getCommandName()
		{
			return "RESET_LOG";
		}
	}

	/**
	 * Both directions send the same request byte; the direction travels separately as startLog to
	 * executeStartStopLogCommand.
	 */
	private class StartStopLogCommand implements Command
	{
		private String commandCode = "f2";
		private byte[] requestBytes = new byte[1];
		/**
		 * False for the first instance queued and true for the second.
		 */
		private boolean startLog;

		StartStopLogCommand(boolean x)
		{
			requestBytes[0] = (byte) 0xf2;
			startLog = x;
		}

		@Override
		public void execute()
		{
			// Passes no code string, unlike the generic commands, but the handler is still looked
			// up under "f2".
			commandManager.executeStartStopLogCommand(startLog, handlerMap.get(commandCode), requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			// re-sends the command up to two more times before reporting an error
			if (retryCount < 2)
			{
				// The response bytes are not inspected, so every callback counts toward the limit.
				// Callbacks 1 and 2 re-send and raise the count to 1 and then 2; callback 3 takes
				// the else branch. The re-send is issued before the count is raised.
				execute();
				retryCount++;
			} else
			{
				// Reset before posting so the next start/stop command, which shares this counter,
				// again gets two re-sends.
				retryCount = 0;
				resultHandler.obtainMessage(4).sendToTarget();
				return;
			}
		}

		@Override
		public String getCommandName()
		{
			return "START_STOP_LOG";
		}
	}

	private class GetFirmwareVersionCommand implements Command
	{
		private String commandCode = "f8";
		/**
		 * Three request bytes: the code followed by two zero bytes.
		 */
		private byte[] requestBytes = new byte[3];
		private int expectedLength = 4;
		/**
		 * Accepted response lengths are 2, 4 or 8; expectedLength is just one of the three.
		 */
		private int shortLength = 2;
		private int longLength = 8;

		GetFirmwareVersionCommand()
		{
			requestBytes[0] = (byte) 0xf8;
			requestBytes[1] = (byte) 0x00;
			requestBytes[2] = (byte) 0x00;
		}

		@Override
		public void execute()
		{
			Handler resultHandler = handlerMap.get(commandCode);
			// With no current bike, or when getCurrentBikeSerial returns null, this does nothing
			// at all: no request and no message.
			if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null)
			{
				String firmwareVersion = UserSingleton.get().getCurrentBike().getFirmwareVersion();
				// A non-empty stored version cuts the read short: message 8 carries the stored
				// string and no request is sent, so onCommandExecuted never runs for it.
				if (firmwareVersion != null && !"".equalsIgnoreCase(firmwareVersion))
				{
					resultHandler.obtainMessage(8, firmwareVersion).sendToTarget();
				} else
				{
					commandManager.executeGenericCommand(resultHandler, commandCode, requestBytes, this, logEntryMap);
				}
			}
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (FormatUtils.checkCorrectLength(result, shortLength) || FormatUtils.checkCorrectLength(result, expectedLength) || FormatUtils.checkCorrectLength(result, longLength))
			{

				// Bytes 1 and 2 give major and minor and byte 0 is skipped. Arrays.copyOfRange
				// pads with zeros past the end, so a 2-byte response yields a minor of 0.
				byte[] mainVersion = Arrays.copyOfRange(result, 1, 2);
				byte[] subVersion = Arrays.copyOfRange(result, 2, 3);
				// String.valueOf on a byte prints signed decimal: bytes 0x02 and 0x0A give "2.10",
				// and 0x85 would print as -123.
				String resultStr = String.valueOf(mainVersion[0]) + "." + String.valueOf(subVersion[0]);
				// Logs only the two version bytes, not the whole response.
				BluetoothCommandLogManager.getInstance().updateResponseLogEntry(new byte[] { mainVersion[0], subVersion[0] }, resultStr, "GET_FIRMWARE_VERSION", logEntryMap);
				TalnoriaLogger.logDebug("CommandChain", "Firmware version " + resultStr);
				resultHandler.obtainMessage(1, resultStr).sendToTarget();
			} else
			{
				// Any length other than the three accepted ones posts a bare message 10 and writes
				// no log entry.
				resultHandler.sendEmptyMessage(10);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_FIRMWARE_VERSION";
		}
	}

	/**
	 * Same request and parsing as GetFirmwareVersionCommand, but it always queries the device,
	 * skips the bike and stored-version checks, and logs under GET_FIRMWARE_VERSION_FOR_REGISTER.
	 */
	private class GetFirmwareVersionForRegisterCommand implements Command
	{
		private String commandCode = "f8";
		private byte[] requestBytes = new byte[3];
		private int expectedLength = 4;
		private int shortLength = 2;
		private int longLength = 8;

		GetFirmwareVersionForRegisterCommand()
		{
			requestBytes[0] = (byte) 0xf8;
			requestBytes[1] = (byte) 0x00;
			requestBytes[2] = (byte) 0x00;
		}

		@Override
		public void execute()
		{
			Handler resultHandler = handlerMap.get(commandCode);
			// Sent unconditionally, so the callback below runs whenever the manager delivers a
			// response.
			commandManager.executeGenericCommand(resultHandler, commandCode, requestBytes, this, logEntryMap);

		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (FormatUtils.checkCorrectLength(result, shortLength) || FormatUtils.checkCorrectLength(result, expectedLength) || FormatUtils.checkCorrectLength(result, longLength))
			{

				byte[] mainVersion = Arrays.copyOfRange(result, 1, 2);
				byte[] subVersion = Arrays.copyOfRange(result, 2, 3);
				// Built the same way as in GetFirmwareVersionCommand: signed bytes at index 1 and
				// 2 joined by a dot.
				String resultStr = String.valueOf(mainVersion[0]) + "." + String.valueOf(subVersion[0]);
				BluetoothCommandLogManager.getInstance().updateResponseLogEntry(new byte[] { mainVersion[0], subVersion[0] }, resultStr, "GET_FIRMWARE_VERSION_FOR_REGISTER", logEntryMap);
				TalnoriaLogger.logDebug("CommandChain", "Firmware version " + resultStr);
				resultHandler.obtainMessage(1, resultStr).sendToTarget();
			} else
			{
				resultHandler.sendEmptyMessage(10);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_FIRMWARE_VERSION_FOR_REGISTER";
		}
	}

	/**
	 * Requires a 20-byte response and posts it whole as a byte array; no field inside it is
	 * decoded here.
	 */
	private class GetDataBlock84Command implements Command
	{
		private String commandCode = "84";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 20;

		GetDataBlock84Command()
		{
			requestBytes[0] = (byte) 0x84;
		}

		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			// Logged under the bare name "84" with the raw text, matching getCommandName.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, DataConversionHelper.getRawDataAsString(result), "84", logEntryMap);
			resultHandler.obtainMessage(1, result).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "84";
		}
	}

	// Controllers only
	
	private class GetTorqueSensorVoltageCommand implements Command
	{
		private String commandCode = "7b";
		private byte[] requestBytes = new byte[1];
		/**
		 * Single-byte response; only the first byte is used.
		 */
		private int expectedLength = 1;

		GetTorqueSensorVoltageCommand()
		{
			requestBytes[0] = (byte) 0x7B;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			byte[] correctResult = Arrays.copyOf(result, 1);
			// The byte widens with its sign and is then scaled by 100: 0x21 gives 33 and so 3300,
			// while any byte from 0x80 up goes negative, for example 0x90 gives -11200.
			Integer value = Integer.valueOf(correctResult[0]);
            Integer resultInt = value * 100;
            TalnoriaLogger.logDebug("CommandChain", "Torque sensor voltage:  " + resultInt);
            // Logged as the decimal text of the scaled value; the handler gets the boxed Integer.
            BluetoothCommandLogManager.getInstance().updateResponseLogEntry(correctResult, String.valueOf(resultInt), "GET_TORQUE_SENSOR_VOLTAGE", logEntryMap);
            resultHandler.obtainMessage(1, resultInt).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_TORQUE_SENSOR_VOLTAGE";
		}
	}
	
	/**
	 * Four-byte controller read decoded as a little-endian int instead of through the conversion
	 * helper.
	 */
	private class GetLifetimeMaxControllerCurrentCommand implements Command
	{
		private String commandCode = "7e";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 4;

		GetLifetimeMaxControllerCurrentCommand()
		{
			requestBytes[0] = (byte) 0x7E;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			// Wraps the full response, and getInt reads four bytes from position 0, so any bytes
			// beyond those are ignored.
			ByteBuffer wrapper = ByteBuffer.wrap(result);
			// read as little-endian
			wrapper = wrapper.order(ByteOrder.LITTLE_ENDIAN);
			// Signed read: bytes 10 27 00 00 give 0x00002710, that is 10000, and a last byte from
			// 0x80 up makes the value negative.
			int resultInt = wrapper.getInt();
            TalnoriaLogger.logDebug("CommandChain", "Lifetime Max Controller Current:  " + resultInt);
            // Logs the whole response array, not just the four bytes that were read.
            BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, resultInt, "GET_LIFETIME_MAX_CONTROLLER_CURRENT", logEntryMap);
            AppHelpers.sendIntMessage(resultInt, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_LIFETIME_MAX_CONTROLLER_CURRENT";
		}
	}
	
	// Controllers only
	
	private class GetLifetimeMaxControllerTemperatureCommand implements Command
	{
		private String commandCode = "7c";
		private byte[] requestBytes = new byte[1];
		/**
		 * Two-byte response converted with true as the first flag, like the other temperature
		 * reads.
		 */
		private int expectedLength = 2;

		GetLifetimeMaxControllerTemperatureCommand()
		{
			requestBytes[0] = (byte) 0x7C;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			byte[] correctResult = Arrays.copyOf(result, 2);
			// Converted like the pack temperature.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(correctResult, true, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(correctResult, resultFloat, "GET_LIFETIME_MAX_CONTROLLER_TEMPERATURE", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "LifetimeMaxControllerTemperature: " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_LIFETIME_MAX_CONTROLLER_TEMPERATURE";
		}
	}
	
	/**
	 * Same layout and conversion as the lifetime max controller temperature, with its own code and
	 * log name.
	 */
	private class GetLifetimeMaxMotorTemperatureCommand implements Command
	{
		private String commandCode = "7d";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetLifetimeMaxMotorTemperatureCommand()
		{
			requestBytes[0] = (byte) 0x7D;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			byte[] correctResult = Arrays.copyOf(result, 2);
			// True as the first flag, the setting every temperature read in this chain uses.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(correctResult, true, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(correctResult, resultFloat, "GET_LIFETIME_MAX_MOTOR_TEMPERATURE", logEntryMap);
			TalnoriaLogger.logDebug("CommandChain", "Lifetime Max Motor Temperature:  " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_LIFETIME_MAX_MOTOR_TEMPERATURE";
		}
	}
	
	
	// Controllers only

	private class GetActualMotorInputCurrentCommand implements Command
	{
		private String commandCode = "71";
		private byte[] requestBytes = new byte[1];
		/**
		 * Four-byte little-endian signed int, read the same way as the lifetime max controller
		 * current.
		 */
		private int expectedLength = 4;

		GetActualMotorInputCurrentCommand()
		{
			requestBytes[0] = (byte) 0x71;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			// Indexes 0 to 3 directly, so a response shorter than four bytes reaching this line
			// would throw ArrayIndexOutOfBoundsException.
			byte[] correctResult = new byte[] {result[0], result[1], result[2], result[3]};
            ByteBuffer wrapper = ByteBuffer.wrap(correctResult);
            // read as little-endian
            wrapper = wrapper.order(ByteOrder.LITTLE_ENDIAN);
            // Reads from the four-byte copy, and only that copy is logged.
            int resultInt = wrapper.getInt();
            TalnoriaLogger.logDebug("CommandChain", "Actual motor input current:  " + resultInt);
            BluetoothCommandLogManager.getInstance().updateResponseLogEntry(correctResult, resultInt, "GET_ACTUAL_MOTOR_INPUT_CURRENT", logEntryMap);
            AppHelpers.sendIntMessage(resultInt, resultHandler, 1);
		}

		@Override
		public String getCommandName()
		{
			return "GET_ACTUAL_MOTOR_INPUT_CURRENT";
		}
	}
	
	/**
	 * Two-byte controller read whose success path sits inside the if, the reverse of the
	 * neighbouring commands.
	 */
	private class GetControllerTotalDistanceCommand implements Command
	{
		private String commandCode = "66";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 2;

		GetControllerTotalDistanceCommand()
		{
			requestBytes[0] = (byte) 0x66;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (FormatUtils.checkCorrectLength(result, expectedLength))
			{
				// Passes the full response, not a two-byte copy, and narrows the converter's
				// result to int under the local name gearRatio.
				int gearRatio = (int)FormatUtils.convertFromLittleEndianToUnsigned(result);
				BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, gearRatio, "GET_CONTROLLER_TOTAL_DISTANCE", logEntryMap);
				AppHelpers.sendIntMessage(gearRatio, resultHandler, 1);			}	
			else
			{
				resultHandler.sendEmptyMessage(10);
			}
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_TOTAL_DISTANCE";
		}
	}
	
	// Controllers only

	private class GetControllerActualSpeedCommand implements Command
	{
		private String commandCode = "65";
		private byte[] requestBytes = new byte[1];
		/**
		 * Two-byte response, converted by fromByteArrayToKilometersHour.
		 */
		private int expectedLength = 2;

		GetControllerActualSpeedCommand()
		{
			requestBytes[0] = (byte) 0x65;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
    		// Converts the full response into a boxed Float.
    		Float resultFloat = DataConversionHelper.fromByteArrayToKilometersHour(result);
    		TalnoriaLogger.logDebug("CommandChain", "Controller actual speed:  " + resultFloat);
    		
			// Dividing km/h by 3.6 gives metres per second, so a reading of 18 becomes 5.
			// Ride-time and calorie tracking receive that value before the log and the handler see
			// the km/h figure.
			RideTimeManager.get().reportNewSpeed(false, resultFloat / 3.6f);
			CaloriesManager.get().reportNewSpeed(resultFloat / 3.6f);
			
    		BluetoothCommandLogManager.getInstance().updateResponseLogEntry(result, resultFloat.floatValue(), "GET_CONTROLLER_ACTUAL_SPEED", logEntryMap);
    		// The handler receives the km/h Float, not the converted value.
    		resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_ACTUAL_SPEED";
		}
	}
	
	// Controllers only

	private class GetControllerAssistLevelCommand implements Command
	{
		private String commandCode = "64";
		private byte[] requestBytes = new byte[1];
		/**
		 * Single-byte response.
		 */
		private int expectedLength = 1;

		GetControllerAssistLevelCommand()
		{
			requestBytes[0] = (byte) 0x64;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			// The cast keeps the sign: 0x03 gives 3, but 0xFF would give -1.
			Integer resultInt = (int)result[0];
			// Logs a one-byte copy and its decimal text.
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(new byte[] {result[0]}, String.valueOf(resultInt), "GET_CONTROLLER_ASSIST_LEVEL", logEntryMap);
            TalnoriaLogger.logDebug("CommandChain", "Controller assist level:  " + resultInt);
			resultHandler.obtainMessage(1, resultInt).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_ASSIST_LEVEL";
		}
	}
	
	// Controllers only

	private class GetActualControllerTemperatureCommand implements Command
	{
		private String commandCode = "61";
		private byte[] requestBytes = new byte[1];
		/**
		 * Two-byte response converted like the other temperature reads.
		 */
		private int expectedLength = 2;

		GetActualControllerTemperatureCommand()
		{
			requestBytes[0] = (byte) 0x61;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			byte[] correctResult = Arrays.copyOf(result, 2);
			// True as the first flag, the same as for the lifetime temperature reads.
			float resultFloat = commandManager.getHelper().fromLSBByteArrayToUnsignedFloat(correctResult, true, false);
			BluetoothCommandLogManager.getInstance().updateResponseLogEntry(correctResult, resultFloat, "GET_ACTUAL_CONTROLLER_TEMPERATURE", logEntryMap);
            TalnoriaLogger.logDebug("CommandChain", "Actual controller temperature:  " + resultFloat);
			resultHandler.obtainMessage(1, resultFloat).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_ACTUAL_CONTROLLER_TEMPERATURE";
		}
	}
	
	// Controllers only

	private class GetControllerSerialNumberCommand implements Command
	{
		private String commandCode = "68";
		private byte[] requestBytes = new byte[1];
		/**
		 * Identity read queued only for list type 0 on bikes with a controller.
		 */
		private int expectedLength = 4;

		GetControllerSerialNumberCommand()
		{
			requestBytes[0] = (byte) 0x68;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			byte[] correctResult = Arrays.copyOf(result, 4);
			// new String(byte[]) decodes with the platform default charset. No response log entry
			// is written for this command.
			String serialNumber = new String(correctResult);
			resultHandler.obtainMessage(1, serialNumber).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_SERIAL_NUMBER";
		}
	}
	
	/**
	 * Identity read queued only for list type 0; it posts a Date and writes no log entry.
	 */
	private class GetControllerProductionDateCommand implements Command
	{
		private String commandCode = "6A";
		private byte[] requestBytes = new byte[1];
		private int expectedLength = 4;

		GetControllerProductionDateCommand()
		{
			requestBytes[0] = (byte) 0x6A;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			// Converts the full response to a date and posts it.
			resultHandler.obtainMessage(1, DataConversionHelper.fromByteArrayTimestampToDate(result)).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_PRODUCTION_DATE";
		}
	}
	
	// Controllers only

	private class GetControllerGroup6CCommand implements Command
	{
		private String commandCode = "6c";
		private byte[] requestBytes = new byte[1];
		/**
		 * Nine-byte response split into four fields.
		 */
		private int expectedLength = 9;

		GetControllerGroup6CCommand()
		{
			requestBytes[0] = (byte) 0x6C;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			// Fields taken: speed limit from bytes 0-1, boost limit from 2-3, temperature
			// protection from 5-6, power limit from 7-8. Byte 4 is not read.
			CommandManager.ControllerGroup6C controllerGroup6C = new CommandManager.ControllerGroup6C();
			controllerGroup6C.setBikeSpeedLimit(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOf(result, 2)));
			controllerGroup6C.setBikeBoostSpeedLimit(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOfRange(result, 2, 4)));
			// Called statically with the temperature flags, while the single temperature reads go
			// through commandManager.getHelper().
			controllerGroup6C.setTemperatureProtectionLimit(DataConversionHelper.fromLSBByteArrayToUnsignedFloat(Arrays.copyOfRange(result, 5, 7), true, false));
			controllerGroup6C.setPowerLimit(DataConversionHelper.fromByteArrayToPowerAsWatt(Arrays.copyOfRange(result, 7, 9)));
			// Posts the filled object without writing a log entry.
			resultHandler.obtainMessage(1, controllerGroup6C).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_GROUP_6C";
		}
	}
	
	// Controllers only

	private class GetControllerGroup6DCommand implements Command
	{
		private String commandCode = "6D";
		private byte[] requestBytes = new byte[1];
		/**
		 * Twelve-byte response, of which only the first eight bytes are used.
		 */
		private int expectedLength = 12;

		GetControllerGroup6DCommand()
		{
			requestBytes[0] = (byte) 0x6D;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			// Two four-byte integers, from bytes 0-3 and 4-7; bytes 8 to 11 are not read.
			CommandManager.ControllerGroup6D controllerLimits = new CommandManager.ControllerGroup6D();
			controllerLimits.setUpperLimitStaticCurrent(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOf(result, 4)));
			controllerLimits.setLowerLimitStaticCurrent(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOfRange(result, 4, 8)));
			// Posts the filled object without writing a log entry.
			resultHandler.obtainMessage(1, controllerLimits).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_GROUP_6D";
		}
	}
	
	// Controllers only

	private class GetControllerGroup6ECommand implements Command
	{
		private String commandCode = "6E";
		private byte[] requestBytes = new byte[1];
		/**
		 * Fourteen-byte response, of which only bytes 0-1 and 8-9 are read.
		 */
		private int expectedLength = 14;

		GetControllerGroup6ECommand()
		{
			requestBytes[0] = (byte) 0x6E;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			CommandManager.ControllerGroup6E controllerGroup6E = new CommandManager.ControllerGroup6E();
            
            // Only bytes 0-1 go into the buffer.
            ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOf(result, 2));
            buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
            // getShort reads them little-endian and signed: 6C 08 gives 0x086C, that is 2156, and
            // a second byte from 0x80 up gives a negative value.
            controllerGroup6E.setWheelCircumference((float)buffer.getShort());
            
			// Start speed assistance comes from bytes 8-9; bytes 2-7 and 10-13 are not read.
			controllerGroup6E.setStartSpeedAssistance(DataConversionHelper.fromByteArrayToKilometersHour(Arrays.copyOfRange(result, 8, 10)));
			resultHandler.obtainMessage(1, controllerGroup6E).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_GROUP_6E";
		}
	}
	

	// Controllers only

	private class GetControllerGroup75Command implements Command
	{
		private String commandCode = "75";
		private byte[] requestBytes = new byte[1];
		/**
		 * Eleven-byte response, all of which is read.
		 */
		private int expectedLength = 11;

		GetControllerGroup75Command()
		{
			requestBytes[0] = (byte) 0x75;
		}
		
		@Override
		public void execute()
		{
			commandManager.executeGenericCommand(handlerMap.get(commandCode), commandCode, requestBytes, this, logEntryMap);
		}

		@Override
		public void onCommandExecuted(Handler resultHandler, byte[] result)
		{
			if (!FormatUtils.checkCorrectLength(result, expectedLength))
			{
				resultHandler.sendEmptyMessage(10);
				return;
			}
			
			// Layout: input current limit from bytes 0-3, output current limit from 4-7, phase
			// angle from 8-9, magnet count from byte 10.
			CommandManager.ControllerGroup75 controllerGroup75 = new CommandManager.ControllerGroup75();
			controllerGroup75.setMotorInputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOf(result, 4)));
			controllerGroup75.setMotorOutputCurrentLimit(DataConversionHelper.fromByteArrayToInteger(Arrays.copyOfRange(result, 4, 8)));
			controllerGroup75.setMotorPhaseAngle(DataConversionHelper.fromByteArrayToAngleDegree(Arrays.copyOfRange(result, 8, 10)));
			// The byte cast keeps its sign, so a count above 127 would come out negative.
			controllerGroup75.setMotorMagnetsQuantity((int)result[10]);
			
			// Posts the filled object without writing a log entry.
			resultHandler.obtainMessage(1, controllerGroup75).sendToTarget();
		}

		@Override
		public String getCommandName()
		{
			return "GET_CONTROLLER_GROUP_75";
		}
	}

}
