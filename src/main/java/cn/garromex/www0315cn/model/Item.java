/*
 * A feed entry from the server: text and images, counters, the author, an optional place, shop,
 * ranking entries, topic and web address, and whether the viewer has liked it. The server's type
 * string is turned into a number by getItemTypeWithInt. getItemType passes that number to the
 * multi-type adapter of BaseRecyclerViewAdapterHelper through MultiItemEntity, so the type string
 * alone picks the row layout. The viewType inherited from BaseBean plays no part in this. clone
 * gives a second Item that shares every list and nested bean, and toString prints a short identity
 * line for logs.
 */
package cn.garromex.www0315cn.model;

import cn.garromex.www0315cn.model.base.BaseBean;
import cn.garromex.www0315cn.helper.message.InnerImage;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Item extends BaseBean implements Cloneable, MultiItemEntity {
    /**
     * Order matters, because a type's number is its index plus one. Appending a type keeps the
     * existing numbers; inserting or reordering changes the number of every type after the change.
     */
    private static final List<String> TYPES = Arrays.asList("Dynamic", "Report", "Article", "TopList", "WebView");

    private String unionId;
    private String itemTypeInServer;
    private String title;
    private String content;
    private List<InnerImage> contentImageList;
    private List<String> photoList;
    /**
     * Starts as an empty list, as do upList and topLists, so a new Item can be appended to at
     * once. contentImageList and photoList start null. A setter or parser can still store null in
     * any of them.
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * Nothing ties commentCount to commentList.size(), or upCount to upList.size(); each one is
     * set on its own.
     */
    private int commentCount;
    private int upCount;
    private List<User> upList = new ArrayList<>();
    private int shareCount;
    private int favoriteCount;
    private int readingCount;
    private boolean top;
    private long created;
    private User user;
    private Location location;
    private Shop shop;
    private List<TopList> topLists = new ArrayList<>();
    private Circle topic;
    private String redirectUrl;
    /**
     * Setting this changes neither upCount nor upList, so code that records a like updates those
     * as well.
     */
    private boolean hasUp;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getItemTypeInServer() {
        return itemTypeInServer;
    }

    public void setItemTypeInServer(String itemTypeInServer) {
        this.itemTypeInServer = itemTypeInServer;
    }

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

    public List<InnerImage> getContentImageList() {
        return contentImageList;
    }

    public void setContentImageList(List<InnerImage> contentImageList) {
        this.contentImageList = contentImageList;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public List<User> getUpList() {
        return upList;
    }

    public void setUpList(List<User> upList) {
        this.upList = upList;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getReadingCount() {
        return readingCount;
    }

    public void setReadingCount(int readingCount) {
        this.readingCount = readingCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<TopList> getTopLists() {
        return topLists;
    }

    public void setTopLists(List<TopList> topLists) {
        this.topLists = topLists;
    }

    public Circle getTopic() {
        return topic;
    }

    public void setTopic(Circle topic) {
        this.topic = topic;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public boolean isHasUp() {
        return hasUp;
    }

    public void setHasUp(boolean hasUp) {
        this.hasUp = hasUp;
    }

    /**
     * The item type as the screens number it: 1 Dynamic, 2 Report, 3 Article, 4 TopList, 5 a web
     * page (redirectUrl); 0 for any other.
     */
    public int getItemTypeWithInt() {
        // indexOf uses equals, so the match is exact and case-sensitive. 'Report' is at index 1,
        // so 2 is returned. 'report', an unknown string or null gives -1, so 0 is returned.
        int index = TYPES.indexOf(itemTypeInServer);
        return index < 0 ? 0 : index + 1;
    }

    @Override
    public int getItemType() {
        // The adapter reads this number to choose a layout, so every item whose type is unknown
        // shares type 0.
        return getItemTypeWithInt();
    }

    /**
     * A shallow copy: the lists and nested beans are shared with this item.
     */
    @Override
    public Item clone() {
        try {
            // Item implements Cloneable, so Object.clone copies each field and cannot throw here;
            // the AssertionError only marks a case that cannot happen. For example,
            // clone().getCommentList().add(c) adds c to this item as well, while
            // clone().setCommentList(other) replaces the list on the copy only.
            return (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Prints only the id, type, title and time; lists and nested beans are left out.
        return "Item{" +
                "unionId='" + unionId + '\'' +
                ", itemTypeInServer='" + itemTypeInServer + '\'' +
                ", title='" + title + '\'' +
                ", created=" + created +
                '}';
    }
}
