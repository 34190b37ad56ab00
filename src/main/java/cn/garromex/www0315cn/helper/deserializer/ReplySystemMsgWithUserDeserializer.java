/*
 * Builds a reply message with its related objects attached. Scalar fields are read directly from
 * the JSON object. The "itemOwner" and "fromUser" objects go through the caller's context as User.
 * The nested "item" goes through a Gson built locally with ItemDeserializer. The owner User is set
 * both on the reply and on the item, so both refer to the same instance.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ReplySystemMsgWithUserDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseReplySystemMsgWithUser(json, typeOfT, context);
    }

    public UpReplySystemMsg parseReplySystemMsgWithUser
            (JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        String id = jsonObject.get("id").getAsString();
        String itemid = jsonObject.get("itemid").getAsString();
        String content = jsonObject.get("content").getAsString();
        String userid = jsonObject.get("userid").getAsString();
        String targetid = jsonObject.get("targetid").getAsString();
        // Every scalar key is required; a missing one gives null from get and the getAs call
        // throws.
        long created = jsonObject.get("created").getAsLong();

        //get item owner
        JsonElement itemOwnerElement = jsonObject.get("itemOwner");
        // How User is mapped depends on the Gson that invoked this adapter; under
        // ReplySystemMsgFullListResponseDeserializer that Gson has no User adapter, so default
        // reflection is used.
        User item_owner = context.deserialize(itemOwnerElement, User.class);

        //get from user
        JsonElement fromUserElement = jsonObject.get("fromUser");
        User from_user = context.deserialize(fromUserElement, User.class);

        //get the full item:
        //build a json deserializer for the item
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();

        Item item = gson.fromJson(jsonObject.get("item"), Item.class);
        // This runs after the item is parsed, so the owner from "itemOwner" replaces any user the
        // item was given while it was parsed.
        item.setUser(item_owner);

        //create the reply object
        UpReplySystemMsg replySystemObj = new UpReplySystemMsg();
        replySystemObj.setId(id);
        replySystemObj.setItemid(itemid);
        replySystemObj.setContent(content);
        replySystemObj.setUserid(userid);
        replySystemObj.setTargetid(targetid);
        replySystemObj.setCreated(created);
        replySystemObj.setItemOwner(item_owner);
        replySystemObj.setFromUser(from_user);
        replySystemObj.setItem(item);

        return replySystemObj;
    }
}
