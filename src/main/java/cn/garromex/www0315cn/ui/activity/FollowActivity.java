/*
 * Lists the users the current user follows in a pull-to-refresh list, with a follow toggle on each
 * row. Every user fetched through UserApi.loadFollowing is marked as followed, since this list
 * holds only follows. The shared users list is refilled on the UI thread and then the adapter is
 * notified. A pull-to-refresh also clears the local follow table and refills it from the fetched
 * users; the first load leaves that table alone. A tap on a row opens the user's home page, and
 * the follow button flips the row at once, updates the table after a successful request and posts
 * follow-changed events.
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
 * 关注界面.
 */

public class FollowActivity extends BaseActivity{

  private IFTextView closeView;
  private RelativeLayout titleBar;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;

  private FollowAdapter adapter;
  private LinearLayoutManager layoutManager;
  /**
   * This is the list object handed to the adapter; loads refill it in place and notify the adapter
   * instead of building a new list.
   */
  private ArrayList<User> users = new ArrayList<>();
  private UserApi userHelper;
  /**
   * Built once in initData; the refresh uses it to clear and refill the follow table.
   */
  private FollowDao followDao;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initViews must run first, because initData and initListeners use the views it finds.
    super.onCreate(savedInstanceState);
    initViews();
    initData();
    initListeners();
  }

  private void initViews() {
    setContentView(R.layout.activity_follow);
    closeView = (IFTextView) findViewById(R.id.text_if_close);
    titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
  }

  private void initData() {
    followDao = new FollowDao(CustomApplication.getDatabase());
    userHelper = new UserApi();
    adapter = new FollowAdapter(context, users);
    adapter.setFooterHidden(false);
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);

    // The first load shows no spinner and, unlike a refresh, does not rewrite the follow table.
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
        refreshLayout.setRefreshing(true);
        userHelper.loadFollowing(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {

          @Override
          public void onSuccess(final List<User> fetchedUsers) {
            // Each fetched user is followed by definition, so no table lookup is needed here,
            // unlike in the fans list.
            for (User user : fetchedUsers) {
              user.setFollow(true);
            }
            FollowActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                users.clear();
                users.addAll(fetchedUsers);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // After the list is shown, the table is cleared and filled again from the same
                // fetched users on the UI thread.
                followDao.clear();
                followDao.addAll(fetchedUsers);
              }
            });
          }

          @Override
          public void onError(String error) {
            // On failure the list and the follow table stay as they were.
            FollowActivity.this.runOnUiThread(new Runnable() {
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
    userHelper.loadFollowing(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {
      @Override
      public void onSuccess(final List<User> fetchedUsers) {
        // In this first load the followed flags are set inside the UI-thread runnable rather than
        // on the callback thread.
        FollowActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            for (User user : fetchedUsers) {
              user.setFollow(true);
            }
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
   * Binds rows of followed users from the activity's users list; each follow button calls UserApi
   * and keeps the follow table and the observers in step.
   */
  class FollowAdapter extends BaseRecyclerAdapter<User> {

    private UserApi actionHelper;
    private FollowDao followDao;

    public FollowAdapter(Context context, List<User> users) {
      super(context, users);
      actionHelper = new UserApi();
      followDao = new FollowDao(CustomApplication.getDatabase());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      // 加载条目布局
      if (viewType < 0) { // 脚部
        // Negative view types are left to the base adapter's own holder.
        holder = super.onCreateViewHolder(parent, viewType);
      } else {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_follow_fans, parent, false);
        holder = new FollowViewHolder(itemView);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The base call sets dataPosition, which replaces the adapter position as the index into
      // dataList.
      super.onBindViewHolder(holder, position);
      position = dataPosition;
      // Footer holders skip all of the row binding below.
      if (holder instanceof FollowViewHolder) {
        final User user = dataList.get(position);
        final FollowViewHolder viewHolder = (FollowViewHolder) holder;
        Glide.with(context)
                .load(user.getAvatar())
                .bitmapTransform(new CircleCropTransformation(context))
                .error(R.drawable.image_break)
                .placeholder(R.drawable.image_break)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.headImage);
        viewHolder.signText.setText(user.getSignature());
        viewHolder.nicknameText.setText(user.getNickname());

        // Listeners are set again on every bind because holders are recycled; each listener
        // captures this binding's user.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(context, UserHomePageActivity.class);
            intent.putExtra("User", user);
            context.startActivity(intent);
          }
        });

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

        // Rows start as followed after a load, but a row toggled in this screen keeps its new
        // state while it stays in the list.
        if (user.isFollow()) {
          viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_has_followed));
          viewHolder.followButton.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
          viewHolder.followButton.setText(context.getResources().getString(R.string.text_if_follow));
          viewHolder.followButton.setTextColor(Color.parseColor("#ea7852"));
        }

        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The toggle starts from isFollow. The request is sent first, and the user object and
            // the button flip right away, before any reply.
            if (user.isFollow()) {
              actionHelper.unfollow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                  showToast("取消关注");
                  // The user leaves the follow table, but the row stays in this list and now shows
                  // the follow label.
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

              // The event is posted here at once and again from onSuccess, so observers hear of a
              // successful change twice.
              EventSubject.getInstance().notifyObservers("type_follow_changed");
            } else {
              actionHelper.follow(CustomApplication.getCurrentUser(), user, new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                  showToast("关注成功");
                  // Adding the user back to the follow table keeps the table in step with the
                  // toggled row.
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
              // The same immediate event as for unfollow, sent before the request's result is
              // known.
              EventSubject.getInstance().notifyObservers("type_follow_changed");
            }
          }
        });
      }
    }

  }

  /**
   * Holds the row's views, found once when the holder is created so that each bind reuses them.
   */
  static class FollowViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView headImage;
    private ImageView vipIcon;
    private TextView nicknameText;
    private TextView signText;
    private IFTextView followButton;

    FollowViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View view) {
      rootView = view;
      headImage = (ImageView) view.findViewById(R.id.image_head);
      vipIcon = (ImageView) view.findViewById(R.id.image_vip);
      nicknameText = (TextView) view.findViewById(R.id.text_nickname);
      signText = (TextView) view.findViewById(R.id.text_sign);
      followButton = (IFTextView) view.findViewById(R.id.text_if_follow);
    }

  }

}
