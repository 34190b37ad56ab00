/*
 * Shows one circle: a header with its photo, cover, name, description and counts, and above it a
 * paged, refreshable list of the circle's items. initList wires the adapter, the empty view and
 * the delete popup, then loads page 1. bindListeners then drives the rest from the UI: scrolling
 * fades in the title bar, and row clicks open details, profiles or other circles, or toggle up and
 * follow. Fetch callbacks post their work to the UI thread before touching items or views.
 * onObserved reloads or patches the list when app events arrive for the keys from getObserverKeys.
 */
package cn.garromex.www0315cn.ui.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CircleContentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * The circle being shown, read from the "Circle" intent extra; it is used for the header,
     * every page fetch and the event matching in onObserved.
     */
    private Circle circle;
    /**
     * The list behind the rows: it goes to the adapter's constructor and to setNewData, and each
     * item handler looks up its item here by the position it receives.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private  View emptyView;
    private BRAVHItemAdapter adapter;
    private TextView textLine;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private IFTextView writeText, closeText;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private RelativeLayout titleBar, titleBarWithStatus;
    private TextView titleText;
    private ImageView backgroundImage;
    private View headView;
    /**
     * Next page to fetch on load more; loadItems resets it to 2 after page 1 arrives, and it grows
     * by one only when a later page returns items.
     */
    private int page;
    private ImageView headBackgroundImage;
    private TextView signText;
    private CircleImageView headImage;
    private TextView nicknameText, followFansText;
    private UserApi followHelper;
    private ItemHelper itemActionHelper;
    private TopicHelper circleItemHelper;
    private FollowDao userDao;
    private UpDao upDao;
    /**
     * Endpoints for the icon tint: icons are white while the header shows and orange once the
     * title bar is fully faded in.
     */
    private int whiteColor, orangeColor;
    /**
     * Row index saved when a delete icon is tapped, read later by the popup's delete button.
     */
    private int deletePosition;
    private AnimPopupWindow deletePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getCtname() null is taken to mean the circle is closed: a toast is shown and finish() is
        // requested.
        super.onCreate(savedInstanceState);
        circle = (Circle) getIntent().getSerializableExtra("Circle");
        if (circle.getCtname() == null) {
            showToast("这个圈子已经关闭啦");
            finish();
        }
        initViews();
        initList();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_circle_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        textLine = (TextView) findViewById(R.id.text_line);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        backgroundImage = (ImageView) findViewById(R.id.image_background);
        closeText = (IFTextView) findViewById(R.id.text_if_close);
        writeText = (IFTextView) findViewById(R.id.text_if_write);
        titleText = (TextView) findViewById(R.id.text_title_in_bar);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        titleBarWithStatus = (RelativeLayout) findViewById(R.id.layout_title_bar_with_status);
        // The header is inflated without a parent; the adapter attaches it as its header view in
        // initList.
        headView = LayoutInflater.from(context).inflate(R.layout.item_circle_info_head, null, false);
        headBackgroundImage = (ImageView) headView.findViewById(R.id.image_bg_user_home_page);
        headImage = (CircleImageView) headView.findViewById(R.id.image_head);
        nicknameText = (TextView) headView.findViewById(R.id.text_nickname);
        signText = (TextView) headView.findViewById(R.id.text_sign);
        followFansText = (TextView) headView.findViewById(R.id.text_follow_fans);
    }

    private void initList() {
        // Sets the refresh spinner's resting point to 112dp, converted to pixels for this screen.
        refreshLayout.setProgressViewEndTarget(false, DisplayUtil.dpToPx(context, 112.0F));
        whiteColor = Color.parseColor("#ffffff");
        orangeColor = Color.parseColor("#ff5722");
        titleText.setText(circle.getCtname());
        // Line, title and bar background start fully transparent; the scroll listener in
        // bindListeners raises their alpha as the header scrolls away.
        textLine.setAlpha(0.0f);
        titleText.setAlpha(0.0f);
        backgroundImage.setAlpha(0.0f);
        upDao = new UpDao(CustomApplication.getDatabase());
        userDao = new FollowDao(CustomApplication.getDatabase());
        followHelper = new UserApi();
        circleItemHelper = new TopicHelper();
        itemActionHelper = new ItemHelper();
        layoutManager = new LinearLayoutManager(context);
        adapter = new BRAVHItemAdapter(context, items);
        adapter.setOnLoadMoreListener(this);
        adapter.addHeaderView(headView);
        adapter.setLoadMoreView(new LoadMoreFooter());
        adapter.setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Measuring with unspecified specs gives the unattached header a measured height, which
        // the empty view size below needs.
        headView.measure(0, 0);
        // The empty view fills the screen space left below the header
        int emptyViewHeight = DisplayUtil.getScreenHeight(activity)
                - DisplayUtil.getStatusBarHeight(activity)
                - headView.getMeasuredHeight();
        // For example, a 1920px screen with a 72px status bar and an 800px header gives an empty
        // view 1048px tall.
        emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_data, null, false);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(activity),
                emptyViewHeight));

        // Keeps the circle header on screen even while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(emptyView);

        initDeletePopup();
        bindHeader();
        loadItems();
    }

    /**
     * Builds the bottom delete sheet once; each delete tap reuses it with a new deletePosition.
     */
    private void initDeletePopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_delete, null, false);
        deletePopup = new AnimPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setWindow(activity.getWindow());

        TextView cancelText = (TextView) view.findViewById(R.id.text_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });

        TextView deleteText = (TextView) view.findViewById(R.id.text_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the popup stays open and nothing is removed.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                    return;
                }
                Item item = items.get(deletePosition);
                // The removeItem listener has no overrides, so the row is dropped locally right
                // away, whatever the result of the remove call.
                itemActionHelper.removeItem(item, CustomApplication.getCurrentUser(),
                        new ItemHelper.RemoveItemListener() {});
                deletePopup.dismiss();
                items.remove(deletePosition);
                // When the last item goes, notifyDataSetChanged is used instead so the adapter can
                // show the empty view.
                if (items.size() != 0) {
                    adapter.remove(deletePosition);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void bindHeader() {
        Glide.with(context).load(circle.getCtphoto()).centerCrop().diskCacheStrategy
                (DiskCacheStrategy.ALL).into(headImage);
        Glide.with(context).load(circle.getCoverphoto()).centerCrop()
                .diskCacheStrategy
                        (DiskCacheStrategy.ALL).into(headBackgroundImage);
        nicknameText.setText(circle.getCtname());
        signText.setText(circle.getDescription());
        // Header counter line: topic count, then discussion count, as given by the circle.
        followFansText.setText("主题: " + circle.getItemsCount() + " | 讨论: " +
                circle.getJoinsCount());
    }

    /**
     * Fetches page 1 and replaces the whole list. Both refresh and the reload events use it, so
     * page-by-page progress is reset to 2 each time.
     */
    private void loadItems() {
        circleItemHelper.fetchTopicPage(circle, 1, new TopicHelper.ItemCallback() {
            @Override
            public void onSuccess(final List<Item> newItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(newItems);
                        adapter.setNewData(items);
                        // Stops the spinner for both a pull-to-refresh and the first load.
                        refreshLayout.setRefreshing(false);
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(String error) {
                Logger.log(error);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onObserved(String eventType) {
        super.onObserved(eventType);
        // These three events reload the list, since items carry per-user state such as up and
        // follow flags.
        if (eventType.equals("type_sync_user_up")) {
            loadItems();
        } else if (eventType.equals("type_logout")) {
            loadItems();
        } else if (eventType.equals("type_update_user_info")) {
            loadItems();
        } else if (eventType.equals("type_new_publish_circle")) {
            // Shown only when the item being published belongs to this circle. A clone of it, with
            // its topic cleared, goes on top as a pending entry.
            if (CustomApplication.publishingItem.getTopic().equals(circle)) {
                Item item = CustomApplication.publishingItem.clone();
                item.setTopic(null);
                items.add(0, item);
                adapter.notifyDataSetChanged();
            }
        } else if (eventType.equals("type_publish_circle_success")) {
            if (CustomApplication.publishingItem.getTopic().equals(circle)) {
                Item item = CustomApplication.publishingItem.clone();
                item.setTopic(null);
                // Replaces the placeholder (still pending, created -1) that type_new_publish_circle
                // put first; a refresh since may have dropped it.
                removePlaceholder();
                items.add(0, item);
                adapter.notifyDataSetChanged();
            }
        } else if (eventType.equals("type_publish_circle_failure")) {
            if (CustomApplication.publishingItem.getTopic().equals(circle)) {
                Item item = CustomApplication.publishingItem.clone();
                item.setTopic(null);
                // Same swap as on success: the pending entry is removed and the failed item's
                // clone takes the top spot.
                removePlaceholder();
                items.add(0, item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes only the first item whose created value is -1; if none is found, the list is left as
     * it is.
     */
    private void removePlaceholder() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCreated() == -1) {
                items.remove(i);
                return;
            }
        }
    }

    @Override
    protected String[] getObserverKeys() {
        // These strings must match the ones compared in onObserved, or those branches never run.
        return new String[]{"type_sync_user_up", "type_new_publish_circle",
                "type_publish_circle_success", "type_publish_circle_failure",
                "type_logout", "type_update_user_info"};
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        writeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishActivity.class);
                intent.putExtra("Circle", circle);
                startActivity(intent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Adapter position 0 is the header; once it scrolls off screen this returns null,
                // so the colors and alphas keep their last values.
                View view = layoutManager.findViewByPosition(0);
                if (view != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id
                            .image_bg_user_home_page);
                    // Fade in the title bar and tint its icons as the header scrolls away
                    float scrollDistance = getScrollDistance();
                    // Fraction of the fade range covered. For example, with a 600px header image
                    // and a 150px title bar, a 225px scroll gives 225/450 = 0.5.
                    float instance = scrollDistance / (imageView.getHeight() -
                            titleBarWithStatus.getHeight());
                    // Only the color fraction is capped at 1; the alpha calls below get the raw
                    // ratio.
                    float colorFraction = instance > 1 ? 1 : instance;

                    int color = (int) argbEvaluator.evaluate(colorFraction, whiteColor, orangeColor);
                    writeText.setTextColor(color);
                    closeText.setTextColor(color);
                    textLine.setAlpha(instance);
                    backgroundImage.setAlpha(instance);
                    titleText.setAlpha(instance);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Login is required before opening an item's detail screen.
                super.onItemClick(adapter, view, position);
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    openItemDetail(position);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                switch (view.getId()) {
                    // A tap on a row avatar opens that item's author's home page; no login is
                    // needed.
                    case R.id.image_head:
                        User user = items.get(position).getUser();
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.layout_up:
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            toggleUp(position);
                        }
                        break;
                    case R.id.text_if_follow:
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            toggleFollow((IFTextView) view, position);
                        }
                        break;
                    case R.id.text_if_delete:
                        // The position is saved before the popup opens, because the popup's delete
                        // button reads it later.
                        deletePosition = position;
                        deletePopup.showAtLocation(activity.getWindow().getDecorView()
                                        .<View>findViewById(android.R.id.content), Gravity.BOTTOM,
                                0, 0);
                        break;
                    // Opens the item's own topic as a new instance of this activity.
                    case R.id.text_transparent:
                        intent.setClass(context, CircleContentActivity.class);
                        Circle circle = items.get(position).getTopic();
                        intent.putExtra("Circle", circle);
                        context.startActivity(intent);
                        break;

                }
            }
        });
    }

    /**
     * Chooses the detail screen by item type, 1 to 5; any other type opens nothing.
     */
    private void openItemDetail(int position) {
        Item item = items.get(position);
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
        if(item.getItemTypeWithInt()==5){
            Intent intent = new Intent(activity, DetailActivityForWebView.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    /**
     * Updates the row at once: the follow flag, the FollowDao row, the button text and its color
     * all change before the server replies. A successful reply only shows a toast and broadcasts
     * type_follow_changed so other screens can update.
     */
    private void toggleFollow(final IFTextView ifTextView, int position) {
        final Item item = this.items.get(position);
        if (!item.getUser().isFollow()) {
            followHelper.follow(CustomApplication.getCurrentUser(), item.getUser(),
                    new UserApi.FollowActionCallback() {
                        @Override
                        public void onSuccess() {
                            showToast("关注成功");
                            EventSubject.getInstance().notifyObservers("type_follow_changed");
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });

            item.getUser().setFollow(true);
            userDao.add(item.getUser());
            ifTextView.setText(context.getResources().getString(R.string.text_if_has_followed));
            ifTextView.setTextColor(Color.parseColor("#9f9f9f"));
            adapter.notifyDataSetChanged();
        } else {
            followHelper.unfollow(CustomApplication.getCurrentUser(), item.getUser(),
                    new UserApi.FollowActionCallback() {
                        @Override
                        public void onSuccess() {
                            showToast("取消成功");
                            EventSubject.getInstance().notifyObservers("type_follow_changed");
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });
            item.getUser().setFollow(false);
            userDao.remove(item.getUser());
            ifTextView.setText(context.getResources().getString(R.string.text_if_follow));
            ifTextView.setTextColor(Color.parseColor("#ea7852"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the current user's up on the item. The local up list, count and flag change right
     * away, while UpDao is updated only in the success callback. The true or false argument tells
     * submitUp whether the item was already upped.
     */
    private void toggleUp(final int position) {
        final Item item = items.get(position);
        if (item.isHasUp()) {
            itemActionHelper.submitUp(item, CustomApplication.getCurrentUser(), true,
                    new ItemHelper.UpSubmitListener() {

                        @Override
                        public void onSuccess() {
                            upDao.remove(item);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });

            item.getUpList().remove(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() - 1);
            item.setHasUp(false);
        } else {
            itemActionHelper.submitUp(item, CustomApplication.getCurrentUser(), false,
                    new ItemHelper.UpSubmitListener() {

                        @Override
                        public void onSuccess() {
                            upDao.add(item);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });

            item.getUpList().add(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() + 1);
            item.setHasUp(true);
        }
        // Rows are shifted by the header count. For example, with one header, item 3 is adapter
        // row 4.
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    /**
     * Estimates scroll as position times the first visible row's height, minus that row's top.
     * While the header is first (position 0), this is simply how far it has moved up; a top of
     * -120 gives 120.
     */
    public int getScrollDistance() {
        LinearLayoutManager layoutManager = this.layoutManager;
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before loadItems, and every load callback clears it.
        refreshLayout.setRefreshing(true);
        loadItems();
    }

    @Override
    public void onLoadMoreRequested() {
        circleItemHelper.fetchTopicPage(circle, page, new TopicHelper.ItemCallback
                () {
            @Override
            public void onSuccess(final List<Item> newItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page ends load more without advancing page. Otherwise page
                        // grows, so after a refresh (page 2) a full page moves it to 3.
                        if (newItems.size() == 0) {
                            adapter.loadMoreEnd();
                            refreshLayout.setRefreshing(false);
                        } else {
                            page++;
                            adapter.addData(newItems);
                            adapter.loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks load more as failed and leaves page as it was, so the next request
                        // asks for the same page again.
                        adapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
