/*
 * Shows one user's profile page: a header chosen by the user's type sits above a paged,
 * pull-to-refresh list of that user's items. onCreate reads the passed User and fetches the full
 * profile on an IO thread when the nickname or avatar is missing. Only then, on the main thread,
 * does it set the layout, build the adapter with its header and empty view, and attach listeners,
 * in that order. Scrolling fades in a title bar, and row taps open detail screens. Child taps
 * follow, like, delete or navigate, changing local item state at once without waiting for the
 * server reply.
 */
package cn.garromex.www0315cn.ui.activity;

import android.animation.ArgbEvaluator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.AnimPopupWindow;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.LoadMoreFooter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own refresh listener, fed by the swipe layout, and its own load-more listener, fed
 * by the adapter. Both paths go through ItemHelper.getUserItems and share the page counter and the
 * items list.
 */
public class UserHomePageActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private CircleImageView headerAvatar;
    private TextView headerNickname;
    private ImageView headerBgImage;
    private TextView headerFollowFans;
    private LinearLayout headerAuthLayout;
    private TextView headerSignText;
    private TextView headerDynamicText;
    private ImageView headerVipIcon;

    private RelativeLayout businessHeadLayout;
    private CircleImageView businessAvatar;
    private TextView businessNickname;
    private TextView businessFansNum;
    private TextView businessAuthText;
    private TextView businessDynamicText;
    private ImageView businessBgImage;

    private ViewGroup headerView;
    private ViewGroup businessHeader;
    private View emptyView;
    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private BRAVHItemAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Handed to the adapter through setNewData, so the adapter's data positions index straight
     * into this list in every click handler.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private RelativeLayout titleBarWithStatus;
    private RelativeLayout titleBar;
    private IFTextView closeButton;
    private IFTextView shareButton;
    private TextView titleText;
    /**
     * Next page to request on load-more. loadItems always fetches page 1 and then sets this to 2,
     * and each non-empty load-more adds one.
     */
    private int page = 1;
    /**
     * Starts as the intent extra and is replaced in onNext by the fully loaded profile before any
     * view is bound.
     */
    private User user;
    private TextView titleLineView;
    /**
     * End colours for the close button tint; the scroll listener interpolates between them as the
     * header scrolls away.
     */
    private int titleStartColor;
    private int titleEndColor;
    private UserApi userService;
    private ItemHelper itemService;
    private FollowDao userDao;
    private UpDao itemLikeDao;
    private AnimPopupWindow deletePopup;
    /**
     * A single evaluator reused on every scroll event instead of being created per frame.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * Written when a row's delete icon is tapped and read when the popup's delete button confirms,
     * so it must name the row the popup was opened for.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity expects a User under the "User" key; isUserInfoComplete reads its fields
        // straight away.
        user = (User) getIntent().getSerializableExtra("User");
        // Load the full user info first when the passed user lacks nickname or avatar
        Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> subscriber) {
                // A user that already has both nickname and avatar is emitted as is, so no network
                // call is made.
                if (isUserInfoComplete(user)) {
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                } else {
                    List<User> users = new ArrayList<>();
                    users.add(user);
                    // userService is non-null here because RxJava calls the subscriber's onStart
                    // at subscribe time, before this OnSubscribe runs. onSuccess takes element 0,
                    // so the callback must return at least one user.
                    userService.loadUsers(users, new UserApi.UserListCallback() {
                        @Override
                        public void onSuccess(List<User> users) {
                            subscriber.onNext(users.get(0));
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(String message) {
                            subscriber.onError(new Throwable(message));
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        // The order matters: initViews sets the content view and finds the views,
                        // initRecyclerView needs them and the final user, and bindListeners needs
                        // layoutManager and adapter. Until this runs, only the progress dialog is
                        // on screen.
                        initViews();
                        initRecyclerView();
                        bindListeners();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a complete user the page cannot be built, so the activity closes
                        // after the toast.
                        progressDialog.dismiss();
                        showToast("加载失败");
                        finish();
                    }

                    @Override
                    public void onNext(User user) {
                        // Overwrites the field so that header binding and item loading use the
                        // fetched profile.
                        UserHomePageActivity.this.user = user;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        userService = new UserApi();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在加载");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                });
    }

    /**
     * True only when both fields are non-empty; for example, nickname "a" with an empty avatar
     * returns false and triggers a fetch.
     */
    private boolean isUserInfoComplete(User receiver) {
        return !TextUtils.isEmpty(receiver.getNickname()) && !TextUtils.isEmpty(receiver.getAvatar());
    }

    /**
     * Inflates both header layouts without a parent, though only one is later attached. Each
     * header holds an image with id image_bg_user_home_page, which the scroll listener looks up in
     * whichever header sits at position 0.
     */
    private void initViews() {
        setContentView(R.layout.activity_user_home_page);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_person_info_head, null);
        headerAvatar = (CircleImageView) headerView.findViewById(R.id.image_head);
        headerNickname = (TextView) headerView.findViewById(R.id.text_nickname);
        headerBgImage = (ImageView) headerView.findViewById(R.id.image_bg_user_home_page);
        headerFollowFans = (TextView) headerView.findViewById(R.id.text_follow_fans);
        headerAuthLayout = (LinearLayout) headerView.findViewById(R.id.layout_auth);
        headerSignText = (TextView) headerView.findViewById(R.id.text_sign);
        headerDynamicText = (TextView) headerView.findViewById(R.id.text_who_dynamic);
        headerVipIcon = (ImageView) headerView.findViewById(R.id.image_vip);

        businessHeader = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_business_info_head, null);
        businessBgImage = (ImageView) businessHeader.findViewById(R.id.image_bg_user_home_page);
        businessAvatar = (CircleImageView) businessHeader.findViewById(R.id.image_business_head);
        businessNickname = (TextView) businessHeader.findViewById(R.id.text_business_nickname);
        businessFansNum = (TextView) businessHeader.findViewById(R.id.text_business_fans_num);
        businessAuthText = (TextView) businessHeader.findViewById(R.id.text_business_auth);
        businessHeadLayout = (RelativeLayout) businessHeader.findViewById(R.id.layout_business_head);
        businessDynamicText = (TextView) businessHeader.findViewById(R.id.text_business_who_dynamic);

        backgroundImage = (ImageView) findViewById(R.id.image_background);
        titleLineView = (TextView) findViewById(R.id.text_line);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        shareButton = (IFTextView) findViewById(R.id.text_if_share);
        titleText = (TextView) findViewById(R.id.text_title_in_bar);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        titleBarWithStatus = (RelativeLayout) findViewById(R.id.layout_title_bar_with_status);
    }

    private void initRecyclerView() {
        // Moves the refresh spinner's resting point 112dp down, without scaling it.
        swipeRefresh.setProgressViewEndTarget(false, DisplayUtil.dpToPx(context, 112.0F));
        userService = new UserApi();
        itemService = new ItemHelper();
        itemLikeDao = new UpDao(CustomApplication.getDatabase());
        userDao = new FollowDao(CustomApplication.getDatabase());
        layoutManager = new LinearLayoutManager(context);
        adapter = new BRAVHItemAdapter(context, items);
        adapter.setCircles(CustomApplication.circles);
        adapter.setOnLoadMoreListener(this);
        adapter.setLoadMoreView(new LoadMoreFooter());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Business users get the business header and everyone else the personal one; both branches
        // build the same sized empty view.
        if (user.getUserType() == User.TYPE_USER_BUSINESS) {
            // Measuring with 0, 0 means UNSPECIFIED in both directions, which gives the header's
            // natural height before it is attached.
            businessHeader.measure(0, 0);
            // The empty view fills the screen below the header; for example, a 1920px screen with
            // a 72px status bar and a 600px header gives 1248px.
            int emptyHeight = DisplayUtil.getScreenHeight(activity)
                    - DisplayUtil.getStatusBarHeight(activity) -
                    businessHeader.getMeasuredHeight();
            emptyView = LayoutInflater.from(context).inflate(R.layout
                    .item_empty_data, null, false);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil
                    .getScreenWidth(activity), emptyHeight));
            bindBusinessHeader();
            // Keeps the header visible while the empty view is shown, so a user with no items
            // still shows their profile.
            adapter.setHeaderAndEmpty(true);
            adapter.setEmptyView(emptyView);
            adapter.addHeaderView(businessHeader);
        } else {
            headerView.measure(0, 0);
            int emptyHeight = DisplayUtil.getScreenHeight(activity)
                    - DisplayUtil.getStatusBarHeight(activity) -
                    headerView.getMeasuredHeight();
            emptyView = LayoutInflater.from(context).inflate(R.layout
                    .item_empty_data, null, false);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil
                    .getScreenWidth(activity), emptyHeight));
            bindPersonalHeader();
            adapter.setHeaderAndEmpty(true);
            adapter.setEmptyView(emptyView);
            adapter.addHeaderView(headerView);
        }
        // The title bar must be reset and the popup built before the first page load starts.
        initTitleBar();
        showDeletePopup();
        loadItems();
    }

    private void bindBusinessHeader() {
        // The avatar is loaded as a bitmap into a custom target and set by hand; the image_break
        // drawable covers loading and failure.
        Glide.with(context).load(user.getAvatar()).asBitmap().error(R.drawable
                .image_break)
                .centerCrop()
                .placeholder(R.drawable.image_break)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<?
                            super Bitmap> glideAnimation) {
                        businessAvatar.setImageBitmap(bitmap);
                    }
                });
        Glide.with(context).load(user.getCover()).error(R.drawable
                .bg_uer_home_page)
                .placeholder(R.drawable.bg_uer_home_page)
                .into(businessBgImage);
        businessNickname.setText(user.getNickname());
        businessFansNum.setText("关注: " + user.getFollowCount() + " | 粉丝: " + user.getFansCount());
        // INVISIBLE rather than GONE keeps the line's space in the header when there is no auth
        // entry.
        if (user.getAuthList() == null || user.getAuthList().size() == 0) {
            businessAuthText.setVisibility(View.INVISIBLE);
        } else {
            // Titles are joined with no separator; for example, entries "A" and "B" show "认证信息:
            // AB".
            String s = "";
            for (int i = 0; (user.getAuthList() == null ? 0 : user.getAuthList().size()) > i; i++) {
                s += user.getAuthList().get(i).getTitle();
            }
            businessAuthText.setText("认证信息: " + s);
            businessAuthText.setVisibility(View.VISIBLE);
        }
        businessDynamicText.setText(user.getNickname() + "的动态");
    }

    private void bindPersonalHeader() {
        Glide.with(context).load(user.getAvatar()).asBitmap().error(R.drawable
                .image_break)
                .centerCrop()
                .placeholder(R.drawable.image_break)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<?
                            super Bitmap> glideAnimation) {
                        headerAvatar.setImageBitmap(bitmap);
                    }
                });
        // Unlike the business header, the cover here has an error image but no placeholder.
        Glide.with(context).load(user.getCover()).error(R.drawable
                .bg_uer_home_page)
                .into(headerBgImage);
        headerNickname.setText(user.getNickname());
        headerFollowFans.setText("关注: " + user.getFollowCount() + " | 粉丝: " + user.getFansCount());
        headerDynamicText.setText(user.getNickname() + "的动态");
        // Sex 1 shows the male icon and 2 the female icon in headerVipIcon; any other value hides
        // it but keeps its space.
        if (user.getSex() == 1) {
            headerVipIcon.setVisibility(View.VISIBLE);
            headerVipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.usericon_male));
        } else if (user.getSex() == 2) {
            headerVipIcon.setVisibility(View.VISIBLE);
            headerVipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.usericon_female));
        } else {
            headerVipIcon.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(user.getSignature())) {
            headerSignText.setText("个性签名:" + user.getSignature());
        } else {
            headerSignText.setText("个性签名:这个人很懒,啥都不写...");
        }
        // Keeps the first child of the layout and removes every view after it, so icons added by
        // an earlier bind are not repeated.
        headerAuthLayout.removeViews(1, headerAuthLayout.getChildCount() - 1);
        if (user.getAuthList() == null || user.getAuthList().size() == 0) {
            headerAuthLayout.setVisibility(View.GONE);
        } else {
            headerAuthLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < user.getAuthList().size(); i++) {
                // Each auth entry gets a 16dp square icon. setMargins takes raw pixels, so the 2
                // and 12 do not scale with density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 16.0F), DisplayUtil.dpToPx(context, 16.0F));
                params.setMargins(0, 2, 12, 0);
                ImageView image = new ImageView(context);
                image.setLayoutParams(params);
                headerAuthLayout.addView(image);
                Glide.with(context)
                        .load(user.getAuthList().get(i).getPhoto())
                        .placeholder(R.drawable.image_break)
                        .into(image);
            }
        }
    }

    private void initTitleBar() {
        // White is the close button tint while the header is fully shown, and #ff5722 is the tint
        // once it has scrolled past.
        titleStartColor = Color.parseColor("#ffffff");
        titleEndColor = Color.parseColor("#ff5722");
        titleText.setText(user.getNickname() + "的主页");
        shareButton.setVisibility(View.INVISIBLE);
        // Title text, divider and bar background start fully transparent and are faded in only by
        // the scroll listener.
        titleLineView.setAlpha(0);
        titleText.setAlpha(0);
        backgroundImage.setAlpha(0);
    }

    @Override
    protected void onObserved(String eventKey) {
        super.onObserved(eventKey);
        if (eventKey.equals("type_follow_changed")) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String[] getObserverKeys() {
        return new String[]{"type_follow_changed"};
    }

    /**
     * Builds the delete confirmation popup once, without showing it; the delete icon handler shows
     * it.
     */
    private void showDeletePopup() {
        View layout = LayoutInflater.from(context).inflate(R.layout
                .popup_delete, null, false);
        deletePopup = new AnimPopupWindow(layout, ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setWindow(activity.getWindow());
        TextView cancel = (TextView) layout.findViewById(R.id.text_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
            }
        });
        TextView delete = (TextView) layout.findViewById(R.id.text_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting requires a logged-in user; otherwise the popup stays open and only a
                // toast appears.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    Item item = items.get(selectedPosition);
                    // The removal request goes out with an empty listener, and the row is removed
                    // locally at once, whatever the server answers.
                    itemService.removeItem(item, CustomApplication.getCurrentUser(), new ItemHelper.RemoveItemListener() {});
                    deletePopup.dismiss();
                    adapter.remove(selectedPosition);
                }
            }
        });
    }

    private void bindListeners() {
        swipeRefresh.setOnRefreshListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fade in the title bar as the header background scrolls out of view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Adapter position 0 is the header. Once it scrolls fully off screen this returns
                // null and the title bar keeps its last colour and alpha.
                View view = layoutManager.findViewByPosition(0);
                if (view != null) {
                    ImageView bg = (ImageView) view.findViewById(R.id.image_bg_user_home_page);
                    // The ratio is the scroll offset divided by the header image height minus the
                    // title bar height. For example, a 600px image, 200px bar and 100px scroll
                    // give 0.25, and the full transition is reached at 400px.
                    float r = ((float) getScrollDistance()) / (bg.getHeight() - titleBarWithStatus.getHeight());
                    // Only the colour fraction is capped at 1; the alpha calls below receive r as
                    // computed.
                    float colorFraction = r > 1 ? 1 : r;
                    int transitColor = (int) colorEvaluator.evaluate(colorFraction, titleStartColor, titleEndColor);
                    closeButton.setTextColor(transitColor);
                    titleLineView.setAlpha(r);
                    backgroundImage.setAlpha(r);
                    titleText.setAlpha(r);
                }
            }
        });
        // onItemClick handles taps on a whole row, onSimpleItemChildClick taps on child views inside a row.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                // Opening an item's detail requires a logged-in user.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    openItemDetail(position);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.image_head:
                        // position is used as an index into items with the header excluded;
                        // toggleUp adds the header count back before notifying.
                        User user = items.get(position).getUser();
                        // Opens another instance of this activity for the item's author; that
                        // user's extra may be incomplete, which onCreate handles.
                        intent.setClass(context, UserHomePageActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                        break;
                    case R.id.text_if_follow:
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            toggleFollow(((IFTextView) view), position);
                        }
                        break;
                    case R.id.layout_up:
                        if (CustomApplication.getCurrentUser() == null) {
                            showToast("请先登录");
                        } else {
                            toggleUp(position);
                        }
                        break;
                    case R.id.text_transparent:
                        intent.setClass(context, CircleContentActivity.class);
                        intent.putExtra("Circle", items.get(position).getTopic());
                        context.startActivity(intent);
                        break;
                    case R.id.text_if_delete:
                        selectedPosition = position;
                        // Anchors the popup to the bottom of the window's content view.
                        deletePopup.showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                        break;
                }
            }
        });
    }

    /**
     * Flips the like state locally at once and sends the request. The local database is updated
     * only when the server reports success, and errors are ignored, so the local flip stays. For
     * example, with hasUp true and upCount 5, the request is sent with true and the count becomes
     * 4.
     */
    private void toggleUp(int position) {
        Item item = items.get(position);
        if (item.isHasUp()) {
            itemService.submitUp(item, CustomApplication.getCurrentUser(), true, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    itemLikeDao.remove(item);
                }

                @Override
                public void onError(String error) {
                }
            });
            // Removing the current user from the up list relies on User equality matching the
            // entry already stored there.
            item.getUpList().remove(CustomApplication.getCurrentUser());
            item.setUpList(item.getUpList());
            item.setUpCount(item.getUpCount() - 1);
            item.setHasUp(false);
        } else {
            itemService.submitUp(item, CustomApplication.getCurrentUser(), false, new ItemHelper.UpSubmitListener() {
                @Override
                public void onSuccess() {
                    itemLikeDao.add(item);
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
        // Converts the data index to an adapter position; with one header, data index 3 refreshes
        // adapter position 4.
        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
    }

    /**
     * Follows or unfollows the item's author. The flag, local database and button text and colour
     * change immediately. On server success a toast is shown and "type_follow_changed" is
     * broadcast, which reaches onObserved here and any other observers. Server errors are ignored.
     */
    private void toggleFollow(final IFTextView followTextView, int position) {
        final Item item = items.get(position);
        if (!item.getUser().isFollow()) {
            userService.follow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
                @Override
                public void onSuccess() {
                    showToast("关注成功");
                    EventSubject.getInstance().notifyObservers("type_follow_changed");
                }

                @Override
                public void onError(String error) {
                }
            });
            item.getUser().setFollow(true);
            userDao.add(item.getUser());
            followTextView.setText(context.getResources().getString(R.string.text_if_has_followed));
            followTextView.setTextColor(Color.parseColor("#9f9f9f"));
            // Redraws every row, not just this one, after the follow state changes.
            adapter.notifyDataSetChanged();
        } else {
            userService.unfollow(CustomApplication.getCurrentUser(), item.getUser(), new UserApi.FollowActionCallback() {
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
            followTextView.setText(context.getResources().getString(R.string.text_if_follow));
            followTextView.setTextColor(Color.parseColor("#ea7852"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Item types 1 to 5 each open their own detail activity, with the item passed as the "item"
     * extra; any other type opens nothing.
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
        if (item.getItemTypeWithInt() == 5) {
            Intent intent = new Intent(activity, DetailActivityForWebView.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    private void loadItems() {
        // Always requests page 1, so a refresh replaces the list instead of appending to it.
        itemService.getUserItems(1, user, new ItemHelper.ItemListListener() {
            @Override
            public void onLoaded(final List<Item> loaded) {
                // The listener may be called off the main thread, so list and view updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // items is cleared and refilled in place before it is handed back, so the
                        // adapter and the click handlers keep sharing the same list.
                        items.clear();
                        items.addAll(loaded);
                        adapter.setNewData(items);
                        // Turns load-more off when the first page does not fill the screen, so a
                        // short list does not ask for a second page.
                        adapter.disableLoadMoreIfNotFullPage();
                        swipeRefresh.setRefreshing(false);
                        // The next load-more therefore asks for page 2.
                        page = 2;
                    }
                });
            }

            @Override
            public void onError(final String error) {
                // On failure the current list is kept and only the spinner stops.
                Logger.error(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    // Approximates the scroll offset, assuming every row has the height of the first visible one
    public int getScrollDistance() {
        // For example, first visible position 2 with height 300 and top -50 gives 2 * 300 + 50 =
        // 650. Rows of other heights make the result approximate.
        int firstVisibleItemPosition = layoutManager
                .findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.
                findViewByPosition(firstVisibleItemPosition);
        int itemHeight = firstVisibleView.getHeight();
        int itemTop = firstVisibleView.getTop();
        return firstVisibleItemPosition * itemHeight - itemTop;
    }

    @Override
    public void onRefresh() {
        // The reload goes through loadItems, which stops the spinner and resets page to 2 on
        // success.
        swipeRefresh.setRefreshing(true);
        loadItems();
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the current page; a failed request leaves page unchanged, so the retry asks for
        // the same page.
        itemService.getUserItems(page, user, new ItemHelper
                .ItemListListener() {
            @Override
            public void onLoaded(final List<Item> loaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page means the list is complete, so load-more is ended rather
                        // than retried.
                        if (loaded.size() == 0) {
                            adapter.loadMoreEnd();
                        } else {
                            // For example, after page 2 loads with items, the next request asks
                            // for page 3.
                            page++;
                            adapter.addData(loaded);
                            adapter.loadMoreComplete();
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                Logger.error(error);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the footer as failed, so the user can trigger the same request
                        // again.
                        adapter.loadMoreFail();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }
}
