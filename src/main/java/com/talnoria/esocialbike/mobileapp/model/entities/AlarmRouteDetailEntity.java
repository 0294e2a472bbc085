/*
 * Carries the details of one alarm route as a plain mutable bean: the bike's id, model, nickname
 * and brand, a date, a duration, an image path and a sequence of positions. There are only getters
 * and setters with no checks, so every field stays null until set, and each value is stored
 * exactly as passed.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

public class AlarmRouteDetailEntity {

    private Long bikeId;
    private String bikeModel;
    private String bikeNickname;
    private String brandName;
    private String date;
    private String duration;
    private String pathImage;
    /**
     * The setter keeps the caller's array and the getter returns that same array, so edits made
     * through either reference show up in the entity.
     */
    private PositionEntity[] positions;

    public Long getBikeId() {
        return bikeId;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public String getBikeNickname() {
        return bikeNickname;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getPathImage() {
        return pathImage;
    }

    public PositionEntity[] getPositions() {
        return positions;
    }

    public void setBikeId(Long bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public void setBikeNickname(String bikeNickname) {
        this.bikeNickname = bikeNickname;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setPositions(PositionEntity[] positions) {
        this.positions = positions;
    }
}
