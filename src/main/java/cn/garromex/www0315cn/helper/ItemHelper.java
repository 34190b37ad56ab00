/*
 * Loads feed items and their ups, and submits changes to them, over form POSTs on the inherited
 * client. The list endpoints (dynamics, reports, top lists, user items and followed dynamics) all
 * pass a base path to requestItemList. requestItemList appends /<page>.html, parses with
 * ItemListDeserializer and returns an ArrayList of Item through ItemListListener. submitUp toggles
 * an up on one item, and getUps loads who upped it. As in the other helpers, status 0 means
 * success, and parse or listener exceptions are reported to CrashReport before onError receives a
 * fixed message.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ItemListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.UpListDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Up;
import cn.garromex.www0315cn.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Item Helper
 *
 */
public class ItemHelper extends BaseHelper{

    public interface ItemListListener{
        void onLoaded(List<Item> items);
        void onError(String errMsg);
    }

    public interface RemoveItemListener{

    }


    public interface UpListListener{
        void onLoaded(List<Up> ups);
        void onError(String errMsg);
    }

    public interface UpSubmitListener{
        void onSuccess();
        void onError(String errMsg);
    }


    /**
     * Load Dynamics List
     * @param page Page Index
     * @param listener
     */
    public void getDynamics(int page, ItemListListener listener){
        // The page number is appended by requestItemList, so page 3 here requests Dynamics/3.html.
        requestItemList("http://api.service.example/Dynamics", page, listener);
    }


    /**
     * Load Reports List
     * @param page
     * @param listener
     */
    public void getReports(int page, ItemListListener listener){
        requestItemList("http://api.service.example/Reports", page, listener);
    }


    /**
     * Load Top List
     * @param page
     * @param listener
     */
    public void getTopLists(int page, ItemListListener listener){

        requestItemList("http://api.service.example/TopLists", page, listener);
    }


    /**
     * The user's id becomes a path segment, so user must be non-null: page 1 for user 42 requests
     * UserItems/42/1.html.
     */
    public void getUserItems(int page, User user, ItemListListener listener){
        String url = "http://api.service.example/UserItems"+"/"+user.getUserid();
        requestItemList(url, page, listener);
    }


    /**
     * Load Follow Items List
     * @param page
     * @param user Current User, for Not-Login User,  he is NULL
     * @param listener
     */
    public void getFollowDynamics(int page, User user, ItemListListener listener){
        // A null user is sent as id 0, giving FollowDynamics/0/<page>.html; a logged-in user's id
        // takes that place.
        if (user == null) {
            requestItemList("http://api.service.example/FollowDynamics" + "/0", page, listener);
        }else{
            requestItemList("http://api.service.example/FollowDynamics" + "/" + user.getUserid(), page, listener);
        }
    }


    /**
     * Report an item
     * @param item
     */
    public void reportItem(Item item){
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/ReportingItem.html")
                .post(formBody)
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

            }
        });
    }


    /**
     * Request a list of items, general use
     * @param baseUrl URL without pager parameter
     * @param page The page index
     * @param listener return the item list
     */
    private void requestItemList(String baseUrl, int page, final ItemListListener listener){
        // baseUrl must not end in a slash, because one is added before the page number.
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url(baseUrl +"/"+ page+".html")
                .post(formBody)
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures give a fixed communication-error message instead of the
                // exception text.
                listener.onError("Get Item List:通信错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null listener skips reading and parsing the body entirely.
                if (listener != null) {
                    String result = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ItemListDeserializer());
                    Gson gson = gsonBuilder.create();
                    try{
                        ApiResponseObj respObj = gson.fromJson(result, ApiResponseObj.class);
                        if (respObj.getStatus() == 0){
                            // ItemListDeserializer must yield an ArrayList for this cast; anything
                            // else lands in the catch and is reported.
                            ArrayList<Item> items = (ArrayList<Item>)respObj.getData();
                            listener.onLoaded(items);
                        }else{
                            listener.onError("Get Item List:-2,服务器参数错误");
                        }
                    }catch(Exception e) {
                        CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                        listener.onError("服务器异常");
                    }
                }
            }
        });
    }

    /**
     * 点赞接口
     * @param item
     * @param user
     * @param cancel 是否是取消点赞
     * @param listener
     */
    public void submitUp(Item item, User user, boolean cancel, final UpSubmitListener listener){
        // A missing item or user ends the call silently, with no callback. The listener itself is
        // not checked and must be non-null.
        if (item == null || user == null){
            return;
        }
        // TargetID is the item's owner, so item.getUser() must be non-null. cancel true sends type
        // remove, and false sends add.
        FormBody formBody = new FormBody.Builder()
                .add("Unionid", item.getUnionId())
                .add("UserID", user.getUserid())
                .add("TargetID", item.getUser().getUserid())
                .add("Version", "2.3")
                .add("type", cancel? "remove" : "add")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/SubmitUp.html")
                .post(formBody)
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Plain Gson is enough here because only status and error are read from the
                // envelope.
                Gson gson = new Gson();
                try {
                    ApiResponseObj respObj = gson.fromJson(result, ApiResponseObj.class);
                    if (respObj.getStatus() == 0){
                        listener.onSuccess();
                    }else{
                        listener.onError(respObj.getError());
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }

    /**
     * Load Up List
     * @param item
     * @param page Page index
     * @param listener
     */
    public void getUps(Item item, int page, final UpListListener listener){
        // A null listener skips the request entirely, since nothing would receive the list.
        if (listener == null){
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        // The item and page form the path: union id abc and page 1 give Ups/abc/1.html.
        Request request = new Request.Builder()
                .url("http://api.service.example/Ups" +"/"+item.getUnionId()+"/"+page+".html")
                .post(formBody)
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // UpListDeserializer makes getData() the list of Up that is cast below, unchecked
                // as to element type.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new UpListDeserializer());
                Gson gson = gsonBuilder.create();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        List<Up> ups = (List<Up>)responseObj.getData();
                        listener.onLoaded(ups);
                    }else{
                        // A non-zero status gives a fixed sync-failure message, not the server's
                        // error text.
                        listener.onError("同步点赞列表失败");
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }


    /**
     * Remove an item
     * @param item
     * @param user
     * @param listener
     */
    public void removeItem(Item item, User user, RemoveItemListener listener){
        // Returns silently if listener or user is null; item is not checked and must be non-null.
        if (listener == null || user == null){
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("UnionID", item.getUnionId())
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/RemoveItem.html")
                .post(formBody)
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

            }
        });
    }
}
