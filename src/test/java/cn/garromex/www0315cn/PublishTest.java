/*
 * Drives the publish screen, the circle picker, a circle's page and search under Robolectric,
 * checking both the views and what the server object recorded. Every sub-screen that the publish
 * screen starts for a result is opened with forResult and used. Its result code and intent are
 * then handed back through receiveResult, because separately built activities pass no result to
 * their caller until that call. photos must write its files before a picker opens, or the picker
 * has nothing to list. The post being sent is read from CustomApplication's static publishingItem
 * and allItems, which are shared across the activities.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.ui.activity.CircleContentActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.PublishActivity;
import cn.garromex.www0315cn.ui.activity.SearchActivity;
import cn.garromex.www0315cn.ui.activity.SelectCircleActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.util.PrefsHelper;

/** Publishing, a circle's page and search. */
public class PublishTest extends AppTest {

    /** Runs the screen that the activity started for a result, and hands its result back. */
    static Activity forResult(Activity screen) {
        // Takes the oldest intent that the screen started for a result and that has not yet been
        // taken from Robolectric's queue; if the tap started nothing, request is null and the next
        // line throws a NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        return open(request.intent);
    }

    /**
     * Writes each named file into the public Pictures directory with the same seven fixed bytes,
     * so that a picker scanning that folder finds them.
     */
    static void photos(String... names) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; it is false when the folder already exists, and the
        // writes below still work then.
        pictures.mkdirs();
        for (String name : names) {
            // try-with-resources closes each stream even if the write throws; a file of the same
            // name is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            }
        }
    }

    static ListView listIn(Activity activity) {
        return AccountTest.findList(activity);
    }

    @Test
    public void aPostWithPhotosPlaceAndTopicIsSentAndListed() throws Exception {
        login("u3");
        // Granted before the picker opens, so that reading the Pictures folder is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos("a.png", "b.png");
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out before the taps below.
        Activity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.edit_content)).setText("周末的早午餐");

        // The grid holds one cell more than there are photos: two picked below give a count of 3,
        // and deleting one in the browser gives 2.
        GridView grid = (GridView) publish.findViewById(R.id.gridview);
        tap(grid.getChildAt(0).findViewById(R.id.image_photo));
        Activity picker = forResult(publish);
        shadowOf(listIn(picker)).performItemClick(0);
        shadowOf(listIn(picker)).performItemClick(1);
        // Taps the first view in the list's parent, which ends the pick; the result code and
        // intent that it sets are read on the next line.
        tap(((ViewGroup) listIn(picker).getParent()).getChildAt(0));
        // picker.getIntent() is the intent that started the picker, so the publish screen gets the
        // same request it made.
        shadowOf(publish).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        advance(100);
        assertEquals(3, grid.getAdapter().getCount());

        // The second cell is the first picked photo; tapping it starts the image browser rather
        // than the picker.
        tap(grid.getChildAt(1).findViewById(R.id.image_photo));
        Activity browser = forResult(publish);
        // Taps the browser's first inner view; the drop from 3 to 2 cells shows that this removed
        // the photo.
        tap(((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        shadowOf(publish).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        advance(100);
        assertEquals(2, grid.getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // GPS is enabled before the fix is fed in, so the location manager reports the fix to the
        // place picker.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        tap(publish.findViewById(R.id.layout_location));
        Activity placePicker = forResult(publish);
        RecyclerView places = (RecyclerView) placePicker.findViewById(R.id.recycleview);
        advance(100);
        // Row 0 of the place list is the choice that shows no place, so the label reads 不显示位置, and
        // the sent post below carries no location.
        tap(inRow(places, 0, 0));
        shadowOf(publish).receiveResult(placePicker.getIntent(), shadowOf(placePicker).getResultCode(), shadowOf(placePicker).getResultIntent());
        assertEquals("不显示位置", ((TextView) publish.findViewById(R.id.text_location)).getText().toString());

        tap(publish.findViewById(R.id.layout_dialogue));
        Activity topics = forResult(publish);
        ListView left = (ListView) topics.findViewById(R.id.list_left);
        // The left list is filled after the screen opens, so the test polls until it holds its
        // three circles before clicking.
        waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() == 3);
        shadowOf(left).performItemClick(1);
        advance(100);
        // The second topic of the chosen circle is 夜宵; the server stores it as topic t12, as
        // checked after the send.
        tap(((ListView) topics.findViewById(R.id.list_right)).getChildAt(1));
        shadowOf(publish).receiveResult(topics.getIntent(), shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("夜宵", ((TextView) publish.findViewById(R.id.text_dialogue)).getText().toString());

        intercept(null, null);
        tap(publish.findViewById(R.id.text_publish));
        // publishingItem may already be cleared by the time this line runs, and the post is then
        // first in allItems; either way it is the same post.
        Item sending = CustomApplication.publishingItem != null ? CustomApplication.publishingItem : CustomApplication.allItems.get(0);
        assertEquals("周末的早午餐", sending.getTitle());
        // The other tests here set -1 for a pending post and wait for -2 after a failed one, so a
        // positive created time means that both calls succeeded.
        waitUntil(() -> sending.getCreated() > 0);
        assertTrue(asked.toString(), asked.contains("https://api.service.example/publishingDynamic.html")
                && asked.contains("https://api.service.example/publishingDynamicPhoto.html"));
        JsonObject sent = server.items.get(sending.getUnionId());
        assertEquals("t12", sent.get("topic").getAsString());
        assertTrue(!sent.has("location"));
        // Two photos were picked and one was removed in the browser, leaving one to upload.
        assertEquals(1, sent.getAsJsonArray("photos").size());
    }

    @Test
    public void aLongCircleListToPickFromHighlightsOnlyTheTappedCircle() throws Exception {
        // Sixty circles give the left list far more rows than fit on the screen.
        MainScreenTest.sixtyCircles(server);
        Activity topics = Robolectric.buildActivity(SelectCircleActivity.class).setup().get();
        MainScreenTest.onlyTheTappedCircleLooksSelected(topics, (ListView) topics.findViewById(R.id.list_left));
    }

    @Test
    public void anEmptyPostIsRefusedAndADraftIsKept() throws Exception {
        Activity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // Before login the tap is refused with the not-logged-in toast; after login the same tap
        // on empty content gives the empty-content toast.
        tap(publish.findViewById(R.id.text_publish));
        assertEquals("您还未登陆", toast());
        login("u3");
        tap(publish.findViewById(R.id.text_publish));
        assertEquals("内容不能为空", toast());

        ((EditText) publish.findViewById(R.id.edit_content)).setText("写了一半");
        // Backing out with text in the box asks through a dialog, and the positive button keeps
        // the draft and lets the screen finish.
        publish.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        assertTrue(publish.isFinishing());
        photos("a.png");
        // Stores the draft's photo list in the prefs as a JSON array of one absolute path,
        // pointing at the file that photos just wrote.
        PrefsHelper.getInstance().put("imageList", "[\"" + new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png").getAbsolutePath() + "\"]");
        Activity again = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertEquals("写了一半", ((EditText) again.findViewById(R.id.edit_content)).getText().toString());

        // From here the photo upload is intercepted, and the test waits for the post to be marked
        // -2; a new publish screen then opens without the draft.
        intercept("publishingDynamicPhoto", null);
        tap(again.findViewById(R.id.text_publish));
        waitUntil(() -> CustomApplication.allItems.get(0).getCreated() == -2);
        Activity third = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.edit_content)).getText().toString());

        // This time the post call itself answers status -1, and the test waits until the newest
        // post carries the new title and is marked -2.
        intercept("publishingDynamic.html", "{\"status\":-1,\"error\":\"发布失败\",\"data\":null}");
        ((EditText) third.findViewById(R.id.edit_content)).setText("再发一次");
        tap(third.findViewById(R.id.text_publish));
        waitUntil(() -> "再发一次".equals(CustomApplication.allItems.get(0).getTitle()) && CustomApplication.allItems.get(0).getCreated() == -2);
    }

    @Test
    public void aCirclePageListsItsTopicItemsAndPublishesIntoIt() throws Exception {
        // Twelve older copies of d1, one second apart (old0 at 1600000000 down to old11 at
        // 1599999989), give the topic more posts than one page, so scrolling to the end loads
        // more.
        for (int i = 0; i < 12; i++) {
            JsonObject old = server.items.get("d1").deepCopy();
            old.addProperty("unionid", "old" + i);
            old.addProperty("created", 1600000000L - i);
            server.items.put("old" + i, old);
        }
        login("u2");
        Circle topic = new Circle();
        topic.setId("t11");
        topic.setParentid("2");
        topic.setCtname("早餐");
        topic.setTopicList(new ArrayList<Circle>());
        Activity circle = open(new Intent(RuntimeEnvironment.getApplication(), CircleContentActivity.class).putExtra("Circle", topic));
        waitUntil(() -> shownList(circle.getWindow().getDecorView()) != null
                && MainScreenTest.positionOfOrMinus(shownList(circle.getWindow().getDecorView()), "d1") > 0);
        RecyclerView list = shownList(circle.getWindow().getDecorView());
        tap(inRow(list, MainScreenTest.positionOf(list, "d1"), R.id.layout_up));
        // d1's ups grow to two, so it held one before u2's tap.
        waitUntil(() -> server.items.get("d1").getAsJsonArray("ups").size() == 2);
        tap(inRow(list, MainScreenTest.positionOf(list, "d1"), R.id.text_nickname));
        assertEquals(DetailActivityForDynamic.class, MainScreenTest.started());
        // The write button starts the publish screen with this circle, so a new post lands in
        // topic t11.
        tap(circle.findViewById(R.id.text_if_write));
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("t11", ((Circle) write.getSerializableExtra("Circle")).getId());

        // A publish that a refresh overtook replaces no listed post when it succeeds.
        Item pending = find(dynamics(), "d2").clone();
        pending.setTopic(topic);
        // created -1 marks the post as still sending when the new-publish event puts it into the
        // list.
        pending.setCreated(-1);
        CustomApplication.publishingItem = pending;
        EventSubject.getInstance().notifyObservers("type_new_publish_circle");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pullToRefresh(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // listed is the adapter's live data, so reading it after the success event sees the
        // change.
        List<Item> listed = ((BRAVHItemAdapter) list.getAdapter()).getData();
        String firstListed = listed.get(0).getUnionId();
        // created is set before the success event fires, so the list sees a sent post when it
        // handles the event.
        pending.setCreated(System.currentTimeMillis());
        EventSubject.getInstance().notifyObservers("type_publish_circle_success");
        advance(10);
        // The post that the refresh put first is now second: the published post went in ahead of
        // it instead of replacing it.
        assertEquals(firstListed, listed.get(1).getUnionId());

        // With the topic's page calls intercepted, each poll scrolls to the end again until the
        // load-more footer shows its retry text.
        intercept("CircleTopic/", null);
        waitUntil(() -> { DetailTest.scrollToEnd(list); return texts(list).contains("加载失败，点击重试"); });
    }

    @Test
    public void searchFindsItemsAndUsersAndOpensThem() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.edit_content);
        keyword.setText("老街");
        tap(search.findViewById(R.id.text_if_search));
        ListView results = (ListView) search.findViewById(R.id.listview);
        // Searching 老街 gives one post and one user; the post opens the report detail and the user
        // opens that user's home page.
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        shadowOf(results).performItemClick(0);
        assertEquals(DetailActivityForReport.class, MainScreenTest.started());
        shadowOf(results).performItemClick(1);
        assertEquals(UserHomePageActivity.class, MainScreenTest.started());
    }
}
