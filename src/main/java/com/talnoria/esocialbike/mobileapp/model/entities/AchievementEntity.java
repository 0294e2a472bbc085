package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * An achievement of a user, with its lock state (0 unlocked) and the id of the user it belongs to.
 */
public class AchievementEntity {

    private int isLocked;

    private String userId;

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
