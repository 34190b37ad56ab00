/*
 * Shows the current user's avatar, nickname, sex, signature and cover, and sends each row to an
 * editor screen or an image picker. onCreate looks up the views, fills them from
 * CustomApplication.getCurrentUser() and then binds the clicks. The screen subscribes to
 * "type_update_user_info", so any post of that event re-runs updateUserInfo, including the posts
 * made here after an upload. Avatar and cover picks return through onActivityResult under request
 * codes 1 and 2 and are uploaded through UserApi. Logout clears the held and saved user and two
 * local tables, then posts "type_logout".
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.IFTextView;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class MySettingActivity extends BaseActivity {

    private IFTextView closeButton;
    private RelativeLayout titleBar;

    private IFTextView avatarArrow;
    private ImageView avatarImage;
    private RelativeLayout avatarLayout;

    private IFTextView nicknameArrow;
    private TextView nicknameText;
    private RelativeLayout nicknameLayout;

    private IFTextView signArrow;
    private TextView signText;
    private RelativeLayout signLayout;

    private RelativeLayout sexLayout;
    private TextView sexText;

    private RelativeLayout coverLayout;
    private ImageView coverImage;

    private RelativeLayout certifyLayout;

    private RoundTextView logoutButton;

    /**
     * Created in initData and used only for the avatar and cover uploads in onActivityResult.
     */
    private UserApi userHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: initData writes into the views it looks up, and bindListeners
        // attaches listeners to them.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_user_setting);

        logoutButton = findViewById(R.id.text_logout);
        certifyLayout = findViewById(R.id.layout_certify);

        closeButton = findViewById(R.id.text_if_close);
        titleBar = findViewById(R.id.layout_title_bar);

        avatarArrow = findViewById(R.id.text_if_arrow_right_1);
        avatarImage = findViewById(R.id.image_head);
        avatarLayout = findViewById(R.id.layout_head);

        nicknameArrow = findViewById(R.id.text_if_arrow_right_2);
        nicknameText = findViewById(R.id.text_nickname);
        nicknameLayout = findViewById(R.id.layout_nickname);

        signArrow = findViewById(R.id.text_if_arrow_right_3);
        signText = findViewById(R.id.text_sign);
        signLayout = findViewById(R.id.layout_sign);

        sexLayout = findViewById(R.id.layout_sex);
        sexText = findViewById(R.id.text_sex);

        coverLayout = findViewById(R.id.layout_cover);
        coverImage = findViewById(R.id.image_cover);

    }

    private void initData() {
        userHelper = new UserApi();
        // Reads the user held by CustomApplication; each later refresh reads it again the same way
        // instead of keeping a copy in this class.
        updateUserInfo(CustomApplication.getCurrentUser());
    }

    /**
     * Sex codes map to labels: 1 gives 男, 2 gives 女, and any other value, such as 0, gives 未知.
     * TextUtils.isEmpty is true for both null and "", so either signature shows 无. Both images use
     * centerCrop, so they fill their views and are trimmed rather than letterboxed.
     */
    private void updateUserInfo(User user) {
        Glide.with(context).load(user.getAvatar()).centerCrop().into(avatarImage);
        nicknameText.setText(user.getNickname());

        if (user.getSex() == 1) {
            sexText.setText("男");
        } else if (user.getSex() == 2) {
            sexText.setText("女");
        } else {
            sexText.setText("未知");
        }

        if (TextUtils.isEmpty(user.getSignature())) {
            signText.setText("无");
        } else {
            signText.setText(user.getSignature());
        }

        Glide.with(context).load(user.getCover()).centerCrop().into(coverImage);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 marks an avatar pick and code 2 a cover pick, which is how
                // onActivityResult tells them apart. single() limits the pick to one image, so
                // only index 0 of the result is read.
                MultiImageSelector.create().single().showCamera(true).start(MySettingActivity.this, 1);
            }
        });

        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChangeNicknameActivity.class);
                // The current value goes along as an extra for the editor. Because this uses
                // startActivity and not startActivityForResult, nothing comes back here; the row
                // changes only when the update event arrives.
                intent.putExtra("nickname", CustomApplication.getCurrentUser().getNickname());
                startActivity(intent);
            }
        });

        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChangeSignActivity.class);
                intent.putExtra("sign", CustomApplication.getCurrentUser().getSignature());
                startActivity(intent);
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChangeSexActivity.class);
                intent.putExtra("sex", CustomApplication.getCurrentUser().getSex());
                startActivity(intent);
            }
        });

        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker as the avatar row, under request code 2 for the cover.
                MultiImageSelector.create().single().showCamera(true).start(MySettingActivity.this, 2);
            }
        });

        certifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in user, only a toast is shown and certification does not open.
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("请先登录");
                } else {
                    Intent intent = new Intent(context, CertifyActivity.class);
                    startActivity(intent);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CustomApplication.getCurrentUser() == null) {
                    showToast("您还未登录");
                } else {
                    // Clears the in-memory user and the stored one, then empties the up and follow
                    // tables, so no local rows of this account remain. The logout event is posted
                    // before finish so observers hear of it while this screen still exists.
                    CustomApplication.setCurrentUser(null);
                    UserApi.saveUser(context, null);

                    UpDao upDao = new UpDao(CustomApplication.getDatabase());
                    upDao.clear();

                    FollowDao followDao = new FollowDao(CustomApplication.getDatabase());
                    followDao.clear();

                    EventSubject.getInstance().notifyObservers("type_logout");
                    finish();
                }
            }
        });
    }

    @Override
    protected String[] getObserverKeys() {
        // These keys decide which messages reach onObserved; only the user-update event is
        // listened for.
        return new String[] {
                "type_update_user_info"
        };
    }

    @Override
    protected void onObserved(String messageType) {
        super.onObserved(messageType);
        // isDestroyed exists only from API level 17, so older devices skip the check. Glide
        // refuses to start a load for a destroyed activity, and the early return keeps
        // updateUserInfo from running then.
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed()) {
                return;
            }
        }

        if (messageType.equals("type_update_user_info")) {
            updateUserInfo(CustomApplication.getCurrentUser());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen image is shown at once from the local path, and a failed upload shows the
        // saved one again. Only a successful upload stores the returned URL and saves the user. It
        // then posts the update event, which also reaches this screen through onObserved and
        // reloads every field.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker returns its paths in the "select_result" list, and single mode means
            // index 0 is the one pick.
            List<String> resultList = data.getStringArrayListExtra("select_result");
            // The application context ties this preview load to the app's lifetime rather than to
            // this activity.
            Glide.with(getApplicationContext()).load(resultList.get(0)).centerCrop().into(avatarImage);
            userHelper.uploadAvatar(activity, CustomApplication.getCurrentUser(), resultList.get(0), new UserApi.UpdateCallback() {
                @Override
                public void onSuccess(String avatarUrl) {
                    // The URL is written onto the held user before saving, so memory and storage
                    // hold the same value when the event triggers the refresh.
                    CustomApplication.getCurrentUser().setAvatar(avatarUrl);
                    UserApi.saveUser(context, CustomApplication.getCurrentUser());
                    EventSubject.getInstance().notifyObservers("type_update_user_info");
                    showToast("更新成功");
                }

                @Override
                public void onError(int code, String message) {
                    // The saved image is shown again in place of the one that was not stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserInfo(CustomApplication.getCurrentUser());
                        }
                    });
                    showToast("更新失败");
                }
            });
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            List<String> resultList = data.getStringArrayListExtra("select_result");
            // Cover branch of the same flow: preview at once, store the URL only on success, show
            // the saved image again on error.
            Glide.with(context).load(resultList.get(0)).centerCrop().into(coverImage);
            userHelper.uploadCover(activity, CustomApplication.getCurrentUser(), resultList.get(0), new UserApi.UpdateCallback() {
                @Override
                public void onSuccess(String coverUrl) {
                    CustomApplication.getCurrentUser().setCover(coverUrl);
                    UserApi.saveUser(context, CustomApplication.getCurrentUser());
                    EventSubject.getInstance().notifyObservers("type_update_user_info");
                    showToast("更新成功");
                }

                @Override
                public void onError(int code, String message) {
                    // The saved image is shown again in place of the one that was not stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserInfo(CustomApplication.getCurrentUser());
                        }
                    });
                    showToast("更新失败");
                }
            });
        }
    }
}
