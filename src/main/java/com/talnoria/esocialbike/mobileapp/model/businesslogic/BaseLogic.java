package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.text.TextUtils;

import com.android.volley.Request.Priority;
import com.talnoria.esocialbike.mobileapp.model.daos.CachedContentsDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Base of the business logic classes: the application, the server paths, the cached contents
 * table and the priorities of the REST requests.
 */
public class BaseLogic {

    public static final Priority socialRequestPriorityLow = Priority.LOW;
    public static final Priority socialRequestPriorityNormal = Priority.NORMAL;
    public static final Priority socialRequestPriorityHigh = Priority.HIGH;

    /** The cached contents, whose ids make the cache keys of the detail pages. */
    public static final CachedContentsDAO cacheDao = new CachedContentsDAO();

    protected final ApplicationSingleton mApp = ApplicationSingleton.getApplication();

    /**
     * @return the server path of the build type in use
     */
    public static String getServerPath() {
        return ApplicationSingleton.getApplication().getServerPath();
    }

    /**
     * @return the diagnostic server path of the build type in use
     */
    public static String getServerPathDiagnostic() {
        return ApplicationSingleton.getApplication().getDiagnosticServerPath();
    }

    /**
     * Comment texts are shown as HTML (Html.fromHtml), so the characters that HTML reads as markup
     * are sent escaped: "a < b & c" becomes "a &lt; b &amp; c".
     *
     * @return the text with &lt;, &gt;, &amp;, ' and " escaped
     */
    protected static String parseCommentBody(String comment) {
        return TextUtils.htmlEncode(comment);
    }
}
