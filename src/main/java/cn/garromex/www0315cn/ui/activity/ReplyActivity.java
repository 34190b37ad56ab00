/*
 * Shows the current user's comment and reply notices in a pull-to-refresh list with paged loading,
 * and lets the user answer one through a bottom popup. onCreate finds the views, then builds the
 * data side (adapter, popup, first load), then attaches listeners. This order matters because the
 * listeners use editContent and popupWindow, which initData creates. loadData fetches page 1 and
 * resets pageIndex to 2, while onLoadMoreRequested fetches pageIndex and advances it; both feed
 * the same adapter. A tap on a row's reply control stores replyItem and replyToUser, and the
 * popup's publish button then sends them with the typed text.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHReplyUpAdapter;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.DividerLine;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the swipe-refresh listener and the adapter's load-more listener, so a
 * pull-down and a scroll to the end both call back into methods below.
 */
public class ReplyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CommentHelper replyRepository;
    private BRAVHReplyUpAdapter adapter;
    private LinearLayoutManager layoutManager;
    private User currentUser;
    /**
     * The adapter was built on this list, and click handlers index into it by adapter position, so
     * it must stay the list the adapter shows.
     */
    private ArrayList<UpReplySystemMsg> replyMessages = new ArrayList<>();
    private IFTextView closeButton;
    private AnimPopupWindow popupWindow;
    private EditText editContent;

    /**
     * A reply tap sets this, and it is cleared after each publish. When it is non-null, the
     * popup's hint is prepended to the sent content.
     */
    private User replyToUser;//回复哪个用户
    private Item replyItem;//回复哪个条目
    private LinearLayout layoutRoot;

    /**
     * Next page to request on load-more. Page 1 comes from loadData, which resets this to 2.
     * Example: after a refresh, two non-empty load-mores fetch pages 2 and 3 and leave this at 4.
     */
    private int pageIndex = 2;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData needs the views found by initViews. initListeners needs the popup and
        // editContent that initData creates.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_reply);
        layoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
    }

    private void initData() {
        replyRepository = new CommentHelper();
        currentUser = CustomApplication.getCurrentUser();
        layoutManager = new LinearLayoutManager(context);
        adapter = new BRAVHReplyUpAdapter(R.layout.item_up_reply, replyMessages);
        adapter.setHideReply(false);
        // Scrolling near the end of the list calls onLoadMoreRequested, and a LoadMoreFooter view
        // is used as the footer for load-more states.
        adapter.setOnLoadMoreListener(ReplyActivity.this);
        adapter.setLoadMoreView(new LoadMoreFooter());
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setShowBorder(true);
        dividerLine.setDividerSize(20);
        // The colours are ARGB ints: an opaque light grey fill and a darker opaque grey border.
        dividerLine.setDividerColor(0xfff1f1f1);
        dividerLine.setBorderColor(0Xffbfbfbf);
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The popup must exist before any reply tap, because the tap handler writes into
        // editContent. loadData then starts the first fetch.
        initPopup();
        loadData();
    }


    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Child clicks are dispatched by view id: the avatar opens the sender's home page, the
        // reply control opens the popup, and the row body opens a detail screen chosen by item
        // type.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int postion) {
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.image_head:
                        User user = replyMessages.get(postion).getFromUser();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.text_reply:
                        replyItem = replyMessages.get(postion).getItem();
                        replyToUser = replyMessages.get(postion).getFromUser();
                        // The hint becomes part of the sent text. For example, hint "回复
                        // @nickname：" plus typed "hi" is published as "回复 @nickname：hi".
                        editContent.setHint("回复 @" + replyToUser.getNickname() + "：");
                        // Places the cursor after any text already in the field before the popup
                        // appears.
                        Selection.setSelection(editContent.getText(), editContent.getText().length());
                        // Showing the popup at the bottom of layoutRoot docks the input under the
                        // list.
                        popupWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.layout_item:
                        // The server type string picks one of four detail screens, and the tapped
                        // item is passed as the "item" extra.
                        if (replyMessages.get(postion).getItem().getItemTypeInServer().equals("Dynamic")) {
                            intent.setClass(ReplyActivity.this.context, DetailActivityForDynamic.class);
                        } else if (replyMessages.get(postion).getItem().getItemTypeInServer().equals("Report")) {
                            intent.setClass(ReplyActivity.this.context, DetailActivityForReport.class);
                        } else if (replyMessages.get(postion).getItem().getItemTypeInServer().equals("Article")) {
                            intent.setClass(ReplyActivity.this.context, DetailActivityForArticle.class);
                        } else if (replyMessages.get(postion).getItem().getItemTypeInServer().equals("TopList")) {
                            intent.setClass(ReplyActivity.this.context, DetailActivityForTopList.class);
                        }
                        intent.putExtra("item", replyMessages.get(postion).getItem());
                        // A type of none of the four opens nothing.
                        if (intent.getComponent() != null) {
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner stays visible while loadData runs; each loadData callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page at pageIndex. Every callback posts its work through runOnUiThread
        // before touching the adapter or the refresh spinner.
        replyRepository.getCommentNotices(currentUser, pageIndex, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page means everything is loaded: loadMoreEnd stops further
                        // requests, and pageIndex is left unchanged.
                        if (info.size() == 0) {
                            adapter.loadMoreEnd();//数据全部加载完毕
                        } else {
                            // pageIndex advances only when a page has data, so after a failure the
                            // next load-more asks for the same page again.
                            pageIndex++;
                            adapter.addData(info);
                            adapter.loadMoreComplete();//当前页加载完成
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadMoreFail();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Builds the reply popup once and reuses it for every reply. Dismissing it clears the typed
     * text, so each reply starts empty.
     */
    private void initPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        // The popup spans the full width and is only as tall as its content.
        popupWindow = new AnimPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setWindow(getWindow());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                editContent.setText("");
            }
        });

        // editContent is assigned before the popup can be shown or dismissed, so the dismiss
        // listener above always finds it set.
        editContent = (EditText) popupView.findViewById(R.id.edit_content);
        TextView cancelButton = (TextView) popupView.findViewById(R.id.text_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        TextView publishButton = (TextView) popupView.findViewById(R.id.text_publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked only when publishing, not when the popup opens.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    String content;
                    // With no target user the text is sent as typed; with one, the "回复 @nickname："
                    // hint is prepended.
                    if (replyToUser == null) {
                        content = editContent.getText().toString();
                    } else {
                        content = editContent.getHint().toString() + editContent.getText().toString();
                    }
                    replyRepository.publishItemComment(replyItem, replyToUser, content, new CommentHelper.OnPublishCommentListener() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                    showToast("评论成功");
                                }
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                    showToast("失败");
                                }
                            });
                        }
                    });
                    // This runs as soon as the request is started, without waiting for its
                    // callback. A later publish without a new reply tap therefore sends plain text
                    // with no target user.
                    replyToUser = null;
                }
            }
        });
    }

    /**
     * Reloads from page 1 and replaces the list rather than appending to it. It also marks comment
     * notices as read, both locally and through NoticeHelper.
     */
    private void loadData() {
        replyRepository.getCommentNotices(currentUser, 1, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> info) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in place keeps the same list object that the
                        // adapter and the click handlers share.
                        replyMessages.clear();
                        replyMessages.addAll(info);
                        adapter.setNewData(replyMessages);
                        // If page 1 does not fill the screen, load-more is turned off, so a short
                        // list does not at once request page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        swipeRefreshLayout.setRefreshing(false);
                        // Resets paging so the next load-more asks for page 2.
                        pageIndex = 2;
                    }
                });
            }

            @Override
            public void onError(String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadMoreFail();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        // These steps run as soon as the request is issued, not after it succeeds. The unread
        // counter is zeroed, observers get "type_notify_clean", and NoticeHelper is asked to clear
        // the current user's comment notices.
        CustomApplication.unreadCommentCount = 0;
        EventSubject.getInstance().notifyObservers("type_notify_clean");
        NoticeHelper noticeHelper = new NoticeHelper();
        noticeHelper.clearCommentNotices(CustomApplication.getCurrentUser());
    }
}
