package com.talnoria.esocialbike.mobileapp.util;

import android.net.Uri;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * The server of the build type in use, split into its address ("http://host:port/") and the
 * application's context path ("context/"), which together make the server path.
 */
public final class Constants {

    private static final Uri SERVER = Uri.parse(ApplicationSingleton.getApplication().getServerPath());

    public static final String SERVER_ADDRESS = SERVER.getScheme() + "://" + SERVER.getEncodedAuthority() + "/";
    public static final String SERVER_APP_CONTEXT = SERVER.getEncodedPath().substring(1);

    private Constants() {
    }
}
