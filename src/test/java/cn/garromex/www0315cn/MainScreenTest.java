/*
 * Drives MainActivity under Robolectric against the local ApiServer. Tests seed or edit the
 * server's items, circles and follows, open the screen, then check feed rows, tab bars, popups and
 * the activity each tap starts. openFeed is the usual entry point and sets main, which tapTab,
 * shownTexts and refreshesAndEnds read, so those must run after it. positionOf turns an item's
 * unionId into a row position for inRow, and started turns the next started intent into its target
 * class. Server edits made after a list is on screen are checked through a pull-to-refresh.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.ui.activity.BrowseImageActivity;
import cn.garromex.www0315cn.ui.activity.CircleContentActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.ui.activity.DetailActivityForWebView;
import cn.garromex.www0315cn.ui.activity.LoginActivity;
import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.ui.activity.PublishActivity;
import cn.garromex.www0315cn.ui.activity.SearchActivity;
import cn.garromex.www0315cn.ui.activity.SplashActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;

import localserver.ApiServer;

/** The main screen's tabs, as the start opens them. */
public class MainScreenTest extends AppTest {
    /**
     * The MainActivity most recently built by openFeed or by a test itself; every helper that
     * reads the current screen goes through its decor view, so calling one before it is set throws
     * NullPointerException.
     */
    Activity main;

