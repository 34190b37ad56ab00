/*
 * Builds an UpReplySystemMsg from one message object. Scalars are read by hand, with created kept
 * as the raw long, which ApiUpReplySystemMsgListDeserializer converts after this returns. The two
 * users come from the calling context. The embedded item goes through a Gson built on each call
 * with only ItemDeserializer registered, so inside it users, comments and circles use plain
 * reflective mapping. The item's user is then replaced by itemOwner.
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

public class UpReplySystemMsgDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseUpReplySystemMsg(json, typeOfT, context);
    }

    public UpReplySystemMsg parseUpReplySystemMsg(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        String id = jsonObject.get("id").getAsString();
        String itemid = jsonObject.get("itemid").getAsString();
        String content = jsonObject.get("content").getAsString();
        String userid = jsonObject.get("userid").getAsString();
        String targetid = jsonObject.get("targetid").getAsString();
        // item_owner is required. itemOwner and fromUser below may be absent, in which case
        // context.deserialize returns null for them.
        String itemOwnerId = jsonObject.get("item_owner").getAsString();
        long created = jsonObject.get("created").getAsLong();
        int ups = jsonObject.get("ups").getAsInt();
        int status = jsonObject.get("status").getAsInt();

        User itemOwner = context.deserialize(jsonObject.get("itemOwner"), User.class);
        User fromUser = context.deserialize(jsonObject.get("fromUser"), User.class);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();

        // item must be present: with no item key, fromJson returns null and the setUser call
        // throws.
        Item item = gson.fromJson(jsonObject.get("item"), Item.class);
        // The item's own user, parsed from its user key, is overwritten by itemOwner, which may be
        // null.
        item.setUser(itemOwner);

        UpReplySystemMsg upReplySystemMsg = new UpReplySystemMsg();

        upReplySystemMsg.setId(id);
        upReplySystemMsg.setItemid(itemid);
        upReplySystemMsg.setContent(content);
        upReplySystemMsg.setUserid(userid);
        upReplySystemMsg.setTargetid(targetid);
        upReplySystemMsg.setItemOwnerId(itemOwnerId);
        upReplySystemMsg.setCreated(created);
        upReplySystemMsg.setUps(ups);
        upReplySystemMsg.setStatus(status);
        upReplySystemMsg.setItemOwner(itemOwner);
        upReplySystemMsg.setFromUser(fromUser);
        upReplySystemMsg.setItem(item);

        return upReplySystemMsg;
    }
}
