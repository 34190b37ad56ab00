/*
 * Shows one item in full with its comments under it. onCreate reads the Item from the intent,
 * builds the item view as the list header, and loads comment page 1 into a paged RecyclerView.
 * Nested listener and callback classes reach the activity through ScreenPart and change its shared
 * state: comments, pageIndex, the reply target user and the comment popup. Likes, follows, comment
 * likes and deletes change the screen at once and send their request in the background; local
 * database tables are written only in success callbacks. Callbacks that touch views post their
 * work with runOnUiThread.
 */
package cn.garromex.www0315cn.ui.activity;

import android.graphics.Color;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.widget.SimpleHeadViewList;
import cn.garromex.www0315cn.widget.SmartImageGrid;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import java.util.List;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BRAVHCommentAdapter;
import cn.garromex.www0315cn.adapter.holder.DynamicViewHolder;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.db.dao.CommentDao;
import cn.garromex.www0315cn.db.dao.ItemDao;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.helper.TimeHelper;
import cn.garromex.www0315cn.helper.TouchHelper;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as both the pull-to-refresh listener, which reloads page 1, and the adapter's load-more
 * listener, which fetches the page in pageIndex.
 */
public class DetailActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The item on show, read once in onCreate. The header and its listeners read it and change it
     * in place, for example its like count, its liker list and its author's follow flag.
     */
    Item item;
    private IFTextView closeText;
    private RelativeLayout titleBarLayout;
    private RecyclerView recyclerView;

    BRAVHCommentAdapter commentAdapter;
    LinearLayoutManager layoutManager;

    RelativeLayout rootLayout;
    private RelativeLayout bottomBarLayout;
    EditText commentEditText;
    private TextView replyEditText;

    /**
     * Backing list of commentAdapter. Index i here is comment i, which the RecyclerView shows
     * after the header rows.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Next page for load-more. The first load sets it to 2, and each non-empty load-more page
     * raises it by one, so after pages 1 and 2 have loaded it holds 3.
     */
    int pageIndex = 1;
    private int pageSize = 10;

    CommentHelper commentHelper;
    TimeHelper timeHelper;
    SwipeRefreshLayout refreshLayout;

    /**
     * Reply target. A tap on a comment row sets it, and it stays null for a plain comment.
     * Publishing reads it and then clears it.
     */
    User user;
    AnimPopupWindow commentPopup;
    ItemDao itemDao;
    CommentDao commentDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before anything else because initAdapter builds the header from it. If the extra is
        // missing, item is null and building the header throws.
        item = (Item) getIntent().getSerializableExtra("item");
        // The order matters. initViews sets the content view and finds the RecyclerView that
        // initAdapter configures. bindListeners needs both the views and the adapter to exist.
        initViews();
        initAdapter();
        bindListeners();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setContentView(R.layout.activity_detail);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        titleBarLayout = (RelativeLayout) findViewById(R.id.layout_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        replyEditText = (TextView) findViewById(R.id.edit_reply);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        closeText = (IFTextView) findViewById(R.id.text_if_close);

    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        itemDao = new ItemDao(CustomApplication.getDatabase());
        commentDao = new CommentDao(CustomApplication.getDatabase());
        commentHelper = new CommentHelper();
        timeHelper = new TimeHelper();

        // The header is built before the adapter so it can be added right after. An itemType other
        // than 1 gives only the empty item_detail wrapper.
        View head = createItemView(item.getItemTypeWithInt());

        layoutManager =  new LinearLayoutManager(context);
        commentAdapter = new BRAVHCommentAdapter(R.layout.item_detail_comment, comments);
        commentAdapter.setOnLoadMoreListener(this);
        commentAdapter.setLoadMoreView(new LoadMoreFooter());
        // Keeps the item header visible above the empty view when the item has no comments yet.
        commentAdapter.setHeaderAndEmpty(true);
        // A throwaway LinearLayout parent with attach set to false lets the inflated view's layout
        // params resolve without attaching it anywhere.
        commentAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_detail_no_comment, new LinearLayout(context), false));
        commentAdapter.addHeaderView(head);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);

        // The popup is built and the first page requested last, once the adapter is set.
        // CommentLoadCallback writes into commentAdapter and refreshLayout, so both must exist by
        // then.
        initCommentPopup();
        loadComments();
    }

    /**
     * 添加监听器
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        closeText.setOnClickListener(new CloseClickListener(this));
        bottomBarLayout.setOnClickListener(new BottomBarClickListener(this));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this));
    }

    private void initCommentPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_comment, null, false);
        commentPopup = new AnimPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        commentPopup.setWindow(getWindow());
        commentPopup.setOnDismissListener(new PopupDismissListener(this));
        commentEditText = (EditText) contentView.findViewById(R.id.edit_content);
        TextView cancelText = (TextView) contentView.findViewById(R.id.text_cancel);
        cancelText.setOnClickListener(new CommentCancelClickListener(this));
        TextView publishText = (TextView) contentView.findViewById(R.id.text_publish);
        publishText.setOnClickListener(new CommentPublishClickListener(this));
    }

    //加载第一页评论
    final void loadComments() {
        // Always requests page 1, whatever pageIndex holds. Its callback replaces the whole list
        // and resets pageIndex to 2. The first load, pull-to-refresh and a successful publish all
        // use it.
        commentHelper.getCommentList(item, 1, new CommentLoadCallback(this));
    }
    /**
     * 创建并填充头部数据
     * @param itemType 目标项的类型
     * @return 头部View
     */
    private View createItemView(int itemType) {
        View view;
        // The inflated item_detail layout is the returned header. The item view goes into its
        // layout_item_content child only when itemType is 1.
        LinearLayout head = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_detail, null);
        LinearLayout contentLayout = (LinearLayout) head.findViewById(R.id.layout_item_content);
        if (itemType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null, false);
            // The divider at the bottom of the item_dynamic layout is hidden while the view is
            // used as this header.
            ViewGroup bottomDivide = (ViewGroup) view.findViewById(R.id.layout_devide);
            bottomDivide.setVisibility(View.GONE);

            DynamicViewHolder holder = new DynamicViewHolder(view);
            Glide.with(context).load(item.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.headImage);
            holder.nicknameText.setText(item.getUser().getNickname());
            holder.contentText.setText(item.getTitle());

            holder.headImage.setOnClickListener(new AvatarClickListener(this));

            // The location row shows only when a location exists and its id is not the
            // "NoLocation" marker.
            if (item.getLocation() != null && !item.getLocation().getId().equals("NoLocation")) {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.locationText.setText(item.getLocation().getName());
            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }

            // created holds epoch milliseconds or one of two markers: -1 shows a sending label and
            // -2 a failed label. Any other value is formatted relative to now.
            if (item.getCreated() == -1) {
                holder.timeText.setText("发送中...");
            } else if (item.getCreated() == -2) {
                holder.timeText.setText("发送失败");
            } else {
                holder.timeText.setText(TimeAgoFormatter.format(new Date(item.getCreated())));
            }

            // On the current user's own item the delete control shows in place of follow. Both
            // listeners are attached either way, and only the visible control can be tapped.
            if (!item.getUser().equals(CustomApplication.getCurrentUser())) {
                holder.deleteText.setVisibility(View.GONE);
                holder.followText.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.followText.setVisibility(View.GONE);
            }
            holder.deleteText.setOnClickListener(new DeleteClickListener(this));
            // A touch listener rather than a click listener: FollowTouchListener acts on ACTION_UP
            // itself.
            holder.followText.setOnTouchListener(new FollowTouchListener(this, holder));
            if (item.getUser().isFollow()){
                holder.followText.setText(context.getResources().getString(R.string.text_if_has_followed));
                holder.followText.setTextColor(Color.parseColor("#9f9f9f"));
            } else {
                holder.followText.setText(context.getResources().getString(R.string.text_if_follow));
                holder.followText.setTextColor(Color.parseColor("#ea7852"));
            }
            //设置vip图标
            if (item.getUser().getVipType() == 0) {
                // vipType 0 hides the badge, and 1 and 2 pick the blue or yellow icon. Any other
                // value leaves sexImage as the layout inflated it.
                holder.sexImage.setVisibility(View.GONE);
            } else if (item.getUser().getVipType() == 1) {
                holder.sexImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
                holder.sexImage.setVisibility(View.VISIBLE);
            } else if (item.getUser().getVipType() == 2) {
                holder.sexImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
                holder.sexImage.setVisibility(View.VISIBLE);
            }
            if (item.getLocation() == null || item.getLocation().getId().equals("NoLocation")) {
                holder.locationLayout.setVisibility(View.GONE);
            }
            if (item.getShop() == null) {
                holder.shopLayout.setVisibility(View.GONE);
            }
            if (item.getUpCount() == 0) {
                // No likers hides the head list. Otherwise it receives the liker list together
                // with the total count, which can differ from the list's size.
                holder.headViewList.setVisibility(View.GONE);
            } else {
                holder.headViewList.setUsers(item.getUpList(), item.getUpCount());
                holder.headViewList.setVisibility(View.VISIBLE);
            }
            //设置照片
            ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
            // The null check sits in the loop condition, so a null photo list gives zero passes.
            // Each built view gets a PhotoClickListener carrying its own index i.
            for (int i = 0; item.getPhotoList() != null && i < item.getPhotoList().size(); i++) {
                String photoUrl = item.getPhotoList().get(i);
                ImageView imageView = new ImageView(context);
                imageView.setOnClickListener(new PhotoClickListener(this, i));
                Glide.with(context).load(photoUrl)
                        .error(R.drawable.image_break)
                        .centerCrop()
                        .placeholder(R.drawable.image_break)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                imageViewArrayList.add(imageView);
            }
            // The grid passes its own tapped position to onImageClick, so the 0 given here is
            // never used on that path.
            holder.imageGrid.setPathList(item.getPhotoList());
            holder.imageGrid.setOnImageClickListener(new PhotoClickListener(this, 0));

            // The row's inline comment list is hidden because the full comments appear in the
            // RecyclerView below the header.
            holder.commentList.setVisibility(View.GONE);
            holder.upText.setText(item.getUpCount() + "人喜欢");
            holder.commentText.setText(item.getCommentCount() + "人评论");
            holder.headViewList.setOnItemClickListener(new UpItemClickListener(this));
            TouchHelper touchHelper = new TouchHelper();
            // This header's TouchHelper is created here and passed to UpTouchListener, which asks
            // it whether each event is a tap.
            holder.upLayout.setOnTouchListener(new UpTouchListener(this, touchHelper, holder));
            if (item.isHasUp()) {
                // The liked colour and the neutral colour match the ones UpTouchListener sets when
                // the like state flips.
                holder.upText.setTextColor(Color.parseColor("#ff5722"));
                holder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                holder.upText.setTextColor(Color.parseColor("#949494"));
                holder.upIconText.setTextColor(Color.parseColor("#949494"));
            }
            contentLayout.addView(view);
        }
        // Makes the header fill the RecyclerView's width and wrap its content height.
        head.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return head;
    }

    @Override
    public void onRefresh() {//刷新列表
        // Turns the spinner on for the reload. Both CommentLoadCallback outcomes turn it off
        // again.
        refreshLayout.setRefreshing(true);
        loadComments();
    }

    @Override
    public void onLoadMoreRequested() {//加载更多评论
        // Asks for the page in pageIndex, which CommentLoadCallback set to 2 and LoadMoreCallback
        // raises after each non-empty page.
        commentHelper.getCommentList(item, pageIndex, new LoadMoreCallback(this));
    }

    /**
     * A listener or callback of this screen, which acts on it.
     */
    private abstract static class ScreenPart {
        /**
         * The static nested classes reach the screen's state only through this reference.
         */
        final DetailActivity activity;

        ScreenPart(DetailActivity activity) {
            this.activity = activity;
        }
    }

    static class CloseClickListener extends ScreenPart implements View.OnClickListener {
        CloseClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class BottomBarClickListener extends ScreenPart implements View.OnClickListener {
        BottomBarClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // Opens the comment popup pinned to the bottom of rootLayout with no offset.
            activity.commentPopup.showAtLocation(activity.rootLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The comment rows: delete an own comment, open its author, reply to it, like it once.
     */
    static class RecyclerTouchListener extends OnItemChildClickListener {
        private final DetailActivity activity;

        RecyclerTouchListener(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes the comments list, not the adapter rows that include the header.
            final Comment comment = activity.comments.get(position);
            switch (view.getId()) {
                case R.id.text_delete:
                    // The server delete runs in the background and its success is ignored. A
                    // failure only shows a toast.
                    activity.commentHelper.removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(String errorMessage) {
                            activity.showToast("网络错误:" + errorMessage);
                        }
                    });
                    // The row is removed at once, whatever the server result turns out to be.
                    activity.commentAdapter.remove(position);
                    break;
                case R.id.image_head:
                    activity.startActivity(new Intent(activity, UserHomePageActivity.class).putExtra("User", comment.getUser()));
                    break;
                case R.id.layout_comment:
                    activity.user = comment.getUser();
                    // The hint carries the reply prefix, and CommentPublishClickListener later
                    // puts that prefix in front of the typed text.
                    activity.commentEditText.setHint("回复 @" + activity.user.getNickname() + "：");
                    activity.commentPopup.showAtLocation(activity.rootLayout, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.layout_up:
                    // A comment can be liked once from here. An already liked comment ignores the
                    // tap, and there is no unlike path.
                    if (!comment.isHasUp()) {
                        activity.commentHelper.commentUp(comment, new CommentHelper.CommentUpListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(String error) {
                                activity.showToast("网络错误:" + error);
                            }
                        });
                        // The count and the flag change locally before the request answers and are
                        // not rolled back on error.
                        comment.setUps(comment.getUps() + 1);
                        comment.setHasUp(true);
                        // notifyItemChanged takes an adapter position, so the header rows are
                        // added. With one header, comment 0 sits at row 1.
                        activity.commentAdapter.notifyItemChanged(activity.commentAdapter.getHeaderLayoutCount() + position);
                    }
                    break;
            }
        }
    }

    static class PopupDismissListener extends ScreenPart implements PopupWindow.OnDismissListener {
        PopupDismissListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onDismiss() {
            // Resets the popup to a plain comment prompt whenever it closes, whether by cancel, by
            // publish or by a touch outside.
            activity.commentEditText.setHint("发表你的评论吧...");
            activity.commentEditText.setText("");
        }
    }

    static class CommentCancelClickListener extends ScreenPart implements View.OnClickListener {
        CommentCancelClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            activity.commentPopup.dismiss();
        }
    }

    /**
     * Sends the comment, or the reply to the user whose comment was tapped, then reloads page 1.
     */
    static class CommentPublishClickListener extends ScreenPart implements View.OnClickListener {
        CommentPublishClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // With no logged-in user, only a toast shows and nothing is sent.
            if (CustomApplication.getCurrentUser() == null) {
                activity.showToast("请先登录");
                return;
            }
            // When replying, the hint is the prefix. Replying to a user with the nickname A and
            // typing "hi" sends "回复 @A：hi". A plain comment sends only the typed text.
            String content = activity.user == null ? activity.commentEditText.getText().toString()
                    : activity.commentEditText.getHint().toString() + activity.commentEditText.getText().toString();
            activity.commentHelper.publishItemComment(activity.item, activity.user, content, new CommentHelper.OnPublishCommentListener() {
                @Override
                public void onSuccess() {
                    // Reloads page 1 so the new comment appears. loadComments posts its own UI
                    // work, so it is called outside runOnUiThread.
                    activity.loadComments();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.commentPopup.dismiss();
                            activity.showToast("评论成功");
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.commentPopup.dismiss();
                            activity.showToast("评论失败");
                        }
                    });
                }
            });
            // Cleared as soon as the request starts, not in the callbacks, so the next publish is
            // a plain comment unless a row is tapped again.
            activity.user = null;
        }
    }

    /**
     * The first page replaces the list; the next load-more asks for page 2.
     */
    static class CommentLoadCallback extends ScreenPart implements CommentHelper.GetCommentListListener {
        CommentLoadCallback(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onLoaded(final List<Comment> comments) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same list object is cleared and refilled, so the adapter and the
                    // comments field keep sharing one list.
                    activity.comments.clear();
                    activity.comments.addAll(comments);
                    activity.commentAdapter.setNewData(activity.comments);
                    activity.refreshLayout.setRefreshing(false);
                    // Page 1 is now loaded, so the next load-more asks for page 2.
                    activity.pageIndex = 2;
                }
            });
        }

        @Override
        public void onError(String errMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed first load marks load-more as failed and stops the refresh spinner.
                    activity.commentAdapter.loadMoreFail();
                    activity.refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A page is added below the list; an empty page ends it.
     */
    static class LoadMoreCallback extends ScreenPart implements CommentHelper.GetCommentListListener {
        LoadMoreCallback(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onLoaded(final List<Comment> comments) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty page ends paging for good. A non-empty page is appended and
                    // pageIndex advances, so a load of page 2 with 10 comments sets it to 3.
                    if (comments.isEmpty()) {
                        activity.commentAdapter.loadMoreEnd();
                    } else {
                        activity.commentAdapter.addData(comments);
                        activity.commentAdapter.loadMoreComplete();
                        activity.pageIndex++;
                    }
                }
            });
        }

        @Override
        public void onError(String errMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks this load as failed and leaves pageIndex alone, so a retry asks for
                    // the same page.
                    activity.commentAdapter.loadMoreFail();
                }
            });
        }
    }

    static class AvatarClickListener extends ScreenPart implements View.OnClickListener {
        AvatarClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // Opens the item author's home page, passing the User under the "User" key.
            activity.startActivity(new Intent(activity, UserHomePageActivity.class).putExtra("User", activity.item.getUser()));
        }
    }

    /**
     * Deletes the own item, tells the lists, and closes the screen.
     */
    static class DeleteClickListener extends ScreenPart implements View.OnClickListener {
        DeleteClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // The remove result is ignored through an empty listener. The event is sent and the
            // screen closes without waiting for it.
            new ItemHelper().removeItem(activity.item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
            // Items without a topic send the dynamic-delete event, and items with a topic send the
            // circle-delete event.
            EventSubject.getInstance().notifyObservers(activity.item.getTopic() == null ? "type_delete_myself_dynamic" : "type_delete_myself_circle");
            activity.finish();
        }
    }

    /**
     * Follows or unfollows the author when the finger lifts; the follow table follows the server.
     */
    static class FollowTouchListener extends ScreenPart implements View.OnTouchListener {
        private final DynamicViewHolder holder;

        FollowTouchListener(DetailActivity activity, DynamicViewHolder holder) {
            super(activity);
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event. If ACTION_DOWN returned false, the view would receive
            // no further events, including the ACTION_UP that acts.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            if (CustomApplication.getCurrentUser() == null) {
                activity.showToast("请先登录");
                return true;
            }
            final User author = activity.item.getUser();
            // The new state is the opposite of the author's current follow flag.
            final boolean follow = !author.isFollow();
            UserApi.FollowActionCallback callback = new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    // The follow table changes and observers hear of it only after the server
                    // succeeds. An error does nothing, so the screen keeps the flipped state.
                    FollowDao followDao = new FollowDao(CustomApplication.getDatabase());
                    if (follow) {
                        followDao.add(author);
                    } else {
                        followDao.remove(author);
                    }
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String error) {
                }
            };
            if (follow) {
                new UserApi().follow(CustomApplication.getCurrentUser(), author, callback);
            } else {
                new UserApi().unfollow(CustomApplication.getCurrentUser(), author, callback);
            }
            // The flag and the label flip at once, before the request answers.
            author.setFollow(follow);
            holder.followText.setText(follow ? R.string.text_if_has_followed : R.string.text_if_follow);
            holder.followText.setTextColor(Color.parseColor(follow ? "#9f9f9f" : "#ea7852"));
            return true;
        }
    }

    /**
     * A liker's head opens the liker; the count after the heads opens everyone who liked it.
     */
    static class UpItemClickListener extends ScreenPart implements SimpleHeadViewList.OnItemClickListener {
        UpItemClickListener(DetailActivity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(int position) {
            // A head within the liker list and below 9 opens that liker. With 12 likers, position
            // 9 or higher opens WhoUpActivity, and with 2 likers, position 3 opens it too.
            if (position < activity.item.getUpList().size() && position < 9) {
                activity.startActivity(new Intent(activity, UserHomePageActivity.class).putExtra("User", activity.item.getUpList().get(position)));
            } else {
                activity.startActivity(new Intent(activity, WhoUpActivity.class).putExtra("Item", activity.item));
            }
        }
    }

    /**
     * Likes or unlikes the item on a tap; the likers, the count and the up table follow.
     */
    static class UpTouchListener extends ScreenPart implements View.OnTouchListener {
        private final TouchHelper touchHelper;
        private final DynamicViewHolder holder;

        UpTouchListener(DetailActivity activity, TouchHelper touchHelper, DynamicViewHolder holder) {
            super(activity);
            this.touchHelper = touchHelper;
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only an event that touchHelper accepts as a tap acts. true is returned for every
            // event so the gesture keeps arriving.
            if (!touchHelper.isTap(event)) {
                return true;
            }
            final User me = CustomApplication.getCurrentUser();
            if (me == null) {
                activity.showToast("请先登录");
                return true;
            }
            final Item item = activity.item;
            // An item already liked is unliked. For example, a liked item with 3 likes goes to 2,
            // turns grey and drops the current user from the liker list.
            final boolean cancel = item.isHasUp();
            new ItemHelper().submitUp(item, me, cancel, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    // The up table is written only on server success. An error leaves the local
                    // change on screen.
                    UpDao upDao = new UpDao(CustomApplication.getDatabase());
                    if (cancel) {
                        upDao.remove(item);
                    } else {
                        upDao.add(item);
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
            if (cancel) {
                // The liker list is changed locally at once, before the request answers.
                item.getUpList().remove(me);
            } else {
                item.getUpList().add(me);
            }
            item.setUpCount(item.getUpCount() + (cancel ? -1 : 1));
            item.setHasUp(!cancel);
            int color = Color.parseColor(cancel ? "#949494" : "#ff5722");
            holder.upText.setText(item.getUpCount() + "人喜欢");
            holder.upText.setTextColor(color);
            holder.upIconText.setTextColor(color);
            holder.headViewList.setUsers(item.getUpList(), item.getUpCount());
            // The head list hides when the count reaches 0 and shows again on the next like.
            holder.headViewList.setVisibility(item.getUpCount() == 0 ? View.GONE : View.VISIBLE);
            // Tells other observers that the user's likes changed so they can sync.
            EventSubject.getInstance().notifyObservers("type_sync_user_up");
            return true;
        }
    }

    /**
     * Opens the item's photos in the browser, at the photo tapped.
     */
    static class PhotoClickListener extends ScreenPart implements View.OnClickListener, SmartImageGrid.OnImageClickListener {
        /**
         * The photo's position, used only by onClick. Grid taps supply their own position.
         */
        private final int index;

        PhotoClickListener(DetailActivity activity, int index) {
            super(activity);
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // A tap on a single photo view goes through the same path as a grid tap, using the
            // stored index.
            onImageClick(v, index);
        }

        @Override
        public void onImageClick(View view, int position) {
            // The photo list is wrapped in a new ArrayList, a Serializable type the extra can
            // carry, and "which" selects the photo to open.
            activity.startActivity(new Intent(activity, BrowseImageActivity.class)
                    .putExtra("photoList", new ArrayList<>(activity.item.getPhotoList()))
                    .putExtra("which", position));
        }
    }
}
