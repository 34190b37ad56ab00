/*
 * TextView that paints a filled, anti-aliased circle behind its centered text and forces itself
 * square, for example as a count badge set through setNotifiText. setBackgroundColor recolors the
 * circle instead of the view's background.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleView extends TextView {
    /**
     * The one- and two-argument constructors make it red; the three-argument constructor leaves
     * the Paint's default color and the default gravity.
     */
    private Paint paint = new Paint();
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CircleView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        setGravity(Gravity.CENTER);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        setGravity(Gravity.CENTER);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the larger measured side for both dimensions, so 40 by 24 becomes 40 by 40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int length = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(length, length);
    }

    /**
     * Does not call invalidate, so the new color shows on the next redraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.paint.setColor(color);
    }

    public void setNotifiText(int text) {
        setText("" + text);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // Drawn before super.draw so the text lands on top. The radius is half the larger side,
        // centered in the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, paint);
        super.draw(canvas);
    }
}
