/*
 * Gson deserializer that turns the common reply envelope of status, error and data into an
 * ApiResponseObj. When status is 0 the data object becomes an AppCover through the calling Gson's
 * context; otherwise data stays empty. Both status and error must be present, because a missing
 * key makes get() return null and the getAs call throw.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.AppCover;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class AppCoverDeserializer implements JsonDeserializer {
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
        // Status -2 sets data to null explicitly; other non-zero statuses leave data unset.
        if (status == 0) {
            AppCover appCover =
                    context.deserialize(o.get("data"), AppCover.class);
            ro.setData(appCover);
        } else if (status == -2) {
            ro.setData(null);
        }
        return ro;
    }
}
