/*
 * Parses a search reply into an ApiResponseObj whose data, for status 0 with an array payload, is
 * an ArrayList of SearchResult. The array is mapped by a Gson built on each call with a Slider
 * adapter registered. SearchResult fields therefore use that Gson's reflective mapping, and any
 * Slider values inside them go through SliderDeserializer.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.SearchResult;
import cn.garromex.www0315cn.model.Slider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class ApiSearchResultListDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseSearchResultList(json, typeOfT, context);
    }

    public ApiResponseObj parseSearchResultList(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String error = jsonObject.get("error").getAsString();

        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Slider.class, new SliderDeserializer());
        Gson gson = gsonBuilder.create();

        if (status == 0) {
            JsonElement searchResultListJsonElement = jsonObject.get("data");
            // If status is 0 but data is not an array, for example an object or a string, data is
            // left unset instead of failing.
            if(searchResultListJsonElement.isJsonArray()){
                ArrayList<SearchResult> searchResultList = new ArrayList<>();
                searchResultList.addAll(Arrays.asList(gson.fromJson(jsonObject.get("data"), SearchResult[].class)));
                apiResponseObj.setData(searchResultList);
            }
        } else if (status == -2) {
            apiResponseObj.setData(null);
        }
        return apiResponseObj;
    }

}
