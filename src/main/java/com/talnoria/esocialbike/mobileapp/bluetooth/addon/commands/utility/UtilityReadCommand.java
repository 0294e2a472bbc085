package com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility;

/**
 * Utility command whose answer is the value read from its characteristic.
 */
public abstract class UtilityReadCommand<T, S> extends UtilityCommand<T, S> {
}
