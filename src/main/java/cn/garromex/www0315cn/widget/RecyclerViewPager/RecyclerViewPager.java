/*
 * Attaches a PagerSnapHelper in the constructor, so every drag or fling settles with one child
 * snapped into place, and reports that child's adapter position. The layout manager is set by the
 * user of the view, and getCurrentPosition works with whichever manager is set.
 */
package cn.garromex.www0315cn.widget.RecyclerViewPager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal RecyclerView that turns one page at a time, like a ViewPager.
 */
public class RecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * The adapter position of the page shown, 0 before the first layout.
     */
    public int getCurrentPosition() {
        LayoutManager manager = getLayoutManager();
        View page = manager == null ? null : snapHelper.findSnapView(manager);
        // Returns 0 when there is no manager or no child to snap to, which is the same value as
        // the first page. Callers cannot tell "none" apart from page 0.
        return page == null ? 0 : manager.getPosition(page);
    }
}
