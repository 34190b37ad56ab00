/*
 * Keeps the set of item unionIds in the up table, following the same pattern as the follow table.
 * Ids can be added or removed one at a time, cleared, bulk-inserted in one transaction, or read
 * back as strings. The class holds only the caller's database handle.
 */
package cn.garromex.www0315cn.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.garromex.www0315cn.model.Item;

import java.util.ArrayList;
import java.util.List;

public class UpDao {
    private SQLiteDatabase database;

    public UpDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * This uses insert rather than replace, so whether a repeated unionId adds a second row
     * depends on the up table's constraints.
     */
    public void add(Item item) {
        ContentValues values = new ContentValues();
        values.put("unionId", item.getUnionId());
        database.insert("up", null, values);
    }

    public void remove(Item item) {
        database.delete("up", "unionId = ?", new String[]{ item.getUnionId() });
    }

    public void clear() {
        database.delete("up", null, null);
    }

    public void addAll(List<String> ids) {
        if (ids != null) {
            // One compiled statement is rebound for each id, and all the inserts share a single
            // transaction.
            SQLiteStatement stmt = database.compileStatement("insert into up(unionId) values(?)");
            database.beginTransaction();

            for (int i = 0, len = ids.size(); i < len; i++)
            {
                stmt.bindString(1, ids.get(i));
                stmt.executeInsert();
            }

            // Without setTransactionSuccessful, endTransaction rolls back every insert made in the
            // loop.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public List<String> getAll() {
        List<String> results = new ArrayList<>();
        // Reads every row of up, in the order SQLite returns them; an empty table gives an empty
        // list.
        Cursor cursor = database.query("up", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String unionId = cursor.getString(cursor.getColumnIndex("unionId"));

            results.add(unionId);
        }

        return results;
    }
}
