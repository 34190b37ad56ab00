package cn.garromex.www0315cn.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.FansActivity;
import cn.garromex.www0315cn.ui.activity.FollowActivity;
import cn.garromex.www0315cn.ui.activity.LoginActivity;
import cn.garromex.www0315cn.ui.activity.MySettingActivity;
import cn.garromex.www0315cn.ui.activity.ReplyActivity;
import cn.garromex.www0315cn.ui.activity.SettingActivity;
import cn.garromex.www0315cn.ui.activity.SystemMsgActivity;
import cn.garromex.www0315cn.ui.activity.UpActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.util.ResourceUriUtil;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.SettingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MeFragment extends BaseFragment {

    private View rootView;

    private LinearLayout authLayout;
    private DisplayMetrics displayMetrics;
    private boolean dragging;
    private float touchStartY;
    private ScrollView scrollView;
    private ImageView backgroundImage;
    private CircleImageView headImage;
    private ImageView vipImage;
    private TextView nicknameText;
    private TextView signText;
    private IFTextView upNumText;
    private LinearLayout upInnerLayout;
    private TextView notifyUpNumText;
    private RelativeLayout upLayout;
    private IFTextView commentNumText;
    private LinearLayout commentInnerLayout;
    private TextView notifyCommentNumText;
    private RelativeLayout commentLayout;
    private IFTextView systemMsgNumText;
    private LinearLayout systemMsgInnerLayout;
    private TextView notifySystemMsgNumText;
    private RelativeLayout systemMsgLayout;

    private SettingView homePageItem;
    private SettingView fansItem;
    private SettingView followItem;
    private SettingView infoItem;
    private SettingView settingItem;

    private UserApi userRepository;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_me, null);
        bindViews(rootView);
        initData();
        setupClickListeners();
        return rootView;
    }

    private void bindViews(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        backgroundImage = (ImageView) root.findViewById(R.id.image_bg_user_home_page);

        headImage = (CircleImageView) root.findViewById(R.id.image_head);
        vipImage = (ImageView) root.findViewById(R.id.image_vip);
        nicknameText = (TextView) root.findViewById(R.id.text_nickname);
        signText = (TextView) root.findViewById(R.id.text_sign);

        upNumText = (IFTextView) root.findViewById(R.id.text_up_num);
        upInnerLayout = (LinearLayout) root.findViewById(R.id.layout_up_inner);
        notifyUpNumText = (TextView) root.findViewById(R.id.text_notify_up_num);
        upLayout = (RelativeLayout) root.findViewById(R.id.layout_up);

        commentNumText = (IFTextView) root.findViewById(R.id.text_comment_num);
        commentInnerLayout = (LinearLayout) root.findViewById(R.id.layout_comment_inner);
        notifyCommentNumText = (TextView) root.findViewById(R.id.text_notify_comment_num);
        commentLayout = (RelativeLayout) root.findViewById(R.id.layout_comment);

        systemMsgNumText = (IFTextView) root.findViewById(R.id.text_system_msg_num);
        systemMsgInnerLayout = (LinearLayout) root.findViewById(R.id.layout_system_msg_inner);
        notifySystemMsgNumText = (TextView) root.findViewById(R.id.text_notify_system_msg_num);
        systemMsgLayout = (RelativeLayout) root.findViewById(R.id.layout_system_msg);

        homePageItem = (SettingView) root.findViewById(R.id.layout_home_page);
        fansItem = (SettingView) root.findViewById(R.id.layout_fans);
        followItem = (SettingView) root.findViewById(R.id.layout_follow);
        infoItem = (SettingView) root.findViewById(R.id.layout_info);
        settingItem = (SettingView) root.findViewById(R.id.layout_setting);
        authLayout = (LinearLayout) root.findViewById(R.id.layout_auth);
    }

    private void initData() {
        userRepository = new UserApi();
        if (CustomApplication.getCurrentUser() != null) showUser(CustomApplication.getCurrentUser());
        if (CustomApplication.unreadCommentCount != 0 || CustomApplication.unreadUpCount != 0 || CustomApplication.unreadSystemCount != 0) {
            refreshNotifyCounts();
        }
        setupHeaderZoom();
    }

    private void setupHeaderZoom() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.widthPixels * 9 / 16;
        backgroundImage.setLayoutParams(layoutParams);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) { // Drag starts only when scrolled to the top
                            if (scrollView.getScrollY() != 0) return false;
                            touchStartY = event.getY();
                        }
                        int scrollY = (int) ((event.getY() - touchStartY) * 0.6);
                        if (scrollY >= 0) {
                            dragging = true;
                            layoutParams.width = displayMetrics.widthPixels + scrollY;
                            layoutParams.height = (displayMetrics.widthPixels + scrollY) * 9 / 16;
                            backgroundImage.setLayoutParams(layoutParams);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        animateHeaderReset();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Animates the header background back to its default size
     */
    public void animateHeaderReset() {
        final ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        final float startWidth = backgroundImage.getLayoutParams().width;
        final float startHeight = backgroundImage.getLayoutParams().height;
        final float endWidth = displayMetrics.widthPixels;
        final float endHeight = displayMetrics.widthPixels * 9 / 16;
        ValueAnimator anim = ObjectAnimator.ofFloat(0f, 1f).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                params.width = (int) (startWidth - (startWidth - endWidth) * progress);
                params.height = (int) (startHeight - (startHeight - endHeight) * progress);
                backgroundImage.setLayoutParams(params);
            }
        });
        anim.start();
    }

    private void setupClickListeners() {

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null) gotoLogin();
                else startActivity(new Intent(context, MySettingActivity.class));
            }
        });

        homePageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                    Gson gson = new Gson();

                } else {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("User", CustomApplication.getCurrentUser());
                    startActivity(intent);
                }
            }
        });

        followItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    Intent intent = new Intent(context, FollowActivity.class);
                    startActivity(intent);
                    UserApi repo = new UserApi();
                    repo.loadFollowing(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {
                        @Override
                        public void onSuccess(List<User> users) {
                            // Not used
                        }

                        @Override
                        public void onError(String msg) {
                            // Not used
                        }
                    });
                }
            }
        });

        fansItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null)
                    showToast("请先登录");
                else {
                    Intent intent = new Intent(context, FansActivity.class);
                    startActivity(intent);
                    UserApi repo = new UserApi();
                    repo.loadFollowing(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {
                        @Override
                        public void onSuccess(List<User> users) {
                            // Not used
                        }

                        @Override
                        public void onError(String msg) {
                            // Not used
                        }
                    });
                }
            }
        });

        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null)
                    showToast("请先登录");
                else {
                    Intent intent = new Intent(context, MySettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null)
                    showToast("请先登录");
                else {
                    Intent intent = new Intent(context, ReplyActivity.class);
                    startActivity(intent);
                }
            }
        });

        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null)
                    showToast("请先登录");
                else {
                    Intent intent = new Intent(context, UpActivity.class);
                    startActivity(intent);
                }
            }
        });

        systemMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApplication.getCurrentUser() == null)
                    showToast("请先登录");
                else {
                    Intent intent = new Intent(context, SystemMsgActivity.class);
                    startActivity(intent);
                }
            }
        });

        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

    }

    private void showUser(final User currentUser) {
        Glide.with(context).load(currentUser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(headImage);
        Glide.with(context).load(currentUser.getCover()).error(R.drawable.bg_uer_home_page).into(backgroundImage);
        nicknameText.setText(currentUser.getNickname());

        // signature
        signText.setVisibility(View.VISIBLE);
        signText.setText(TextUtils.isEmpty(currentUser.getSignature()) ? "您还没有个性签名..." : currentUser.getSignature());

        // vip
        if (currentUser.getIsAuth() == User.TYPE_USER_AUTH && currentUser.getUserType() == User.TYPE_USER_NORMAL) {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.icon_yellow_vip);
        } else if (currentUser.getIsAuth() == User.TYPE_USER_AUTH && currentUser.getUserType() == User.TYPE_USER_BUSINESS) {
            vipImage.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.icon_blue_vip);
        } else {
            vipImage.setVisibility(View.GONE);
        }

        // auths
        authLayout.removeViews(1, authLayout.getChildCount() - 1);
        if (currentUser.getAuthList() != null && currentUser.getAuthList().size() != 0) {
            authLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < currentUser.getAuthList().size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 16.0F), DisplayUtil.dpToPx(context, 16.0F));
                layoutParams.setMargins(0, 2, 12, 0);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                authLayout.addView(imageView);
                Glide.with(context).load(currentUser.getAuthList().get(i).getPhoto()).into(imageView);
            }
        } else {
            authLayout.setVisibility(View.GONE);
        }

        // Fans on fans item
        userRepository.loadFans(currentUser, new UserApi.FollowListCallback() {
            @Override
            public void onSuccess(final List<User> users) {
                CustomApplication.getCurrentUser().setFansCount(users.size());
                UserApi.saveUser(context, CustomApplication.getCurrentUser());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fansItem.setSubContent(users.size() + "人");
                    }
                });

            }

            @Override
            public void onError(String msg) {
                // Not used
            }
        });

        // Followers on follow item
        userRepository.loadFollowing(currentUser, new UserApi.FollowListCallback() {
            @Override
            public void onSuccess(final List<User> users) {
                CustomApplication.getCurrentUser().setFollowCount(users.size());
                UserApi.saveUser(context, CustomApplication.getCurrentUser());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followItem.setSubContent(users.size() + "人");
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // NOT USED
            }
        });
    }

    private void showLoggedOutState() {
        Glide.with(context).load(ResourceUriUtil.getResourceUri(context, R.drawable.avator_default)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(headImage);
        backgroundImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_uer_home_page));
        nicknameText.setText("未登录");
        signText.setVisibility(View.GONE);
        followItem.setSubContent("请登录");
        fansItem.setSubContent("请登录");
        authLayout.removeViews(1, authLayout.getChildCount() - 1);
        authLayout.setVisibility(View.GONE);
        vipImage.setVisibility(View.GONE);
    }

    private void gotoLogin() {
        startActivity(new Intent(context, LoginActivity.class));
        getActivity().overridePendingTransition(R.anim.anim_bottom_in_slow, R.anim.anim_bottom_out_slow);
    }

    /********************************************** MESSAGE BUS *********************************************************************************/

    @Override
    protected String[] getMessageTypes() {
        return new String[]{
                "type_login",
                "type_logout",
                "type_notify_unread",
                "type_notify_clean",
                "type_update_user_info"
        };
    }

    @Override
    protected void handleMessage(String message) {
        super.handleMessage(message);
        if (message.equals("type_login")) {
            showUser(CustomApplication.getCurrentUser());


            // Load user ups in the background
            UserApi repo = new UserApi();
            repo.loadUpItems(CustomApplication.getCurrentUser(), new UserApi.UpListCallback() {
                @Override
                public void onSuccess(List<String> response) {
                    UpDao upDao = new UpDao(CustomApplication.getDatabase());
                    upDao.clear();
                    upDao.addAll(response);
                    EventSubject.getInstance().notifyObservers("type_sync_user_up");
                }

                @Override
                public void onError(String msg) {
                    // NOT USED (background load)
                }
            });

            // Load followed users in the background
            repo.loadFollowing(CustomApplication.getCurrentUser(), new UserApi.FollowListCallback() {
                @Override
                public void onSuccess(List<User> users) {
                    FollowDao followDao = new FollowDao(CustomApplication.getDatabase());
                    followDao.clear();
                    followDao.addAll(users);
                }

                @Override
                public void onError(String msg) {
                    // NOT USED (background load)
                }
            });
        } else if (message.equals("type_logout")) {
            showLoggedOutState();
        } else if (message.equals("type_notify_unread")) {
            refreshNotifyCounts();
        } else if (message.equals("type_notify_clean")) {
            refreshNotifyCounts();
        } else if (message.equals("type_update_user_info")) {
            showUser(CustomApplication.getCurrentUser());
        }
    }

    /**
     * Refresh according to unread notifications
     */
    public void refreshNotifyCounts() {
        updateUpCount();
        updateCommentCount();
        updateSystemMsgCount();
    }

    private void updateUpCount() {
        setBadgeCount(notifyUpNumText, CustomApplication.unreadUpCount);
    }

    private void updateCommentCount() {
        setBadgeCount(notifyCommentNumText, CustomApplication.unreadCommentCount);
    }

    private void updateSystemMsgCount() {
        setBadgeCount(notifySystemMsgNumText, CustomApplication.unreadSystemCount);
    }

    private void setBadgeCount(TextView badgeTextView, int count) {
        if (badgeTextView == null || count < 0) return;
        if (count == 0) {
            badgeTextView.setText("" + 0);
            badgeTextView.setVisibility(View.GONE);
        }
        if (count > 0) {
            badgeTextView.setText(count + "");
            badgeTextView.setVisibility(View.VISIBLE);
        }
    }
}
