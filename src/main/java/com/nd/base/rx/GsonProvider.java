/*
 * Builds one shared Gson lazily on the first getGson call and returns the same instance
 * afterwards. Both boxed and primitive int values go through IntegerTypeAdapter, which reads an
 * empty string or the text "null" as 0 instead of failing. Values declared as List go through
 * CollectionSerializer, which writes an empty JSON array for a null or empty list.
 */
package com.nd.base.rx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class GsonProvider {

    private static Gson gson;

    public static Gson getGson(){
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(List.class, new CollectionSerializer())
                    .create();
        }
        return gson;
    }

    static class IntegerTypeAdapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

        @Override
        public JsonElement serialize(Integer value, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(value);
        }

        @Override
        public Integer deserialize(JsonElement value, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Any exception from reading the value as text is ignored, so an array or object falls
            // through to getAsInt, which reports its own error.
            try {
                if (value.getAsString().equals("") || value.getAsString().equals("null")) {//定义为int类型,如果后台返回""或者null,则返回0
                    return 0;
                }
            } catch (Exception ignore) {
            }
            try {
                // A string such as "12" is parsed as well, while the string "1.5" or "abc" raises
                // NumberFormatException, rewrapped as JsonSyntaxException so Gson reports a parse
                // error.
                return value.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }
    
    static class CollectionSerializer implements JsonSerializer<Collection<?>> {
        @Override
        public JsonElement serialize(Collection<?> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray result = new JsonArray();
            // Null or empty input yields [] rather than JSON null.
            if(src == null || src.isEmpty()) {
                return result;
            }

            for (Object src_item : src) {
                // Each element is passed back through the context, so registered adapters, such as
                // the Integer one, also apply to items.
                result.add(context.serialize(src_item));
            }
            return result;
        }
    }
}
