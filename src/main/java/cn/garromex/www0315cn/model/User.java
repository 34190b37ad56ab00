/*
 * A user as the server sends it: identity, profile text, type flags, fan and follow counts and
 * certifications, read from JSON with snake-case keys. Users are equal by userid alone. So list
 * lookups, contains() and hash sets match a user from another source, such as the logged-in user,
 * whatever its nickname or counts. As a BaseBean it is Serializable and can travel as an Intent
 * extra.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User extends BaseBean {
    public static final int TYPE_USER_NORMAL = 0;
    public static final int TYPE_USER_BUSINESS = 1;
    public static final int TYPE_USER_AUTH = 1;

    private String userid;
    private String nickname;
    private String avatar;
    private String signature;
    /**
     * Has no counterpart in ApiLoginObj, so a user built by makeUser has 0 here. The profile
     * screen stores female as 2.
     */
    private int sex;
    private String cover;
    @SerializedName("user_type")
    private int userType;
    @SerializedName("is_auth")
    private int isAuth;
    @SerializedName("vip_type")
    private int vipType;
    @SerializedName("fans_count")
    private int fansCount;
    @SerializedName("follow_count")
    private int followCount;
    /**
     * Read from the key auth. It stays null when the JSON has no such key.
     */
    @SerializedName("auth")
    private List<Auth> authList;
    /**
     * Whether the viewer follows this user. It has no key override and can also be flipped locally
     * through setFollow.
     */
    private boolean follow;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getUserType() {
        return userType;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public int getVipType() {
        return vipType;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public List<Auth> getAuthList() {
        return authList;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Two users are equal when their ids match, so a user list finds the current user by id.
     */
    @Override
    public boolean equals(Object obj) {
        // Through instanceof, a null obj or a different type gives false. TextUtils.equals treats
        // two null ids as equal, so two users without ids are equal.
        if (obj instanceof User) {
            return TextUtils.equals(userid, ((User) obj).getUserid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, and uses 0 for null, so equal users share a
        // hash. For example, two User objects with id u1 but different nicknames count as one
        // entry in a set.
        return userid == null ? 0 : userid.hashCode();
    }
}
