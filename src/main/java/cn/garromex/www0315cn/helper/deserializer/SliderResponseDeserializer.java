/*
 * Parses a slider list response envelope into an ApiResponseObj. Status and error are copied on
 * every path. For status 0, the whole "data" array is decoded in one call through a local Gson
 * with SliderDeserializer registered, so each element becomes a Slider with its nested item.
 * Status -2 sets data to null, and any other status leaves data unchanged.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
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

public class SliderResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseSliderResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseSliderResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        // "error" must exist even on success, because it is read before status is checked.
        String error = jsonObject.get("error").getAsString();

        //create response object
        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        //build a json deserializer for slider models
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Slider.class, new SliderDeserializer());
        Gson gson = gsonBuilder.create();

        //parsing the data
        ArrayList<Slider> sliderArrayList = new ArrayList<Slider>();
        if (status == 0) {

            // Decoding to Slider[] runs SliderDeserializer once per array element, in array order.
            Slider[] sliders = gson.fromJson(jsonObject.get("data"), Slider[].class);
            // Copying from the fixed-size Arrays.asList view into an ArrayList means the data list
            // can be resized afterwards.
            sliderArrayList.addAll(Arrays.asList(sliders));

            apiResponseObj.setData(sliderArrayList) ;
        } else if (status == -2) {

            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
