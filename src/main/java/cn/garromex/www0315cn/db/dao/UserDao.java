/*
 * Stores the author of each saved item in the user table, tagged with the item's type and item id.
 * The tags let the category clears drop authors together with their items. Rows are written with
 * isUpUser 0, which is the value ItemDao.query filters on.
 */
package cn.garromex.www0315cn.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.garromex.www0315cn.model.Item;

public class UserDao {
    private SQLiteDatabase database;

    public UserDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void save(Item item) {
        ContentValues values = new ContentValues();
        // The key is "0" plus the itemType plus the userId, so "Report" and "u7" give "0Reportu7".
        // That is one row per author per type. A later item by the same author in the same type
        // replaces the row, and itemId then names that later item.
        values.put("id", "0" + item.getItemTypeInServer() + item.getUser().getUserid());
        values.put("itemType", item.getItemTypeInServer());
        values.put("userId", item.getUser().getUserid());
        values.put("signature", item.getUser().getSignature());
        values.put("avatar", item.getUser().getAvatar());
        values.put("nickname", item.getUser().getNickname());
        values.put("itemId", item.getUnionId());
        // The value 0 must match the "0" in ItemDao.query's user filter, or authors are not found
        // on reload.
        values.put("isUpUser", 0);

        database.replace("user", null, values);
    }

    public void clear() {
        database.delete("user", null, null);
    }

    public void clearReports() {
        database.delete("user", "itemType = ?", new String[]{ "Report" });
    }

    public void clearTopLists() {
        database.delete("user", "itemType = ?", new String[]{ "TopList" });
    }
}
