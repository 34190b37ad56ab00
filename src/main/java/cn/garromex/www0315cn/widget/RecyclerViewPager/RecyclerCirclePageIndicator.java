/*
 * Draws one circle for each adapter item of a linked RecyclerViewPager in a centered row, and
 * fills the circle at currentItem. setViewPager stores the pager and listens to its scrolling.
 * Each time scrolling settles, the pager's snapped position becomes currentItem and the view
 * redraws. Nothing is drawn before setViewPager is called or while the pager has no adapter.
 * Height is measured from the radius; width is left to the parent layout.
 */
package cn.garromex.www0315cn.widget.RecyclerViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page of a RecyclerViewPager; the dot of the page shown is filled.
 */
public class RecyclerCirclePageIndicator extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerViewPager pager;
    /**
     * In pixels, not scaled for density. It sets both the dot size and, through a spacing of 3
     * times the radius, the gap between dots.
     */
    private float radius = 6;
    private int currentItem;

    public RecyclerCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(RecyclerViewPager pager) {
        this.pager = pager;
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only the idle state updates the dot, so it moves once the page settles
                    // rather than following a drag.
                    setCurrentItem(RecyclerCirclePageIndicator.this.pager.getCurrentPosition());
                }
            }
        });
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Calls requestLayout rather than only invalidate, because the measured height depends on
        // the radius.
        requestLayout();
    }

    public void setCurrentItem(int item) {
        // Not range-checked: a value below 0 or at or past the item count fills no dot.
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the dot diameter plus vertical padding plus 2 pixels. A radius of 6 asks for 14
        // plus padding, which resolveSize then fits to the parent's limits.
        super.onMeasure(widthMeasureSpec, resolveSize((int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
        float spacing = radius * 3;
        // Example: width 100, radius 6 and 3 pages give a spacing of 18 and left = (100 - 54) / 2
        // + 6 = 29, so the centers are at 29, 47 and 65.
        float left = (getWidth() - spacing * count) / 2 + radius;
        // Dots are centered vertically, so padding only changes the measured height, not where the
        // dots sit.
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * spacing;
            canvas.drawCircle(x, y, radius, i == currentItem ? fillPaint : strokePaint);
        }
    }
}
