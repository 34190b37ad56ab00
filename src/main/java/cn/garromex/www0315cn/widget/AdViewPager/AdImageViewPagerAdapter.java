/*
 * Serves a fixed array of prebuilt image views as ViewPager pages. It attaches the view for a
 * position when the pager asks for it and detaches it when the pager lets it go, and the view
 * itself serves as the page key.
 */
package cn.garromex.www0315cn.widget.AdViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 *广告图片适配器
 */
public class AdImageViewPagerAdapter extends PagerAdapter {

    private ImageView[] imageViews;
    private Context context;
    private int count;

    public AdImageViewPagerAdapter(Context context, ImageView[] imageViews) {
        this.context = context;
        this.imageViews = imageViews;
        this.count = imageViews.length;
    }

    @Override
    public int getCount() {
        // The count always follows the array length, so there are never more pages than views.
        return imageViews.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Comparing identities works because instantiateItem returns the same view it added.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews[position], 0);
        return imageViews[position];
    }
}
