package com.talnoria.esocialbike.mobileapp.util.manager;

import android.speech.tts.TextToSpeech;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.Locale;

/**
 * Speaks the navigation advices with the system's text to speech. stop() silences it and mutes
 * it until setMute(false).
 */
public final class TTSManager implements TextToSpeech.OnInitListener {

    private static TTSManager instance;

    private final TextToSpeech textToSpeech;
    private boolean mute;

    private TTSManager() {
        textToSpeech = new TextToSpeech(ApplicationSingleton.getApplication(), this);
    }

    /**
     * @return the manager, started on first use and again after shutdown
     */
    public static TTSManager get() {
        if (instance == null) {
            instance = new TTSManager();
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.getDefault());
        }
    }

    /**
     * Speaks the text, dropping what was being spoken.
     */
    public void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /**
     * Stops speaking and mutes.
     */
    public void stop() {
        textToSpeech.stop();
        mute = true;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Releases the text to speech engine; the next get() starts a new one.
     */
    public void shutdown() {
        textToSpeech.shutdown();
        instance = null;
    }
}
