package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

/**
 * One row of the Bluetooth command log: a command sent to the bike, its answer and any error.
 */
public class BluetoothCommandLogEntity {

    private String commandName;
    /** The request bytes as hex text. */
    private String commandValue;
    /** The answer bytes as hex text. */
    private String responseByte;
    /** The answer as the command understood it. */
    private String responseParsed;
    private String error;

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandValue() {
        return commandValue;
    }

    public void setCommandValue(String commandValue) {
        this.commandValue = commandValue;
    }

    public String getResponseByte() {
        return responseByte;
    }

    public void setResponseByte(String responseByte) {
        this.responseByte = responseByte;
    }

    public String getResponseParsed() {
        return responseParsed;
    }

    public void setResponseParsed(String responseParsed) {
        this.responseParsed = responseParsed;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
