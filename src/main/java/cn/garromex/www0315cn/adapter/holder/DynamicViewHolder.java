/*
 * Holds direct references to the child views of one item_dynamic row so that binding code can fill
 * them without repeated lookups. The constructor passes the row to the RecyclerView.ViewHolder
 * base and then resolves every child once through initViews. The fields are public and are set
 * only there. DetailActivity.createItemView, for example, builds one of these around its header
 * view and writes text, visibility and listeners straight into the fields.
 */
package cn.garromex.www0315cn.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.SimpleCommentList;
import cn.garromex.www0315cn.widget.SimpleHeadViewList;
import cn.garromex.www0315cn.widget.SmartImageGrid;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Wraps a row inflated from a layout that contains all the ids looked up below. Every field is
 * filled when construction ends.
 */
public class DynamicViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row view itself, kept next to its looked-up children so callers can act on the whole
     * row, such as hiding it or attaching it to a parent.
     */
    public View rootView;
    public LinearLayout upLayout;
    public LinearLayout commentLayout;
    public RelativeLayout shopLayout;
    public LinearLayout locationLayout;

    public CircleImageView headImage;
    public ImageView sexImage;
    public RelativeLayout headLayout;
    public TextView nicknameText;
    public TextView timeText;
    public IFTextView followText;

    public TextView contentText;
    public SmartImageGrid imageGrid;
    public ImageView commonImage;
    public IFTextView locationIconText;
    public TextView locationText;

    public ImageView shopIcon;
    public TextView shopNameText;
    public TextView shopAddrText;

    public IFTextView upIconText;
    public TextView upText;

    public IFTextView commentIconText;
    public TextView commentText;
    public IFTextView moreText;

    public SimpleCommentList commentList;
    public SimpleHeadViewList headViewList;
    public IFTextView deleteText;

    public DynamicViewHolder(View view) {
        super(view);
        // Runs after super so the base ViewHolder already holds the row before the children are
        // resolved.
        initViews(view);
    }
    /**
     * Each lookup searches only this row's subtree. The cast must match the widget type declared
     * in the layout, or it throws ClassCastException. An id absent from the layout leaves its
     * field null, so later use of that field throws.
     */
    private void initViews(View view) {
        rootView = view;
        upLayout = (LinearLayout) view.findViewById(R.id.layout_up);
        commentLayout = (LinearLayout) view.findViewById(R.id.layout_comment);
        shopLayout = (RelativeLayout) view.findViewById(R.id.layout_shop);
        locationLayout = (LinearLayout) view.findViewById(R.id.layout_location);
        headImage = (CircleImageView) view.findViewById(R.id.image_head);
        sexImage = (ImageView) view.findViewById(R.id.image_sex);
        headLayout = (RelativeLayout) view.findViewById(R.id.layout_head);
        nicknameText = (TextView) view.findViewById(R.id.text_nickname);
        timeText = (TextView) view.findViewById(R.id.text_time);
        followText = (IFTextView) view.findViewById(R.id.text_if_follow);
        contentText = (TextView) view.findViewById(R.id.text_content);
        imageGrid = (SmartImageGrid) view.findViewById(R.id.smart_image_grid);
        commonImage = (ImageView) view.findViewById(R.id.image_commmon);
        locationIconText = (IFTextView) view.findViewById(R.id.text_if_location);
        locationText = (TextView) view.findViewById(R.id.text_location);
        shopIcon = (ImageView) view.findViewById(R.id.image_shop_icon);
        shopNameText = (TextView) view.findViewById(R.id.text_shop_name);
        shopAddrText = (TextView) view.findViewById(R.id.text_shop_addr);
        upIconText = (IFTextView) view.findViewById(R.id.text_if_up);
        upText = (TextView) view.findViewById(R.id.text_up);
        commentIconText = (IFTextView) view.findViewById(R.id.text_if_comment);
        commentText = (TextView) view.findViewById(R.id.text_comment);
        moreText = (IFTextView) view.findViewById(R.id.text_if_more);
        // These two custom widgets show a short comment list and the likers' heads. DetailActivity
        // hides the comment list and feeds the head list with setUsers.
        commentList = (SimpleCommentList) view.findViewById(R.id.simple_comment_list);
        headViewList = (SimpleHeadViewList) view.findViewById(R.id.simple_head_view_list);
        deleteText = (IFTextView) view.findViewById(R.id.text_if_delete);
    }
}
