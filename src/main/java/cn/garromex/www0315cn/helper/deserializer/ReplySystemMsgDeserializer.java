/*
 * Turns one flat reply-message JSON object into an UpReplySystemMsg by reading six keyed fields
 * and copying them through setters. Gson calls deserialize, which hands off to
 * parseReplySystemMsg; that method is public, so it can also be called directly. Neither method
 * uses the type or context arguments. Each key is fetched with get, so a missing key gives null
 * and the getAs call after it throws.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.model.UpReplySystemMsg;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ReplySystemMsgDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseReplySystemMsg(json, typeOfT, context);
    }

    public UpReplySystemMsg parseReplySystemMsg(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        String id = jsonObject.get("id").getAsString();
        String content = jsonObject.get("content").getAsString();
        String userid = jsonObject.get("userid").getAsString();
        // The "unionid" value is what gets stored as the item id through setItemid.
        String unionId = jsonObject.get("unionid").getAsString();
        String itemType = jsonObject.get("item_type").getAsString();
        // A non-numeric "created" value makes getAsLong throw NumberFormatException.
        long created = jsonObject.get("created").getAsLong();

        //create the reply message object
        UpReplySystemMsg item = new UpReplySystemMsg();
        item.setId(id);
        // The raw "item_type" string goes to setItemTypeFromServer, which converts it or stores
        // it.
        item.setItemTypeFromServer(itemType);
        item.setItemid(unionId);
        item.setContent(content);
        item.setUserid(userid);
        item.setCreated(created);

        return item;
    }
}
