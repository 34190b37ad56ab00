/*
 * A WebView with JavaScript enabled that exposes a JsBridge to page scripts as "nativeJS". Links
 * on the current page's host load inside the view, while other links go to an external app through
 * ACTION_VIEW. It also holds three callbacks that connect the bridge to the host: the bridge
 * registers itself as the scan-result callback, and the host supplies the scan-request callback
 * that the bridge fires. Payment results passed to notifyWXPayResult reach the callback the bridge
 * set for the last WeChat payment.
 */
package cn.garromex.www0315cn.widget.JSWebView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JSWebView extends WebView {
    private JsBridge jsBridge;
    private ScanResultCallback forwardCallback;
    private ScanRequestCallback reverseCallback;
    private WXPayResultCallback wxPayCallback;

    public JSWebView(Context context) {
        super(context);
        init();
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //设置JS调用原生的桥梁
    private void init() {
        // Runs from every constructor; the bridge's own constructor reads this view's context and
        // registers itself as the forward callback.
        jsBridge = new JsBridge(this);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);

        setSaveEnabled(true);
        this.addJavascriptInterface(jsBridge, "nativeJS");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the page's own site stays here with the nativeJS bridge; any other opens in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                } else {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returns true in both branches, so the view never loads the URL by its default
                // path.
                return true;
            }
        });
    }

    /**
     * 获取扫码结果回调
     */
    public ScanResultCallback getJsWebViewForwardCallback() {
        return forwardCallback;
    }


    /**
     * 获取JS扫码请求回调
     */
    public ScanRequestCallback getJsWebViewReverseCallback() {
        return reverseCallback;
    }

    /**
     * 设置JS扫码请求回调
     */
    public void setJSWebViewReverseCallback(ScanRequestCallback reverseCallback) {
        this.reverseCallback = reverseCallback;
    }

    /**
     * 设置扫码结果回调
     */
    public void setJSWebViewForwardCallback(ScanResultCallback forwardCallback) {
        this.forwardCallback = forwardCallback;
    }

    public void setWXPayResultCallBack(WXPayResultCallback WXPayResultCallback) {
        this.wxPayCallback = WXPayResultCallback;
    }

    /**
     * Does nothing when no payment callback has been set.
     */
    public void notifyWXPayResult(int result) {
        if (wxPayCallback != null) {
            wxPayCallback.onResult(result);
        }
    }

    /**
     * 前向回调接口
     */
    public interface ScanResultCallback {
        void onScanResult(String result);
    }

    /**
     * 反向回调接口
     */
    public interface ScanRequestCallback {
        void onScanRequested();
    }

    public interface WXPayResultCallback {
        void onResult(int result);
    }
}
