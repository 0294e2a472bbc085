package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.List;

/**
 * A page of the user's inbox, with the owner's name and picture and the number of pages.
 */
public class ListInboxEntity {

    private List<InboxEntity> listInbox;

    private int maxDim;

    private String ownerName;

    private String ownerPicture;

    public List<InboxEntity> getListInbox() {
        return listInbox;
    }

    public int getMaxDim() {
        return maxDim;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPicture() {
        return ownerPicture;
    }

    public void setListInbox(List<InboxEntity> listInbox) {
        this.listInbox = listInbox;
    }
}
