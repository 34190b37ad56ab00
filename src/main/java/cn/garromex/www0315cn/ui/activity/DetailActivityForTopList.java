/*
 * Shows a top-list item's detail page. It first makes sure the Item is complete, using the
 * intent's copy or fetching the rest through ContentHelper while a progress dialog is up, and only
 * then builds the layout. The RecyclerView shows a header image, the top-list entries, one
 * comment-title row and the comments. topLists and comments are filled by separate async loads,
 * and refreshDisplayList merges them into displayItems, which the adapter reads. Scrolling fades
 * the title bar in and pages further comments through commentPage and loadingMore. A bottom popup
 * publishes a comment, or a reply to a selected comment's user, and then reloads page one.
 */
package cn.garromex.www0315cn.ui.activity;

import android.animation.ArgbEvaluator;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.TopListAdapter;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.ContentHelper;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.TopList;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.model.base.BaseBean;
import cn.garromex.www0315cn.model.wrap.WrapDetailTopList;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.widget.AnimPopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 详情界面，使用RecyclerView，并且支持评论的发布和下拉刷新。
 */

public class DetailActivityForTopList extends BaseActivity {
    private TextView shareButton, closeButton, titleInBar, replyButton;
    private RelativeLayout titleBar, bottomBar, titleBarWithStatus;
    private LinearLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private ImageView backgroundImage;
    private TextView lineText;
    private RecyclerView recyclerView;
    /**
     * Flattened rows the adapter renders, shared by reference with it; refreshDisplayList rebuilds
     * it wholesale from topLists and comments, so change those two lists rather than this one.
     */
    private List<WrapDetailTopList> displayItems = new ArrayList<>();
    private List<TopList> topLists = new ArrayList<>();
    /**
     * May hold a single view-type-2 placeholder when no comments exist; loadComments replaces its
     * contents, and load-more appends to it.
     */
    private List<Comment> comments = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private User replyUser; // 如果是回复别的用户，需要获取该用户的bean。
    private TopListAdapter adapter; // 详情界面适配器。

    /**
     * Next page the load-more request asks for: loadComments sets it to 2 after page 1 arrives,
     * and each non-empty extra page increments it.
     */
    private int commentPage; // 评论页数。
    private int normalTextColor; // 初始的字体颜色。
    private int scrolledTextColor; // 被遮挡后的字体颜色。

    private ContentHelper itemRepository; // 条目内容抓取类。
    private CommentHelper commentRepository; // 评论抓取类。

    private Item item; // 数据实体。

    private AnimPopupWindow commentPopup; // 评论弹窗。
    private EditText commentInput; // 评论弹窗中的编辑框。

    private ProgressDialog loadingDialog; // 加载提示框。

    // 防止RxJava内存泄漏。
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Guards against starting a second page request while one is in flight; both the success and
     * error callbacks reset it.
     */
    private boolean loadingMore; // 是否正在加载更多评论。
    private boolean emptyPlaceholderShown; // 评论列表是否只有占位符。
    /**
     * Cached from the view at position 0 while that view is laid out, so the last known height is
     * kept after the header scrolls out of view.
     */
    private int headHeight; // 头部视图的高度。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The passed item may lack fields; the Observable below decides whether to fetch them.
        item = (Item) getIntent().getSerializableExtra("item");

