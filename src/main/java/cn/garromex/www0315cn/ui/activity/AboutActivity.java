package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.JSWebView.JSWebView;

public class AboutActivity extends BaseActivity {
    private IFTextView closeButton;
    private JSWebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page URL comes only from the "url" extra.
        url = getIntent().getStringExtra("url");
        // Views must exist before loadPage and bindListeners, which use webView and closeButton.
        initViews();
        loadPage();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_about);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        webView = (JSWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.text_title);
    }

    private void loadPage() {
        webView.loadUrl(url);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
                                 @Override
                                 public void onReceivedTitle(WebView view, String title) {
                                     super.onReceivedTitle(view, title);
                                     // Titles longer than 15 characters are cut to 15 plus "...".
                                     // A 20-character title shows its first 15 characters, then
                                     // the dots.
                                     if (title.length() > 15) {
                                         title = title.substring(0, 15) + "...";
                                     }
                                     titleView.setText(title);
                                 }

                                 @Override
                                 public void onProgressChanged(WebView view, int newProgress) {
                                     // The bar hides when loading completes. It is shown again as
                                     // soon as a later load reports less than 100.
                                     if (newProgress == 100) {
                                         progressBar.setVisibility(View.INVISIBLE);
                                     } else {
                                         if (View.INVISIBLE == progressBar.getVisibility()) {
                                             progressBar.setVisibility(View.VISIBLE);
                                         }
                                         progressBar.setProgress(newProgress);
                                     }
                                     super.onProgressChanged(view, newProgress);
                                 }

        }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. It leaves the screen only when there is no page to
        // return to.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
