/*
 * Reads a user's unread-notice counts from the backend and asks it to clear one category of
 * notices. fetchNotices posts the user id and parses the reply through ApiMapResponseDeserializer
 * into a map of counts for NoticeCallback. The three clear methods share cleanNotices, which posts
 * a category name and discards the answer. All requests go through the inherited client
 * asynchronously, so callbacks fire off the main thread.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ApiMapResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class NoticeHelper extends BaseHelper {

    /**
     * onLoaded or onError is called once per server reply; a failed connection calls neither.
     */
    public interface NoticeCallback {
        public void onLoaded(HashMap<String, Double> notices);

        public void onError(String message);
    }


    public void fetchNotices(User user, NoticeCallback callback) {
        // A null user sends no request and calls no callback method.
        if (user != null) {
            FormBody formBody = new FormBody.Builder()
                    .add("UserID", user.getUserid())
                   .add("Version", "2.3")
                    .build();

            Request request = new Request.Builder()
                    .url("http://api.service.example/UserUnreadNotice.html")
                    .post(formBody)
                    .build();

            // A network failure is silently dropped here, so the caller's callback is not invoked
            // in that case.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //响应
                    String respBody = response.body().string();
                    // A Gson with the map deserializer is built per response; Gson reads JSON
                    // numbers in such maps as Double, hence the value type.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiMapResponseDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        ApiResponseObj apiResp = gson.fromJson(respBody, ApiResponseObj.class);

                        // Status 0 yields the map; any other status becomes a generic fetch-failed
                        // message.
                        if (apiResp.getStatus() == 0) {
                            HashMap<String, Double> noticesMap = (HashMap<String, Double>) apiResp.getData();
                            callback.onLoaded(noticesMap);
                        } else {
                            callback.onError("获取通知信息失败");
                        }

                    } catch (Exception e) {
                        // The unparsed body is attached to the crash report before the generic
                        // server-error message is sent.
                        AppException appException = new AppException.Builder().setMessage(respBody).setCause(e).build();
                        CrashReport.postCatchedException(appException);
                        callback.onError("服务器异常");
                    }
                }
            });
        }
    }


    //清空通知中的评论消息
    public void clearCommentNotices(User user) {
        // "Comment" is the category string the server receives for comment notices.
        cleanNotices(user, "Comment");
    }

    //清空通知中的点赞消息
    public void clearUpNotices(User user) {
        // "Up" selects the like notices.
        cleanNotices(user, "Up");
    }

    //清空通知中的系统消息
    public void clearSystemNotices(User user) {
        // "System" selects the system notices.
        cleanNotices(user, "System");
    }


    /**
     * Unlike fetchNotices, this dereferences user without a null check, so callers must pass a
     * logged-in user.
     */
    private void cleanNotices(User user, String noticeType) {
        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("noticeType", noticeType)
                .add("Version", "2.3")
                .build();

        Request request = new Request.Builder()
                .url("http://api.service.example/CleanUserNotice.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            // The body is read and discarded; neither success nor failure is reported to anyone.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //响应
                response.body().string();
            }
        });
    }
}
