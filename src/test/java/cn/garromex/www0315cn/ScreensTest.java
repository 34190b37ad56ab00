package cn.garromex.www0315cn;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;

/** Every activity that the manifest declares opens with the extras that its callers pass. */
public class ScreensTest extends AppTest {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        login("u1");
        List<Item> feed = dynamics();
        Circle circle = circle("2");
        circle.setTopicList(new ArrayList<Circle>());
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = packages.getPackageInfo("cn.garromex.www0315cn", PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo info : activities) {
            if (!info.name.startsWith("cn.garromex")) {
                continue;
            }
            Intent intent = new Intent().setComponent(new ComponentName(info.packageName, info.name));
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            if (name.startsWith("Detail") || name.equals("ShareActivity")) {
                String type = name.endsWith("Article") ? "a1" : name.endsWith("Report") ? "r1" : name.endsWith("TopList") ? "p1"
                        : name.endsWith("WebView") ? "w1" : "d1";
                intent.putExtra("item", find(feed, type));
            }
            intent.putExtra("Item", find(feed, "d1"));
            intent.putExtra("Circle", circle);
            intent.putExtra("User", find(feed, "d2").getUser());
            intent.putExtra("url", "http://app.community.example/singlePage/joinUs.html");
            intent.putExtra("photoList", new ArrayList<>(find(feed, "d1").getPhotoList()));
            Activity activity = open(intent);
            advance(100);
            assertTrue(name, activity.isFinishing() || ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            opened++;
        }
        assertTrue(opened == 35);
    }
}
