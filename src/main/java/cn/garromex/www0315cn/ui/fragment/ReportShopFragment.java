/*
 * Shows a pull-to-refresh, paged list of report items held in the app-wide
 * CustomApplication.reportItems list. Creating the view builds the adapter and starts a page-1
 * load. A pull-to-refresh repeats that load, which writes the page to the database cache on a
 * worker thread and refills the shared list on the UI thread. Scrolling to the end requests the
 * page in pageIndex and appends it. Tapping a row opens a detail screen, tapping the avatar opens
 * the author's home page, and the up control flips the current user's up on the item, both locally
 * and on the server.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.ItemHelper.ItemListListener;
import cn.garromex.www0315cn.helper.ItemHelper.UpSubmitListener;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.List;

/**
 * 吐槽商城的吐槽
 */
public class ReportShopFragment extends BaseFragment implements OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private ItemHelper itemLoader;
    private BRAVHItemAdapter adapter;
    private UpDao upDao;

    /**
     * Next page to request when loading more. A page-1 load sets it to 2, and each non-empty extra
     * page adds one, so after two extra pages it is 4.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and with attachToRoot false; the fragment machinery attaches
        // the returned view.
        rootView = inflater.inflate(R.layout.fragment_report_shop, null, false);
        // Views must be looked up first, because initAdapter and bindListeners both use
        // recyclerView and swipeRefreshLayout.
        initViews();
        initAdapter();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_refresh);
    }

    private void initAdapter() {
        // The adapter is built on CustomApplication.reportItems itself. The click handlers below
        // index that same list by position.
        upDao = new UpDao(CustomApplication.getDatabase());
        itemLoader = new ItemHelper();
        adapter = new BRAVHItemAdapter(context, CustomApplication.reportItems);
        adapter.setOnLoadMoreListener(this);
        adapter.setLoadMoreView(new LoadMoreFooter());
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Starts the first load as soon as the adapter is attached, so the list fills without a
        // pull gesture.
        loadData();
    }

    private void loadData() {
        // Always asks for page 1; paging through later pages goes through onLoadMoreRequested and
        // pageIndex instead.
        itemLoader.getReports(1, new ItemListListener() {
            @Override
            public void onLoaded(final List<Item> items) {
                final SQLiteDatabase database = CustomApplication.getDatabase();
                final ItemDao itemDao = new ItemDao(database);
                // The cache write runs on its own thread and is not awaited, so the on-screen list
                // can update before the write finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long beginTime = System.currentTimeMillis();
                        itemDao.replaceReports(items);
                        Logger.info("Write cache data use " + (System.currentTimeMillis() - beginTime) + "ms");
                    }
                }).start();
                // The list and view changes are posted to the UI thread, because Android views and
                // the adapter must only be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling keeps the same list object, which the click
                        // handlers index by position.
                        CustomApplication.reportItems.clear();
                        CustomApplication.reportItems.addAll(items);
                        adapter.setNewData(CustomApplication.reportItems);
                        // Page 1 is now shown, so the next load-more asks for page 2; this also
                        // resets paging after a refresh.
                        pageIndex = 2;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the spinner is stopped; the shown items and pageIndex keep their
                        // previous values.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // Handles two kinds of tap: a tap on the row itself, and taps on child views inside the
        // row, which are told apart by view id.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                Intent intent = new Intent(context, DetailActivityForReport.class);
                // The adapter position indexes reportItems directly, so the adapter's data and
                // that list must stay in step.
                intent.putExtra("item", CustomApplication.reportItems.get(position));
                startActivity(intent);
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_up:
                        toggleUp(position);
                        break;
                    case R.id.image_report_head:
                        User user = CustomApplication.reportItems.get(position).getUser();
                        Intent intent = new Intent();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Flips the current user's up on the item at position. The item's fields change at once,
     * before the server answers. upDao changes only when submitUp reports success, and the empty
     * onError handlers leave the local change as it is.
     */
    private void toggleUp(final int position) {
        final Item item = CustomApplication.reportItems.get(position);
        if (item.isHasUp()) {
            // The third argument is true when the item already has an up, which in this branch
            // means the request takes it away.
            itemLoader.submitUp(item, CustomApplication.getCurrentUser(), true, new UpSubmitListener() {
                @Override
                public void onSuccess() {
                    upDao.remove(item);
                }

                @Override
                public void onError(String msg) {
                }
            });
            // Local undo: an item with upCount 5 and hasUp true ends with 4 and false, and the
            // current user is removed from its up list.
            item.getUpList().remove(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() - 1);
            item.setHasUp(false);
        } else {
            itemLoader.submitUp(item, CustomApplication.getCurrentUser(), false, new UpSubmitListener() {
                @Override
                public void onSuccess() {
                    upDao.add(item);
                }

                @Override
                public void onError(String msg) {
                }
            });
            // Mirror of the branch above: 5 becomes 6, hasUp becomes true, and the current user is
            // appended to the up list.
            item.getUpList().add(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() + 1);
            item.setHasUp(true);
        }
        // Redraws only this row so that the new count and state show.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until loadData's success or error callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page in pageIndex, which is 2 after any page-1 load and grows by one for
        // each non-empty page.
        itemLoader.getReports(pageIndex, new ItemListListener() {
            @Override
            public void onLoaded(final List<Item> items) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page marks the end of the list: the footer stops further
                        // requests and a toast tells the user.
                        if (items.size() == 0) {
                            adapter.loadMoreEnd();
                            showToast("已经到底啦");
                        } else {
                            // pageIndex advances only on a non-empty page, so an empty or failed
                            // request asks for the same page next time.
                            pageIndex++;
                            adapter.addData(items);
                            adapter.loadMoreComplete();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the footer's failure state; pageIndex is unchanged, so a retry
                        // requests the same page.
                        adapter.loadMoreFail();
                    }
                });
            }
        });
    }
}
