/*
 * Routes app launch to either the welcome screen or the main screen and, in parallel, fills the
 * application's in-memory item caches from the database. onCreate picks the target from
 * CustomApplication.initialized and posts message 100 or 200 to SplashHandler. The handler starts
 * the matching activity on the main thread and then finishes this splash. The cache load runs on
 * its own thread, so navigation does not wait for it.
 */
package cn.garromex.www0315cn.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.util.Logger;

import java.util.List;

public class SplashActivity extends BaseActivity {

    private SplashHandler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from KitKat (API 19) on, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        splashHandler = new SplashHandler(this);
        // The choice is posted as a message rather than acted on inline, so navigation runs on the
        // main looper after onCreate returns.
        if (CustomApplication.initialized) {
            //已初始化
            //进入主页
            splashHandler.sendEmptyMessage(200);
        } else {
            //未初始化
            //进入引导页
            splashHandler.sendEmptyMessage(100);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                ItemDao itemDao = new ItemDao(CustomApplication.getDatabase());
                //加载缓存
                List<Item> allItems = itemDao.getAll();
                // Each cache is replaced only when its query returns non-null, and the checks are
                // nested. A null from getAll leaves all three caches untouched, and a null from
                // getReports leaves the report and top-list caches as they were. The timing log is
                // written only when all three loads return lists.
                if (allItems != null) {
                    CustomApplication.allItems.clear();
                    CustomApplication.allItems.addAll(allItems);
                    List<Item> reportItems = itemDao.getReports();
                    if (reportItems != null) {
                        CustomApplication.reportItems.clear();
                        CustomApplication.reportItems.addAll(reportItems);
                        List<Item> topListItems = itemDao.getTopLists();
                        if (topListItems != null) {
                            CustomApplication.topListItems.clear();
                            CustomApplication.topListItems.addAll(topListItems);
                            long elapsedTime = (System.currentTimeMillis() - startTime);
                            Logger.info("[62]SplashActivity.run() Read cache data use " + elapsedTime + "ms");
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static class SplashHandler extends Handler {

        Activity activity;

        public SplashHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 300 starts nothing, yet the splash is still finished below, as it is for any
            // other message code.
            if (msg.what == 100) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
            } else if (msg.what == 200) {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            } else if (msg.what == 300) {

            }
            activity.finish();
        }
    }
}
