/*
 * Parses a list response envelope into an ApiResponseObj, carrying status and error plus, for
 * status 0, a list of fully populated reply messages. Each array element goes through
 * ReplySystemMsgWithUserDeserializer, so every reply also carries its item owner, its sender and
 * its nested item. Status and error are always copied first. Data is set only for status 0 (a
 * list, which may be empty) and -2 (an explicit null); any other status leaves data at whatever
 * ApiResponseObj holds by default.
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

public class ReplySystemMsgFullListResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseReplySystemMsgFullListResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseReplySystemMsgFullListResponse
            (JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        // "error" is read on every path, including success, so the key must be present or this
        // line throws.
        String error = jsonObject.get("error").getAsString();

        //create response object
        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        //build a json deserializer for reply message models
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(UpReplySystemMsg.class, new ReplySystemMsgWithUserDeserializer());
        Gson gson = gsonBuilder.create();

        //parsing the data
        ArrayList<UpReplySystemMsg> itemReplyArrayList = new ArrayList<UpReplySystemMsg>();
        // An empty "data" array gives an empty list, not null.
        if (status == 0) {

            //get all replies
            JsonArray itemReplyArray = jsonObject.get("data").getAsJsonArray();

            for (JsonElement itemReplyElement : itemReplyArray) {

                final UpReplySystemMsg replySystemMsg = gson.fromJson(itemReplyElement, UpReplySystemMsg.class);
                // The created value is turned into a string, passed through TimeUtil.toMillis and
                // parsed back to a long; for example, 1500000000 goes in as "1500000000".
                // Long.parseLong throws NumberFormatException if toMillis returns a string that is
                // not a number.
                replySystemMsg.setCreated(Long.parseLong(TimeUtil.toMillis("" + replySystemMsg.getCreated())));
                itemReplyArrayList.add(replySystemMsg);
            }

            apiResponseObj.setData(itemReplyArrayList) ;
        } else if (status == -2) {

            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
