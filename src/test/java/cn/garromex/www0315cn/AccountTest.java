/*
 * Drives the account screens under Robolectric against the test server held by AppTest. Each test
 * builds activities, taps views, and waits with waitUntil for the app's background requests. It
 * then checks three things: the shown text, toasts, and the server's records (users, follows,
 * items, suggestions, verify codes). Follows are recorded as "follower>followed", for example
 * u1>u3. intercept with a request name makes that request fail, and intercept(null, null) restores
 * normal answers. clearAppState separates the phases of one test, so a login from one phase does
 * not leak into the next.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.helper.NotifyPrefs;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.ui.activity.CertifyActivity;
import cn.garromex.www0315cn.ui.activity.ChangeNicknameActivity;
import cn.garromex.www0315cn.ui.activity.ChangeSexActivity;
import cn.garromex.www0315cn.ui.activity.ChangeSignActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.FansActivity;
import cn.garromex.www0315cn.ui.activity.FollowActivity;
import cn.garromex.www0315cn.ui.activity.LoginActivity;
import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.ui.activity.MySettingActivity;
import cn.garromex.www0315cn.ui.activity.SettingActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.wxapi.WXEntryActivity;

/** Sign-in, the Me tab, the profile and its settings. */
public class AccountTest extends AppTest {
    /**
     * Set by openMeTab and read afterwards by the tests that call it, including inside waitUntil
     * conditions.
     */
    Activity main;

