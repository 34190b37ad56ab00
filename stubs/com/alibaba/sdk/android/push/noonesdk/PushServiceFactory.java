// Stand-in for the Alibaba Cloud push SDK (not served by any registry): hands out one local push
// service that keeps the bound account and the do-not-disturb hours and reaches no server.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static LocalPushService service;

    public static void init(Context context) {
        service = new LocalPushService();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    public static class LocalPushService implements CloudPushService {
        public String account;
        public int[] doNotDisturb;

        @Override
        public void setNotificationSmallIcon(int iconId) {
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            // Calls back at once on the calling thread, whereas Alibaba Cloud's register first
            // contacts the push server.
            callback.onSuccess("registered");
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            callback.onSuccess(account);
        }

        @Override
        public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
            doNotDisturb = new int[]{startHour, startMinute, endHour, endMinute};
            callback.onSuccess("");
        }
    }
}
