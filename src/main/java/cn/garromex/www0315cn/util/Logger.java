/*
 * Sends messages to android.util.Log at four levels under one tag, and reads the app's own build
 * facts. The two version getters share getPackageInfo. That helper returns null when the lookup
 * fails, so the getters fall back to an empty name or code 0 instead of throwing.
 */
package cn.garromex.www0315cn.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's log, under one tag, and the facts of its build.
 */
public class Logger {
    private static final String TAG = "www0315cn";

    public static void log(String message) {
        // String.valueOf turns a null message into the text null, so Log never receives a null
        // message. The other three levels do the same.
        Log.v(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static boolean isDebuggable(Context context) {
        // True when the debuggable bit is set in the app's ApplicationInfo flags, as in a debug
        // build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask for no extra sections. A missing package is turned into null for the
            // callers to handle.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
