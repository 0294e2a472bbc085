package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the likes of a content, with their total count, mapped by Gson.
 */
public class SocialLikeListResponse {

    @SerializedName("count")
    private int count;
    @SerializedName("likes")
    private List<SocialLikeBean> socialLikeBeanList;

    public int getCount() {
        return count;
    }

    public List<SocialLikeBean> getSocialLikeBeanList() {
        return socialLikeBeanList;
    }
}
