/*
 * Downloads the resource at url through a Glide download-only request at original size. The get()
 * call blocks the calling thread until the file is ready. The finally block reports exactly once:
 * onSuccess with the downloaded file, or onError when the request threw or produced no file.
 */
package cn.garromex.www0315cn.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class FileDownloadTask implements Runnable {
    private String url;
    private DownloadCallback callback;
    private Context context;

    public FileDownloadTask(Context context, String url, DownloadCallback downloadCallback) {
        this.url = url;
        this.callback = downloadCallback;
        this.context = context;
    }

    @Override
    public void run() {
        File file = null;
        try {
            file = Glide.with(context).load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both callbacks run on the thread executing run, not on the main thread.
            if (file != null) {
                callback.onSuccess(file);
            } else {
                callback.onError();
            }
        }
    }

    public interface DownloadCallback {
        void onSuccess(File file);

        void onError();
    }
}
