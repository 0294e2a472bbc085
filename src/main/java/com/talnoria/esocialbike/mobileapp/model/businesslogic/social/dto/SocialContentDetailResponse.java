package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One content of the social feed, mapped by Gson.
 */
public class SocialContentDetailResponse {

    @SerializedName("content")
    private SocialContentBean contentDetail;

    public SocialContentBean getContentDetail() {
        return contentDetail;
    }
}
