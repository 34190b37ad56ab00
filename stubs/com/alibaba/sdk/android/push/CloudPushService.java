// Stand-in for the Alibaba Cloud push SDK (not served by any registry): the push service's calls
// that the app makes. No push server is reached; each call answers success at once.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void setNotificationSmallIcon(int iconId);

    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback);
}
