package com.talnoria.esocialbike.mobileapp.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.BuildConfig;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manager for the Bluetooth command log file.
 */
public class BluetoothCommandLogManager {

    private static final String tag = "BluetoothCommandLogManager";

    private static final String[] columnNames = {"commandName", "commandValue", "response", "responseInByte", "error"};

    private static BluetoothCommandLogManager instance;

    private CSVWriter csvWriter;

    String logFilePath;

    /**
     * Private constructor.
     */
    private BluetoothCommandLogManager() {
        // do nothing
    }

    /**
     * Getter of the class's unique instance `instance`.
     *
     * @return the unique instance
     */
    public static BluetoothCommandLogManager getInstance() {
        if (instance == null) {
            instance = new BluetoothCommandLogManager();
        }

        return instance;
    }

    /**
     * Utility method.
     *
     * @param logEntries    the collection of log entries for the CSV
     * @param bluetoothCommand the BLE command to log
     */
    public void addLogEntry(Map<String, BluetoothCommandLogEntity> logEntries, BleCommand bluetoothCommand) {


        if (logEntries != null) {
            BluetoothCommandLogEntity bluetoothCommandLogEntity = new BluetoothCommandLogEntity();
            bluetoothCommandLogEntity.setCommandName(bluetoothCommand.getName());
            bluetoothCommandLogEntity.setCommandValue(DataConversionHelper.getRawDataAsString(bluetoothCommand.getData()));
            logEntries.put(bluetoothCommand.getName(), bluetoothCommandLogEntity);
        }
    }

