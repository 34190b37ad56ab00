/*
 * Opens the app's SQLite database file and, the first time the file is made, creates its six
 * tables from the SqlSchema statements.
 */
package cn.garromex.www0315cn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Uses version 1 and the default cursor factory. SQLiteOpenHelper calls onCreate only when
        // the file does not yet exist, so edits to SqlSchema reach only newly created databases at
        // this version.
        super(context, "DaTangApp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqlSchema.createItemTable);
        db.execSQL(SqlSchema.createPictureTable);
        db.execSQL(SqlSchema.createLocationTable);
        db.execSQL(SqlSchema.createUserTable);
        db.execSQL(SqlSchema.createUpTable);
        db.execSQL(SqlSchema.createFollowTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
