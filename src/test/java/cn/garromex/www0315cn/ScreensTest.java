/*
 * Opens every activity that the manifest declares for the app's package with one shared set of
 * extras, and waits until each shows its expected text. It also checks how four screens lay a
 * fading title bar over the header image of their list. SHOWN maps each simple class name to the
 * text the screen must show. The private open builds the intent, starts the activity and polls
 * until that text appears, or until the activity finishes when no text is listed. The posts and
 * circle come from dynamics() and circle(), after NoticeTest's othersCommentAndLike has added a
 * reply and a like.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;

/** Every activity that the manifest declares opens with the extras that its callers pass and shows its content. */
public class ScreensTest extends AppTest {
    /**
     * What each screen shows for u1, with a reply, a like and a fan, and the extras below; none for a screen that goes on to the next at once. WeChat's
     * entry shows nothing of its own until WeChat answers (AccountTest and DetailTest).
     */
    static final Map<String, String> SHOWN = new HashMap<>();

    static {
        // A screen absent from this table gives null in open, which then waits for it to finish;
        // WXEntryActivity's empty string is contained in any text, so that screen passes as soon
        // as it opens.
        String[] shown = {"AboutActivity", "/singlePage/joinUs.html", "AdviceActivity", "意见内容", "BrowseImageActivity", "1/2",
                "CertifyActivity", "发送验证码", "ChangeNicknameActivity", "小圆", "ChangeSexActivity", "未知",
                "ChangeSignActivity", "5/35", "CircleContentActivity", "主题: ", "DetailActivity", "今天的早餐，豆浆油条",
                "DetailActivityForArticle", "城南早餐地图", "DetailActivityForDynamic", "今天的早餐，豆浆油条",
                "DetailActivityForReport", "老街小馆探店报告", "DetailActivityForTopList", "第一名：老街小馆",
                "DetailActivityForWebView", "/pages/w1.html", "FansActivity", "老街小馆", "FollowActivity", "老街小馆",
                "LocationActivity", "不显示位置", "LoginActivity", "微信", "MainActivity", "广场", "MySettingActivity", "退出登录",
                "ReplyActivity", "在哪家买的？", "SearchActivity", "没有搜索结果", "SelectCircleActivity", "美食", "SettingActivity", "消息通知",
                "SuggestActivity", "联系方式", "SystemMsgActivity", "你的文章被推荐到首页", "TestActivity", "/userShop.html", "UpActivity", "老街小馆",
                "UserHomePageActivity", "老街小馆的主页", "WelcomeActivity", "剩余时间", "WhoUpActivity", "路人甲",
                "PublishActivity", "不显示位置", "ShareActivity", "QQ空间", "WXEntryActivity", ""};
        // Reads name and text as pairs; an odd-length array would throw on its last name, and a
        // repeated name keeps its later text.
        for (int i = 0; i < shown.length; i += 2) {
            SHOWN.put(shown[i], shown[i + 1]);
        }
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        // Runs another test's body first, to add the reply and the like that several screens show.
        new NoticeTest().othersCommentAndLike();
        // Makes u2 follow u1, giving u1 the fan that the fans screen lists.
        server.follows.add("u2>u1");
        List<Item> feed = dynamics();
        Circle circle = circle("2");
        circle.setTopicList(new ArrayList<Circle>());
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = packages.getPackageInfo("cn.garromex.www0315cn", PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo info : activities) {
            // Skips activities declared by libraries, whose names lie outside the app's package.
            if (!info.name.startsWith("cn.garromex")) {
                continue;
            }
            open(info.name, feed, circle);
            opened++;
        }
        // Adding or removing a declared activity of the app changes this count.
        assertEquals(35, opened);
    }

