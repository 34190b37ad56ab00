/*
 * Asks the server to send a verify code to a mobile number, and binds that number to the user once
 * the code is known. Both calls post the mobile number, the user id and a version to the server,
 * then parse the reply with plain Gson into ApiResponseObj. The outcome goes to MobileCallback:
 * -9999 for a transport failure, -999 for an unreadable reply, and otherwise the server's own
 * status and error. Both methods take the client from CustomApplication.getHttpClient() rather
 * than from the inherited field. Callbacks run on OkHttp's background thread.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.User;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MobileHelper extends BaseHelper {
    public void sendVerifyCode(String mobile, User user, final MobileCallback callback) {
        // If either the user or the callback is null, no request is made and no callback fires.
        if (user != null && callback != null) {
            FormBody requestBody = new FormBody.Builder()
                    .add("mobile", mobile)
                    .add("UserID", user.getUserid())
                    .add("Version", "2.3")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.service.example/SendMobileVerifyCode.html")
                    .post(requestBody)
                    .build();

            CustomApplication.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // -9999 marks a network-level failure, and the IOException's message may be
                    // null.
                    callback.onError(-9999, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body().string();
                    Gson gson = new Gson();
                    try {
                        ApiResponseObj apiResponseObj = gson.fromJson(responseText, ApiResponseObj.class);

                        // A non-zero status is passed on unchanged as the code, together with the
                        // server's error text.
                        if (apiResponseObj.getStatus() == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onError(apiResponseObj.getStatus(), apiResponseObj.getError());
                        }
                    } catch (Exception e) {
                        // The raw reply is sent to the crash reporter before the caller gets -999.
                        // An exception thrown from onSuccess also ends up here.
                        CrashReport.postCatchedException(new AppException.Builder().setMessage(responseText).setCause(e).build());
                        callback.onError(-999, "服务器异常");
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as sendVerifyCode, but only user is checked. The callback must be
     * non-null, because every response path calls it.
     */
    public void bindMobile(String mobile, String verifyCode, User user, final MobileCallback callback) {
        if (user != null) {
            FormBody requestBody = new FormBody.Builder()
                    .add("mobile", mobile)
                    .add("verifyCode", verifyCode)
                    .add("UserID", user.getUserid())
                    .add("Version", "2.3")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.service.example/BindMobile.html")
                    .post(requestBody)
                    .build();

            CustomApplication.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(-9999, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body().string();
                    Gson gson = new Gson();
                    try {
                        ApiResponseObj apiResponseObj = gson.fromJson(responseText, ApiResponseObj.class);

                        if (apiResponseObj.getStatus() == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onError(apiResponseObj.getStatus(), apiResponseObj.getError());
                        }
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new AppException.Builder().setMessage(responseText).setCause(e).build());
                        callback.onError(-999, "服务器异常");
                    }
                }
            });
        }
    }

    /**
     * code is either the server's status or one of the local values -9999 (transport) and -999
     * (parse).
     */
    public interface MobileCallback {
        void onSuccess();
        void onError(int code, String message);
    }
}
