/*
 * Parses a list response envelope whose status-0 "data" array holds flat reply messages, returning
 * an ApiResponseObj. Each element goes through ReplySystemMsgDeserializer, so only the scalar
 * fields are filled and "unionid" becomes the item id; no users or nested item are attached.
 * Status and error are copied on every path. Status 0 sets a list, status -2 sets data to null
 * explicitly, and any other status leaves data untouched.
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

public class ReplySystemMsgListResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseReplySystemMsgListResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseReplySystemMsgListResponse
            (JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        // "error" is read before the status is checked, so a response without that key fails even
        // when it succeeds.
        String error = jsonObject.get("error").getAsString();

        //create response object
        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        //build a json deserializer for reply message models
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(UpReplySystemMsg.class, new ReplySystemMsgDeserializer());
        Gson gson = gsonBuilder.create();

        //parsing the data
        ArrayList<UpReplySystemMsg> itemReplyArrayList = new ArrayList<UpReplySystemMsg>();
        if (status == 0) {

            //get all replies
            JsonArray itemReplyArray = jsonObject.get("data").getAsJsonArray();

            for (JsonElement itemReplyElement : itemReplyArray) {

                final UpReplySystemMsg replySystemMsg = gson.fromJson(itemReplyElement, UpReplySystemMsg.class);
                // The timestamp takes a string round trip through TimeUtil.toMillis; a reply
                // created at 1500000000 is passed in as "1500000000" and the returned text is
                // parsed with Long.parseLong, which throws if it is not numeric.
                replySystemMsg.setCreated(Long.parseLong(TimeUtil.toMillis("" + replySystemMsg.getCreated())));
                itemReplyArrayList.add(replySystemMsg);
            }

            apiResponseObj.setData(itemReplyArrayList) ;
        } else if (status == -2) {

            // Setting null keeps data empty for a -2 status even if ApiResponseObj has some other
            // default.
            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
