package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

import java.util.List;

/**
 * Bean filled from server data. Counts and order default to 0, and strings default to null, until
 * set.
 */
public class Circle extends BaseBean{
    private String id;
    private String ctname;
    private String ctphoto;
    private int itemsCount;
    private int joinsCount;
    private int status;
    private String parentid;
    private int listorder;
    private long created;
    private String coverphoto;
    private String description;
    /**
     * Nested circles of the same type. toString prints them recursively through this list.
     */
    private List<Circle> topicList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getCtphoto() {
        return ctphoto;
    }

    public void setCtphoto(String ctphoto) {
        this.ctphoto = ctphoto;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public int getListorder() {
        return listorder;
    }

    public void setListorder(int listorder) {
        this.listorder = listorder;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public List<Circle> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<Circle> topicList) {
        this.topicList = topicList;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getJoinsCount() {
        return joinsCount;
    }

    public void setJoinsCount(int joinsCount) {
        this.joinsCount = joinsCount;
    }

    public String getCoverphoto() {
        return coverphoto;
    }

    public void setCoverphoto(String coverphoto) {
        this.coverphoto = coverphoto;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Two Circles are equal when their ids match, whatever their other fields hold. List lookups
     * such as contains and indexOf rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Circle){
            Circle circle = (Circle) obj;
            return this.getId().equals(circle.getId());
        }else {
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        return "Circle{" +
                "id='" + id + '\'' +
                ", ctname='" + ctname + '\'' +
                ", ctphoto='" + ctphoto + '\'' +
                ", itemsCount=" + itemsCount +
                ", joinsCount=" + joinsCount +
                ", status=" + status +
                ", parentid='" + parentid + '\'' +
                ", listorder=" + listorder +
                ", created=" + created +
                ", coverphoto='" + coverphoto + '\'' +
                ", description='" + description + '\'' +
                ", topicList=" + topicList +
                '}';
    }
}
