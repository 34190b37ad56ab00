/*
 * Wraps the comment and notice endpoints of the API. Each public method builds a form POST,
 * enqueues it on an OkHttp client and reports the outcome through one of the small listener
 * interfaces declared here. Every response is read as a string and parsed by Gson into
 * ApiResponseObj, and status 0 counts as success. The list calls register a custom deserializer so
 * that getData() already holds the typed list. Parse failures, and exceptions thrown from the
 * listener callbacks, are sent to CrashReport with the raw body and then end in onError with a
 * fixed server-error message. The three notice methods all funnel into getUserNotices, which picks
 * the deserializer by notice type.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.ApiUpReplySystemMsgListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.CommentListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ReplySystemMsgFullListResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ReplySystemMsgListResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.Logger;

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
 * Comment Helper
 */
public class CommentHelper extends BaseHelper {

    /**
     * Receives one page of notices. Like every listener in this class, its methods run on OkHttp's
     * background callback thread, not the caller's thread.
     */
    public interface GetUserNoticeListener {
        void onLoaded(List<UpReplySystemMsg> notices);
        void onError(String errMsg);
    }

    public interface CommentUpListener {
        void onSuccess();
        void onError(String errMsg);
    }

    public interface OnCommentRemoveListener {
        void onSuccess();
        void onError(String errMsg);
    }

    public interface GetCommentListListener {
        void onLoaded(List<Comment> comments);
        void onError(String errMsg);
    }

    public interface OnPublishCommentListener {
        void onSuccess();
        void onError(String errMsg);
    }

