/*
 * Tests u1's notices end to end. othersCommentAndLike has u3 comment on and u2 like u1's post d1
 * through the app's own helpers, then logs back in as u1, so every test starts with unread notices
 * waiting. unread counts the server's unread notices of one type for u1, which lets tests check
 * that opening a list marks it read. The badges on the me tab, the reply, like and system lists,
 * and push broadcasts sent through push are each checked against those counts and against the
 * screen each tap or opened notification starts.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.ui.activity.ReplyActivity;
import cn.garromex.www0315cn.ui.activity.SystemMsgActivity;
import cn.garromex.www0315cn.ui.activity.UpActivity;

/** The notices of the logged-in user u1: replies, likes and system notices, their badges, and push. */
public class NoticeTest extends AppTest {

    /** u3 comments on u1's post and u2 likes it, as those users would from their phones. */
    void othersCommentAndLike() throws Exception {
        Item post = find(dynamics(), "d1");
        login("u3");
        // Both listeners write to result and await reads it, so an error message from the helper
        // fails the assertEquals with its text.
        new CommentHelper().publishItemComment(post, null, "在哪家买的？", new CommentHelper.OnPublishCommentListener() {
            public void onSuccess() { result.set("ok"); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        assertEquals("ok", await());
        // The like is submitted with a user built by CoreTest.user for u2.
        new ItemHelper().submitUp(post, CoreTest.user("u2", ""), false, new ItemHelper.UpSubmitListener() {
            public void onSuccess() { result.set("ok"); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        assertEquals("ok", await());
        // Logging back in as u1 comes last, so badges and lists are read as the notices'
        // recipient.
        login("u1");
    }

    int unread(String kind) {
        int n = 0;
        for (JsonObject notice : server.notices) {
            // Only u1's unread notices of the given type count.
            if (notice.get("to").getAsString().equals("u1") && notice.get("type").getAsString().equals(kind) && !notice.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void badgesShowTheUnreadCountsAndRepliesClearTheirs() throws Exception {
        othersCommentAndLike();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.layout_me));
        TextView commentBadge = (TextView) main.findViewById(R.id.text_notify_comment_num);
        TextView upBadge = (TextView) main.findViewById(R.id.text_notify_up_num);
        TextView systemBadge = (TextView) main.findViewById(R.id.text_notify_system_msg_num);
        // The badges load after the me tab opens, hence the wait on the comment badge before the
        // other two are read.
        waitUntil(() -> "1".equals(commentBadge.getText().toString()) && commentBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", upBadge.getText().toString());
        assertEquals("1", systemBadge.getText().toString());

        tap(main.findViewById(R.id.scrollView).findViewById(R.id.layout_comment));
        // Opening replies must mark the comment notices read on the server; the badge then counts
        // as cleared if it is either hidden or showing 0.
        Activity replies = follow();
        assertEquals(ReplyActivity.class, replies.getClass());
        RecyclerView list = shownList(replies.getWindow().getDecorView());
        waitUntil(() -> texts(list).contains("在哪家买的？"));
        waitUntil(() -> unread("Comment") == 0);
        advance(10);
        assertTrue(commentBadge.getVisibility() != View.VISIBLE || "0".equals(commentBadge.getText().toString()));

        // A reply from the first row's popup becomes d1's third comment, its text prefixed with
        // the reply marker and the commenter's name as the expected string spells out.
        tap(inRow(list, 0, R.id.text_reply));
        ((EditText) MainScreenTest.shownPopup().findViewById(R.id.edit_content)).setText("楼下那家");
        tap(MainScreenTest.shownPopup().findViewById(R.id.text_publish));
        waitUntil(() -> server.items.get("d1").getAsJsonArray("comments").size() == 3);
        assertEquals("回复 @路人甲：楼下那家", server.items.get("d1").getAsJsonArray("comments").get(2).getAsJsonObject().get("content").getAsString());
        tap(inRow(list, 0, R.id.layout_item));
        assertEquals(DetailActivityForDynamic.class, MainScreenTest.started());
    }

    @Test
    public void likeAndSystemListsOpenTheirItemsAndClear() throws Exception {
        othersCommentAndLike();
        Activity ups = Robolectric.buildActivity(UpActivity.class).setup().get();
        RecyclerView upList = shownList(ups.getWindow().getDecorView());
        waitUntil(() -> texts(upList).contains("老街小馆") && unread("Up") == 0);
        tap(inRow(upList, 0, R.id.layout_item));
        assertEquals(DetailActivityForDynamic.class, MainScreenTest.started());
        ((BaseQuickAdapter<?, ?>) upList.getAdapter()).getData().stream()
                .forEach(message -> ((UpReplySystemMsg) message).getItem().setItemTypeInServer("Poll"));
        tap(inRow(upList, 0, R.id.layout_item));
        assertEquals(null, MainScreenTest.started());

        Activity system = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        RecyclerView systemList = shownList(system.getWindow().getDecorView());
        // The system list must mark its notices read and open the article it points to.
        waitUntil(() -> texts(systemList).contains("你的文章被推荐到首页") && unread("System") == 0);
        tap(inRow(systemList, 0, R.id.text_content));
        assertEquals(DetailActivityForArticle.class, MainScreenTest.started());
    }

    static void push(String action, String... extras) {
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        advance(10);
    }

    @Test
    public void pushNotificationsRefreshTheCountsAndOpenTheirLists() throws Exception {
        othersCommentAndLike();
        push(MessageReceiver.ACTION_RECEIVE, "type", "notification", "title", "新评论", "summary", "在哪家买的？",
                "extraMap", "{\"noticeType\":\"Comment\"}");
        // One received Comment notification must refresh all three unread counts, not only the
        // comment count.
        waitUntil(() -> CustomApplication.unreadCommentCount == 1 && CustomApplication.unreadUpCount == 1 && CustomApplication.unreadSystemCount == 1);

        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "title", "新评论", "summary", "在哪家买的？", "extraMap", "{\"noticeType\":\"Comment\"}");
        advance(1000);
        assertEquals(ReplyActivity.class, MainScreenTest.started());
        waitUntil(() -> unread("Comment") == 0);
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "extraMap", "{\"noticeType\":\"Up\"}");
        advance(1000);
        assertEquals(UpActivity.class, MainScreenTest.started());
        // A System notice carrying an id and item type opens that item's detail directly, while
        // one without them opens the system list.
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "extraMap", "{\"noticeType\":\"System\",\"unionid\":\"a1\",\"item_type\":\"Article\"}");
        assertEquals(DetailActivityForArticle.class, MainScreenTest.started());
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "extraMap", "{\"noticeType\":\"System\"}");
        advance(1000);
        assertEquals(SystemMsgActivity.class, MainScreenTest.started());
        waitUntil(() -> unread("Up") == 0 && unread("System") == 0);
        // An empty extraMap or none at all must start nothing.
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "extraMap", "{}");
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "title", "通知");
        advance(1000);
        assertEquals(null, MainScreenTest.started());

        // A plain message and a removed notification start no screen; they are checked only
        // through the receiver tag's log.
        push(MessageReceiver.ACTION_RECEIVE, "type", "message", "title", "站内信", "content", "周末活动");
        push(MessageReceiver.ACTION_NOTIFICATION_REMOVED, "msgId", "m9");
        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("receiver")) {
            logged += item.msg + "\n";
        }
        assertTrue(logged, logged.contains("站内信") && logged.contains("m9"));
    }
}
