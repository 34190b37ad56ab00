/*
 * Shows one ranked list in detail: numbered top-list entries, each with a horizontal photo strip
 * and optional shop info, followed by a comment section title and comment rows. Each
 * WrapDetailTopList row carries a view type and an object, which onBindViewHolder casts to TopList
 * or Comment according to the holder class. Comment rows can be liked once, tapped to notify
 * OnCommentSelectedListener, and deleted by their author. Likes and deletes go through
 * CommentHelper, and the list is updated in place. Negative view types are passed on to the base
 * adapter.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.holder.CommentViewHolder;
import cn.garromex.www0315cn.adapter.holder.DetailTopListViewHolder;
import cn.garromex.www0315cn.helper.CommentHelper;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.TopList;
import cn.garromex.www0315cn.model.wrap.WrapDetailTopList;
import cn.garromex.www0315cn.util.TimeAgoFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;
import java.util.List;

/**
 * 查看某个单独的话题的详细信息，包括它下面的评论列表
 *
 * 列表项均为WrapDetailTopList类型，包括榜单项和评论项
 */
public class TopListAdapter extends BaseRecyclerAdapter<WrapDetailTopList> {

    /**
     * One helper instance shared by every row's like and delete handlers.
     */
    private CommentHelper commentHelper = new CommentHelper();

    /**
     * May stay null, in which case comment taps are ignored.
     */
    private OnCommentSelectedListener listener;

    public void setListener(OnCommentSelectedListener listener) {
        this.listener = listener;
    }

