package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the social feed, mapped by Gson.
 */
public class SocialContentListResponse {

    @SerializedName("contents")
    private List<SocialContentBean> socialContentBeanList;

    public List<SocialContentBean> getSocialContentBeanList() {
        return socialContentBeanList;
    }
}
