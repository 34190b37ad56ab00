// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk auth / share, not served): the Weibo app is not here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * All four arguments are dropped here, whereas the SDK class keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
