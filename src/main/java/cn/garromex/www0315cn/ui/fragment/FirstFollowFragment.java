/*
 * Shows the followed-users feed as a pull-to-refresh, paged list in a RecyclerView, loaded through
 * ItemHelper.getFollowDynamics into the shared items list that BRAVHItemAdapter displays.
 * onCreateView builds the view once; initAdapter creates the helpers, the DAOs, the adapter and
 * the delete popup, then loads page 1. bindListeners sends row taps to a detail screen chosen by
 * item type, and child taps to a user page, a circle screen, the up or follow toggles, or the
 * delete popup. The toggles change the local item, the database or the button at once, without
 * waiting for the server reply. Event messages either reload page 1 or rebind the circle data.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHItemAdapter;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.UserApi;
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
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener and as the adapter's load-more listener, so both paging paths
 * come through this class.
 */
public class FirstFollowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
  private View rootView;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private AnimPopupWindow deletePopup;

  private ItemHelper itemHelper;
  private UserApi followHelper;
  private FollowDao userDao;   // 用户在数据库中的辅助类
  private UpDao itemDao;        // 文档在数据库中的辅助类

  private LinearLayoutManager layoutManager;
  private BRAVHItemAdapter adapter;
  private ArrayList<Item> items = new ArrayList<>();  //文档列表
  /**
   * Index of the row whose delete popup is open. It is written when the popup opens and read by
   * the popup's delete button, and stays -1 until the first open.
   */
  private int selectedPosition = -1;
  private int pageSize = 10;
  /**
   * Next page number for load-more. It starts at 2 because loadItems always fetches page 1, and it
   * is reset to 2 after every full reload.
   */
  private int page = 2;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The inflated view is kept, so a later onCreateView call returns it without inflating,
    // rebinding or reloading again. initViews must run before initAdapter, which configures the
    // views it finds.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_dynamic_first_follow, null);
      initViews();
      initAdapter();
      bindListeners();
    }
    return rootView;
  }

  private void initViews() {
    recyclerView = rootView.findViewById(R.id.recyclerview);
    swipeRefreshLayout = rootView.findViewById(R.id.layout_swipe_refresh);
  }

  private void initAdapter() {
    itemHelper = new ItemHelper();
    followHelper = new UserApi();
    userDao = new FollowDao(CustomApplication.getDatabase());
    itemDao = new UpDao(CustomApplication.getDatabase());
    layoutManager = new LinearLayoutManager(context);
    // The adapter is given the same items list that loadItems later clears and refills, so
    // positions from click callbacks index straight into items.
    adapter = new BRAVHItemAdapter(context, items);
    adapter.setOnLoadMoreListener(this);
    adapter.setCircles(CustomApplication.circles);
    adapter.setLoadMoreView(new LoadMoreFooter());
    // This placeholder is shown while the adapter has no data, for example when the follow feed
    // comes back empty.
    adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_empty_data, new LinearLayout(context), false));

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    swipeRefreshLayout.setColorSchemeResources(
      android.R.color.holo_orange_light,
      android.R.color.holo_purple,
      android.R.color.holo_green_light,
      android.R.color.holo_blue_bright,
      android.R.color.holo_red_light
    );

    initDeletePopup();
    // The first load runs last because its callback uses the adapter and swipeRefreshLayout set up
    // above.
    loadItems();
  }

  private void bindListeners() {
    swipeRefreshLayout.setOnRefreshListener(this);

    recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opening a row needs a logged-in user; without one, only a toast is shown.
        if (CustomApplication.getCurrentUser() == null) {
          showToast("请先登录");
        } else {
          openDetail(position);
        }
      }

      @Override
      public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        switch (view.getId()) {
          case R.id.image_head:
          case R.id.image_report_head:
            // Tapping either avatar view opens the author's home page, with the User passed as the
            // "User" extra.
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
            selectedPosition = position;
            // selectedPosition is saved before the popup opens, because the popup's delete button
            // later reads it to find the item. The popup is anchored at the bottom of the
            // activity's content view.
            deletePopup.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
            break;
          case R.id.text_transparent:
            intent.setClass(context, CircleContentActivity.class);
            // The item's topic is passed as the "Circle" extra to the circle screen.
            intent.putExtra("Circle", items.get(position).getTopic());
            context.startActivity(intent);
            break;
        }
      }
    });
  }

  @Override
  protected void handleMessage(String message) {
    super.handleMessage(message);
    // Five of the six subscribed messages (follow changes, login, logout, user-info updates and up
    // sync) reload page 1. A circle-tab refresh only rebinds the circle data without fetching
    // items.
    if (message.equals("type_follow_changed")) {
      loadItems();
    } else if (message.equals("type_login")) {
      loadItems();
    } else if (message.equals("type_logout")) {
      loadItems();
    } else if (message.equals("type_update_user_info")) {
      loadItems();
    } else if (message.equals("type_sync_user_up")) {
      loadItems();
    } else if (message.equals("type_refresh_circle_tab")) {
      adapter.setCircles(CustomApplication.circles);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected String[] getMessageTypes() {
    // These are the message types that handleMessage checks; a type handled there but missing here
    // would never be acted on.
    return new String[]{"type_login", "type_logout", "type_sync_user_up", "type_update_user_info", "type_follow_changed", "type_refresh_circle_tab"};
  }

  private void initDeletePopup() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.popup_delete, null, false);
    deletePopup = new AnimPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    deletePopup.setWindow(activity.getWindow());

    TextView cancel = contentView.findViewById(R.id.text_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        deletePopup.dismiss();
      }
    });

    TextView delete = (TextView) contentView.findViewById(R.id.text_delete);
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CustomApplication.getCurrentUser() == null) {
          showToast("请先登录");
        } else {
          // selectedPosition was set when this popup was opened from a row's delete view.
          Item item = items.get(selectedPosition);
          // The removal request is given an empty listener. The popup is closed and the row is
          // removed from the adapter right away, whatever the server result turns out to be.
          itemHelper.removeItem(item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
            deletePopup.dismiss();
            adapter.remove(selectedPosition);
        }
      }
    });
  }

  private void toggleUp(int position) {
    final Item item = items.get(position);
    // isHasUp tells the direction. If it is true, the up is withdrawn by passing true to submitUp,
    // and the local record is removed only when the server call succeeds.
    if (item.isHasUp()) {
      itemHelper.submitUp(item, CustomApplication.getCurrentUser(), true, new ItemHelper.UpSubmitListener() {
        @Override
        public void onSuccess() {
          itemDao.remove(item);
        }

        @Override
        public void onError(String error) {

        }
      });
      // The in-memory item changes before the server replies. For example, an upCount of 5 becomes
      // 4, and the current user is removed from the up list.
      item.getUpList().remove(CustomApplication.getCurrentUser());
      item.setUpList(item.getUpList());
      item.setUpCount(item.getUpCount() - 1);
      item.setHasUp(false);
    } else {
      itemHelper.submitUp(item, CustomApplication.getCurrentUser(), false, new ItemHelper.UpSubmitListener() {
        @Override
        public void onSuccess() {
          itemDao.add(item);
        }

        @Override
        public void onError(String error) {

        }
      });
      // Adding an up mirrors the branch above: the user joins the up list and the count goes from
      // 5 to 6, while the DAO record is added only once submitUp succeeds.
      item.getUpList().add(CustomApplication.getCurrentUser());
      item.setUpList(item.getUpList());
      item.setUpCount(item.getUpCount() + 1);
      item.setHasUp(true);
    }
    // Adding the header count turns a data index into an adapter position. With one header, item 0
    // is redrawn at adapter position 1.
    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
  }

  private void toggleFollow(IFTextView view, int position) {
    Item item = items.get(position);
    // The author's follow flag on this item decides whether to follow or to unfollow.
    if (!item.getUser().isFollow()) {
      followHelper.follow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
        @Override
        public void onSuccess() {
          showToast("关注成功");
          // This event comes back to this fragment's handleMessage, so a successful follow also
          // reloads the feed from page 1.
          EventSubject.getInstance().notifyObservers("type_follow_changed");
        }

        @Override
        public void onError(String error) {

        }
      });
      // The flag, the FollowDao record and the button text and colour change immediately. The
      // server callback only adds a toast and the event.
      item.getUser().setFollow(true);
      userDao.add(item.getUser());
      view.setText(context.getResources().getString(R.string.text_if_has_followed));
      view.setTextColor(Color.parseColor("#9f9f9f"));
    } else {
      followHelper.unfollow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
        @Override
        public void onSuccess() {
          showToast("取消成功");
          EventSubject.getInstance().notifyObservers("type_follow_changed");
        }

        @Override
        public void onError(String error) {

        }
      });
      item.getUser().setFollow(false);
      userDao.remove(item.getUser());
      view.setText(context.getResources().getString(R.string.text_if_follow));
      view.setTextColor(Color.parseColor("#ea7852"));
    }
    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
  }

  private void openDetail(int position) {
    final Item item = items.get(position);
    Logger.log("[300]FirstFollowFragment.respondItem() " + item.getItemTypeInServer());
    // Type codes 1 to 5 each open one detail activity with the item as the "item" extra. Any other
    // value opens nothing, and since each branch checks one value, at most one activity starts.
    if (item.getItemTypeWithInt() == 1 ){
       Intent intent = new Intent(activity, DetailActivityForDynamic.class);
       intent.putExtra("item", item);
       startActivity(intent);
      }
    if(item.getItemTypeWithInt() == 2){
      Intent intent = new Intent(activity, DetailActivityForReport.class);
      intent.putExtra("item",item);
      startActivity(intent);
    }
    if (item.getItemTypeWithInt() == 3 ){
      Intent intent = new Intent(activity, DetailActivityForArticle.class);
      intent.putExtra("item",item);
      startActivity(intent);
    }
    if (item.getItemTypeWithInt() == 4 ){
      Intent intent = new Intent(activity, DetailActivityForTopList.class);
      intent.putExtra("item",item);
      startActivity(intent);
    }
    if (item.getItemTypeWithInt() == 5 ){
      Intent intent = new Intent(activity, DetailActivityForWebView.class);
      intent.putExtra("item",item);
      startActivity(intent);
    }
  }

  private void loadItems() {
    // A full reload always asks for page 1 and replaces the whole list, dropping any pages
    // appended by load-more.
    itemHelper.getFollowDynamics(1, CustomApplication.getCurrentUser(), new ItemHelper.ItemListListener() {
      @Override
      public void onLoaded(final List<Item> loadedItems) {
        // The results are applied on the UI thread because they change the adapter and the refresh
        // spinner.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            items.clear();
            items.addAll(loadedItems);
            adapter.setNewData(items);
            // If page 1 does not fill the screen, load-more is turned off so the footer does not
            // ask for page 2 at once.
            adapter.disableLoadMoreIfNotFullPage();
            swipeRefreshLayout.setRefreshing(false);
            page = 2;
          }
        });
      }

      @Override
      public void onError(String error) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On failure, the current list is left as it is and only the spinner stops.
            swipeRefreshLayout.setRefreshing(false);
          }
        });
      }
    });
  }


  @Override
  public void onRefresh() {
    // The spinner is turned on here and turned off in either loadItems callback.
    swipeRefreshLayout.setRefreshing(true);
    loadItems();
  }

  /**
   * The next page is requested with the current page number. An empty page ends the list; page
   * is then not advanced.
   */
  @Override
  public void onLoadMoreRequested() {
    itemHelper.getFollowDynamics(page, CustomApplication.getCurrentUser(), new ItemHelper.ItemListListener() {
      @Override
      public void onLoaded(final List<Item> loadedItems) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadedItems.size() == 0) {
              adapter.loadMoreEnd();
            } else {
              // page advances only after a non-empty result. For example, if page 2 returns items,
              // the next request asks for page 3.
              page += 1;
              adapter.addData(loadedItems);
              adapter.loadMoreComplete();
              swipeRefreshLayout.setRefreshing(false);
            }
          }
        });
      }

      @Override
      public void onError(String error) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A failed load leaves page unchanged, so a retry from the footer asks for the same
            // page again.
            adapter.loadMoreFail();
            swipeRefreshLayout.setRefreshing(false);
          }
        });
      }
    });
  }
}
