/*
 * Binds each Comment to one list row: the author's avatar through Glide, the nickname, a relative
 * time, the content and the like count. The delete action is shown only when the signed-in user
 * wrote the comment, and both like labels are coloured by whether the current user has liked it.
 * Taps on the avatar, delete, like and comment areas are registered as child clicks, so the host
 * screen handles them through the adapter's child click listener.
 */
package cn.garromex.www0315cn.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.util.TimeAgoFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

public class BRAVHCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    public BRAVHCommentAdapter(int layoutResId, List<Comment> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        ImageView image_head = helper.getView(R.id.image_head);
        // The comment's user must be non-null here and again in the checks below.
        // DiskCacheStrategy.ALL caches both the source image and the resized result.
        Glide.with(mContext).load(item.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(image_head);

        helper.setText(R.id.text_nickname, item.getUser().getNickname())
                .setText(R.id.text_time, TimeAgoFormatter.format(new Date(item.getCreated())))
                .setText(R.id.text_content, item.getContent())
                .setText(R.id.text_up, item.getUps() + "人喜欢");
        // The current user is checked for null first, so a logged-out session hides delete without
        // calling getUserid on null. The comment author's id must be non-null, because equals is
        // called on it.
        if (CustomApplication.getCurrentUser() != null &&
                item.getUser().getUserid().equals(CustomApplication.getCurrentUser().getUserid())) {
            // Both branches set visibility because RecyclerView reuses holders, and a reused row
            // would otherwise keep the delete state of the comment it showed before.
            helper.setVisible(R.id.text_delete, true);
        } else {
            helper.setVisible(R.id.text_delete, false);
        }

        // The liked colour and the neutral grey are applied together to the count text and to the
        // like label.
        if (item.isHasUp()) {
            helper.setTextColor(R.id.text_up, Color.parseColor("#ff5722"))
                    .setTextColor(R.id.text_if_up, Color.parseColor("#ff5722"));
        } else {
            helper.setTextColor(R.id.text_up, Color.parseColor("#949494"))
                    .setTextColor(R.id.text_if_up, Color.parseColor("#949494"));
        }
        helper.addOnClickListener(R.id.image_head)
                .addOnClickListener(R.id.text_delete)
                .addOnClickListener(R.id.layout_up)
                .addOnClickListener(R.id.layout_comment);
    }
}
