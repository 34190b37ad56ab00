/*
 * A named place with an address and a coordinate string. As a BaseBean it can be a list row, and
 * it serializes along with the Item or Shop that holds it.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

public class Location extends BaseBean {
    private String id;
    private String name;
    private String address;
    /**
     * Kept as one string; nothing in this class parses or checks it.
     */
    private String coordinate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
}
