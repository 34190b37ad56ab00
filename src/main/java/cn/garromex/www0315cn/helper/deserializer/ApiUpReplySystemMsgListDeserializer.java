/*
 * Parses a reply whose data is an array of up/reply system messages. Each element goes through a
 * Gson built on each call with UpReplySystemMsgDeserializer registered. That deserializer stores
 * created raw, and this loop then runs it through TimeUtil.toMillis, so the conversion happens
 * once, after parsing. The list is set as data only for status 0; -2 sets null, and other statuses
 * leave data unset.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ApiUpReplySystemMsgListDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseUpReplySystemMsgList(json, typeOfT, context);
    }

    public ApiResponseObj parseUpReplySystemMsgList(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String error = jsonObject.get("error").getAsString();

        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(UpReplySystemMsg.class, new UpReplySystemMsgDeserializer());
        Gson gson = gsonBuilder.create();

        List<UpReplySystemMsg> upReplySystemMsgList = new ArrayList<>();
        if (status == 0) {
            // Status 0 requires data to be an array; an empty array yields an empty list.
            JsonArray upReplySystemMsgJsonArray = jsonObject.get("data").getAsJsonArray();
            for (JsonElement upReplySystemMsgJsonElement : upReplySystemMsgJsonArray) {
                UpReplySystemMsg upReplySystemMsg = gson.fromJson(upReplySystemMsgJsonElement, UpReplySystemMsg.class);

                // created is turned into its decimal string, passed to TimeUtil.toMillis, and
                // parsed back. A result that is not a whole number makes Long.parseLong throw.
                upReplySystemMsg.setCreated(Long.parseLong(TimeUtil.toMillis(upReplySystemMsg.getCreated() + "")));

                upReplySystemMsgList.add(upReplySystemMsg);
            }
            apiResponseObj.setData(upReplySystemMsgList);
        } else if (status == -2) {
            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
