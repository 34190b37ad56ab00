/*
 * Lists the current user's system notices in a paged list with pull-to-refresh and load-more, and
 * opens an item's detail screen when a row is tapped. loadMessages fetches page 1, replaces
 * msgList and sets page to 2. onLoadMoreRequested then asks for page and advances it after each
 * non-empty reply, so this shared counter decides which page comes next. Server callbacks switch
 * to the UI thread before touching the adapter or the refresh spinner. Each load also resets the
 * unread system count, broadcasts a clean event and asks NoticeHelper to clear the system notices.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHSystemMsgAdapter;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.DividerLine;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentHelper msgHelper;
    private BRAVHSystemMsgAdapter msgAdapter;
    private LinearLayoutManager layoutManager;

    private IFTextView closeView;
    private User user;
    /**
     * Given to the adapter and read by row position in the click handler, so it must stay in step
     * with the rows shown.
     */
    private ArrayList<UpReplySystemMsg> msgList = new ArrayList<>();
    /**
     * Page to request on the next load-more. It is 1 until the first load succeeds, and
     * loadMessages then sets it to 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_system_msg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        closeView = (IFTextView) findViewById(R.id.text_if_close);
    }

    private void initData() {
        user = CustomApplication.getCurrentUser();
        msgHelper = new CommentHelper();
        layoutManager =  new LinearLayoutManager(context);
        msgAdapter = new BRAVHSystemMsgAdapter(R.layout.item_up_reply, msgList);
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
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the item id and server type are copied from the notice, so the rest of the
                // Item handed to the detail screen stays blank.
                Logger.debug("[99]SystemMsgActivity.SimpleOnItemClick() " + msgList.get(position).toString());
                Item item = new Item();
                item.setUnionId(msgList.get(position).getItemid());
                item.setItemTypeInServer(msgList.get(position).getItemTypeFromServer());
                openItemDetail(context, item);
            }
        });
    }

    /**
     * Chooses the detail screen by the item's integer type: 1 dynamic, 2 report, 3 article, 4 top
     * list. Any other value starts no activity. The checks test one value in separate ifs, so at
     * most one of them matches.
     */
    private void openItemDetail(Context context, Item item) {
        if (item.getItemTypeWithInt() == 1) {
            Intent intent = new Intent(context, DetailActivityForDynamic.class);
            intent.putExtra("item", item);
            context.startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 2) {
            Intent intent = new Intent(context, DetailActivityForReport.class);
            intent.putExtra("item", item);
            context.startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 3) {
            Intent intent = new Intent(context, DetailActivityForArticle.class);
            intent.putExtra("item", item);
            context.startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 4) {
            Intent intent = new Intent(context, DetailActivityForTopList.class);
            intent.putExtra("item", item);
            context.startActivity(intent);
        }
    }

    private void loadMessages() {
        // Always page 1, whether called from initData or from a pull-to-refresh.
        msgHelper.getSystemNotices(user, 1, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgList.clear();
                        msgList.addAll(list);
                        Logger.debug("[105]SystemMsgActivity.run() " + msgList.toString());
                        msgAdapter.setNewData(msgList);
                        // When the first page does not fill the screen, load-more is switched off,
                        // so a short list never requests page 2.
                        msgAdapter.disableLoadMoreIfNotFullPage();
                        refreshLayout.setRefreshing(false);
                        // The next load-more asks for page 2, and every refresh restarts the
                        // sequence here.
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        // These run when the request is issued, not when it completes, so the unread count drops
        // to zero even if the fetch fails.
        CustomApplication.unreadSystemCount = 0;
        EventSubject.getInstance().notifyObservers("type_notify_clean");
        new NoticeHelper().clearSystemNotices(CustomApplication.getCurrentUser());
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadMessages();
    }

    @Override
    public void onLoadMoreRequested() {
        msgHelper.getSystemNotices(user, page, new CommentHelper.GetUserNoticeListener() {
            @Override
            public void onLoaded(final List<UpReplySystemMsg> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page marks the end of the data and leaves page unchanged.
                        // Example: page 2 returns 10 notices, so page becomes 3. If page 3 then
                        // comes back empty, loadMoreEnd shows the end footer and page stays 3.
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
                        // The page counter stays where it is, so a retry asks for the same page
                        // again.
                        msgAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
