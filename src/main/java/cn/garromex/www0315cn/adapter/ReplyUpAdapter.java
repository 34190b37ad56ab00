/*
 * Lists UpReplySystemMsg entries, building the same reply layout for every non-negative view type
 * and leaving negative types to BaseRecyclerAdapter. Binding fills the sender's avatar, nickname,
 * time and text, plus a summary of the related post from its first photo, its owner's nickname and
 * its title. A tap on the head area opens the sender's CenterActivity page. A tap on replyText
 * sends the data index to ReplyClickListener, and hideDeleteButton controls whether replyText is
 * shown.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.activity.CenterActivity;
import cn.garromex.www0315cn.adapter.holder.ReplyViewHolder;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;

/**
 * Reads BaseRecyclerAdapter's context, dataList and position fields, which it does not declare.
 */
public class ReplyUpAdapter extends BaseRecyclerAdapter<UpReplySystemMsg> {

    /**
     * Read at tap time. While it is null, reply taps do nothing.
     */
    ReplyClickListener replyClickListener;
    /**
     * When true, binding hides replyText. A boolean field starts false, so replyText shows unless
     * this is set.
     */
    private boolean hideDeleteButton;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any non-negative view type gets the reply layout.
        if (viewType < 0){
            holder = super.onCreateViewHolder(parent, viewType);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_up_reply, parent, false);
            holder = new ReplyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Copied into a final local so the reply handler keeps the index of this bind instead of
        // reading the field at tap time.
        final int dataPosition = this.position;

        if (holder instanceof ReplyViewHolder){
            final UpReplySystemMsg curMessage = dataList.get(dataPosition);
            ReplyViewHolder thisHolder = (ReplyViewHolder) holder;
            // 加载头像
            Glide
                    .with(context)
                    .load(curMessage.getFromUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thisHolder.headImage);
            // 设置昵称
            thisHolder.nicknameText.setText(curMessage.getFromUser().getNickname());
            // 设置创建时间
            thisHolder.timeText.setText(DateUtil.format(new Date(curMessage.getCreated())));
            // 设置回复内容
            thisHolder.contentText.setText(curMessage.getContent());
            // 设置帖子封面
            if (curMessage.getItem().getPhotoList() != null && curMessage.getItem().getPhotoList().size() > 0)
                Glide
                        .with(context)
                        .load(curMessage.getItem().getPhotoList().get(0))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thisHolder.itemImage);
            // 设置楼主昵称
            thisHolder.itemTitleText.setText(curMessage.getItemOwner().getNickname());
            // 设置贴子标题
           thisHolder.itemContentText.setText(curMessage.getItem().getTitle());

           // 跳转到用户主页
            thisHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Serializes the message's sender under curUser for the profile screen.
                    Intent intent = new Intent(context, CenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("curUser", curMessage.getFromUser());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // Both branches set visibility so a recycled holder does not keep the previous row's
            // setting.
            if (hideDeleteButton) {
                thisHolder.replyText.setVisibility(View.GONE);
            } else {
                thisHolder.replyText.setVisibility(View.VISIBLE);
            }

            thisHolder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the tapped view and the data index, not the adapter position.
                    if (replyClickListener != null)
                        replyClickListener.onReplyClick(v, dataPosition);
                }
            });

        }
    }

    public interface ReplyClickListener{
        void onReplyClick(View view, int position);
    }

    /**
     * Passes null for both the context and the data list to the base constructor. Because it is
     * protected, only subclasses or classes in this package can call it.
     */
    protected ReplyUpAdapter() {
        super(null, null);
    }


}
