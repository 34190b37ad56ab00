/*
 * Carries the user part of a login answer, with fields named exactly as the server's JSON keys,
 * and turns it into the app's User. makeUser serializes this object to a JSON tree with Gson and
 * parses that tree back as a User. Only keys that User also declares, directly or through
 * @SerializedName, carry over. Everything else stays on this object.
 */
package cn.garromex.www0315cn.helper.message;

import cn.garromex.www0315cn.model.Auth;
import cn.garromex.www0315cn.model.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user data of a login answer.
 */
public class ApiLoginObj {
    /**
     * The only field with a getter. makeUser copies it into User.userid under the same key.
     */
    private String userid;
    private String nickname;
    private String avatar;
    private String signature;
    private String cover;
    private int user_type;
    private int is_auth;
    /**
     * User declares none of the keys from here to mobile, so makeUser drops them; they live only
     * on this object.
     */
    private int status;
    private String qq_openid;
    private String wechat_openid;
    private String wechat_unionid;
    private String weibo_token;
    private String weibo_uid;
    private String mobile;
    /**
     * Reaches User.authList through the key auth.
     */
    private List<Auth> auth;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public void setWechat_openid(String wechat_openid) {
        this.wechat_openid = wechat_openid;
    }

    public void setWechat_unionid(String wechat_unionid) {
        this.wechat_unionid = wechat_unionid;
    }

    public void setWeibo_token(String weibo_token) {
        this.weibo_token = weibo_token;
    }

    public void setWeibo_uid(String weibo_uid) {
        this.weibo_uid = weibo_uid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAuth(List<Auth> auth) {
        this.auth = auth;
    }

    /**
     * Builds the logged-in user from the login answer, the same JSON keys that the server uses for
     * a user.
     */
    public static User makeUser(ApiLoginObj loginObj) {
        // A default Gson leaves null fields out of the tree, so any field that is null here stays
        // null on the User rather than being written over.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(loginObj).getAsJsonObject();
        // Unknown keys are ignored. User fields with no key here, such as sex, vip_type,
        // fans_count, follow_count and follow, keep their defaults of 0 or false.
        return gson.fromJson(json, User.class);
    }
}
