/*
 * Shows a paged list of "up" notices for the current user, with pull-to-refresh and load-more. A
 * tap opens either the sender's home page or the related item's detail screen. loadMessages always
 * fetches page 1, replaces msgList and sets page to 2. onLoadMoreRequested requests the current
 * page and advances it only after a non-empty reply. Success callbacks switch to the UI thread
 * before touching the adapter, and item taps choose a detail screen by the item's server type
 * string.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHReplyUpAdapter;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.DividerLine;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

public class UpActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentHelper msgHelper;
    private BRAVHReplyUpAdapter msgAdapter;
    private LinearLayoutManager layoutManager;

    private User user;
    private IFTextView closeView;

    /**
     * Given to the adapter and indexed by row position in the child-click handler, so it must
     * match the rows shown.
     */
    private ArrayList<UpReplySystemMsg> msgList = new ArrayList<>();
    /**
     * Page sent by the next load-more. loadMessages resets it to 2 after each successful
     * first-page load.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_up);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        closeView = (IFTextView) findViewById(R.id.text_if_close);
    }

    private void initData() {
        user = CustomApplication.getCurrentUser();
        msgHelper = new CommentHelper();
        layoutManager = new LinearLayoutManager(context);
        msgAdapter = new BRAVHReplyUpAdapter(R.layout.item_up_reply, msgList);
        // Rows use the shared reply layout, with the adapter's hide-reply option turned on.
        msgAdapter.setHideReply(true);
        msgAdapter.setOnLoadMoreListener(this);
        msgAdapter.setLoadMoreView(new LoadMoreFooter());
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setShowBorder(true);
        dividerLine.setDividerSize(20);
        dividerLine.setDividerColor(0XFFF1F1F1);
        dividerLine.setBorderColor(0XFFBFBFBF);
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(msgAdapter);
        loadMessages();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only taps on the avatar and on the item area act. Any other child id falls to default
        // and does nothing.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.image_head:
                        // The notice's sender is passed under the "User" key to the home page
                        // screen.
                        User user = msgList.get(position).getFromUser();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.layout_item:
                        // Type strings are matched exactly and case-sensitively. The notice must
                        // carry a non-null item with a non-null server type for these calls.
                        if (msgList.get(position).getItem().getItemTypeInServer().equals("Dynamic")) {
                            intent.setClass(context, DetailActivityForDynamic.class);
                        } else if (msgList.get(position).getItem().getItemTypeInServer().equals("Report")) {
                            intent.setClass(context, DetailActivityForReport.class);
                        } else if (msgList.get(position).getItem().getItemTypeInServer().equals("Article")) {
                            intent.setClass(context, DetailActivityForArticle.class);
                        } else if (msgList.get(position).getItem().getItemTypeInServer().equals("TopList")) {
                            intent.setClass(context, DetailActivityForTopList.class);
                        }
                        // The full item carried by the message is passed, not a rebuilt one. A type
                        // of none of the four opens nothing.
                        intent.putExtra("item", msgList.get(position).getItem());
                        if (intent.getComponent() != null) {
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and reloads from page 1, which also resets the page counter once the
        // reply arrives.
        refreshLayout.setRefreshing(true);
        loadMessages();
    }

    @Override
    public void onLoadMoreRequested() {
        msgHelper.getUpNotices(user, page, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply ends load-more and leaves page as it is. Example: at page
                        // 3 ten notices arrive, they are appended and page becomes 4. An empty
                        // reply for page 4 then shows the end footer.
                        if (list.size() == 0) {
                            msgAdapter.loadMoreEnd();
                        } else {
                            page++;
                            msgAdapter.addData(list);
                            msgAdapter.loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // page is not advanced, so the next load-more retries the same page.
                        msgAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void loadMessages() {
        // Page 1 is requested every time, and its reply replaces the whole list.
        msgHelper.getUpNotices(user, 1, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgList.clear();
                        msgList.addAll(list);
                        msgAdapter.setNewData(msgList);
                        // If the first page does not fill the screen, load-more is switched off,
                        // so no request for page 2 follows.
                        msgAdapter.disableLoadMoreIfNotFullPage();
                        refreshLayout.setRefreshing(false);
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
            }
        });
        // These steps run as soon as the request starts, whatever its outcome. Every load or
        // refresh zeroes unreadUpCount, posts "type_notify_clean" and clears the current user's up
        // notices.
        CustomApplication.unreadUpCount = 0;
        EventSubject.getInstance().notifyObservers("type_notify_clean");
        new NoticeHelper().clearUpNotices(CustomApplication.getCurrentUser());
    }
}
