/*
 * Starts payments through the WeChat and Alipay SDKs. payWeChat copies a signed order, prepared
 * elsewhere, from JSON into a PayReq and hands it to the shared IWXAPI, whose result arrives
 * outside this class. payAlipay runs Alipay's blocking payV2 on a new thread, then posts a numeric
 * result code back on the UI thread through PayCallback.
 */
package cn.garromex.www0315cn.helper;

import android.app.Activity;

import cn.garromex.www0315cn.CustomApplication;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayHelper extends BaseHelper {

    public interface PayCallback {
        public void onPayResult(int code);
    }


    /**
     * getString throws JSONException if any of the six keys is missing, and then nothing is sent;
     * packageValue is always the fixed "Sign=WXPay".
     */
    public void payWeChat(JSONObject payInfo) throws JSONException {
        String appId = payInfo.getString("appid");
        String partnerId = payInfo.getString("partnerid");
        String nonceStr = payInfo.getString("noncestr");
        String prepayId = payInfo.getString("prepayid");
        String signStr = payInfo.getString("sign");
        String timeStamp = payInfo.getString("timestamp");

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.nonceStr = nonceStr;
        req.prepayId = prepayId;
        req.sign = signStr;
        req.packageValue = "Sign=WXPay";
        req.timeStamp = timeStamp;
        CustomApplication.wxApi.sendReq(req);
    }


    /**
     * activity is needed both to construct PayTask and to post the result back with runOnUiThread.
     */
    public void payAlipay(final Activity activity, final String paymentUrl, final PayCallback callback) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow finishes, which is why this runs on its own
                // thread rather than the caller's.
                Map<String, String> result = alipay.payV2(paymentUrl, true);
                final String resultStatus = result.get("resultStatus");
                // The callback is switched to the UI thread so implementations can update views
                // directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mapping: "9000" gives 0, "4000" or "6002" give 1, "6001" gives 2; any
                        // other status produces no callback at all.
                        if (resultStatus.equals("9000")) {
                            //支付成功
                            callback.onPayResult(0);
                        }
                        if (resultStatus.equals("4000") || resultStatus.equals("6002")) {
                            callback.onPayResult(1);
                        }
                        //用户取消
                        if (resultStatus.equals("6001")) {
                            callback.onPayResult(2);
                        }
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
