/*
 * Caches the child views of a comment row so an adapter can fill them without searching the view
 * tree each time it binds a row. The constructor hands the row view to the base class and then
 * resolves every field once through bindViews. The fields are public and are assigned only there.
 */
package cn.garromex.www0315cn.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout upLayout;
    public LinearLayout commentLayout;

    public TextView deleteText;
    public CircleImageView headImage;
    public TextView timeText;
    public TextView nicknameText;
    public TextView contentText;
    public IFTextView upIconText;
    public TextView upText;
    public IFTextView commentIconText;
    public TextView commentText;

    public CommentViewHolder(View itemView) {
        super(itemView);
        // The lookups run once per holder, and RecyclerView reuses a holder for many rows, so
        // binding a row only sets values on these cached fields.
        bindViews(itemView);
    }

    /**
     * Each cast must match the view class declared for that id in the row layout, or construction
     * throws ClassCastException. An id absent from the layout leaves its field null.
     */
    private void bindViews(View itemView) {
        upLayout = (LinearLayout) itemView.findViewById(R.id.layout_up);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.layout_comment);

        deleteText = (TextView) itemView.findViewById(R.id.text_delete);
        headImage = (CircleImageView) itemView.findViewById(R.id.image_head);
        timeText = (TextView) itemView.findViewById(R.id.text_time);
        nicknameText = (TextView) itemView.findViewById(R.id.text_nickname);
        contentText = (TextView) itemView.findViewById(R.id.text_content);
        upIconText = (IFTextView) itemView.findViewById(R.id.text_if_up);
        upText = (TextView) itemView.findViewById(R.id.text_up);
        commentIconText = (IFTextView) itemView.findViewById(R.id.text_if_comment);
        commentText = (TextView) itemView.findViewById(R.id.text_comment);
    }
}
