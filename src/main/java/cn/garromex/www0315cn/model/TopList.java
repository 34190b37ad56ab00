/*
 * One entry of an Item's topLists: a heading, body text, its photos and the Shop it concerns. As a
 * BaseBean it can be its own list row with a viewType, and it serializes along with its Item.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;

import java.util.List;

public class TopList extends BaseBean {
    private String title;
    private String content;
    private List<String> photoList;
    private Shop shop;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }
}
