/*
 * RecyclerView decoration that reserves a gap of dividerSize pixels before every item except the
 * first. After the children draw, it paints a divider bar in each gap, optionally edged with
 * border lines. Orientation decides both: a vertical list gets top offsets and horizontal bars,
 * and any other orientation gets left offsets and vertical bars. The setters change color, size
 * and borders, and take effect on the next layout or draw.
 */
package cn.garromex.www0315cn.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * recyclerView 分割线
 */
public class DividerLine extends RecyclerView.ItemDecoration {
    /**
     * 分割线颜色
     */
    private Paint dividerPaint;
    /**
     * 边界线颜色
     */
    private Paint borderPaint;
    /**
     * 是否显示边界线
     */
    private boolean showBorder = false;

    /**
     * 分割线尺寸
     */
    private int dividerSize = 4;
    /**
     * 列表方向
     */
    private int orientation;
    /**
     * 头部分隔数量
     */
    private int headerCount = 0;
    /**
     * 尾部分隔数量
     */
    private int footerCount = 0;

    /**
     * Compared only against RecyclerView.VERTICAL; any other value is treated as horizontal.
     */
    public DividerLine(int orientation) {
        this.orientation = orientation;
        this.dividerPaint = new Paint();
        this.borderPaint = new Paint();
    }

    public DividerLine() {
        this(RecyclerView.VERTICAL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A negative size adds no offset, while zero sets the offset to zero.
        if (dividerSize >= 0) {
            int position = parent.getChildLayoutPosition(view);
            // Position 0 gets no gap, so n items get n-1 gaps. The drawing loops, by contrast,
            // draw a bar after every visible child, including the last one.
            if (position >= 1) {
                if (orientation == RecyclerView.VERTICAL) {
                    outRect.top = dividerSize;
                } else {
                    outRect.left = dividerSize;
                }
            }
        }
    }

    /**
     * Runs after the children are drawn, so the bars paint over any item content that overlaps
     * them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderPaint.setColor(borderColor);
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // The bounds skip headerCount leading and footerCount trailing visible children. These are
        // counted by child index, not adapter position, and both stay zero in this class.
        for (int i = headerCount; i < childCount - footerCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts at the child's right edge plus its right margin, which lines it up
            // with the left offset reserved for the next item.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
            if (showBorder) {
                c.drawLine(left, top, left, bottom, borderPaint);
                c.drawLine(right, top, right, bottom, borderPaint);
            }
        }
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = headerCount; i < childCount - footerCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child bottom of 200 with bottomMargin 8 and dividerSize 4 puts the
            // bar from 208 to 212. In a linear list this is exactly the top offset reserved for
            // the following item.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
            // The two border lines trace the long edges of the bar.
            if (showBorder) {
                c.drawLine(left, top, right, top, borderPaint);
                c.drawLine(left, bottom, right, bottom, borderPaint);
            }
        }
    }

}
