/*
 * Parses a publish reply: status and error go into an ApiResponseObj, and for status 0 the nested
 * PublishDataDeserializer reads the data object into an ApiPublishDataObj through a Gson built on
 * each call. Status -2 sets data to null, and other statuses leave it unset.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiPublishDataObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ApiPublishDataResponseDeserializer implements  JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parsePublishDataResponse(json,typeOfT,context);
    }


    public ApiResponseObj parsePublishDataResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String error = jsonObject.get("error").getAsString();

        final ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        // This Gson exists only to route ApiPublishDataObj through the nested adapter, and it is
        // rebuilt on every call.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ApiPublishDataObj.class, new PublishDataDeserializer());
        Gson gson = gsonBuilder.create();

        // When status is 0, data must be a JSON object; a missing or non-object data throws.
        if (status == 0) {
            ApiPublishDataObj apiObj = gson.fromJson(jsonObject.get("data").getAsJsonObject(), ApiPublishDataObj.class);

            apiResponseObj.setData(apiObj);

        } else if (status == -2) {
            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }


    /**
     * Inner class, created anew by the enclosing parser on each call.
     */
    class PublishDataDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parsePublishData(json, typeOfT, context);
        }

        /**
         * Only unionid and local_uniqid are read, and both must be present and non-null; any other
         * keys in data are ignored.
         */
        public ApiPublishDataObj parsePublishData(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();

            String unionid = jsonObject.get("unionid").getAsString();
            String local_uniqid =jsonObject.get("local_uniqid").getAsString();


            ApiPublishDataObj apiPublishDataObj = new ApiPublishDataObj();
            apiPublishDataObj.setUnionid(unionid);
            apiPublishDataObj.setLocal_uniqid(local_uniqid);

            return apiPublishDataObj;
        }
    }

}
