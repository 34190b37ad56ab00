/*
 * Drives the item detail activities end to end against the server field, whose items map holds
 * each item's JSON with its comments and ups arrays. Each screen is opened with an item looked up
 * by id in dynamics(). The helpers then find the shown RecyclerView, tap rows by position and view
 * id, and use waitUntil until the server JSON or the list text changes. comment fills the popup's
 * edit box and taps publish. plainCommentAfterACancelledReply checks that cancelling a reply
 * leaves no reply target on the next comment. The remaining tests cover web content, photo saving,
 * sharing, deletes that overlap, and comment paging.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.ui.activity.BrowseImageActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.ui.activity.DetailActivityForWebView;
import cn.garromex.www0315cn.ui.activity.ShareActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.ui.activity.WhoUpActivity;

/** The item detail screens as the feed rows open them, their comments, photos and sharing. */
public class DetailTest extends AppTest {

    /**
     * The whole Item is passed under the extra key "item". WhoUpActivity is opened below under
     * "Item", so the key's case differs between screens and must match each one.
     */
    Activity detail(Class<? extends Activity> screen, String unionId) throws Exception {
        Item item = find(dynamics(), unionId);
        return open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("item", item));
    }

    /** The comment box: tapping the bottom bar opens it, the text is typed and published. */
    static void comment(Activity screen, String text) {
        // The popup is looked up again for each view, so both lookups must find the same shown
        // popup. Publish is tapped only after the text has been set.
        EditText box = (EditText) MainScreenTest.shownPopup().findViewById(R.id.edit_content);
        box.setText(text);
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_publish));
    }

    int commentCount(String unionId) {
        // Counts the comments in the server's JSON, not the rows shown, so it measures what was
        // actually posted.
        return server.items.get(unionId).getAsJsonArray("comments").size();
    }

    /** The texts of the list's row at the position, the header being row 0. */
    static String row(RecyclerView list, int position) {
        // Returns an empty string while the adapter has too few rows. This lets a waitUntil on row
        // text poll before the comments have loaded, without an index error.
        return list.getAdapter().getItemCount() > position ? texts(inRow(list, position, 0)) : "";
    }

    @Test
    public void commentsPostReplyLikeAndDelete() throws Exception {
        login("u3");
        Activity screen = detail(DetailActivityForDynamic.class, "d1");
        // The list only exists once the screen has loaded, so the test waits for it before keeping
        // a reference.
        waitUntil(() -> shownList(screen.getWindow().getDecorView()) != null);
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        // Row 1 is the newest comment, just under the header. This text belongs to the comment d1
        // already has in the server data.
        waitUntil(() -> row(list, 1).contains("看着就好吃"));
        tap(screen.findViewById(R.id.layout_bottom_bar));
        comment(screen, "真香");
        // A count of 2 confirms the post reached the server, and the row check confirms the list
        // put the new comment at the top.
        waitUntil(() -> commentCount("d1") == 2 && row(list, 1).contains("真香"));

        // Row 2 now holds the older comment. Tapping its comment area starts a reply to it, which
        // the assertion below shows is addressed to 路人甲.
        tap(inRow(list, 2, R.id.layout_comment));
        comment(screen, "谢谢");
        waitUntil(() -> commentCount("d1") == 3);
        String reply = server.items.get("d1").getAsJsonArray("comments").get(2).getAsJsonObject().get("content").getAsString();
        // The server stores a reply with the target's name as a prefix, for example 回复 @路人甲
        // followed by the text. The content is therefore checked by how it starts and ends.
        assertTrue(reply, reply.startsWith("回复 @路人甲") && reply.endsWith("谢谢"));

        waitUntil(() -> row(list, 1).contains("谢谢"));
        // After the reply, row 2 is again the older comment whose reply is started and then
        // cancelled.
        plainCommentAfterACancelledReply(screen, inRow(list, 2, R.id.layout_comment), "d1", "再来");
        waitUntil(() -> row(list, 1).contains("再来"));
        tap(inRow(list, 1, R.id.layout_up));
        // Index 3 in the server array is the fourth comment, the plain 再来 just posted, which shows
        // as row 1. Its ups must reach 1 from the like tap.
        waitUntil(() -> server.items.get("d1").getAsJsonArray("comments").get(3).getAsJsonObject().get("ups").getAsInt() == 1);
        assertTrue(row(list, 1).contains("1人喜欢"));

        // Deleting the newest comment must bring the server count back from 4 to 3.
        tap(inRow(list, 1, R.id.text_delete));
        waitUntil(() -> commentCount("d1") == 3);
    }

    /** A reply is started on a comment and cancelled; the comment from the bottom bar then goes out plain. */
    void plainCommentAfterACancelledReply(Activity screen, View commentArea, String unionId, String text) throws Exception {
        // The count before posting is also the index the new comment takes in the server's array,
        // since new comments are appended at the end.
        int count = commentCount(unionId);
        tap(commentArea);
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_cancel));
        tap(screen.findViewById(R.id.layout_bottom_bar));
        comment(screen, text);
        waitUntil(() -> commentCount(unionId) == count + 1);
        JsonObject sent = server.items.get(unionId).getAsJsonArray("comments").get(count).getAsJsonObject();
        assertEquals(text, sent.get("content").getAsString());
        // An empty target_id shows the comment went out without the cancelled reply's target.
        assertEquals("", sent.get("target_id").getAsString());
    }

    @Test
    public void theItemIsLikedFollowedAndItsLikersOpened() throws Exception {
        login("u3");
        // The likers screen is opened before d2 has any like, so it runs with an empty list first.
        Activity nobody = open(new Intent(RuntimeEnvironment.getApplication(), WhoUpActivity.class).putExtra("Item", find(dynamics(), "d2")));
        frames(nobody);
        Activity screen = detail(DetailActivityForDynamic.class, "d2");
        waitUntil(() -> shownList(screen.getWindow().getDecorView()) != null);
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        // Row 0 is the header, which holds the item's own like, follow, head and likers views.
        tap(inRow(list, 0, R.id.layout_up));
        waitUntil(() -> server.items.get("d2").getAsJsonArray("ups").size() == 1);
        tap(inRow(list, 0, R.id.text_if_follow));
        // server.follows records each follow as follower>followee, so u3>u2 means u3 now follows
        // u2.
        waitUntil(() -> server.follows.contains("u3>u2") && "关注成功".equals(toast()));
        // The head view in the likers strip is found by its generated id name. After the one like,
        // the only liker is the logged-in u3.
        tap(inRow(list, 0, R.id.smart_head_view_list).findViewById(MainScreenTest.getId("image_up_head_0")));
        assertEquals(UserHomePageActivity.class, MainScreenTest.started());
        tap(inRow(list, 0, R.id.image_head));
        assertEquals(UserHomePageActivity.class, MainScreenTest.started());
        // Each of these taps only starts another activity, so the test checks the started class
        // instead of opening it.
        tap(screen.findViewById(R.id.text_if_share));
        assertEquals(ShareActivity.class, MainScreenTest.started());

        Activity likers = open(new Intent(RuntimeEnvironment.getApplication(), WhoUpActivity.class).putExtra("Item", find(dynamics(), "d2")));
        // Opened after the like, this likers screen must show 路人甲 once the server's list has
        // loaded.
        waitUntil(() -> texts(likers.getWindow().getDecorView()).contains("路人甲"));
    }

    @Test
    public void anOwnItemIsDeleted() throws Exception {
        // Logging in as u1 makes d1 the user's own item, so the header offers delete.
        login("u1");
        Activity screen = detail(DetailActivityForDynamic.class, "d1");
        waitUntil(() -> shownList(screen.getWindow().getDecorView()) != null);
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        waitUntil(() -> row(list, 1).contains("看着就好吃"));
        tap(inRow(list, 0, R.id.text_if_delete));
        // The delete is checked on the server first, and then the screen must finish itself.
        waitUntil(() -> !server.items.containsKey("d1"));
        assertTrue(screen.isFinishing());
    }

    static String loadedHtml(Activity screen) {
        // Returns the data of the first WebView in the window that has received
        // loadDataWithBaseURL, or an empty string when none has yet, so it can be polled.
        List<WebView> webViews = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), webViews);
        for (WebView webView : webViews) {
            if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
                return shadowOf(webView).getLastLoadDataWithBaseURL().data;
            }
        }
        return "";
    }

    /**
     * A depth-first walk. A WebView's own children are never searched, because the WebView branch
     * is tested before the ViewGroup branch.
     */
    static void collect(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void articleReportTopListAndWebPagesShowTheirContent() throws Exception {
        login("u3");
        Activity article = detail(DetailActivityForArticle.class, "a1");
        waitUntil(() -> loadedHtml(article).contains("城南的早餐"));
        // Article images must carry their URL in data-original, the attribute the jQuery lazyload
        // script, loaded from the app's assets, reads to load each image later.
        assertTrue(loadedHtml(article).contains("data-original=\"http://api.service.example/files/blue.png\""));
        assertTrue(loadedHtml(article).contains("file:///android_asset/jquery.lazyload.min.js"));

        Activity report = detail(DetailActivityForReport.class, "r1");
        waitUntil(() -> loadedHtml(report).contains("推荐招牌菜"));
        // In both posts a link to another host must start an outside activity with that URL as its
        // data, and must not load inside the view.
        for (Activity post : new Activity[] {article, report}) {
            List<WebView> views = new ArrayList<>();
            collect(post.getWindow().getDecorView(), views);
            shadowOf(views.get(0)).getWebViewClient().shouldOverrideUrlLoading(views.get(0), "http://elsewhere.example/");
            assertEquals("http://elsewhere.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            assertTrue(!"http://elsewhere.example/".equals(shadowOf(views.get(0)).getLastLoadedUrl()));
        }

        // The top list screen shows its entries as text, checked here for the first entry's line
        // and an address.
        Activity topList = detail(DetailActivityForTopList.class, "p1");
        waitUntil(() -> texts(topList.getWindow().getDecorView()).contains("第一名：老街小馆")
                && texts(topList.getWindow().getDecorView()).contains("老街12号"));

        // An item carrying only a redirect URL must make the web screen load that URL directly.
        Item cover = new Item();
        cover.setRedirectUrl("http://api.service.example/pages/cover.html");
        Activity coverPage = open(new Intent(RuntimeEnvironment.getApplication(), DetailActivityForWebView.class).putExtra("item", cover));
        waitUntil(() -> coverPage.findViewById(R.id.webview) != null && "http://api.service.example/pages/cover.html"
                .equals(shadowOf((WebView) coverPage.findViewById(R.id.webview)).getLastLoadedUrl()));

        // For the feed item w1 the loaded URL must be the api host's pages URL for w1.
        Activity webItem = detail(DetailActivityForWebView.class, "w1");
        waitUntil(() -> webItem.findViewById(R.id.webview) != null && "http://api.service.example/pages/w1.html"
                .equals(shadowOf((WebView) webItem.findViewById(R.id.webview)).getLastLoadedUrl()));
    }

    @Test
    public void photosBrowseFromTheTappedOneAndSave() throws Exception {
        Item item = find(dynamics(), "d1");
        // which set to 1 asks the browser to open on the second photo, so the pager must start at
        // index 1.
        Activity browser = open(new Intent(RuntimeEnvironment.getApplication(), BrowseImageActivity.class)
                .putExtra("photoList", new ArrayList<>(item.getPhotoList())).putExtra("which", 1));
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        advance(100);
        tap(pager);
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_download));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("文件保存在"));
        // The saved path is whatever follows the toast's fixed prefix, so the toast must read that
        // prefix followed by the file path. The file must also be non-empty.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("文件保存在".length()));
        assertTrue(saved.getPath(), saved.length() > 0);
    }

    @Test
    public void sharingAnswersThroughTheStandIns() throws Exception {
        Item item = find(dynamics(), "d2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("item", item);
        // The six share targets in the popup. Each one gets a fresh ShareActivity because every
        // share ends with that screen finishing.
        int[] ids = {R.id.layout_qq, R.id.layout_qqzone, R.id.layout_weixin, R.id.layout_friend_circle, R.id.layout_weibo, R.id.layout_cylink};
        for (int id : ids) {
            ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
            advance(100);
            // Toasts are reset so that toast() reads only this target's answer.
            ShadowToast.reset();
            tap(MainScreenTest.shownPopup().findViewById(id));
            if (id == R.id.layout_weibo) {
                // For this target the result comes back as a new Intent to the same activity, so
                // the started Intent is fed back through newIntent.
                controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                assertEquals("分享成功", toast());
            } else if (id == R.id.layout_qq || id == R.id.layout_qqzone) {
                assertEquals("分享成功", toast());
            } else if (id == R.id.layout_cylink) {
                // The link target copies the item's page URL to the clipboard instead of sharing
                // it.
                ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals("http://app.community.example/item/d2.html", clipboard.getText().toString());
            } else {
                // The remaining targets start another activity, which follow() returns. That
                // activity must report success and finish.
                Activity entry = follow();
                assertEquals("分享成功", toast());
                assertTrue(entry.isFinishing());
            }
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void twoQuickDeletesOnTheTopListRemoveTheirOwnComments() throws Exception {
        login("u3");
        // Three comments by u3 are appended straight into p1's server JSON, so the screen loads
        // them as the user's own comments and offers delete on each.
        JsonArray comments = server.items.get("p1").getAsJsonArray("comments");
        for (String text : new String[] {"甲", "乙", "丙"}) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", "p1" + text);
            comment.addProperty("itemid", "p1");
            comment.addProperty("userid", "u3");
            comment.addProperty("content", text);
            comment.addProperty("created", 1700000000L);
            comment.addProperty("ups", 0);
            comments.add(comment);
        }
        Activity screen = detail(DetailActivityForTopList.class, "p1");
        waitUntil(() -> shownList(screen.getWindow().getDecorView()) != null);
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        // Scrolling to the end on every poll makes the list load further pages until both the
        // first and the last added comments show.
        waitUntil(() -> { scrollToEnd(list); return texts(list).contains("甲") && texts(list).contains("丙"); });
        // The adapter position of the first comment row found is used, and the next position is
        // taken to be the following comment.
        int first = list.getChildAdapterPosition(list.findContainingItemView(list.findViewById(R.id.layout_comment)));
        View firstDelete = list.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.text_delete);
        View secondDelete = list.findViewHolderForAdapterPosition(first + 1).itemView.findViewById(R.id.text_delete);
        // The first answer is in before the second tap, and both before the list handles either.
        firstDelete.performClick();
        // Thread.sleep waits without running the main looper, so the delete's answer is in while
        // the list has not yet handled it. The loop ends once the server holds 2 comments and
        // OkHttp has no running call.
        while (comments.size() > 2 || CustomApplication.getHttpClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        // The second tap comes while the first result is still queued. The list must therefore
        // remove each comment by identity, not by a position the first removal would shift.
        secondDelete.performClick();
        while (comments.size() > 1 || CustomApplication.getHttpClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        String[] texts = {"甲", "乙", "丙"};
        // Exactly one of the three texts may remain as a whole line, and the next assertion
        // requires it to be the one the server kept.
        waitUntil(() -> Arrays.stream(texts).filter(t -> texts(list).contains("\n" + t + "\n")).count() == 1);
        String left = comments.get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(texts(list), texts(list).contains("\n" + left + "\n"));
    }

    /** Twelve comments on the item, the newest "评论12". */
    void twelveComments(String unionId) {
        JsonArray comments = server.items.get(unionId).getAsJsonArray("comments");
        for (int i = 1; i <= 12; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", unionId + "c" + i);
            comment.addProperty("itemid", unionId);
            comment.addProperty("userid", "u2");
            comment.addProperty("content", "评论" + i);
            // created rises with i, so 评论12 is the newest and 评论1 the oldest, the last comment
            // paging reaches.
            comment.addProperty("created", 1700000000L + i);
            comment.addProperty("ups", 0);
            comments.add(comment);
        }
    }

    /** Reads the list down to its end, as the user scrolls. */
    static void scrollToEnd(RecyclerView list) {
        // Jumps to the last adapter position, then scrolls further five times with the clock
        // advanced each time. This gives the list chances to fetch and bind the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 5000);
            advance(50);
        }
    }

    @Test
    public void articleReportAndTopListCommentsPageAndTakeAComment() throws Exception {
        login("u3");
        Class<?>[] screens = {DetailActivityForArticle.class, DetailActivityForReport.class, DetailActivityForTopList.class};
        String[] ids = {"a1", "r1", "p1"};
        for (int n = 0; n < ids.length; n++) {
            twelveComments(ids[n]);
            @SuppressWarnings("unchecked")
            Activity screen = detail((Class<? extends Activity>) screens[n], ids[n]);
            waitUntil(() -> shownList(screen.getWindow().getDecorView()) != null);
            RecyclerView list = shownList(screen.getWindow().getDecorView());
            // 评论1 followed by a newline matches only the oldest comment, not 评论10 to 评论12. The
            // wait therefore ends only once paging has reached the last of the twelve.
            waitUntil(() -> { scrollToEnd(list); return texts(list).contains("评论1\n"); });
            // The first comment row found gives the position whose comment area the reply is
            // started and cancelled on.
            int shown = list.getChildAdapterPosition(list.findContainingItemView(list.findViewById(R.id.layout_comment)));
            plainCommentAfterACancelledReply(screen, inRow(list, shown, R.id.layout_comment), ids[n], "第十三条");
        }
    }
}
