package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.Gson;

/**
 * Converts objects to JSON text and back with Gson.
 */
public final class JSON {

    private static final Gson GSON = new Gson();

    private JSON() {
    }

    /**
     * @return the object as JSON text; text (e.g. a server answer already read as a String) is
     * returned as it is
     */
    public static String serialize(Object object) {
        return object instanceof String ? (String) object : GSON.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
