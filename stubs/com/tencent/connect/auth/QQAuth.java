// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served): the QQ app is not here.
// A login is answered at once through the listener, as QQ answers it: the openid and an access
// token of this device's local identity.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {

    /**
     * The app id and context are unused, and each call makes a new instance.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openid = "qq_" + (deviceId == null ? "device" : deviceId);
        try {
            listener.onComplete(new JSONObject()
                    .put("ret", 0)
                    .put("openid", openid)
                    .put("access_token", "token_" + openid)
                    .put("expires_in", 7776000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }
}
