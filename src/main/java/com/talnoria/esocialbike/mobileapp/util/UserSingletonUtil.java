package com.talnoria.esocialbike.mobileapp.util;

import android.content.Context;

import com.google.gson.Gson;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the signed user on disk, so a process started by the system (e.g. for a push message)
 * finds the user again.
 */
public final class UserSingletonUtil {

    private static final String TAG = UserSingletonUtil.class.getSimpleName();
    private static final String FILE_NAME = "user_singleton.json";

    private UserSingletonUtil() {
    }

    /**
     * Writes the signed user to the app's private file, replacing the one saved before.
     */
    public static void saveSingleton(Context context) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            new Gson().toJson(UserSingleton.get().getUser(), writer);
        } catch (IOException e) {
            TalnoriaLogger.logError(TAG, "Failed to save the user", e);
        }
    }

    /**
     * When no user is loaded, loads the one saved by saveSingleton, if any.
     */
    public static void resumeSingleton(Context context) {
        if (UserSingleton.get().getUser() != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.openFileInput(FILE_NAME), StandardCharsets.UTF_8)) {
            UserSingleton.get().setUser(new Gson().fromJson(reader, User.class));
        } catch (IOException e) {
            TalnoriaLogger.logError(TAG, "No saved user", e);
        }
    }
}
