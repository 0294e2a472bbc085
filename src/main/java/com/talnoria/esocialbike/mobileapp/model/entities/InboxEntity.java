/*
 * Mutable holder for one inbox item. Most fields have only getters, so they are set when the
 * object is filled from the list; blacklist, gruppo, the page count and the owner's name and
 * picture also have setters, so callers can copy the list-level data onto each item.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A message or ticket of the user's inbox. The owner data and the number of pages come with the
 * list and are copied onto each message.
 */
public class InboxEntity {

    /**
     * Primitive boolean, so an item whose data never set it reads as false.
     */
    private boolean blacklist;
    private String brand;
    private String creationDate;
    private String gruppo;
    /**
     * Primitive int, so a missing id reads as 0.
     */
    private int id;
    /**
     * Equal for every item copied from the same page.
     */
    private int maxDimension;
    private String message;
    private String name;
    private String ownerName;
    private String ownerPicture;
    private String type;

    public boolean getBlacklist() {
        return blacklist;
    }

    public String getBrand() {
        return brand;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getGruppo() {
        return gruppo;
    }

    public int getId() {
        return id;
    }

    public int getMaxDimension() {
        return maxDimension;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setBlacklist(boolean blacklist) {
        this.blacklist = blacklist;
    }

    public void setGruppo(String gruppo) {
        this.gruppo = gruppo;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPicture(String ownerPicture) {
        this.ownerPicture = ownerPicture;
    }
}
