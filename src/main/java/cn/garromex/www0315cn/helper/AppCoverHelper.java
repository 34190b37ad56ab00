/*
 * Fetches the app cover from the server without blocking, and delivers it through CoverCallback.
 * The request is posted with the OkHttp client shared through BaseHelper. The response is parsed
 * by a Gson that has AppCoverDeserializer registered for ApiResponseObj, so getData() yields an
 * AppCover. Both callback methods run on OkHttp's background thread, not on the caller's thread.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.AppCoverDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.AppCover;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class AppCoverHelper extends BaseHelper {
    public void fetchCover(final CoverCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/getAppCover.html")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string both for parsing and
                // for the crash report.
                String body = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Registering the deserializer for ApiResponseObj is what lets the cast to
                // AppCover below succeed.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new AppCoverDeserializer());
                Gson gson = gsonBuilder.create();
                try {
                    ApiResponseObj result = gson.fromJson(body, ApiResponseObj.class);

                    // Status 0 is treated as success; any other status produces the fixed error
                    // message.
                    if (result.getStatus() == 0) {
                        AppCover cover = (AppCover) result.getData();

                        callback.onCover(cover);
                    } else {
                        callback.onError("没有获取封面");
                    }
                } catch (Exception e) {
                    // Any failure lands here, together with the raw body: bad JSON, a null result
                    // from an empty body, or a bad cast. An exception thrown inside onCover is
                    // also caught here and turns into onError.
                    CrashReport.postCatchedException(new AppException.Builder()
                            .setMessage(body)
                            .setCause(e)
                            .build()
                    );

                    callback.onError("服务器异常");
                }
            }
        });
    }

    /**
     * Exactly one of these methods is called for each response parsed, and it runs on a background
     * thread.
     */
    public interface CoverCallback {
        void onCover(AppCover cover);
        void onError(String message);
    }
}
