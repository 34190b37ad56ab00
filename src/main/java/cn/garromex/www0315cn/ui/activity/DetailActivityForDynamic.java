/*
 * Shows the detail screen for one feed item passed in the intent under "item". On create it checks
 * that the item is complete, and fetches a full copy through ContentHelper when the title, user or
 * server type is missing. Only then does it inflate the layout. Items with a redirect URL are
 * shown in the embedded web view. All others get a RecyclerView whose header is the item card and
 * whose rows are its comments, paged through CommentHelper with refresh, load-more and a popup for
 * writing comments or replies. Likes, follows and comment deletes change the screen right away,
 * without waiting for the request's result, and some of them notify other screens through
 * EventSubject.
 */
package cn.garromex.www0315cn.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHCommentAdapter;
import cn.garromex.www0315cn.adapter.holder.FeedItemViewHolder;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.JSWebView.JSWebView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;
import cn.garromex.www0315cn.widget.SmartHeadViewList;
import cn.garromex.www0315cn.widget.SmartImageGrid;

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
 * Acts as its own pull-to-refresh listener and load-more listener for the comment list; both paths
 * end in CommentHelper.getCommentList.
 */
public class DetailActivityForDynamic extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private ProgressDialog progressDialog;
    private RelativeLayout rootLayout;
    private RelativeLayout titleBarLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView replyText;
    private RelativeLayout bottomBarLayout;
    private AnimPopupWindow commentPopup;
    private LinearLayoutManager layoutManager;
    private EditText commentEdit;
    private BRAVHCommentAdapter commentAdapter;
    /**
     * Backing list handed to the comment adapter; loadComments refills it in place, and taps on
     * comment rows read from it by data position, with the header not counted.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Next comment page to request on load-more; loadComments always fetches page 1 and then sets
     * this to 2, and each non-empty load-more adds one.
     */
    private int pageIndex = 1;
    private IFTextView closeText;
    private IFTextView shareText;
    private TextView titleText;
    private ProgressBar progressBar;
    private RelativeLayout webLayout;
    private JSWebView webView;
    private ContentHelper itemHelper;
    /**
     * Starts as the intent extra and may be replaced by the fully loaded copy in onNext; every
     * view and listener below reads it, so it must be set before initViews runs.
     */
    private Item item;
    /**
     * Holds the item-loading subscription so onDestroy can drop it and skip its callbacks once the
     * activity is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private CommentHelper commentHelper;
    private UserApi followHelper;
    /**
     * Author of the comment being replied to; null means a plain comment. A tap on a comment row
     * sets it, and both the bottom bar and each publish clear it.
     */
    private User replyUser;
    private UpDao upDb;
    private FollowDao followDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply this extra, because isValidItem reads its fields directly.
        item = (Item) getIntent().getSerializableExtra("item");

        // Wraps the item lookup, which may finish in a callback, in an Observable so loading,
        // success and failure are handled by one Subscriber on the main thread. A complete item is
        // emitted as it is; otherwise the helper's callback emits the fetched item or an error.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Item>() {
            @Override
            public void call(Subscriber<? super Item> subscriber) {
                if (isValidItem(item)) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    // itemHelper already exists here because RxJava calls the subscriber's onStart
                    // during subscribe, before this call is scheduled on the main thread.
                    itemHelper.getReportItem(item, new ContentHelper.ContentCallback() {
                        @Override
                        public void onItem(Item report) {
                            subscriber.onNext(report);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            subscriber.onError(new Throwable(errorMessage));
                        }
                    });
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Item>() {

            // Runs first on subscribe: it creates the helper the source needs and shows a loading
            // dialog that touches outside it cannot close.
            @Override
            public void onStart() {
                itemHelper = new ContentHelper();

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在加载");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            public void onCompleted() {
                // The layout is inflated only now, so no view field exists before the item has
                // loaded; onError finishes without ever setting a layout.
                initViews();

                // An empty redirect URL selects list mode. A non-empty one selects web mode, in
                // which setupRecyclerView and setupListeners never run, so the comment helpers and
                // popup stay null and the close and share icons get no listeners.
                if (TextUtils.isEmpty(item.getRedirectUrl())) {
                    webLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    // setupRecyclerView must run before setupListeners, because it creates
                    // commentPopup and commentHelper, which the listeners use.
                    setupRecyclerView();
                    setupListeners();
                } else {
                    webLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);

                    loadWebPage();
                }

                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                showToast("加载失败");
                finish();
            }

            @Override
            public void onNext(Item loadedItem) {
                // Replaces the field before onCompleted reads it, so the rest of the screen works
                // on the full item rather than on the partial extra.
                item = loadedItem;
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes the loading subscriber, so a late lookup result does not touch a
        // destroyed activity.
        subscriptions.clear();
    }

    /**
     * An item counts as complete only when it has a non-empty title, a user and a non-empty server
     * type; if any one is missing, onCreate fetches the item.
     */
    private boolean isValidItem(Item item) {
        return !TextUtils.isEmpty(item.getTitle())
                && item.getUser() != null
                &&!TextUtils.isEmpty(item.getItemTypeInServer());
    }

    /**
     * Binds every view field from activity_detail; both modes share this layout and differ only in
     * which container is visible.
     */
    private void initViews() {
        setContentView(R.layout.activity_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        titleText = (TextView) findViewById(R.id.text_title);
        titleBarLayout = (RelativeLayout) findViewById(R.id.layout_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        replyText = (TextView) findViewById(R.id.edit_reply);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        closeText = (IFTextView) findViewById(R.id.text_if_close);
        shareText = (IFTextView) findViewById(R.id.text_if_share);
        webView = (JSWebView) findViewById(R.id.webview);
        webLayout = (RelativeLayout) findViewById(R.id.layout_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Loads the redirect URL and mirrors the page's title and load progress into the title bar and
     * the progress bar.
     */
    private void loadWebPage() {
        webView.loadUrl(item.getRedirectUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String newTitle;
                // Titles longer than 15 characters are cut to 15 plus an ellipsis, so a
                // 20-character title shows its first 15 characters followed by "...".
                if (title.length() > 15) {
                    newTitle = title.substring(0, 15) + "...";
                } else {
                    newTitle = title;
                }
                titleText.setText(newTitle);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was hidden and
                // sets its level, so a new page load brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);//加载完网页进度条消失
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        //开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    //设置进度值
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Creates the databases and network helpers that the header card and comment actions use,
     * builds the header from the item's type and wires the adapter with load-more and an empty
     * view. It then sets up the popup and starts the first comment load.
     */
    private void setupRecyclerView() {
        upDb = new UpDao(CustomApplication.getDatabase());
        followDb =  new FollowDao(CustomApplication.getDatabase());
        commentHelper = new CommentHelper();
        followHelper = new UserApi();
        // Built after the helpers above because the header's touch listeners call upDb, followDb
        // and followHelper.
        View headerView = createHeaderView(item.getItemTypeWithInt());

        layoutManager = new LinearLayoutManager(context);
        commentAdapter = new BRAVHCommentAdapter(R.layout.item_detail_comment, comments);
        commentAdapter.setOnLoadMoreListener(this);
        commentAdapter.setLoadMoreView(new LoadMoreFooter());
        // Keeps the header shown alongside the no-comment empty view, so the item card stays
        // visible when there are zero comments.
        commentAdapter.setHeaderAndEmpty(true);
        // A throwaway LinearLayout supplies layout params for inflation without attaching the view
        // to it.
        commentAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_detail_no_comment, new LinearLayout(context), false));
        commentAdapter.addHeaderView(headerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);

        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        setupCommentPopup();

        loadComments();
    }

    /**
     * Wires refresh, share, close, the bottom reply bar and taps on comment rows; it is called
     * only in list mode, after setupRecyclerView.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bottom bar always starts a top-level comment and discards any reply
                // target left from a row tap.
                replyUser = null;
                commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                Intent intent = new Intent();
                // position is the data index, without the header, so it indexes comments directly.
                final Comment comment = comments.get(position);
                switch (view.getId()) {
                    case R.id.text_delete:
                        // The row is removed from the adapter at once, whatever the server
                        // answers; a failure only shows a toast, and the row stays gone until the
                        // next reload.
                        commentHelper.removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(String errorMessage) {
                                showToast("网络错误:" + errorMessage);
                            }
                        });
                        commentAdapter.remove(position);
                        break;
                    // Opens the commenter's home page.
                    case R.id.image_head:
                        User user = comments.get(position).getUser();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.layout_comment:
                        replyUser = comment.getUser();
                        // The reply prefix is kept in the hint, and publishing prepends the hint
                        // to the typed text.
                        commentEdit.setHint("回复 @" + replyUser.getNickname() + "：");
                        // Moves the cursor to the end of any text already typed.
                        Selection.setSelection(commentEdit.getText(), commentEdit.getText().length());
                        commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.layout_up:
                        // From here a comment can only be liked once; this handler has no path for
                        // removing a like.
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
                            // Count and flag change locally before the server answers, e.g. 4
                            // likes become 5. The adapter position adds the header count, so with
                            // one header, data row 0 is adapter row 1.
                            comment.setUps(comment.getUps() + 1);
                            comment.setHasUp(true);
                            commentAdapter.notifyItemChanged(commentAdapter.getHeaderLayoutCount() + position);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds the full-width comment popup from popup_comment; every dismissal resets the hint and
     * clears the text, so a later plain comment does not keep a reply prefix.
     */
    private void setupCommentPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        commentPopup = new AnimPopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        commentPopup.setWindow(getWindow());
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                commentEdit.setHint("发表你的评论吧...");
                commentEdit.setText("");
            }
        });
        commentEdit = (EditText) popupView.findViewById(R.id.edit_content);
        TextView cancelText = (TextView) popupView.findViewById(R.id.text_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentPopup.dismiss();
            }
        });
        TextView publishText = (TextView) popupView.findViewById(R.id.text_publish);
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a logged-in user; otherwise only a toast is shown and the popup
                // stays open.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    String comment;
                    if (replyUser == null) {
                        comment = commentEdit.getText().toString();
                    } else {
                        // For a reply the text sent is the hint plus the input: with the hint "回复
                        // @X：" and the input "hi", the comment becomes "回复 @X：hi".
                        comment = commentEdit.getHint().toString() + commentEdit.getText().toString();
                    }
                    commentHelper.publishItemComment(item, replyUser, comment,
                            new CommentHelper.OnPublishCommentListener() {
                                @Override
                                public void onSuccess() {
                                    // On success it reloads page 1 so the new comment appears,
                                    // then on the UI thread scrolls to adapter row 1, the first
                                    // comment under the header, and closes the popup;
                                    // runOnUiThread is used because the callback's thread is not
                                    // assumed.
                                    loadComments();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutManager.scrollToPosition(1);
                                            commentPopup.dismiss();
                                            Toast.makeText(getApplication(),"评论成功",Toast.LENGTH_SHORT).show();
                                        }});
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentPopup.dismiss();
                                            Toast.makeText(getApplication(),"评论失败",Toast.LENGTH_SHORT).show();
                                        }});
                                }
                            });
                    // Cleared as soon as the request is issued, before its result arrives, so the
                    // next publish is a plain comment unless a row is tapped again.
                    replyUser = null;
                }
            }
        });
    }

    /**
     * Always fetches page 1 and replaces the whole list; pull-to-refresh and a successful publish
     * both get fresh data this way.
     */
    private void loadComments() {
        commentHelper.getCommentList(item, 1, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> commentList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared and refilled in place, so the adapter and the row-tap handler
                        // keep referring to the same list object.
                        comments.clear();
                        comments.addAll(commentList);
                        commentAdapter.setNewData(comments);
                        refreshLayout.setRefreshing(false);
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        pageIndex = 2;
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the old list stays and the footer shows the load-more failure
                        // state.
                        commentAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Builds the list header: a wrapper from item_detail, into which a filled item_dynamic card is
     * added only when type is 1; any other type returns the empty wrapper. The card's listeners
     * change the item and the card in place.
     */
    private View createHeaderView(int type){
        LinearLayout LLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_detail,null);
        LinearLayout layout_item_content = (LinearLayout) LLayout.findViewById(R.id.layout_item_content);

        if (type == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic, null, false);
            // The card's divider is hidden when the card is used alone as a header.
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.layout_devide);
            layout.setVisibility(View.GONE);
            FeedItemViewHolder holder = new FeedItemViewHolder(view);
            Glide.with(context).load(item.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.headImage);
            holder.nicknameText.setText(item.getUser().getNickname());
            holder.contentText.setText(item.getTitle());
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("User", item.getUser());
                    context.startActivity(intent);
                }
            });
            // A null location or the id "NoLocation" hides the location row.
            if (item.getLocation() == null || item.getLocation().getId().equals("NoLocation")){
                holder.locationLayout.setVisibility(View.GONE);
            }else {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.locationText.setText(item.getLocation().getName());
            }
            // created holds -1 while the item is sending and -2 after a failed send; any other
            // value is a time in milliseconds, shown relative to now.
            if (item.getCreated() == -1) {
                holder.timeText.setText("发送中...");
            } else if (item.getCreated() == -2) {
                holder.timeText.setText("发送失败");
            } else {
                holder.timeText.setText(TimeAgoFormatter.format(new Date(item.getCreated())));
            }

            // Only the author sees delete; everyone else, including a logged-out viewer, sees
            // follow.
            if (!item.getUser().equals(CustomApplication.getCurrentUser())) {
                holder.deleteIconText.setVisibility(View.GONE);
                holder.followIconText.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIconText.setVisibility(View.VISIBLE);
                holder.followIconText.setVisibility(View.GONE);
            }

            holder.deleteIconText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemHelper deleteHelper = new ItemHelper();

                    // Both branches remove the item and close the screen at once. The topic only
                    // decides which event name goes out to other screens: one for plain dynamics
                    // and one for circle posts.
                    if (item.getTopic() == null) {
                        deleteHelper.removeItem(item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
                        EventSubject.getInstance().notifyObservers("type_delete_myself_dynamic");
                        finish();
                    } else {
                        deleteHelper.removeItem(item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
                        EventSubject.getInstance().notifyObservers("type_delete_myself_circle");
                        finish();
                    }
                }
            });

            // Acts on ACTION_UP only and returns true for every event, so this view consumes the
            // whole gesture.
            holder.followIconText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            final User user = item.getUser();
                            // Follow state is flipped and the label restyled immediately; the
                            // local follow table and the type_follow_changed event are updated
                            // only when the server call succeeds, and errors are ignored.
                            if (user.isFollow()) {
                                followHelper.unfollow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        showToast("取消关注");
                                        followDb.remove(user);
                                        EventSubject.getInstance().notifyObservers("type_follow_changed");
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                    }
                                });
                                user.setFollow(false);
                                holder.followIconText.setText(context.getResources().getString(R.string.text_if_follow));
                                holder.followIconText.setTextColor(Color.parseColor("#ea7852"));
                            } else {
                                followHelper.follow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        showToast("关注成功");
                                        followDb.add(user);
                                        EventSubject.getInstance().notifyObservers("type_follow_changed");
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                    }
                                });
                                user.setFollow(true);
                                holder.followIconText.setText(context.getResources().getString(R.string.text_if_has_followed));
                                holder.followIconText.setTextColor(Color.parseColor("#9f9f9f"));
                            }
                        }
                    }
                    return true;
                }
            });
            // Sets the initial follow label and color from the author's current state, matching
            // what the touch handler sets.
            if (item.getUser().isFollow()) {
                holder.followIconText.setText(context.getResources().getString(R.string.text_if_has_followed));
                holder.followIconText.setTextColor(Color.parseColor("#9f9f9f"));
            } else {
                holder.followIconText.setText(context.getResources().getString(R.string.text_if_follow));
                holder.followIconText.setTextColor(Color.parseColor("#ea7852"));
            }

            // sex 1 shows the male icon and 2 the female icon; any other value hides the icon.
            if (item.getUser().getSex() == 1) {
                holder.sexImage.setVisibility(View.VISIBLE);
                holder.sexImage.setImageResource(R.drawable.usericon_male);
            } else if (item.getUser().getSex() == 2) {
                holder.sexImage.setVisibility(View.VISIBLE);
                holder.sexImage.setImageResource(R.drawable.usericon_female);
            } else {
                holder.sexImage.setVisibility(View.GONE);
            }

            // The badge needs an authenticated author; normal and business user types get
            // different badges, and any other combination hides it.
            if (item.getUser().getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_NORMAL) {
                holder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
                holder.vipImage.setVisibility(View.VISIBLE);
            } else if (item.getUser().getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_BUSINESS){
                holder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
                holder.vipImage.setVisibility(View.VISIBLE);
            } else {
                holder.vipImage.setVisibility(View.GONE);
            }

            if (item.getLocation() == null || item.getLocation().getId().equals("NoLocation")) {
                holder.locationLayout.setVisibility(View.GONE);
            }

            if (item.getShop() == null) {
                holder.shopLayout.setVisibility(View.GONE);
            }

            // With no likes the liker avatars are hidden; otherwise the list gets both the users
            // and the total count.
            if (item.getUpCount() == 0) {
                holder.headViewList.setVisibility(View.GONE);
            } else {
                holder.headViewList.setUserList(item.getUpList(), item.getUpCount());
                holder.headViewList.setVisibility(View.VISIBLE);
            }
            holder.imageGrid.setPathList(item.getPhotoList());
            holder.imageGrid.setOnImageClickListener(new SmartImageGrid.OnImageClickListener() {
                @Override
                public void onImageClick(View view, int position) {
                    Intent intent = new Intent(context, BrowseImageActivity.class);
                    // Passes a copy of the photo list as an ArrayList, which the intent can carry
                    // as a Serializable extra, together with the tapped index.
                    intent.putExtra("photoList", new ArrayList(item.getPhotoList()));
                    intent.putExtra("which", position);
                    context.startActivity(intent);
                }
            });
            // The inline comment preview is hidden because the comments are listed below the
            // header.
            holder.commentList.setVisibility(View.GONE);
            holder.upText.setText(item.getUpCount() + "人喜欢");
            holder.commentText.setText(item.getCommentCount() + "人评论");
            holder.headViewList.setOnItemClickListener(new SmartHeadViewList.OnItemClickListener2() {
                @Override
                public void onItemClick(int position) {
                    // Position 9 is the last head slot and opens the full list of users who liked the item
                    if (position != 9) {
                        User user = item.getUpList().get(position);
                        Intent intent = new Intent(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WhoUpActivity.class);
                        intent.putExtra("Item", item);
                        context.startActivity(intent);
                    }
                }
            });
            // One helper is shared by every like toggle on this card.
            final ItemHelper upHelper = new ItemHelper();

            // Toggles the current user's like on ACTION_UP and consumes every event. The request
            // is issued, and the item, label, colors and avatar list change right away; the local
            // like table is updated only when the server succeeds, and errors are ignored.
            holder.upLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            if (item.isHasUp()) {
                                upHelper.submitUp(item, CustomApplication.getCurrentUser(), true, new ItemHelper.UpSubmitListener() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                upDb.remove(item);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });

                                // Removing the current user from the up list relies on User.equals
                                // matching; the count is decremented separately, so 3 likes become
                                // 2.
                                item.getUpList().remove(CustomApplication.getCurrentUser());
                                item.setUpList(item.getUpList());
                                item.setUpCount(item.getUpCount() - 1);
                                item.setHasUp(false);

                                holder.upText.setText(item.getUpCount() + "人喜欢");
                                holder.upText.setTextColor(Color.parseColor("#949494"));
                                holder.upIconText.setTextColor(Color.parseColor("#949494"));
                                holder.headViewList.setUserList(item.getUpList(), item.getUpCount());
                                EventSubject.getInstance().notifyObservers("type_sync_user_up");

                            } else {
                                upHelper.submitUp(item, CustomApplication.getCurrentUser(), false, new ItemHelper.UpSubmitListener() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                upDb.add(item);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });
                                // Adds the current user to the up list and raises the count, e.g.
                                // from 0 to 1, which makes the avatar list visible below.
                                item.getUpList().add(CustomApplication.getCurrentUser());
                                item.setUpList(item.getUpList());
                                item.setUpCount(item.getUpCount() + 1);
                                item.setHasUp(true);

                                holder.upText.setText(item.getUpCount() + "人喜欢");
                                holder.upText.setTextColor(Color.parseColor("#ff5722"));
                                holder.upIconText.setTextColor(Color.parseColor("#ff5722"));
                                holder.headViewList.setUserList(item.getUpList(), item.getUpCount());
                                EventSubject.getInstance().notifyObservers("type_sync_user_up");
                            }

                            // Checked again after either branch, so the avatar list hides when the
                            // last like is removed and reappears after the first one.
                            if (item.getUpCount() == 0) {
                                holder.headViewList.setVisibility(View.GONE);
                            } else {
                                holder.headViewList.setUserList(item.getUpList(), item.getUpCount());
                                holder.headViewList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    return true;
                }
            });
            // Sets the initial like colors from the item's current state, using the same pair of
            // colors as the toggle.
            if (item.isHasUp()) {
                holder.upText.setTextColor(Color.parseColor("#ff5722"));
                holder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                holder.upText.setTextColor(Color.parseColor("#949494"));
                holder.upIconText.setTextColor(Color.parseColor("#949494"));
            }
            layout_item_content.addView(view);
        }
        // The wrapper gets full width so the header spans the list.
        LLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return LLayout;
    }

    /**
     * Pull-to-refresh reloads page 1; either loadComments callback turns the spinner off.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadComments();
    }

    /**
     * Requests the page in pageIndex and appends it. An empty page ends paging; a non-empty page
     * is appended and advances the index, e.g. from 2 to 3. A failure leaves pageIndex as it is,
     * so a retry asks for the same page.
     */
    @Override
    public void onLoadMoreRequested() {
        commentHelper.getCommentList(item, pageIndex, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> commentList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commentList.size() == 0) {
                            commentAdapter.loadMoreEnd();
                            refreshLayout.setRefreshing(false);
                        } else {
                            pageIndex++;
                            commentAdapter.addData(commentList);
                            commentAdapter.loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
