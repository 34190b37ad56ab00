/*
 * Checks under Robolectric that application startup creates the SQLite tables and the preferences
 * helper and restores a user saved through UserApi. It also checks that each ItemDao replace
 * method swaps out only the rows of its own kind. The user and item builders here are reused by
 * the other test classes to seed data.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.PrefsHelper;

/** The Application as the manifest starts it, and the local cache. */
public class CoreTest extends AppTest {

    @Test
    public void applicationOpensDatabaseAndPrefsAndRestoresSavedUser() {
        List<String> tables = new ArrayList<>();
        // The table names come from sqlite_master, SQLite's catalogue of its own schema.
        // containsAll lets the database hold more tables than the six named here.
        Cursor cursor = CustomApplication.getDatabase().rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.containsAll(Arrays.asList("item", "picture", "user", "location", "up", "follow")));
        assertNotNull(PrefsHelper.getInstance());
        // A null user at this point shows that the restore checked later comes from the saved
        // record and not from state already in memory.
        assertEquals(null, CustomApplication.getCurrentUser());

        User user = user("u9", "小九");
        CustomApplication.setCurrentUser(user);
        UserApi.saveUser(RuntimeEnvironment.getApplication(), user);
        // The in-memory user is cleared and onCreate runs the startup path again, so the nickname
        // read next can only come from what saveUser stored.
        CustomApplication.setCurrentUser(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("小九", CustomApplication.getCurrentUser().getNickname());
        // A second save with a different id must replace the first. loadUser returns the newer
        // nickname, so only one stored user is kept, not a list of them.
        UserApi.saveUser(RuntimeEnvironment.getApplication(), user("u8", "小八"));
        assertEquals("小八", UserApi.loadUser(RuntimeEnvironment.getApplication()).getNickname());
    }

    @Test
    public void itemCacheReplacesTheFeedAndEachListByType() {
        ItemDao dao = new ItemDao(CustomApplication.getDatabase());
        dao.replaceAll(Arrays.asList(item("d1", "Dynamic", "旧动态")));
        // This second replaceAll must drop d1 from the first call. The set assertion below expects
        // d2 and a1 to be the only feed rows.
        dao.replaceAll(Arrays.asList(item("d2", "Dynamic", "新动态"), item("a1", "Article", "文章")));
        // replaceReports is called twice, once before and once after replaceTopLists. The expected
        // sets have r1 gone and t1 kept, so each replace clears only the rows of its own list
        // type.
        dao.replaceReports(Arrays.asList(item("r1", "Report", "报告")));
        dao.replaceTopLists(Arrays.asList(item("t1", "TopList", "榜单")));
        dao.replaceReports(Arrays.asList(item("r2", "Report", "新报告")));

        List<Item> all = dao.getAll();
        assertEquals(new HashSet<>(Arrays.asList("d2", "a1", "r2", "t1")), ids(all));
        // getAll gives no fixed order, so the d2 row is taken from whichever of the first two rows
        // it is. The test therefore relies on d2 being one of the first two rows returned.
        Item cached = all.get(0).getUnionId().equals("d2") ? all.get(0) : all.get(1);
        assertEquals("新动态", cached.getTitle());
        // The nested user and the photo list must survive the round trip through the item, user
        // and picture tables.
        assertEquals("u1", cached.getUser().getUserid());
        assertEquals(Arrays.asList("http://x/d2.png"), cached.getPhotoList());
        assertEquals(new HashSet<>(Arrays.asList("r2")), ids(dao.getReports()));
        assertEquals(new HashSet<>(Arrays.asList("t1")), ids(dao.getTopLists()));
    }

    static User user(String id, String nickname) {
        User user = new User();
        user.setUserid(id);
        user.setNickname(nickname);
        return user;
    }

    static Item item(String id, String type, String title) {
        Item item = new Item();
        item.setUnionId(id);
        item.setItemTypeInServer(type);
        item.setTitle(title);
        item.setUser(user("u1", "小圆"));
        item.setPhotoList(Arrays.asList("http://x/" + id + ".png"));
        return item;
    }

    /**
     * Collecting the ids into a set makes the comparisons ignore row order and any duplicates.
     */
    private static HashSet<String> ids(List<Item> items) {
        HashSet<String> ids = new HashSet<>();
        for (Item item : items) {
            ids.add(item.getUnionId());
        }
        return ids;
    }
}
