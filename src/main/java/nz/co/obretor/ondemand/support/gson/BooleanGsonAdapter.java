/*
 * Maps Boolean values to and from the JSON strings "yes" and "no" for Gson. The interface methods
 * deserialize and serialize only delegate to the public deserializeBoolean and serializeBoolean,
 * which can also be called on their own.
 */
package nz.co.obretor.ondemand.support.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanGsonAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBoolean(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeBoolean(src, typeOfSrc, context);
    }

    public JsonElement serializeBoolean(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src ? "yes" : "no");
    }

    public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String s = json.getAsString();
        // Any other string, such as "no", "true" or an empty string, gives false; the match
        // ignores case, so "YES" gives true.
        return s.equalsIgnoreCase("yes");
    }
}