    /**
     * Builds a fresh MainActivity through its full lifecycle, taps the Me tab, and advances 100 ms
     * so the tab's views exist before a test looks them up.
     */
    void openMeTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.layout_me));
        advance(100);
    }

    /**
     * The id the third-party logins present for this device in tests: the prefix plus ANDROID_ID,
     * or plus "device" when no id is set. For example, with no id, "qq_" gives "qq_device".
     */
    String deviceIdentity(String prefix) {
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return prefix + (id == null ? "device" : id);
    }

    @Test
    public void qqLoginMakesSavesBindsAndSyncsTheUser() throws Exception {
        // Giving u1 this device's QQ open id makes the QQ login below resolve to the existing user
        // u1.
        server.users.get("u1").addProperty("qq_openid", deviceIdentity("qq_"));
        openMeTab();
        assertTrue(texts(main.getWindow().getDecorView()).contains("未登录"));
        // While logged out, the avatar in the Me tab must open LoginActivity.
        tap(main.findViewById(R.id.scrollView).findViewById(R.id.image_head));
        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        tap(login.findViewById(R.id.layout_qq));
        // Once the login screen finishes, three places must hold u1: the in-memory current user,
        // the saved user that loadUser reads back, and the push service account.
        waitUntil(() -> login.isFinishing());
        assertEquals("u1", CustomApplication.getCurrentUser().getUserid());
        assertEquals("u1", UserApi.loadUser(RuntimeEnvironment.getApplication()).getUserid());
        assertEquals("u1", ((PushServiceFactory.LocalPushService) CustomApplication.getCloudPushService()).account);
        // u1's like of r1 and follow of u2 reach the local database some time after login, so they
        // are awaited rather than asserted at once.
        waitUntil(() -> new UpDao(CustomApplication.getDatabase()).getAll().contains("r1")
                && new FollowDao(CustomApplication.getDatabase()).getUserIds().contains("u2"));
        // The Me tab then updates to show u1's nickname.
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("小圆"));
    }

    @Test
    public void weiboAndWeChatLoginsMakeTheirUsers() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Weibo login completes without a second screen. The new user's weibo_uid on the
        // server must equal this device's identity.
        tap(login.findViewById(R.id.layout_weibo));
        waitUntil(() -> CustomApplication.getCurrentUser() != null);
        assertEquals(deviceIdentity("wb_"), server.users.get(CustomApplication.getCurrentUser().getUserid()).get("weibo_uid").getAsString());

        // Clears the current and saved user, so the WeChat login starts with nobody logged in.
        clearAppState();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(again.findViewById(R.id.layout_weixin));
        // The WeChat login goes through WXEntryActivity, which must finish once a user is set. The
        // new user's wechat_openid on the server must match the device identity.
        Activity entry = follow();
        waitUntil(() -> CustomApplication.getCurrentUser() != null && entry.isFinishing());
        assertEquals(deviceIdentity("wx_"), server.users.get(CustomApplication.getCurrentUser().getUserid()).get("wechat_openid").getAsString());
        // The saved copy of the user is awaited separately from the in-memory one.
        waitUntil(() -> UserApi.loadUser(RuntimeEnvironment.getApplication()) != null);

        clearAppState();
        WXEntryActivity refused = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A WeChat answer without a usable code must close the entry screen, show the server-error
        // toast, and leave nobody logged in.
        SendAuth.Resp noCode = new SendAuth.Resp();
        noCode.code = "";
        refused.onResp(noCode);
        waitUntil(() -> refused.isFinishing());
        assertEquals("服务器异常", toast());
        assertNull(CustomApplication.getCurrentUser());
    }

    @Test
    public void meTabAsksToLogInExceptForSettings() throws Exception {
        openMeTab();
        // While logged out, the fans row only shows the login-prompt toast.
        tap(main.findViewById(R.id.layout_fans));
        assertEquals("请先登录", toast());
        // The header image grows while the scroll view is pulled down.
        View header = main.findViewById(R.id.scrollView).findViewById(R.id.image_bg_user_home_page);
        int height = header.getLayoutParams().height;
        View scroll = main.findViewById(R.id.scrollView);
        long now = SystemClock.uptimeMillis();
        // A down at y 50, then moves to 50 and then 250, makes a 200-pixel pull.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
        assertTrue(header.getLayoutParams().height > height);
        // After the finger lifts, 500 ms must bring the header back to its starting height.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 250, 0));
        advance(500);
        assertEquals(height, header.getLayoutParams().height);
        // A second pull that ends in ACTION_CANCEL must also restore the height. Its times start
        // after the 500 ms already advanced.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_DOWN, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 610, MotionEvent.ACTION_MOVE, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 620, MotionEvent.ACTION_MOVE, 100, 250, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 630, MotionEvent.ACTION_CANCEL, 100, 250, 0));
        advance(500);
        assertEquals(height, header.getLayoutParams().height);
        // Settings is the one Me-tab row that opens while logged out.
        tap(main.findViewById(R.id.layout_setting));
        assertEquals(SettingActivity.class, follow().getClass());

        clearAppState();
        // Logged in as u1, the rows show counts, 0 fans and 1 follow. The fans row then opens
        // FansActivity.
        login("u1");
        openMeTab();
        waitUntil(() -> texts(main.findViewById(R.id.layout_fans)).contains("0人")
                && texts(main.findViewById(R.id.layout_follow)).contains("1人"));
        tap(main.findViewById(R.id.layout_fans));
        assertEquals(FansActivity.class, follow().getClass());
    }

    /** Picks the image through the picker, as the user would, and hands the pick back. */
    void pickImage(Activity screen) throws Exception {
        // Copies the server's green.png into the public Pictures folder, so the picker has an
        // image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            out.write(server.files.get("green.png"));
        }
        // The screen must already have asked for a result, through the tap made before this call.
        // That request is replayed as the picker activity.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = open(request.intent);
        // Picking the first row sets the picker's result. The result is then handed back to the
        // screen as a returned activity result.
        shadowOf(findList(picker)).performItemClick(0);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Finds the first ListView among the direct children of the content root's first view, and
     * throws an AssertionError to fail the test if there is none.
     */
    static ListView findList(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) {
                return (ListView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void mySettingsChangeTheProfileAndLogOut() throws Exception {
        login("u3");
        Activity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // A successful avatar upload must leave an upload_ path on the server, and the current
        // user must hold the same value.
        tap(settings.findViewById(R.id.layout_head));
        pickImage(settings);
        waitUntil(() -> server.users.get("u3").get("avatar").getAsString().contains("upload_")
                && server.users.get("u3").get("avatar").getAsString().equals(CustomApplication.getCurrentUser().getAvatar()));
        // With Upload failing, both the avatar pick and the cover pick must show the update-failed
        // toast. Toasts are reset each round, so the second check cannot pass on the first round's
        // toast.
        intercept("Upload", null);
        for (int id : new int[] {R.id.layout_head, R.id.layout_cover}) {
            ShadowToast.reset();
            tap(settings.findViewById(id));
            pickImage(settings);
            waitUntil(() -> "更新失败".equals(toast()));
        }
        intercept(null, null);

        // A nickname that u1 already uses must be refused, and the server must keep the old value.
        // A free nickname is saved and closes the screen.
        tap(settings.findViewById(R.id.layout_nickname));
        Activity nickname = follow();
        assertEquals(ChangeNicknameActivity.class, nickname.getClass());
        ((EditText) nickname.findViewById(R.id.edit_nickname)).setText("小圆");
        tap(nickname.findViewById(R.id.text_no_select));
        waitUntil(() -> "该用户名已占用".equals(toast()));
        assertEquals("路人甲", server.users.get("u3").get("nickname").getAsString());
        ((EditText) nickname.findViewById(R.id.edit_nickname)).setText("路人乙");
        tap(nickname.findViewById(R.id.text_no_select));
        waitUntil(() -> "路人乙".equals(server.users.get("u3").get("nickname").getAsString()) && nickname.isFinishing());

        tap(settings.findViewById(R.id.layout_sex));
        Activity sex = follow();
        assertEquals(ChangeSexActivity.class, sex.getClass());
        tap(sex.findViewById(R.id.radio_female));
        // The sex is read before the failing save, to show that a failed UpdateUser leaves the
        // in-memory user unchanged. The later successful save stores female as 2.
        int sexBefore = CustomApplication.getCurrentUser().getSex();
        intercept("UpdateUser", null);
        tap(sex.findViewById(R.id.text_no_select));
        waitUntil(() -> "修改失败".equals(toast()));
        assertEquals(sexBefore, CustomApplication.getCurrentUser().getSex());
        intercept(null, null);
        tap(sex.findViewById(R.id.text_no_select));
        waitUntil(() -> server.users.get("u3").get("sex").getAsInt() == 2);

        tap(settings.findViewById(R.id.layout_sign));
        Activity sign = follow();
        assertEquals(ChangeSignActivity.class, sign.getClass());
        ((EditText) sign.findViewById(R.id.edit_sign)).setText("换个签名");
        // The same failure-then-success check as for sex, applied to the signature.
        String signBefore = CustomApplication.getCurrentUser().getSignature();
        intercept("UpdateUser", null);
        tap(sign.findViewById(R.id.text_no_select));
        waitUntil(() -> "修改失败".equals(toast()));
        assertEquals(signBefore, CustomApplication.getCurrentUser().getSignature());
        intercept(null, null);
        tap(sign.findViewById(R.id.text_no_select));
        waitUntil(() -> "换个签名".equals(server.users.get("u3").get("signature").getAsString()));

        tap(settings.findViewById(R.id.layout_certify));
        Activity certify = follow();
        assertEquals(CertifyActivity.class, certify.getClass());
        ((EditText) certify.findViewById(R.id.edit_phone)).setText("13900000000");
        intercept(null, null);
        // The server keeps verify codes under "user:phone". The wrong code x is refused, and then
        // the real code binds the phone.
        tap(certify.findViewById(R.id.text_send_certify));
        waitUntil(() -> server.verifyCodes.containsKey("u3:13900000000"));
        ((EditText) certify.findViewById(R.id.edit_certify)).setText("x");
        tap(certify.findViewById(R.id.text_bind));
        waitUntil(() -> "验证码错误".equals(toast()));
        ((EditText) certify.findViewById(R.id.edit_certify)).setText(server.verifyCodes.get("u3:13900000000"));
        tap(certify.findViewById(R.id.text_bind));
        waitUntil(() -> "13900000000".equals(server.users.get("u3").get("mobile").getAsString()));
        // The requests made must include both the send-code call and the bind call. The full
        // request log is the failure message.
        assertTrue(asked.toString(), asked.contains("https://api.service.example/SendMobileVerifyCode.html")
                && asked.contains("https://api.service.example/BindMobile.html"));

        // A stored like is added before logout, so the test can see logout clear it together with
        // the current user and the saved user.
        new UpDao(CustomApplication.getDatabase()).addAll(Arrays.asList("d1"));
        tap(settings.findViewById(R.id.text_logout));
        assertNull(CustomApplication.getCurrentUser());
        assertNull(UserApi.loadUser(RuntimeEnvironment.getApplication()));
        assertTrue(new UpDao(CustomApplication.getDatabase()).getAll().isEmpty());
    }

    @Test
    public void settingsSwitchCacheAboutAndFeedback() throws Exception {
        login("u3");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The switch inside the notify row starts on.
        Switch notify = (Switch) settings.findViewById(R.id.layout_switch_notify).findViewById(R.id.switch_button);
        assertTrue(notify.isChecked());
        notify.setChecked(false);
        // The state is read back rather than assumed false. The saved preference must match it,
        // and the push service's doNotDisturb[2] must be 0 when on and 23 when off.
        boolean on = notify.isChecked();
        assertEquals(on, NotifyPrefs.isNotify());
        assertEquals(on ? 0 : 23, ((PushServiceFactory.LocalPushService) CustomApplication.getCloudPushService()).doNotDisturb[2]);

        // Clearing the cache must leave the row showing a zero size.
        tap(settings.findViewById(R.id.layout_clear_save));
        assertTrue(texts(settings.findViewById(R.id.layout_clear_save)).contains("0.0Byte"));

        // The about row and the user-terms row each start a web screen, identified by how the url
        // extra ends.
        tap(settings.findViewById(R.id.layout_about_datang));
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(about.getStringExtra("url").endsWith("joinUs.html"));
        open(about);
        tap(settings.findViewById(R.id.layout_user_should_know));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url").endsWith("protocol.html"));

        tap(settings.findViewById(R.id.layout_advice));
        Activity suggest = follow();
        // Empty feedback is refused with a toast. Filled-in feedback reaches the server exactly
        // once with its content.
        tap(suggest.findViewById(R.id.text_commit));
        assertEquals("内容不能为空", toast());
        ((EditText) suggest.findViewById(R.id.edit_content)).setText("希望加个夜间模式");
        ((EditText) suggest.findViewById(R.id.edit_contact)).setText("qq 12345");
        tap(suggest.findViewById(R.id.text_commit));
        waitUntil(() -> server.suggestions.size() == 1);
        assertEquals("希望加个夜间模式", server.suggestions.get(0).get("content"));
    }

    @Test
    public void fansAndFollowListsToggleTheFollow() throws Exception {
        // As u2, the fans list shows u1's nickname. Tapping the row's follow button adds one
        // follow record on the server.
        login("u2");
        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        waitUntil(() -> texts(fans.getWindow().getDecorView()).contains("小圆"));
        RecyclerView list = shownList(fans.getWindow().getDecorView());
        int fansBefore = server.follows.size();
        tap(inRow(list, 0, R.id.text_if_follow));
        waitUntil(() -> server.follows.size() == fansBefore + 1);
        // Pull-to-refresh reloads the list, which must then also show u3's nickname.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil(() -> texts(fans.getWindow().getDecorView()).contains("路人甲"));

        Activity following = Robolectric.buildActivity(FollowActivity.class).setup().get();
        // Which user the follow list shows first depends on whether u2 now follows u1, so the
        // expected nickname is chosen from the server's follow records. Tapping that row's button
        // then removes one follow.
        waitUntil(() -> texts(following.getWindow().getDecorView()).contains(server.follows.contains("u2>u1") ? "小圆" : "路人甲"));
        int before = server.follows.size();
        tap(inRow(shownList(following.getWindow().getDecorView()), 0, R.id.text_if_follow));
        waitUntil(() -> server.follows.size() == before - 1);
    }

    @Test
    public void userHomePageShowsTheUserAndFollowsLikesAndDeletes() throws Exception {
        // Visiting u3's home page as u1, the row of d3 is looked up by item id again before each
        // tap.
        login("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
                .putExtra("User", CoreTest.user("u3", "路人甲"));
        Activity home = open(intent);
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("周末去爬山"));
        RecyclerView list = shownList(home.getWindow().getDecorView());
        tap(inRow(list, MainScreenTest.positionOf(list, "d3"), R.id.text_if_follow));
        // The follow is stored as u1>u3 and confirmed with a toast. The like adds one entry to
        // d3's ups, and tapping the nickname opens DetailActivityForDynamic.
        waitUntil(() -> server.follows.contains("u1>u3") && "关注成功".equals(toast()));
        tap(inRow(list, MainScreenTest.positionOf(list, "d3"), R.id.layout_up));
        waitUntil(() -> server.items.get("d3").getAsJsonArray("ups").size() == 1);
        tap(inRow(list, MainScreenTest.positionOf(list, "d3"), R.id.text_nickname));
        assertEquals(DetailActivityForDynamic.class, MainScreenTest.started());

        // On the viewer's own page, d1's row offers delete. Confirming in the popup removes d1
        // from the server.
        Activity mine = open(new Intent(intent).putExtra("User", CustomApplication.getCurrentUser()));
        waitUntil(() -> texts(mine.getWindow().getDecorView()).contains("今天的早餐"));
        RecyclerView myList = shownList(mine.getWindow().getDecorView());
        tap(inRow(myList, MainScreenTest.positionOf(myList, "d1"), R.id.text_if_delete));
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_delete));
        waitUntil(() -> !server.items.containsKey("d1"));
    }
}
