/*
 * Gson deserializer for a reply whose data is an array of likes: on status 0 each element becomes
 * an Up through the calling Gson's context, and its created value is passed through
 * TimeUtil.toMillis. The resulting List<Up> goes into ApiResponseObj. Unlike the other
 * deserializers there is no separate -2 case, so every non-zero status leaves data unset.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Up;
import cn.garromex.www0315cn.util.TimeUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpListDeserializer implements JsonDeserializer {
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
        // The list is created up front but attached only when status is 0.
        List<Up> ups = new ArrayList<>();
        if (status == 0) {
            JsonArray array = o.get("data").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                // Deserializing through the context applies whatever adapters the calling Gson has
                // registered for Up.
                Up up = context.deserialize(array.get(i), Up.class);
                // The created value is turned into text, passed through TimeUtil.toMillis, and
                // parsed back to a long; a result that is not a plain integer makes parseLong
                // throw.
                up.setCreated(Long.parseLong(TimeUtil.toMillis(up.getCreated() + "")));
                ups.add(up);
            }

            ro.setData(ups);
        }
        return ro;
    }
}
