/*
 * Maps a reply that lists a channel's videos through Gson: the top object's videos array becomes a
 * list of VideoItem, each filled from its own keys.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The videos of a YouTube channel, mapped by Gson.
 */
public class YoutubeVideoByChannelResponse {

    /**
     * Null when the reply lacks the videos key; an empty array gives an empty list.
     */
    @SerializedName("videos")
    private List<VideoItem> videos;

    public List<VideoItem> getVideos() {
        return videos;
    }

    /**
     * A video: its id, title, description and thumbnail link.
     */
    public static class VideoItem {
        /**
         * The class is static nested, so Gson can build it without an outer instance.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("thumbnail")
        private String thumbnail;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
