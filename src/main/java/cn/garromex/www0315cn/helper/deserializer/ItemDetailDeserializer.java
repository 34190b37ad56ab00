/*
 * Gson deserializer for a single-item detail reply: on status 0 it reads data.item, parses it with
 * a Gson that has ItemDeserializer registered, and stores the Item in ApiResponseObj. Unlike the
 * plain item reply parser, it replaces a null content with an empty string. Status -2 clears data
 * and other statuses leave it unset.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ItemDetailDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        return parseResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseResponse(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();
        int status = o.get("status").getAsInt();
        String error = o.get("error").getAsString();

        ApiResponseObj ro = new ApiResponseObj();
        ro.setStatus(status);
        ro.setError(error);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();
        if (status == 0) {
            // Expects data to be an object holding an item object; a missing or differently shaped
            // value throws.
            Item item = gson.fromJson(o.get("data").getAsJsonObject().get("item")
                    .getAsJsonObject(), Item.class);
            // Guarantees getContent() is never null on the returned item, so callers can use the
            // text without a null check.
            item.setContent(item.getContent() == null ? "" : item.getContent());
            ro.setData(item);
        } else if (status == -2) {
            ro.setData(null);
        }
        return ro;
    }
}
