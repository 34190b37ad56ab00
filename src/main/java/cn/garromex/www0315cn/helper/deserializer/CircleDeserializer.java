/*
 * Builds a Circle from a JSON object, and recursively its child circles under topics. Every scalar
 * key is required and read by hand, and created is passed through TimeUtil.toMillis and stored as
 * a long. For the children, a Gson registers this same instance as the Circle adapter, so each
 * nested entry re-enters parseCircle and can carry its own topics.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class CircleDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseCircle(json, typeOfT, context);
    }

    public Circle parseCircle(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        String topicId = jsonObject.get("id").getAsString();
        String circleName = jsonObject.get("ctname").getAsString();
        String circleThumb = jsonObject.get("ctphoto").getAsString();
        int itemsCount = jsonObject.get("items_count").getAsInt();
        int joinsCount = jsonObject.get("joins_count").getAsInt();
        int status = jsonObject.get("status").getAsInt();
        String parentId = jsonObject.get("parentid").getAsString();
        int listOrder = jsonObject.get("listorder").getAsInt();
        String coverThumb = jsonObject.get("coverphoto").getAsString();
        String description = jsonObject.get("description").getAsString();
        // The created string goes through TimeUtil.toMillis and must come back as a whole number,
        // or Long.parseLong throws.
        long created = Long.parseLong(TimeUtil.toMillis(jsonObject.get("created").getAsString()));

        // A fresh Gson is built on every call, nested ones included. Example: a circle with two
        // childless children builds three Gson instances in total.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Circle.class, this);
        Gson gson = gsonBuilder.create();

        ArrayList<Circle> topicList = new ArrayList<>();
        // Without topics the list stays empty, not null. With topics, it must be an array of
        // objects that each hold every required key.
        if(jsonObject.has("topics")) {
            topicList.addAll(Arrays.asList(gson.fromJson(jsonObject.get("topics"), Circle[].class)));
        }

        Circle topic = new Circle();
        topic.setId(topicId);
        topic.setCtname(circleName);
        topic.setCtphoto(circleThumb);
        topic.setItemsCount(itemsCount);
        topic.setJoinsCount(joinsCount);
        topic.setStatus(status);
        topic.setParentid(parentId);
        topic.setListorder(listOrder);
        topic.setCreated(created);
        topic.setTopicList(topicList);
        topic.setCoverphoto(coverThumb);
        topic.setDescription(description);

        return topic;
    }
}
