/*
 * Parses a response envelope whose status-0 "data" array holds users, returning an ApiResponseObj
 * with status, error and a list of User objects. Each element is decoded separately through the
 * caller's context, so any User adapter registered on the outer Gson applies. Status and error are
 * copied first. Status -2 stores null for data, and any other status leaves data unchanged.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserListResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return parseUserListResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseUserListResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        // "error" is read unconditionally, so its absence throws before the status is looked at.
        String error = jsonObject.get("error").getAsString();

        //create response object
        ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        //parsing the data
        ArrayList<User> userArrayList = new ArrayList<User>();
        // On success an empty array still yields an empty list rather than null.
        if (status == 0) {

            //get all users
            JsonElement userJsonElement = jsonObject.get("data");
            // If "data" is missing, get returns null and this call throws; a non-array value
            // throws as well.
            JsonArray userJsonArray = userJsonElement.getAsJsonArray();

            // Users are added in the order they appear in the array.
            for (JsonElement userElement : userJsonArray) {

                //create a new user object
                User user = context.deserialize(userElement, User.class);

                // add it to the user array list
                userArrayList.add(user);
            }

            //return the data
            apiResponseObj.setData(userArrayList);
        } else if (status == -2) {

            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }
}
