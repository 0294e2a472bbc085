package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * The screen that hosts the settings.
 */
public interface SettingsFragmentListener {
}
