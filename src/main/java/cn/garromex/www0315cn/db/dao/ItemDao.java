/*
 * Saves feed items into the item table, with their pictures going through PictureDao and their
 * author through UserDao on the same database. Reading rebuilds each Item by joining the three
 * tables by hand. Every write goes through save, which writes the pictures and the user first and
 * then replaces the item row. The replace* methods first delete one category and then save the
 * given list. Reads go through query, which runs one user lookup and one picture lookup for each
 * item row. The itemType column, holding "Report" or "TopList", lets each category be swapped
 * without touching the other.
 */
package cn.garromex.www0315cn.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;

import java.util.ArrayList;
import java.util.List;

public class ItemDao {
    private SQLiteDatabase database;
    /**
     * Both sub-DAOs are built on the same handle, so the item, picture and user writes all land in
     * one database.
     */
    private PictureDao pictureDao;
    private UserDao userDao;

    public ItemDao(SQLiteDatabase database) {
        this.database = database;
        this.pictureDao = new PictureDao(database);
        this.userDao = new UserDao(database);
    }

    /**
     * Clears items, pictures and users of every type, then saves each item in the list. An empty
     * list leaves all three tables empty. The list must be non-null, because size() is called only
     * after the clear has run.
     */
    public void replaceAll(List<Item> itemList) {
        clear();

        for (int i = 0; i < itemList.size(); i++) {
            save(itemList.get(i));
        }
    }

    /**
     * Deletes only the "Report" rows, but then saves every item in the list under that item's own
     * itemType.
     */
    public void replaceReports(List<Item> itemList) {
        clearReports();

        for (int i = 0; i < itemList.size(); i++) {
            save(itemList.get(i));
        }
    }

    public void replaceTopLists(List<Item> itemList) {
        clearTopLists();

        for (int i = 0; i < itemList.size(); i++) {
            save(itemList.get(i));
        }
    }

    /**
     * Pictures and the author are written before the item row. database.replace inserts the row,
     * or replaces an existing row that conflicts on a unique constraint.
     */
    public void save(Item item) {
        this.pictureDao.save(item);
        this.userDao.save(item);

        ContentValues values = new ContentValues();
        values.put("unionId", item.getUnionId());
        values.put("title", item.getTitle());
        values.put("itemType", item.getItemTypeInServer());
        values.put("commentCount", item.getCommentCount());
        // A missing location or shop is stored as an empty string rather than null. query never
        // reads locationId or shopId back, so a restored Item carries neither.
        values.put("locationId", item.getLocation() != null ? item.getLocation().getId() : "");
        values.put("upCount", item.getUpCount());
        // getUser() must be non-null here; UserDao.save dereferences it as well.
        values.put("userId", item.getUser().getUserid());
        values.put("created", item.getCreated());
        values.put("readingCount", item.getReadingCount());
        values.put("shopId", item.getShop() != null ? item.getShop().getUnionId() : "");
        values.put("shareCount", item.getShareCount());
        values.put("favoriteCount", item.getFavoriteCount());
        // The boolean is stored as 1 or 0, and query turns it back with isTop == 1, so true
        // becomes 1 and then true again.
        values.put("isTop", item.isTop());

        database.replace("item", null, values);
    }

    public void clear() {
        this.pictureDao.clear();
        this.userDao.clear();
        database.delete("item", null, null);
    }

    public void clearReports() {
        this.pictureDao.clearReports();
        this.userDao.clearReports();
        // The literal must match what getItemTypeInServer returns, or the rows of that category
        // are never deleted.
        database.delete("item", "itemType = ?", new String[]{ "Report" });
    }

    public void clearTopLists() {
        this.pictureDao.clearTopLists();
        this.userDao.clearTopLists();
        database.delete("item", "itemType = ?", new String[]{ "TopList" });
    }

    public List<Item> getAll() {
        return query(null, null);
    }

    public List<Item> getReports() {
        return query("itemType = ?", new String[]{ "Report" });
    }

    public List<Item> getTopLists() {
        return query("itemType = ?", new String[]{ "TopList" });
    }

    /**
     * The selection and its arguments are passed straight to SQLite, and a null selection returns
     * every item. Each Item is built from its row plus two more queries, for its author and for
     * its photos.
     */
    public List<Item> query(String selection, String[] selectionArgs) {
        List<Item> results = new ArrayList<>();
        Cursor cursor = database.query("item", null, selection, selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            Item item = new Item();
            String unionId = cursor.getString(cursor.getColumnIndex("unionId"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String itemType = cursor.getString(cursor.getColumnIndex("itemType"));
            int commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
            int upCount = cursor.getInt(cursor.getColumnIndex("upCount"));
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            long created = cursor.getLong(cursor.getColumnIndex("created"));
            int readingCount = cursor.getInt(cursor.getColumnIndex("readingCount"));
            int shareCount = cursor.getInt(cursor.getColumnIndex("shareCount"));
            int favoriteCount = cursor.getInt(cursor.getColumnIndex("favoriteCount"));
            int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
            User user = new User();
            // The isUpUser = "0" filter matches the 0 that UserDao.save writes. UserDao keys a row
            // by type plus user, so one author can match twice. For example, u7 saved under Report
            // and under TopList gives the rows 0Reportu7 and 0TopListu7. The loop then keeps the
            // last row returned. With no match, the Item gets an empty User whose fields are null.
            Cursor userCursor = database.query("user", null, "userId = ? and isUpUser = ?", new String[]{ userId, "0" }, null, null, null);

            while (userCursor.moveToNext()) {
                String uid = userCursor.getString(userCursor.getColumnIndex("userId"));
                String signature = userCursor.getString(userCursor.getColumnIndex("signature"));
                String avatar = userCursor.getString(userCursor.getColumnIndex("avatar"));
                String nickname = userCursor.getString(userCursor.getColumnIndex("nickname"));

                user.setUserid(uid);
                user.setNickname(nickname);
                user.setAvatar(avatar);
                user.setSignature(signature);
            }

            userCursor.close();
            
            List<String> photoList = new ArrayList<>();
            // Photos are matched on itemId = unionId. No ordering is given, so photoList follows
            // SQLite's return order rather than the order in which the photos were saved.
            Cursor pictureCursor = database.query("picture", null, "itemId = ?", new String[]{ unionId }, null, null, null);

            while (pictureCursor.moveToNext()) {
                String picUrl = pictureCursor.getString(pictureCursor.getColumnIndex("picUrl"));

                photoList.add(picUrl);
            }

            pictureCursor.close();

            item.setUnionId(unionId);
            item.setTitle(title);
            item.setItemTypeInServer(itemType);
            item.setCommentCount(commentCount);
            item.setUpCount(upCount);
            item.setUser(user);
            item.setCreated(created);
            item.setReadingCount(readingCount);
            item.setShareCount(shareCount);
            item.setFavoriteCount(favoriteCount);
            item.setTop(isTop == 1);
            item.setPhotoList(photoList);

            results.add(item);
        }

        // The inner cursors are closed on every row, and the outer cursor is closed only after the
        // loop ends.
        cursor.close();

        return results;
    }
}
