// Replacement for Sketch (me.xiaopan.sketch, not served): the zoomer's read mode (a long image
// shown from its top at full width) and its tap listener.
package me.xiaopan.sketch.feature.zoom;

import android.view.View;

public class ImageZoomer {
    private boolean readMode;
    private OnViewTapListener onViewTapListener;

    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
    }

    public boolean isReadMode() {
        return readMode;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public void onTap(View view, float x, float y) {
        if (onViewTapListener != null) {
            onViewTapListener.onViewTap(view, x, y);
        }
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
