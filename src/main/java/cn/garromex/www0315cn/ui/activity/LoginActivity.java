/*
 * Offers QQ, WeChat and Weibo login buttons that all go through a single LoginHelper, which is
 * created in onCreate after the views and before the listeners that call it. For QQ and Weibo, the
 * success callback does four things when no user is set yet: it builds a User from the login
 * response, makes it the application's current user, broadcasts "type_login" and binds the push
 * account. Only a successful bind saves the user and closes the screen. WeChat login completes
 * outside this class; its "type_weichat_login_success" event closes the screen. onActivityResult
 * passes the QQ and Weibo SDK results back to those SDKs.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.LoginHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.model.User;

import com.alibaba.sdk.android.push.CommonCallback;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

public class LoginActivity extends BaseActivity {

    private ImageView imageView;
    private LinearLayout qqLayout;
    private LinearLayout weixinLayout;
    private LinearLayout weiboLayout;

    /**
     * Filled only when the Weibo button is tapped, so onActivityResult skips the Weibo branch
     * until then.
     */
    private SsoHandler ssoHandler;
    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initLoginHelper();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_login);

        imageView = (ImageView) findViewById(R.id.image_content);
        qqLayout = (LinearLayout) findViewById(R.id.layout_qq);
        weixinLayout = (LinearLayout) findViewById(R.id.layout_weixin);
        weiboLayout = (LinearLayout) findViewById(R.id.layout_weibo);
    }

    private void initLoginHelper() {
        loginHelper = new LoginHelper(activity);
    }

    private void initListeners() {
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("等待QQ启动...");
                // The toast is shown before the SDK takes over, so the user sees feedback while QQ
                // starts.
                loginHelper.loginQQ(new LoginHelper.LoginCallback() {

                    @Override
                    public void onLoginSuccess(String type, ApiLoginObj loginObj) {
                        // A success that arrives after a user is already set is ignored, which
                        // keeps an earlier login from being replaced. The screen stays open in
                        // that case.
                        if(CustomApplication.getCurrentUser() == null) {
                            final User user = ApiLoginObj.makeUser(loginObj);
                            CustomApplication.setCurrentUser(user);
                            EventSubject.getInstance().notifyObservers("type_login");
                            // Saving and finishing wait for the push bind. If binding fails, the
                            // user stays set in memory but is not saved, and the screen stays
                            // open.
                            CustomApplication.getCloudPushService().bindAccount(user.getUserid(), new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    UserApi.saveUser(context, user);
                                    finish();
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginError(String message) {

                    }
                });
            }
        });

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(LoginActivity.this, "等待微信启动...", Toast.LENGTH_LONG).show();

                loginHelper.loginWeChat();
            }
        });

        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(LoginActivity.this, "等待新浪微博启动...", Toast.LENGTH_LONG).show();
                // Captured before starting the login so the authorization result later delivered
                // to onActivityResult can be passed to this handler.
                ssoHandler = loginHelper.getSsoHandler();

                loginHelper.loginWeibo(new LoginHelper.LoginCallback() {

                    @Override
                    public void onLoginSuccess(String type, ApiLoginObj loginObj) {
                        // Same flow as the QQ callback: the first success sets, broadcasts, binds,
                        // then saves and finishes.
                        if(CustomApplication.getCurrentUser() == null) {
                            final User user = ApiLoginObj.makeUser(loginObj);
                            CustomApplication.setCurrentUser(user);
                            EventSubject.getInstance().notifyObservers("type_login");
                            CustomApplication.getCloudPushService().bindAccount(user.getUserid(), new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    UserApi.saveUser(context, user);
                                    finish();
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginError(String message) {

                    }
                });
            }
        });
    }

    @Override
    protected void onObserved(String type) {
        super.onObserved(type);

        // Only the WeChat success key closes this screen; other observed types go no further than
        // the base handling.
        if(type.equals("type_weichat_login_success")) {
            finish();
        }
    }

    @Override
    protected String[] getObserverKeys() {
        // The single key this screen lists; onObserved checks for the same string.
        return new String[]{
                "type_weichat_login_success"
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ login request
        if (requestCode == 11101) {
            // Hands the QQ result to the Tencent SDK together with the listener kept by
            // loginHelper.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginHelper.getQqListener());
        // Weibo SSO authorization request
        }else if(ssoHandler != null && requestCode == 32973) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Every finish, including the ones triggered by push binding or the WeChat event, plays
        // the slide-down exit animation.
        overridePendingTransition(R.anim.anim_bottom_in_slow, R.anim.anim_bottom_out_slow);
    }
}
