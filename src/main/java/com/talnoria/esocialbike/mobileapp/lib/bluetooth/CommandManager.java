package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Lint warns about anonymous or inner Handler subclasses because they keep a reference to their
 * outer object. The suppression covers the many anonymous reply handlers created below, each of
 * which captures CommandManager.this and the caller's handler. Those handlers use the no-argument
 * Handler constructor, so they bind to the Looper of the thread that calls the command method.
 * That thread must therefore have a Looper, or the constructor throws.
 */
@SuppressLint("HandlerLeak")
public class CommandManager {

    /**
     * The message sent from the Bluetooth thread when data has been received.
     */
    public static final int MESSAGE_READ = 1;
    /**
     * The message sent from the Bluetooth thread when data has been sent.
     */
    public static final int MESSAGE_SENT = 2;
    /**
     * The message sent from the Bluetooth thread when the connection has been lost
     */
    public static final int LOST_CONNECTION = 3;
    /**
     * The message sent from the Bluetooth thread when there is a communication problem
     */
    public static final int MESSAGE_PROBLEM = 4;
    /**
     * The message sent to notify that a command is not implemented on the bike
     */
    public static final int NOT_IMPLEMENTED = 5;
    /**
     * The message sent to notify that a command has timed out
     */
    public static final int TIMEOUT = 6;
    /**
     * The message sent to confirm that data have been written correctly.
     */
    public static final int MESSAGE_WRITTEN = 7;
    /**
     * The message sent to notify that the firmware memory is not empty
     */
    public static final int FIRMWARE_NOT_EMPTY = 8;
    /**
     * The message sent to notify that a command has not been executed
     */
    public static final int COMMAND_NOT_EXECUTED = 9;
    /**
     * The message sent to notify that a response with an invalid length has been received
     */
    public static final int LENGTH_ERROR = 10;
    /**
     * The message sent to notify that the log has not been started properly
     */
    public static final int LOG_NOT_STARTED_PROPERLY = 99;

    /**
     * Text that authenticate writes once a connection exists. It goes out through the String
     * overload of BTConnectionManager.write rather than as a byte frame. The bike's answer is then
     * accepted only if it contains the confirmation line checked in authenticate's reply handler.
     */
    public static final String AUTHENTICATION_MESSAGE = "AUTH_PLACEHOLDER";
    /**
     * Pauses (in milliseconds) waited before a command is sent while not connected.
     */
    public static final int THREAD_PAUSE_INTERVAL_300 = 300;
    /**
     * Longer pre-send pause, used by executeGenericCommand, authenticate, resetBike and several
     * reads, for example opcodes 0x60, 0x79, 0x7a, 0x64, 0x70, 0x7b, 0x61 and 0x09. Like the 300
     * ms pause, it is waited only while no connected thread exists.
     */
    public static final int THREAD_PAUSE_INTERVAL_500 = 500;
    public static final int NEW_LOG_LENGTH = 228;
    public static final int OLD_LOG_LENGTH = 240;

    public static final int SUCCESS_CONNECT = 0;
    /**
     * Caller handler of the most recent command. Command methods store it before sending because
     * timeoutTimer.onFinish posts TIMEOUT to this field rather than to a reply handler, and
     * writeBtTestCommand also answers through it. When the timer expires, the handler stored at
     * that moment receives the timeout.
     */
    private Handler commandHandler;
    /**
     * Conversion helper used to test isCommandImplemented, to decode replies and to build some
     * request frames. It is injected through setHelper and must be set before any command that
     * uses it; otherwise the first call on it throws NullPointerException.
     */
    DataConversionHelper helper;
    /**
     * Wall-clock milliseconds of the last send made through sendAllBytes. writeBtTestCommand
     * subtracts it from the time its reply arrives to report latency. sendCommand does not update
     * it.
     */
    private long lastSendTime;
    /**
     * Request bytes of the current command. Read methods overwrite it with a one-byte opcode, and
     * write methods with a longer frame. sendStringCommand and sendSetCommand send whatever is
     * stored here, so it must be filled first. setDateTimeRTC returns it to the caller when the
     * write is confirmed.
     */
    private byte[] commandBytes;
    /**
     * Barcode entries parsed from the last accepted barcode reply by storeBarcodeMap. It starts
     * empty. clearBarcodeMap does not touch it, so after a failed barcode request it still holds
     * the previous entries.
     */
    private List<String> barcodeMap = new ArrayList<>();
    /**
     * Raw copy of the last barcode reply. It is null until a barcode request finishes. It holds
     * the full reply when parsing yields entries, a single zero byte when parsing yields none, and
     * an empty array after clearBarcodeMap.
     */
    private byte[] barcodeMapAsByteArray;
    /**
     * First byte of the last stored barcode reply, sign-extended from byte to int, so 0xFF becomes
     * -1. It is null until storeBarcodeMap runs, and clearBarcodeMap leaves it unchanged.
     */
    private Integer barcodeFirstByte;
    /**
     * Held only for getBtManager and setBtManager. The sending code in this class calls
     * BTConnectionManager's static methods instead.
     */
    private BTConnectionManager btManager;
    /**
     * Supported opcodes as hex strings, consulted by isInCommandList before most commands are
     * sent. getCommands and handleControllerCommandList append to it without clearing it, so
     * repeated calls add duplicates, which contains() tolerates. setCommandList replaces the whole
     * list.
     */
    private List<String> commandList = new ArrayList<>();
    /**
     * Counter exposed through getNumRead and setNumRead; nothing else in this class reads or
     * changes it.
     */
    private int numRead;
    /**
     * Per-command flag keyed by the command id as passed, for example f9. It is set to TRUE when a
     * barcode request is sent and set back to FALSE by clearBarcodeMap when that request fails.
     * isThisCommandOnBattery requires TRUE here in addition to list membership.
     */
    private final Map<String, Boolean> batteryCommandFlags = new HashMap<>();
    //length of the bike log, read from the events response
    private int logLength = 0;
    /**
     * Id of the barcode command whose flag is currently TRUE. The empty string means none is
     * pending. clearBarcodeMap reads it to know which flag to reset, then empties it.
     */
    private String pendingBarcodeCommand = "";