    public TopListAdapter(Context context, List<WrapDetailTopList> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header, footer and placeholder rows are built by the base adapter.
        if (viewType < 0) {
            return super.onCreateViewHolder(parent, viewType);
        }

        RecyclerView.ViewHolder holder = null;
        // Type 1 is a comment and type 2 is the placeholder for when there are no comments; any
        // type not listed yields a null holder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_detail_comment, parent, false);
            holder = new CommentViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_no_comment, parent, false);
            holder = new NoCommentViewHolder(view);
        } else if (viewType == WrapDetailTopList.TYPE_TOPLIST) {
            View view = inflater.inflate(R.layout.item_detail_toplist, parent, false);
            holder = new DetailTopListViewHolder(view);
        } else if (viewType == WrapDetailTopList.TYPE_COMMENT_TITLE) {
            View view = inflater.inflate(R.layout.item_detail_comment_title, parent, false);
            holder = new CommentTitleViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Local copy of the base dataPosition, taken right after super sets it, so the listeners
        // created below keep this row's index; it hides the field of the same name.
        final int dataPosition = this.dataPosition;
        if (holder instanceof DetailTopListViewHolder) {
            // The wrapped object is cast to TopList, so TYPE_TOPLIST rows must carry one. Titles
            // are numbered from the data index, so index 0 reads "1." followed by the title.
            final TopList model = (TopList) dataList.get(dataPosition).getObj();
            ((DetailTopListViewHolder) holder).titleText.setText(dataPosition + 1 + "." + model.getTitle());
            ((DetailTopListViewHolder) holder).contentText.setText(model.getContent());

            DetailTopListViewHolder topListHolder = (DetailTopListViewHolder) holder;

            // Recycled holders keep their layout manager, so it is only created on the first bind,
            // while the image adapter is replaced on every bind with this entry's photo URLs.
            if (topListHolder.innerRecycler.getLayoutManager() == null) {
                topListHolder.innerRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }
            topListHolder.innerRecycler.setAdapter(new InnerImageAdapter(context, model.getPhotoList()));

            topListHolder.indicator.setViewPager(topListHolder.innerRecycler);
            topListHolder.indicator.setFillColor(Color.parseColor("#FFDDDDDD"));
            topListHolder.indicator.setRadius(11);
            topListHolder.indicator.setCurrentItem(topListHolder.innerRecycler.getCurrentPosition()); // 将指示点滚到当前的位置，避免在移动设备后，指示点会在某个位置上

            // Shop有值，才显示，否则不显示
            if (model.getShop() != null) {
                // Visibility is set in both branches because a recycled holder may still show the
                // previous entry's shop.
                topListHolder.shopLayout.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(model.getShop().getThumb())
                        .into(topListHolder.shopIcon);
                topListHolder.shopNameText.setText(model.getShop().getTitle());
                topListHolder.shopAddrText.setText(model.getShop().getAddress());
            } else {
                topListHolder.shopLayout.setVisibility(View.GONE);
            }

        }

        if (holder instanceof CommentViewHolder) {
            // Cast to Comment, so type 1 rows must wrap one.
            final Comment comment = (Comment) dataList.get(dataPosition).getObj();
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Glide.with(context)
                    .load(comment.getUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像和过滤后的图像都缓存
                    .into(commentHolder.headImage);
            commentHolder.nicknameText.setText(comment.getUser().getNickname());
            // getCreated is used as epoch milliseconds, the unit the Date constructor takes.
            commentHolder.timeText.setText(TimeAgoFormatter.format(new Date(comment.getCreated())));
            commentHolder.contentText.setText(comment.getContent());
            // Appending an empty string turns the count into text; passing an int to setText would
            // instead be read as a string resource id.
            commentHolder.upText.setText(comment.getUps() + "");

            // 评论删除功能
            // 检查当前用户是否是评论发布者
            if ((CustomApplication.getCurrentUser() != null) &&
                    (comment.getUser().getUserid().equals(CustomApplication.getCurrentUser().getUserid()))) {
                // 匹配，允许删除
                commentHolder.deleteText.setVisibility(View.VISIBLE);
            } else {
                // 不匹配，隐藏删除
                commentHolder.deleteText.setVisibility(View.GONE);
            }

            // 点赞功能
            ((CommentViewHolder) holder).upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comment.isHasUp()) { // 只允许点赞一次
                        // Both callbacks are empty, so the local count below rises without waiting
                        // for the request and stays raised even if the request fails.
                        commentHelper.commentUp(comment, new CommentHelper.CommentUpListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                        comment.setUps(comment.getUps() + 1);
                        notifyDataSetChanged();
                        // position was captured when the row was bound, so it names the row as it
                        // stood then.
                        notifyItemChanged(position);
                        // Set after the notify calls, but the rebind runs on a later layout pass
                        // by which time hasUp is true, so the row redraws in the liked color and
                        // later taps are ignored.
                        comment.setHasUp(true);
                    }
                }
            });

            // 如果本地已经点过赞了，就改一下地方颜色
            if (comment.isHasUp()) {
                ((CommentViewHolder) holder).upText.setTextColor(Color.parseColor("#ff5722"));
                ((CommentViewHolder) holder).upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                ((CommentViewHolder) holder).upText.setTextColor(Color.parseColor("#949494"));
                ((CommentViewHolder) holder).upIconText.setTextColor(Color.parseColor("#949494"));
            }

            // 评论
            ((CommentViewHolder) holder).commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the tapped comment; nothing happens until setListener has been
                    // called.
                    if (listener != null) {
                        listener.onCommentSelected(comment);
                    }
                }
            });

            // 删除功能
            final int removeIndex = dataPosition;
            final WrapDetailTopList row = dataList.get(dataPosition);
            // removeIndex and position are fixed when the row was bound; an earlier delete may have
            // moved the row since, so the removal finds it again.
            commentHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    commentHelper.removeComment(comment, new CommentHelper.OnCommentRemoveListener() {
                        @Override
                        public void onSuccess() {
                            // Posting to the view runs the list change and notify calls on the UI
                            // thread, whatever thread the callback arrives on.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    int index = dataList.indexOf(row);
                                    // Shifts the bound adapter position by how far the row's data
                                    // index has moved. Example: bound at position 5 with
                                    // removeIndex 4, and an earlier delete moved the row to index
                                    // 3, so rowPosition is 5 + 3 - 4 = 4.
                                    int rowPosition = position + index - removeIndex;
                                    dataList.remove(index);
                                    notifyItemRemoved(rowPosition);
                                    // Rows from rowPosition to the end are rebound so their
                                    // listeners capture their new positions and numbers;
                                    // getItemCount already reflects the removal here.
                                    notifyItemRangeChanged(rowPosition, getItemCount() - rowPosition);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast uses the application context, so it does not hold
                                    // on to the Activity.
                                    Toast.makeText(context.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Supplies one image per photo URL to a top-list entry's horizontal strip, center-cropped,
     * with Glide caching both the original and the transformed image on disk.
     */
    static class InnerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<String> photoUrls;

        public InnerImageAdapter(Context context, List<String> photoUrls) {
            this.context = context;
            this.photoUrls = photoUrls;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_toplist_inner_image, parent, false);
            return new InnerImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            InnerImageViewHolder imageHolder = (InnerImageViewHolder) holder;
            Glide.with(context)
                    .load(photoUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 将原始图像和过滤后的图像都缓存
                    .centerCrop()
                    .into(imageHolder.imageView);
        }

        @Override
        public int getItemCount() {
            // An entry with no photos gets an empty strip.
            return photoUrls.size();
        }
    }

    static class InnerImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public InnerImageViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.image_inner);
        }
    }

    /**
     * Placeholder row for view type 2; nothing is bound to it.
     */
    static class NoCommentViewHolder extends RecyclerView.ViewHolder {
        public NoCommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Section title row for TYPE_COMMENT_TITLE; onBindViewHolder binds nothing to it.
     */
    static class CommentTitleViewHolder extends RecyclerView.ViewHolder {
        CommentTitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Implemented by the host to learn which comment's comment area was tapped.
     */
    public interface OnCommentSelectedListener {
        public void onCommentSelected(Comment comment);
    }
}
