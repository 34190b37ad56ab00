/*
 * Drives third-party sign-in through the QQ, WeChat and Weibo SDKs. For QQ and Weibo, it exchanges
 * the SDK's token for an app login by posting it to the backend. The constructor builds the QQ
 * auth object, a Weibo SSO handler with scope "all", and a Gson whose ApiLoginResponseDeserializer
 * turns the reply's data into an ApiLoginObj. Both the QQ and Weibo paths end in a LoginCallback
 * call: onLoginSuccess with the source label and the parsed login object, or onLoginError with a
 * message. The WeChat path only sends an auth request and reports nothing back here.
 */
package cn.garromex.www0315cn.helper;

import android.app.Activity;
import android.os.Bundle;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ApiLoginResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.helper.message.QQLoginObj;
import cn.garromex.www0315cn.util.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class LoginHelper extends BaseHelper {
    /**
     * Passed to the QQ login call and to the Weibo SSO handler, so the helper must not outlive the
     * screen it was built for.
     */
    private Activity activity;

    private QQAuth qqAuth;
    private SsoHandler ssoHandler;
    private Gson gson;
    /**
     * Replaced on every loginQQ call, so the getter always returns the listener of the most recent
     * QQ attempt.
     */
    private QQLoginListener qqListener;
    /**
     * Set by loginWeibo and read through LoginHelper.this from the nested SDK and OkHttp
     * callbacks, so Weibo results go to whichever callback was set last.
     */
    public LoginCallback callback;

    public QQLoginListener getQqListener() {
        return qqListener;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }


    public LoginHelper(Activity activity) {
        this.activity = activity;

        //QQ Login
        qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", activity);

        //JSON
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The cast to ApiLoginObj in the Weibo response handler depends on this deserializer
        // producing that type for the data field.
        gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiLoginResponseDeserializer());
        gson = gsonBuilder.create();

        //Weibo Login
        AuthInfo authInfo = new AuthInfo(this.activity, "YOUR_WEIBO_APP_KEY", "http://www.weibo.com", "all");//SCOPE = All，表示全部权限
        ssoHandler = new SsoHandler(this.activity, authInfo);
    }


    /**
     * Binds a fresh listener to this callback before starting QQ auth; the listener then does the
     * server check in its onComplete.
     */
    public void loginQQ(LoginCallback callback) {
        qqListener = new QQLoginListener(callback);
        qqAuth.login(activity, "all", qqListener);
    }


    /**
     * Uses the application-wide IWXAPI and only logs whether sendReq accepted the request; no
     * callback is taken, so the auth result has to be handled outside this class.
     */
    public void loginWeChat() {
        IWXAPI wxApi = CustomApplication.wxApi;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        Logger.log("[101]LoginHelper.WeChatLogin() " + wxApi.sendReq(req));
    }


    /**
     * Flow: the SSO handler authorizes, the token and uid are checked for a valid session, then
     * posted to the backend, and the server's status decides success or error.
     */
    public void loginWeibo(LoginCallback callback) {
        this.callback = callback;

        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // 从 Bundle 中解析 Token
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                // An invalid or expired session never reaches the server and is reported as an
                // invalid-token error.
                if (mAccessToken.isSessionValid()) {
                    //Accesstoken有效
                    FormBody formBody = new FormBody.Builder()
                            .add("token", mAccessToken.getToken())
                            .add("uid", mAccessToken.getUid())
                            .add("Version", "2.3")
                            .build();
                    // The token and uid go as form fields; only the backend's reply decides
                    // whether the login counts.
                    Request request = new Request.Builder()
                            .url("https://api.service.example/weiboLogin.html")
                            .post(formBody)
                            .build();
                    // enqueue runs the request asynchronously, and both OkHttp callbacks fire on a
                    // background thread, so LoginCallback implementations are invoked off the main
                    // thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //服务器通信错误
                            LoginHelper.this.callback.onLoginError("Weibo:通信错误");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            //响应
                            String respBody = response.body().string();
                            // Parsing and the cast sit inside one try. An empty body (fromJson
                            // returns null), malformed JSON or an unexpected data type all land in
                            // the catch.
                            try {
                                ApiResponseObj apiResponseObj = gson.fromJson(respBody, ApiResponseObj.class);

                                // Only status 0 counts as a login; any other status becomes the
                                // fixed "-2" parameter-error message.
                                if (apiResponseObj.getStatus() == 0) {
                                    //登录成功
                                    ApiLoginObj apiLoginObj = (ApiLoginObj) apiResponseObj.getData();
                                    LoginHelper.this.callback.onLoginSuccess("Weibo", apiLoginObj);
                                } else {
                                    //服务器返回参数错误
                                    LoginHelper.this.callback.onLoginError("Weibo:-2,服务器参数错误");
                                }
                            } catch (Exception e) {
                                // The raw body is kept as the exception message, so the crash
                                // report shows exactly what the server sent.
                                AppException appException = new AppException.Builder().setMessage(respBody).setCause(e).build();
                                CrashReport.postCatchedException(appException);
                                LoginHelper.this.callback.onLoginError("服务器异常");
                            }

                        }
                    });
                } else {
                    //Token 无效
                    LoginHelper.this.callback.onLoginError("Weibo:无效的Token");
                }
            }

            // The SDK's exception message is passed on with a "Weibo:" prefix.
            @Override
            public void onWeiboException(WeiboException e) {
                //登录失败
                LoginHelper.this.callback.onLoginError("Weibo:" + e.getMessage());
            }

            // A cancel is reported through onLoginError, so callers can tell it from a failure
            // only by its message text.
            @Override
            public void onCancel() {
                //取消登录
                LoginHelper.this.callback.onLoginError("Weibo:取消登录");
            }
        });
    }


    //QQ登录回调
    public static class QQLoginListener implements IUiListener {
        private LoginCallback callback;
        /**
         * A static nested class cannot reach the outer gson, so it builds its own with the same
         * login deserializer.
         */
        private final Gson gson;

        public QQLoginListener(LoginCallback callback) {
            this.callback = callback;
            //JSON
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiLoginResponseDeserializer());
            gson = gsonBuilder.create();
        }

        @Override
        public void onComplete(Object o) {
            // The SDK result object's toString is treated as JSON. A plain Gson reads only
            // access_token and openid into QQLoginObj.
            String jsonStr = o.toString();
            QQLoginObj qqLoginObj = new Gson().fromJson(jsonStr, QQLoginObj.class);
            //登录成功后发送至服务器校验登录
            FormBody formBody = new FormBody.Builder()
                    .add("token", qqLoginObj.getAccess_token())
                    .add("openid", qqLoginObj.getOpenid())
                    .add("Version", "2.3")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.service.example/qqLogin.html")
                    .post(formBody)
                    .build();
            // Same server round trip as the Weibo path: network failure, a non-zero status and
            // parse errors each map to their own onLoginError message.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //服务器通信错误
                    callback.onLoginError("QQ:通信错误");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //响应
                    String respBody = response.body().string();
                    try {
                        ApiResponseObj apiResponseObj = gson.fromJson(respBody, ApiResponseObj.class);

                        if (apiResponseObj.getStatus() == 0) {
                            //登录成功
                            ApiLoginObj apiLoginObj = (ApiLoginObj) apiResponseObj.getData();
                            callback.onLoginSuccess("QQ", apiLoginObj);
                        } else {
                            //服务器返回参数错误
                            callback.onLoginError("QQ:-2,服务器参数错误");
                        }
                    } catch (Exception e) {
                        AppException appException = new AppException.Builder().setMessage(respBody).setCause(e).build();
                        CrashReport.postCatchedException(appException);
                        callback.onLoginError("服务器异常");
                    }
                }
            });
        }

        @Override
        public void onError(UiError e) {
            // The SDK's error text is forwarded without the "QQ:" prefix the other QQ messages
            // carry.
            callback.onLoginError(e.errorMessage);
        }

        @Override
        public void onCancel() {
            callback.onLoginError("QQ:取消登录");
        }
    }


    /**
     * from is "QQ" or "Weibo" for the logins in this class; an error carries only a display
     * message.
     */
    public interface LoginCallback {
        public void onLoginSuccess(String from, ApiLoginObj apiLoginObj);

        public void onLoginError(String message);
    }
}
