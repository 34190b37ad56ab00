/*
 * Shows a paged, pull-to-refresh list of the items in one circle, and lets the signed-in user
 * open, up-vote, follow the author of, or delete an item. setCircle has to run before the view is
 * created, because setupList loads page 1 at once through loadItems, and loadItems does nothing
 * while circle is null. A refresh reloads page 1 and resets page to 2. Load-more fetches page,
 * advances it on a non-empty result and appends to the list the adapter shows. Up and follow taps
 * change the in-memory item and redraw its row while the network request runs. App-wide events
 * routed to handleMessage trigger reloads or redraws.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.CircleContentActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.ui.activity.DetailActivityForWebView;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.FixedLinearLayoutManager;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own swipe-refresh and adapter load-more listener, so both paging paths share the
 * page field and the helpers.
 */
public class FirstCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private BRAVHItemAdapter adapter;
    private Circle circle;

    private UserApi followHelper;
    private ItemHelper actionHelper;
    private TopicHelper itemHelper;
    private UpDao itemDao;
    private FollowDao userDao;

    /**
     * Passed to the adapter in setupList and again to setNewData. loadItems clears and refills it
     * in place, and the click handlers read it by the positions the adapter reports.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private AnimPopupWindow popupWindow;
    /**
     * Index of the row whose delete control was tapped. It is set just before the popup opens and
     * read when deletion is confirmed.
     */
    private int selectedPosition;

    // next page to request when loading more; page 1 is loaded by refresh
    private int page = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across calls, so a view rebuilt after returning from the back
        // stack reuses the existing list instead of binding and fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic_first_circle, null, false);
            bindViews();
            setupList();
            setupListeners();
        }
        return rootView;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_refresh);
    }

    private void setupList() {
        userDao = new FollowDao(CustomApplication.getDatabase());
        itemDao = new UpDao(CustomApplication.getDatabase());
        followHelper = new UserApi();
        actionHelper = new ItemHelper();
        itemHelper = new TopicHelper();
        layoutManager = new FixedLinearLayoutManager(context);
        adapter = new BRAVHItemAdapter(context, items);
        adapter.setCircles(CustomApplication.circles);
        adapter.setOnLoadMoreListener(this);
        adapter.setLoadMoreView(new LoadMoreFooter());

        // Shown while the list is empty. It is inflated against a throwaway LinearLayout so its
        // layout params resolve without attaching it to a parent.
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_empty_data, new LinearLayout(context), false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs after the adapter and refresh layout are set up, because the first load's callbacks
        // use both.
        setupPopup();
        loadItems();
    }

    private void setupPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_delete, null, false);
        popupWindow = new AnimPopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWindow(activity.getWindow());

        ((TextView) contentView.findViewById(R.id.text_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) contentView.findViewById(R.id.text_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user it shows a toast and returns, leaving the popup open
                // and the item in place.
                if (CustomApplication.getCurrentUser() == null) {
                    FirstCircleFragment.this.showToast("请先登录");
                    return;
                }
                // selectedPosition comes from the latest tap on text_if_delete, so it points at
                // the row whose popup is showing.
                final Item item = items.get(selectedPosition);
                actionHelper.removeItem(item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
                popupWindow.dismiss();

                // The row leaves the adapter straight after the request is issued, whatever its
                // outcome, because the RemoveItemListener passed above has no overrides.
                adapter.remove(selectedPosition);
            }
        });
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // A single touch listener handles both whole-row taps (onItemClick) and taps on specific
        // child views, which are told apart by view id.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                if (CustomApplication.getCurrentUser() == null) {
                    FirstCircleFragment.this.showToast("请先登录");
                    return;
                }
                openDetail(position);
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Shared by the branches below; only the avatar and circle-label cases actually
                // start it.
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.layout_up:
                        if (CustomApplication.getCurrentUser() == null) {
                            FirstCircleFragment.this.showToast("请先登录");
                            return;
                        }
                        toggleUp(position);
                        break;
                    // Opening an author's profile needs no signed-in user, unlike the up, follow
                    // and detail actions.
                    case R.id.image_head:
                        User user = items.get(position).getUser();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.text_if_delete:
                        selectedPosition = position;
                        // Anchors the popup to the bottom of the activity's content view, not to
                        // the tapped row.
                        popupWindow.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

                        break;
                    case R.id.text_if_follow:
                        if (CustomApplication.getCurrentUser() == null) {
                            FirstCircleFragment.this.showToast("请先登录");
                            return;
                        }
                        toggleFollow((IFTextView) view, position);
                        break;
                    case R.id.text_transparent:
                        intent.setClass(context, CircleContentActivity.class);
                        intent.putExtra("Circle", items.get(position).getTopic());
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Picks the detail screen from the item's numeric type, 1 to 5, and passes the item under the
     * key "item". For example, type 3 opens DetailActivityForArticle. Any other type starts
     * nothing.
     */
    private void openDetail(int position) {
        final Item item = items.get(position);
        if (item.getItemTypeWithInt() == 1) {
            Intent intent = new Intent(activity, DetailActivityForDynamic.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 2) {
            Intent intent = new Intent(activity, DetailActivityForReport.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 3) {
            Intent intent = new Intent(activity, DetailActivityForArticle.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 4) {
            Intent intent = new Intent(activity, DetailActivityForTopList.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 5) {
            Intent intent = new Intent(activity, DetailActivityForWebView.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    /**
     * Optimistic toggle: the request goes out, and the in-memory item is flipped right away
     * without waiting for the reply. The up DAO changes only in onSuccess. onError is empty, so
     * the flipped state stays shown. Example: hasUp true with upCount 4 sends the request with
     * true, then sets the count to 3 and hasUp to false.
     */
    private void toggleUp(final int position) {
        final Item item = items.get(position);
        if (item.isHasUp()) {
            actionHelper.submitUp(item, CustomApplication.getCurrentUser(), true, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    itemDao.remove(item);
                }

                @Override
                public void onError(String message) {
                }
            });
            item.getUpList().remove(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() - 1);
            item.setHasUp(false);
        } else {
            actionHelper.submitUp(item, CustomApplication.getCurrentUser(), false, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    itemDao.add(item);
                }

                @Override
                public void onError(String message) {
                }
            });
            item.getUpList().add(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() + 1);
            item.setHasUp(true);
        }
        // Callers pass a data index, so header rows are added to get the adapter row. With one
        // header, item 0 redraws row 1.
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    /**
     * Flips the author's follow flag, updates the follow DAO and restyles the tapped IFTextView at
     * once, before the request returns. On success it shows a toast and broadcasts
     * "type_follow_changed". This fragment also receives that event and redraws the whole list.
     */
    private void toggleFollow(final IFTextView ifTextView, int position) {
        final Item item = items.get(position);
        if (!item.getUser().isFollow()) {
            followHelper.follow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    FirstCircleFragment.this.showToast("关注成功");
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String message) {

                }
            });
            // The flag is set on the User held by this item, so other rows by the same author
            // change only if they share that User object.
            item.getUser().setFollow(true);
            userDao.add(item.getUser());
            ifTextView.setText(context.getResources().getString(R.string.text_if_has_followed));
            ifTextView.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
            followHelper.unfollow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    FirstCircleFragment.this.showToast("取消成功");
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String message) {
                }
            });
            item.getUser().setFollow(false);
            userDao.remove(item.getUser());
            ifTextView.setText(context.getResources().getString(R.string.text_if_follow));
            ifTextView.setTextColor(Color.parseColor("#ea7852"));
        }
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    /**
     * Always requests page 1. Helper callbacks may arrive off the main thread, so list and spinner
     * updates are posted with runOnUiThread. On success the shared list is replaced in place, and
     * load-more is disabled when the first page doesn't fill the screen.
     */
    private void loadItems() {
        if (circle != null) {
            itemHelper.fetchCircleItems(circle, 1, new TopicHelper.ItemCallback() {
                @Override
                public void onSuccess(final List<Item> list) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(list);
                            adapter.setNewData(items);
                            adapter.disableLoadMoreIfNotFullPage();
                            swipeRefreshLayout.setRefreshing(false);
                            // Resets the cursor so the next load-more asks for page 2 after any
                            // refresh.
                            page = 2;
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    Logger.log("[316]FirstCircleFragment.onFailure() " + message);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Event types this fragment subscribes to. handleMessage reacts to each of them except
     * "type_sync_user_up", which reaches only the superclass.
     */
    @Override
    protected String[] getMessageTypes() {
        return new String[]{"type_login",
                "type_logout",
                "type_sync_user_up",
                "type_update_user_info",
                "type_new_publish_circle",
                "type_publish_circle_success",
                "type_publish_circle_failure",
                "type_follow_changed",
                "type_delete_myself_circle",
                "type_refresh_circle_tab"
        };
    }

    @Override
    protected void handleMessage(String type) {
        super.handleMessage(type);
        // A new post is inserted at the top only when its topic's parent id equals this circle's
        // id. The success and failure events that follow check the same condition.
        if (type.equals("type_new_publish_circle")) {
            if (circle != null) {
                if (CustomApplication.publishingItem.getTopic().getParentid().equals(circle.getId())) {
                    items.add(0, CustomApplication.publishingItem);
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (type.equals("type_publish_circle_success")) {
            if (circle != null) {
                if (CustomApplication.publishingItem.getTopic().getParentid().equals(circle.getId())) {
                    // Only redraws. The item inserted on "type_new_publish_circle" is the same
                    // publishingItem object, so the adapter picks up its current state.
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (type.equals("type_publish_circle_failure")) {
            if (circle != null) {
                if (CustomApplication.publishingItem.getTopic().getParentid().equals(circle.getId())) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (type.equals("type_update_user_info")) {
            // Profile changes and deletions reload page 1 in full, which also resets page.
            loadItems();
        } else if (type.equals("type_login")) {
            adapter.notifyDataSetChanged();
        } else if (type.equals("type_logout")) {
            adapter.notifyDataSetChanged();
        } else if (type.equals("type_follow_changed")) {
            adapter.notifyDataSetChanged();
        } else if (type.equals("type_delete_myself_circle")) {
            loadItems();
        }else if (type.equals("type_refresh_circle_tab")) {
            // Gives the adapter the current app-wide circle list before redrawing.
            adapter.setCircles(CustomApplication.circles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before onCreateView for the first load to happen. Changing it later takes
     * effect only on the next reload or load-more.
     */
    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void onRefresh() {
        // Sets the spinner explicitly, so calling onRefresh directly also shows it.
        swipeRefreshLayout.setRefreshing(true);
        loadItems();
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the current page, which is 2 after any page-1 load. Example: after a refresh
        // page is 2; a non-empty reply appends and sets page to 3, an empty reply ends load-more,
        // and an error leaves page unchanged, so a retry asks for the same page.
        itemHelper.fetchCircleItems(circle, page, new TopicHelper.ItemCallback() {
            @Override
            public void onSuccess(final List<Item> list) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            adapter.loadMoreEnd();
                        } else {
                            page++;
                            adapter.addData(list);
                            adapter.loadMoreComplete();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadMoreFail();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
