/*
 * Gson deserializer for a comment list reply: on status 0 it reads data.comments_list and returns
 * a List<Comment> in ApiResponseObj. Each element is parsed with a plain Gson, marked with view
 * type 1, and has its created value passed through TimeUtil.toMillis. The reply must have data as
 * an object with a comments_list array; anything else throws.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentListDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        return parseResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseResponse(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();
        int status = o.get("status").getAsInt();
        String error = o.get("error").getAsString();

        ApiResponseObj ro = new ApiResponseObj();
        ro.setStatus(status);
        ro.setError(error);
        // A plain Gson is used, so Comment fields map by default rules with no custom adapter.
        Gson gson = new Gson();
        // The list is built up front but attached only on status 0; for -2 data is set to null and
        // other statuses leave it unset.
        List<Comment> comments = new ArrayList<>();
        if (status == 0) {
            JsonObject resultObject = o.get("data").getAsJsonObject();
            JsonArray commentArray = resultObject.getAsJsonArray("comments_list");
            for (JsonElement ele : commentArray) {
                Comment comment = gson.fromJson(ele, Comment.class);
                // Every parsed comment gets view type 1, whatever the server sent.
                comment.setViewType(1);
                // The created value is turned into text, passed through TimeUtil.toMillis, and
                // parsed back to a long; a result that is not a plain integer makes parseLong
                // throw out of the deserializer.
                comment.setCreated(Long.parseLong(TimeUtil.toMillis(comment.getCreated() + "")));
                comments.add(comment);
            }
            ro.setData(comments);
        } else if (status == -2) {
            ro.setData(null);
        }
        return ro;
    }
}
