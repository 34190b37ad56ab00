// Stand-in for the Alipay SDK's PayTask. The served SDK (com.alipay.sdk:alipaysdk-android) runs
// under Robolectric but answers every order with 5000 "repeated request"; no payment can be made
// here, so this stand-in answers every order as not paid (4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and showLoading, whereas Alipay's payV2 runs its own payment flow.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未支付");
        return result;
    }
}
