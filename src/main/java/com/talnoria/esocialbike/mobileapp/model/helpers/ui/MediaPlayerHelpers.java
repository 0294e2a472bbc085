/*
 * Plays a looping siren through one shared MediaPlayer: handleAlarmSound starts it on IN_ALARM and
 * pauses and rewinds it on NOT_IN_ALARM. A per-user snoozed flag, stored in shared preferences,
 * stops the siren from restarting while it is set. Leaving the alarm clears that flag.
 * initMediaPlayer must run before snooze or the IN_ALARM path, because both use the player without
 * a null check. On a player error, the player is rebuilt and the last alarm state is applied
 * again.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.ui;

import android.content.Context;
import android.media.MediaPlayer;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

/*
 * Plays the alarm siren in a loop. It can be snoozed -> PAUSED ->
 * the user can stop snoozing it
 */

public class MediaPlayerHelpers implements MediaPlayer.OnErrorListener {
    public static final int NOT_IN_ALARM = 0;
    public static final int IN_ALARM = 1;

    public final static String TAG = MediaPlayerHelpers.class.getSimpleName();
    private static MediaPlayerHelpers instance;

    private Context context;
    /**
     * Static, so every instance and every context share the same player.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Holds the last state passed to handleAlarmSound, so onError can apply it again.
     */
    private int alarmState;

    private MediaPlayerHelpers(Context context) {
        this.context = context;
    }

    // It is linked to the current USER.
    private void setSnoozed(boolean val) {
        // With no current user, nothing is saved.
        if (UserSingleton.get().getUser() != null) {
            SharedPreferenceManager.get().save("ALARM_SNOOZED_" + UserSingleton.get().getUser().getUserId(), val);
        }
    }

    public boolean isSnoozed() {
        // With no user, the alarm counts as not snoozed and can sound.
        if (UserSingleton.get().getUser() == null) {
            return false;
        }
        return SharedPreferenceManager.get().getBoolean("ALARM_SNOOZED_" + UserSingleton.get().getUser().getUserId(), false);
    }



    private void pauseAndRewind() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Rewinds so that the next start plays the siren from the beginning.
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static MediaPlayerHelpers getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelpers(context);
        }

        return instance;
    }

    public void handleAlarmSound(int alarmState) {
        this.alarmState = alarmState;

        switch (alarmState) {
            case IN_ALARM:
                if (!isSnoozed() && !mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(1f, 1f);
                    mediaPlayer.start();
                }
                break;

            case NOT_IN_ALARM:
                pauseAndRewind();

                // Clears the snooze so the next alarm sounds again.
                setSnoozed(false);
                break;
        }
    }

    // Here we are loading the siren file for the first time
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.siren);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(true);
        }
    }

    public void snooze(boolean snoozed) {
        if (snoozed) {
            setSnoozed(true);

            mediaPlayer.setVolume(0f, 0f);

            pauseAndRewind();
        } else {
            setSnoozed(false);

            // Unsnoozing restores the volume but does not restart playback; that waits for the
            // next IN_ALARM call.
            mediaPlayer.setVolume(1f, 1f);

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        TalnoriaLogger.logError(TAG, "Media Player went in error state");

        mp.release();
        // The released player cannot be reused, so a new one is created
        mediaPlayer = null;
        initMediaPlayer();
        handleAlarmSound(alarmState);

        return true;
    }
}
