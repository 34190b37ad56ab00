/*
 * Loads the list of circles and pages of items, either for a circle's topics or for the circle
 * itself, from the server. Each call posts a version form and parses the reply with a Gson that
 * has a deserializer registered for ApiResponseObj. CircleListDeserializer is used for circles and
 * ItemListDeserializer for items. The data is cast to a list and handed to the callback on
 * OkHttp's thread. Errors reach the caller as the IOException message, the server error after a
 * fixed prefix, or a fixed message when parsing throws.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.CircleListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemListDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class TopicHelper extends BaseHelper {
    /**
     * Unlike fetchTopicPage, there is no null check here, so the callback must be non-null.
     */
    public void fetchTopics(final CircleCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/CircleTopic.html")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new CircleListDeserializer());
                Gson gson = gsonBuilder.create();
                try {
                    ApiResponseObj result = gson.fromJson(body, ApiResponseObj.class);
                    if (result.getStatus() == 0) {
                        // The cast is unchecked. Because of erasure, a deserializer that returned
                        // other element types would fail only later, when an element is used.
                        List<Circle> circles = (List<Circle>) result.getData();

                        callback.onSuccess(circles);
                    } else {
                        // A non-zero status yields a fixed prefix followed by the server's error
                        // text.
                        callback.onError("服务器参数错误:" + result.getError());
                    }
                } catch (Exception e) {
                    // The raw body goes to the crash reporter. Exceptions thrown from onSuccess
                    // are caught here too.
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
     * Returns at once if the callback is null. The request is made only when the circle has no
     * topic list, whether null or empty. When topics are already present, the method returns
     * without calling the callback. The circle must be non-null.
     */
    public void fetchTopicPage(final Circle circle, final int page, final ItemCallback callback) {
        if (callback == null) {
            return;
        }

        if (circle.getTopicList() == null || circle.getTopicList().size() <= 0) {
            FormBody requestBody = new FormBody.Builder()
                    .add("Version", "2.3")
                    .build();
            // The path ends with the circle id and then the page, so id 5 and page 2 end in
            // /5/2.html.
            Request request = new Request.Builder()
                    .url("http://api.service.example/CircleTopic/" + circle.getId() + "/" + page + ".html")
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemListDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        ApiResponseObj result = gson.fromJson(body, ApiResponseObj.class);

                        if (result.getStatus() == 0) {
                            List<Item> items = (List<Item>) result.getData();

                            callback.onSuccess(items);
                        } else {
                            callback.onError("服务器参数错误:" + result.getError());
                        }
                    } catch (Exception e) {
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
    }

    /**
     * Only the circle is checked here, so the callback must be non-null. This request does not
     * depend on the circle's topic list.
     */
    public void fetchCircleItems(Circle circle, int page, final ItemCallback callback) {
        if (circle != null) {
            FormBody requestBody = new FormBody.Builder()
                    .add("Version", "2.3")
                    .build();
            // Built like the topic page path, but under CircleItems, so id 5 and page 2 end in
            // CircleItems/5/2.html.
            Request request = new Request.Builder()
                    .url("http://api.service.example/CircleItems/" + circle.getId() + "/" + page + ".html")
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemListDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        ApiResponseObj result = gson.fromJson(body, ApiResponseObj.class);

                        if (result.getStatus() == 0) {
                            List<Item> items = (List<Item>) result.getData();

                            callback.onSuccess(items);
                        } else {
                            callback.onError("服务器参数错误:" + result.getError());
                        }
                    } catch (Exception e) {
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
    }

    /**
     * Shared by fetchTopicPage and fetchCircleItems. Exactly one method fires per completed
     * request, on a background thread.
     */
    public interface ItemCallback {
        void onSuccess(List<Item> result);
        void onError(String message);
    }

    /**
     * Used only by fetchTopics; result holds the circles built by CircleListDeserializer.
     */
    public interface CircleCallback {
        void onSuccess(List<Circle> result);
        void onError(String message);
    }
}
