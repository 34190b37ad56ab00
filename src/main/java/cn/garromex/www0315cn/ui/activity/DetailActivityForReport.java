/*
 * Shows one report item as a scrolling page: a list header holds the cover image, the author block
 * and a WebView that renders the item's HTML, and the paged comments follow below it. onCreate
 * first checks that the Item from the intent has a title, a user and a server type. If it does
 * not, it fetches the item through ContentHelper, and only then builds the views and listeners and
 * starts the HTML and first-page comment loads. Refresh, load-more and publish all share the
 * comments list and the page counter. Scrolling fades in the title bar and shifts its button
 * colour, and a JavaScript bridge named YU reports the rendered page height so the WebView can be
 * sized inside the list.
 */
package cn.garromex.www0315cn.ui.activity;

import android.animation.ArgbEvaluator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHCommentAdapter;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.helper.message.InnerImage;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class DetailActivityForReport extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Shown in onStart of the load subscription and dismissed in both onCompleted and onError, so
     * it always closes once the item is resolved.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in the subscriber's onStart, which Rx runs before the OnSubscribe body, so it
     * already exists when an incomplete item must be fetched; loadItemDetail reuses it later.
     */
    private ContentHelper itemLoader;
    /**
     * Starts as the intent extra, is replaced by the fetched copy in onNext and again in
     * loadItemDetail; share, comment calls and the author link read whatever value is current.
     */
    private Item item;
    private CommentHelper commentHelper;
    /**
     * Next comment page for load-more; loadComments resets it to 2 after fetching page 1, and each
     * non-empty load-more page advances it by one.
     */
    private int page;

    /**
     * Backing list handed to the adapter; the child-click listener indexes it directly with the
     * data position.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private BRAVHCommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Parsed in initTitleBar; start and end of the ArgbEvaluator blend applied to the share and
     * close buttons.
     */
    private int colorWhite;
    private int colorOrange;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    // 评论弹窗相关
    private AnimPopupWindow commentPopup;
    /**
     * Found inside the popup layout by initPopup, so it is null until setupViews has run.
     */
    private EditText commentInput;
    /**
     * Author of the comment being replied to, or null for a top-level comment; it decides whether
     * the hint text is prefixed to the published text.
     */
    private User replyUser;

    // rxjava 管理
    private CompositeSubscription subscriptions = new CompositeSubscription();

    // 视图相关
    private LinearLayout rootLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TextView closeText;
    private TextView shareText;
    private ImageView backgroundImage;
    private ImageView statusBarImage;
    private TextView titleInBar;
    private TextView lineText;
    private RelativeLayout titleBar;
    private RelativeLayout titleBarWithStatus;
    private TextView replyText;
    private RelativeLayout bottomBar;
    private RecyclerView recyclerView;

    /**
     * Header views are looked up in createHeader from the inflated header, not from the activity
     * layout.
     */
    private ImageView topImage;
    private TextView titleInImage;
    private TextView upCountText;
    private TextView commentCountText;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView signText;
    private LinearLayout headLayout;
    private WebView contentWebView;
    private LinearLayout contentLayout;


    private TextView selectBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取数据
        item = (Item) getIntent().getSerializableExtra("item");

        // Emits the intent item at once when isItemValid passes; otherwise it makes one fetch
        // whose single item or error ends the stream.
        Subscription sub = Observable.create(new Observable.OnSubscribe<Item>() {
            @Override
            public void call(final Subscriber<? super Item> subscriber) {
                // itemLoader is non-null here because the subscriber's onStart has already run.
                if (isItemValid(item)) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    itemLoader.getReportItem(item, new ContentHelper.ContentCallback() {
                        @Override
                        public void onItem(Item i) {
                            subscriber.onNext(i);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String error) {
                            subscriber.onError(new Throwable(error));
                        }
                    });
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // Runs before the OnSubscribe body, which is why itemLoader and the dialog are
                    // created here rather than after subscribing.
                    @Override
                    public void onStart() {
                        itemLoader = new ContentHelper();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在加载");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    // Views are inflated only after item is final, because setupViews reads its
                    // title, counts, photos and user.
                    @Override
                    public void onCompleted() {
                        bindViews();
                        setupViews();
                        bindListeners();
                        progressDialog.dismiss();
                    }

                    // A failed fetch closes the screen without showing any layout.
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        showToast("加载失败");
                        finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Stores the resolved item before onCompleted builds the views from it.
                        updateItem((Item) o);
                    }

                    private void updateItem(Item i) {
                        item = i;
                    }
                });

        // Kept so onDestroy can unsubscribe while a fetch is still pending.
        subscriptions.add(sub);
    }

    /**
     * Null and empty strings both fail through TextUtils.isEmpty; for example, an item with a
     * title and user but an empty server type returns false and forces a fetch.
     */
    private boolean isItemValid(Item item) {
        if (TextUtils.isEmpty(item.getTitle())) {
            return false;
        }
        if (item.getUser() == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getItemTypeInServer())) {
            return false;
        }
        return true;
    }

    /**
     * The layout is set here instead of in onCreate, so nothing but the dialog shows until the
     * item is resolved.
     */
    private void bindViews() {
        setContentView(R.layout.activity_detail_report);
        lineText = (TextView) findViewById(R.id.text_line);
        shareText = (TextView) findViewById(R.id.text_if_share);
        closeText = (TextView) findViewById(R.id.text_if_close);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        backgroundImage = (ImageView) findViewById(R.id.image_background);
        statusBarImage = (ImageView) findViewById(R.id.image_status_bar);
        titleInBar = (TextView) findViewById(R.id.text_title_in_bar);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        titleBarWithStatus = (RelativeLayout) findViewById(R.id.layout_title_bar_with_status);
        replyText = (TextView) findViewById(R.id.edit_reply);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    /**
     * Order matters: createHeader assigns topImage, titleInImage and the other header views that
     * are filled below. commentHelper must exist before loadComments. initPopup must run before
     * any listener can show the popup.
     */
    private void setupViews() {
        commentHelper = new CommentHelper();
        View header = createHeader();
        layoutManager = new LinearLayoutManager(context);
        commentAdapter = new BRAVHCommentAdapter(R.layout.item_detail_comment, comments);
        commentAdapter.setOnLoadMoreListener(this);
        commentAdapter.setLoadMoreView(new LoadMoreFooter());
        // Keeps the header visible while the comment list is empty, so the item content shows
        // alongside the no-comment view.
        commentAdapter.setHeaderAndEmpty(true);
        LinearLayout linearLayout = new LinearLayout(context);
        commentAdapter
                .setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_detail_no_comment, linearLayout, false));
        // The header takes adapter position 0, so the scroll listener finds it with
        // findViewByPosition(0) and comment rows sit getHeaderLayoutCount() positions later.
        commentAdapter.addHeaderView(header);

        // swiperefresh
        swipeRefresh
                .setProgressViewEndTarget(false, DisplayUtil.dpToPx(context, 42 * 3));
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // recyclerview
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);


        // item数据

        titleInImage.setText(item.getTitle());
        // Appending "" turns the numeric counts into text for setText.
        upCountText.setText(item.getUpCount() + "");
        commentCountText.setText(item.getCommentCount() + "");

        // The cover is the first photo in the list; a failed load shows image_break instead.
        Glide.with(context).load(item.getPhotoList().get(0)).error(R.drawable.image_break).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(topImage);

        // Without a user the author block keeps its layout defaults and gets no click handler.
        if (item.getUser() != null) {
            Glide.with(context).load(item.getUser().getAvatar()).error(R.drawable.image_break)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(headImage);
            nicknameText.setText(item.getUser().getNickname());
            signText.setText(item.getUser().getSignature());
            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    // The extra key is "User", the same key the comment avatar click uses.
                    intent.putExtra("User", item.getUser());
                    startActivity(intent);
                }
            });
        }

        initTitleBar();

        initPopup();

        // 加载详情
        loadItemDetail();
        // 加载评论数据
        loadComments();
    }

    /**
     * 初始化 title bar
     */
    private void initTitleBar() {
        colorWhite = Color.parseColor("#ffffff");
        colorOrange = Color.parseColor("#ff5722");
        // 传入item获取初始数据
        titleInBar.setText(item.getTitle());
        // The bar line, title and background start transparent and are faded in by the scroll
        // listener.
        lineText.setAlpha(0);
        titleInBar.setAlpha(0);
        backgroundImage.setAlpha(0);
    }


    private void bindListeners() {
        swipeRefresh.setOnRefreshListener(this);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ShareActivity.class);
                i.putExtra("item", item);
                startActivity(i);
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing replyUser makes the next publish a top-level comment that sends the raw
                // input text.
                replyUser = null;
                commentInput.setHint("发表你的评论吧...");
                commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs only while the header is attached; once it scrolls off, the bar keeps its
                // last alpha and colour.
                View view = layoutManager.findViewByPosition(0);
                if (view != null) {
                    ImageView image = (ImageView) view.findViewById(R.id.image_top);
                    // 按滚动距离计算标题栏渐变比例，颜色渐变比例不超过 1
                    float alpha = 1f * getScollYDistance() / (image.getHeight() - titleBarWithStatus.getHeight());
                    float fraction = alpha > 1 ? 1 : alpha;

                    int color = (int) colorEvaluator.evaluate(fraction, colorWhite, colorOrange);
                    shareText.setTextColor(color);
                    closeText.setTextColor(color);

                    lineText.setAlpha(alpha);
                    backgroundImage.setAlpha(alpha);
                    titleInBar.setAlpha(alpha);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the data position, so it indexes comments directly, while
                // notifyItemChanged further down adds the header count to reach the adapter
                // position.
                Comment comment = comments.get(position);
                switch (view.getId()) {
                    case R.id.image_head: {
                        User user = comments.get(position).getUser();
                        Intent intent = new Intent();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    }
                    case R.id.layout_up:
                        // The count and flag change locally right away without waiting for the
                        // callback; a failure only shows a toast.
                        if (!comment.isHasUp()) {
                            commentHelper.commentUp(comment, new CommentHelper.CommentUpListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(String error) {
                                    showToast("网络错误:" + error);
                                }
                            });

                            comment.setUps(comment.getUps() + 1);
                            comment.setHasUp(true);
                            commentAdapter.notifyItemChanged(commentAdapter.getHeaderLayoutCount() + position);
                        }

                        break;
                    case R.id.layout_comment:
                        replyUser = comment.getUser();
                        // This hint later becomes the prefix of the published text when replying.
                        commentInput.setHint("回复 @" + replyUser.getNickname() + "：");
                        // Moves the cursor to the end of any draft already typed.
                        Selection.setSelection(commentInput.getText(), commentInput.getText().length());
                        commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.text_delete:
                        commentHelper.removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(String error) {
                                showToast("网络错误:" + error);
                            }
                        });
                        // The row is removed locally right away; the network result only matters
                        // for a toast on error.
                        commentAdapter.remove(position);
                        break;
                }
            }
        });

    }

    /**
     * 刷新加载评论
     */
    @Override
    public void onRefresh() {
        // Reloads page 1, replacing the whole list and resetting page.
        swipeRefresh.setRefreshing(true);
        loadComments();
    }

    /**
     * 评论加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Requests the page number kept in page; an empty result calls loadMoreEnd so the footer
        // stops asking for more.
        commentHelper.getCommentList(item, page, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> list) {
                // Adapter and swipe updates are posted to the main thread because the callback
                // thread is decided by CommentHelper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            commentAdapter.loadMoreEnd();
                            swipeRefresh.setRefreshing(false);
                        } else {
                            // page advances only on a non-empty result, so after an error the same
                            // page number is asked for again.
                            page++;
                            commentAdapter.addData(list);
                            commentAdapter.loadMoreComplete();
                            swipeRefresh.setRefreshing(false);
                        }

                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.loadMoreFail();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    // 生成Popup
    private void initPopup() {
        // Builds the comment popup once; both the bottom bar and the reply action reuse it by
        // showing it at the bottom of rootLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        commentPopup = new AnimPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentPopup.setWindow(getWindow());
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal clears the draft, whether it followed cancel, a successful send
                // or a failure.
                commentInput.setText("");
            }
        });

        commentInput = (EditText) view.findViewById(R.id.edit_content);
        // Despite its name, this view is the cancel button and only closes the popup.
        TextView postText = (TextView) view.findViewById(R.id.text_cancel);
        postText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopup.dismiss();
            }
        });

        // 点击发送事件
        TextView publishText = (TextView) view.findViewById(R.id.text_publish);
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user nothing is sent and the popup stays open with its text.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    String inputText;
                    if (replyUser == null) {
                        inputText = commentInput.getText().toString();
                    } else {
                        // For example, replying to a user with nickname x with the text ok
                        // publishes "回复 @x：ok".
                        inputText = commentInput.getHint().toString() + commentInput.getText().toString();
                    }
                    commentHelper.publishItemComment(item, replyUser, inputText, new CommentHelper.OnPublishCommentListener() {
                        @Override
                        public void onSuccess() {
                            // Reloads page 1 and then scrolls to position 1, the first comment
                            // just below the header.
                            loadComments();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutManager.scrollToPosition(1);
                                    commentPopup.dismiss();
                                    showToast("评论成功");
                                }
                            });

                        }

                        @Override
                        public void onError(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentPopup.dismiss();
                                    showToast("失败");
                                }
                            });
                        }
                    });

                    // 置空回复User
                    replyUser = null;
                }
            }
        });
    }

    /**
     * 加载评论数据
     */
    private void loadComments() {
        // Always fetches page 1 and, on success, replaces the list, which is why page is reset to
        // 2 for the next load-more.
        commentHelper.getCommentList(item, 1, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same comments list is refilled and passed back to setNewData, so the
                        // adapter and the click listener keep sharing one list.
                        comments.clear();
                        comments.addAll(list);
                        commentAdapter.setNewData(comments);
                        swipeRefresh.setRefreshing(false);
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first page reuses the load-more failure footer and stops the
                        // refresh spinner.
                        commentAdapter.loadMoreFail();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * 创建头部
     */
    private View createHeader() {
        // Inflated without a parent because the adapter adds it as a header view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_report_shop, null);

        // 内容部分
        topImage = (ImageView) view.findViewById(R.id.image_top);
        titleInImage = (TextView) view.findViewById(R.id.text_title_in_image);
        upCountText = (TextView) view.findViewById(R.id.text_up);
        commentCountText = (TextView) view.findViewById(R.id.text_comment);
        headImage = (ImageView) view.findViewById(R.id.image_head);
        nicknameText = (TextView) view.findViewById(R.id.text_nickname);
        signText = (TextView) view.findViewById(R.id.text_sign);
        headLayout = (LinearLayout) view.findViewById(R.id.layout_head);
        contentWebView = (WebView) view.findViewById(R.id.webview);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_item_content);
        selectBar = (TextView) view.findViewById(R.id.text_select_bar);

        // 设置WebView属性，能够执行Javascript脚本
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the asset scripts and for the height callback run in
        // onPageFinished.
        contentWebView.setSaveEnabled(true);
        // 把当前类映射到js的YU对象中
        contentWebView.addJavascriptInterface(this, "YU");

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link in the post opens in the browser, away from the YU bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, this script passes document.body.scrollHeight to
                // getContentHeight through the YU bridge.
                contentWebView.loadUrl("javascript:YU.getContentHeight(document.body.scrollHeight);");
                super.onPageFinished(view, url);
            }
        });
        return view;
    }

    /**
     * 加载详情页
     */
    private void loadItemDetail() {
        // Fetches the report item again even when the intent item was valid; on success it
        // replaces item and renders its HTML, and on error nothing is done, so the WebView stays
        // blank while comments still load.
        itemLoader.getReportItem(item, new ContentHelper.ContentCallback() {
            @Override
            public void onItem(Item i) {
                item = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The assets base URL gives the page the same origin as the asset paths
                        // built in buildHtml.
                        contentWebView.loadDataWithBaseURL("file:///android_asset/", buildHtml(item), "text/html", "UTF-8", "");
                    }
                });
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    /**
     * Called by the page script on a WebView thread, so the layout change is posted to the UI
     * thread. The height in CSS pixels, plus 10, is scaled by the display density; for example,
     * 800 at density 2.0 gives 1620 px.
     */
    @JavascriptInterface
    public void getContentHeight(final String h) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (h != null) {
                    int height = Integer.parseInt(h);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) ((height + 10) * getResources().getDisplayMetrics().density));

                    contentWebView.setLayoutParams(layoutParams);
                }
            }
        });

    }

    //帖子模板
    private String buildHtml(Item item) {
        // Replaces each <!--IMG#i--> placeholder with a lazy-loaded image scaled to the screen
        // width minus 48 px, converted by pxToDp. For example, if that width converts to 344 and
        // an image's size is 688 by 400, f is 0.5, giving width 344 and height 200.
        int screen_width = DisplayUtil.getScreenWidth(this);
        List<InnerImage> image_list = item.getContentImageList();
        for (int i = 0; image_list != null && i < image_list.size(); i++) {
            InnerImage image = image_list.get(i);
            float f = DisplayUtil.pxToDp(this, screen_width - 48) / image.getImageSize()[0];
            int w = (int) DisplayUtil.pxToDp(this, screen_width - 48);
            int h = (int) (f * image.getImageSize()[1]);

            // data-original holds the real source; the jQuery lazyload plugin in the assets swaps
            // it in when the image is scrolled into view.
            String newImg = "<p><img class=\"lazy\" width=" + w + " height=" + h + " data-original=\"" + image.getSrc() + "\" /></p>";
            // Writes the expanded HTML back into the item's own content, not a copy.
            item.setContent(item.getContent().replace("<!--IMG#" + i + "-->", newImg));
        }

        String basePath = "file:///android_asset/";

        // The max-width rule caps images and tables at the same converted content width used for
        // the placeholders.
        String format = "<html><head>" +
                "<meta content=\"telephone=no\" name=\"format-detection\" />" +
                "<link href=\"" + basePath + "common.css" + "\" rel=\"stylesheet\" type=\"text/css\" />" +
                "<style>img,table{max-width:" + DisplayUtil.pxToDp(this, screen_width - 48) + "px !important;}</style>" +
                "<script src=\"" + basePath + "jquery.min.js\"></script>" +
                "<script src=\"" + basePath + "jquery.lazyload.min.js\"></script>" +
                "<script src=\"" + basePath + "common.js\"></script>" +
                "</head><body><div>" + item.getContent() + "</div></body></html>";

        Logger.log("[489]" + "DetailActivityForReport.getHtml() " + format);
        return format;
    }

    /**
     * Estimates scroll offset as position times the first visible row's height, minus that row's
     * top. For example, with position 0 and a top of -120 it returns 120.
     */
    public int getScollYDistance() {
        LinearLayoutManager layoutManager = this.layoutManager;
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the initial item load so its callbacks no longer reach this finished
        // activity.
        super.onDestroy();
        // 取消订阅
        subscriptions.clear();
    }
}
