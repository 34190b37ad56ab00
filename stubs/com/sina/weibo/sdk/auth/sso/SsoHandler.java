// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk auth / share, not served): the Weibo app is not here.
// A sign-in is answered at once, as Weibo answers it: a token bundle for this device's local
// identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = "wb_" + (deviceId == null ? "device" : deviceId);
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "token_" + uid);
        values.putString("expires_in", "7776000");
        listener.onComplete(values);
    }

    /**
     * Empty here because authorize has already answered; the SDK completes the sign-in from this
     * activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