    /**
     * Single shared response timeout: 5000 ms in total, with a 2500 ms tick that does nothing.
     * sendCommand and sendAllBytes start it after a write that returns normally, and the inline
     * reply handlers of those commands cancel it on the first message they receive, whatever its
     * kind. The firmware-upload methods neither start nor cancel it.
     */
    final CountDownTimer timeoutTimer = new CountDownTimer(5000L, 2500L) {

        // Intermediate ticks carry no work; only expiry is reported.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            this.cancel();
            // Expiry goes to the stored caller handler as an empty TIMEOUT message. No reply
            // handler is involved, so its switch never sees this case.
            commandHandler.sendEmptyMessage(TIMEOUT);
        }

    };

    /**
     * Sleeps millisDelay before the next command is sent, but only if not already connected to the bike
     *
     * @param millisDelay the delay to be spent for waiting
     * @throws InterruptedException when the sleep fails
     */
    private void sleepWhileDisconnected(long millisDelay) throws InterruptedException {
        // A null connected thread means no Bluetooth link exists yet, and the pause gives a
        // connection in progress time to appear. When a link is already up, commands go out with
        // no delay. The sleep blocks whichever thread called the command method.
        if (BTConnectionManager.getConnectedThread() == null)
            Thread.sleep(millisDelay);
    }

    /**
     * Writes one request with BTConnectionManager.write and then starts the timeout. Callers pass
     * their own handler as the first argument and the reply handler as the third. As a result, an
     * interrupted pause, an interrupted write and a missing connection are posted to the reply
     * handler, which forwards its own reaction. Only UnsupportedEncodingException goes straight to
     * the caller's handler.
     */
    private void sendCommand(Handler mReplyHandler, byte[] command, Handler commandHandler, int timeInThread) {
        try {
            try {
                this.sleepWhileDisconnected(timeInThread);
            } catch (InterruptedException e) {
                this.sendProblem(commandHandler);
            }
            // The connection is checked again after the pause. If the link has appeared, the write
            // goes out; if not, the request fails at once with MESSAGE_PROBLEM instead of waiting
            // again.
            if (BTConnectionManager.getConnectedThread() != null)
                try {
                    // An empty text argument together with a byte payload sends the raw bytes.
                    // authenticate uses the same method with text and null bytes.
                    BTConnectionManager.write("", commandHandler, command);
                    // The timer starts only when write returns normally, so a failed send does not
                    // start it.
                    timeoutTimer.start();
                } catch (InterruptedException e) {
                    sendProblem(commandHandler);
                    // Catching InterruptedException clears the thread's interrupt flag; setting it
                    // again lets code further up the thread still see the interruption.
                    Thread.currentThread().interrupt();
                }
            else
                sendProblem(commandHandler);
        } catch (UnsupportedEncodingException e) {
            // Encoding failures are logged and reported to the first argument, which every caller
            // in this class passes as its own handler.
            TalnoriaLogger.logError(CommandManager.class.getName(), "Exception", e);
            sendProblem(mReplyHandler);
        }
    }

    private void sendProblem(Handler commandHandler) {
        // Posts MESSAGE_PROBLEM with no payload. When the target is a reply handler, its
        // MESSAGE_PROBLEM branch decides what the caller finally sees, for example a call to
        // AppHelpers.sendMessageAndCloseConnection.
        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
    }

    /**
     * Counterpart of sendCommand built on BTConnectionManager.writeAllBytes. Here the second
     * argument really is the reply handler, so every failure reaches it. timeInThread is a long,
     * which lets writeBtTestCommand pass a zero pause.
     */
    private void sendAllBytes(byte[] command, Handler commandHandler, long timeInThread) {
        try {
            this.sleepWhileDisconnected(timeInThread);
        } catch (InterruptedException e) {
            this.sendProblem(commandHandler);
            Thread.currentThread().interrupt();
        }
        if (BTConnectionManager.getConnectedThread() != null) {
            // Stamped just before the write, so the latency reported by writeBtTestCommand
            // includes the time spent transmitting.
            lastSendTime = System.currentTimeMillis();
            // writeAllBytes is called without a try block, so it declares no checked exception.
            // Once the pause is over, the only failure handled here is a missing connection.
            BTConnectionManager.writeAllBytes(commandHandler, command);
            timeoutTimer.start();
        } else
            sendProblem(commandHandler);
    }

    /**
     * Returns the first two reply bytes in their original order, for the two-byte decoders. The
     * reply must hold at least two bytes. Callers that skip the length check rely on the bike
     * sending that many; otherwise the indexing throws ArrayIndexOutOfBoundsException.
     */
    private byte[] getFirstTwoBytes(Message msg) {
        byte[] data = (byte[]) msg.obj;
        return new byte[]{data[0], data[1]};
    }

    /**
     * The list may hold codes in either case, so the default-locale lowercase and uppercase forms
     * of the query are both tried. A query of 6A therefore matches an entry 6a or 6A. An entry
     * stored in mixed case, such as aB, matches no query at all.
     */
    private boolean isInCommandList(String command) {
        return this.commandList.contains((command).toLowerCase(Locale.getDefault()))
                || this.commandList.contains((command).toUpperCase(Locale.getDefault()));
    }

    /**
     * Exact-length test shared by the reply decoders. A null reply counts as the wrong length, so
     * callers post LENGTH_ERROR instead of throwing.
     */
    public static boolean checkCorrectLength(byte[] data, int expectedLength) {
        return data != null && data.length == expectedLength;
    }

    /**
     * Builds the log record before anything is sent, so a command rejected as not implemented, or
     * one that fails later, still leaves an entry. With a map, the record is stored under
     * commandName, replacing any earlier record of that name. With a null map, the record is only
     * returned to the calling method, which keeps updating it from the reply handler.
     */
    @NonNull
    private BluetoothCommandLogEntity createLogEntity(Map<String, BluetoothCommandLogEntity> mapLogs, String commandName, String commandValue) {
        BluetoothCommandLogEntity logEntity = new BluetoothCommandLogEntity();
        logEntity.setCommandName(commandName);
        logEntity.setCommandValue(commandValue);
        if (mapLogs != null)
            mapLogs.put(commandName, logEntity);
        return logEntity;
    }

    /**
     * Sends the current command bytes and notifies the response decoded as a string
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    private void sendStringCommand(final Handler commandHandler) {
        // Reply handler for text-valued battery reads such as the manufacturer, model and
        // chemistry. The helper decodes the whole reply into a String, and no length check is
        // made. Message kinds other than the three handled here are dropped after the timer is
        // cancelled.
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        // isCommandImplemented inspects the reply bytes themselves. A bike that
                        // lists an opcode can still answer that it does not implement it, and that
                        // answer becomes NOT_IMPLEMENTED here.
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            String value = helper.fromByteArrayToString((byte[]) msg.obj);
                            commandHandler.obtainMessage(MESSAGE_READ, value).sendToTarget();
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.sendEmptyMessage(MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        // The caller's handler goes first and the reply handler third, matching how sendCommand
        // uses its arguments.
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Sends the current command bytes of a write command and notifies whether the data have been written
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    private void sendSetCommand(final Handler commandHandler) {
        // Reply handler for the write frames built by the setBike methods. Besides the write
        // result, it forwards MESSAGE_SENT, so the caller also learns when the frame has gone out.
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                // Computed before the switch but used only in the MESSAGE_READ branch, where the
                // helper decides from the reply bytes whether the write took effect.
                boolean success = helper.isDataWrittenCorrectly((byte[]) msg.obj);
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj))
                            commandHandler.obtainMessage((success) ? MESSAGE_WRITTEN : MESSAGE_PROBLEM, null).sendToTarget();
                        else
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        break;
                    case MESSAGE_SENT:
                        commandHandler.obtainMessage(MESSAGE_SENT, null).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        // Sent with sendAllBytes, so the send time is recorded and every send failure reaches this
        // reply handler.
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /*
     * Response handling
     */

    static void handleByteResponse(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        // Shared decoder for two-byte readings converted with flags (true, false), used by the
        // battery temperature and maximum temperature reads. It checks support, then the exact
        // length, then converts the first two bytes and posts the float. A communication problem
        // goes through AppHelpers.sendMessageAndCloseConnection rather than a plain forward.
        switch (msg.what) {
            case MESSAGE_READ:
                if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
                    if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        float value = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(manager.getFirstTwoBytes(msg), true, false);
                        commandHandler.obtainMessage(MESSAGE_READ, value).sendToTarget();
                    } else {
                        commandHandler.sendEmptyMessage(LENGTH_ERROR);
                    }
                } else {
                    commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                }
                break;
            case LOST_CONNECTION:
                commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                break;
            case MESSAGE_PROBLEM:
                AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                break;
        }
    }

    /**
     * Same flow as handleByteResponse, but the conversion uses flags (false, true). It serves the
     * remaining, full-charge and design capacity reads.
     */
    static void handleCapacityResponse(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        switch (msg.what) {
            case MESSAGE_READ:
                if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
                    if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        float value = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(manager.getFirstTwoBytes(msg), false, true);
                        commandHandler.obtainMessage(MESSAGE_READ, value).sendToTarget();
                    } else {
                        commandHandler.sendEmptyMessage(LENGTH_ERROR);
                    }
                } else {
                    commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                }
                break;
            case LOST_CONNECTION:
                commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                break;
            case MESSAGE_PROBLEM:
                AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                break;
        }
    }

    /**
     * Decodes relative state of charge from the first reply byte alone, after the support and
     * exact-length checks; a byte of 0x64 is posted as the int 100. Unlike the switch-based
     * decoders it never looks at msg.what, so getRelSOC calls it only for MESSAGE_READ.
     */
    static void handleRelativeChargeResponse(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                byte[] data = new byte[2];
                data[0] = ((byte[]) msg.obj)[0];
                AppHelpers.sendIntMessage(data[0], commandHandler, MESSAGE_READ);
            } else {
                commandHandler.sendEmptyMessage(LENGTH_ERROR);
            }
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Converts the first two reply bytes through the helper's unsigned-int conversion and posts
     * the result, with no length check. A reply shorter than two bytes makes getFirstTwoBytes
     * throw. It is used by the run-time-to-empty read.
     */
    static void handleUnsignedIntResponse(CommandManager manager, Message msg, Handler commandHandler) {
        if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
            byte[] data = manager.getFirstTwoBytes(msg);
            commandHandler.obtainMessage(MESSAGE_READ, manager.helper.fromLSBByteArrayToUnsignedInt(data)).sendToTarget();
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Events reply: msg.arg1 gives how many bytes of msg.obj are valid, and only that prefix is
     * forwarded. If arg1 exceeds the array length, Arrays.copyOfRange pads the copy with zeros,
     * and a negative arg1 throws. A prefix of three bytes or fewer produces MESSAGE_READ with a
     * null payload, which callers must handle.
     */
    static void handleEventsResponse(CommandManager manager, Message msg, boolean storeLogLength, Handler commandHandler) {
        if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
            int length = msg.arg1;
            byte[] buffer = new byte[length];
            byte[] data = Arrays.copyOfRange((byte[]) msg.obj, 0, length);
            boolean valid = false;
            if (data != null && data.length > 3) {
                // The first three bytes form a little-endian, unsigned 24-bit log length: bytes 10
                // 27 00 give 0x002710, which is 10000, later returned by getLogLength. Masking
                // each byte with 0xff stops sign extension; without it, 0x80 would turn into -128
                // and fill the upper bits.
                if (storeLogLength)
                    manager.logLength = (data[2] & 0xff) << 16 | (data[1] & 0xff) << 8 | data[0] & 0xff;
                valid = true;
            }
            if (valid)
                commandHandler.obtainMessage(MESSAGE_READ, data).sendToTarget();
            else
                commandHandler.obtainMessage(MESSAGE_READ, null).sendToTarget();
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Log start/stop reply: the first 15 decoded characters are the log state, which the helper
     * compares with the requested direction. A match is posted as MESSAGE_READ and a mismatch as
     * MESSAGE_PROBLEM, both carrying the state text. The decoded reply must hold at least 15
     * characters, or substring throws StringIndexOutOfBoundsException.
     */
    static void handleLogStateResponse(CommandManager manager, Message msg, boolean isStartLog, Handler commandHandler) {
        if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
            String logState = BTConnectionManager.read((byte[]) msg.obj).substring(0, 15);
            if (manager.helper.areLogStartedOrStopped(isStartLog, logState))
                commandHandler.obtainMessage(MESSAGE_READ, logState).sendToTarget();
            else
                commandHandler.obtainMessage(MESSAGE_PROBLEM, logState).sendToTarget();
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Resets state after a barcode request fails. The raw copy becomes an empty array, the pending
     * command's flag becomes FALSE, and the pending id is cleared, so a second call does nothing
     * more. barcodeMap and barcodeFirstByte keep their previous values.
     */
    static void clearBarcodeMap(CommandManager manager) {
        manager.barcodeMapAsByteArray = new byte[0];
        // The empty string means nothing is pending. Without this guard, a FALSE flag would be
        // stored under the empty key.
        if (!"".equals(manager.pendingBarcodeCommand)) {
            manager.batteryCommandFlags.put(manager.pendingBarcodeCommand, Boolean.FALSE);
            manager.pendingBarcodeCommand = "";
        }
    }

    /**
     * Stores a barcode reply that already passed the length rule. The helper parses it into
     * entries. A non-empty result keeps a full copy of the reply; an empty result still leaves a
     * non-null one-byte array, unlike the empty array clearBarcodeMap leaves. Each entry is
     * written to the debug log. The reply must hold at least one byte for data[0].
     */
    static void storeBarcodeMap(CommandManager manager, Message msg) {
        byte[] data = (byte[]) msg.obj;
        manager.barcodeMap = manager.helper.fromSBByteArrayToBarcodeMap(data);
        if (!manager.barcodeMap.isEmpty())
            manager.barcodeMapAsByteArray = Arrays.copyOf(data, data.length);
        else
            manager.barcodeMapAsByteArray = new byte[1];
        manager.barcodeFirstByte = (int) data[0];
        for (int index = 0; index < manager.barcodeMap.size(); index++) {
            TalnoriaLogger.logDebug(CommandManager.class.getName(), "BarcodeMap " + index + ": " + manager.barcodeMap.get(index));
        }
    }

    /**
     * Reply path for executeGenericCommand. Opcode f4, matched case-insensitively, is the log
     * reset: its first 13 decoded characters are posted and also stored in the log entry. They go
     * out as MESSAGE_READ when the helper confirms the reset and as MESSAGE_PROBLEM otherwise.
     * Every other opcode hands the raw reply to the Command's onCommandExecuted, which decides
     * what the caller sees. A reset reply must decode to at least 13 characters.
     */
    static void handleGenericResponse(CommandManager manager, Message msg, String commandName, Handler commandHandler, Command command, BluetoothCommandLogEntity logEntity) {
        if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
            if (commandName.equalsIgnoreCase("f4")) {
                String firstLineLog = BTConnectionManager.read((byte[]) msg.obj).substring(0, 13);
                TalnoriaLogger.logDebug(CommandManager.class.getName(), "Reset log " + firstLineLog);
                if (manager.helper.isLogResetted((byte[]) msg.obj)) {
                    commandHandler.obtainMessage(MESSAGE_READ, firstLineLog).sendToTarget();
                    logEntity.setResponseByte(DataConversionHelper.getRawDataAsString((byte[]) msg.obj));
                    logEntity.setResponseParsed(firstLineLog);
                } else {
                    commandHandler.obtainMessage(MESSAGE_PROBLEM, firstLineLog).sendToTarget();
                    logEntity.setError("MESSAGE_PROBLEM");
                }
            } else {
                command.onCommandExecuted(commandHandler, (byte[]) msg.obj);
            }
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            logEntity.setResponseParsed("NOT_IMPLEMENTED");
        }
    }

    /**
     * Reply path for executeStartStopLogCommand. The raw reply is logged before the support check,
     * so it is recorded even when the answer is NOT_IMPLEMENTED. When the 15-character state does
     * not match the requested direction, the error is logged but the caller receives no
     * MESSAGE_PROBLEM. Instead, a failed start is passed to onCommandExecuted as a two-byte zero
     * array, and a failed stop posts MESSAGE_READ with an empty string.
     */
    static void handleStartStopResponse(CommandManager manager, Command command, Message msg, boolean isStartLog, Handler commandHandler, BluetoothCommandLogEntity logEntity) {
        boolean supported = manager.helper.isCommandImplemented((byte[]) msg.obj);
        logEntity.setResponseByte(DataConversionHelper.getRawDataAsString((byte[]) msg.obj));
        if (supported) {
            String logState = BTConnectionManager.read((byte[]) msg.obj).substring(0, 15);
            logEntity.setResponseParsed(logState);
            if (manager.helper.areLogStartedOrStopped(isStartLog, logState)) {
                commandHandler.obtainMessage(MESSAGE_READ, logState).sendToTarget();
            } else {
                logEntity.setError("MESSAGE_PROBLEM");
                if (isStartLog) command.onCommandExecuted(commandHandler, new byte[]{0, 0});
                else
                    commandHandler.obtainMessage(MESSAGE_READ, "").sendToTarget();
            }
        } else {
            logEntity.setResponseParsed("NOT_IMPLEMENTED");
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Controller opcode list reply. The parsed codes are appended to commandList, so the opcodes
     * the controller reports pass isInCommandList afterwards, while only the newly parsed list is
     * posted. The support flag is computed by the caller before this method is called.
     */
    static void handleControllerCommandList(CommandManager manager, Message msg, boolean supported, Handler commandHandler) {
        if (supported) {
            List<String> commands = manager.helper.fromByteArrayToControllerCommandList((byte[]) msg.obj);
            manager.commandList.addAll(commands);
            commandHandler.obtainMessage(MESSAGE_READ, commands).sendToTarget();
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Status-bit reply: after the support and exact-length checks, positions 6 and 7 of the first
     * byte, as read by helper.getBit, are posted as a two-element Boolean array. Index 0 holds the
     * result for position 6 and index 1 the result for position 7.
     */
    static void handleStatusBitsResponse(CommandManager manager, Message msg, boolean supported, Handler commandHandler, int expectedLength) {
        if (supported) {
            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                byte statusByte = ((byte[]) msg.obj)[0];
                int bit7 = manager.helper.getBit(statusByte, 7);
                commandHandler.obtainMessage(MESSAGE_READ,
                        new Boolean[]{manager.helper.getBit(statusByte, 6) == 1, bit7 == 1}).sendToTarget();
            } else {
                commandHandler.sendEmptyMessage(LENGTH_ERROR);
            }
        } else {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
        }
    }

    /**
     * Default two-byte decoder: after the support and exact-length checks, the first two bytes are
     * converted with both flags false. It serves the pack, battery, design and cell voltage reads.
     * Communication problems go through AppHelpers.sendMessageAndCloseConnection.
     */
    static void handlePlainFloat(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        switch (msg.what) {
            case MESSAGE_READ:
                if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
                    if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        float value = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(manager.getFirstTwoBytes(msg), false, false);
                        commandHandler.obtainMessage(MESSAGE_READ, value).sendToTarget();
                    } else {
                        commandHandler.sendEmptyMessage(LENGTH_ERROR);
                    }
                } else {
                    commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                }
                break;
            case LOST_CONNECTION:
                commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                break;
            case MESSAGE_PROBLEM:
                AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                break;
        }
    }

    /**
     * Two-byte decoder that uses the helper's instance conversion fromLSBByteArrayToFloat rather
     * than the static unsigned one. It serves the battery current, maximum charge and discharge
     * current, and registered maximum current reads.
     */
    static void handleLsbSignedFloat(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        switch (msg.what) {
            case MESSAGE_READ:
                if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
                    if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        byte[] data = manager.getFirstTwoBytes(msg);
                        float value = manager.helper.fromLSBByteArrayToFloat(data);
                        commandHandler.obtainMessage(MESSAGE_READ, value).sendToTarget();
                    } else {
                        commandHandler.sendEmptyMessage(LENGTH_ERROR);
                    }
                } else {
                    commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                }
                break;
            case LOST_CONNECTION:
                commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                break;
            case MESSAGE_PROBLEM:
                AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                break;
        }
    }

    /**
     * Converts the first two bytes into an int array through the helper after the usual checks. It
     * is used by the safety and permanent-disable status reads, whose handlers pass every message
     * kind straight to it.
     */
    static void handleIntArrayResponse(CommandManager manager, Message msg, Handler commandHandler, int expectedLength) {
        switch (msg.what) {
            case MESSAGE_READ:
                if (manager.helper.isCommandImplemented((byte[]) msg.obj)) {
                    if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                        byte[] data = manager.getFirstTwoBytes(msg);
                        commandHandler.obtainMessage(MESSAGE_READ, manager.helper.fromLSBByteArrayToIntArray(data)).sendToTarget();
                    } else {
                        commandHandler.sendEmptyMessage(LENGTH_ERROR);
                    }
                } else {
                    commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                }
                break;
            case LOST_CONNECTION:
                commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                break;
            case MESSAGE_PROBLEM:
                AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                break;
        }
    }

    /**
     * Sends a caller-built frame described by a Command object. The log entry is created first, so
     * a rejected command is still recorded. Support is checked on commandName rather than on the
     * frame bytes, and SET_CLOCK_ON_BOARD in any case bypasses the list. The entry is keyed by
     * command.getCommandName(), which may differ from commandName.
     */
    public void executeGenericCommand(final Handler commandHandler, final String commandName, byte[] commandValue, final Command command, Map<String, BluetoothCommandLogEntity> mapLogs) {
        final BluetoothCommandLogEntity logEntity = createLogEntity(mapLogs, command.getCommandName(), this.helper.getHexStringFromByte(commandValue));
        // A commandName that is not a hex code fails the list check unless it is the clock name,
        // and such a rejection is recorded in the log entry as NOT_IMPLEMENTED.
        if (!this.isInCommandList(commandName) && !commandName.equalsIgnoreCase("SET_CLOCK_ON_BOARD")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            logEntity.setResponseParsed("NOT_IMPLEMENTED");
            return;
        }
        // Stored only after the support check, so a rejected call leaves the previous handler as
        // the timeout target.
        this.commandHandler = commandHandler;

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        // All MESSAGE_READ handling, including the f4 special case, lives in
                        // handleGenericResponse, so the log entry is updated together with the
                        // message.
                        handleGenericResponse(CommandManager.this, msg, commandName, commandHandler, command, logEntity);
                        break;
                    case MESSAGE_SENT:
                        commandHandler.obtainMessage(MESSAGE_SENT, null).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        logEntity.setError("LOST_CONNECTION");
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        logEntity.setError("MESSAGE_PROBLEM");
                        break;
                }
            }
        };
        // Uses the 500 ms pause when no connection exists yet.
        this.sendCommand(commandHandler, commandValue, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to read the barcode map with the given command and to log its execution
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param commandId      the id of the command in the command list
     */
    public void executeGetBarcodeMapCommand(final Handler commandHandler, String commandId, byte[] commandValue, Command command, Map<String, BluetoothCommandLogEntity> mapLogs) {
        // Logged barcode read with a caller-chosen frame and no command-list check. The flag for
        // commandId is set to TRUE and the id is remembered before sending; the NOT_IMPLEMENTED,
        // lost-connection and problem branches call clearBarcodeMap to turn it back to FALSE.
        // After a stored reply the flag stays TRUE, which is what isThisCommandOnBattery reads.
        this.commandHandler = commandHandler;
        this.pendingBarcodeCommand = commandId;
        this.batteryCommandFlags.put(commandId, Boolean.TRUE);
        final BluetoothCommandLogEntity logEntity = createLogEntity(mapLogs, command.getCommandName(), this.helper.getHexStringFromByte(commandValue));

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            byte[] data = (byte[]) msg.obj;
                            // Accepted lengths are 1 or 1 + 32k bytes: 33 and 65 pass, while 40
                            // fails because 39 % 32 is 7. An empty reply fails too, because Java's
                            // -1 % 32 is -1, not 0.
                            if (data.length != 1 && (data.length - 1) % 32 != 0) {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            } else {
                                storeBarcodeMap(CommandManager.this, msg);
                                // Both log fields record getRawDataAsString of the stored copy,
                                // not of the raw reply. When no entries were parsed, that copy is
                                // the single zero byte.
                                logEntity.setResponseByte(DataConversionHelper.getRawDataAsString(barcodeMapAsByteArray));
                                logEntity.setResponseParsed(DataConversionHelper.getRawDataAsString(barcodeMapAsByteArray));
                                commandHandler.obtainMessage(MESSAGE_READ, barcodeMap).sendToTarget();
                            }
                        } else {
                            // An explicit not-implemented reply also resets the flag, so
                            // isThisCommandOnBattery reports false for this id afterwards.
                            clearBarcodeMap(CommandManager.this);
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                            logEntity.setResponseParsed("NOT_IMPLEMENTED");
                        }
                        break;
                    case LOST_CONNECTION:
                        clearBarcodeMap(CommandManager.this);
                        logEntity.setError("LOST_CONNECTION");
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                    // Every other message kind is handled as a failure: it clears the barcode
                    // state and logs a problem.
                    default:
                        clearBarcodeMap(CommandManager.this);
                        logEntity.setError("MESSAGE_PROBLEM");
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, commandValue, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Logged start or stop of bike logging with a caller-built frame. The log key gets a _START or
     * _STOP suffix, so one map can hold both runs of the same command. Support is always checked
     * against f2, whatever the frame holds. A rejected call posts NOT_IMPLEMENTED but leaves the
     * stored entry without a parsed response or error.
     */
    public void executeStartStopLogCommand(final boolean isStartLog, final Handler commandHandler, byte[] commandValue, final Command command, Map<String, BluetoothCommandLogEntity> mapLogs) {
        final BluetoothCommandLogEntity logEntity = new BluetoothCommandLogEntity();
        logEntity.setCommandName(command.getCommandName());
        logEntity.setCommandValue(this.helper.getHexStringFromByte(commandValue));
        if (mapLogs != null)
            mapLogs.put(command.getCommandName() + "_" + ((isStartLog) ? "START" : "STOP"), logEntity);
        if (!this.isInCommandList("f2")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        handleStartStopResponse(CommandManager.this, command, msg, isStartLog, commandHandler, logEntity);
                        break;
                    case LOST_CONNECTION:
                        logEntity.setError("LOST_CONNECTION");
                        // A lost connection gets the same neutral fallback as a mismatched state,
                        // so the caller never receives LOST_CONNECTION from this command.
                        if (isStartLog) command.onCommandExecuted(commandHandler, new byte[]{0, 0});
                        else
                            commandHandler.obtainMessage(MESSAGE_READ, "").sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        // There is deliberately no break: the problem is logged and then falls
                        // into the default fallback, which also covers unexpected message kinds
                        // without logging them.
                        logEntity.setError("MESSAGE_PROBLEM");
                    default:
                        if (isStartLog) command.onCommandExecuted(commandHandler, new byte[]{0, 0});
                        else
                            commandHandler.obtainMessage(MESSAGE_READ, "").sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, commandValue, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

	/*
     * Commands
	 */

    /**
     * This command is used to authenticate to the bike when a new connection is established
     *
     * @throws InterruptedException when the initial wait is interrupted
     */
    public void authenticate(final Handler commandHandler) throws InterruptedException {
        // Writes the authentication text and waits for the bike's answer. The answer is accepted
        // when its default-charset decoding contains the line User Authenticated followed by a
        // newline and carriage return. Anything else, including message kinds not listed, becomes
        // MESSAGE_PROBLEM. This method sends without sendCommand, and an interrupted initial pause
        // is thrown to the caller instead of being posted to the handler.
        this.commandHandler = commandHandler;

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (!new String((byte[]) msg.obj).contains("User Authenticated\n\r"))
                            commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        else
                            commandHandler.obtainMessage(MESSAGE_READ).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                    default:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                }
            }
        };
        try {
            try {
                this.sleepWhileDisconnected(THREAD_PAUSE_INTERVAL_500);
            } catch (InterruptedException e) {
                // Rethrown as a new InterruptedException, so the caller sees the failed pause as
                // an exception rather than as a handler message.
                throw new InterruptedException("Thred Sleep error");
            }
            // Polls the static connected thread with no pause between checks until it exists,
            // writing the message once it does. If the link is already up, the body runs once and
            // the loop ends. While no connection appears, the calling thread stays busy inside
            // this loop.
            do {
                if (BTConnectionManager.getConnectedThread() != null) {
                    BTConnectionManager.write(AUTHENTICATION_MESSAGE, mReplyHandler, null);
                    // The timeout starts once for the single write the loop makes, and the reply
                    // handler's cancel stops it.
                    timeoutTimer.start();
                }
            } while (BTConnectionManager.getConnectedThread() == null);
        } catch (UnsupportedEncodingException e) {
            TalnoriaLogger.logError(CommandManager.class.getName(), "Exception", e);
            this.sendProblem(commandHandler);
        }
    }

    /**
     * This command is used to get the list of all commands available on the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getCommands(final Handler commandHandler) {
        // Reads the bike's supported-opcode list with 0xE7 and merges it into commandList, which
        // later isInCommandList checks rely on. Neither a list check nor an isCommandImplemented
        // check is made for this request or its reply.
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xE7;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        List<String> commands = helper.fromByteArrayToCommandList((byte[]) msg.obj);
                        // The HashSet removes duplicates within the reply before the fixed codes
                        // are added.
                        Set<String> unique = new HashSet<>(commands);

                        // These 22 codes are added whether or not the bike reported them. After
                        // this call, the commands gated on them always pass the list check:
                        // events, log control and reset, barcode, firmware version, bike info and
                        // factory writes, cell voltages 11 to 16, and others.
                        unique.add("e0");
                        unique.add("e2");
                        unique.add("e7");
                        unique.add("e8");
                        unique.add("e1");
                        unique.add("e3");
                        unique.add("f1");
                        unique.add("f2");
                        unique.add("f3");
                        unique.add("f4");
                        unique.add("1b");
                        unique.add("1c");
                        unique.add("60");
                        unique.add("7a");
                        unique.add("f8");
                        unique.add("f9");
                        unique.add("46");
                        unique.add("47");
                        unique.add("48");
                        unique.add("49");
                        unique.add("4a");
                        unique.add("4b");
                        // The merged codes are appended to the existing list, so calling
                        // getCommands again adds them a second time. The live list itself is
                        // posted, so the caller shares it with this manager.
                        commandList.addAll(unique);
                        commandHandler.obtainMessage(MESSAGE_READ, commandList).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the battery device chemistry.
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getDeviceChemistry(Handler commandHandler) {
        // Battery text reads use opcode 0x22 here and 0x21 and 0x20 below, and differ only in that
        // byte. The reply is decoded by sendStringCommand's handler.
        if (!this.isInCommandList("22")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x22;
        this.sendStringCommand(commandHandler);
    }

    /**
     * This command is used to get the battery model.
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getBatteryModel(Handler commandHandler) {
        // Same text-read path as getDeviceChemistry; the reply is decoded whole by the helper,
        // with no length check.
        if (!this.isInCommandList("21")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x21;
        this.sendStringCommand(commandHandler);
    }

    /**
     * This command is used to get the battery manufacturer name.
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getManufacturerName(Handler commandHandler) {
        if (!this.isInCommandList("20")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x20;
        this.sendStringCommand(commandHandler);
    }

    /**
     * This command is used to get the full scale parameters for bike motor
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getFullScaleParameter(final Handler commandHandler) {
        // When 0x1a is unsupported, the static scale factor in DataConversionHelper is reset to 0
        // rather than left at a value from an earlier read.
        if (!this.isInCommandList("1a")) {
            DataConversionHelper.setScaleFactor(0);
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x1a;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            byte[] data = (byte[]) msg.obj;

                            // String.format with %x prints a negative byte as its unsigned
                            // two-digit hex, so parsing it back gives 0 to 255. Byte 0x0A gives
                            // 10, and byte 0xC8 (-56) prints c8, which gives 200. Only the second
                            // reply byte is used, and no length check is made, so the reply needs
                            // at least two bytes.
                            int scale = Integer.parseInt(String.format("%x", data[1]), 16);

                            // The factor is kept in DataConversionHelper's static state, so it is
                            // shared beyond this reply. convertFactor's return value is not used
                            // in this unlogged variant.
                            DataConversionHelper.setScaleFactor(scale);
                            DataConversionHelper.convertFactor(scale);

                            // The unsigned scale is posted as an int message, the same value that
                            // was just stored statically.
                            AppHelpers.sendIntMessage(scale, commandHandler, MESSAGE_READ);
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the scaling factor and records a log entry for the command.
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getFullScaleParameterAndLog(final Handler commandHandler, Map<String, BluetoothCommandLogEntity> mapLogs) {
        // Logged variant of getFullScaleParameter. The handler and request bytes are stored and
        // the log entry is created before the support check. An unsupported bike therefore still
        // yields a GET_SPECIFICATION_INFO entry marked NOT_IMPLEMENTED, together with the scale
        // factor reset to 0.
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x1a;

        final BluetoothCommandLogEntity logEntity = createLogEntity(mapLogs, "GET_SPECIFICATION_INFO", this.helper.getHexStringFromByte(this.commandBytes));

        if (!this.isInCommandList("1a")) {
            DataConversionHelper.setScaleFactor(0);
            logEntity.setResponseParsed("NOT_IMPLEMENTED");
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            byte[] data = (byte[]) msg.obj;
                            logEntity.setResponseByte(DataConversionHelper.getRawDataAsString(data));
                            int scale = Integer.parseInt(String.format("%x", data[1]), 16);

                            DataConversionHelper.setScaleFactor(scale);
                            // convertFactor returns two factors derived from the scale; index 0 is
                            // logged under the current label and index 1 under the voltage label.
                            Integer[] factors = DataConversionHelper.convertFactor(scale);
                            logEntity.setResponseParsed("Corrente: " + factors[0] + " Tensione: " + factors[1]);
                            AppHelpers.sendIntMessage(scale, commandHandler, MESSAGE_READ);
                        } else {
                            logEntity.setResponseParsed("NOT_IMPLEMENTED");
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        logEntity.setError("LOST_CONNECTION");
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        logEntity.setError("MESSAGE_PROBLEM");
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the list of all generic commands supported by the controller
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getControllerCommandList(final Handler commandHandler) {
        // Asks the controller for its own opcode list with 0x60, a code getCommands always adds,
        // and merges the answer through handleControllerCommandList. It uses sendAllBytes with the
        // 500 ms pause, and any unexpected message kind becomes MESSAGE_PROBLEM.
        if (!this.isInCommandList("60")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x60;

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        boolean supported = helper.isCommandImplemented((byte[]) msg.obj);
                        handleControllerCommandList(CommandManager.this, msg, supported, commandHandler);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
					default:
						commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
						break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the status information of the controller
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getControllerStatus(final Handler commandHandler, final int expectedLength) {
        // Controller status read with 0x79. Positions 2 and 5 of the first reply byte, as read by
        // helper.getBit, become the brake and light flags of a ControllerStatus, after the support
        // and exact-length checks.
        if (!this.isInCommandList("79")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x79;

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte statusByte = ((byte[]) msg.obj)[0];

                                int brakeBit = helper.getBit(statusByte, 2);

                                int lightsBit = helper.getBit(statusByte, 5);

                                boolean lightsOn = (lightsBit == 1) ? true : false;
                                boolean brakesOn = (brakeBit == 1) ? true : false;

                                ControllerStatus cStatus = new ControllerStatus();
                                cStatus.setBrakesOn(brakesOn);
                                cStatus.setLightsOn(lightsOn);

                                commandHandler.obtainMessage(MESSAGE_READ, cStatus).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
					default:
						commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
						break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the max controller temperature (in degrees Celsius)
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getLifetimeMaxControllerTemperature(final Handler commandHandler, final int expectedLength) {
        // Lifetime maximum controller temperature with 0x7c. It decodes like handleByteResponse,
        // with flags (true, false) on the first two bytes, but posts through
        // AppHelpers.sendFloatMessage. A communication problem is forwarded as a plain
        // MESSAGE_PROBLEM instead of going through sendMessageAndCloseConnection.
        if (!this.isInCommandList("7c")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x7c;
        Handler mReplyHandler = new Handler() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte[] data = new byte[2];
                                data[0] = ((byte[]) msg.obj)[0];
                                data[1] = ((byte[]) msg.obj)[1];
                                float temperature = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(data, true, false);
                                AppHelpers.sendFloatMessage(temperature, commandHandler, MESSAGE_READ);
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the controller production date
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getControllerProductionDate(final Handler commandHandler, final int expectedLength) {
        // The uppercase code 6A still matches a lowercase list entry because isInCommandList tries
        // both cases. After the exact-length check, the reply is turned into a Date by the static
        // timestamp conversion.
        if (!this.isInCommandList("6A")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x6A;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                Date productionDate = DataConversionHelper.fromByteArrayTimestampToDate((byte[]) msg.obj);
                                commandHandler.obtainMessage(MESSAGE_READ, productionDate).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the quantity of the electric motor magnets, the motor phase angle and the current input and output limits of the electric motor
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getControllerGroup75(final Handler commandHandler, final int expectedLength) {
        // Decodes 0x75 into a ControllerGroup75. The exact length comes from the caller and must
        // be at least 11 bytes. Bytes 0-3 hold the input current limit, 4-7 the output current
        // limit, 8-9 the phase angle and byte 10 the magnet count.
        if (!this.isInCommandList("75")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x75;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                ControllerGroup75 controllerGroup75 = new ControllerGroup75();

                                byte[] data = Arrays.copyOf((byte[]) msg.obj, 4);
                                Integer motorInputCurrentLimit = DataConversionHelper.fromByteArrayToInteger(data);
                                controllerGroup75.setMotorInputCurrentLimit(motorInputCurrentLimit);

                                data = Arrays.copyOfRange((byte[]) msg.obj, 4, 8);
                                Integer motorOutputCurrentLimit = DataConversionHelper.fromByteArrayToInteger(data);
                                controllerGroup75.setMotorOutputCurrentLimit(motorOutputCurrentLimit);

                                data = Arrays.copyOfRange((byte[]) msg.obj, 8, 10);
                                Float motorPhaseAngle = DataConversionHelper.fromByteArrayToAngleDegree(data);
                                controllerGroup75.setMotorPhaseAngle(motorPhaseAngle);

                                // The magnet count is a signed byte widened to int, so its range
                                // is -128 to 127.
                                Integer motorMagnetsQuantity = (int) ((byte[]) msg.obj)[10];
                                controllerGroup75.setMotorMagnetsQuantity(motorMagnetsQuantity);

                                commandHandler.obtainMessage(MESSAGE_READ, controllerGroup75).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the actual speed of the bike (Km/h)
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getActualControllerSpeed(final Handler commandHandler, final int expectedLength) {
        // Speed read with 0x65. After the exact-length check, the whole reply, not just its first
        // bytes, goes to the helper's km/h conversion.
        if (!this.isInCommandList("65")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x65;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                Float speed = helper.fromByteArrayToKilometersHour((byte[]) msg.obj);
                                commandHandler.obtainMessage(MESSAGE_READ, speed).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Add-on errors and status bit
     *
     * @param commandHandler the handler
     * @param expectedLength the expected byte array length
     */
    public void getAddonErrors(final Handler commandHandler, final int expectedLength) {
        // Add-on status with 0x7a, decoded by handleStatusBitsResponse. 0x7a is one of the codes
        // getCommands always adds, so this check passes once the list has been loaded.
        if (!this.isInCommandList("7a")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x7a;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        boolean supported = helper.isCommandImplemented((byte[]) msg.obj);
                        handleStatusBitsResponse(CommandManager.this, msg, supported, commandHandler, expectedLength);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
					default:
						commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
						break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * Actual controller assist level
     *
     * @param commandHandler the handler
     * @param expectedLength the expected byte array length
     */
    public void getActualControllerAssistLevel(final Handler commandHandler, final int expectedLength) {
        // Assist level with 0x64: the first reply byte, sign-extended to an Integer, is posted as
        // is.
        if (!this.isInCommandList("64")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x64;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                Integer level = (int) ((byte[]) msg.obj)[0];
                                commandHandler.obtainMessage(MESSAGE_READ, level).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the voltage, expressed in Volts, at the input of the controller board
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getActualMotorInputVoltage(final Handler commandHandler, final int expectedLength) {
        // Input voltage with 0x70: the first two reply bytes are read as a little-endian signed
        // short and posted boxed as a Short. Bytes 10 0E give 0x0E10, which is 3600. The range is
        // -32768 to 32767, and the exact length must be at least 2.
        if (!this.isInCommandList("70")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x70;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                short voltage = ByteBuffer.wrap((byte[]) msg.obj).order(ByteOrder.LITTLE_ENDIAN).getShort();
                                commandHandler.obtainMessage(MESSAGE_READ, voltage).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the actual counter of Km traveled, expressed in km
     */
    public void getTotalControllerDistance(final Handler commandHandler, final int expectedLength) {
        // Distance with 0x66, decoded like the input voltage: a little-endian signed short limited
        // to -32768 to 32767. Bytes E8 03 give 1000.
        if (!this.isInCommandList("66")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x66;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                short distanceTraveled = ByteBuffer.wrap((byte[]) msg.obj).order(ByteOrder.LITTLE_ENDIAN).getShort();
                                commandHandler.obtainMessage(MESSAGE_READ, distanceTraveled).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the actual input current (expressed in milli-ampere) of the electric motor
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getActualMotorInputCurrent(final Handler commandHandler, final int expectedLength) {
        // Input current with 0x71: the first four reply bytes form a little-endian signed int
        // posted through sendIntMessage. Bytes 88 13 00 00 give 5000. Copying into a separate
        // array keeps the decode to exactly four bytes, so expectedLength must be at least 4.
        if (!this.isInCommandList("71")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x71;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                int current;
                                byte[] fourBytesToConvert = new byte[4];
                                fourBytesToConvert[0] = ((byte[]) msg.obj)[0];
                                fourBytesToConvert[1] = ((byte[]) msg.obj)[1];
                                fourBytesToConvert[2] = ((byte[]) msg.obj)[2];
                                fourBytesToConvert[3] = ((byte[]) msg.obj)[3];
                                current = ByteBuffer.wrap(fourBytesToConvert).order(ByteOrder.LITTLE_ENDIAN).getInt();

                                AppHelpers.sendIntMessage(current, commandHandler, MESSAGE_READ);
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the actual output current (expressed in milli-ampere), to the electric motor
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getActualMotorOutputCurrent(Handler commandHandler) {
        // Output current with 0x72. The reply goes to a CommandResponseHandler built with this
        // manager and the caller's handler instead of to an inline handler, and no expected length
        // is supplied.
        if (!this.isInCommandList("72")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x72;

        Handler mReplyHandler = new CommandResponseHandler(this, commandHandler);

        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the actual temperature, expressed in degrees Celsius, of the electric motor
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getActualMotorTemperature(Handler commandHandler, final int expectedLength) {
        // Motor temperature with 0x74. The reply goes to a LengthCheckedResponseHandler given the
        // expected length, and the frame is sent with sendAllBytes.
        if (!this.isInCommandList("74")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x74;

        Handler mReplyHandler = new LengthCheckedResponseHandler(this, commandHandler, expectedLength);

        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the maximum speed of the bike (Km/h) and maximum boost speed and the maximum controller temperature (expressed in degrees Celsius) and
     * the maximum power of the electric motor
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getControllerGroup6C(final Handler commandHandler, final int expectedLength) {
        // Decodes 0x6C into a ControllerGroup6C. Bytes 0-1 (speed limit) and 2-3 (boost speed
        // limit) go through the km/h conversion. Bytes 5-6 use the same conversion flags as the
        // temperature reads, and bytes 7-8 go through the watt conversion. Byte 4 is not read, and
        // the reply must hold at least 9 bytes.
        if (!this.isInCommandList("6C")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x6C;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                ControllerGroup6C controllerGroup6C = new ControllerGroup6C();
                                byte[] bikeSpeedLimit = Arrays.copyOf((byte[]) msg.obj, 2);
                                controllerGroup6C.setBikeSpeedLimit(helper.fromByteArrayToKilometersHour(bikeSpeedLimit));

                                byte[] bikeBoostSpeedLimit = Arrays.copyOfRange((byte[]) msg.obj, 2, 4);
                                controllerGroup6C.setBikeBoostSpeedLimit(helper.fromByteArrayToKilometersHour(bikeBoostSpeedLimit));

                                byte[] temperatureLimit = Arrays.copyOfRange((byte[]) msg.obj, 5, 7);
                                controllerGroup6C.setTemperatureProtectionLimit(DataConversionHelper.fromLSBByteArrayToUnsignedFloat(temperatureLimit,
                                        true, false));

                                byte[] powerLimit = Arrays.copyOfRange((byte[]) msg.obj, 7, 9);
                                controllerGroup6C.setPowerLimit(helper.fromByteArrayToPowerAsWatt(powerLimit));

                                commandHandler.obtainMessage(MESSAGE_READ, controllerGroup6C).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the peak current limit
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getControllerPeakCurrent(final Handler commandHandler) {
        if (!this.isInCommandList("6B")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x6B;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            // Only bytes 4-7 are decoded, and there is no length check.
                            // Arrays.copyOfRange pads with zeros when the reply has 4 to 7 bytes
                            // and throws when it has fewer than 4.
                            byte[] raw = Arrays.copyOfRange((byte[]) msg.obj, 4, 8);
                            Integer peakCurrentLimit = helper.fromByteArrayToInteger(raw);
                            commandHandler.obtainMessage(MESSAGE_READ, peakCurrentLimit).sendToTarget();
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max controller current for bike lifetime, expressed in milli-ampere
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getMaxControllerCurrent(final Handler commandHandler, final int expectedLength) {
        // Maximum controller current with 0x7e. ByteBuffer reads a little-endian int from the
        // start of the reply, so expectedLength must be at least 4, or getInt throws
        // BufferUnderflowException.
        if (!this.isInCommandList("7e")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x7e;

        Handler mReplyHandler = new Handler() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                int current = ByteBuffer.wrap((byte[]) msg.obj).order(ByteOrder.LITTLE_ENDIAN).getInt();
                                AppHelpers.sendIntMessage(current, commandHandler, MESSAGE_READ);
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max motor temperature for bike lifetime, expressed in degrees Celsius
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getMaxMotorTemperature(final Handler commandHandler, final int expectedLength) {
        // Lifetime maximum motor temperature with 0x7d, using the same conversion and float
        // message as the 0x7c read.
        if (!this.isInCommandList("7d")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x7d;

        Handler mReplyHandler = new Handler() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte[] data = new byte[2];
                                data[0] = ((byte[]) msg.obj)[0];
                                data[1] = ((byte[]) msg.obj)[1];
                                float temperature = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(data, true, false);
                                AppHelpers.sendFloatMessage(temperature, commandHandler, MESSAGE_READ);
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the torque sensor voltage
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getTorqueSensorVoltage(final Handler commandHandler, final int expectedLength) {
        // Torque sensor voltage with 0x7b: the first reply byte, signed, multiplied by 100. Byte
        // 0x21 (33) gives 3300, and a byte above 0x7F gives a negative product.
        if (!this.isInCommandList("7b")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x7b;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                Integer voltage = Integer.valueOf(((byte[]) msg.obj)[0]) * 100;
                                commandHandler.obtainMessage(MESSAGE_READ, voltage).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * Actual controller temperature command
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getControllerActualTemperature(final Handler commandHandler, final int expectedLength) {
        // Controller temperature with 0x61, decoded exactly like 0x7d but sent with sendCommand
        // and the 500 ms pause.
        if (!this.isInCommandList("61")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x61;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte data[] = new byte[2];
                                data[0] = ((byte[]) msg.obj)[0];
                                data[1] = ((byte[]) msg.obj)[1];
                                float temperature = DataConversionHelper.fromLSBByteArrayToUnsignedFloat(data, true, false);
                                AppHelpers.sendFloatMessage(temperature, commandHandler, MESSAGE_READ);
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the start speed assistance (expressed in km/h) and the wheel circumference value
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getControllerGroup6E(final Handler commandHandler, final int expectedLength) {
        // Decodes 0x6E. Bytes 0-1 are read as a little-endian signed short and cast to float for
        // the wheel circumference, and bytes 8-9 go through the km/h conversion for the start
        // assistance speed. Bytes 2-7 are not read, so the reply must hold at least 10 bytes.
        if (!this.isInCommandList("6E")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x6E;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                ControllerGroup6E controllerGroup6E = new ControllerGroup6E();
                                byte[] wheelCircumference = Arrays.copyOf((byte[]) msg.obj, 2);
                                controllerGroup6E.setWheelCircumference((float) ByteBuffer.wrap(wheelCircumference).order(ByteOrder.LITTLE_ENDIAN).getShort());

                                byte[] startSpeedAssistance = Arrays.copyOfRange((byte[]) msg.obj, 8, 10);
                                controllerGroup6E.setStartSpeedAssistance(helper.fromByteArrayToKilometersHour(startSpeedAssistance));

                                commandHandler.obtainMessage(MESSAGE_READ, controllerGroup6E).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the high static current and the low static current (expressed in milli-ampere)
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getControllerGroup6D(final Handler commandHandler, final int expectedLength) {
        // Decodes 0x6D. Bytes 0-3 and 4-7 go through the helper's integer conversion for the upper
        // and lower static current limits, so the reply must hold at least 8 bytes.
        if (!this.isInCommandList("6D")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x6D;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                ControllerGroup6D controllerGroup6D = new ControllerGroup6D();
                                byte[] highStaticCurrentRaw = Arrays.copyOf((byte[]) msg.obj, 4);
                                controllerGroup6D.setUpperLimitStaticCurrent(helper.fromByteArrayToInteger(highStaticCurrentRaw));

                                byte[] lowStaticCurrentRaw = Arrays.copyOfRange((byte[]) msg.obj, 4, 8);
                                controllerGroup6D.setLowerLimitStaticCurrent(helper.fromByteArrayToInteger(lowStaticCurrentRaw));

                                commandHandler.obtainMessage(MESSAGE_READ, controllerGroup6D).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the serial number written on the controller by the manufacturer
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getControllerSerialNumber(final Handler commandHandler, final int expectedLength) {
        // Controller serial number with 0x68. The first four reply bytes are decoded into a String
        // with the platform default charset, so expectedLength must be at least 4.
        if (!this.isInCommandList("68")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x68;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte[] serialNumberRaw = Arrays.copyOf((byte[]) msg.obj, 4);
                                String serialNumber = new String(serialNumberRaw);
                                commandHandler.obtainMessage(MESSAGE_READ, serialNumber).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This method is used to retrieve data from the safety status
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getSafetyStatus(final Handler commandHandler, final int expectedLength) {
        // Safety status with 0x51. This handler passes every message kind to
        // handleIntArrayResponse, which switches on msg.what itself.
        if (!this.isInCommandList("51")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x51;

        Handler mReplyHandler = new Handler() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleIntArrayResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This method is used to retrieve data from the permanent disable status
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getPermanentDisableStatus(final Handler commandHandler, final int expectedLength) {
        // Permanent-disable status with 0x52, on the same path as the safety status read.
        if (!this.isInCommandList("52")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x52;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleIntArrayResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max battery voltage in the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getMaxPackVoltage(final Handler commandHandler, final int expectedLength) {
        // The 0x54 and 0x55 reads, the battery and design voltage reads and the cell voltage reads
        // all share handlePlainFloat. They differ only in opcode, pause and the expected length
        // the caller passes.
        if (!this.isInCommandList("54")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x54;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max cell voltage in the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getMaxCellVoltage(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("55")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x55;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the Max charger current in the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getMaxChargeCurrent(final Handler commandHandler, final int expectedLength) {
        // The 0x56 and 0x57 current reads use handleLsbSignedFloat, the helper's own two-byte
        // conversion.
        if (!this.isInCommandList("56")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x56;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleLsbSignedFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max discharge current in the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getMaxDischargeCurrent(final Handler commandHandler, final int expectedLength) {
        // Same handler as the 0x56 read, with opcode 0x57.
        if (!this.isInCommandList("57")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x57;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleLsbSignedFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max current registered
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getMaxCurrentRegistered(final Handler commandHandler) {
        // Registered maximum current with 0xE2, always expected as exactly 2 bytes. The same
        // opcode byte starts setBikeModel's five-byte write frame.
        if (!this.isInCommandList("e2")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xE2;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleLsbSignedFloat(CommandManager.this, msg, commandHandler, 2);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the max temperature in the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getMaxTemperature(final Handler commandHandler) {
        // Maximum temperature with 0x58; the reply is fixed at 2 bytes and decoded by
        // handleByteResponse.
        if (!this.isInCommandList("58")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x58;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleByteResponse(CommandManager.this, msg, commandHandler, 2);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the battery temperature
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getTemperature(final Handler commandHandler, final int expectedLength) {
        // Battery temperature with 0x08, using the same decoder as 0x58 but the caller's expected
        // length.
        if (!this.isInCommandList("08")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x08;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleByteResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the battery voltage
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getVoltage(final Handler commandHandler, final int expectedLength) {
        // Battery voltage with 0x09. Unlike the other battery reads, it uses the 500 ms pause.
        if (!this.isInCommandList("09")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x09;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * This command is used to get the battery current
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getCurrent(final Handler commandHandler, final int expectedLength) {
        // Battery current with 0x0a, decoded by handleLsbSignedFloat.
        if (!this.isInCommandList("0a")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x0a;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleLsbSignedFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the relative state of charge
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getRelSOC(final Handler commandHandler, final int expectedLength) {
        // Relative state of charge with 0x0d. Only MESSAGE_READ is routed to
        // handleRelativeChargeResponse, which does not check msg.what itself.
        if (!this.isInCommandList("0d")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x0d;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        handleRelativeChargeResponse(CommandManager.this, msg, commandHandler, expectedLength);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the remaining capacity
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getRemainingCapacity(final Handler commandHandler, final int expectedLength) {
        // The 0x0f, 0x10 and 0x18 capacity reads share handleCapacityResponse.
        if (!this.isInCommandList("0f")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x0f;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleCapacityResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the full charge capacity
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getFullChargeCapacity(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("10")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x10;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleCapacityResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the run time to empty
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getRunTimeToEmpty(final Handler commandHandler) {
        // Run time to empty with 0x11, decoded by handleUnsignedIntResponse without a length
        // check.
        if (!this.isInCommandList("11")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x11;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        handleUnsignedIntResponse(CommandManager.this, msg, commandHandler);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the design capacity
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getDesignCapacity(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("18")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x18;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handleCapacityResponse(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the design voltage
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getDesignVoltage(final Handler commandHandler, final int expectedLength) {
        // Design voltage with 0x19, decoded by handlePlainFloat.
        if (!this.isInCommandList("19")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x19;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the manufacturer date of the battery
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getManufacturerDate(final Handler commandHandler, final int expectedLength) {
        // Manufacturer date with 0x1B. After the exact-length check, the reply goes to the
        // helper's date conversion. The frame is sent with sendAllBytes, so send failures reach
        // this reply handler.
        if (!this.isInCommandList("1B")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x1B;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                Date manufacturerDate = helper.fromByteArrayToManufacturerDate((byte[]) msg.obj);
                                commandHandler.obtainMessage(MESSAGE_READ, manufacturerDate).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the serial number of the battery
     *
     * @param commandHandler the handler to be used to notify the activity
     * @param expectedLength the expected length of a response
     */
    public void getSerialNumber(final Handler commandHandler, final int expectedLength) {
        // Battery serial with 0x1C. The reply, whose length already equals expectedLength, is
        // copied and posted as bytes, so the caller gets an array separate from the message
        // buffer.
        if (!this.isInCommandList("1C")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x1C;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            if (checkCorrectLength((byte[]) msg.obj, expectedLength)) {
                                byte[] serialNumber = Arrays.copyOf((byte[]) msg.obj, expectedLength);
                                commandHandler.obtainMessage(MESSAGE_READ, serialNumber).sendToTarget();
                            } else {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Cell voltages 1 to 16 use consecutive opcodes 0x3c to 0x4b, each decoded by
     * handlePlainFloat. Codes 0x46 to 0x4b, for cells 11 to 16, are among those getCommands always
     * adds, so those reads always pass the list check. Cells 1 to 10 depend on the list the bike
     * reports.
     */
    public void getCellVoltage1(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("3c")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x3c;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage2(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("3d")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x3d;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage3(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("3e")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x3e;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage4(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("3f")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x3f;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Cell 5 uses 0x40; the opcodes continue from 0x3f without a gap.
     */
    public void getCellVoltage5(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("40")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x40;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage6(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("41")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x41;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage7(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("42")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x42;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage8(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("43")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x43;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage9(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("44")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x44;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage10(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("45")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x45;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Cell 11 uses 0x46, the first of the cell codes that getCommands adds unconditionally.
     */
    public void getCellVoltage11(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("46")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x46;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage12(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("47")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x47;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage13(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("48")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x48;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage14(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("49")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x49;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage15(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("4a")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x4a;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    public void getCellVoltage16(final Handler commandHandler, final int expectedLength) {
        if (!this.isInCommandList("4b")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0x4b;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                handlePlainFloat(CommandManager.this, msg, commandHandler, expectedLength);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to read the events and, if requested, to store the log length
     *
     * @param storeLogLength true if the log length has to be read from the response
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getEvents(final boolean storeLogLength, final Handler commandHandler) {
        // Events read with 0xE0. With storeLogLength true, the 24-bit value at the start of the
        // reply replaces logLength.
        if (!this.isInCommandList("e0")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xE0;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        handleEventsResponse(CommandManager.this, msg, storeLogLength, commandHandler);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to read the barcode map
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getBarCodeMap(final Handler commandHandler) {
        // Unlogged barcode read with opcode 0xF9, the counterpart of executeGetBarcodeMapCommand
        // with the same length rule and clearing. There is no list check. The f9 flag is set to
        // TRUE before sending and reset only on failure, so after a success
        // isThisCommandOnBattery("f9") returns true once getCommands has added f9.
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xF9;
        this.pendingBarcodeCommand = "f9";
        this.batteryCommandFlags.put("f9", Boolean.TRUE);
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            byte[] data = (byte[]) msg.obj;
                            // Same accepted lengths as the logged barcode read: 1 or 1 + 32k
                            // bytes.
                            if (data.length != 1 && (data.length - 1) % 32 != 0) {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            } else {
                                storeBarcodeMap(CommandManager.this, msg);
                                commandHandler.obtainMessage(MESSAGE_READ, barcodeMap).sendToTarget();
                            }
                        } else {
                            clearBarcodeMap(CommandManager.this);
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        clearBarcodeMap(CommandManager.this);
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                    default:
                        clearBarcodeMap(CommandManager.this);
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the bike firmware version as "major.minor"
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getBikeFirmwareVersion(final Handler commandHandler, final int firstExpectedLength, final int secondExpectedLength, final int thirdExpectedLength) {
        // Firmware version with 0xF8. The three-byte frame F8 00 00 is sent directly, leaving
        // commandBytes untouched.
        if (!this.isInCommandList("f8")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            // The reply may match any of the three expected lengths; only a length
                            // matching none of them is rejected.
                            if (!checkCorrectLength((byte[]) msg.obj, firstExpectedLength)
                                    && !checkCorrectLength((byte[]) msg.obj, secondExpectedLength)
                                    && !checkCorrectLength((byte[]) msg.obj, thirdExpectedLength)) {
                                commandHandler.sendEmptyMessage(LENGTH_ERROR);
                            } else {
                                byte[] data = (byte[]) msg.obj;
                                // Bytes 1 and 2 become major and minor as signed decimals, so a
                                // reply with bytes 02 and 0F there gives 2.15. Each expected
                                // length must therefore be at least 3.
                                String version = String.valueOf(data[1]) + "." + String.valueOf(data[2]);
                                commandHandler.obtainMessage(MESSAGE_READ, version).sendToTarget();
                            }
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(new byte[]{(byte) 0xF8, 0x00, 0x00}, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to get the log status
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getLogStatus(final Handler commandHandler) {
        // Log status with 0xF3. The reply is decoded with the default charset and cut at its first
        // newline, and there is no isCommandImplemented check. A reply without a newline makes
        // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        if (!this.isInCommandList("f3")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xF3;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        String response = new String((byte[]) msg.obj);
                        commandHandler.obtainMessage(MESSAGE_READ, response.substring(0, response.indexOf('\n'))).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to reset the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void resetBike(final Handler commandHandler) {
        // Bike reset with 0xF1. The reply contents are ignored, and any message the reply handler
        // receives, including LOST_CONNECTION or MESSAGE_PROBLEM, reaches the caller as an empty
        // MESSAGE_READ.
        if (!this.isInCommandList("f1")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xF1;
        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                commandHandler.sendEmptyMessage(MESSAGE_READ);
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_500);
    }

    /**
     * Sets reset log, creates the appropriate commands to be sent to the bike
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setResetLog(final Handler commandHandler) {
        // Log reset with 0xF4, the unlogged counterpart of the f4 branch in handleGenericResponse.
        // startFirmwareUpload sends the same opcode byte followed by two more bytes.
        if (!this.isInCommandList("f4")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xF4;
        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            // The reply must decode to at least 13 characters. Those characters
                            // are posted whether or not the helper confirms the reset; only the
                            // message kind changes.
                            String firstLineLog = BTConnectionManager.read((byte[]) msg.obj).substring(0, 13);

                            if (helper.isLogResetted((byte[]) msg.obj))
                                commandHandler.obtainMessage(MESSAGE_READ, firstLineLog).sendToTarget();
                            else
                                commandHandler.obtainMessage(MESSAGE_PROBLEM, firstLineLog).sendToTarget();
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * Sets the bike to start or stop collecting logs, creates the appropriate commands to be sent to the bike
     *
     * @param isStartLog     true if the bike logging has to be started, otherwise not
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setStartStopLog(final boolean isStartLog, final Handler commandHandler) {
        // 0xF2 is sent alone. isStartLog does not change the frame; it only tells
        // handleLogStateResponse which state to expect in the reply.
        if (!this.isInCommandList("f2")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xF2;

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();
                switch (msg.what) {
                    case MESSAGE_READ:
                        handleLogStateResponse(CommandManager.this, msg, isStartLog, commandHandler);
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        AppHelpers.sendMessageAndCloseConnection(commandHandler, MESSAGE_PROBLEM);
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to write date and time on the battery
     *
     * @param nowLocal       the current time on the device
     * @param nowBackend     the date and time to write in both battery date and time
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setDateTimeRTC(Date nowLocal, Date nowBackend, final Handler commandHandler) {
        // Builds the clock frame with the helper from both the device time and the backend time,
        // with no list check. On confirmation the sent frame is posted with MESSAGE_WRITTEN, so
        // the caller sees exactly what was written.
        this.commandHandler = commandHandler;
        this.commandBytes = this.helper.generateCommandForSetClock(nowLocal, nowBackend);

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();

                // Payload-free messages are stopped here before the byte-array casts. A
                // LOST_CONNECTION without a byte payload therefore reaches the caller as
                // MESSAGE_PROBLEM.
                if (!(msg.obj instanceof byte[])) {
                    commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                    return;
                }
                // Judged by the helper's clock-specific check rather than by
                // isDataWrittenCorrectly, the check the setBike writes use.
                boolean success = helper.isClockWrittenCorrectly((byte[]) msg.obj);
                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {

                            commandHandler.obtainMessage((success) ? MESSAGE_WRITTEN : MESSAGE_PROBLEM, commandBytes).sendToTarget();
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case MESSAGE_SENT:
                        commandHandler.obtainMessage(MESSAGE_SENT, null).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendAllBytes(this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This command is used to return bluetooth value sent and received
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void writeBtTestCommand(final Handler commandHandler, final int value) {
        // Round-trip test frame: 0x87 followed by value as a four-byte little-endian int. The bike
        // is expected to answer value + 1 in the first four bytes of its reply. For value 5 the
        // frame is 87 05 00 00 00, and a correct reply starts 06 00 00 00.
        this.commandHandler = commandHandler;
        int intSize = 4;
        this.commandBytes = new byte[1 + intSize];
        this.commandBytes[0] = (byte) 0x87L;

        ByteBuffer bb = ByteBuffer.wrap(this.commandBytes).order(ByteOrder.LITTLE_ENDIAN);
        // The absolute putInt at index 1 writes after the opcode without moving the buffer
        // position, and the order set just before makes it little-endian.
        bb.putInt(1, value);

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Elapsed time is taken on entry, before any other work, so it measures from the
                // send stamp to the moment the reply is handled.
                long timeElapsed = System.currentTimeMillis() - CommandManager.this.lastSendTime;
                timeoutTimer.cancel();

                if (msg.obj == null || !(msg.obj instanceof byte[])) {
                    CommandManager.this.commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                    return;
                }

                byte[] response = (byte[]) msg.obj;
                // wrap(response, 0, 4) requires at least four bytes, else it throws
                // IndexOutOfBoundsException. array() returns the whole response, so the next
                // buffer reads the int from its first four bytes.
                ByteBuffer openValue = ByteBuffer.wrap(response, 0, 4);
                ByteBuffer number = ByteBuffer.wrap(openValue.array()).order(ByteOrder.LITTLE_ENDIAN);
                int numberValue = number.getInt();
                // Success requires exactly value + 1. For value Integer.MAX_VALUE the sum wraps to
                // Integer.MIN_VALUE, so that is the number the reply must carry.
                boolean success = numberValue == value + 1;
                switch (msg.what) {
                    case MESSAGE_READ:
                        // The result text joins the sent value, received number, send time and
                        // elapsed milliseconds with #: for value 5, reply 6 and 120 ms it reads
                        // 5#6#T#120, where T is lastSendTime.
                        if (helper.isCommandImplemented((byte[]) msg.obj))
                            CommandManager.this.commandHandler.obtainMessage((success) ? MESSAGE_WRITTEN : MESSAGE_PROBLEM, "" + value + "#" + numberValue + "#"
                                    + CommandManager.this.lastSendTime + "#" + timeElapsed).sendToTarget();
                        else
                            CommandManager.this.commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        break;
                    case MESSAGE_SENT:
                        CommandManager.this.commandHandler.obtainMessage(MESSAGE_SENT, null).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        CommandManager.this.commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        CommandManager.this.commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };

        try {
            // A zero pause means the test never waits for a connection; without one, the send
            // fails at once.
            this.sendAllBytes(this.commandBytes, mReplyHandler, 0);
        } catch (Exception e) {
            // Any runtime exception from the send is posted with its text as the payload.
            this.commandHandler.obtainMessage(MESSAGE_PROBLEM, e.toString()).sendToTarget();
        }
    }

    /**
     * This command is used when checks/modifies bike factory.
     *
     * @param commandHandler the handler to be used to notify the activity
     */
    public void getBikeInfo(final Handler commandHandler) {
        // Bike info with 0xE8. The whole reply is converted by the helper into an Integer array,
        // with no length check.
        if (!this.isInCommandList("E8")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[1];
        this.commandBytes[0] = (byte) 0xE8;

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeoutTimer.cancel();

                switch (msg.what) {
                    case MESSAGE_READ:
                        if (helper.isCommandImplemented((byte[]) msg.obj)) {
                            Integer[] input = helper.fromByteArrayToBikeInfoIntegers((byte[]) msg.obj);
                            commandHandler.obtainMessage(MESSAGE_READ, input).sendToTarget();
                        } else {
                            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
                        }
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        this.sendCommand(commandHandler, this.commandBytes, mReplyHandler, THREAD_PAUSE_INTERVAL_300);
    }

    /**
     * This method is used to write the bike manufacturer
     *
     * @param input          the value to be written as manufacturer
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setBikeManufacturer(int input, final Handler commandHandler) {
        // Writes through sendSetCommand with a five-byte frame: E1 and four data bytes, the last
        // two always zero. The caller receives MESSAGE_WRITTEN or MESSAGE_PROBLEM, depending on
        // the helper's check of the reply.
        if (!this.isInCommandList("E1")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[5];
        this.commandBytes[0] = (byte) 0xE1;
        this.commandBytes[1] = (byte) (input & 0xff);
        this.commandBytes[2] = (byte) ((input >> 16) & 0xff);
        this.commandBytes[3] = (byte) 0x00;
        this.commandBytes[4] = (byte) 0x00;

        this.sendSetCommand(commandHandler);
    }

    /**
     * This command is used when checks/modifies bike factory.
     *
     * @param input          the value to be written as model
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setBikeModel(int input, final Handler commandHandler) {
        // Same frame shape and write path as setBikeManufacturer, with opcode 0xE2.
        if (!this.isInCommandList("E2")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }
        this.commandHandler = commandHandler;
        this.commandBytes = new byte[5];
        this.commandBytes[0] = (byte) 0xE2;
        this.commandBytes[1] = (byte) (input & 0xff);
        this.commandBytes[2] = (byte) ((input >> 16) & 0xff);
        this.commandBytes[3] = (byte) 0x00;
        this.commandBytes[4] = (byte) 0x00;

        this.sendSetCommand(commandHandler);
    }

    /**
     * This command is used when checks/modifies bike factory.
     *
     * @param input          the value to be written as serial number
     * @param commandHandler the handler to be used to notify the activity
     */
    public void setBikeSerialNumber(int input, final Handler commandHandler) {
        // Serial number write: E3 followed by input as four little-endian bytes.
        if (!this.isInCommandList("E3")) {
            commandHandler.sendEmptyMessage(NOT_IMPLEMENTED);
            return;
        }

        // putInt runs while the buffer is still big-endian, so sn holds big-endian bytes; calling
        // order() afterwards does not rewrite them. Copying sn in reverse then gives
        // little-endian, so input 0x01020304 becomes the frame E3 04 03 02 01.
        byte[] sn = ByteBuffer.allocate(4).putInt(input).order(ByteOrder.LITTLE_ENDIAN).array();

        this.commandHandler = commandHandler;
        this.commandBytes = new byte[5];
        this.commandBytes[0] = (byte) 0xE3;
        this.commandBytes[1] = sn[3];
        this.commandBytes[2] = sn[2];
        this.commandBytes[3] = sn[1];
        this.commandBytes[4] = sn[0];

        this.sendSetCommand(commandHandler);
    }

    /**
     * Sends one firmware data packet and lets the helper judge the acknowledgement, posting the
     * helper's text with MESSAGE_READ or MESSAGE_PROBLEM. The timeout is neither started nor
     * cancelled. When no connection exists, nothing is sent and the caller gets no message, so the
     * upload sequence has to notice a missing answer itself.
     */
    public void sendFirmwarePacket(byte[] packet, StringBuilder log, final Handler commandHandler) {
        // Exactly 256 bytes are required. Anything else throws before any state changes or
        // logging.
        if (packet.length != 256)
            throw new IllegalArgumentException("The packet to send must be 256 bytes long");

        this.commandHandler = commandHandler;

        // Logged before sending, so the log also records packets that fail to go out.
        if (log != null)
            log.append(this.helper.getHexStringFromByte(packet));

        Handler mReplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_READ:
                        StringBuilder output = new StringBuilder();
                        // The helper fills output with a description of the acknowledgement, which
                        // the caller receives in either case.
                        boolean correctPacket = CommandManager.this.helper.isPacketCorrectlyReceivedDuringUpload((byte[]) msg.obj, output);
                        commandHandler.obtainMessage(((correctPacket) ? MESSAGE_READ : MESSAGE_PROBLEM), output.toString()).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        if (BTConnectionManager.getConnectedThread() != null)
            try {
                BTConnectionManager.write("", mReplyHandler, packet);
            } catch (UnsupportedEncodingException | InterruptedException e) {
                TalnoriaLogger.logError(CommandManager.class.getName(), "Exception", e);
                // Errors go to the local reply handler, which forwards them to the caller as
                // MESSAGE_PROBLEM.
                this.sendProblem(mReplyHandler);
            }
    }

    /**
     * Opens an upload with F4 followed by the add-on number as a little-endian 16-bit value: 300
     * (0x012C) gives F4 2C 01, and bits above 16 are dropped. Like the packet sender, it starts no
     * timeout and stays silent when no connection exists.
     */
    public void startFirmwareUpload(int addonNumber, StringBuilder log, final Handler commandHandler) {
        this.commandHandler = commandHandler;

        this.commandBytes = new byte[3];
        this.commandBytes[0] = (byte) 0xf4;
        this.commandBytes[1] = (byte) (addonNumber & 0xff);
        this.commandBytes[2] = (byte) ((addonNumber >> 8) & 0xff);

        if (log != null)
            log.append(this.helper.getHexStringFromByte(this.commandBytes));

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_READ:
                        StringBuilder output = new StringBuilder();
                        // The helper decides from the reply whether the add-on is ready and
                        // supplies the text posted to the caller with either outcome.
                        boolean readyForUpload = CommandManager.this.helper.isAddonReadyForUpload((byte[]) msg.obj, output);
                        commandHandler.obtainMessage(((readyForUpload) ? MESSAGE_READ : MESSAGE_PROBLEM), output.toString()).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        if (BTConnectionManager.getConnectedThread() != null)
            try {
                BTConnectionManager.write("", mReplyHandler, this.commandBytes);
            } catch (UnsupportedEncodingException | InterruptedException e) {
                TalnoriaLogger.logError(CommandManager.class.getName(), "Exception", e);
                this.sendProblem(mReplyHandler);
            }
    }

    /**
     * Ends an upload with F6 and the CRC as a little-endian 16-bit value: CRC 0xBEEF gives F6 EF
     * BE. It uses the write overload without a text argument, whose only checked exception is
     * InterruptedException. That exception is reported straight to the caller rather than through
     * the reply handler.
     */
    public void stopFirmwareUpload(int addCrc, StringBuilder log, final Handler commandHandler) {
        this.commandHandler = commandHandler;

        this.commandBytes = new byte[3];
        this.commandBytes[0] = (byte) 0xf6;
        this.commandBytes[1] = (byte) (addCrc & 0xff);
        this.commandBytes[2] = (byte) ((addCrc >> 8) & 0xff);

        if (log != null)
            log.append(this.helper.getHexStringFromByte(this.commandBytes));

        Handler mReplyHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_READ:
                        StringBuilder output = new StringBuilder();
                        boolean goodAddonCRC = CommandManager.this.helper.isAddonStoppedForUpload((byte[]) msg.obj, output);
                        commandHandler.obtainMessage(((goodAddonCRC) ? MESSAGE_READ : MESSAGE_PROBLEM), output.toString()).sendToTarget();
                        break;
                    case LOST_CONNECTION:
                        commandHandler.obtainMessage(LOST_CONNECTION).sendToTarget();
                        break;
                    case MESSAGE_PROBLEM:
                        commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
                        break;
                }
            }
        };
        if (BTConnectionManager.getConnectedThread() != null)
            try {
                BTConnectionManager.write(mReplyHandler, this.commandBytes);
            } catch (InterruptedException e) {
                TalnoriaLogger.logError(CommandManager.class.getName(), "Interrupted exception ", e);
                commandHandler.obtainMessage(MESSAGE_PROBLEM).sendToTarget();
            }
    }

	/*
     * Getters & Setters
	 */

    public int getReadBlock() {
        return 0;
    }

    public int getNumRead() {
        return this.numRead;
    }

    public void setNumRead(int numRead) {
        this.numRead = numRead;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes affect later support checks.
     */
    public List<String> getCommandList() {
        return this.commandList;
    }

    /**
     * Zero until an events reply read with storeLogLength set stores its 24-bit value.
     */
    public int getLogLength() {
        return this.logLength;
    }

    /**
     * Replaces the support list wholesale; getCommands and handleControllerCommandList later
     * append to whatever list is set here.
     */
    public void setCommandList(List<String> commandList) {
        this.commandList = commandList;
    }

    /**
     * Returns the injected helper, or null before setHelper.
     */
    public DataConversionHelper getHelper() {
        return this.helper;
    }

    /**
     * Must be called before command methods that decode replies or build frames with the helper.
     */
    public void setHelper(DataConversionHelper helper) {
        this.helper = helper;
    }

    public BTConnectionManager getBtManager() {
        return this.btManager;
    }

    public void setBtManager(BTConnectionManager btManager) {
        this.btManager = btManager;
    }

    public Handler getCommandHandler() {
        return this.commandHandler;
    }

    /**
     * Changes the timeout target without sending anything; the next command method that stores a
     * handler overwrites it.
     */
    public void setCommandHandler(Handler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * True only when command is in the support list and its barcode flag is TRUE. An id never used
     * with a barcode request has no flag and yields false. After getBarCodeMap succeeds,
     * isThisCommandOnBattery("f9") is true; after it fails, it is false.
     */
    public boolean isThisCommandOnBattery(String command) {
        Boolean calledOnBattery = this.batteryCommandFlags.get(command);
        return this.isInCommandList(command) && calledOnBattery != null && calledOnBattery.booleanValue();
    }

    /**
     * Returns the live list from the last accepted barcode reply.
     */
    public List<String> getBarcodeMap() {
        return this.barcodeMap;
    }

    /**
     * Null before any barcode request finishes; the field comment lists the other states.
     */
    public byte[] getBarcodeMapAsByteArray() {
        return this.barcodeMapAsByteArray;
    }

    /**
     * Sign-extended first byte of the last stored barcode reply, or null before any reply has been
     * stored.
     */
    public Integer getBarcodeFirstByte() {
        return barcodeFirstByte;
    }

    /**
     * Holder for the 0x6C limits. The speed fields are primitive floats, while the temperature and
     * power fields are boxed. getTemperatureProtectionLimit and getPowerLimit therefore throw
     * NullPointerException when unboxing before their setters have run, and the speed setters
     * throw if given null.
     */
    public static class ControllerGroup6C {
        public float bikeSpeedLimit;
        public float bikeBoostSpeedLimit;
        public Float temperatureProtectionLimit;
        public Float powerLimit;

        public float getBikeSpeedLimit() {
            return this.bikeSpeedLimit;
        }

        public float getBikeBoostSpeedLimit() {
            return this.bikeBoostSpeedLimit;
        }

        public float getTemperatureProtectionLimit() {
            return this.temperatureProtectionLimit;
        }

        public float getPowerLimit() {
            return this.powerLimit;
        }

        public void setBikeSpeedLimit(Float bikeSpeedLimit) {
            this.bikeSpeedLimit = bikeSpeedLimit;
        }

        public void setBikeBoostSpeedLimit(Float bikeBoostSpeedLimit) {
            this.bikeBoostSpeedLimit = bikeBoostSpeedLimit;
        }

        public void setTemperatureProtectionLimit(Float temperatureProtectionLimit) {
            this.temperatureProtectionLimit = temperatureProtectionLimit;
        }

        public void setPowerLimit(Float powerLimit) {
            this.powerLimit = powerLimit;
        }
    }

    /**
     * Holder for the two 0x6D static current limits; both stay null until set.
     */
    public static class ControllerGroup6D {
        public Integer upperLimitStaticCurrent;
        public Integer lowerLimitStaticCurrent;

        public Integer getUpperLimitStaticCurrent() {
            return this.upperLimitStaticCurrent;
        }

        public Integer getLowerLimitStaticCurrent() {
            return this.lowerLimitStaticCurrent;
        }

        public void setUpperLimitStaticCurrent(Integer upperLimitStaticCurrent) {
            this.upperLimitStaticCurrent = upperLimitStaticCurrent;
        }

        public void setLowerLimitStaticCurrent(Integer lowerLimitStaticCurrent) {
            this.lowerLimitStaticCurrent = lowerLimitStaticCurrent;
        }
    }

    /**
     * Holder for the 0x6E wheel circumference and start assistance speed; both stay null until
     * set.
     */
    public static class ControllerGroup6E {
        public Float wheelCircumference;
        public Float startSpeedAssistance;

        public Float getWheelCircumference() {
            return this.wheelCircumference;
        }

        public Float getStartSpeedAssistance() {
            return this.startSpeedAssistance;
        }

        public void setWheelCircumference(Float wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public void setStartSpeedAssistance(Float startSpeedAssistance) {
            this.startSpeedAssistance = startSpeedAssistance;
        }
    }

    /**
     * Holder for the 0x75 motor values. Every field is boxed and stays null until
     * getControllerGroup75 fills it.
     */
    public static class ControllerGroup75 {
        public Float motorPhaseAngle;
        public Integer motorMagnetsQuantity;
        public Integer motorInputCurrentLimit;
        public Integer motorOutputCurrentLimit;

        public Integer getMotorInputCurrentLimit() {
            return this.motorInputCurrentLimit;
        }

        public Integer getMotorOutputCurrentLimit() {
            return this.motorOutputCurrentLimit;
        }

        public Float getMotorPhaseAngle() {
            return this.motorPhaseAngle;
        }

        public Integer getMotorMagnetsQuantity() {
            return this.motorMagnetsQuantity;
        }

        public void setMotorInputCurrentLimit(Integer motorInputCurrentLimit) {
            this.motorInputCurrentLimit = motorInputCurrentLimit;
        }

        public void setMotorOutputCurrentLimit(Integer motorOutputCurrentLimit) {
            this.motorOutputCurrentLimit = motorOutputCurrentLimit;
        }

        public void setMotorPhaseAngle(Float motorPhaseAngle) {
            this.motorPhaseAngle = motorPhaseAngle;
        }

        public void setMotorMagnetsQuantity(Integer motorMagnetsQuantity) {
            this.motorMagnetsQuantity = motorMagnetsQuantity;
        }
    }

    /**
     * Holder for the 0x79 brake and light flags; both are false until set.
     */
    public static class ControllerStatus {
        public boolean lightsOn;
        public boolean brakesOn;

        public boolean isLightsOn() {
            return lightsOn;
        }

        public boolean isBrakesOn() {
            return brakesOn;
        }

        public void setLightsOn(boolean lightsOn) {
            this.lightsOn = lightsOn;
        }

        public void setBrakesOn(boolean brakesOn) {
            this.brakesOn = brakesOn;
        }
    }
}
