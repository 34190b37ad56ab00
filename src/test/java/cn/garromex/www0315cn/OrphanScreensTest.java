/*
 * Opens DetailActivity through detail(), an explicit intent carrying post d1 as its item extra,
 * and checks it as a commenter and as the owner. As u2 the header, the comment popup, the refresh,
 * the like, the follow and the photo and liker taps are each checked against the server and the
 * started screen. As u1 the delete must remove d1 and finish the screen. TestActivity and
 * AdviceActivity are only built and inspected.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.garromex.www0315cn.ui.activity.AdviceActivity;
import cn.garromex.www0315cn.ui.activity.BrowseImageActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivity;
import cn.garromex.www0315cn.ui.activity.TestActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;

/** The screens that no other screen opens, started as Android would start a declared activity. */
public class OrphanScreensTest extends AppTest {

    Activity detail() throws Exception {
        // The item travels as a Serializable extra under "item", so the screen gets its own copy
        // of d1.
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item", find(dynamics(), "d1")));
    }

    @Test
    public void detailShowsTheItemAndItsCommentsAndTakesAComment() throws Exception {
        login("u2");
        Activity screen = detail();
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        // Row 0 is the item's header and comments start at row 1.
        View header = inRow(list, 0, 0);
        assertTrue(texts(header).contains("今天的早餐，豆浆油条"));
        assertTrue(texts(header).contains("老街"));
        waitUntil(() -> list.getAdapter().getItemCount() > 2 && DetailTest.row(list, 1).contains("看着就好吃"));

        tap(screen.findViewById(R.id.layout_bottom_bar));
        ((EditText) MainScreenTest.shownPopup().findViewById(R.id.edit_content)).setText("早餐不错");
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_publish));
        // The new comment takes row 1 and, after the refresh, the older comment is at row 2.
        waitUntil(() -> server.items.get("d1").getAsJsonArray("comments").size() == 2 && DetailTest.row(list, 1).contains("早餐不错"));
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil(() -> DetailTest.row(list, 2).contains("看着就好吃"));

        tap(inRow(list, 0, R.id.layout_up));
        // u2's like is d1's second, so the header must then read two likes.
        waitUntil(() -> server.items.get("d1").getAsJsonArray("ups").size() == 2);
        assertTrue(texts(inRow(list, 0, R.id.layout_up)).contains("2人喜欢"));
        tap(inRow(list, 0, R.id.text_if_follow));
        waitUntil(() -> server.follows.contains("u2>u1"));

        tap(inRow(list, 0, R.id.smart_image_grid).findViewById(MainScreenTest.getId("smart_image_view_item_1")));
        Intent photos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), photos.getComponent().getClassName());
        // The tapped photo's index goes to the viewer as the which extra; -1 would mean it was
        // missing.
        assertEquals(1, photos.getIntExtra("which", -1));
        tap(inRow(list, 0, R.id.simple_head_view_list).findViewById(R.id.image_up_head_1));
        assertEquals(UserHomePageActivity.class, MainScreenTest.started());
    }

    @Test
    public void detailDeletesAnOwnItem() throws Exception {
        login("u1");
        Activity screen = detail();
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        // The comments come with a redraw of the list: the header is used once they are in.
        waitUntil(() -> DetailTest.row(list, 1).contains("看着就好吃"));
        // As owner u1 the delete is tapped with no popup, and the screen must finish once d1 is
        // gone from the server.
        tap(inRow(list, 0, R.id.text_if_delete));
        waitUntil(() -> !server.items.containsKey("d1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void testPageLoadsWithItsBridgeAndAdviceShowsItsForm() {
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        WebView webView = (WebView) test.findViewById(R.id.webview);
        assertEquals("http://app.example/userShop.html?userid=10000000", shadowOf(webView).getLastLoadedUrl());
        // The page must load with its nativeJS bridge registered, and the close button finishes
        // the screen.
        assertNotNull(shadowOf(webView).getJavascriptInterface("nativeJS"));
        tap(test.findViewById(R.id.text_if_close));
        assertTrue(test.isFinishing());

        Activity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        // (?s) lets the pattern span line breaks, so the two form labels only need to appear in
        // this order.
        assertTrue(texts(advice.getWindow().getDecorView()).matches("(?s).*意见内容.*联系方式.*"));
    }
}
