/*
 * Stand-in for Crashlytics Answers' content view event, com.crashlytics.android.answers (no
 * registry serves it): it keeps the values it is given.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event telling that a piece of content was viewed.
 */
public class ContentViewEvent {

    private String contentName;
    private String contentType;
    private String contentId;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "contentView{name=" + contentName + ", type=" + contentType + ", id=" + contentId
                + ", attributes=" + customAttributes + "}";
    }
}
