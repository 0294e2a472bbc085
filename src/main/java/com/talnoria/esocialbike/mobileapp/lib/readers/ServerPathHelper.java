package com.talnoria.esocialbike.mobileapp.lib.readers;

import android.content.Context;

import java.io.IOException;

/**
 * This class is used to generate the correct link server path (from properties file
 * in asset folder) based on the selected build type and on the property key name.
 */

public class ServerPathHelper {

    private AssetsPropertyReader propertyReader;

    /**
     * Reads the default "server_path.properties" file from the assets.
     * @param context Context
     *
     * @throws IOException  Thrown when an I/O error occurs while try to read assets files.
     */
    public ServerPathHelper(Context context) throws IOException {
        // Every lookup below goes through this reader, so the file must be loaded here; an
        // IOException stops construction.
        propertyReader = new AssetsPropertyReader(context);
        propertyReader.getProperties("server_path.properties");
    }

    /**
     * Reads the given properties file from the assets.
     * @param context       Context
     * @param fileName      name of the properties file
     *
     * @throws IOException  Thrown when an I/O error occurs while try to read assets files.
     */
    public ServerPathHelper(Context context, String fileName) throws IOException {
        propertyReader = new AssetsPropertyReader(context);
        propertyReader.getProperties(fileName);
    }


    /**
     * This method returns the correct link server path based on the selected build type.
     *
     * @param build_type    build type (see BUILD_TYPE enum)
     * @return              link
     */
    public final String getServerPath(BUILD_TYPE build_type){
        // A null build_type throws NullPointerException here. Keys are a fixed prefix plus one
        // suffix per type, e.g. BT_DEMO reads "serverPath_demo".
        switch (build_type){
            case BT_INTERNAL_TEST:
                return propertyReader.getValueFromKey("serverPath_sviluppo");
            case BT_RELEASE_CANDIDATE:
                return propertyReader.getValueFromKey("serverPath_collaudo");
            case BT_PRODUCTION:
                return propertyReader.getValueFromKey("serverPath_produzione");
            case BT_DEMO:
                return propertyReader.getValueFromKey("serverPath_demo");
        }
        // Reached only for a BUILD_TYPE constant without a case above; callers get an empty
        // string, not null.
        return "";
    }

    /**
     * This method returns the correct link server path for diagnostic based on
     * the selected build type.
     *
     * @param build_type    build type (see BUILD_TYPE enum)
     * @return              link
     */
    public final String getDiagnosticServerpath (BUILD_TYPE build_type){
        // Same suffixes as getServerPath, with the prefix "serverPathDiagostic" exactly as
        // written; the property keys must match it.
        switch (build_type){
            case BT_INTERNAL_TEST:
                return propertyReader.getValueFromKey("serverPathDiagostic_sviluppo");
            case BT_RELEASE_CANDIDATE:
                return propertyReader.getValueFromKey("serverPathDiagostic_collaudo");
            case BT_PRODUCTION:
                return propertyReader.getValueFromKey("serverPathDiagostic_produzione");
            case BT_DEMO:
                return propertyReader.getValueFromKey("serverPathDiagostic_demo");
        }
        return "";
    }

    /**
     * This method returns the link for the key with the suffix of the selected build type.
     *
     * @param key   key name
     * @param build_type    build type (see BUILD_TYPE enum)
     * @return              link
     */
    public final String getLink(String key, BUILD_TYPE build_type){
        // getLink("serverPath", BT_PRODUCTION) reads "serverPath_produzione", the same value
        // getServerPath(BT_PRODUCTION) returns.
        switch (build_type){
            case BT_INTERNAL_TEST:
                return propertyReader.getValueFromKey(key + "_sviluppo");
            case BT_RELEASE_CANDIDATE:
                return propertyReader.getValueFromKey(key + "_collaudo");
            case BT_PRODUCTION:
                return propertyReader.getValueFromKey(key + "_produzione");
            case BT_DEMO:
                return propertyReader.getValueFromKey(key + "_demo");
        }
        return "";
    }

    /**
     * This method returns the complete link corresponding with key in input.
     *
     * @param key   key name
     * @return      link
     */
    public final String getLink(String key){
        // No suffix is added; key must be the full property name.
        return propertyReader.getValueFromKey(key);
    }

    /**
     * Each constant needs a case in all three switches above, or those methods return an empty
     * string for it.
     */
    public enum BUILD_TYPE {
        BT_INTERNAL_TEST,
        BT_RELEASE_CANDIDATE,
        BT_PRODUCTION,
        BT_DEMO
    }
}
