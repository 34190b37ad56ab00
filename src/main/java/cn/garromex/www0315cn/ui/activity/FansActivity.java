/*
 * Shows the current user's fans in a pull-to-refresh list and lets the user follow or unfollow
 * each one from its row. The activity fetches fans through UserApi. It marks a fetched user as
 * followed when that user's id is among the ids in the local follow table. It then refills the
 * shared users list on the UI thread and notifies the adapter. The adapter binds each row from
 * that list and opens the user's home page on a tap; its follow button flips the row at once, and
 * after a successful request it updates the follow table and posts a follow-changed event.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BaseRecyclerAdapter;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝界面.
 */

public class FansActivity extends BaseActivity {


  private IFTextView closeView;
  private RelativeLayout titleBar;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;

  private FansAdapter adapter;
  private LinearLayoutManager layoutManager;
  /**
   * This is the list object handed to the adapter; the loads refill it in place with clear and
   * addAll and then notify the adapter, and never swap in a new list.
   */
  private ArrayList<User> users = new ArrayList<>();
  private UserApi userHelper;
  /**
   * Rebuilt from the application database on each load and refresh, and used here only to read the
   * ids of followed users.
   */
  private FollowDao followDao;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Views must be found before initData attaches the adapter and before initListeners wires the
    // close button and the refresh layout.
    super.onCreate(savedInstanceState);
    initViews();
    initData();
    initListeners();
  }

  private void initViews() {
    setContentView(R.layout.activity_fans);
    closeView = (IFTextView) findViewById(R.id.text_if_close);
    titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
  }

  private void initData() {
    userHelper = new UserApi();
    adapter = new FansAdapter(context, users);
    // Keeps the footer row shown below the fans; the base adapter builds it for negative view
    // types.
    adapter.setFooterHidden(false);
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);

    // The first fetch runs without the refresh spinner; later fetches come from pull-to-refresh.
    loadUsers();
  }

  private void initListeners() {
    closeView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        finish();
      }
    });

    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // The spinner stays on until onSuccess or onError turns it off on the UI thread.
        refreshLayout.setRefreshing(true);
        userHelper.loadFans(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {

          @Override
          public void onSuccess(final List<User> fetchedUsers) {
            // Unlike loadUsers, the followed ids are read here, after the reply arrives, on
            // whatever thread delivers it. Example: stored ids [a, c] and fetched fans a, b, c
            // mark a and c as followed and leave b unmarked.
            ArrayList<String> userIds = new ArrayList();
            followDao = new FollowDao(CustomApplication.getDatabase());
            userIds.addAll(followDao.getUserIds());
            for (User user : fetchedUsers) {
              if (userIds.contains(user.getUserid())) {
                user.setFollow(true);
              }
            }
            // The list and adapter change only on the UI thread, where RecyclerView must be
            // updated, and the spinner stops in the same step.
            FansActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                users.clear();
                users.addAll(fetchedUsers);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
              }
            });
          }

          @Override
          public void onError(String error) {
            // On failure the old list stays on screen and only the spinner stops.
            FansActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                refreshLayout.setRefreshing(false);
              }
            });
          }
        });
      }
    });
  }

  private void loadUsers() {
    // Followed ids are read once before the request, and the callback checks each fan against that
    // snapshot.
    final ArrayList<String> userIds = new ArrayList<>();
    followDao = new FollowDao(CustomApplication.getDatabase());
    userIds.addAll(followDao.getUserIds());
    userHelper.loadFans(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {
      @Override
      public void onSuccess(final List<User> fetchedUsers) {
        for (User user : fetchedUsers) {
          if (userIds.contains(user.getUserid())) {
            user.setFollow(true);
          }
        }
        // Replaces the whole list on the UI thread; no spinner is involved in this first load.
        FansActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            users.clear();
            users.addAll(fetchedUsers);
            adapter.notifyDataSetChanged();
          }
        });
      }

      // A failed first load leaves the list empty until the user pulls to refresh.
      @Override
      public void onError(String error) {

      }
    });
  }

  /**
   * Binds fan rows from the activity's users list; each row's follow button calls UserApi and
   * keeps the local follow table in step after a successful request.
   */
  class FansAdapter extends BaseRecyclerAdapter<User> {

    private UserApi actionHelper;
    private FollowDao followDao;

    public FansAdapter(Context context, List<User> users) {
      super(context, users);
      actionHelper = new UserApi();
      followDao = new FollowDao(CustomApplication.getDatabase());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      // 加载条目布局
      if (viewType < 0) { // 脚部
        holder = super.onCreateViewHolder(parent, viewType);
      } else {
        // Every non-negative view type gets the shared follow/fans row layout, wrapped in a
        // FansViewHolder.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_follow_fans, parent, false);
        holder = new FansViewHolder(itemView);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The base call sets dataPosition, which then replaces the adapter position as the index
      // into dataList.
      super.onBindViewHolder(holder, position);
      position = dataPosition;
      // Footer holders skip all of the row binding below.
      if (holder instanceof FansViewHolder) {
        final User user = dataList.get(position);
        final FansViewHolder viewHolder = (FansViewHolder) holder;
        // The avatar is cropped to a circle, the same broken-image drawable shows while loading
        // and on failure, and both the source and the transformed image go to the disk cache.
        Glide.with(context)
                .load(user.getAvatar())
                .bitmapTransform(new CircleCropTransformation(context))
                .error(R.drawable.image_break)
                .placeholder(R.drawable.image_break)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.headImage);
        viewHolder.signText.setText(user.getSignature());
        viewHolder.nicknameText.setText(user.getNickname());

        // Only types 0, 1 and 2 are handled; any other value leaves the icon as the recycled
        // holder last had it.
        if (user.getVipType() == 0) {
          viewHolder.vipIcon.setVisibility(View.GONE);
        } else if (user.getVipType() == 1) {
          viewHolder.vipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
          viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (user.getVipType() == 2) {
          viewHolder.vipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
          viewHolder.vipIcon.setVisibility(View.VISIBLE);
        }

        // Followed rows show the followed label in grey and other rows the follow label in orange;
        // the click handler below sets the same pairs.
        if (user.isFollow()) {
          viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_has_followed));
          viewHolder.followButton.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
          viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_follow));
          viewHolder.followButton.setTextColor(Color.parseColor("#ea7852"));
        }

        // Listeners are set again on every bind because holders are recycled; each listener
        // captures this binding's user.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(context, UserHomePageActivity.class);
            // The user travels as an Intent extra, so User has to be Parcelable or Serializable.
            intent.putExtra("User", user);
            context.startActivity(intent);
          }
        });

        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The toggle starts from the current isFollow value. The request is sent first, but
            // the user object and the button change right away, without waiting for a reply.
            if (user.isFollow()) {
              actionHelper.unfollow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                  showToast("取消关注");
                  // Only a successful unfollow touches the follow table and posts the event;
                  // onError does nothing.
                  followDao.remove(user);
                  EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String error) {

                }
              });

              user.setFollow(false);
              viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_follow));
              viewHolder.followButton.setTextColor(Color.parseColor("#ea7852"));
            } else {
              actionHelper.follow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                  showToast("关注成功");
                  // Adding the user to the follow table lets later fan loads mark this user as
                  // followed.
                  followDao.add(user);
                  EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String error) {

                }
              });

              user.setFollow(true);
              viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_has_followed));
              viewHolder.followButton.setTextColor(Color.parseColor("#9f9f9f"));
            }
          }
        });
      }
    }

  }

  /**
   * Holds the row's views, found once when the holder is created so that each bind reuses them.
   */
  static class FansViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView headImage;
    private ImageView vipIcon;
    private TextView nicknameText;
    private TextView signText;
    private IFTextView followButton;

    FansViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View view) {
      // rootView is the whole row and is used as the tap target that opens the home page.
      rootView = view;
      headImage = (ImageView) view.findViewById(R.id.image_head);
      vipIcon = (ImageView) view.findViewById(R.id.image_vip);
      nicknameText = (TextView) view.findViewById(R.id.text_nickname);
      signText = (TextView) view.findViewById(R.id.text_sign);
      followButton = (IFTextView) view.findViewById(R.id.text_if_follow);
    }

  }

}
