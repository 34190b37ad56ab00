/*
 * Shows a pull-to-refresh feed of items with an auto-scrolling slider as the list's header row,
 * plus bottom popups to delete or report an item and inline follow and like toggles. Views are
 * built once in onCreateView. initData then binds the adapter to the shared
 * CustomApplication.allItems list and starts the slider and first-page loads, and initListeners
 * comes last. Item-list callbacks post their adapter and spinner updates through
 * activity.runOnUiThread. pageIndex tracks paging: a full reload resets it to 2 and each non-empty
 * load-more raises it by one. Event types returned by getMessageTypes drive handleMessage to
 * reload page 1 or redraw rows.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.SliderHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Slider;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.CircleContentActivity;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.ui.activity.DetailActivityForWebView;
import cn.garromex.www0315cn.ui.activity.MainActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.AdViewPager.AdViewPagerController;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.FixedLinearLayoutManager;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 动态 + 主页
 */
public class FirstContentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    // views
    private View rootView;
    /**
     * Slider header, inflated on its own in initViews rather than found in rootView, because
     * initData hands it to the adapter as a header row.
     */
    private RelativeLayout autoPagerLayout;
    private LinearLayout dotsLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    // helpers
    private LinearLayoutManager layoutManager;
    /**
     * Shows the shared item list below one header row, so an adapter row equals the header count
     * plus the list index.
     */
    private BRAVHItemAdapter adapter;
    private ItemHelper itemHelper;
    /**
     * Sends the follow and unfollow requests made in toggleFollow.
     */
    private UserApi followHelper;
    /**
     * Current slider controller; it is released before each replacement and again in onDestroy.
     */
    private AdViewPagerController adViewPager;

    // data
    private FollowDao userCache;
    /**
     * Local record of liked items, changed only after a like or unlike request succeeds.
     */
    private UpDao upCache;

    /**
     * Latest slider entries, refilled in place on each load so the click listener built in
     * refreshSliderView reads the newest list.
     */
    private ArrayList<Slider> sliders = new ArrayList<>();
    /**
     * Both bottom popups are built once in initPopups and reused for every row.
     */
    private AnimPopupWindow deletePopup;
    /**
     * Index into CustomApplication.allItems of the row whose delete or report popup is open; set
     * when the popup is shown and read by its confirm handlers.
     */
    private int selectedPosition;
    private AnimPopupWindow tipOffPopup;

    // page index
    private int pageIndex = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view recreations, so inflation and all init steps run only on
        // the first call and later calls return the same hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic_first_content, null, false);
            // initViews must run first because initData attaches the adapter to the RecyclerView
            // and header found there, and initListeners registers on those same views.
            initViews();
            initData();
            initListeners();
        }
        return rootView;
    }

    // initialize FirstContentFragment view.
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_refresh);
        // Parent is null because this layout is attached later as an adapter header, not to the
        // fragment's own tree.
        autoPagerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_auto_viewpager, null);
        dotsLayout = (LinearLayout) autoPagerLayout.findViewById(R.id.ly_dots);
        viewPager = (ViewPager) autoPagerLayout.findViewById(R.id.viewpager);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    // initialize caches, helpers, list adapter and popups, then load data.
    private void initData() {
        // Both DAOs are opened on CustomApplication.getDatabase(); userCache takes followed users
        // and is changed at once in toggleFollow.
        userCache = new FollowDao(CustomApplication.getDatabase());
        upCache = new UpDao(CustomApplication.getDatabase());
        followHelper = new UserApi();
        itemHelper = new ItemHelper();
        layoutManager = new FixedLinearLayoutManager(context);

        // list adapter
        adapter = new BRAVHItemAdapter(context, CustomApplication.allItems);
        adapter.setOnLoadMoreListener(this);

        // auto viewPager
        adapter.addHeaderView(autoPagerLayout);

        // load more footer
        adapter.setLoadMoreView(new LoadMoreFooter());

        // empty data view
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_empty_data, new LinearLayout(context), false));

        // use for topic view
        adapter.setCircles(CustomApplication.circles);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.background_dark, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

        // Both loads are asynchronous and finish later; initPopups only builds the popups that the
        // row click handlers open.
        loadSliders();
        initPopups();
        loadItems();
    }

    private void loadSliders() {
        // Fetches slider entries and refills the sliders field in place, then rebuilds the pager;
        // onSliderError does nothing, so the slider already shown stays.
        new SliderHelper().loadSliders(new SliderHelper.SliderCallback() {
            @Override
            public void onSlidersLoaded(List<Slider> sliders) {
                FirstContentFragment.this.sliders.clear();
                FirstContentFragment.this.sliders.addAll(sliders);
                // The pager rebuild touches views, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSliderView();
                    }
                });
            }

            @Override
            public void onSliderError(String errMsg) {
            }
        });
    }

    // initialize popUpWindow
    private void initPopups() {
        // Each popup is inflated at full width and wrap-content height and bound to the activity
        // window through setWindow.
        View deleteView = LayoutInflater.from(context).inflate(R.layout.popup_delete, null, false);
        deletePopup = new AnimPopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setWindow(activity.getWindow());
        TextView deleteCancel = (TextView) deleteView.findViewById(R.id.text_cancel);
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        TextView deleteUpload = (TextView) deleteView.findViewById(R.id.text_delete);
        deleteUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete item.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                    return;
                }
                // selectedPosition was set when the popup opened; the removal request has an empty
                // listener, so the row is dropped locally without waiting for the result.
                Item delete = CustomApplication.allItems.get(selectedPosition);
                itemHelper.removeItem(delete, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {
                });
                deletePopup.dismiss();
                // remove the row while the list still has items
                if (CustomApplication.allItems.size() != 0) {
                    adapter.remove(selectedPosition);
                } else {
                    // With the shared list empty, a full refresh is used instead of a single-row
                    // removal so the adapter can show its empty view.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The report popup follows the same pattern; its defriend entry is hidden right after
        // lookup.
        View tipOffView = LayoutInflater.from(context).inflate(R.layout.popup_tip_off, null, false);
        tipOffPopup = new AnimPopupWindow(tipOffView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipOffPopup.setWindow(activity.getWindow());
        TextView tipOffCancel = (TextView) tipOffView.findViewById(R.id.text_cancel);
        tipOffCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOffPopup.dismiss();
            }
        });
        TextView tipOffUpload = (TextView) tipOffView.findViewById(R.id.text_tip_off);
        tipOffUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting has no login check here and shows the success toast right after
                // sending, without waiting for a result.
                Item delete = CustomApplication.allItems.get(selectedPosition);
                itemHelper.reportItem(delete);
                showToast("举报成功");
                tipOffPopup.dismiss();
            }
        });
        TextView defriendText = (TextView) tipOffView.findViewById(R.id.text_defriend);
        defriendText.setVisibility(View.GONE);
        defriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                    return;
                }
            }
        });
    }

    private void loadItems() {
        // Always requests page 1 and replaces rather than appends the shared list, so it serves as
        // both the first load and every full reload.
        itemHelper.getDynamics(1, new ItemHelper.ItemListListener() {
            @Override
            public void onLoaded(final List<Item> items) {
                // write into cache
                SQLiteDatabase db = CustomApplication.getDatabase();
                // The page is written to the item cache on a separate thread so the database write
                // does not hold up the UI update below; the log reports how long replaceAll took.
                final ItemDao itemCache = new ItemDao(db);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        itemCache.replaceAll(items);
                        Logger.debug("[113]FirstContentFragment.run() Write cache data use " + (System.currentTimeMillis() - currentTime) + "ms");
                    }
                }).start();

                // refresh adapter
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is cleared and refilled in place, because the adapter
                        // and every click handler read CustomApplication.allItems.
                        CustomApplication.allItems.clear();
                        CustomApplication.allItems.addAll(items);
                        adapter.setNewData(CustomApplication.allItems);
                        // The spinner is cleared here and in onError so a pull-to-refresh always
                        // ends. pageIndex is reset to 2 because page 1 is now shown; after paging
                        // up to 5, a reload makes the next load-more ask for page 2 again.
                        refreshLayout.setRefreshing(false);
                        // refresh index
                        pageIndex = 2;
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                // On error the list already shown is kept unchanged.
                Logger.error("[365]FirstContentFragment.onFailure() " + errMsg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    // set click listeners
    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);

        // The touch listener's position is used as an index into the item list, not an adapter
        // row; toggleFollow and toggleUp add getHeaderLayoutCount() back when notifying.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                // Opening a detail page requires login; without it only the login toast shows.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                    return;
                }
                openItemDetail(position);
            }

            // adapter childClick
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // One Intent is filled by whichever child view was tapped.
                Intent intent = new Intent();
                switch (view.getId()) {
                    //头像, 半透明专题
                    case R.id.image_head:
                    case R.id.text_transparent:
                        // 头像
                        if (view.getId() == R.id.image_head) {
                            User user = CustomApplication.allItems.get(position).getUser();
                            intent.setClass(context, UserHomePageActivity.class);
                            intent.putExtra("User", user);
                            context.startActivity(intent);
                        }
                        // 半透明专题
                        else {
                            intent.setClass(context, CircleContentActivity.class);
                            intent.putExtra("Circle", CustomApplication.allItems.get(position).getTopic());
                            context.startActivity(intent);
                        }
                        break;
                    // 关注, 取消关注
                    case R.id.text_if_follow:
                        // Following and liking require login; the return skips the rest of the
                        // handler.
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                            return;
                        }
                        toggleFollow((IFTextView) view, position);
                        break;
                    // 点赞, 取消点赞
                    case R.id.layout_up:
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                            return;
                        }
                        toggleUp(position);
                        break;
                    // 删除
                    case R.id.text_if_delete:
                        // AnimPopupWindow for deleting
                        selectedPosition = position;
                        // The position is stored before the popup shows, since its buttons read
                        // selectedPosition later; the popup anchors at the bottom of the activity
                        // content view.
                        deletePopup.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content),
                                Gravity.BOTTOM, 0, 0);
                        break;
                    // 弹出框: 举报
                    case R.id.text_if_more:
                        // AnimPopWindow for another user's dynamic
                        selectedPosition = position;
                        // Same as the delete popup: selectedPosition is set first, then the report
                        // popup opens at the bottom.
                        tipOffPopup.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content),
                                Gravity.BOTTOM, 0, 0);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Rebuilds the slider from the sliders field; thumbnails become the pager contents in list
     * order, so pager position i maps back to sliders.get(i) on click.
     */
    private void refreshSliderView() {
        String[] contents = new String[sliders.size()];
        for (int i = 0; i < sliders.size(); i++) {
            contents[i] = sliders.get(i).getThumb();
        }
        // The old controller is released first so that after a refresh only the new pager runs.
        if (adViewPager != null) {
            adViewPager.release();
        }
        adViewPager = new AdViewPagerController(context, viewPager, dotsLayout, 8, 4, contents);
        adViewPager.setItemClickListener(new AdViewPagerController.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A slider whose item is null shows the deleted-item toast; item types 1 to 4 open
                // their detail pages and any other type opens nothing.
                Item itemDetail = sliders.get(position).getItem();
                if (itemDetail == null) {
                    showToast("这条信息已经被删除了");
                } else {
                    if (itemDetail.getItemTypeWithInt() == 1) {
                        Intent intent = new Intent(activity, DetailActivityForDynamic.class);
                        intent.putExtra("item", itemDetail);
                        startActivity(intent);
                    }
                    if (itemDetail.getItemTypeWithInt() == 2) {
                        Intent intent = new Intent(activity, DetailActivityForReport.class);
                        intent.putExtra("item", itemDetail);
                        startActivity(intent);
                    }
                    if (itemDetail.getItemTypeWithInt() == 3) {
                        Intent intent = new Intent(activity, DetailActivityForArticle.class);
                        intent.putExtra("item", itemDetail);
                        startActivity(intent);
                    }
                    if (itemDetail.getItemTypeWithInt() == 4) {
                        Intent intent = new Intent(activity, DetailActivityForTopList.class);
                        intent.putExtra("item", itemDetail);
                        startActivity(intent);
                    }
                }
            }
        });
        // start is called only after the click listener is set.
        adViewPager.start();
    }

    // open detail page based on itemType
    private void openItemDetail(int position) {
        // Types 1 to 5 each open a different detail activity with the item as the "item" extra;
        // the checks are separate ifs, so a type outside 1 to 5 opens nothing.
        Item item = CustomApplication.allItems.get(position);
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

    // toggle follow
    private void toggleFollow(final IFTextView textView, int position) {
        final Item item = CustomApplication.allItems.get(position);
        // The current follow flag decides the direction. The user's flag, userCache and the button
        // text and color change at once, before the request finishes, so the button flips
        // immediately.
        final boolean firstFollowedState = item.getUser().isFollow();

        // 若为初次关注
        if (!firstFollowedState) {
            followHelper.follow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    showToast("关注成功");
                    // On success a follow-changed event is sent; this fragment lists the same type
                    // in getMessageTypes and answers it with a full redraw.
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String errMsg) {
                }
            });
            item.getUser().setFollow(true);
            userCache.add(item.getUser());
            textView.setText(context.getResources().getString(R.string.text_if_has_followed));
            textView.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
            followHelper.unfollow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    showToast("取消成功");
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String errMsg) {
                }
            });
            item.getUser().setFollow(false);
            userCache.remove(item.getUser());
            textView.setText(context.getResources().getString(R.string.text_if_follow));
            textView.setTextColor(Color.parseColor("#ea7852"));
        }

        // Adapter rows include the header, so the list index is offset; with one header, item 0 is
        // row 1.
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    // toggle up
    private void toggleUp(int position) {
        // Like toggle: the item's like list, count and flag change at once, while upCache follows
        // only once the request succeeds. The boolean given to submitUp is the state before the
        // tap. For example, upCount 5 with hasUp true becomes 4 with hasUp false, and the current
        // user leaves the like list.
        final Item item = CustomApplication.allItems.get(position);
        boolean firstHasUped = item.isHasUp();

        if (firstHasUped) {
            itemHelper.submitUp(item, CustomApplication.getCurrentUser(), true, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    upCache.remove(item);
                }

                @Override
                public void onError(String errMsg) {
                }
            });
            item.getUpList().remove(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() - 1);
            item.setHasUp(false);
        } else {
            itemHelper.submitUp(item, CustomApplication.getCurrentUser(), false, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    upCache.add(item);
                }

                @Override
                public void onError(String errMsg) {
                }
            });
            item.getUpList().add(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() + 1);
            item.setHasUp(true);
        }
        // Same header offset as in toggleFollow, so only the tapped row redraws.
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    /**************************************************
     * @desc: 刷新
     **************************************************/
    @Override
    public void onRefresh() {
        // Shows the spinner, then reloads page 1 and the slider; loadItems clears the spinner on
        // both success and error.
        refreshLayout.setRefreshing(true);
        loadItems();
        loadSliders();
    }

    /**************************************************
     * @desc: 加载更多
     **************************************************/
    @Override
    public void onLoadMoreRequested() {
        // Requests the page that pageIndex points to. An empty result ends paging through
        // loadMoreEnd. Otherwise the items are appended and pageIndex moves on, so 2 becomes 3.
        // Appended pages are not written to the item cache, unlike page 1 in loadItems.
        itemHelper.getDynamics(pageIndex, new ItemHelper.ItemListListener() {
            @Override
            public void onLoaded(final List<Item> items) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no more data to load.
                        if (items.size() == 0) {
                            adapter.loadMoreEnd();
                            refreshLayout.setRefreshing(false);
                        }
                        // load data and add to adapter by pageIndex
                        else {
                            pageIndex++;
                            adapter.addData(items);
                            adapter.loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                Logger.error(errMsg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure pageIndex is not changed, so the next request asks for the
                        // same page; loadMoreFail marks the footer as failed.
                        adapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

    }

    @Override
    public void onDestroy() {
        if (this != null) {
            super.onDestroy();
            // Releases the slider controller so it does not keep running after the fragment is
            // gone.
            if (adViewPager != null) {
                adViewPager.release();
            }
        }
    }

    @Override
    protected void handleMessage(String type) {
        super.handleMessage(type);
        // Publish and follow events only redraw the list. Sign-in, sign-out, like sync, profile
        // updates and deleting one's own post all reload page 1 through loadItems.
        switch (type) {
            // A new-publish event also switches the host to its first tab; the cast requires this
            // fragment to live in MainActivity.
            case "type_new_publish_dynamic":
                ((MainActivity) activity).selectTab(0);
                adapter.notifyDataSetChanged();
                break;
            case "type_publish_dynamic_success":
                adapter.notifyDataSetChanged();
                break;
            case "type_publish_dynamic_failure":
                adapter.notifyDataSetChanged();
                break;
            // sync item list
            case "type_sync_user_up":
                loadItems();
                break;
            case "type_login":
                loadItems();
                break;
            case "type_logout":
                loadItems();
                break;
            case "type_follow_changed":
                adapter.notifyDataSetChanged();
                break;
            case "type_update_user_info":
                loadItems();
                break;
            case "type_delete_myself_dynamic":
                loadItems();
                break;
            case "type_refresh_circle_tab":
                // The circle list is read again from CustomApplication before the redraw, because
                // topic labels use it.
                adapter.setCircles(CustomApplication.circles);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected String[] getMessageTypes() {
        // handleMessage switches over these same ten types, so adding a type needs a matching case
        // there.
        return new String[]{"type_refresh_circle_tab", "type_new_publish_dynamic", "type_publish_dynamic_failure",
                "type_publish_dynamic_success", "type_sync_user_up", "type_login", "type_logout", "type_update_user_info"
                , "type_follow_changed", "type_delete_myself_dynamic"};
    }


}
