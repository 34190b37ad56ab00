/*
 * A system notice about activity on an item. It holds both raw ids (itemid, userid, targetid,
 * itemOwnerId) and resolved objects (item, fromUser, itemOwner). The two forms are set separately,
 * and nothing keeps them consistent. itemTypeFromServer is a separate copy of the type string, so
 * it can be read while item is null; it is never checked against item.getItemTypeInServer(). id,
 * userid, targetid, itemOwnerId, ups and status have setters only. toString prints the id, item
 * id, type, content and time.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

public class UpReplySystemMsg extends BaseBean {
    private String id;
    private String itemid;
    private String content;
    private String userid;
    private String targetid;
    private String itemOwnerId;
    private long created;
    private int ups;
    private int status;
    private User itemOwner;
    private User fromUser;
    private Item item;
    private String itemTypeFromServer;

    public void setId(String id) {
        this.id = id;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public void setItemOwnerId(String itemOwnerId) {
        this.itemOwnerId = itemOwnerId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getItemOwner() {
        return itemOwner;
    }

    public void setItemOwner(User itemOwner) {
        this.itemOwner = itemOwner;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getItemTypeFromServer() {
        return itemTypeFromServer;
    }

    public void setItemTypeFromServer(String itemTypeFromServer) {
        this.itemTypeFromServer = itemTypeFromServer;
    }

    @Override
    public String toString() {
        return "UpReplySystemMsg{" +
                "id='" + id + '\'' +
                ", itemid='" + itemid + '\'' +
                ", itemTypeFromServer='" + itemTypeFromServer + '\'' +
                ", content='" + content + '\'' +
                ", created=" + created +
                '}';
    }
}
