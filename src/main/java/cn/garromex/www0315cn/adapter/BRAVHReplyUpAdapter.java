/*
 * Binds each like or reply notice to one row: the sender's avatar and nickname, a relative time
 * and the message text. It also shows a preview of the item concerned, with its first photo or a
 * fallback image, the owner's nickname and the item title. Taps on the avatar, the item preview
 * and the reply button are registered as child clicks. The reply button is shown unless
 * setHideReply(true) was called, which lets the same row layout serve lists where replying is not
 * offered.
 */
package cn.garromex.www0315cn.adapter;

import android.widget.ImageView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.util.TimeAgoFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

public class BRAVHReplyUpAdapter extends BaseQuickAdapter<UpReplySystemMsg, BaseViewHolder> {

    /**
     * Defaults to false, so reply is shown. The field is read during convert, so a change only
     * affects rows bound after it.
     */
    private boolean hideReply;

    public void setHideReply(boolean hideReply) {
        this.hideReply = hideReply;
    }

    public BRAVHReplyUpAdapter(int layoutResId, List<UpReplySystemMsg> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UpReplySystemMsg item) {
        ImageView image_head = helper.getView(R.id.image_head);
        // The sender, the item and the item owner must all be non-null for this row.
        Glide.with(mContext).load(item.getFromUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(image_head);

        ImageView image_item_head = helper.getView(R.id.image_item_head);
        // The first photo is used as the thumbnail. A null or empty photo list shows the
        // image_break drawable instead.
        if (item.getItem().getPhotoList() != null && item.getItem().getPhotoList().size() > 0) {
            Glide.with(mContext)
                    .load(item.getItem().getPhotoList().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_item_head);
        } else {
            image_item_head.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_break));
        }

        helper.setText(R.id.text_nickname, item.getFromUser().getNickname())
                .setText(R.id.text_time, TimeAgoFormatter.format(new Date(item.getCreated())))
                .setText(R.id.text_content, item.getContent()) //评论内容
                .setText(R.id.text_item_title, item.getItemOwner().getNickname()) //动态发布者
                .setText(R.id.text_item_content, item.getItem().getTitle()); //动态内容

        helper.addOnClickListener(R.id.image_head)
                .addOnClickListener(R.id.layout_item)
                .addOnClickListener(R.id.text_reply);

        // Visibility is set on every bind, so recycled rows follow the current flag.
        helper.setVisible(R.id.text_reply, !hideReply);
    }
}
