/*
 * Holds the CREATE TABLE statements that DatabaseHelper runs in onCreate, one string per table.
 * The tables cover items, their pictures, locations and users, plus two one-column tables for up
 * and follow ids.
 */
package cn.garromex.www0315cn.db;

public class SqlSchema {

    /**
     * SQLite does not enforce VARCHAR lengths: VARCHAR(20) gives text affinity but does not
     * truncate or reject longer values. unionId is the primary key, so a second row with the same
     * unionId fails under the default conflict rule.
     */
    public static String createItemTable =
            "create table item("
                    + "unionId VARCHAR(20) primary key,"
                    + "title VARCHAR(100),"
                    + "itemType VARCHAR(20),"
                    + "commentCount INTEGER,"
                    + "locationId VARCHAR(20),"
                    + "upCount VARCHAR(20),"
                    + "userId VARCHAR(20),"
                    + "created VARCHAR(20),"
                    + "readingCount INTEGER,"
                    + "topic INTEGER,"
                    + "circle INTEGER,"
                    + "shopId VARCHAR(20),"
                    + "shareCount INTEGER,"
                    + "favoriteCount INTEGER,"
                    + "isTop INTEGER"
                    + ")";

    /**
     * A picture refers to its item only by the values of itemId and itemType; no foreign key
     * constraint joins the tables.
     */
    public static String createPictureTable =
            "create table picture("
                    + "id VARCHAR(100) primary key,"
                    + "itemType VARCHAR(20),"
                    + "itemId VARCHAR(20),"
                    + "picUrl VARCHAR(100)"
                    + ")";

    /**
     * Rows are keyed by id rather than userId, so one userId can appear in several rows, each tied
     * to an item through itemId and itemType. isUpUser is stored as an INTEGER column.
     */
    public static String createUserTable =
            "create table user("
                    + "id VARCHAR(20) primary key,"
                    + "userId VARCHAR(20),"
                    + "signature VARCHAR(20),"
                    + "itemType VARCHAR(20),"
                    + "avatar VARCHAR(100),"
                    + "nickname VARCHAR(20),"
                    + "itemId VARCHAR(20),"
                    + "isUpUser INTEGER"
                    + ")";

    public static String createLocationTable =
            "create table location("
                    + "id VARCHAR(20) primary key,"
                    + "name VARCHAR(100),"
                    + "itemType VARCHAR(20),"
                    + "address VARCHAR(100),"
                    + "coordinate VARCHAR(100)"
                    + ")";

    /**
     * Has a single column and no key, so the same unionId can be inserted more than once.
     */
    public static String createUpTable =
            "create table up("
                    + "unionId VARCHAR(30)"
                    + ")";

    /**
     * Uses the same single-column, keyless form as up, but holds userId values.
     */
    public static String createFollowTable =
            "create table follow("
                    + "userId VARCHAR(30)"
                    + ")";
}
