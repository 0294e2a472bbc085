package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The assist level last read from the bike's controller, told to the listeners. -1 means that no
 * valid level is known.
 */
public class AssistLevelManager {

    private static AssistLevelManager instance;

    private Integer assistLevel = -1;
    private final List<OnAssistLevelChangedListener> listeners = new ArrayList<>();

    private AssistLevelManager() {
    }

    public static AssistLevelManager getInstance() {
        if (instance == null) {
            instance = new AssistLevelManager();
        }
        return instance;
    }

    /**
     * Adds the listener and tells every listener the current level at once.
     */
    public void addOnAssistLevelChangedListener(OnAssistLevelChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    public void removeOnAssistLevelChangedListener(OnAssistLevelChangedListener listener) {
        listeners.remove(listener);
    }

    public void reportAssistLevelReceived(Integer assistLevel) {
        this.assistLevel = assistLevel == null ? -1 : assistLevel;
        notifyListeners();
    }

    /**
     * A level outside the bike's bounds is not a valid reading, and leaves the level unknown.
     */
    public void reportAssistLevelReceived(Integer assistLevel, Integer maxAssistLevel, Integer minAssistLevel) {
        if (assistLevel != null && (assistLevel < minAssistLevel || assistLevel > maxAssistLevel)) {
            assistLevel = null;
        }
        reportAssistLevelReceived(assistLevel);
    }

    /**
     * @return the level, -1 when unknown
     */
    public Integer getAssistLevel() {
        return assistLevel;
    }

    /**
     * @return the level as text, null when unknown
     */
    public String getCurrentAssistLevelAsString() {
        return assistLevel == -1 ? null : String.valueOf(assistLevel);
    }

    /**
     * Forgets the level, as for another bike; the listeners are told and stay.
     */
    public void resetInstance() {
        assistLevel = -1;
        notifyListeners();
    }

    private void notifyListeners() {
        for (OnAssistLevelChangedListener listener : new ArrayList<>(listeners)) {
            if (assistLevel != -1) {
                listener.onAssistLevelChanged(String.valueOf(assistLevel));
            } else {
                listener.onAssistLevelReadFailed();
            }
        }
    }
}
