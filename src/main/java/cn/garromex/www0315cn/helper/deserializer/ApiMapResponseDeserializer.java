/*
 * Turns a reply whose data is a flat JSON object into an ApiResponseObj holding a HashMap. status
 * and error are always copied and must be present. Only status 0 reads data, through the caller's
 * own context rather than a private Gson, and every other status, -2 included, leaves data unset.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApiMapResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseMapResponse(json, typeOfT, context);
    }


    public ApiResponseObj parseMapResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String error = jsonObject.get("error").getAsString();

        final ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        // Status 0 requires data to be a JSON object; otherwise getAsJsonObject throws.
        if (status == 0) {
            JsonElement map = jsonObject.get("data");
            HashMap<String, String> responseMap = context.deserialize(map.getAsJsonObject(), HashMap.class);
            apiResponseObj.setData(responseMap);
        }
        return apiResponseObj;
    }
}
