// Replacement for Sketch (me.xiaopan.sketch, not served): an ImageView that shows an image by its
// URI through Glide, with the zoomer's read mode and tap listener.
package me.xiaopan.sketch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.xiaopan.sketch.feature.zoom.ImageZoomer;

public class SketchImageView extends ImageView {
    private final ImageZoomer imageZoomer = new ImageZoomer();
    private float lastX;
    private float lastY;

    public SketchImageView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageZoomer.onTap(v, lastX, lastY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    public void setSupportLargeImage(boolean supportLargeImage) {
    }

    /**
     * Empty in this stub, as is setSupportLargeImage, so neither pinch zoom nor tiled display of
     * very large images happens, unlike Sketch, which turns these features on.
     */
    public void setSupportZoom(boolean supportZoom) {
    }

    public ImageZoomer getImageZoomer() {
        return imageZoomer;
    }

    public void displayImage(String uri) {
        setScaleType(imageZoomer.isReadMode() ? ScaleType.FIT_START : ScaleType.FIT_CENTER);
        Glide.with(getContext()).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(this);
    }
}
