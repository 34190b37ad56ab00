/*
 * Wraps one private SharedPreferences file in a process-wide singleton. init must be called with a
 * Context before getInstance, which otherwise throws. put and get choose the typed
 * SharedPreferences accessor from the runtime class of the value or default, so the caller's
 * argument type fixes the stored type.
 */
package cn.garromex.www0315cn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * un-thread-safe
 */

public class PrefsHelper {
    /**
     * Static, so it is set by the single constructor run and shared through the instance.
     */
    private static SharedPreferences prefs;
    private static PrefsHelper instance;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("DaTangAPP_Data", Context.MODE_PRIVATE);
    }

    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("class should init!");
        }
        return instance;
    }

    /**
     * Types other than Integer, Boolean, String, Float and Long are skipped without error, yet
     * commit still runs. A null value throws at getClass. commit writes synchronously, blocking
     * until the file is saved.
     */
    public void put(String key, Object value) {
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor edt = prefs.edit();

        if ("Integer".equals(type)) {
            edt.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            edt.putBoolean(key, (Boolean) value);
        } else if ("String".equals(type)) {
            edt.putString(key, (String) value);
        } else if ("Float".equals(type)) {
            edt.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            edt.putLong(key, (Long) value);
        }
        edt.commit();
    }

    /**
     * The default's class chooses the accessor, so get("n", 0) reads an int and get("n", 0L) a
     * long. Reading a key stored under another type makes SharedPreferences throw
     * ClassCastException. An unsupported default type returns null.
     */
    public Object get(String key, Object defaultValue) {
        String type = defaultValue.getClass().getSimpleName();

        if ("Integer".equals(type)) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if ("String".equals(type)) {
            return prefs.getString(key, (String) defaultValue);
        } else if ("Float".equals(type)) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        return null;
    }
}
