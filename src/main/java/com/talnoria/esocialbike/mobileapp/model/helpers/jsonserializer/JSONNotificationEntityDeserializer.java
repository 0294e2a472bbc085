package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;

import java.lang.reflect.Type;

/**
 * Reads a notification of the server: each member by the entity's field name (contentId,
 * creationDate, download, imageLink, msg, type, userId, userStatusOwnerId). A member that is null,
 * like an absent one, keeps the entity's default.
 */
class JSONNotificationEntityDeserializer implements JsonDeserializer<NotificationEntity> {

    private static final Gson GSON = new Gson();

    @Override
    public NotificationEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return GSON.fromJson(JSONBikeEntityDeserializer.withoutNulls(json.getAsJsonObject()), NotificationEntity.class);
    }
}
