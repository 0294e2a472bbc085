package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection;

import java.util.List;

/**
 * The crash contacts already chosen, passed between screens as JSON.
 */
public class SelectedUsersBean {

    private List<CrashContact> users;

    public List<CrashContact> getUsers() {
        return users;
    }

    public void setUsers(List<CrashContact> users) {
        this.users = users;
    }
}