    /**
     * Each call builds and sets up a new MainActivity and replaces main, so after a second
     * openFeed (as after clearAppState) every later helper works on the new screen.
     */
    RecyclerView openFeed() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The circles' tabs come with a redraw of the feed: the rows are used once both are in.
        waitUntil(() -> shownList(main.getWindow().getDecorView()) != null
                && shownList(main.getWindow().getDecorView()).getAdapter().getItemCount() > 3
                && texts(main.getWindow().getDecorView()).contains("美食"));
        // The list is read from the decor view again rather than kept from the wait condition.
        return shownList(main.getWindow().getDecorView());
    }

    /** The adapter position of the item in the list, headers counted. */
    static int positionOf(RecyclerView list, String unionId) {
        // Searches the adapter's data list, which holds no header views, then adds the header
        // count; with one header, the item at data index 2 is at adapter position 3.
        BRAVHItemAdapter adapter = (BRAVHItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getUnionId().equals(unionId)) {
                return i + adapter.getHeaderLayoutCount();
            }
        }
        // Failing with the id, instead of returning -1, makes a missing row name itself in the
        // test report; positionOfOrMinus turns this into -1 for wait conditions.
        throw new AssertionError("not listed: " + unionId);
    }

    static Class<?> started() {
        // Pops the next started intent, so each call consumes one start: null when nothing was
        // started since the last pop, Object.class for an intent without a component, otherwise
        // the target class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? Object.class : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            // The class must be on the test classpath; a missing one becomes an AssertionError so
            // callers need not declare ClassNotFoundException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void squareFeedPagesRefreshesAndEnds() throws Exception {
        // Six copies of d2 with their own ids and creation times 1600000000, 1599999999 and so on
        // give the feed more than one page: the assertions expect ten items first, thirteen after
        // one scroll to the end, and the end text after another.
        for (int i = 0; i < 6; i++) {
            JsonObject old = server.items.get("d2").deepCopy();
            old.addProperty("unionid", "old" + i);
            old.addProperty("created", 1600000000L - i);
            server.items.put("old" + i, old);
        }
        RecyclerView list = openFeed();
        BRAVHItemAdapter adapter = (BRAVHItemAdapter) list.getAdapter();
        assertEquals(10, adapter.getData().size());
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> adapter.getData().size() == 13);
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> texts(list).contains("没有更多了"));

        // The title changes only on the server; the refresh must bring the list back to ten items
        // with d1 first and retitled, so a refresh replaces the paged data rather than adding to
        // it.
        server.items.get("d1").addProperty("title", "改过的早餐");
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil(() -> adapter.getData().size() == 10 && adapter.getData().get(0).getTitle().equals("改过的早餐"));

        // With the Dynamics call intercepted, the test requires only that the spinner stops, so a
        // failed refresh must not leave the layout refreshing.
        intercept("Dynamics", null);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void aSliderOpensItsItem() throws Exception {
        RecyclerView list = openFeed();
        // The slider is looked up inside the list, and its pages arrive after the rows, hence the
        // wait for an adapter and at least one child.
        ViewPager slider = (ViewPager) list.findViewById(R.id.viewpager);
        waitUntil(() -> slider.getAdapter() != null && slider.getChildCount() > 0);
        tap(slider);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivityForArticle.class, classOf(intent));
        assertEquals("a1", ((Item) intent.getSerializableExtra("item")).getUnionId());
    }

    @Test
    public void aPostOfTenPhotosShowsNineInItsGrid() throws Exception {
        // Pads d1 to ten photos; the grid must still hold nine cells, be square, and give the
        // ninth cell a nonzero width.
        JsonArray photos = server.items.get("d1").getAsJsonArray("photos");
        while (photos.size() < 10) {
            photos.add("/files/blue.png");
        }
        RecyclerView list = openFeed();
        ViewGroup grid = (ViewGroup) inRow(list, positionOf(list, "d1"), R.id.smart_image_grid);
        assertEquals(9, grid.getChildCount());
        assertEquals(grid.getWidth(), grid.getHeight());
        assertTrue(grid.getChildAt(8).getWidth() > 0);
    }

    @Test
    public void rowsLikeFollowReportDeleteAndOpen() throws Exception {
        // As u3, each row action is checked on the server and in the local database: a like adds
        // d2 to UpDao and a second tap takes the server's like away again, and following d2's
        // author records u3>u2 and stores u2 in FollowDao.
        login("u3");
        RecyclerView list = openFeed();
        tap(inRow(list, positionOf(list, "d2"), R.id.layout_up));
        waitUntil(() -> server.items.get("d2").getAsJsonArray("ups").size() == 1);
        waitUntil(() -> new UpDao(CustomApplication.getDatabase()).getAll().contains("d2"));
        tap(inRow(list, positionOf(list, "d2"), R.id.layout_up));
        waitUntil(() -> server.items.get("d2").getAsJsonArray("ups").size() == 0);

        tap(inRow(list, positionOf(list, "d2"), R.id.text_if_follow));
        waitUntil(() -> server.follows.contains("u3>u2") && "关注成功".equals(toast()));
        assertTrue(new FollowDao(CustomApplication.getDatabase()).getUserIds().contains("u2"));

        // Report and delete each go through a popup; the popup is looked up right after the tap
        // that opens it.
        tap(inRow(list, positionOf(list, "d1"), R.id.text_if_more));
        tap(shownPopup().findViewById(R.id.text_tip_off));
        waitUntil(() -> server.reports.size() == 1);
        assertEquals("举报成功", toast());

        tap(inRow(list, positionOf(list, "d3"), R.id.text_if_delete));
        tap(shownPopup().findViewById(R.id.text_delete));
        waitUntil(() -> !server.items.containsKey("d3"));
        assertFalse(texts(list).contains("周末去爬山"));

        // Parallel arrays: for each item id, the view tapped in its row and the detail screen its
        // type must open; ids[i] is the assertion message, so a mismatch names the item.
        String[] ids = {"d1", "r1", "a1", "p1", "w1"};
        Class<?>[] screens = {DetailActivityForDynamic.class, DetailActivityForReport.class, DetailActivityForArticle.class,
                DetailActivityForTopList.class, DetailActivityForWebView.class};
        int[] plainViews = {R.id.text_nickname, R.id.text_name, R.id.text_nickname, R.id.image_toplist_body, R.id.text_nickname};
        for (int i = 0; i < ids.length; i++) {
            // Positions are looked up before every tap because deleting d3 may have shifted the
            // rows after it.
            tap(inRow(list, positionOf(list, ids[i]), plainViews[i]));
            assertEquals(ids[i], screens[i], started());
        }
        tap(inRow(list, positionOf(list, "d1"), R.id.image_head));
        assertEquals(UserHomePageActivity.class, started());
        tap(inRow(list, positionOf(list, "d1"), R.id.text_transparent));
        assertEquals(CircleContentActivity.class, started());
        View row = inRow(list, positionOf(list, "d1"), 0);
        // The grid's cells and the likers' heads have no R constant, so their ids come from getId
        // by name.
        tap(row.findViewById(R.id.smart_image_grid).findViewById(getId("smart_image_view_item_1")));
        assertEquals(BrowseImageActivity.class, started());
        tap(inRow(list, positionOf(list, "d1"), R.id.smart_head_view_list).findViewById(getId("image_up_head_0")));
        assertEquals(UserHomePageActivity.class, started());
        tap(main.findViewById(R.id.text_if_search));
        assertEquals(SearchActivity.class, started());
    }

    static int getId(String name) {
        // getIdentifier returns 0 when the package has no id of that name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "cn.garromex.www0315cn");
    }

    static View shownPopup() {
        // Returns the content of the latest popup the application shadow recorded, or null when
        // none has been shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    @Test
    public void loggedOutTheRowsAskToLogIn() throws Exception {
        // Logged out, a like and a nickname tap both answer with the login prompt toast, and the
        // server's likes for d2 stay empty.
        RecyclerView list = openFeed();
        tap(inRow(list, positionOf(list, "d2"), R.id.layout_up));
        assertEquals("请先登录", toast());
        tap(inRow(list, positionOf(list, "d2"), R.id.text_nickname));
        assertEquals("请先登录", toast());
        assertEquals(0, server.items.get("d2").getAsJsonArray("ups").size());
    }

    /** Taps the tab of a TabLayout on screen, found by its title. */
    void tapTab(String title) {
        // Taps the child of the tab strip at the same index as the matching tab, then calls
        // frames(main); when no tab matches nothing is tapped, and when no TabLayout is found the
        // cast result is null and getChildAt throws.
        TabLayout tabs = findTabs(main.getWindow().getDecorView(), title);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tap(strip.getChildAt(i));
                frames(main);
                return;
            }
        }
    }

    static TabLayout findTabs(View root, String title) {
        // Depth-first: a shown TabLayout with a matching tab wins, otherwise children are searched
        // in order and the first hit is returned; isShown keeps the tab bar of a page off screen
        // from matching.
        if (root instanceof TabLayout && root.isShown()) {
            TabLayout tabs = (TabLayout) root;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (title.contentEquals(tabs.getTabAt(i).getText())) {
                    return tabs;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TabLayout tabs = findTabs(((ViewGroup) root).getChildAt(i), title);
                if (tabs != null) {
                    return tabs;
                }
            }
        }
        return null;
    }

    String shownTexts() {
        // The text of whichever list is on screen now, so it follows tab switches.
        return texts(shownList(main.getWindow().getDecorView()));
    }

    @Test
    public void followFeedAndCircleTabs() throws Exception {
        // Moves the first circle to the end before the feed opens; after the refresh_circle_tab
        // event the tab bar must hold two tabs plus every circle but one, which with the three
        // seeded circles is four.
        server.circles.add(server.circles.remove(0));
        openFeed();
        EventSubject.getInstance().notifyObservers("type_refresh_circle_tab");
        advance(100);
        assertEquals(2 + server.circles.size() - 1, findTabs(main.getWindow().getDecorView(), "关注").getTabCount());
        tapTab("关注");
        // Logged out, the follow page drops the square's post and never shows the followed user's;
        // logged in as u3 it shows that post instead.
        waitUntil(() -> !shownTexts().contains("今天的早餐"));
        assertFalse(shownTexts().contains("新店开业"));

        clearAppState();
        login("u3");
        openFeed();
        tapTab("关注");
        waitUntil(() -> shownTexts().contains("新店开业"));
        assertFalse(shownTexts().contains("今天的早餐"));

        // The circle tab lists d3's title and not the follow page's post.
        tapTab("出行");
        waitUntil(() -> shownTexts().contains("周末去爬山"));
        assertFalse(shownTexts().contains("新店开业"));

        // As with the feed, a failed circle refresh must still end the spinner.
        intercept("CircleItems", null);
        SwipeRefreshLayout circlePage = (SwipeRefreshLayout) shownList(main.getWindow().getDecorView()).getParent();
        pullToRefresh(circlePage);
        waitUntil(() -> !circlePage.isRefreshing());
    }

    /** Sixty circles on the server, each with the second one's topics. */
    static void sixtyCircles(ApiServer server) {
        // Copies the circle at index 1 fifty-seven times with ids x0 to x56; sixty in all holds
        // only because the server starts with three circles.
        for (int i = 0; i < 57; i++) {
            JsonObject circle = server.circles.get(1).getAsJsonObject().deepCopy();
            circle.addProperty("id", "x" + i);
            server.circles.add(circle);
        }
    }

    /** The last of the sixty circles is tapped: only it looks selected, after scrolling away and back. */
    static void onlyTheTappedCircleLooksSelected(Activity screen, ListView left) throws Exception {
        // Row views are reused while scrolling, so after clicking row 59 and going back to the top
        // every visible row must have its select bar gone, and a highlight left on a reused view
        // fails here.
        waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() == 60);
        frames(screen);
        left.setSelection(59);
        frames(screen);
        shadowOf(left).performItemClick(59);
        left.setSelection(0);
        frames(screen);
        for (int i = 0; i < left.getChildCount(); i++) {
            assertEquals(View.GONE, left.getChildAt(i).findViewById(R.id.text_select_bar).getVisibility());
        }
        left.setSelection(59);
        frames(screen);
        // ListView children are indexed from the first visible row, so row 59 is child 59 minus
        // getFirstVisiblePosition; with first visible 52 that is child 7.
        assertEquals(View.VISIBLE, left.getChildAt(59 - left.getFirstVisiblePosition()).findViewById(R.id.text_select_bar).getVisibility());
    }

    @Test
    public void aLongCircleListHighlightsOnlyTheTappedCircle() throws Exception {
        sixtyCircles(server);
        // Built directly rather than through openFeed, so the circle tab is tapped before the
        // feed's wait.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.layout_circle));
        onlyTheTappedCircleLooksSelected(main, (ListView) main.findViewById(R.id.list_left));
    }

    @Test
    public void reportAndTopListTabsOpenTheirItems() throws Exception {
        openFeed();
        tap(main.findViewById(R.id.layout_report));
        // The report tab's list must show r1's title and open the report detail from its name.
        waitUntil(() -> shownList(main.getWindow().getDecorView()) != null && shownTexts().contains("老街小馆探店报告"));
        RecyclerView reports = shownList(main.getWindow().getDecorView());
        tap(inRow(reports, positionOf(reports, "r1"), R.id.text_name));
        assertEquals(DetailActivityForReport.class, started());

        tapTab("榜单专辑");
        // && binds tighter than ||, so this waits for the top list's title or for a non-empty list
        // holding p1; positionOfOrMinus keeps the condition from failing while the previous list
        // is still on screen.
        waitUntil(() -> shownTexts().contains("城南夜宵榜") || texts(shownList(main.getWindow().getDecorView())).length() > 0
                && positionOfOrMinus(shownList(main.getWindow().getDecorView()), "p1") >= 0);
        RecyclerView topLists = shownList(main.getWindow().getDecorView());
        tap(inRow(topLists, positionOf(topLists, "p1"), R.id.image_toplist_body));
        assertEquals(DetailActivityForTopList.class, started());

        // A second MainActivity switched to reports and then recreated must still show the reports
        // tab after recreation.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        tap(again.get().findViewById(R.id.layout_report));
        again.recreate();
        advance(100);
        assertTrue(texts(again.get().getWindow().getDecorView()).contains("探店报告"));
    }

    static int positionOfOrMinus(RecyclerView list, String unionId) {
        try {
            // Returns -1 instead of failing when the item is absent or the adapter is not a
            // BRAVHItemAdapter, so it can sit inside a wait condition.
            return positionOf(list, unionId);
        } catch (AssertionError | ClassCastException e) {
            return -1;
        }
    }

    @Test
    public void circleTabListsTopicsAndOpensOne() throws Exception {
        openFeed();
        tap(main.findViewById(R.id.layout_circle));
        ListView left = (ListView) main.findViewById(R.id.list_left);
        ListView right = (ListView) main.findViewById(R.id.list_right);
        // Three seeded circles on the left; clicking the second must show two topics on the right,
        // and clicking the second topic passes circle t12 as the Circle extra.
        waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() == 3);
        shadowOf(left).performItemClick(1);
        advance(100);
        assertEquals(2, right.getAdapter().getCount());
        shadowOf(right).performItemClick(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CircleContentActivity.class, classOf(intent));
        assertEquals("t12", ((Circle) intent.getSerializableExtra("Circle")).getId());
    }

    @Test
    public void publishButtonAsksToLogInFirst() throws Exception {
        openFeed();
        // Logged out, the publish button opens login; the same tap after a login opens the publish
        // screen.
        tap(main.findViewById(R.id.text_if_photo));
        assertEquals(LoginActivity.class, started());
        login("u3");
        tap(main.findViewById(R.id.text_if_photo));
        assertEquals(PublishActivity.class, started());
    }

    @Test
    public void theNextStartShowsTheCachedPagesFirst() throws Exception {
        openFeed();
        tap(main.findViewById(R.id.layout_report));
        // The feed, the reports and the top lists each write the cache on a thread of their own.
        waitUntil(() -> cacheWrites() >= 3 && new ItemDao(CustomApplication.getDatabase()).getReports().size() == 1
                && new ItemDao(CustomApplication.getDatabase()).getAll().size() == 7);
        // Emptying the in-memory lists means SplashActivity must refill them with the same counts
        // the cache holds, seven items and one report, for the test to pass.
        CustomApplication.allItems.clear();
        CustomApplication.reportItems.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> CustomApplication.allItems.size() == 7 && CustomApplication.reportItems.size() == 1);
        assertEquals("老街小馆探店报告", CustomApplication.reportItems.get(0).getTitle());
    }

    static int cacheWrites() {
        // Counts log lines under tag www0315cn containing the cache-write text; the test takes
        // each such line as one finished write.
        int writes = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("www0315cn")) {
            writes += item.msg.contains("Write cache data use") ? 1 : 0;
        }
        return writes;
    }

    /** Pulls the list on screen to refresh it with a change the server holds, then reads it to its end. */
    void refreshesAndEnds(String unionId) throws Exception {
        // Waits for the item in the list on screen, retitles it on the server, and pulls that list
        // to refresh.
        waitUntil(() -> positionOfOrMinus(shownList(main.getWindow().getDecorView()), unionId) >= 0);
        RecyclerView list = shownList(main.getWindow().getDecorView());
        server.items.get(unionId).addProperty("title", "刷新后的" + unionId);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        // Accepts the new title in the drawn row or in the adapter's data, at the row position
        // minus the header count, since the row may not be redrawn yet.
        waitUntil(() -> texts(inRow(list, positionOf(list, unionId), 0)).contains("刷新后的" + unionId)
                || ((BRAVHItemAdapter) list.getAdapter()).getData().get(positionOf(list, unionId)
                - ((BRAVHItemAdapter) list.getAdapter()).getHeaderLayoutCount()).getTitle().equals("刷新后的" + unionId));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling inside the condition repeats on every check, so each newly loaded page is
        // scrolled past until the end text shows.
        waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("没有更多了");
        });
    }

    @Test
    public void theOtherFeedsRefreshAndLoadToTheirEnd() throws Exception {
        // The follow page, the circle page, the report list and the top-list tab each get one item
        // to refresh and are read to their end.
        login("u3");
        openFeed();
        tapTab("关注");
        refreshesAndEnds("d2");
        tapTab("出行");
        refreshesAndEnds("d3");
        tap(main.findViewById(R.id.layout_report));
        refreshesAndEnds("r1");
        tapTab("榜单专辑");
        refreshesAndEnds("p1");
    }
}
