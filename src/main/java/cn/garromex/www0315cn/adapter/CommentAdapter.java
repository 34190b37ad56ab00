/*
 * Shows a post's comments in a RecyclerView: view type 1 builds a comment row, type 2 a
 * placeholder row, and negative types are left to BaseRecyclerAdapter. Binding a comment row fills
 * the avatar, nickname, time, text and like count from the Comment at the base adapter's data
 * position. It colours the like views by whether the current user has liked the comment and shows
 * the delete control only to the comment's author. Taps on the row or its reply text go to an
 * optional CommentClickListener, and delete taps go to the shared CommentHelper together with the
 * data list and the bound index.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.holder.CommentViewHolder;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.util.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;
import java.util.List;

/**
 * Adds comment and no-comment row types on top of BaseRecyclerAdapter, whose context, dataList and
 * dataPosition fields this class reads but does not declare.
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment> {

    /**
     * One helper for the whole adapter, and every delete tap in every row goes through this
     * instance.
     */
    CommentHelper helper = new CommentHelper();
    /**
     * Optional. While it is null, row and reply-text taps do nothing.
     */
    CommentClickListener commentClickListener;

    /**
     * May be called before or after rows are bound, because the click handlers read this field
     * only when a tap happens.
     */
    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Hands the context and the comment list to the base adapter, and binding later indexes into
     * that same list.
     */
    public CommentAdapter(Context context, List<Comment> dataList) {
        super(context, dataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Negative view types belong to the base adapter. Type 1 builds a filled comment row, and
        // type 2 builds the placeholder for an empty comment list.
        if (viewType < 0) {
            holder = super.onCreateViewHolder(parent, viewType);
        }else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_comment, parent, false);
            holder = new CommentViewHolder(view);
        }else if (viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_no_comment, parent, false);
            holder = new NoCommentViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Copied into a final local so the delete handler keeps the index of this bind instead of
        // reading the field at tap time.
        final int dataPosition = this.dataPosition;

        if (holder instanceof CommentViewHolder) {

            // Final so that every click handler below captures this exact Comment.
            final Comment curComment = dataList.get(dataPosition);
            CommentViewHolder thisHolder = (CommentViewHolder) holder;

            //设置头像
            Glide
                    .with(context)
                    .load(curComment.getUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thisHolder.headImage);
            //设置昵称
            thisHolder.nicknameText.setText(curComment.getUser().getNickname());
            //设置创建时间
            thisHolder.timeText.setText(DateUtil.format(new Date(curComment.getCreated())));

            //设置正文
            thisHolder.contentText.setText(curComment.getContent());

            //设置赞数
            thisHolder.upText.setText(curComment.getUps() + "");

            // The null check has to come first because the second clause dereferences the current
            // user. Only the comment's author sees deleteText. Both branches set visibility so a
            // recycled holder never keeps the last comment's state.
            if (CustomApplication.getCurrentUser() != null && curComment.getUser().getUserid().equals(CustomApplication.getCurrentUser().getUserid())) {
                thisHolder.deleteText.setVisibility(View.VISIBLE);
            }else{
                thisHolder.deleteText.setVisibility(View.GONE);
            }

            // 点击回复按钮
            thisHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentClickListener != null)
                        commentClickListener.onCommentClick(curComment);
                }
            });

            // #ff5722 marks a comment the current user has liked and #949494 one they have not.
            // Both branches recolour both views so a recycled holder drops the previous row's
            // state.
            if (curComment.isHasUp()){
                thisHolder.upText.setTextColor(Color.parseColor("#ff5722"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            }else{
                thisHolder.upText.setTextColor(Color.parseColor("#949494"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#949494"));
            }

            // Forwards the same comment as commentLayout does. Nothing happens while no listener is set.
            thisHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (commentClickListener != null){
                        commentClickListener.onCommentClick(curComment);
                    }


                }
            });

            // Passes the comment, the whole data list and the index from this bind to the helper.
            // Any removal or refresh that follows happens inside CommentHelper.
            thisHolder.deleteText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    helper.deleteComment(curComment, dataList, dataPosition);
                }
            });

        }


    }

    /**
     * Callback for row and reply-text taps. It receives the Comment that was bound when the
     * handler was attached.
     */
    public interface CommentClickListener{
        void onCommentClick(Comment comment);
    }

    /**
     * Holds the no-comment layout, and onBindViewHolder fills nothing in it.
     */
    static class NoCommentViewHolder extends RecyclerView.ViewHolder{

        public NoCommentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