    /**
     * Checks for errors and writes entries to the log file if there are some, then uploads it. It also deletes the old one.
     *
     * @param btName     the Bluetooth name sent with the log
     * @param logEntries the collection of log entries for the CSV
     */
    public void checkAndSendBluetoothErrorLog(final String btName, Map<String, BluetoothCommandLogEntity> logEntries) {
        boolean hasError = false;

        for (Map.Entry<String, BluetoothCommandLogEntity> entry : logEntries.entrySet()) {
            if (entry.getValue().getError() != null) {
                hasError = true;
            }
        }

        if (hasError) {

            FileWriter logFileWriter = null;
            try {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                logFilePath = ApplicationSingleton.getApplication().getFilesDir().getPath() + "/" + "commands_" + day + "." + month + "." + year + "_" + hour + "." + minute + "." + second + ".csv";

                File logFile = new File(logFilePath);
                if (logFile.exists()) {
                    boolean isDeleteOK = new File(logFilePath).delete();
                    TalnoriaLogger.logDebug(tag, "Delete is OK: " + isDeleteOK);
                }
                logFileWriter = new FileWriter(logFilePath, true);
                csvWriter = new CSVWriter(logFileWriter, ';');

                csvWriter.writeNext(columnNames);
                writeEntries(logEntries);
            } catch (IOException e) {
                TalnoriaLogger.logError(tag, "Error opening file: ", e);
            } finally {
                try {
                    if (null != csvWriter) {
                        csvWriter.close();
                    }
                    if (null != logFileWriter) {
                        logFileWriter.close();
                    }
                } catch (IOException e) {
                    TalnoriaLogger.logError(tag, "Error closing file: ", e);
                }
            }

            File logFile = new File(logFilePath);
            if (logFile.exists()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        uploadLogFile(btName);
                    }
                });
            }
        }
    }

    private void uploadLogFile(String btName) {
        final Map<String, String> formData = new HashMap<>();
        formData.put("btname", btName);
        formData.put("function", "ble");
        formData.put("appversion", "A" + BuildConfig.VERSION_NAME);

        final String url = ApplicationSingleton.getApplication().getDiagnosticServerPath() + ApplicationSingleton.getApplication().getPath("remoteLog");

        VolleyRestHelper.getInstance().sendMultipartRequest(ApplicationSingleton.getApplication().getContext(), url, new File(logFilePath), formData, new LogUploadResponseHandler(this, Looper.getMainLooper()), "file");
    }

    private void writeEntries( Map<String, BluetoothCommandLogEntity> logEntries) {
        Iterator it = logEntries.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();

            BluetoothCommandLogEntity bluetoothCommandLogEntity = (BluetoothCommandLogEntity)pair.getValue();
            String[] entities = {bluetoothCommandLogEntity.getCommandName(), bluetoothCommandLogEntity.getCommandValue(), bluetoothCommandLogEntity.getResponseParsed(), bluetoothCommandLogEntity.getResponseByte(), bluetoothCommandLogEntity.getError()};
            csvWriter.writeNext(entities);
        }
    }

    /**
     * Clears the Bluetooth command log entries.
     *
     * @param logEntries the collection of log entries for the CSV
     */
    public void clearLogEntries(Map<String, BluetoothCommandLogEntity> logEntries) {
        if (logEntries != null) {
            logEntries.clear();
        }
    }

    /**
     * Getter for the CSV Writer.
     *
     * @return the CSV Writer
     */
    public CSVWriter getCSVWriter() {
        return csvWriter;
    }

    /**
     * Sets the Bluetooth response of the relative command inside the log.
     *
     * @param logEntries     the collection of log entries for the CSV
     * @param bluetoothCommand the BLE command to log
     */
    public void setBluetoothLogResponse(Map<String, BluetoothCommandLogEntity> logEntries, BleCommand bluetoothCommand) {
        BluetoothCommandLogEntity bluetoothCommandLogEntity = logEntries.get(bluetoothCommand.getName());
        if (bluetoothCommandLogEntity != null) {
            // Response in byte format
            bluetoothCommandLogEntity.setResponseByte(DataConversionHelper.getRawDataAsString(bluetoothCommand.getResponse()));
            // Response in String format
            if (bluetoothCommand.getName().equals("GET_BARCODE_MAP")) {
                ReadBarcodeMapBleCommand b = (ReadBarcodeMapBleCommand) bluetoothCommand;
                bluetoothCommandLogEntity.setResponseParsed(Arrays.toString(b.getBarcodeMapAsByteArray()));
            } else if (bluetoothCommand.getName().equals("START_DOWNLOAD_CYCLE")) {
                bluetoothCommandLogEntity.setResponseParsed(Arrays.toString(bluetoothCommand.getResponse()));
            } else {
                bluetoothCommandLogEntity.setResponseParsed(String.valueOf(bluetoothCommand.parse()));
            }
        }
    }

    /**
     * Sets the error to an already existing log entry.
     *
     * @param errorMessage   the error message to add to this log entry
     * @param errorCode      the error code associated to this error
     * @param logEntries     the collection of log entries for the CSV
     * @param bluetoothCommand the BLE command to log
     */
    public void setLogError(String errorMessage, int errorCode, Map<String, BluetoothCommandLogEntity> logEntries, BleCommand bluetoothCommand) {
        // A link lost between two polls has no command in flight to mark.
        BluetoothCommandLogEntity bluetoothCommandLogEntity = bluetoothCommand == null ? null : logEntries.get(bluetoothCommand.getName());
        if (bluetoothCommandLogEntity != null) {
            bluetoothCommandLogEntity.setError((bluetoothCommandLogEntity.getError() != null ? bluetoothCommandLogEntity.getError() + " " : "") + errorMessage + " Code:" + errorCode);
        }
    }

    /**
     * Sets a log entry without response but with the info about the command that will not be implemented yet
     *
     * @param logEntries     the collection of log entries for the CSV
     * @param bluetoothCommand the BLE command to log
     */
    public void setRequestNotImplemented(Map<String, BluetoothCommandLogEntity> logEntries, BleCommand bluetoothCommand) {
        BluetoothCommandLogEntity bluetoothCommandLogEntity = logEntries.get(bluetoothCommand.getName());
        if (bluetoothCommandLogEntity != null) {
            bluetoothCommandLogEntity.setResponseParsed("NOT_IMPLEMENTED");
        }
    }

    /**
     * Updates an existing log entry with a float response.
     *
     * @param rawData     the response in byte format
     * @param parsedData  the value of the response
     * @param name        the name of the metric
     * @param logEntities the collection of log entries for the CSV
     */
    public void updateResponseLogEntry(byte[] rawData, float parsedData, String name, Map<String, BluetoothCommandLogEntity> logEntities) {
        if (logEntities == null) {
            return;
        }

        if (logEntities.get(name) == null) {
            return;
        }

        logEntities.get(name).setResponseByte(DataConversionHelper.getRawDataAsString(rawData));
        logEntities.get(name).setResponseParsed(String.valueOf(parsedData));
    }

    /**
     * Updates an existing log entry with a string response.
     *
     * @param rawData     the response in byte format
     * @param parsedData  the value of the response
     * @param name        the name of the metric
     * @param logEntities the collection of log entries for the CSV
     */
    public void updateResponseLogEntry(byte[] rawData, String parsedData, String name, Map<String, BluetoothCommandLogEntity> logEntities) {
        if (logEntities == null) {
            return;
        }

        if (logEntities.get(name) == null) {
            return;
        }

        logEntities.get(name).setResponseByte(DataConversionHelper.getRawDataAsString(rawData));
        logEntities.get(name).setResponseParsed(parsedData);
    }
}
