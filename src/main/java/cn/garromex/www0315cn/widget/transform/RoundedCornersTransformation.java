/*
 * Redraws a bitmap at its own size with rounded corners, for use as a Glide transformation. The
 * corner radius is fixed in pixels when the object is built. The source is drawn through a shader,
 * clipped to an anti-aliased rounded rectangle, onto a pool bitmap or a new ARGB_8888 bitmap. The
 * requested output size is ignored.
 */
package cn.garromex.www0315cn.widget.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片变换
 */

public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Corner radius in pixels, converted once from dp in the constructor.
     */
    private float radius = 0f;

    /**
     * 圆角图片变换
     *
     * @param context  上下文
     * @param dpRadius 圆角半径，单位 dp
     */
    public RoundedCornersTransformation(Context context, int dpRadius) {
        super(context);
        // The density comes from the system display metrics, not from the given context. For
        // example, 8 dp at density 3.0 gives a 24 px radius.
        float density = Resources.getSystem().getDisplayMetrics().density;
        radius = dpRadius * density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle covers the whole source, so nothing is cropped. Only the corners are
        // rounded.
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    public String getId() {
        // Adding the rounded pixel radius to the key keeps cached results for different radii
        // apart. A 24 px radius adds "24" to the class name.
        return getClass().getName() + Math.round(radius);
    }
}
