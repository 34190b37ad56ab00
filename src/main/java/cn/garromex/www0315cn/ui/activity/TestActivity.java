/*
 * Hosts a JSWebView page under a title bar and bridges it to native features. The page's title
 * fills the title bar. A scan request from the page opens a QR capture screen, and the scanned
 * text is sent back to the page. Payment outcome events are relayed to the page as numeric codes.
 * The back key steps through the web history before it leaves the screen.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.JSWebView.JSWebView;

import io.github.xudaojie.qrcodelib.CaptureActivity;

public class TestActivity extends BaseActivity {

    private TextView titleView;
    private IFTextView closeView;
    private RelativeLayout titleBar;
    private JSWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initWebView();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_test);
        titleView = (TextView) findViewById(R.id.text_title);
        closeView = (IFTextView) findViewById(R.id.text_if_close);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        webView = (JSWebView) findViewById(R.id.webview);
    }

    private void initWebView() {
        webView.loadUrl("http://app.example/userShop.html?userid=10000000");
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                int max = 10;
                // Titles longer than ten characters are cut to their first ten with no ellipsis.
                // For example, a 14-character title shows only characters 0 to 9.
                String text = (s.length() > max) ? s.substring(0, max) : s;
                titleView.setText(text);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    private void initListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setJSWebViewReverseCallback(new JSWebView.ScanRequestCallback() {
            @Override
            public void onScanRequested() {
                Intent intent = new Intent(context, CaptureActivity.class);
                // Request code 1 ties the scan result to the check in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a null Intent send nothing back to the page.
        // The scanned text is read from the "result" extra.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            String id = data.getStringExtra("result");
            webView.getJsWebViewForwardCallback().onScanResult(id);
        }
    }

    @Override
    protected String[] getObserverKeys() {
        // Names the three payment outcome event keys that onObserved turns into codes.
        return new String[]{
                "type_wechat_pay_succeed",
                "type_wechat_pay_failure",
                "type_wechat_pay_cancel"
        };
    }

    @Override
    protected void onObserved(String e) {
        super.onObserved(e);
        // Outcomes map to codes for the page: succeed 0, failure 1, cancel 2. Each key is checked
        // on its own, and any other key does nothing here beyond the base handling.
        if (e.equals("type_wechat_pay_succeed")) {
            webView.notifyWXPayResult(0);
        }
        if (e.equals("type_wechat_pay_failure")) {
            webView.notifyWXPayResult(1);
        }
        if (e.equals("type_wechat_pay_cancel")) {
            webView.notifyWXPayResult(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps one page back in web history while there is one. Only on the first page does
        // it fall through to the default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
