package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.MobileHelper;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.helper.PublishHelper;
import cn.garromex.www0315cn.helper.SearchHelper;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.helper.deserializer.ApiPublishDataResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiPublishDataObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Location;
import cn.garromex.www0315cn.model.SearchResult;
import cn.garromex.www0315cn.model.Up;
import cn.garromex.www0315cn.model.User;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The app's helpers against the local API server, as the screens call them. */
public class HelperTest extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void aCommentShowsInTheListAndCountAndNotifiesTheOwner() throws Exception {
        User me = login("u3");
        Item item = find(dynamics(), "d2");
        new CommentHelper().publishItemComment(item, null, "恭喜开业", new CommentHelper.OnPublishCommentListener() {
            public void onSuccess() { result.set("ok"); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        assertEquals("ok", await());
        new CommentHelper().getCommentList(item, 1, new CommentHelper.GetCommentListListener() {
            public void onLoaded(List<Comment> comments) { result.set(comments); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        Comment comment = ((List<Comment>) await()).get(0);
        assertEquals("恭喜开业", comment.getContent());
        assertEquals(me, comment.getUser());
        assertEquals(1, find(dynamics(), "d2").getCommentCount());

        new NoticeHelper().fetchNotices(CoreTest.user("u2", ""), new NoticeHelper.NoticeCallback() {
            public void onLoaded(HashMap<String, Double> notices) { result.set(notices); }
            public void onError(String message) { result.set(message); }
        });
        assertEquals(1, ((HashMap<String, Double>) await()).get("Comment").intValue());

        new CommentHelper().removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
            public void onSuccess() { result.set("removed"); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        assertEquals("removed", await());
        assertEquals(0, find(dynamics(), "d2").getCommentCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLikeIsCountedListedAndUndone() throws Exception {
        User me = login("u3");
        Item item = find(dynamics(), "d2");
        ItemHelper.UpSubmitListener done = new ItemHelper.UpSubmitListener() {
            public void onSuccess() { result.set("ok"); }
            public void onError(String errMsg) { result.set(errMsg); }
        };
        new ItemHelper().submitUp(item, me, false, done);
        assertEquals("ok", await());
        new ItemHelper().getUps(item, 1, new ItemHelper.UpListListener() {
            public void onLoaded(List<Up> ups) { result.set(ups); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        assertEquals("u3", ((List<Up>) await()).get(0).getUser().getUserid());
        assertEquals(1, find(dynamics(), "d2").getUpCount());
        new UserApi().loadUpItems(me, new UserApi.UpListCallback() {
            public void onError(String error) { result.set(error); }
            public void onSuccess(List<String> ids) { result.set(ids); }
        });
        assertTrue(((List<String>) await()).contains("d2"));

        new ItemHelper().submitUp(item, me, true, done);
        assertEquals("ok", await());
        assertEquals(0, find(dynamics(), "d2").getUpCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPublishedPostIsListedWithItsPhoto() throws Exception {
        User me = login("u3");
        Item post = new Item();
        post.setUser(me);
        post.setTitle("新鲜出炉");
        post.setPhotoList(Arrays.asList("x"));
        Location noLocation = new Location();
        noLocation.setId("NoLocation");
        post.setLocation(noLocation);
        Circle topic = new Circle();
        topic.setId("t12");
        topic.setParentid("2");
        new PublishHelper().publishDynamicToCircle(post, topic, new Callback() {
            public void onFailure(Call call, java.io.IOException e) { result.set(e); }
            public void onResponse(Call call, Response response) throws java.io.IOException {
                ApiResponseObj answer = new com.google.gson.GsonBuilder().registerTypeAdapter(ApiResponseObj.class,
                        new ApiPublishDataResponseDeserializer()).create().fromJson(response.body().string(), ApiResponseObj.class);
                result.set(answer.getData());
            }
        });
        String unionid = ((ApiPublishDataObj) await()).getUnionid();

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(server.files.get("red.png"));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PublishHelper().uploadPhotos(activity, Arrays.asList(photo.getAbsolutePath()), unionid, new PublishHelper.PublishCallback() {
            public void onPhotoUploaded(int index) { }
            public void onUploadProgress(int index, long bytesRead, long contentLength, boolean done) { }
            public void onPhotoFailed(int index) { result.set("failed"); }
            public void onAllUploaded() { result.set("all"); }
        });
        assertEquals("all", await());

        Item listed = dynamics().get(0);
        assertEquals("新鲜出炉", listed.getTitle());
        assertEquals(1, listed.getPhotoList().size());
        new TopicHelper().fetchCircleItems(circle("2"), 1, new TopicHelper.ItemCallback() {
            public void onSuccess(List<Item> items) { result.set(items); }
            public void onError(String message) { result.set(message); }
        });
        assertEquals(unionid, ((List<Item>) await()).get(0).getUnionId());
    }


    @Test
    public void aTakenNicknameIsRefusedWithItsCode() throws Exception {
        User me = login("u3");
        me.setNickname("老街小馆");
        new UserApi().updateNickname(me, new UserApi.UpdateCallback() {
            public void onError(int code, String error) { result.set(code); }
            public void onSuccess(String data) { result.set("ok"); }
        });
        assertEquals(-24, await());
        me.setNickname("路人乙");
        new UserApi().updateNickname(me, new UserApi.UpdateCallback() {
            public void onError(int code, String error) { result.set(code); }
            public void onSuccess(String data) { result.set("ok"); }
        });
        assertEquals("ok", await());
        assertEquals("路人乙", server.users.get("u3").get("nickname").getAsString());
    }

    @Test
    public void aPhoneIsBoundOnlyWithTheSentCode() throws Exception {
        User me = login("u3");
        MobileHelper.MobileCallback callback = new MobileHelper.MobileCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onError(int code, String message) { result.set(code); }
        };
        new MobileHelper().sendVerifyCode("13800000000", me, callback);
        assertEquals("ok", await());
        new MobileHelper().bindMobile("13800000000", "000000x", me, callback);
        assertEquals(-4, await());
        new MobileHelper().bindMobile("13800000000", server.verifyCodes.get("u3:13800000000"), me, callback);
        assertEquals("ok", await());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followingFillsFansAndTheFollowFeed() throws Exception {
        User me = login("u3");
        new UserApi().follow(me, CoreTest.user("u1", ""), new UserApi.FollowActionCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onError(String error) { result.set(error); }
        });
        assertEquals("ok", await());
        new UserApi().loadFans(CoreTest.user("u1", ""), new UserApi.FollowListCallback() {
            public void onError(String error) { result.set(error); }
            public void onSuccess(List<User> userList) { result.set(userList); }
        });
        assertTrue(((List<User>) await()).contains(me));
        new ItemHelper().getFollowDynamics(1, me, new ItemHelper.ItemListListener() {
            public void onLoaded(List<Item> items) { result.set(items); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        List<Item> feed = (List<Item>) await();
        assertEquals("d1", find(feed, "d1").getUnionId());
        assertFalse(feed.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWebItemOpensByItsContentAndSearchFindsItemsAndUsers() throws Exception {
        Item web = new Item();
        web.setUnionId("w1");
        new ContentHelper().getItemContent(web, new ContentHelper.ContentCallback() {
            public void onItem(Item item) { result.set(item); }
            public void onError(String msg) { result.set(msg); }
        });
        Item item = (Item) await();
        assertEquals(5, item.getItemTypeWithInt());
        assertTrue(item.getRedirectUrl().endsWith("/pages/w1.html"));

        new SearchHelper().searchItems("老街", new SearchHelper.SearchCallback() {
            public void onSearchResults(List<SearchResult> results) { result.set(results); }
            public void onSearchError(String message) { result.set(message); }
        });
        List<SearchResult> results = (List<SearchResult>) await();
        assertEquals("item", results.get(0).getType());
        assertEquals("u2", results.get(results.size() - 1).getUnionId());
    }
}
