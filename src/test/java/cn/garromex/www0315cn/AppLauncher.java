/*
 * Starts the app from its launcher intent and follows each activity it starts, using AppTest's
 * open, advance and texts helpers. It then draws the last activity's decor view into a PNG file.
 */
package cn.garromex.www0315cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host with the local API server up. It starts the manifest's
 * launcher activity as Android does, follows each activity that a screen starts, prints each
 * screen shown (its activity and visible texts) and saves the last one as target/last-screen.png.
 * Run it with: mvn -B test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A hundred steps of 50 ms real sleep and 200 ms of looper time give about 5 s for server
        // answers and 20 s of app clock for delayed work such as splash timers.
        for (int step = 0; step < 100; step++) {
            Thread.sleep(50);
            advance(200);
            // Each step takes at most one started intent. The current screen is printed before it
            // is replaced, so every screen is printed once as it is left.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                print(screen);
                screen = open(next);
            }
        }
        print(screen);
        View root = screen.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers the screen is 720 by 1280 pixels, and the bitmap
        // takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/last-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
    }
}
