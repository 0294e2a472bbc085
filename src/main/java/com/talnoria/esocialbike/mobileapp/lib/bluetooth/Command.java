package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.os.Handler;

/**
 * A command of the classic Bluetooth link, run by a command chain through {@link CommandManager}.
 */
public interface Command {

    /**
     * Sends the command to the bike.
     */
    void execute();

    /**
     * Called with the bike's answer; decodes it and posts the result to the handler.
     *
     * @param resultHandler the handler waiting for the result
     * @param result        the answer bytes
     */
    void onCommandExecuted(Handler resultHandler, byte[] result);

    /**
     * @return the name used in the command log
     */
    String getCommandName();
}
