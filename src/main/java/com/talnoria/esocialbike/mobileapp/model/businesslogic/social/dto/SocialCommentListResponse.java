package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the comments of a content, mapped by Gson.
 */
public class SocialCommentListResponse {

    @SerializedName("comments")
    private List<SocialCommentBean> socialCommentBeanList;

    public List<SocialCommentBean> getSocialCommentBeanList() {
        return socialCommentBeanList;
    }
}
