/*
 * Pairs a thumbnail and a title with an Item. Only thumb and item can be read back; id, title and
 * sort are write-only. Unlike the Item it holds, it is not Serializable.
 */
package cn.garromex.www0315cn.model;

public class Slider {
    private String id;
    private String title;
    private String thumb;
    private String sort;
    private Item item;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
