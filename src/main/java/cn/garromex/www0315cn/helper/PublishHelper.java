/*
 * Uploads a post's photos and then submits the post itself. uploadPhotos resets uploadStatus,
 * records every path as not yet uploaded, then starts one compressed multipart upload per photo.
 * Each upload's PhotoUploadListener updates that shared state and drives PublishCallback.
 * submitDynamic separately posts the item's title and location, optionally into a circle, with the
 * caller's OkHttp callback. The package-visible fields describe a single batch, so a new
 * uploadPhotos call resets them while earlier uploads may still be replying.
 */
package cn.garromex.www0315cn.helper;

import android.app.Activity;

import cn.edu.zafu.coreprogress.helper.ProgressHelper;
import cn.edu.zafu.coreprogress.listener.impl.UIProgressListener;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.util.ImageCompressor;
import cn.garromex.www0315cn.util.TimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PublishHelper extends BaseHelper {
    /**
     * Keyed by the original photo path; duplicate paths share one entry.
     */
    public HashMap<String, Boolean> uploadStatus = new HashMap<String, Boolean>();
    /**
     * Written only by PhotoUploadListener under a lock on this helper.
     */
    boolean allUploaded = false;
    List<String> photoPaths;
    /**
     * Set by every uploadPhoto call, so the last callback passed is the one all listeners use.
     */
    PublishCallback callback;

    public interface PublishCallback {
        public void onPhotoUploaded(int index);

        public void onUploadProgress(int index, long bytesRead, long contentLength, boolean done);

        public void onPhotoFailed(int index);

        public void onAllUploaded();
    }



    /**
     * A null or empty list only clears the status map and returns; no callback fires.
     */
    public void uploadPhotos(final Activity activity, final List<String> photos, final String unionid, final PublishCallback callback) {
        uploadStatus.clear();

        if (photos == null || photos.size() == 0) {
            return;
        }

        // Keeps the caller's list itself, so listeners compute indices with indexOf on it.
        photoPaths = photos;
        for (int i = 0; i < photoPaths.size(); i++) {
            uploadStatus.put(photoPaths.get(i), false);
        }

        // Uploads start only after every path is in the map. Otherwise a fast first reply could
        // find a one-entry, all-true map and fire onAllUploaded early.
        for (int i = 0; i < photos.size(); i++) {
            uploadPhoto(activity, i, photos.get(i), unionid, callback);
        }
    }


    public void uploadPhoto(final Activity activity, final int photoIndex, final String photoPath, final String unionid, final PublishCallback callback) {
        this.callback = callback;

        //上传前先压缩图片，获取新的图片文件路径
        String photoTempPath = ImageCompressor.compressImage(activity, new File(photoPath));
        // compressImage runs synchronously on the calling thread before the request is built.
        final File photoFile = new File(photoTempPath);

        //上传图片
        PhotoUploadListener photoUploadListener = new PhotoUploadListener(this, photoPath, photoFile);
        // order carries the zero-based position; for example, the second photo sends "1".
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("order", photoIndex + "")
                .addFormDataPart("unionid", unionid)
                .addFormDataPart("Version", "2.3")
                ;

        //将图片添加至请求中
        RequestBody photoImage = RequestBody.create(null, photoFile);
        // The part's filename is the temp file's absolute path, and the body has no media type.
        multipartBodyBuilder.addFormDataPart("photoImage", photoFile.getAbsolutePath(), photoImage);
        MultipartBody multipartBody = multipartBodyBuilder.build();

        // ProgressHelper wraps the body so the listener's onUIProgress is fed bytes written
        // against the total length.
        Request request = new Request.Builder()
                .url("https://api.service.example/publishingDynamicPhoto.html")
                .post(ProgressHelper.addProgressRequestListener(multipartBody, photoUploadListener))
                .build();

        // The same listener serves as the completion callback, so progress and outcome share its
        // path and temp file.
        client.newCall(request).enqueue(photoUploadListener);
    }


    //发布到动态
    public void publishDynamic(Item currentItem, okhttp3.Callback callback) {
        // A null circle means no circle or topic fields are sent.
        submitDynamic(currentItem, null, callback);
    }

    //发布到圈子
    public void publishDynamicToCircle(Item currentItem, Circle currentCircle, okhttp3.Callback callback) {
        submitDynamic(currentItem, currentCircle, callback);
    }

    //将Item信息提交至服务器
    public void submitDynamic(Item currentItem, Circle currentCircle, okhttp3.Callback callback) {
        // Each + "" turns a null value into the text "null". getUser and getLocation must be
        // non-null, and a null photo list sends a count of 0.
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("userid", currentItem.getUser().getUserid() + "")
                .add("title", currentItem.getTitle() + "")
                .add("photo_count", currentItem.getPhotoList() == null ? "0" : currentItem.getPhotoList().size() + "")
                .add("location_id", currentItem.getLocation().getId() + "")
                .add("location_name", currentItem.getLocation().getName() + "")
                .add("location_address", currentItem.getLocation().getAddress() + "")
                .add("location_coordinate", currentItem.getLocation().getCoordinate() + "")
                .add("local_unionid", TimeUtil.currentTimeSeconds())
                .add("Version", "2.3")
                ;

        //如果是发布到圈子
        if (currentCircle != null) {
            // The circle field takes the circle's parent id and topic takes its own id.
            formBodyBuilder.add("circle", currentCircle.getParentid());
            formBodyBuilder.add("topic", currentCircle.getId());
        }

        RequestBody formBody = formBodyBuilder.build();

        Request request = new Request.Builder()
                .url("https://api.service.example/publishingDynamic.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);
    }


    /**
     * Combines progress reporting and the OkHttp Callback so one object can be passed both to
     * ProgressHelper and to enqueue.
     */
    abstract class UploadListener extends UIProgressListener implements okhttp3.Callback {
    }
}
