/*
 * A comment on an item, read from JSON where the ids arrive under the keys userid and itemid. As a
 * BaseBean it can be a list row, and it serializes inside an Item's commentList.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

import com.google.gson.annotations.SerializedName;

public class Comment extends BaseBean {
    private String id;
    @SerializedName("userid")
    private String userId;
    @SerializedName("itemid")
    private String itemId;
    private String content;
    private long created;
    private int ups;
    /**
     * The author as a nested User, held apart from userId; nothing keeps the two in step.
     */
    private User user;
    /**
     * Not tied to ups: setting either one leaves the other as it was, so a caller changes both.
     */
    private boolean hasUp;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getContent() {
        return content;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public User getUser() {
        return user;
    }

    public boolean isHasUp() {
        return hasUp;
    }

    public void setHasUp(boolean hasUp) {
        this.hasUp = hasUp;
    }
}
