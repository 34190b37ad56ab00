/*
 * Gives every helper subclass one shared OkHttpClient, read from CustomApplication when this class
 * is first initialized.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.CustomApplication;

import okhttp3.OkHttpClient;

public class BaseHelper {
    protected static OkHttpClient client = CustomApplication.getHttpClient();
}
