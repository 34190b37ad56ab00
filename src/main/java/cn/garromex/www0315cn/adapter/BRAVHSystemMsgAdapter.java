/*
 * Reuses the notice row layout for system messages: the item preview and reply button are hidden,
 * the app icon is shown as the avatar, and only a relative time and the message content are filled
 * in.
 */
package cn.garromex.www0315cn.adapter;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.util.TimeAgoFormatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

public class BRAVHSystemMsgAdapter extends BaseQuickAdapter<UpReplySystemMsg, BaseViewHolder> {

    public BRAVHSystemMsgAdapter(int layoutResId, List<UpReplySystemMsg> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UpReplySystemMsg item) {
        // Both views are hidden on every bind, and the row binds no click ids.
        helper.setVisible(R.id.layout_item, false);
        helper.setVisible(R.id.text_reply, false);
        helper.setImageDrawable(R.id.image_head, mContext.getResources().getDrawable(R.drawable.icon_256x256));
        helper.setText(R.id.text_time, TimeAgoFormatter.format(new Date(item.getCreated())))
                .setText(R.id.text_content, item.getContent());
    }
}
