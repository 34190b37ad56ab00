/*
 * Receives progress and the outcome of one photo upload started by PublishHelper.uploadPhoto, and
 * relays them through the helper's PublishCallback. It uses the photo's position in photoPaths as
 * the index. A success marks the photo in the helper's shared uploadStatus map and fires
 * onAllUploaded once every entry is true; a failure reports onPhotoFailed. After a reply is
 * handled, the compressed temp file is deleted unless it is the original photo.
 */
package cn.garromex.www0315cn.helper;

import android.text.TextUtils;

import cn.garromex.www0315cn.helper.message.ApiResponseObj;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds the owning helper because the upload state and callback it updates live there.
 */
class PhotoUploadListener extends PublishHelper.UploadListener {
    final PublishHelper publishHelper;
    final String photoPath;
    final File compressedFile;

    PhotoUploadListener(PublishHelper publishHelper, String photoPath, File compressedFile) {
        // UploadListener is an inner class of PublishHelper, so its constructor needs an enclosing
        // instance, supplied with this qualified super call.
        publishHelper.super();
        this.publishHelper = publishHelper;
        this.photoPath = photoPath;
        this.compressedFile = compressedFile;
    }

    /**
     * The index comes from indexOf, so if the same path appears twice in photoPaths, progress is
     * always reported against the first occurrence.
     */
    @Override
    public void onUIProgress(long bytesRead, long contentLength, boolean done) {
        if (publishHelper.callback != null) {
            publishHelper.callback.onUploadProgress(publishHelper.photoPaths.indexOf(photoPath), bytesRead, contentLength, done);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (publishHelper.callback != null) {
            publishHelper.callback.onPhotoFailed(publishHelper.photoPaths.indexOf(photoPath));
        }
        // The compressor can hand back the original path; comparing paths keeps the user's own
        // photo from being deleted.
        if (!TextUtils.equals(photoPath, compressedFile.getAbsolutePath())) {
            compressedFile.delete();    //删除压缩过的图片
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        //响应
        String respBody = response.body().string();
        // An empty body leaves the photo marked false and fires no callback; the temp file is kept
        // as well.
        if (!TextUtils.isEmpty(respBody)) {
            ApiResponseObj apiResp;
            try {
                // A plain Gson is enough here, since only the status field is read.
                apiResp = new Gson().fromJson(respBody, ApiResponseObj.class);
            } catch (JsonParseException e) {
                apiResp = null;     //不是JSON的回复按上传失败处理
            }
            if (publishHelper.callback != null) {
                if (apiResp != null && apiResp.getStatus() == 0) {
                    // Uploads answer on several threads: one at a time marks its photo and checks the rest.
                    synchronized (publishHelper) {
                        publishHelper.uploadStatus.put(photoPath, true);    //图片上传成功
                        publishHelper.callback.onPhotoUploaded(publishHelper.photoPaths.indexOf(photoPath));
                        // Any false entry sets the flag false and stops; otherwise each pass sets
                        // it true. Example: {a: true, b: false} ends false, {a: true, b: true}
                        // ends true.
                        for (String path : publishHelper.uploadStatus.keySet()) {
                            if (!publishHelper.uploadStatus.get(path)) {
                                publishHelper.allUploaded = false;
                                break;
                            }
                            publishHelper.allUploaded = true;   //所有图片都上传成功
                        }
                        // Fires on the reply that completes the map. Because checking happens
                        // under the lock, only one thread can see the final all-true state first.
                        if (publishHelper.allUploaded) {
                            publishHelper.callback.onAllUploaded();
                        }
                    }
                } else {
                    // Both a non-JSON reply and a non-zero status count as a failed photo.
                    publishHelper.callback.onPhotoFailed(publishHelper.photoPaths.indexOf(photoPath));
                }
            }

            if (!TextUtils.equals(photoPath, compressedFile.getAbsolutePath())) {
                compressedFile.delete();    //删除压缩过的图片
            }
        }
    }
}
