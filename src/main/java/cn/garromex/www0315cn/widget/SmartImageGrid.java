/*
 * Lays out up to nine images in fixed patterns chosen by how many URLs were given. setPathList
 * keeps the list, creates one ImageView per URL up to nine and starts Glide loads. onMeasure and
 * onLayout both read pathList again, so its size must still match the children when layout runs.
 * onMeasure picks a height that fits the pattern, and onLayout hands the width to one layout
 * method per count, each placing square cells with 8 px gaps through layoutChild. Taps report the
 * tapped view and its index.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garromex.www0315cn.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 智能图片宫格布局
 * 传入一组图片的URL列表数据
 * 可支持1-9张
 */
public class SmartImageGrid extends FrameLayout {

    //图片的URL地址集合
    private List<String> pathList;
    //图片点击后的回调
    private OnImageClickListener imageClickListener;

    public SmartImageGrid(Context context) {
        super(context);

        init();
    }

    public SmartImageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SmartImageGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Each height equals the bottom edge of the lowest cell that the matching layout method
        // places, so the measured box wraps the grid; an empty or null list falls back to
        // FrameLayout's own measuring.
        if (pathList == null || pathList.size() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Worked heights for width 316: 2 → 154, 3 → 208, 5 → 262, 7 → 289; 1, 4, 6, 8 and 9
            // give a square. More than 9 paths show as 9, as setPathList gives views to 9 only.
            switch (Math.min(pathList.size(), 9)) {
                case 1:
                    height = width;
                    break;
                case 2:
                    height = (width - 8) / 2;
                    break;
                case 3:
                    height = (width - 16) / 3 * 2 + 8;
                    break;
                case 4:
                    height = width;
                    break;
                case 5:
                    height = (width - 8) / 2 + (width - 16) / 3 + 8;
                    break;
                case 6:
                    height = width;
                    break;
                case 7:
                    height = (width - 24) / 4 + (width - 16) / 3 * 2 + 16;
                    break;
                case 8:
                    height = width;
                    break;
                case 9:
                    height = width;
                    break;
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        if (pathList == null || pathList.size() == 0) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            // Child i is the view made for URL i, in the order setPathList added them. Each layout
            // method casts children to ImageView and computes positions only from the width.
            switch (Math.min(pathList.size(), 9)) {
                case 1:
                    layoutSingle(width);
                    break;
                case 2:
                    layoutTwo(width);
                    break;
                case 3:
                    layoutThree(width);
                    break;
                case 4:
                    layoutFour(width);
                    break;
                case 5:
                    layoutFive(width);
                    break;
                case 6:
                    layoutSix(width);
                    break;
                case 7:
                    layoutSeven(width);
                    break;
                case 8:
                    layoutEight(width);
                    break;
                case 9:
                    layoutNine(width);
                    break;
            }
        }

    }

