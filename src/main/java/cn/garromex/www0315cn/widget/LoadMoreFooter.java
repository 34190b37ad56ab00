/*
 * Supplies the load-more footer layout and the ids of its loading, failed and finished views to
 * the adapter library's LoadMoreView, which shows one of them according to the load state.
 */
package cn.garromex.www0315cn.widget;

import cn.garromex.www0315cn.R;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

public class LoadMoreFooter extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.item_recy_foot;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.layout_load_more;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.layout_load_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.layout_load_end;
    }
}
