/*
 * Sets up process-wide services when the app starts and publishes them through static fields and
 * getters. In order, it creates the image folder, WeChat API, HTTP client, writable database,
 * preferences, push and crash reporting, then restores the saved user. The getters return null
 * until onCreate has run initialize. The static lists and counters are plain shared state that
 * other code reads and changes directly.
 */
package cn.garromex.www0315cn;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garromex.www0315cn.db.DatabaseHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.util.StorageUtil;
import cn.garromex.www0315cn.util.PrefsHelper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class CustomApplication extends Application {

    /**
     * These are ordinary ArrayLists with no locking, shared by every caller in the process.
     */
    public static List<Item> allItems = new ArrayList<Item>();
    public static List<Item> reportItems = new ArrayList<Item>();
    public static List<Item> topListItems = new ArrayList<Item>();
    public static List<Circle> circles = new ArrayList<Circle>();
    public static Item publishingItem;
    /**
     * These counters start at zero on each launch. Nothing in this class updates them.
     */
    public static int unreadUpCount = 0;
    public static int unreadCommentCount = 0;
    public static int unreadSystemCount = 0;
    public static IWXAPI wxApi;
    private static SQLiteDatabase database;//全局数据库访问对象
    private static User currentUser;//当前登录的用户信息
    public static boolean initialized = false;
    private static CloudPushService pushService;//阿里云推送服务
    private static OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();//初始化
    }

    private void initialize() {
        // The folder is made first so later image writes have somewhere to go.
        createImageDirectory();//创建目录

        //初始化微信Api，设置AppID
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The app is registered under the same ID passed to createWXAPI.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //创建HTTP请求客户端对象
        httpClient = new OkHttpClient();

        //创建数据库对象
        database = new DatabaseHelper(getApplicationContext()).getWritableDatabase();

        //初始化SharedPreferences
        PrefsHelper.init(getApplicationContext());

        //初始化推送
        initPush(this);

        //初始化崩溃错误上报
        initCrashReport();

        //读取之前的用户信息（如果有）
        setCurrentUser(UserApi.loadUser(getApplicationContext()));
    }

    /**
     * 初始化崩溃上报
     */
    private void initCrashReport() {
        // Upgrade prompts are allowed on MainActivity before Bugly is initialised.
        Beta.canShowUpgradeActs.add(MainActivity.class);//设置指定Activity可以展示升级提示
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//设置Bugly的APP ID并初始化
        Beta.checkUpgrade(false, false);//检测更新

        // Both branches set the same ApiVersion. They differ only in the Application/channel label
        // and the scene tag (29010 for debug, 29011 for release).
        if (Logger.isDebuggable(this)) {//如果是调试状态，设置Debug标记
            //设置Debug标记
            CrashReport.putUserData(getApplicationContext(), "Application", "Debug");
            CrashReport.putUserData(getApplicationContext(), "ApiVersion", "2.3");
            CrashReport.setUserSceneTag(getApplicationContext(), 29010);
            CrashReport.setAppChannel(getApplicationContext(), "Debug");
        }else{//如果是非调试状态，设置Release标记
            //设置Release标记
            CrashReport.putUserData(getApplicationContext(), "Application", "Release");
            CrashReport.putUserData(getApplicationContext(), "ApiVersion", "2.3");
            CrashReport.setUserSceneTag(getApplicationContext(), 29011);
            CrashReport.setAppChannel(getApplicationContext(), "Release");
        }
    }

    /**
     * 创建文件路径
     */
    private void createImageDirectory() {
        // mkdirs also creates any missing parent folders. If the folder already exists, it just
        // returns false.
        File directory = new File(StorageUtil.getExternalStoragePath() + "/ExampleAPP/Image");//创建应用图像存储目录
        //创建目录
        directory.mkdirs();
    }

    /**
     * 初始化推送
     *
     * @param context 上下文
     */
    private void initPush(Context context) {
        // PushServiceFactory.init must run before getCloudPushService, which would otherwise have
        // no service to return.
        PushServiceFactory.init(context);
        pushService = PushServiceFactory.getCloudPushService();
        pushService.setNotificationSmallIcon(R.drawable.image_logo_small);
        // Registration finishes asynchronously. Both outcomes are only logged, so a push failure
        // does not stop start-up.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Logger.log("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 获取阿里云推送服务对象
     *
     * @return 推送服务对象
     */
    public static CloudPushService getCloudPushService() {
        // This is null until initPush has run during onCreate.
        return pushService;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 获取数据库访问对象
     *
     * @return DatabaseHelper的SQLiteDatabase对象
     */
    public static SQLiteDatabase getDatabase() {
        // This single writable connection is opened once in initialize and shared by all callers.
        return database;
    }

    /**
     * 获取当前用户信息
     *
     * @return 用户信息
     */
    public static User getCurrentUser() {
        // This is null before initialize, and also whenever loadUser or a caller has set null.
        return currentUser;
    }

    /**
     * 设置当前用户信息
     *
     * @param currentUser 用户信息
     */
    public static void setCurrentUser(User currentUser) {
        // Only the in-memory field is replaced. Nothing is saved here, so persistence is left to
        // the caller.
        CustomApplication.currentUser = currentUser;
    }
}
