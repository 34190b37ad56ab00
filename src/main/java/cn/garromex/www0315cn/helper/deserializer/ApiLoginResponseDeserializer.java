/*
 * Turns a login reply into an ApiResponseObj. status and error are always copied, and only a
 * status of 0 parses data into an ApiLoginObj. That parse goes through a Gson built here that
 * routes ApiLoginObj to the nested LoginDeserializer, so the profile fields are read by hand while
 * the auth entries use that Gson's default mapping. Status -2 sets data to null, and any other
 * status never touches data.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Arrays;

public class ApiLoginResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseLoginResponse(json, typeOfT, context);
    }


    public ApiResponseObj parseLoginResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        // status and error must both be present and non-null: a missing key gives a null element,
        // and the getAs call throws before any response object is built.
        JsonObject jsonObject = json.getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String error = jsonObject.get("error").getAsString();

        final ApiResponseObj apiResponseObj = new ApiResponseObj();
        apiResponseObj.setStatus(status);
        apiResponseObj.setError(error);

        // A new Gson is built on every call, so the ApiLoginObj adapter applies only here. The
        // context that reaches parseLogin belongs to this Gson, not to the caller's.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ApiLoginObj.class, new LoginDeserializer());
        Gson gson = gsonBuilder.create();

        // For status 0, data must be a JSON object or getAsJsonObject throws. Example: status 3
        // skips both branches and returns with data never set.
        if (status == 0) {

            ApiLoginObj apiLoginObj = gson.fromJson(jsonObject.get("data").getAsJsonObject(), ApiLoginObj.class);
            apiResponseObj.setData(apiLoginObj);
        } else if (status == -2) {
            apiResponseObj.setData(null);
        }

        return apiResponseObj;
    }


    /**
     * Inner, non-static class, so each instance is bound to the enclosing deserializer that
     * creates it in parseLoginResponse.
     */
    class LoginDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseLogin(json, typeOfT, context);
        }


        /**
         * Every key except "cover" is required, and a missing one throws. "cover" falls back to
         * null when absent or null.
         */
        public ApiLoginObj parseLogin(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            String userid = jsonObject.get("userid").getAsString();
            String avatar = jsonObject.get("avatar").getAsString();
            String nickname = jsonObject.get("nickname").getAsString();
            int status = jsonObject.get("status").getAsInt();
            String signature = jsonObject.get("signature").getAsString();
            String qq_openid = jsonObject.get("qq_openid").getAsString();
            String wechat_openid = jsonObject.get("wechat_openid").getAsString();
            String wechat_unionid = jsonObject.get("wechat_unionid").getAsString();
            String weibo_token = jsonObject.get("weibo_token").getAsString();
            String weibo_uid = jsonObject.get("weibo_uid").getAsString();
            String mobile = jsonObject.get("mobile").getAsString();
            int user_type = jsonObject.get("user_type").getAsInt();
            int is_auth = jsonObject.get("is_auth").getAsInt();
            String cover = jsonObject.has("cover") && !jsonObject.get("cover").isJsonNull() ? jsonObject.get("cover").getAsString() : null;

            // auth is read through the private Gson's context, so Auth gets default reflective
            // mapping. If auth is absent, the context returns a null array and the Arrays.asList
            // call below throws.
            Auth[] authArray = context.deserialize(jsonObject.get("auth"), Auth[].class);
            ApiLoginObj apiLoginObj = new ApiLoginObj();
            apiLoginObj.setNickname(nickname);
            apiLoginObj.setAvatar(avatar);
            apiLoginObj.setUserid(userid);
            apiLoginObj.setUser_type(user_type);
            apiLoginObj.setIs_auth(is_auth);
            apiLoginObj.setSignature(signature);
            apiLoginObj.setQq_openid(qq_openid);
            apiLoginObj.setStatus(status);
            apiLoginObj.setWechat_openid(wechat_openid);
            apiLoginObj.setWechat_unionid(wechat_unionid);
            apiLoginObj.setWeibo_token(weibo_token);
            apiLoginObj.setWeibo_uid(weibo_uid);
            apiLoginObj.setCover(cover);
            apiLoginObj.setAuth(Arrays.asList(authArray));
            apiLoginObj.setMobile(mobile);

            return apiLoginObj;
        }
    }
}
