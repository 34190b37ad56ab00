/*
 * Fetches a single Item by its union id. Every public method posts to the same Item/<unionId>.html
 * path and hands the parsed Item back through ContentCallback. The methods differ only in the
 * deserializer registered for ApiResponseObj: fetchItemContent and getTopListContent use
 * ItemResponseDeserializer, and getItemInfo uses ItemDetailDeserializer. getItemContent,
 * getItemDetail and getReportItem only delegate. Status 0 delivers getData() cast to Item. Any
 * other status gives a fixed parameter-error message, and parse or callback exceptions are
 * reported to CrashReport before a fixed server-error message.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ItemDetailDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.util.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 内容助手，通过此接口获取正文内容
 *
 */
public class ContentHelper extends BaseHelper {

    /**
     * The callback must be non-null, because no method checks it. Normally one method fires per
     * request, but if onItem throws, the catch then calls onError as well. Both run on OkHttp's
     * background thread.
     */
    public interface ContentCallback {
        /**
         * 处理成功，返回 Item 实例对象
         * @param item
         */
        void onItem(Item item);

        /**
         * 处理失败，返回错误信息
         * @param msg
         */
        void onError(String msg);
    }

    /**
     * 从远程服务器获得 Item 对象
     * @param originItem
     * @param callback
     */
    public void getItemContent(Item originItem, ContentCallback callback){
        // Delegates to the private fetch, so this method parses with ItemResponseDeserializer, not
        // the detail deserializer that getItemDetail uses.
        fetchItemContent(originItem, callback);
    }

    /**
     * 从远程服务器获得 Item 对象
     * @param originItem
     * @param callback
     */
    private void fetchItemContent(final Item originItem, final ContentCallback callback){
        // Only the union id is read from originItem, so originItem must be non-null. The form body
        // carries only the Version field.
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/Item/" + originItem.getUnionId()+".html")
                .post(formBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // ItemResponseDeserializer makes getData() return an Item, which the cast below
                // relies on. Any other type throws ClassCastException into the catch.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemResponseDeserializer());
                Gson gson = gsonBuilder.create();

                try{
                    ApiResponseObj respObj = gson.fromJson(result, ApiResponseObj.class);
                    if (respObj.getStatus() == 0){
                        Item item = (Item)respObj.getData();
                        Logger.debug("[61]ContentHelper.onResponse() "+item.toString());
                        callback.onItem(item);
                    }else{
                        //服务器可能返回status非0的值
                        callback.onError("参数错误");
                    }
                }catch(Exception e){
                    // Also reached when fromJson returns null for an empty body, or when onItem
                    // itself throws. The raw body is attached for diagnosis.
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    callback.onError("服务器异常");
                }
            }
        });
    }


    /**
     * 查看 Item 详情，同 getReportItem()
     * @param originItem
     * @param callback
     */
    public void getItemDetail(Item originItem, ContentCallback callback){
        // Identical to getReportItem: both send the same request and apply the same detail parsing
        // through getItemInfo.
        getItemInfo(originItem, callback);
    }


    /**
     * 查看报料内容，同 getItemDetail()
     * @param originItem
     * @param callback
     */
    public void getReportItem(Item originItem, ContentCallback callback){
        getItemInfo(originItem, callback);
    }


    /**
     * 查看 Item 内容
     * @param originItem
     * @param callback
     */
    public void getItemInfo(Item originItem, final ContentCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        // Same path as fetchItemContent: the item's union id followed by .html, so union id abc
        // requests Item/abc.html.
        Request request = new Request.Builder()
                .url("http://api.service.example/Item/" + originItem.getUnionId() + ".html")
                .post(formBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The detail deserializer is the only thing that separates this method from
                // fetchItemContent; the request is identical.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemDetailDeserializer());
                Gson gson = gsonBuilder.create();

                try{
                    ApiResponseObj respObj = gson.fromJson(result, ApiResponseObj.class);
                    if (respObj.getStatus() == 0){
                        Item item = (Item)respObj.getData();
                        callback.onItem(item);
                    }else{
                        //服务器可能返回status非0的值
                        callback.onError("参数错误");
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    callback.onError("服务器异常");
                }
            }
        });
    }


    /**
     * 排行榜内容
     * @param originItem
     * @param callback
     */
    public void getTopListContent(Item originItem, final ContentCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/Item/" + originItem.getUnionId() + ".html")
                .post(formBody)
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs before reporting. The rest of the flow, including the choice of
                // ItemResponseDeserializer, matches fetchItemContent.
                Logger.debug("[88]ContentHelper.getTopListContent() 出错了");
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemResponseDeserializer());
                Gson gson = gsonBuilder.create();

                try{
                    ApiResponseObj respObj = gson.fromJson(result, ApiResponseObj.class);
                    if (respObj.getStatus() == 0){
                        Item item = (Item)respObj.getData();
                        callback.onItem(item);
                    }else{
                        //服务器可能返回status非0的值
                        callback.onError("参数错误");
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    callback.onError("服务器异常");
                }
            }
        });
    }

}
