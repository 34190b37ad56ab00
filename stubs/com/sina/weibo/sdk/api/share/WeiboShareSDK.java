// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk auth / share, not served): the Weibo app is not here.
// A share request is answered at once, as Weibo answers it: the sending activity is started
// again with action ACTION_SDK_REQ_ACTIVITY and the answer (errCode 0, sent) in its extras, which
// handleWeiboResponse hands to the response handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    /**
     * The context and app key are ignored here, and registerApp answers true with no Weibo app to
     * register with.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                // Only the transaction is read from the request; the message is never checked or
                // delivered anywhere.
                activity.startActivity(new Intent(activity, activity.getClass())
                        .setAction(ACTION_SDK_REQ_ACTIVITY)
                        .putExtra(EXTRA_ERRCODE, 0)
                        .putExtra(EXTRA_TRANSACTION, request.transaction));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
