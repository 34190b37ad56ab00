/*
 * Runs a keyword search against the backend and delivers the results as a List of SearchResult.
 * searchItems calls doSearch with an empty type, so no type field is sent. Replies are parsed
 * through ApiSearchResultListDeserializer. A network failure, a non-zero status and a parse error
 * each reach SearchCallback.onSearchError, on OkHttp's background thread.
 */
package cn.garromex.www0315cn.helper;

import android.text.TextUtils;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ApiSearchResultListDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.SearchResult;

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

public class SearchHelper extends BaseHelper {


    /**
     * The empty type string makes doSearch search without a type filter.
     */
    public void searchItems(String keywords, final SearchCallback callback) {
        doSearch(keywords, "", callback);
    }


    private void doSearch(String keywords, final String type, final SearchCallback callback) {
        // With no callback there is nobody to receive results, so no request is sent.
        if (callback != null) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("default", keywords)
                    .add("Version", "2.3")
                    ;
            // isEmpty is true for both null and "", so the type field is added only for a real
            // type.
            if (!TextUtils.isEmpty(type)) {
                formBodyBuilder.add("type", type);
            }
            FormBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder()
                    .url("http://api.service.example/openSearch.html")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The raw IOException message is passed on, unlike the fixed messages used for
                    // server errors.
                    callback.onSearchError(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //响应
                    String respBody = response.body().string();
                    // A Gson with the search-result deserializer is built for each response; the
                    // list cast below depends on it.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiSearchResultListDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        ApiResponseObj apiResponseObj = gson.fromJson(respBody, ApiResponseObj.class);

                        // Status 0 yields the result list; any other status gives a generic
                        // query-failed message.
                        if (apiResponseObj.getStatus() == 0) {
                            //返回成功
                            List<SearchResult> results = (List<SearchResult>) apiResponseObj.getData();
                            callback.onSearchResults(results);
                        } else {
                            //服务器返回错误状态
                            callback.onSearchError("查询失败");
                        }
                    } catch (Exception e) {
                        // The unparsed body goes into the crash report so malformed replies can be
                        // inspected.
                        AppException appException = new AppException.Builder().setMessage(respBody).setCause(e).build();
                        CrashReport.postCatchedException(appException);
                        callback.onSearchError("服务器异常");
                    }
                }
            });
        }
    }


    /**
     * Exactly one of these methods runs per request sent, always off the main thread.
     */
    public interface SearchCallback {
        public void onSearchResults(List<SearchResult> results);

        public void onSearchError(String message);
    }

}
