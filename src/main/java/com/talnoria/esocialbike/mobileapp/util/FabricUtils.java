/*
 * Logs a content view to Answers for a class name, taking the content name and ID from the
 * application's answer map and tagging the event with the shown username and the class name.
 */
package com.talnoria.esocialbike.mobileapp.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

public class FabricUtils {

    public static final String FABRIC_ANSWER_ERROR = "Fabric Answer error";

    public static void logAnswerEvent(String className) throws Exception {
        // Uses an empty username when no user is logged in.
        String user = (UserSingleton.get().getUser() != null) ? UserSingleton.get().getUser().getUsernameToShow() : "";
        // The map entry for className must hold the name at position 0 and the ID at position 1.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName((ApplicationSingleton.getApplication().getAnswerMap().get(className)).get(0))
                .putContentType("View")
                .putContentId(ApplicationSingleton.getApplication().getAnswerMap().get(className).get(1))
                .putCustomAttribute("User Name", user)
                .putCustomAttribute("Class Name", className));
    }
}
