package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;

import java.lang.reflect.Type;

/**
 * Reads a bike of the server: each member by the entity's field name or its @SerializedName. A
 * member that is null, like an absent one, keeps the entity's default (e.g. -1 for the assist
 * levels and last coordinates).
 */
class JSONBikeEntityDeserializer implements JsonDeserializer<BikeEntity> {

    private static final Gson GSON = new Gson();

    @Override
    public BikeEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return GSON.fromJson(withoutNulls(json.getAsJsonObject()), BikeEntity.class);
    }

    /**
     * @return a copy of the object without its null members
     */
    static JsonObject withoutNulls(JsonObject object) {
        JsonObject copy = new JsonObject();
        object.entrySet().stream()
                .filter(member -> !member.getValue().isJsonNull())
                .forEach(member -> copy.add(member.getKey(), member.getValue()));
        return copy;
    }
}
