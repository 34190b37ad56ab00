/*
 * Shows the top-list items from CustomApplication.topListItems in a pull-to-refresh list that
 * loads more pages as the user scrolls. Creating the view looks up the views, builds the adapter,
 * and binds the listeners in that order, and it starts a page-1 load. Each page-1 load writes the
 * items to the top-list cache on a worker thread, refills the shared list on the UI thread, and
 * resets pageIndex to 2. Later pages are appended using pageIndex, and tapping a row opens the
 * top-list detail screen for that item.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.ItemHelper.ItemListListener;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

/**
 * Same refresh and paging flow as the report list. It is backed by CustomApplication.topListItems
 * and the top-list cache, and has no up toggling.
 */
public class ReportTopListFragment extends BaseFragment implements OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ItemHelper itemLoader;
    private BRAVHItemAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Next page for load-more. It is 2 after any page-1 load and goes up by one after each
     * non-empty page.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the fragment machinery attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_report_toplist, null, false);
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
        itemLoader = new ItemHelper();
        // Shares CustomApplication.topListItems with the click handler, which indexes it by
        // position.
        adapter = new BRAVHItemAdapter(context, CustomApplication.topListItems);
        adapter.setLoadMoreView(new LoadMoreFooter());
        adapter.setOnLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The first load starts right after the adapter is attached, without waiting for a pull
        // gesture.
        loadData();
    }

    private void loadData() {
    // Always page 1; later pages come through onLoadMoreRequested.
    itemLoader.getTopLists(1, new ItemListListener() {
        @Override
        public void onLoaded(final List<Item> items) {
            final SQLiteDatabase database = CustomApplication.getDatabase();
            final ItemDao itemDao = new ItemDao(database);
            // The cache write runs on its own thread and is not awaited, so the UI update below
            // can happen first.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long beginTime = System.currentTimeMillis();
                    itemDao.replaceTopLists(items);
                    Logger.info("Write cache data use " + (System.currentTimeMillis() - beginTime) + "ms");
                }
            }).start();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Refilled in place, so the list object indexed by the click handler stays the
                    // same.
                    CustomApplication.topListItems.clear();
                    CustomApplication.topListItems.addAll(items);
                    adapter.setNewData(CustomApplication.topListItems);
                    // The next load-more asks for page 2; this also resets paging after a refresh.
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
                    // Only stops the spinner; the shown items and pageIndex are left as they were.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    });
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, DetailActivityForTopList.class);
                // The position indexes topListItems directly, so the adapter's data must match
                // that list.
                intent.putExtra("item", CustomApplication.topListItems.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until loadData's success or error callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        itemLoader.getTopLists(pageIndex, new ItemListListener() {
            @Override
            public void onLoaded(final List<Item> items) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page ends paging in the footer and shows an end-of-list toast.
                        if (items.size() == 0) {
                            adapter.loadMoreEnd();
                            showToast("已经到底啦");
                        } else {
                            // Advances only on a non-empty page: after page 3 arrives, pageIndex
                            // becomes 4.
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
