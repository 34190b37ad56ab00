// Replacement for CoreProgress (not served): hears the bytes written of a request body and hands
// them to onUIProgress on the main thread.
package cn.edu.zafu.coreprogress.listener.impl;

import android.os.Handler;
import android.os.Looper;

public abstract class UIProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onProgress(final long bytesWritten, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(bytesWritten, contentLength, done);
            }
        });
    }

    public abstract void onUIProgress(long bytesWritten, long contentLength, boolean done);
}
