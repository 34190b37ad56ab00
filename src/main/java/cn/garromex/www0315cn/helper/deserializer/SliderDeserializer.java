/*
 * Turns one slider JSON object into a Slider. It copies the id, title, thumb and sort strings, and
 * decodes the nested "item" object with a Gson built locally on each call, with ItemDeserializer
 * registered. Gson invokes deserialize, which hands off to the public parseSlider.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Slider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class SliderDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseSlider(json, typeOfT, context);
    }

    public Slider parseSlider(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        String id = jsonObject.get("id").getAsString();
        String title = jsonObject.get("title").getAsString();
        String thumb = jsonObject.get("thumb").getAsString();
        String itemid = jsonObject.get("itemid").getAsString();
        // "sort" is kept as the string it arrives as; it is not converted to a number.
        String sort = jsonObject.get("sort").getAsString();

        // The caller's context is not used for the item, so ItemDeserializer applies here whatever
        // adapters the outer Gson has.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();
        // The item is decoded from the nested "item" object and attached whole.
        Item item = gson.fromJson(jsonObject.get("item"), Item.class);

        //create a new slider object
        Slider slider = new Slider();
        slider.setId(id);
        slider.setTitle(title);
        slider.setThumb(thumb);
        slider.setSort(sort);
        slider.setItem(item);

        return slider;
    }
}
