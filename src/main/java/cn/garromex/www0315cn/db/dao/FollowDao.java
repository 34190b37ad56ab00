/*
 * Keeps the set of followed user ids in the follow table, using a database handle that the caller
 * supplies and owns. Users can be added or removed one at a time, wiped all at once, bulk-inserted
 * in one transaction, or read back as plain id strings. The class holds no state beyond the
 * handle.
 */
package cn.garromex.www0315cn.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.garromex.www0315cn.model.User;

import java.util.ArrayList;
import java.util.List;

public class FollowDao {
    private SQLiteDatabase database;

    public FollowDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void add(User user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserid());
        database.insert("follow", null, values);
    }

    public void remove(User user) {
        database.delete("follow", "userId = ?", new String[]{ user.getUserid() });
    }

    public void clear() {
        database.delete("follow", null, null);
    }

    public void addAll(List<User> userList) {
        if (userList != null) {
            // The statement is compiled once and rebound for each user, so the insert SQL is
            // parsed only once. Running every insert inside one transaction makes the whole list
            // commit together.
            SQLiteStatement stmt = database.compileStatement("insert into follow(userId) values(?)");
            database.beginTransaction();

            for (int i = 0, len = userList.size(); i < len; i++)
            {
                stmt.bindString(1, userList.get(i).getUserid());
                stmt.executeInsert();
            }

            // Marking the transaction successful before endTransaction is what commits the
            // inserts. If that call is skipped, endTransaction rolls them back.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public List<String> getUserIds() {
        List<String> results = new ArrayList<>();
        // Passing null for every clause returns all rows of follow, in whatever order SQLite
        // yields them.
        Cursor cursor = database.query("follow", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex("userId"));

            results.add(userId);
        }

        return results;
    }
}
