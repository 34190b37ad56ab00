/*
 * Shows an item's page in a WebView. It first makes sure the Item is complete, fetching it through
 * ContentHelper.getItemContent behind a progress dialog when needed. It then inflates the layout,
 * loads the item's redirect URL and makes the close view finish the activity. A chrome client
 * mirrors the page title and loading progress into the title text and the progress bar.
 */
package cn.garromex.www0315cn.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.JSWebView.JSWebView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 详情页，使用WebView加载页面。
 */

public class DetailActivityForWebView extends BaseActivity {
    private IFTextView titleLabel;
    private TextView titleText;
    private RelativeLayout titleBar, webViewContainer, rootLayout;
    private JSWebView webView;
    private ProgressBar progressBar;

    private Item item;
    private ContentHelper itemRepository;

    // 防止RxJava内存泄漏。
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The passed item may lack fields; isItemComplete decides whether to fetch them.
        item = (Item) getIntent().getSerializableExtra("item");

        // 如果不够完整，启用网络服务抓取其他字段。
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Item>() {
            @Override
            public void call(Subscriber<? super Item> subscriber) {
                subscribeItem(subscriber);
            }

            // Emits the item unchanged when complete; otherwise it forwards the fetched item, or
            // wraps the error text in a Throwable for onError.
            public void subscribeItem(final Subscriber<? super Item> subscriber) {
                if (isItemComplete(item)) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    itemRepository.getItemContent(item, new ContentHelper.ContentCallback() {
                        @Override
                        public void onItem(Item item) {
                            subscriber.onNext(item);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String errorText) {
                            subscriber.onError(new Throwable(errorText));
                        }
                    });
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Item>() {
            @Override
            public void onNext(Item item) {
                setItem(item);
            }

            // Runs before the OnSubscribe, so itemRepository exists by the time subscribeItem may
            // need it.
            @Override
            public void onStart() {
                itemRepository = new ContentHelper();

                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage("正在加载");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }

            @Override
            public void onCompleted() {
                // initViews must come first, because loadPageWithClient and setupListeners use the
                // views it finds.
                initViews();
                loadPageWithClient();
                setupListeners();

                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                showToast("加载失败");

                // A failed fetch closes the page.
                finish();
            }

            public void setItem(Item item) {
                DetailActivityForWebView.this.item = item;
            }
        });

        // Held so onDestroy can unsubscribe a pending fetch.
        subscriptions.add(subscription);
    }

    /**
     * 根据条目是否有标题，用户信息，栏目信息，判断该条目是否不完整。
     *
     * @param item 条目对象。
     * @return 是否完整。
     */
    private boolean isItemComplete(Item item) {
        // An item that already carries its page, such as the launch cover's, needs nothing more.
        return !TextUtils.isEmpty(item.getRedirectUrl()) || !(TextUtils.isEmpty(item.getTitle())
                || item.getUser() == null
                || TextUtils.isEmpty(item.getItemTypeInServer()));
    }

    private void initViews() {
        setContentView(R.layout.activity_detail_webview);

        titleLabel = (IFTextView) findViewById(R.id.text_if_close);
        titleText = (TextView) findViewById(R.id.text_title);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        webView = (JSWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webViewContainer = (RelativeLayout) findViewById(R.id.layout_webview);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
    }

    private void loadPageWithClient() {

        // Loads the resolved item's redirect URL, which isItemComplete treats as enough on its
        // own.
        webView.loadUrl(item.getRedirectUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // 标题过长时截断。
                if (title.length() > 15) {
                    // A 20-character title becomes its first 15 characters plus ..., 18 characters
                    // in all.
                    title = title.substring(0, 15) + "...";
                }
                titleText.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again as soon as a later progress value below
                // 100 arrives, for example when a link is followed.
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
        });
    }

    private void setupListeners() {
        titleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        subscriptions.clear();
    }
}