    /**
     * The four pages whose code fades a title bar in over the header of their list: the bar's buttons
     * start white on the header's image, the list fills the page down to the bottom bar, and a
     * scroll brings the bar's backdrop in.
     */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void titleBarsLieOverTheHeaderImage() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        List<Item> feed = dynamics();
        Circle circle = circle("t11");
        circle.setParentid("2");
        circle.setTopicList(new ArrayList<Circle>());
        // Pairs each page with the id of its header image inside the list's first row.
        Object[] pages = {"DetailActivityForReport", R.id.image_top, "DetailActivityForTopList", R.id.image_toplist_body,
                "UserHomePageActivity", R.id.image_bg_user_home_page, "CircleContentActivity", R.id.image_bg_user_home_page};
        for (int i = 0; i < pages.length; i += 2) {
            Activity activity = open("cn.garromex.www0315cn.ui.activity." + pages[i], feed, circle);
            RecyclerView list = activity.findViewById(R.id.recyclerview);
            waitUntil(() -> {
                advance(100);
                return list.computeVerticalScrollRange() > list.getHeight();
            });
            View bottomBar = activity.findViewById(R.id.layout_bottom_bar);
            // The list must end at the top of the bottom bar, or at the bottom of the content view
            // on a page without one.
            int listEnd = bottomBar == null ? window(activity.findViewById(android.R.id.content)).bottom : window(bottomBar).top;
            // The list starts at the title bar's top, so the bar lies over the list's header
            // rather than above it.
            assertEquals(pages[i].toString(), window(activity.findViewById(R.id.layout_title_bar_with_status)).top, window(list).top);
            assertEquals(listEnd, window(list).bottom);
            Rect image = window(list.findViewHolderForAdapterPosition(0).itemView.findViewById((Integer) pages[i + 1]));
            int shown = 0;
            for (int id : new int[] {R.id.text_if_close, R.id.text_if_share, R.id.text_if_write}) {
                TextView button = activity.findViewById(id);
                if (button != null && button.isShown()) {
                    // Each visible button must lie wholly inside the header image's rectangle and
                    // be drawn in white.
                    assertTrue(pages[i] + " " + window(button) + " in " + image, image.contains(window(button)));
                    assertEquals(Color.WHITE, button.getCurrentTextColor());
                    shown++;
                }
            }
            // The user's home page shows one of these buttons; the other pages show two.
            assertEquals(pages[i].equals("UserHomePageActivity") ? 1 : 2, shown);
            View backdrop = activity.findViewById(R.id.image_background);
            assertEquals(0f, backdrop.getAlpha(), 0f);
            // Scrolls a quarter of the image's height, which must bring the backdrop partly in:
            // its alpha is above 0 and below 1.
            list.scrollBy(0, image.height() / 4);
            advance(100);
            assertTrue(pages[i] + " " + backdrop.getAlpha(), backdrop.getAlpha() > 0f && backdrop.getAlpha() < 1f);
        }
    }

    /** Opens the activity with the extras that its callers pass and waits for what it shows. */
    private static Activity open(String className, List<Item> feed, Circle circle) throws Exception {
        Intent intent = new Intent().setClassName("cn.garromex.www0315cn", className);
        String name = className.substring(className.lastIndexOf('.') + 1);
        if (name.startsWith("Detail") || name.equals("ShareActivity")) {
            // Picks the post type from the screen's name: ...ForReport gets r1, and a plain
            // DetailActivity gets d1.
            String type = name.endsWith("Article") ? "a1" : name.endsWith("Report") ? "r1" : name.endsWith("TopList") ? "p1"
                    : name.endsWith("WebView") ? "w1" : "d1";
            intent.putExtra("item", find(feed, type));
        }
        // Every screen gets all of these extras, whether or not it reads them.
        intent.putExtra("Item", find(feed, "d1"));
        intent.putExtra("Circle", circle);
        intent.putExtra("User", find(feed, "d2").getUser());
        intent.putExtra("url", "http://app.community.example/singlePage/joinUs.html");
        // Copied into an ArrayList, which is Serializable, whatever list type getPhotoList
        // returns.
        intent.putExtra("photoList", new ArrayList<>(find(feed, "d1").getPhotoList()));
        Activity activity = open(intent);
        String expected = SHOWN.get(name);
        try {
            waitUntil(() -> {
                advance(100);
                View popup = MainScreenTest.shownPopup();
                // Some screens show their text in a popup rather than in the activity's own
                // window, so the popup's text counts too.
                return expected == null ? activity.isFinishing() : texts(activity.getWindow().getDecorView()).contains(expected)
                        || popup != null && texts(popup).contains(expected);
            });
        } catch (AssertionError e) {
            // Rethrows with the screen's name and all its texts, so a failure shows what the
            // screen displayed instead.
            throw new AssertionError(name + " shows " + texts(activity.getWindow().getDecorView()), e);
        }
        return activity;
    }

    /**
     * Returns the view's bounds in window coordinates, so views from different parents can be
     * compared.
     */
    private static Rect window(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
