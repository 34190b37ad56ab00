/*
 * Calls each helper's network method with a dynamic proxy as its callback and checks the single
 * callback call the helper makes. It runs once with requests ending in .html set to no answer, and
 * once with them answered by an HTML page. heard stores the method name and arguments in result,
 * and await reads them back, so each call must finish before the next one starts. The expected
 * strings show two error shapes: some callbacks get a code and a message, others only the message.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.MobileHelper;
import cn.garromex.www0315cn.helper.PublishHelper;
import cn.garromex.www0315cn.helper.SearchHelper;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;

/** What the helpers tell their callers when the connection drops or the server's answer is no JSON. */
public class HelperErrorsTest extends AppTest {

    /** A callback of the type that records the call it hears in result, as "name[arguments]". */
    @SuppressWarnings("unchecked")
    <T> T heard(Class<T> type) {
        // The handler returns null for every method, which fits void callback methods only. A
        // method returning a primitive would make the proxy throw a NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // For example, a call to onError with -999 and a message is recorded as onError[-999,
            // message], and a call with no arguments is recorded as just the name.
            result.set(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    @Test
    public void aDroppedConnectionReachesTheCallback() throws Exception {
        User me = login("u1");
        // A null answer makes the matching requests fail, and each helper passes the failure on
        // with the text connection dropped.
        intercept(".html", null);
        new SearchHelper().searchItems("早餐", heard(SearchHelper.SearchCallback.class));
        assertEquals("onSearchError[connection dropped]", await());
        new TopicHelper().fetchCircleItems(circle("c1"), 1, heard(TopicHelper.ItemCallback.class));
        assertEquals("onError[connection dropped]", await());
        new UserApi().loadUsers(Arrays.asList(me), heard(UserApi.UserListCallback.class));
        assertEquals("onError[connection dropped]", await());
        new UserApi().follow(me, CoreTest.user("u2", ""), heard(UserApi.FollowActionCallback.class));
        assertEquals("onError[connection dropped]", await());
        new UserApi().loadFollowing(me, heard(UserApi.FollowListCallback.class));
        assertEquals("onError[connection dropped]", await());
        new CommentHelper().getCommentNotices(me, 1, heard(CommentHelper.GetUserNoticeListener.class));
        assertEquals("onError[connection dropped]", await());
    }

    @Test
    public void anAnswerThatIsNoJsonIsAServerError() throws Exception {
        User me = login("u1");
        // An HTML body is not JSON. The helpers report it with their server-error text, and those
        // whose callback takes an int code give -999.
        intercept(".html", "<html>502 Bad Gateway</html>");
        new MobileHelper().sendVerifyCode("13900000000", me, heard(MobileHelper.MobileCallback.class));
        assertEquals("onError[-999, 服务器异常]", await());
        new MobileHelper().bindMobile("13900000000", "1234", me, heard(MobileHelper.MobileCallback.class));
        assertEquals("onError[-999, 服务器异常]", await());
        new UserApi().updateNickname(me, heard(UserApi.UpdateCallback.class));
        assertEquals("onError[-999, 服务器异常]", await());
        new UserApi().follow(me, CoreTest.user("u2", ""), heard(UserApi.FollowActionCallback.class));
        // The same follow callback that got the connection-dropped text above now gets only the
        // server-error text, with no code.
        assertEquals("onError[服务器异常]", await());
        new UserApi().loadFans(me, heard(UserApi.FollowListCallback.class));
        assertEquals("onError[服务器异常]", await());
        new UserApi().loadUpItems(me, heard(UserApi.UpListCallback.class));
        assertEquals("onError[服务器异常]", await());
        new SearchHelper().searchItems("早餐", heard(SearchHelper.SearchCallback.class));
        assertEquals("onSearchError[服务器异常]", await());

        Item item = new Item();
        item.setUnionId("d1");
        new CommentHelper().getCommentList(item, 1, heard(CommentHelper.GetCommentListListener.class));
        assertEquals("onError[服务器异常]", await());
        // The comment is built straight from JSON with just the fields removeComment needs.
        Comment comment = new Gson().fromJson("{\"id\":\"m1\",\"userid\":\"u1\",\"itemid\":\"d1\"}", Comment.class);
        new CommentHelper().removeComment(comment, heard(CommentHelper.OnCommentRemoveListener.class));
        assertEquals("onError[服务器异常]", await());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // A failed upload reports the index of the photo that failed, here 0 for the only photo.
        new PublishHelper().uploadPhotos(null, Arrays.asList(photo.getAbsolutePath()), "d9", heard(PublishHelper.PublishCallback.class));
        assertEquals("onPhotoFailed[0]", await());
    }
}
