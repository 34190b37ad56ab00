/*
 * A shop held by an Item or a TopList entry: title, address, thumbnail, average cost, kind, phone,
 * hours, description and its own Location. It is Serializable directly rather than through
 * BaseBean. Its Location is Serializable through BaseBean, so a Shop nested in an Item stays
 * serializable. Only unionId, title, address and thumb can be read back; the other fields have
 * setters only.
 */
package cn.garromex.www0315cn.model;

import java.io.Serializable;

public class Shop implements Serializable {
    private String unionId;
    private String title;
    private String address;
    private String thumb;
    /**
     * An int, so a cost with a fractional part cannot be held.
     */
    private int avgCost;
    private String shopType;
    private String tel;
    private String shopHours;
    private long created;
    private String description;
    private Location location;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAvgCost(int avgCost) {
        this.avgCost = avgCost;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setShopHours(String shopHours) {
        this.shopHours = shopHours;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