    /**
     * Publish Comment
     * @param itemId
     * @param itemOwnerId
     * @param targetUser Target User
     * @param content Comment Content
     * @param listener
     */
    public void publishComment(String itemId, String itemOwnerId, User targetUser,
                               String content, final OnPublishCommentListener listener){
        // Without a logged-in user the call ends here and the listener is never notified. This
        // check must come first because the author id in the form below is read from the current
        // user, not from a parameter.
        if (CustomApplication.getCurrentUser() == null){
            Logger.debug("[40]CommentHelper.publishComment() Current User is NULL");
            return;
        }

        if (listener == null){
            Logger.debug("[44]CommentHelper.publishComment() OnPublishCommentListener is NULL");
            return;
        }

        // The author is always the current user. A null targetUser is sent as an empty target_id;
        // otherwise target_id carries that user's id.
        FormBody formBody = new FormBody.Builder()
                .add("itemid", itemId)
                .add("item_owner", itemOwnerId)
                .add("userid", CustomApplication.getCurrentUser().getUserid())
                .add("target_id", targetUser == null? "" : targetUser.getUserid())
                .add("content", content)
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/submitComment.html")
                .post(formBody)
                .build();

        // enqueue returns at once. onFailure or onResponse runs later on an OkHttp thread, so the
        // listener must not touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures pass the IOException message straight through, and that
                // message may be null.
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and may be called only once. It sits outside the
                // try, so only parsing and listener exceptions are caught below.
                String result = response.body().string();
                // Plain Gson is enough here because only the envelope's status and error are read.
                Gson gson = new Gson();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        listener.onSuccess();
                    }else{
                        // A non-zero status forwards the server's own error text to the listener.
                        listener.onError(responseObj.getError());
                    }
                }catch(Exception e){
                    // Reached on malformed JSON, on an empty body (fromJson then returns null and
                    // getStatus throws), or when onSuccess or onError itself throws. The raw body
                    // is attached as the message.
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }

    /**
     * Publish Comment
     * @param item
     * @param user
     * @param content
     * @param listener
     */
    public void publishItemComment(Item item, User user, String content,
                                   OnPublishCommentListener listener){
        // The item supplies its union id and its owner's id, so item.getUser() must be non-null.
        // The user argument becomes the reply target, not the author.
        publishComment(item.getUnionId(), item.getUser().getUserid(),
                user, content, listener);
    }


    /**
     * Load Comment List
     * @param item
     * @param page
     * @param listener
     */
    public void getCommentList(Item item, int page, final GetCommentListListener listener){
        // Unlike publishComment, no logged-in user is required; only the listener is checked, and
        // item must be non-null.
        if (listener == null){
            Logger.debug("[101]CommentHelper.getCommentList() GetCommentListListener is NULL");
            return;
        }

        FormBody formBody = new FormBody.Builder()
                .add("Version", "2.3")
                .build();
        // The item and page go in the path: union id abc and page 2 request Comments/abc/2.html.
        // The form body holds only the Version field.
        Request request = new Request.Builder()
                .url("http://api.service.example/Comments/" + item.getUnionId() + "/" + page + ".html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                GsonBuilder gsonBuilder = new GsonBuilder();
                // CommentListDeserializer shapes ApiResponseObj so that getData() returns the
                // comment list that is cast below.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new CommentListDeserializer());
                Gson gson = gsonBuilder.create();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        // The cast is unchecked. A non-List value raises ClassCastException into
                        // the catch, but the element types are not verified here.
                        List<Comment> cmtList = (List<Comment>)responseObj.getData();
                        listener.onLoaded(cmtList);
                    }else{
                        listener.onError(responseObj.getError());
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });

    }


    /**
     * Remove a Comment
     * @param comment
     * @param listener
     */
    public void removeComment(Comment comment, final OnCommentRemoveListener listener){
        if (listener == null) {
            Logger.debug("[139]CommentHelper.removeComment() OnCommentRemoveListener is NULL");
            return;
        }
        // The comment's own author id is sent, not the current user's id, together with the
        // comment and item ids.
        FormBody formBody = new FormBody.Builder()
                .add("id", comment.getId())
                .add("userid", comment.getUserId())
                .add("itemid", comment.getItemId())
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/RemoveComment.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        listener.onSuccess();
                    }else{
                        listener.onError(responseObj.getError());
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }


    /**
     * Comment Up
     * @param comment
     * @param listener
     */
    public void commentUp(Comment comment, final CommentUpListener listener){
        // comment must be non-null, because its ids are read without a check.
        if (listener == null) {
            Logger.debug("[176]CommentHelper.commentUp() CommentUpListener is NULL");
            return;
        }

        // Only the comment id and item id are sent; no user field is included in this form.
        FormBody formBody = new FormBody.Builder()
                .add("id", comment.getId())
                .add("itemid", comment.getItemId())
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/UpComment.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        listener.onSuccess();
                    }else{
                        listener.onError(responseObj.getError());
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }

    /**
     * Load Comment Notices
     * @param user
     * @param page
     * @param listener
     */
    public void getCommentNotices(User user, int page, GetUserNoticeListener listener){
        // Each wrapper passes one of the three type strings that getUserNotices compares with
        // equals, so case matters.
        getUserNotices(user, page, "Comment", listener);
    }


    /**
     * Load Up Notices
     * @param user
     * @param page
     * @param listener
     */
    public void getUpNotices(User user, int page, GetUserNoticeListener listener){
        getUserNotices(user, page, "Up", listener);
    }


    /**
     * Load System Notices
     * @param user
     * @param page
     * @param listener
     */
    public void getSystemNotices(User user, int page, GetUserNoticeListener listener){
        getUserNotices(user, page, "System", listener);
    }


    /**
     * Load User Notices
     * @param user
     * @param page
     * @param type "Comment" "Up" "System"
     * @param listener
     */
    public void getUserNotices(User user, int page, final String type, final GetUserNoticeListener listener){
        // Nothing is null-checked here. user and listener must be non-null, and type must be
        // non-null because onResponse calls equals on it.
        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("type", type)
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/UserNotice/" + page + ".html")
                .post(formBody)
                .build();
        // This request goes through CustomApplication.getHttpClient() rather than the inherited
        // client field that the other methods in this class use.
        CustomApplication.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The notice type decides which deserializer shapes the data field. A type string
                // matching none of the three registers no adapter, which leaves Gson's reflective
                // mapping of ApiResponseObj.
                if (type.equals("Comment")){
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ApiUpReplySystemMsgListDeserializer());
                }else if(type.equals("Up")){
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ReplySystemMsgFullListResponseDeserializer());
                }else if(type.equals("System")){
                    gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new ReplySystemMsgListResponseDeserializer());
                }
                Gson gson = gsonBuilder.create();
                try{
                    ApiResponseObj responseObj = gson.fromJson(result, ApiResponseObj.class);
                    if (responseObj.getStatus() == 0){
                        // The deserializer must produce an ArrayList specifically, not just any
                        // List; any other value fails into the catch.
                        ArrayList<UpReplySystemMsg> notices = (ArrayList<UpReplySystemMsg>)responseObj.getData();
                        listener.onLoaded(notices);
                    }else{
                        // Unlike the other calls in this class, a non-zero status yields a fixed
                        // message rather than the server's error text.
                        listener.onError("Get Item List:-2,服务器参数错误");
                    }
                }catch(Exception e){
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result).setCause(e).build());
                    listener.onError("服务器异常");
                }
            }
        });
    }
}
