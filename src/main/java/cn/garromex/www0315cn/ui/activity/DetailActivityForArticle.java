/*
 * Shows one article: the header holds the author, the title, the time, an HTML body in a WebView,
 * and like and comment counts, and a paged, pull-to-refresh comment list sits under it. In
 * onCreate a one-shot Observable yields a complete Item, either the one in the Intent or one
 * fetched through ContentHelper. Only after it completes are initViews, initData and initListeners
 * called in that order, so every view field is null until then. initData fetches the article body
 * and page 1 of the comments. Paging state lives in page and the shared comments list. replyUser
 * decides whether the comment popup posts a plain comment or a reply.
 */
package cn.garromex.www0315cn.ui.activity;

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
import android.view.MotionEvent;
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
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.helper.message.InnerImage;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;
import cn.garromex.www0315cn.widget.transform.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as its own refresh listener for the SwipeRefreshLayout and its own load-more listener for
 * the comment adapter, and registers itself as the "YU" JavaScript bridge so the page can report
 * its height.
 */
public class DetailActivityForArticle extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    //根布局
    private RelativeLayout rootLayout;

    //标题栏相关
    private RelativeLayout titleBar;
    private IFTextView closeIcon;
    private IFTextView shareIcon;

    //评论列表相关
    private RecyclerView recyclerView;
    /**
     * The comment list handed to the adapter, both at construction and in loadComments'
     * setNewData, so positions from click callbacks index into it.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private BRAVHCommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    //底部bar相关
    private RelativeLayout bottomBar;
    private TextView editReply;

    //头部部分——帖子内容
    private ImageView headImage;
    private TextView nicknameText;
    private TextView signText;
    private IFTextView followText;
    private TextView titleText;
    private TextView timeText;
    private IFTextView moreText;
    private WebView webView;

    //头部部分——评论和赞
    private IFTextView commentIcon;
    private TextView commentCountText;
    private LinearLayout headCommentLayout;
    private IFTextView upIcon;
    private TextView upCountText;
    private LinearLayout headUpLayout;
    private LinearLayout itemContentLayout;

    //评论Pop相关
    private AnimPopupWindow commentPopup;
    private EditText commentInput;

    private TextView selectBar;

    //工具
    private ContentHelper itemHelper;
    private CommentHelper commentHelper;
    private UserApi userHelper;
    private FollowDao userDao;
    private ProgressDialog progressDialog;
    //页码
    private int page = 1;

    /**
     * The article being shown. It is replaced in onNext and again in loadItemDetail's callback,
     * and is read by share, follow, comment paging and publishing.
     */
    private Item item;
    /**
     * Null means the popup posts a top-level comment. Otherwise it holds the author of the comment
     * being replied to, set by tapping a comment's reply area.
     */
    private User replyUser;

    /**
     * Holds the loading subscription so onDestroy can drop it. If the activity closes mid-load,
     * onCompleted then never builds views on a dead screen.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (Item) getIntent().getSerializableExtra("item");
        // subscribe() runs the Subscriber's onStart before this call body, so itemHelper and the
        // progress dialog already exist when getItemDetail is used here. Both scheduler hops
        // target the main thread, so call and the callbacks all run there.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Item>() {
            @Override
            public void call(Subscriber<? super Item> subscriber) {
                if (isItemComplete(item)) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    itemHelper.getItemDetail(item, new ContentHelper.ContentCallback() {
                        @Override
                        public void onItem(Item item) {
                            subscriber.onNext(item);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            subscriber.onError(new Throwable(errorMessage));
                        }
                    });
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Item>() {
                    // Creates the ContentHelper that call() needs. Moving this out of onStart
                    // would leave itemHelper null for incomplete items.
                    @Override
                    public void onStart() {
                        itemHelper = new ContentHelper();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在加载");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    // All view setup is deferred to here, so it happens once and only after item
                    // holds a usable value. initData dereferences item.getUser() and fails if it
                    // is null.
                    @Override
                    public void onCompleted() {
                        initViews();
                        initData();
                        initListeners();
                        progressDialog.dismiss();
                    }

                    // A failed fetch closes the screen, since without an item there is nothing to
                    // bind.
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        showToast("加载失败");
                        finish();
                    }

                    // Stores the delivered item on the activity's field; the anonymous
                    // Subscriber's own item parameter would otherwise shadow it.
                    @Override
                    public void onNext(Item item) {
                        setItem(item);
                    }

                    private void setItem(Item item) {
                        DetailActivityForArticle.this.item = item;
                    }
                });
        subscriptions.add(subscription);
    }

    //已有标题、用户和类型时无需再请求详情
    private boolean isItemComplete(Item item) {
        // All three must be present. For example, an Item carrying only an id and a title still
        // triggers a fetch because its user is null.
        return !TextUtils.isEmpty(item.getTitle()) && item.getUser() != null && !TextUtils.isEmpty(item.getItemTypeInServer());
    }

    private void initViews() {
        // Inflates the outer layout; the article header views are looked up separately in
        // createHeaderView, which initData calls.
        setContentView(R.layout.activity_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        editReply = (TextView) findViewById(R.id.edit_reply);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);

        closeIcon = (IFTextView) findViewById(R.id.text_if_close);
        shareIcon = (IFTextView) findViewById(R.id.text_if_share);
    }

    private void initData() {
        swipeRefresh.setVisibility(View.VISIBLE);
        userDao = new FollowDao(CustomApplication.getDatabase());
        commentHelper = new CommentHelper();
        userHelper = new UserApi();
        // The returned value is ignored; only any side effect on item can matter here.
        item.getItemTypeWithInt();
        // Must run before the count and follow texts are set below, because createHeaderView is
        // what assigns upCountText, commentCountText and followText.
        View header = createHeaderView();

        layoutManager = new LinearLayoutManager(context);
        commentAdapter = new BRAVHCommentAdapter(R.layout.item_detail_comment, comments);
        commentAdapter.setOnLoadMoreListener(this);
        commentAdapter.setLoadMoreView(new LoadMoreFooter());
        // Shows the header even while the list is empty, so the article stays visible above the
        // no-comment view.
        commentAdapter.setHeaderAndEmpty(true);
        commentAdapter.setEmptyView(LayoutInflater.from(context)
                .inflate(R.layout.item_detail_no_comment, new LinearLayout(context), false));
        commentAdapter.addHeaderView(header);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Counts come from the item as it arrived and are not updated when loadItemDetail later
        // replaces item.
        upCountText.setText(item.getUpCount() + "人喜欢");
        commentCountText.setText(item.getCommentCount() + "人评论");

        // The follow button starts from the user's follow flag; the touch listener flips both the
        // flag and this styling.
        if (item.getUser().isFollow()) {
            followText.setText(context.getResources().getString(R.string.text_if_has_followed));
            followText.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
            followText.setText(context.getResources().getString(R.string.text_if_follow));
            followText.setTextColor(Color.parseColor("#ea7852"));
        }
        // The popup must exist before loadComments and the listeners, because the click handlers
        // read commentInput and commentPopup.
        initCommentPopup();
        // Fetches the full detail again, even when isItemComplete was already true, because the
        // body HTML is only rendered from that callback.
        loadItemDetail();
        loadComments();
    }

    private void initListeners() {
        swipeRefresh.setOnRefreshListener(this);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing replyUser turns the popup into a top-level comment box, undoing any
                // earlier tap on a comment's reply area.
                replyUser = null;
                commentInput.setHint("发表你的评论吧...");
                commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });

        // Acts only on ACTION_UP and returns true, so the view consumes the whole gesture and no
        // click listener on followText would fire.
        followText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final User user = item.getUser();
                    if (user.isFollow()) {
                        // The UI flips at once, below, without waiting for the request. The local
                        // follow table and the "type_follow_changed" broadcast are updated only in
                        // onSuccess.
                        userHelper.unfollow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                            @Override
                            public void onSuccess() {
                                showToast("取消关注");
                                userDao.remove(user);
                                EventSubject.getInstance().notifyObservers("type_follow_changed");
                            }

                            @Override
                            public void onError(String string) {

                            }
                        });
                        // Toggling the flag first means a second tap sends the opposite request,
                        // even if the first one has not answered yet.
                        user.setFollow(false);
                        followText.setText(context.getResources().getString(R.string.text_if_follow));
                        followText.setTextColor(Color.parseColor("#ea7852"));
                    } else {
                        userHelper.follow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                            @Override
                            public void onSuccess() {
                                showToast("关注成功");
                                userDao.add(user);
                                EventSubject.getInstance().notifyObservers("type_follow_changed");
                            }

                            @Override
                            public void onError(String string) {

                            }
                        });
                        user.setFollow(true);
                        followText.setText(context.getResources().getString(R.string.text_if_has_followed));
                        followText.setTextColor(Color.parseColor("#9f9f9f"));
                    }
                }
                return true;

            }
        });

        // One listener routes taps on child views of a comment row by view id; position is the
        // index into comments.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final Comment comment = comments.get(position);
                switch (view.getId()) {
                    case R.id.image_head: {
                        User user = comments.get(position).getUser();
                        Intent intent = new Intent();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    }
                    case R.id.layout_up: {
                        // A comment can be liked only once from here; hasUp blocks repeat taps
                        // before the server answers.
                        if (!comment.isHasUp()) {
                            commentHelper.commentUp(comment, new CommentHelper.CommentUpListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String string) {
                                    showToast("网络错误:" + string);
                                }
                            });
                            // Optimistic update: the count and flag change locally no matter what
                            // the server returns, and only a toast reports an error.
                            comment.setUps(comment.getUps() + 1);
                            comment.setHasUp(true);
                            // Adapter positions count the header rows, so the header count is
                            // added. For example, with one header, data position 0 is adapter row
                            // 1.
                            commentAdapter.notifyItemChanged(commentAdapter.getHeaderLayoutCount() + position);
                        }
                        break;
                    }
                    case R.id.layout_comment: {
                        // Remembers the target. The hint becomes the reply prefix that the publish
                        // button puts in front of the typed text.
                        replyUser = comment.getUser();
                        commentInput.setHint("回复 @" + replyUser.getNickname() + "：");
                        // Moves the cursor to the end of any text already in the box before the
                        // popup opens.
                        Selection.setSelection(commentInput.getText(), commentInput.getText().length());
                        commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                        break;
                    }
                    case R.id.text_delete: {
                        // The row is removed right away, below, without waiting for the server. A
                        // failed delete only shows a toast, and the row stays gone.
                        commentHelper.removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(String string) {
                                showToast("网络错误:" + string);
                            }
                        });
                        commentAdapter.remove(position);
                        break;
                    }
                }
            }

        });
    }

    @Override
    public void onRefresh() {
        // Refreshing reloads page 1 and resets page to 2 in loadComments' callback.
        swipeRefresh.setRefreshing(true);
        loadComments();
    }

    @Override
    public void onLoadMoreRequested() {
        // page is the next page to fetch. After loadComments it is 2, and each non-empty result
        // moves it up by one.
        commentHelper.getCommentList(item, page, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> comments) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page ends paging: the footer switches to its end state and no
                        // further load-more calls are made.
                        if (comments.size() == 0) {
                            commentAdapter.loadMoreEnd();
                            swipeRefresh.setRefreshing(false);
                        } else {
                            // page only advances when data came back, so a failed request retries
                            // the same page.
                            page++;
                            commentAdapter.addData(comments);
                            commentAdapter.loadMoreComplete();
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String string) {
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

    private View createHeaderView() {
        // Inflated without a parent, so the header's layout params are set by hand at the end of
        // this method.
        LinearLayout headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_detail_article, null);
        headImage = (ImageView) headView.findViewById(R.id.image_head);
        nicknameText = (TextView) headView.findViewById(R.id.text_nickname);
        signText = (TextView) headView.findViewById(R.id.text_sign);
        followText = (IFTextView) headView.findViewById(R.id.text_if_follow);

        titleText = (TextView) headView.findViewById(R.id.text_title);
        timeText = (TextView) headView.findViewById(R.id.text_time);
        moreText = (IFTextView) headView.findViewById(R.id.text_if_more);

        commentIcon = (IFTextView) headView.findViewById(R.id.text_if_comment);
        commentCountText = (TextView) headView.findViewById(R.id.text_comment);
        headCommentLayout = (LinearLayout) headView.findViewById(R.id.layout_head_comment);

        upIcon = (IFTextView) headView.findViewById(R.id.text_if_up);
        upCountText = (TextView) headView.findViewById(R.id.text_up);
        headUpLayout = (LinearLayout) headView.findViewById(R.id.layout_head_up);

        itemContentLayout = (LinearLayout) headView.findViewById(R.id.layout_item_content);

        selectBar = (TextView) headView.findViewById(R.id.text_select_bar);

        webView = (WebView) headView.findViewById(R.id.webview);
        // JavaScript is needed both for the lazy-load scripts in the body HTML and for the height
        // callback through the YU bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setSaveEnabled(true);
        // Exposes this activity to page scripts as window.YU. Only methods annotated with
        // @JavascriptInterface, here getContentHeight, are callable from JavaScript.
        webView.addJavascriptInterface(DetailActivityForArticle.this, "YU");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link in the article opens in the browser, away from the YU bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //在webview加载完成后获取高度，然后设置webview 的高度
                webView.loadUrl("javascript:YU.getContentHeight(document.body.scrollHeight);");
                // After the page loads, the script reads the body's scrollHeight and passes it
                // back to getContentHeight, so the WebView can be sized to its content inside the
                // scrolling list.
                super.onPageFinished(view, url);
            }
        });

        // Full width and wrap-content height, so the header sits in the RecyclerView as a normal
        // full-width row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(layoutParams);
        return headView;
    }

    /**
     * Called from JavaScript on a WebView thread, not the UI thread, hence the post to
     * runOnUiThread before layout params are touched.
     */
    @JavascriptInterface
    public void getContentHeight(final String height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (height != null) {
                    // The height arrives in CSS pixels and is turned into device pixels with a
                    // margin of 10. For example, h = 500 at density 3 gives (500 + 10) * 3 = 1530
                    // px.
                    int h = Integer.parseInt(height);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) ((h + 10) * getResources().getDisplayMetrics().density));
                    webView.setLayoutParams(lp);
                }
            }
        });
    }

    //把正文中的图片占位符替换为懒加载图片，并拼成完整的html
    private String buildContentHtml(Item item) {
        // Content width is the screen width less 48 px, in dp. For example, 1080 px at density 3
        // gives 1032 px, or 344 dp.
        int sPx = DisplayUtil.getScreenWidth(this);
        List<InnerImage> imgList = item.getContentImageList();
        for (int i = 0; imgList != null && i < imgList.size(); i++) {
            InnerImage image = imgList.get(i);
            // Scale factor from the image's own width, index 0, to the content width. For example,
            // a 688 x 400 image gives rate 344 / 688 = 0.5.
            float rate = DisplayUtil.pxToDp(this, sPx - 48) / image.getImageSize()[0];
            int width = (int) DisplayUtil.pxToDp(this, sPx - 48);
            // Height is scaled by the same factor to keep the aspect ratio. In the example, 400 *
            // 0.5 = 200.
            int height = (int) (rate * (float) image.getImageSize()[1]);
            // Rewrites the item's content in place: the i-th placeholder becomes a lazy image
            // whose real src sits in data-original. Once replaced, a placeholder is gone, so
            // calling this again changes nothing for images already expanded.
            item.setContent(item.getContent().replace("<!--IMG#" + i + "-->",
                    "<p>" +
                            "<img class=\"lazy\"" +
                            " width=" + width +
                            " height=" + height +
                            " data-original=" + "\"" + TextUtils.htmlEncode(String.valueOf(image.getSrc())) + "\" />" +
                            "</p>"));
        }

        // The page pulls its stylesheet and scripts from the app's assets. The inline style caps
        // images and tables at the same content width used for the image sizes above.
        StringBuilder stringBuilder = new StringBuilder("<html><head>" +
                "<meta content=\"telephone=no\" name=\"format-detection\" />" +
                "<link href=\"" + "file:///android_asset/common.css" + "\" rel=\"stylesheet\" type=\"text/css\" />" +
                "<style>img,table{max-width:")
                .append(DisplayUtil.pxToDp(this, sPx - 48))
                .append("px !important;}</style>" +
                        "<script src=\"")
                .append("file:///android_asset/jquery.min.js").append("\"></script>")
                .append("<script src=\"").append("file:///android_asset/jquery.lazyload.min.js").append("\"></script>")
                .append("<script src=\"").append("file:///android_asset/common.js").append("\"></script>")
                .append("</head><body><div>")
                .append(item.getContent())
                .append("</div></body></html>");
        return stringBuilder.toString();
    }

    private void loadItemDetail() {
        try {
            // The try only covers a synchronous throw from starting the request; an error reported
            // through onError leaves the header without its detail fields.
            itemHelper.getItemDetail(item, new ContentHelper.ContentCallback() {
                @Override
                public void onItem(final Item loaded) {
                    // Keeps the user object from the current item and sets it on the loaded one,
                    // so the follow state the button already shows carries over.
                    final User user = item.getUser();
                    item = loaded;
                    item.setUser(user);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nicknameText.setText(loaded.getUser().getNickname());
                            signText.setText(loaded.getUser().getSignature());
                            Glide.with(context)
                                    .load(loaded.getUser().getAvatar())
                                    .error(R.drawable.image_break)
                                    .transform(new RoundedCornersTransformation(context, 7))
                                    .placeholder(R.drawable.image_break)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(headImage);
                            titleText.setText(loaded.getTitle());
                            timeText.setText(TimeAgoFormatter.format(new Date(loaded.getCreated())));
                            // The base URL is the asset folder, so resources in the generated HTML
                            // resolve against the app's assets.
                            webView.loadDataWithBaseURL("file:///android_asset/", buildContentHtml(item), "text/html", "UTF-8", "");
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {

                }
            });

        } catch (Exception e) {
            showToast("数据不存在");
        }
    }

    private void loadComments() {
        // Always asks for page 1 and replaces the whole list. It serves the first load,
        // pull-to-refresh, and the reload after a comment is posted.
        commentHelper.getCommentList(item, 1, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> loaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comments.clear();
                        comments.addAll(loaded);
                        commentAdapter.setNewData(comments);
                        swipeRefresh.setRefreshing(false);
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(String string) {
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

    private void initCommentPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        // Full width, wrap-content height. It opens at the bottom of rootLayout from the bottom
        // bar or a comment's reply area.
        commentPopup = new AnimPopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        commentPopup.setWindow(getWindow());
        // Every dismissal clears the text, whether by cancel, after posting, or after a failure.
        // replyUser is not reset here.
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                commentInput.setText("");
            }
        });
        commentInput = (EditText) contentView.findViewById(R.id.edit_content);
        TextView cancelText = (TextView) contentView.findViewById(R.id.text_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopup.dismiss();
            }
        });
        TextView publishBtn = (TextView) contentView.findViewById(R.id.text_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = CustomApplication.getCurrentUser();
                if (user == null) {
                    showToast("请先登录");
                } else {
                    String content;
                    // For a reply, the hint text ("回复 @nickname：") is put in front of the typed
                    // text, so the prefix becomes part of the stored comment.
                    if (replyUser == null) {
                        content = commentInput.getText().toString();
                    } else content = commentInput.getHint().toString() + commentInput.getText().toString();
                    commentHelper.publishItemComment(item, replyUser, content, new CommentHelper.OnPublishCommentListener() {
                        @Override
                        public void onSuccess() {
                            // Reloads page 1 to show the new comment, then scrolls to adapter row
                            // 1, the first row after the header.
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
                        public void onError(String string) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentPopup.dismiss();
                                    showToast("评论失败");
                                }
                            });
                        }
                    });
                    // Cleared as soon as the request is sent. The reply target has already been
                    // passed to publishItemComment, and the next popup opened from the bottom bar
                    // starts as a top-level comment.
                    replyUser = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the initial load, so a detail fetch that finishes after the activity is
        // gone does not run initViews.
        subscriptions.clear();
    }
}
