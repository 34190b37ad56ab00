/*
 * Writes an item's photo URLs into the picture table, one row per URL, each tagged with its item
 * id and item type. Rows can be deleted for the whole table or for one itemType, matching the
 * category clears in ItemDao.
 */
package cn.garromex.www0315cn.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.garromex.www0315cn.model.Item;

public class PictureDao {
    private SQLiteDatabase database;

    public PictureDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void save(Item item) {
        ContentValues values = new ContentValues();

        // A null photoList writes nothing. The single ContentValues object is reused and cleared
        // on each pass, so no key carries over from the previous URL.
        for (int i = 0; item.getPhotoList() != null && i < item.getPhotoList().size(); i++) {
            values.clear();
            // The row id is the unionId joined to the URL, so "42" and "a.jpg" give "42a.jpg".
            // Saving the same item again produces the same ids, so replace can overwrite the
            // earlier rows.
            values.put("id", item.getUnionId() + item.getPhotoList().get(i));
            values.put("itemType", item.getItemTypeInServer());
            values.put("itemId", item.getUnionId());
            values.put("picUrl", item.getPhotoList().get(i));

            database.replace("picture", null, values);
        }
    }

    public void clear() {
        database.delete("picture", null, null);
    }

    public void clearReports() {
        database.delete("picture", "itemType = ?", new String[]{ "Report" });
    }

    public void clearTopLists() {
        database.delete("picture", "itemType = ?", new String[]{ "TopList" });
    }
}