        // 如果不够完整，启用网络服务抓取其他字段。
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Item>() {
            @Override
            public void call(Subscriber<? super Item> subscriber) {
                subscribeItem(subscriber);
            }

            // Emits the item as it is when isItemComplete passes; otherwise it fetches the
            // top-list content and forwards that item or turns the error text into onError.
            public void subscribeItem(final Subscriber<? super Item> subscriber) {
                if (isItemComplete(item)) {
                    subscriber.onNext(item);
                    subscriber.onCompleted();
                } else {
                    itemRepository.getTopListContent(item, new ContentHelper.ContentCallback() {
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
            // Stores the resolved item back into the field, so the views built in onCompleted use
            // the fetched copy, not the intent's one.
            @Override
            public void onNext(Item item) {
                setItem(item);
            }

            // Subscriber.onStart runs before the OnSubscribe, which is why itemRepository is
            // created here: subscribeItem needs it for incomplete items.
            @Override
            public void onStart() {
                itemRepository = new ContentHelper();

                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage("正在加载");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }

            // Order matters: initViews finds the views, setupViews uses them and creates adapter
            // and commentPopup, and setupListeners uses all of those.
            @Override
            public void onCompleted() {
                initViews();
                setupViews();
                setupListeners();

                loadingDialog.dismiss();
            }

            // On a failed fetch the activity closes; the layout was never set.
            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                showToast("加载失败");

                finish();
            }

            public void setItem(Item item) {
                DetailActivityForTopList.this.item = item;
            }
        });

        // Registered so that onDestroy can unsubscribe a fetch still pending.
        subscriptions.add(subscription);
    }

    /**
     * 根据条目是否有标题，用户信息，栏目信息，判断该条目是否不完整。
     *
     * @param item 条目对象。
     * @return 是否完整。
     */
    private boolean isItemComplete(Item item) {
        // An item with a title and a user but an empty server type counts as incomplete, which
        // triggers the network fetch.
        return !(TextUtils.isEmpty(item.getTitle())
                || item.getUser() == null
                || TextUtils.isEmpty(item.getItemTypeInServer()));
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        // The content view is set only after the item is resolved, so nothing but the dialog shows
        // while loading.
        setContentView(R.layout.activity_detail_toplist);

        lineText = (TextView) findViewById(R.id.text_line);
        shareButton = (TextView) findViewById(R.id.text_if_share);
        closeButton = (TextView) findViewById(R.id.text_if_close);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        replyButton = (TextView) findViewById(R.id.edit_reply);
        backgroundImage = (ImageView) findViewById(R.id.image_background);
        titleInBar = (TextView) findViewById(R.id.text_title_in_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        titleBarWithStatus = (RelativeLayout) findViewById(R.id.layout_title_bar_with_status);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
    }

    /**
     * 设置视图和列表。
     */
    private void setupViews() {
        // 初始化颜色值。
        normalTextColor = Color.parseColor("#ffffff");
        scrolledTextColor = Color.parseColor("#ff5722");

        titleInBar.setText(item.getTitle());
        // The bar title, divider line and bar background start fully transparent; the scroll
        // listener raises their alpha as the header scrolls away.
        lineText.setAlpha(0f);
        titleInBar.setAlpha(0f);
        backgroundImage.setAlpha(0f);

        swipeRefresh.setProgressViewEndTarget(false, DisplayUtil.dpToPx(context, 126f));
        commentRepository = new CommentHelper();
        // Replaces the instance made in onStart; later loads go through this one.
        itemRepository = new ContentHelper();
        layoutManager = new LinearLayoutManager(context);

        // The adapter gets the displayItems list itself, so refreshDisplayList can rebuild it and
        // only needs notifyDataSetChanged.
        adapter = new TopListAdapter(context, displayItems);
        adapter.setFooterHidden(false);
        adapter.setListener(new TopListAdapter.OnCommentSelectedListener() {
            @Override
            public void onCommentSelected(final Comment comment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remembers the selected comment's author as the reply target; the hint
                        // set next becomes the prefix of the published text, and the cursor is
                        // moved to the end of the input.
                        replyUser = comment.getUser();
                        commentInput.setHint("回复 @" + replyUser.getNickname() + "：");
                        Selection.setSelection(commentInput.getText(), commentInput.getText().length());

                        commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                });
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        RelativeLayout headLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_detail_toplist_head, null, false);
        ImageView imageView = (ImageView) headLayout.findViewById(R.id.image_toplist_body);
        // The header shows the first photo, so getPhotoList must be non-empty here.
        Glide.with(context).load(item.getPhotoList().get(0)).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        adapter.setHeaderView(headLayout);

        // The popup must exist before loads start, because selecting a comment writes to
        // commentInput.
        setupCommentPopup();
        // The two loads run independently and each calls refreshDisplayList when done, so comments
        // can appear before the top-list rows.
        loadTopLists();
        loadComments();
    }

    /**
     * 设置监听器。
     */
    private void setupListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page one; the spinner is stopped by loadComments' callbacks. The
                // immediate redraw shows the current data until then.
                loadComments();
                refreshDisplayList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 首次加载时如果comments列表为空，加入一个占位符。
                if (comments.size() == 0) {
                    Comment placeHolderComment = new Comment();
                    placeHolderComment.setViewType(2);
                    comments.add(placeHolderComment);

                    adapter.notifyDataSetChanged();
                }

                // Exactly one view-type-2 entry means the list holds only the placeholder.
                if (comments.size() == 1 && comments.get(0).getViewType() == 2) {
                    adapter.setFooterHidden(false);
                    emptyPlaceholderShown = true;
                } else {
                    emptyPlaceholderShown = false;
                }

                View view = layoutManager.findViewByPosition(0);
                if (view != null) {
                    headHeight = view.getHeight();
                }

                int scrollOffset = getScrollOffset();
                // Fraction of the header's scrollable span already passed: with a 600px header, a
                // 150px bar and an offset of 225, the result is 225 / 450 = 0.5.
                float percent = scrollOffset / (float) (headHeight - titleBarWithStatus.getHeight());
                // Only the colour blend uses the clamped value, because ArgbEvaluator takes a
                // fraction of 0 to 1; at 0.5 the buttons get the colour halfway from white to
                // orange.
                float clampedPercent = percent > 1f ? 1f : percent;

                int color = (int) colorEvaluator.evaluate(clampedPercent, normalTextColor, scrolledTextColor);

                shareButton.setTextColor(color);
                closeButton.setTextColor(color);

                lineText.setAlpha(percent);
                backgroundImage.setAlpha(percent);
                titleInBar.setAlpha(percent);

                // Fires when the last adapter row is visible and no page request is running.
                if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount() && !loadingMore) {
                    loadingMore = true;

                    // Page 1 comes from loadComments, so the first load-more asks for commentPage
                    // = 2.
                    commentRepository.getCommentList(item, commentPage, new CommentHelper.GetCommentListListener() {
                        @Override
                        public void onLoaded(final List<Comment> items) {
                            loadingMore = false;
                            // An empty page leaves commentPage unchanged, so the next scroll to
                            // the end requests the same page again.
                            if (items.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemRemoved(adapter.getItemCount());
                                    }
                                });
                            } else {
                                // The page counter advances before the items are appended, so the
                                // next request asks for the following page.
                                commentPage++;
                                comments.addAll(items);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemRemoved(adapter.getItemCount());
                                        refreshDisplayList();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String errorText) {
                            loadingMore = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRemoved(adapter.getItemCount());
                                }
                            });
                        }
                    });
                }
            }
        });

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bottom bar starts a top-level comment, clearing any reply target
                // left by a selected comment.
                replyUser = null;
                commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 初始化评论窗口，设置监听器和布局。
     */
    private void setupCommentPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        commentPopup = new AnimPopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        commentPopup.setWindow(getWindow());
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal restores the default hint and clears the text, so a reply hint does
                // not carry into the next comment.
                commentInput.setHint("发表你的评论吧...");
                commentInput.setText("");
            }
        });

        commentInput = (EditText) popupView.findViewById(R.id.edit_content);
        TextView cancel = (TextView) popupView.findViewById(R.id.text_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopup.dismiss();
            }
        });

        TextView publish = (TextView) popupView.findViewById(R.id.text_publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing requires a logged-in user; otherwise only a toast is shown and the
                // popup stays open.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    // When replying, the hint is prefixed to the text: a reply to user Tom with
                    // text hi sends 回复 @Tom：hi.
                    String content = replyUser == null ? commentInput.getText().toString() :
                            commentInput.getHint().toString()
                                    + commentInput.getText().toString();
                    commentRepository.publishItemComment(item, replyUser, content, new CommentHelper.OnPublishCommentListener() {
                        @Override
                        public void onSuccess() {
                            // Reloads page one so the new comment appears, which also resets
                            // commentPage.
                            loadComments();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls past the header, the topLists.size() entry rows and
                                    // the comment-title row to reach the first comment, taking the
                                    // header to sit at position 0 as the scroll listener does.
                                    layoutManager.scrollToPosition(topLists.size() + 2);
                                    commentPopup.dismiss();
                                    showToast("评论成功");
                                }
                            });
                        }

                        @Override
                        public void onError(String errorText) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentPopup.dismiss();
                                    showToast("失败");
                                }
                            });
                        }
                    });

                    // The reply target is cleared as soon as the request is sent, not when it
                    // completes.
                    replyUser = null;
                }
            }
        });
    }

    /**
     * 加载排行榜列表。
     */
    private void loadTopLists() {
        // Reuses getTopListContent and takes only the returned item's top lists; on error topLists
        // keeps what it had.
        itemRepository.getTopListContent(item, new ContentHelper.ContentCallback() {
            @Override
            public void onItem(final Item item) {
                // Clear followed by addAll replaces the entries, so repeated loads never duplicate
                // rows.
                topLists.clear();
                topLists.addAll(item.getTopLists());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDisplayList();
                    }
                });
            }

            @Override
            public void onError(String errorText) {

            }
        });
    }

    /**
     * 加载评论列表。
     */
    private void loadComments() {
        // Always fetches page 1, whether on start, on refresh or after publishing.
        commentRepository.getCommentList(item, 1, new CommentHelper.GetCommentListListener() {
            @Override
            public void onLoaded(final List<Comment> items) {
                if (items.size() == 0) {
                    // With an empty result, any existing comments are kept; the placeholder is
                    // added only when there are none.
                    if (comments.size() == 0) {
                        Comment comment = new Comment();
                        comment.setViewType(2);
                        comments.add(comment);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDisplayList();
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                } else {
                    // Page 1 is loaded, so the next load-more request asks for page 2.
                    commentPage = 2;

                    // Non-empty results replace the list, dropping appended pages and any
                    // placeholder.
                    comments.clear();
                    comments.addAll(items);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDisplayList();
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorText) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the comments are unchanged; only the adapter notification and
                        // the spinner stop happen.
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    private WrapDetailTopList wrapBean(BaseBean bean) {
        return new WrapDetailTopList(bean);
    }

    /**
     * 刷新展示的列表。
     */
    private void refreshDisplayList() {
        // Rows come out in the order top-list entries, one comment-title row, then comments: 3
        // entries and 2 comments give 6 display items.
        displayItems.clear();

        for (int position = 0; position < topLists.size(); position++) {
            displayItems.add(wrapBean(topLists.get(position)));
        }

        // A bare bean that carries only the view type stands for the comment-title row.
        BaseBean bean = new BaseBean();
        bean.setViewType(WrapDetailTopList.TYPE_COMMENT_TITLE);
        WrapDetailTopList wrap = new WrapDetailTopList(bean);
        displayItems.add(wrap);

        for (int position = 0; position < comments.size(); position++) {
            displayItems.add(wrapBean(comments.get(position)));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 获取列表的滑动高度。
     *
     * @return 滑动的高度。
     */
    public int getScrollOffset() {
        // Estimates the offset by taking every row above as tall as the first visible one:
        // position 2 with a 300px row whose top is at -40 gives 2 * 300 + 40 = 640.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisible);
        int itemHeight = view.getHeight();
        return firstVisible * itemHeight - view.getTop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        recyclerView = null;
        displayItems.clear();
        topLists.clear();
        comments.clear();

        // Unsubscribes the item fetch if it is still pending.
        subscriptions.clear();
    }
}
