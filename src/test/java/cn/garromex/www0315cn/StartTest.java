/*
 * Follows the app from the splash screen, through the cover with its countdown, to the main feed,
 * stepping virtual time with advance.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.ui.activity.SplashActivity;
import cn.garromex.www0315cn.ui.activity.WelcomeActivity;

public class StartTest extends AppTest {

    @Test
    public void splashThenCoverWithCountdownThenFeed() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(100);
        final Activity welcome = follow();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // Reads the private field adReady by reflection, so renaming it in WelcomeActivity breaks
        // this test.
        final Field adReady = WelcomeActivity.class.getDeclaredField("adReady");
        adReady.setAccessible(true);
        waitUntil(() -> (Boolean) adReady.get(welcome));
        // Three seconds in, the ad layout is visible; one second later the countdown reads 剩余时间2;
        // three seconds more and the main screen has opened.
        advance(3000);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_ad).getVisibility());
        advance(1000);
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("剩余时间2"));
        advance(3000);
        final Activity main = follow();
        assertEquals(MainActivity.class, main.getClass());
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("今天的早餐"));
    }
}