    /**
     * 显示图片
     *
     * @param pathList   图片URL的List
     */
    public void setPathList(List<String> pathList) {
        // The caller's list object itself is kept and is read again on every measure and layout.
        this.pathList = pathList;
        // A null or empty list only hides the view; existing children are kept.
        if (pathList == null || pathList.size() == 0) {
            setVisibility(GONE);
        } else {
            // Removing the old children before adding new ones means a second call replaces the
            // earlier images instead of appending to them.
            removeAllViewsInLayout();
            setVisibility(VISIBLE);
            for (int i = 0; i < pathList.size(); i++) {
                // URLs past the ninth get no view, although the loop still runs over the whole
                // list.
                if (i < 9) {
                    ImageView square = new ImageView(getContext());
                    // Ids are looked up by resource name, smart_image_view_item_0 to
                    // smart_image_view_item_8.
                    square.setId(getContext().getResources().getIdentifier("smart_image_view_item_" + i, "id", getContext().getPackageName()));
                    //设置点击回调函数
                    final int position = i;
                    square.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a listener set, a tap does nothing.
                            if (imageClickListener != null) {
                                imageClickListener.onImageClick(v, position);
                            }
                        }
                    });
                    // Glide shows image_break while loading and on failure, crops the image to
                    // fill the cell and caches the transformed result on disk.
                    Glide.with(square.getContext()).load(pathList.get(i)).error(R.drawable.image_break).placeholder(R.drawable.image_break).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(square);
                    addView(square);
                }
            }
        }
    }

    /**
     * 设置图片点击事件的回调
     *
     * @param imageClickListener  点击图片的回调
     */
    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * One square cell as wide as the view.
     */
    private void layoutSingle(int width) {
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, width, 0, 0);
    }

    private void layoutTwo(int width) {
        // Two cells side by side: width 316 gives ww = 154, with the second cell at x = 162.
        int ww = (width - 8) / 2;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, ww, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww, ww + 8, 0);
    }

    private void layoutThree(int width) {
        // A large cell, two small heights plus a gap, sits on the left with two small cells
        // stacked on its right. Width 316 gives ww = 100 and wh = 208, with the small cells at x =
        // 216, y = 0 and 108.
        int ww = (width - 16) / 3;
        int wh = ww * 2 + 8;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, wh, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww, wh + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww, wh + 8, ww + 8);
    }

    private void layoutFour(int width) {
        // A 2 by 2 grid: width 316 gives 154 px cells at offsets 0 and 162.
        int ww = (width - 8) / 2;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, ww, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww, ww + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww, 0, ww + 8);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww, ww + 8, ww + 8);
    }

    private void layoutFive(int width) {
        // Two cells on top and three below: width 316 gives ww1 = 154 and ww2 = 100, and the
        // bottom row starts at y = 162 with cells at x = 0, 108 and 216.
        int ww1 = (width - 8) / 2;
        int ww2 = (width - 16) / 3;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, ww1, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww1, ww1 + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww2, 0, ww1 + 8);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww2, ww2 + 8, ww1 + 8);
        ImageView imageView5 = (ImageView) getChildAt(4);
        layoutChild(imageView5, ww2, (ww2 + 8) * 2, ww1 + 8);
    }

    private void layoutSix(int width) {
        // Same as layoutThree, plus a bottom row of three small cells at y = wh + 8. Width 316
        // gives wh = 208 and ww = 100, with the bottom row at y = 216.
        int wh = (width - 16) / 3 * 2 + 8;
        int ww = (width - 16) / 3;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, wh, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww, wh + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww, wh + 8, ww + 8);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww, 0, wh + 8);
        ImageView imageView5 = (ImageView) getChildAt(4);
        layoutChild(imageView5, ww, ww + 8, wh + 8);
        ImageView imageView6 = (ImageView) getChildAt(5);
        layoutChild(imageView6, ww, (ww + 8) * 2, wh + 8);
    }

    private void layoutSeven(int width) {
        // The top part matches layoutThree, followed by a bottom row of four narrower cells. Width
        // 316 gives ww1 = 73, ww2 = 100 and wh = 208, so the bottom cells sit at y = 216 and x =
        // 0, 81, 162 and 243.
        int ww1 = (width - 24) / 4;
        int ww2 = (width - 16) / 3;
        int wh = ww2 * 2 + 8;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, wh, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww2, wh + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww2, wh + 8, ww2 + 8);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww1, 0, wh + 8);
        ImageView imageView5 = (ImageView) getChildAt(4);
        layoutChild(imageView5, ww1, ww1 + 8, wh + 8);
        ImageView imageView6 = (ImageView) getChildAt(5);
        layoutChild(imageView6, ww1, (ww1 + 8) * 2, wh + 8);
        ImageView imageView7 = (ImageView) getChildAt(6);
        layoutChild(imageView7, ww1, (ww1 + 8) * 3, wh + 8);
    }

    private void layoutEight(int width) {
        int ww1 = (width - 24) / 4;
        // The large cell takes what remains beside one narrow column, so its right edge lines up
        // with the fourth narrow cell. Width 316 gives ww1 = 73 and ww2 = 235. Three narrow cells
        // stack at x = 243, y = 0, 81 and 162, ending at 235, and the bottom row of four starts at
        // y = 243.
        int ww2 = width - ww1 - 8;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, ww2, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww1, ww2 + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww1, ww2 + 8, ww1 + 8);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww1, ww2 + 8, (ww1 + 8) * 2);
        ImageView imageView5 = (ImageView) getChildAt(4);
        layoutChild(imageView5, ww1, 0, ww2 + 8);
        ImageView imageView6 = (ImageView) getChildAt(5);
        layoutChild(imageView6, ww1, ww1 + 8, ww2 + 8);
        ImageView imageView7 = (ImageView) getChildAt(6);
        layoutChild(imageView7, ww1, (ww1 + 8) * 2, ww2 + 8);
        ImageView imageView8 = (ImageView) getChildAt(7);
        layoutChild(imageView8, ww1, (ww1 + 8) * 3, ww2 + 8);
    }

    private void layoutNine(int width) {
        // A 3 by 3 grid: width 316 gives 100 px cells at offsets 0, 108 and 216. Integer division
        // can leave up to 2 px unused on the right and bottom; width 317 still gives 100.
        int ww = (width - 16) / 3;
        ImageView imageView1 = (ImageView) getChildAt(0);
        layoutChild(imageView1, ww, 0, 0);
        ImageView imageView2 = (ImageView) getChildAt(1);
        layoutChild(imageView2, ww, ww + 8, 0);
        ImageView imageView3 = (ImageView) getChildAt(2);
        layoutChild(imageView3, ww, (ww + 8) * 2, 0);
        ImageView imageView4 = (ImageView) getChildAt(3);
        layoutChild(imageView4, ww, 0, ww + 8);
        ImageView imageView5 = (ImageView) getChildAt(4);
        layoutChild(imageView5, ww, ww + 8, ww + 8);
        ImageView imageView6 = (ImageView) getChildAt(5);
        layoutChild(imageView6, ww, (ww + 8) * 2, ww + 8);
        ImageView imageView7 = (ImageView) getChildAt(6);
        layoutChild(imageView7, ww, 0, (ww + 8) * 2);
        ImageView imageView8 = (ImageView) getChildAt(7);
        layoutChild(imageView8, ww, ww + 8, (ww + 8) * 2);
        ImageView imageView9 = (ImageView) getChildAt(8);
        layoutChild(imageView9, ww, (ww + 8) * 2, (ww + 8) * 2);
    }

    private void layoutChild(ImageView child, int width, int left, int top) {
        // Every cell is a square whose height equals the given width; left and top are relative to
        // this view.
        child.layout(left, top, left + width, top + width);
    }

    public interface OnImageClickListener {
        /**
         * Receives the tapped ImageView and its index, 0 to 8, in the path list.
         */
        void onImageClick(View rawImage, int index);
    }
}
