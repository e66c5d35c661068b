// Stand-in for DataFixerUpper's JsonOps: reads Gson JSON for codecs (the only DynamicOps of the stand-in).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a JSON object: " + input);
        }
        JsonElement value = object.get(key);
        return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        }
        return DataResult.error(() -> "Not a JSON array: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        // Only JsonOps is accepted here and any other DynamicOps throws, unlike DataFixerUpper's
        // JsonOps, which converts into any DynamicOps.
        if (!(outOps instanceof JsonOps)) {
            throw new IllegalArgumentException("Only JsonOps exists in this host: " + outOps);
        }
        return (U) input.deepCopy();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
