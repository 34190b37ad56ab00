/*
 * Takes a database in its constructor but keeps no reference to it, and has no state or behaviour.
 */
package cn.garromex.www0315cn.db.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Held by DetailActivity, which calls none of its members; comments are not cached.
 */
public class CommentDao {
    public CommentDao(SQLiteDatabase database) {
    }
}
