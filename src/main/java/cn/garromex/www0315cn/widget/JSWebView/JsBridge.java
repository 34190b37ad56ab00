/*
 * Receives JSON messages from page scripts through postMessage. The "type" field picks an action
 * (dialog, SMS, dial, location updates, payment or a signed check code), and the "detail" object
 * carries its arguments. Replies go back by loading "javascript:" URLs that call a function named
 * by the page. Interface calls arrive off the UI thread, so most replies and the dialog go through
 * a Handler made on the thread that built the view. The check-code flow shares state:
 * handleCheckCode stores the code, shop id and callback name, and a later onScanResult reuses the
 * shop id and callback.
 */
package cn.garromex.www0315cn.widget.JSWebView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garromex.www0315cn.helper.PayHelper;
import cn.garromex.www0315cn.util.HashUtil;
import cn.garromex.www0315cn.util.Logger;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge implements JSWebView.ScanResultCallback {
    /**
     * 使用方法 在H5中调用 window.nativeJS.postMessage(json)
     */
    private JSWebView webView;
    private Context context;
    private Handler handler;
    /**
     * Saved by handleCheckCode and read again by onScanResult; until a checkCode message arrives,
     * these are null.
     */
    private String code;
    private String shopId;
    private String callbackName;
    /**
     * Only one location client exists at a time; startLocation destroys the previous one.
     */
    private AMapLocationClient locationClient;

    public JsBridge(JSWebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
        handler=new Handler();
        webView.setJSWebViewForwardCallback(this);
    }

    /**
     * JS是否是标准消息数据
     */
    private boolean isValidMessage(String message) throws JSONException {
        // Throws JSONException for text that isn't a JSON object; postMessage catches it and
        // prints the trace.
        JSONObject jsonObject = new JSONObject(message);
        return jsonObject.has("type");
    }

    @JavascriptInterface
    public void postMessage(String message) {
        Log.i("JSHandler", "Receive JS message " + message);
        try {
            if (isValidMessage(message)) {
                JSONObject jsonObject = new JSONObject(message);
                // Unknown types are ignored silently; a missing "detail" throws and ends in the
                // catch below.
                String type = jsonObject.get("type").toString();

                if (type.equals("alert")) {
                    showAlert(jsonObject.getJSONObject("detail"));

                } else if (type.equals("sms")) {
                    sendSms(jsonObject.getJSONObject("detail"));

                } else if (type.equals("tel")) {
                    dial(jsonObject.getJSONObject("detail"));
                } else if (type.equals("startLnglat")) {
                    startLocation(jsonObject.getJSONObject("detail"));
                } else if (type.equals("stopLnglat")) {
                    stopLocation();
                } else if (type.equals("pay")) {
                    handlePay(jsonObject.getJSONObject("detail"));
                } else if (type.equals("checkCode")) {
                    handleCheckCode(jsonObject.getJSONObject("detail"));
                }

            } else {
                Log.e("ExampleShop", "receive JS incorrect msg: " + message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code, shopid and callback keys are required, and a missing one throws at that point. An
     * empty code asks the host to start a scan through the reverse callback, and the signed reply
     * then comes through onScanResult. Otherwise the page gets the query code=…&shopid=…&sign=…
     * back at once.
     */
    private void handleCheckCode(JSONObject detail) throws JSONException {
            code=detail.getString("code");
            shopId=detail.getString("shopid");
            callbackName=detail.getString("callback");
        Logger.log("[100]JSHandler.checkCode() "+code+"|"+shopId+"|"+callbackName);
            if (code==null||code.equals("")){
                webView.getJsWebViewReverseCallback().onScanRequested();
            }else {
                String sign=sign(code,shopId);
                final  String query="code="+code+"&shopid="+shopId+"&sign="+sign;
                // Posted so that loadUrl runs on the handler's thread instead of the JavaScript
                // interface thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:"+ callbackName +"('"+ query +"')");
                    }
                });
            }
    }


    @Override
    public void onScanResult(String result) {
        // Replaces the stored code with the scan text; shopId and callbackName still come from the
        // earlier checkCode message.
        code=result;
        final String sign=sign(code,shopId);
        final  String query="code="+code+"&shopid="+shopId+"&sign="+sign;
        Logger.log("[122]JSHandler.scanQRResult() "+ query);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 扫码内容不可信，作为转义后的字符串字面量传入JS
                webView.loadUrl("javascript:"+ callbackName +"("+ JSONObject.quote(query) +")");
            }
        });
    }

    /**
     * Hashes "code=<code>&shopid=<shopId>", joins that with the hash of a fixed constant, and
     * hashes the result again; the page receives this as sign.
     */
    private String sign(String code, String shopId) {
        String message="code="+code+"&shopid="+shopId;
        String sign=HashUtil.hash(HashUtil.hash(message)+HashUtil.hash("SIGN_SALT_PLACEHOLDER"));
        return sign;
    }

    /**
     * Makes a fresh PayHelper per request. payType is matched exactly, so values other than
     * WechatPay and AliPay do nothing. For WeChat, the reply arrives later through the view's
     * notifyWXPayResult and replaces any earlier payment callback; for Alipay, the helper's
     * callback answers directly. Both reply with the numeric result as a quoted string.
     */
    private void handlePay(JSONObject detail) throws JSONException {
        PayHelper payHelper = new PayHelper();
        String payType = detail.getString("payType");
        final String callback = detail.getString("callback");
        if (payType.equals("WechatPay")){
            JSONObject attachInfo = detail.getJSONObject("attachInfo");
            payHelper.payWeChat(attachInfo);
            webView.setWXPayResultCallBack(new JSWebView.WXPayResultCallback() {
                @Override
                public void onResult(int result) {
                    webView.loadUrl("javascript:"+ callback +"('"+ result +"')");
                }
            });
        }
        if (payType.equals("AliPay")){
            String attachInfo = detail.getString("attachInfo") ;
            // The cast requires the bridge's context to be an Activity.
            payHelper.payAlipay((Activity) context,attachInfo, new PayHelper.PayCallback() {
                @Override
                public void onPayResult(int result) {
                    webView.loadUrl("javascript:"+ callback +"('"+ result +"')");
                }
            });
        }
    }

    private void startLocation(JSONObject detail) throws JSONException {
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        // Only coarse location is checked. The request (code 100) is sent, but location start
        // carries on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions((Activity) context,permission,100);
        }
        // interval, justDoOnce and callback are required; a missing one throws before any client
        // is made.
        long interval = detail.getLong("interval");
        boolean justDoOnce = detail.getBoolean("justDoOnce");
        final String callback = detail.getString("callback");
        // A new request replaces the running client, which stops for good first.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(context.getApplicationContext());

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // With justDoOnce true the client reports a single fix; otherwise it repeats every
        // interval milliseconds.
        option.setOnceLocation(justDoOnce);
        if(option.isOnceLocationLatest()){
            option.setOnceLocationLatest(true);
        }
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(interval);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (location!=null){
                            // Error code 0 means success and sends location.toStr(); any error, or
                            // a null location, sends the string 'null' to the callback.
                            if (location.getErrorCode()==0){
                                webView.loadUrl("javascript:"+ callback +"('"+ location.toStr() +"')");
                            } else{
                                webView.loadUrl("javascript:"+ callback +"('"+"null"+"')");
                            }
                        }else {
                            webView.loadUrl("javascript:"+ callback +"('"+"null"+"')");
                        }
                    }
                });

            }
        });
        locationClient.startLocation();
    }

    /**
     * Stops updates but keeps the client, so only the next startLocation destroys it.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Without a tel key the dialer opens with an empty number. NEW_TASK lets the activity start
     * from a context that isn't an Activity.
     */
    private void dial(JSONObject detail) throws JSONException {
        String tel = "tel:";
        if (detail.has("tel")) {
            tel += detail.getString("tel");
        }

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * JS调用发送短信
     */
    private void sendSms(JSONObject detail) throws JSONException {
        String smsto = "smsto:";

        // smsto is optional but sms_body is required; without it getString throws and no intent is
        // sent.
        if (detail.has("smsto")) {
            smsto += detail.getString("smsto");
        }
        Uri smsToUri = Uri.parse(smsto);
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                smsToUri);
        intent.putExtra("sms_body", detail.getString("sms_body"));
        context.startActivity(intent);
    }

    /**
     * JS调用原生弹出对话框
     */
    private void showAlert(final JSONObject detail) throws JSONException {
        // When the page gave a callback, each button calls it with that button's label.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (detail.has("title")) {
            builder.setTitle(detail.getString("title"));
        }
        if (detail.has("message")) {
            builder.setMessage(detail.getString("message"));
        }

        if (detail.has("positive")) {
            builder.setPositiveButton(detail.getString("positive"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (detail.has("callback")) {
                            webView.loadUrl("javascript:" + detail.getString("callback") + "('"
                                    + detail.getString("positive") + "')");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (detail.has("negative")) {
            builder.setNegativeButton(detail.getString("negative"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        if (detail.has("callback")) {
                            webView.loadUrl("javascript:" + detail.getString("callback") + "('"
                                    + detail.getString("negative") + "')");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        // Posted so the dialog is created and shown on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });

    }
}
