/*
 * Wraps the user-related server calls: loading users by ID, uploading avatar and cover images,
 * updating one profile field, syncing liked items, following, and loading following or fan lists.
 * Each request method builds an OkHttp POST carrying the user's ID and a fixed Version field, then
 * enqueues it on the client inherited from BaseHelper. Results therefore arrive on an OkHttp
 * background thread through one of the nested callback interfaces, not on the caller's thread.
 * Bodies are parsed with Gson into ApiResponseObj, sometimes through a custom deserializer that
 * makes data a typed list, and status 0 means success. The two static methods keep the signed-in
 * user as JSON in PrefsHelper.
 */
package cn.garromex.www0315cn.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.StringListResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.UserListResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.ImageCompressor;
import cn.garromex.www0315cn.util.PrefsHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserApi extends BaseHelper{

    //按用户ID批量载入用户信息，ID之间用逗号分隔
    public void loadUsers(List<User> userList, final UserListCallback callback) {
        // Returns without calling the callback when the list is null or empty, so the caller gets
        // neither success nor error in that case.
        if (userList == null || userList.size() == 0 || callback == null) return;
        // Joins the IDs with a trailing comma after each one, e.g. users "12" and "34" give
        // "12,34,", which the substring below trims to "12,34"; the non-empty check above
        // guarantees at least one comma to remove.
        String userIds = "";
        for (int i = 0; i < userList.size(); i++) {
            String userId = userList.get(i).getUserid();
            userIds += userId + ",";
        }
        userIds = userIds.substring(0, userIds.length() - 1);

        FormBody formBody = new FormBody.Builder()
                .add("UserIDs", userIds)
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.app.example/UsersByUserIDs.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before parsing so the raw text is still
                // there to attach to the crash report if parsing fails.
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Registering UserListResponseDeserializer is what makes getData() hold a
                // List<User>; the unchecked cast below depends on it.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class,
                        new UserListResponseDeserializer());
                Gson gson = gsonBuilder.create();
                try {
                    ApiResponseObj apiResponse =
                            gson.fromJson(result, ApiResponseObj.class);
                    // Any non-zero status gets a fixed message; the server's own error text is not
                    // passed on.
                    if (apiResponse.getStatus() == 0) {
                        List<User> userList = (List<User>) apiResponse.getData();
                        callback.onSuccess(userList);
                    } else {
                        callback.onError("关注行为失败");
                    }
                } catch (Exception e) {
                    // Catches malformed JSON and also an empty body, where Gson returns null and
                    // getStatus() throws; the raw body goes to the crash reporter as the message
                    // and the callback gets a generic server-error string.
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError("服务器异常");
                }
            }
        });
    }


    //上传头像，把头像转成文件格式上传
    public void uploadAvatar(Activity activity, User user, String imagePath, UpdateCallback callback) {
        // Same upload flow as uploadCover, differing only in the endpoint.
        uploadImage(activity, user, "http://api.app.example/UploadAvatar.html", imagePath, callback);
    }

    //上传封面图片
    public void uploadCover(Activity activity, User user, String imagePath, UpdateCallback callback) {
        uploadImage(activity, user, "http://api.app.example/UploadCover.html", imagePath, callback);
    }

    /**
     * Shared by the avatar and cover uploads; the caller picks the endpoint. Error codes passed to
     * the callback are the server status for a rejected request, -9999 for a network failure and
     * -999 for an unparsable reply.
     */
    public void uploadImage(Activity activity, User user, String url, String imagePath,
                            final UpdateCallback callback) {
        if (user == null || callback == null) return;
        // Compression runs on the caller's thread before anything is enqueued, and the upload
        // sends the compressed copy, not the file at imagePath.
        String compressedPath = ImageCompressor.compressImage(activity, new File(imagePath));
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("UserID", user.getUserid())
                .addFormDataPart("Version", "2.3");
        File file = new File(compressedPath);
        // The part named photoImage uses the compressed file's absolute path as its filename;
        // passing null as the media type sends the part without a content type.
        builder.addFormDataPart("photoImage", file.getAbsolutePath(),
                RequestBody.create(null, file));
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-9999, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try {
                    ApiResponseObj apiResponse =
                            gson.fromJson(result, ApiResponseObj.class);
                    if (apiResponse.getStatus() == 0) {
                        // Plain Gson is used here, so data has Gson's default form for
                        // ApiResponseObj's field and its toString() is what onSuccess receives; a
                        // success reply with no data makes toString() throw and ends in the -999
                        // branch.
                        callback.onSuccess(apiResponse.getData().toString());
                    } else {
                        callback.onError(apiResponse.getStatus(), apiResponse.getError());
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError(-999, "服务器异常");
                }
            }
        });
    }

    public void updateNickname(User user, UpdateCallback callback) {
        updateUser(user, "nickname", callback);
    }

    public void updateSignature(User user, UpdateCallback callback) {
        updateUser(user, "signature", callback);
    }

    public void updateSex(User user, UpdateCallback callback) {
        updateUser(user, "sex", callback);
    }

    //只提交field指定的那一项用户资料
    private void updateUser(User user, String field, final UpdateCallback callback) {
        // The field name picks which single value is sent; a name other than nickname, signature
        // or sex sends only UserID and Version.
        if (user == null || callback == null) return;
        FormBody.Builder builder = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("Version", "2.3");
        if (field.equals("nickname")) {
            builder.add("nickname", user.getNickname());
        }
        if (field.equals("signature")) {
            builder.add("signature", user.getSignature());
        }
        if (field.equals("sex")) {
            // String concatenation sends the sex value in its text form, e.g. a value of 1 is
            // posted as "1".
            builder.add("sex", "" + user.getSex());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("http://api.app.example/UpdateUser.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -9999 marks a network failure, kept apart from the server's own status codes and
                // from -999 for a reply that could not be parsed.
                callback.onError(-9999, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    ApiResponseObj apiResponse = new Gson().fromJson(result, ApiResponseObj.class);
                    if (apiResponse.getStatus() == 0) {
                        callback.onSuccess(apiResponse.getData().toString());
                    } else {
                        callback.onError(apiResponse.getStatus(), apiResponse.getError());
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError(-999, "服务器异常");
                }
            }
        });
    }

    //同步用户点赞过的话题列表
    public void loadUpItems(User user, final UpListCallback callback) {
        // Only the callback is checked; user is read directly when building the form, so it must
        // not be null.
        if (callback == null) return;
        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url("http://api.app.example/UppedItems.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // StringListResponseDeserializer makes data a List<String> of item IDs, which the
                // cast below relies on.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class,
                        new StringListResponseDeserializer());
                try {
                    ApiResponseObj apiResponse =
                            gsonBuilder.create().fromJson(result, ApiResponseObj.class);
                    if (apiResponse.getStatus() == 0) {
                        List<String> ids = (List<String>) apiResponse.getData();
                        callback.onSuccess(ids);
                    } else {
                        callback.onError("同步点赞列表失败");
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError("服务器异常");
                }
            }
        });
    }

    /**
     * Sends type add; target must not be null because its ID is read unchecked.
     */
    public void follow(User user, User target, FollowActionCallback callback) {
        changeFollowing(user, target, "add", callback);
    }

    public void unfollow(User user, User target, FollowActionCallback callback) {
        changeFollowing(user, target, "remove", callback);
    }

    /**
     * Shared by follow and unfollow; type is copied into the form only when it is add or remove,
     * otherwise no type field is sent.
     */
    private void changeFollowing(User user, User target, String type,
                                 final FollowActionCallback callback) {
        if (user == null || callback == null) return;
        FormBody.Builder builder = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("TargetID", target.getUserid())
                .add("Version", "2.3");
        if (type.equals("add")) {
            builder.add("type", "add");
        } else if (type.equals("remove")) {
            builder.add("type", "remove");
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("http://api.app.example/Following.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // Only the status is read; a follow change needs no data back, so onSuccess
                    // takes no arguments.
                    if (new Gson().fromJson(result, ApiResponseObj.class).getStatus() == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError("关注行为失败");
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError("服务器异常");
                }
            }
        });
    }

    //载入关注列表
    public void loadFollowing(User user, FollowListCallback callback) {
        // Same request and parsing as loadFans; only the endpoint differs.
        loadUserList(user, "http://api.app.example/Followers.html", callback);
    }

    //载入粉丝列表
    public void loadFans(User user, FollowListCallback callback) {
        loadUserList(user, "http://api.app.example/Fans.html", callback);
    }

    /**
     * The caller supplies the endpoint so following and fan lists share one path; user must not be
     * null since its ID is read unchecked.
     */
    private void loadUserList(User user, String url, final FollowListCallback callback) {
        if (callback == null) return;
        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("Version", "2.3")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The same user-list deserializer as loadUsers, so data is a List<User> for the
                // cast below.
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class,
                        new UserListResponseDeserializer());
                try {
                    ApiResponseObj apiResponse =
                            gsonBuilder.create().fromJson(result, ApiResponseObj.class);
                    if (apiResponse.getStatus() == 0) {
                        List<User> users = (List<User>) apiResponse.getData();
                        callback.onSuccess(users);
                    } else {
                        callback.onError("同步点赞列表失败");
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(new AppException.Builder().setMessage(result)
                            .setCause(e)
                            .build());
                    callback.onError("服务器异常");
                }
            }
        });
    }

    //保存user的json，user为null时清空
    public static void saveUser(Context context, User user) {
        // A null user clears the entry by storing an empty string rather than removing the key;
        // loadUser treats empty as no user.
        PrefsHelper prefs = PrefsHelper.getInstance();
        if (user == null) {
            prefs.put("userJson", "");
        } else {
            // serializeNulls keeps fields that are null as explicit nulls in the stored JSON
            // instead of dropping them.
            prefs.put("userJson", new GsonBuilder().serializeNulls().create()
                    .toJson(user));
        }
    }

    //读取保存的用户，没有或解析失败时返回null
    public static User loadUser(Context context) {
        // The stored value is fetched with an empty default, so a missing key and a cleared user
        // both read as empty here.
        String json = PrefsHelper.getInstance().get("userJson", "").toString();
        User user = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure is swallowed and null is returned, so callers cannot tell a
                // corrupt entry from no saved user.
                user = new Gson().fromJson(json, User.class);
            } catch (Exception e) {
            }
        }
        return user;
    }


    public interface UserListCallback{
        void onSuccess(List<User> userList);
        void onError(String error);
    }

    public interface FollowListCallback{
        void onError(String error);
        void onSuccess(List<User> userList);
    }

    public interface FollowActionCallback{
        void onSuccess();
        void onError(String error);
    }

    /**
     * code is the server status when the server rejects the request, -9999 on network failure and
     * -999 when the reply cannot be parsed; data is the string form of the response data.
     */
    public interface UpdateCallback{
        void onError(int code, String error);
        void onSuccess(String data);
    }

    /**
     * Receives the IDs of the items the user has liked.
     */
    public interface UpListCallback{
        void onError(String error);
        void onSuccess(List<String> ids);
    }
}
