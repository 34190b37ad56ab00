/*
 * Receives the WeChat SDK callbacks for login and sharing. Every new or re-delivered intent goes
 * to the SDK's handleIntent, which calls back onReq or onResp. On a successful login response, the
 * auth code is posted to the login endpoint through the shared OkHttp client, with this activity
 * as the callback. In onResponse, the JSON is parsed with a custom deserializer. Status 0 sets the
 * current user and binds the push account. The bind callback then saves the user and notifies
 * observers with "type_login". Network failures and other statuses show a toast on the UI thread
 * and close the activity.
 */
package cn.garromex.www0315cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.LoginHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.helper.deserializer.ApiLoginResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.Logger;

import com.alibaba.sdk.android.push.CommonCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录中转页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, Callback {
    /**
     * Taken from the application's static field in onCreate, so it must already be set there
     * before this activity starts.
     */
    private IWXAPI api;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        Logger.log("[60]WXEntryActivity.onCreate() 进来了");

        api = CustomApplication.wxApi;

        // Gson 反序列化
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The deserializer lets the data field come out as an ApiLoginObj, which the cast in
        // onResponse depends on.
        gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiLoginResponseDeserializer());
        gson = gsonBuilder.create();

        Intent intent = getIntent();
        // Processes the launching intent right away. The SDK dispatches it synchronously to onReq
        // or onResp.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the latest delivery and not the one
        // that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log("[73]WXEntryActivity.onReq() " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.log("[73]WXEntryActivity.onResp() " + baseResp.getType());

        // 各种操作结果的反馈。成功，用户拒绝，用户取消，参数错误
        Logger.log("[97]WXEntryActivity.onResp() " + baseResp.errCode);

        // Denied and cancelled results close the activity. Any other unmatched code falls to
        // default and leaves it open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:              // 身份验证失败
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:              // 用户取消
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:                       // 成功，登录或分享成功
                // 登录
                if (baseResp.getType() == 1) {
                    // The cast is valid only because of the type check above.
                    String code = ((SendAuth.Resp) baseResp).code;
                    FormBody requestBody = new FormBody.Builder()
                            .add("code", code)
                            .add("Version", "2.3")
                            .build();

                    Request request = new Request.Builder()
                            .url("https://api.example/wechatLogin.html")
                            .post(requestBody)
                            .build();

                    Call call = CustomApplication.getHttpClient().newCall(request);
                    // Runs asynchronously. onFailure and onResponse are later called on an OkHttp
                    // worker thread, not the UI thread.
                    call.enqueue(this);
                }
                // 分享
                else {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Toasts must be shown from the UI thread, so both the toast and finish are posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "WeChat:通信错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body can be read only once, so it is kept as a string. The raw text is then
        // available for the crash report below.
        String responseData = response.body().string();

        try {
            final ApiResponseObj responseObj = gson.fromJson(responseData, ApiResponseObj.class);

            switch (responseObj.getStatus()) {
                // 登录成功
                case 0:
                    // Cast to ApiLoginObj, relying on the registered deserializer.
                    final ApiLoginObj loginObj = (ApiLoginObj) responseObj.getData();

                    // 已登录，防止重复登录
                    if (CustomApplication.getCurrentUser() != null) {
                        finish();
                    }
                    // 存储新的用户信息
                    else {
                        Logger.log("[63]LoginActivity.onSuccess() 微信登录成功");
                        final User user = ApiLoginObj.makeUser(loginObj);
                        // Set before binding, so the in-memory user exists even if the bind fails.
                        CustomApplication.setCurrentUser(user);

                        // Saving the user and the "type_login" event happen only in the bind
                        // success callback. onFailed does nothing, so a failed bind persists
                        // nothing.
                        CustomApplication.getCloudPushService().bindAccount(loginObj.getUserid(), new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                new LoginHelper(WXEntryActivity.this);
                                UserApi.saveUser(WXEntryActivity.this, user);

                                EventSubject.getInstance().notifyObservers("type_login");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                            }
                        });

                        // Finish and the success event run right after the bind starts, without
                        // waiting for its callback.
                        finish();
                        EventSubject.getInstance().notifyObservers("type_weichat_login_success");
                    }

                    break;

                default:
                    // This runs on OkHttp's thread, so the toast and finish go to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
            }
        } catch (Exception e) {
            // Any parse error, null status object or failed cast ends up here. It is reported to
            // the crash service with the raw response text as the message.
            CrashReport.postCatchedException(new AppException.Builder().setMessage(responseData).setCause(e).build());
        }
    }
}
