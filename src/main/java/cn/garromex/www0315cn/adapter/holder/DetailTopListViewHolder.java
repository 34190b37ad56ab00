/*
 * Caches the views of a detail-list item: a title, an inner pager with its indicator and dot row,
 * body text, and a shop block with icon, name and address. The constructor resolves every view
 * once through bindViews, and the adapter then writes into the public fields.
 */
package cn.garromex.www0315cn.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.RecyclerViewPager.RecyclerCirclePageIndicator;
import cn.garromex.www0315cn.widget.RecyclerViewPager.RecyclerViewPager;

public class DetailTopListViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;
    public RecyclerViewPager innerRecycler;
    public RecyclerCirclePageIndicator indicator;
    public LinearLayout dotsLayout;
    public TextView contentText;
    public ImageView shopIcon;
    public TextView shopNameText;
    public TextView shopAddrText;
    public RelativeLayout shopLayout;

    public DetailTopListViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Casts must match the view classes in the item layout. A missing id gives a null field, so a
     * later call on that field throws NullPointerException.
     */
    private void bindViews(View itemView) {
        titleText = (TextView) itemView.findViewById(R.id.text_title);
        innerRecycler = (RecyclerViewPager) itemView.findViewById(R.id.inner_recyclerview);
        indicator = (RecyclerCirclePageIndicator) itemView.findViewById(R.id.indicator);
        dotsLayout = (LinearLayout) itemView.findViewById(R.id.ly_dots);
        contentText = (TextView) itemView.findViewById(R.id.text_content);

        shopIcon = (ImageView) itemView.findViewById(R.id.image_shop_icon);
        shopNameText = (TextView) itemView.findViewById(R.id.text_shop_name);
        shopAddrText = (TextView) itemView.findViewById(R.id.text_shop_addr);
        shopLayout = (RelativeLayout) itemView.findViewById(R.id.layout_shop);
    }

}
