/*
 * Parses a response envelope whose status-0 "data" value is an array of strings, returning an
 * ApiResponseObj with status, error and, on success, an ArrayList of those strings. The strings
 * are decoded through the caller's context, so no local Gson is built. Status -2 sets data to null
 * explicitly, and other statuses leave data as it is.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class StringListResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        return parseStringListResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseStringListResponse(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        // "error" is read on every path, so the key must be present whatever the status.
        String error = jsonObject.get("error").getAsString();

        //create response object
        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        //parsing the data
        ArrayList<String> stringArrayList = new ArrayList<String>();
        // The list is created before the branch but is attached only when status is 0.
        if (status == 0) {

            // getAsJsonArray throws if "data" is not an array. The String[] is decoded by whatever
            // the calling Gson uses for String, and the elements keep their order.
            String[] strings = context.deserialize(jsonObject.get("data").getAsJsonArray(), String[].class);

            // addAll copies the elements, so the list can grow and does not depend on the array.
            stringArrayList.addAll(Arrays.asList(strings));
            apiResponseObj.setData(stringArrayList);
        } else if (status == -2) {

            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
