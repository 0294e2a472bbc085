package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;

import java.lang.reflect.Type;

/**
 * Reads a comment of the server: "userComment" (the author's id), "body", "date" (seconds),
 * "userImage" and "username", the names the app itself sends a comment with. An absent or null
 * member leaves the field unset.
 */
class JSONCommentDeserializer implements JsonDeserializer<CommentEntity> {

    @Override
    public CommentEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return read(json.getAsJsonObject(), "userComment", "body", "date");
    }

    /**
     * @return the comment of the object, its id, text and date read from the given members, its
     * author's picture and name from "userImage" and "username"
     */
    static CommentEntity read(JsonObject object, String idMember, String bodyMember, String dateMember) {
        CommentEntity comment = new CommentEntity();
        if (has(object, idMember)) {
            comment.setId(object.get(idMember).getAsInt());
        }
        if (has(object, bodyMember)) {
            comment.setBody(object.get(bodyMember).getAsString());
        }
        if (has(object, dateMember)) {
            comment.setData(object.get(dateMember).getAsString());
        }
        if (has(object, "userImage")) {
            comment.setUrl(object.get("userImage").getAsString());
        }
        if (has(object, "username")) {
            comment.setUsername(object.get("username").getAsString());
        }
        return comment;
    }

    private static boolean has(JsonObject object, String member) {
        return object.has(member) && !object.get(member).isJsonNull();
    }
}
