/*
 * Holds the views of one feed entry: an author header with avatar, sex and VIP badges, the text, a
 * single image or an image grid, location, a shop card, up, comment and more actions, a short
 * comment list and a row of head images. Unlike the other holders here it is a plain object, not a
 * RecyclerView.ViewHolder, so it keeps the row view in its own itemView field. All fields are set
 * once in bindViews during construction and are then read by the code that binds the feed data.
 */
package cn.garromex.www0315cn.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.SimpleCommentList;
import cn.garromex.www0315cn.widget.SmartHeadViewList;
import cn.garromex.www0315cn.widget.SmartImageGrid;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedItemViewHolder {

    /**
     * Kept here because no base class stores the row view for this holder.
     */
    public View itemView;

    public LinearLayout upLayout;
    public LinearLayout commentLayout;
    public RelativeLayout shopLayout;
    public LinearLayout locationLayout;

    public CircleImageView headImage;
    public ImageView sexImage;
    public ImageView vipImage;
    public RelativeLayout headLayout;

    public TextView nicknameText;
    public TextView timeText;
    public IFTextView followIconText;
    public IFTextView deleteIconText;

    public TextView contentText;

    public ImageView commonImage;
    public SmartImageGrid imageGrid;

    public IFTextView locationIconText;
    public TextView locationText;

    public ImageView shopIcon;
    public TextView shopNameText;
    public TextView shopAddrText;

    public IFTextView upIconText;
    public TextView upText;
    public IFTextView commentIconText;
    public TextView commentText;
    public IFTextView moreIconText;

    public SimpleCommentList commentList;
    public SmartHeadViewList headViewList;

    public FeedItemViewHolder(View itemView) {
        // No superclass constructor takes the view, so bindViews both stores it and resolves the
        // children.
        bindViews(itemView);
    }

    /**
     * Every field comes from a lookup on itemView. A layout that omits one of these ids still
     * builds the holder but leaves that field null. A cast to the wrong view class throws
     * ClassCastException while the holder is being constructed.
     */
    private void bindViews(View itemView) {
        this.itemView = itemView;

        upLayout = (LinearLayout) itemView.findViewById(R.id.layout_up);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.layout_comment);
        shopLayout = (RelativeLayout) itemView.findViewById(R.id.layout_shop);
        locationLayout = (LinearLayout) itemView.findViewById(R.id.layout_location);

        headImage = (CircleImageView) itemView.findViewById(R.id.image_head);
        vipImage = (ImageView) itemView.findViewById(R.id.image_vip);
        sexImage = (ImageView) itemView.findViewById(R.id.image_sex);

        headLayout = (RelativeLayout) itemView.findViewById(R.id.layout_head);
        nicknameText = (TextView) itemView.findViewById(R.id.text_nickname);
        timeText = (TextView) itemView.findViewById(R.id.text_time);
        followIconText = (IFTextView) itemView.findViewById(R.id.text_if_follow);
        contentText = (TextView) itemView.findViewById(R.id.text_content);

        imageGrid = (SmartImageGrid) itemView.findViewById(R.id.smart_image_grid);
        commonImage = (ImageView) itemView.findViewById(R.id.image_commmon);

        locationIconText = (IFTextView) itemView.findViewById(R.id.text_if_location);
        locationText = (TextView) itemView.findViewById(R.id.text_location);

        shopIcon = (ImageView) itemView.findViewById(R.id.image_shop_icon);
        shopNameText = (TextView) itemView.findViewById(R.id.text_shop_name);
        shopAddrText = (TextView) itemView.findViewById(R.id.text_shop_addr);

        upIconText = (IFTextView) itemView.findViewById(R.id.text_if_up);
        upText = (TextView) itemView.findViewById(R.id.text_up);
        commentIconText = (IFTextView) itemView.findViewById(R.id.text_if_comment);
        commentText = (TextView) itemView.findViewById(R.id.text_comment);
        moreIconText = (IFTextView) itemView.findViewById(R.id.text_if_more);

        commentList = (SimpleCommentList) itemView.findViewById(R.id.simple_comment_list);

        headViewList = (SmartHeadViewList) itemView.findViewById(R.id.smart_head_view_list);

        // This lookup comes last, but the order has no effect: each call is an independent search
        // of the same view tree.
        deleteIconText = (IFTextView) itemView.findViewById(R.id.text_if_delete);
    }
}
