/*
 * A search hit read from JSON, with @SerializedName mapping snake-case keys such as unionid,
 * item_type, simple_content, fans_count and follow_count onto camel-case fields. Which fields are
 * filled depends on type. Unlike Item and User, created is a String here. The class is neither a
 * BaseBean nor Serializable, so it cannot go into an Intent as it stands.
 */
package cn.garromex.www0315cn.model;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of a search: an item (type "item") or a user (type "user").
 */
public class SearchResult {
    private String type;
    @SerializedName("unionid")
    private String unionId;
    @SerializedName("item_type")
    private String itemTypeFromServer;
    private String photo;
    @SerializedName("simple_content")
    private String simpleContent;
    private String created;
    private String avatar;
    private String nickname;
    @SerializedName("fans_count")
    private int fansCount;
    @SerializedName("follow_count")
    private int followCount;

    public String getType() {
        return type;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getItemTypeFromServer() {
        return itemTypeFromServer;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSimpleContent() {
        return simpleContent;
    }

    public String getCreated() {
        return created;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }
}
