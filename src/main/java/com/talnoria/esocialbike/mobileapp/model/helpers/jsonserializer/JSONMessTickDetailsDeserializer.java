package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;

import java.lang.reflect.Type;

/**
 * Reads one message of an inbox message or ticket thread: "id", "message" (the text, the name
 * the app sends it with), "creationDate" (seconds), "userImage" and "username". An absent or null
 * member leaves the field unset.
 */
class JSONMessTickDetailsDeserializer implements JsonDeserializer<CommentEntity> {

    @Override
    public CommentEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return JSONCommentDeserializer.read(json.getAsJsonObject(), "id", "message", "creationDate");
    }
}
