/*
 * Binds a feed of Item posts to four row layouts plus an empty-data row, and hands negative view
 * types to BaseRecyclerAdapter. Each bound row's root view is tagged with its data index, and the
 * adapter's own onClick turns that tag into an ItemClickListener call. Follow and like taps go out
 * through FollowClickListener and LikeClickListener with both the adapter position and the data
 * index. Photo, avatar, topic and like-list taps start activities directly from the context.
 * Article, report and dynamic rows repeat the same vip, location, shop, like-list and like-colour
 * logic for each holder type, and the listener fields are read only when a tap happens, so setters
 * may run after binding.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.activity.CenterActivity;
import cn.garromex.www0315cn.activity.PhotoBrowserActivity;
import cn.garromex.www0315cn.activity.TopicActivity;
import cn.garromex.www0315cn.activity.UserListActivity;
import cn.garromex.www0315cn.adapter.holder.ArticleViewHolder;
import cn.garromex.www0315cn.adapter.holder.DynamicViewHolder;
import cn.garromex.www0315cn.adapter.holder.ReportViewHolder;
import cn.garromex.www0315cn.adapter.holder.TopListViewHolder;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.util.DateUtil;
import cn.garromex.www0315cn.widget.WithUpsView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帖子类型的RecyclerAdapter
 */
public class ItemAdapter extends BaseRecyclerAdapter<Item> implements View.OnClickListener {

    /**
     * Receives row taps from onClick with the Integer tag that the bound row carries, which is the
     * index into dataList.
     */
    private ItemClickListener itemClickListener;
    ChildClickListener childClickListener;
    FollowClickListener followClickListener;
    LikeClickListener likeClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * Follow taps on article and dynamic rows reach this listener, which is read at tap time, so
     * it may be set after binding.
     */
    public void setFollowClickListener(FollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    /**
     * Receives like taps from article, report and dynamic rows, and also delete taps from dynamic
     * rows.
     */
    public void setLikeClickListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    /**
     * Passes the context and the item list to the base adapter, and every bind indexes into that
     * list.
     */
    public ItemAdapter(Context context, List<Item> dataList) {
        super(context, dataList);
    }


    /**
     * View types 1–5 map to dynamic, report, article, top-list and empty rows, and negative types
     * go to the base adapter. Every row view built here uses this adapter as its click listener,
     * and a tap on one without an Integer tag (the empty row) opens nothing (see onClick).
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType < 0) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1) {
            // Inflating against parent with attachToRoot false gives the row its layout params
            // from the RecyclerView without adding it, because the RecyclerView attaches the view
            // itself.
            View view = inflater.inflate(R.layout.item_dynamic, parent, false);
            view.setOnClickListener(this);
            holder = new DynamicViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_report, parent, false);
            view.setOnClickListener(this);
            holder = new ReportViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_article, parent, false);
            view.setOnClickListener(this);
            holder = new ArticleViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_toplist, parent, false);
            view.setOnClickListener(this);
            holder = new TopListViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.item_user_no_data, parent, false);
            view.setOnClickListener(this);
            holder = new NoDataViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Read from the base adapter's field into a final local, so each listener below keeps the
        // index of this bind even if the field changes later.
        final int dataPosition = this.position;


        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder thisHolder = (ArticleViewHolder) holder;
            // The tag is the boxed data index. onClick unboxes it for ItemClickListener, so each
            // bound row type sets it before anything else.
            thisHolder.rootView.setTag(dataPosition);

            // 拿到当前帖子
            final Item curItem = dataList.get(dataPosition);

            // 设置头像
            Glide
                    .with(context)
                    .load(curItem.getUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(thisHolder.headImage);

            // Only vip types 0, 1 and 2 are handled, and any other value leaves vipImage unchanged.
            if (curItem.getUser().getVipType() == 0) {
                thisHolder.vipImage.setVisibility(View.GONE);
            } else if (curItem.getUser().getVipType() == 1) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            } else if (curItem.getUser().getVipType() == 2) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            }

            // The post's author gets deleteText and no follow button, and everyone else gets
            // followText. Both branches set both views because holders are recycled.
            if (!curItem.getUser().equals(CustomApplication.getCurrentUser())) {
                // If getCurrentUser() returns null, equals(null) is false under the Object.equals
                // contract, so the row is treated as someone else's and shows the follow button.
                thisHolder.deleteText.setVisibility(View.GONE);
                thisHolder.followText.setVisibility(View.VISIBLE);
            } else {
                thisHolder.deleteText.setVisibility(View.VISIBLE);
                thisHolder.followText.setVisibility(View.GONE);
            }

            if (curItem.getUser().isFollow()) {
                // A followed author gets the followed string in grey #9f9f9f, and anyone else gets
                // the follow string in #ea7852. Text and colour are set in both branches because
                // holders are recycled.
                thisHolder.followText.setText(context.getResources().getString(R.string.text_if_has_followed));
                thisHolder.followText.setTextColor(Color.parseColor("#9f9f9f"));
            } else {
                thisHolder.followText.setText(context.getResources().getString(R.string.text_if_follow));
                thisHolder.followText.setTextColor(Color.parseColor("#ea7852"));
            }

            // 点击关注
            thisHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the tapped view, the adapter position and the data index. Nothing
                    // happens while no listener is set.
                    if (followClickListener != null)
                        followClickListener.onFollowClick(view, position, dataPosition);
                }
            });

            // 设置昵称
            thisHolder.nicknameText.setText(curItem.getUser().getNickname());
            // 设置评论人数
            thisHolder.commentText.setText(curItem.getCommentCount() + "人评论");
            // 设置帖子标题
            thisHolder.titleText.setText(curItem.getTitle());
            // 设置创建时间
            thisHolder.timeText.setText(DateUtil.format(new Date(curItem.getCreated())));

            // 设置位置点
            // 如果绑定了位置点
            if (curItem.getLocation() != null && !curItem.getLocation().getId().equals("NoLocation")) {
                // Shown only for a non-null location whose id is not the NoLocation marker. The
                // null check comes first because the second clause calls getId().
                thisHolder.locationLayout.setVisibility(View.VISIBLE);
                thisHolder.locationText.setText(curItem.getLocation().getName());
            } else {
                thisHolder.locationLayout.setVisibility(View.GONE);
            }

            // 没有绑定店铺时隐藏
            if (curItem.getShop() == null) {
                thisHolder.shopLayout.setVisibility(View.GONE);
            } else {
                thisHolder.shopLayout.setVisibility(View.VISIBLE);
            }


            // 设置赞数，如果收到赞数量为空
            if (curItem.getUpCount() == 0) {
                // Zero likes hides headViewList. Otherwise it receives the like list together with the count.
                thisHolder.headViewList.setVisibility(View.GONE);
            } else {
                // 如果有赞，则显示赞列表
                thisHolder.headViewList.setUsers(curItem.getUpList(), curItem.getUpCount());
                thisHolder.headViewList.setVisibility(View.VISIBLE);
            }

            // 构造图片数组
            ArrayList<ImageView> imageViews = new ArrayList<>();
            // Builds one ImageView per photo URL in list order, so three URLs give views for
            // indexes 0, 1 and 2. A null photo list ends the loop at once, and the grid then
            // receives an empty list.
            int i = 0;
            while (curItem.getPhotoList() != null && i < curItem.getPhotoList().size()) {
                String image = curItem.getPhotoList().get(i);
                // A new ImageView is created for every photo on every bind.
                ImageView imageView = new ImageView(context);

                // A final copy of this URL for the click handler, which opens PhotoBrowserActivity
                // with it under the coverUrl extra.
                final String finalPicture = image;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PhotoBrowserActivity.class);
                        intent.putExtra("coverUrl", finalPicture);
                        context.startActivity(intent);
                    }
                });

                // image_break is shown while loading and again if loading fails. centerCrop crops
                // the photo to the view's bounds, and ALL caches both the downloaded and the
                // transformed image, unlike the avatar's RESULT.
                Glide
                        .with(context)
                        .load(image)
                        .error(R.drawable.image_break)
                        .centerCrop()
                        .placeholder(R.drawable.image_break)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                imageViews.add(imageView);
                i++;
            }
            // Handed over after the loop, so the grid receives the complete list in one call.
            thisHolder.imageGrid.setImageViewList(imageViews);

            // 设置评论列表
            thisHolder.commentList.setCommentList(curItem.getCommentList());

            // The count is followed by a fixed text suffix, so 12 likes becomes 12人喜欢.
            thisHolder.upText.setText(curItem.getUpCount() + "人喜欢");

            // 点击喜欢按钮
            thisHolder.upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likeClickListener != null)
                        likeClickListener.onLikeClick(view, position, dataPosition);
                }
            });

            // 判断自己是否已赞
            if (curItem.isHasUp()) {
                // #ff5722 marks a post the current user has liked and #949494 one they have not.
                // Both branches recolour both views so a recycled holder drops the previous state.
                thisHolder.upText.setTextColor(Color.parseColor("#ff5722"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                thisHolder.upText.setTextColor(Color.parseColor("#949494"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#949494"));
            }
        } else if (holder instanceof ReportViewHolder) {
            // Report rows show one cover image instead of a photo grid, and this branch sets no
            // time, follow or delete views.
            ReportViewHolder thisHolder = (ReportViewHolder) holder;

            thisHolder.rootView.setTag(dataPosition);

            // 拿到当前帖子
            Item curItem = dataList.get(dataPosition);

            // 设置头像
            Glide
                    .with(context)
                    .load(curItem.getUser().getAvatar())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thisHolder.headImage);

            if (curItem.getUser().getVipType() == 0) {
                thisHolder.vipImage.setVisibility(View.GONE);
            } else if (curItem.getUser().getVipType() == 1) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            } else if (curItem.getUser().getVipType() == 2) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            }

            // Uses the first photo as the cover, so report items are expected to carry a non-null,
            // non-empty photo list, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            Glide
                    .with(context)
                    .load(curItem.getPhotoList().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thisHolder.coverImage);


            // 设置文章标题
            thisHolder.titleText.setText(curItem.getTitle());
            // 设置昵称
            thisHolder.nicknameText.setText(curItem.getUser().getNickname());
            // 设置评论人数
            thisHolder.commentText.setText(curItem.getCommentCount() + "人评论");
            // 设置位置点
            if (curItem.getLocation() != null && !curItem.getLocation().getId().equals("NoLocation")) {
                thisHolder.locationLayout.setVisibility(View.VISIBLE);
                thisHolder.locationText.setText(curItem.getLocation().getName());
            } else {
                thisHolder.locationLayout.setVisibility(View.GONE);
            }

            if (curItem.getShop() == null) {
                thisHolder.shopLayout.setVisibility(View.GONE);
            } else {
                thisHolder.shopLayout.setVisibility(View.VISIBLE);
            }

            //如果赞数为零
            if (curItem.getUpCount() == 0) {
                thisHolder.headViewList.setVisibility(View.GONE);
            } else {
                // 如果有赞，则显示赞列表
                thisHolder.headViewList.setUsers(curItem.getUpList(), curItem.getUpCount());
                thisHolder.headViewList.setVisibility(View.VISIBLE);
            }

            // 设置评论列表
            thisHolder.commentList.setCommentList(curItem.getCommentList());

            thisHolder.upText.setText(curItem.getUpCount() + "人喜欢");

            // 点击喜欢
            thisHolder.upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likeClickListener != null)
                        likeClickListener.onLikeClick(view, position, dataPosition);
                }
            });

            if (curItem.isHasUp()) {
                thisHolder.upText.setTextColor(Color.parseColor("#ff5722"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                thisHolder.upText.setTextColor(Color.parseColor("#949494"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#949494"));
            }
        }else if (holder instanceof TopListViewHolder){
            // Top-list rows bind only the position tag and, when the item has photos, a cover
            // taken from the first one.
            TopListViewHolder thisHolder = (TopListViewHolder) holder;

            thisHolder.rootView.setTag(dataPosition);

            // 拿到当前帖子
            Item curItem = dataList.get(dataPosition);

            if (curItem.getPhotoList().size() != 0){
                // 设置封面
                Glide
                        .with(context)
                        .load(curItem.getPhotoList().get(0))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thisHolder.coverImage);
            }

        } else if (holder instanceof DynamicViewHolder){

            // Dynamic rows carry the most behaviour: an avatar that opens the profile, a topic
            // link in the text, send-status times, a like list that opens the likers page, and a
            // photo grid.
            DynamicViewHolder thisHolder = (DynamicViewHolder) holder;

            thisHolder.rootView.setTag(dataPosition);
            // 拿到当前帖子
            final Item curItem = dataList.get(dataPosition);

            // 设置头像
            Glide
                    .with(context)
                    .load(curItem.getUser().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(thisHolder.headImage);

            if (curItem.getUser().getVipType() == 0) {
                thisHolder.vipImage.setVisibility(View.GONE);
            } else if (curItem.getUser().getVipType() == 1) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_blue_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            } else if (curItem.getUser().getVipType() == 2) {
                thisHolder.vipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_vip));
                thisHolder.vipImage.setVisibility(View.VISIBLE);
            }

            // Opens CenterActivity with the post's author serialized under curUser.
            thisHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到个人主页
                    Intent intent = new Intent(context, CenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("curUser", curItem.getUser());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // 设置昵称
            thisHolder.nicknameText.setText(curItem.getUser().getNickname());
            // 设置评论人数
            thisHolder.commentText.setText(curItem.getCommentCount() + "人评论");

            // 如果以话题为subject，则要处理话题跳转链接
            if (curItem.getTopic() != null){
                // Prefixes the title with the topic name between hash marks. For example, topic
                // Food and title Lunch give "#Food# Lunch", and the link below matches the
                // "#Food#" part.
                String text = "#" + curItem.getTopic().getCtname() + "# " + curItem.getTitle();
                thisHolder.contentText.setText(text);
                Link topicLink = new Link("#" + curItem.getTopic().getCtname() + "#");
                topicLink.setTextColor(Color.parseColor("#ff5722"));
                topicLink.setUnderlined(false);
                topicLink.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // 跳转到帖子列表
                        Intent intent = new Intent(context, TopicActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("curTopic", curItem.getTopic());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // LinkBuilder puts its spans on the text already in contentText, which is why
                // setText runs before this call. A tap on the coloured topic opens TopicActivity
                // with the topic under curTopic.
                LinkBuilder.on(thisHolder.contentText)
                        .addLink(topicLink)
                        .build();
            }else{
                // 设置帖子标题
                thisHolder.contentText.setText(curItem.getTitle());
            }

            // 设置创建时间
            if (curItem.getCreated() == -1){
                // -1 and -2 are status markers, not times. -1 shows the sending text, -2 shows the
                // send-failed text, and any other value is formatted as epoch milliseconds.
                thisHolder.timeText.setText("发送中...");
            }else if (curItem.getCreated() == -2){
                thisHolder.timeText.setText("发送失败");
            } else{
                thisHolder.timeText.setText(DateUtil.format(new Date(curItem.getCreated())));
            }

            if (curItem.getUser().isFollow()) {
                thisHolder.followText.setText(context.getResources().getString(R.string.text_if_has_followed));
                thisHolder.followText.setTextColor(Color.parseColor("#9f9f9f"));
            } else {
                thisHolder.followText.setText(context.getResources().getString(R.string.text_if_follow));
                thisHolder.followText.setTextColor(Color.parseColor("#ea7852"));
            }

            if (!curItem.getUser().equals(CustomApplication.getCurrentUser())){
                thisHolder.deleteText.setVisibility(View.GONE);
                thisHolder.followText.setVisibility(View.VISIBLE);
            }else{
                thisHolder.deleteText.setVisibility(View.VISIBLE);
                thisHolder.followText.setVisibility(View.GONE);
            }

            // 点击关注
            thisHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followClickListener != null)
                        followClickListener.onFollowClick(v, position, dataPosition);
                }
            });

            // deleteText here forwards to the like listener, unlike article rows, where it gets no listener.
            thisHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likeClickListener != null)
                        likeClickListener.onLikeClick(view, position, dataPosition);
                }
            });


            // 设置位置点
            // 如果绑定了位置点
            if (curItem.getLocation() != null && !curItem.getLocation().getId().equals("NoLocation")) {
                thisHolder.locationLayout.setVisibility(View.VISIBLE);
                thisHolder.locationText.setText(curItem.getLocation().getName());
            } else {
                thisHolder.locationLayout.setVisibility(View.GONE);
            }

            // 没有绑定店铺时隐藏
            if (curItem.getShop() == null) {
                thisHolder.shopLayout.setVisibility(View.GONE);
            }


            // 设置赞数，如果收到赞数量为空
            if (curItem.getUpCount() == 0) {
                thisHolder.headViewList.setVisibility(View.GONE);
            } else {
                // 如果有赞，则显示赞列表
                thisHolder.headViewList.setUsers(curItem.getUpList(), curItem.getUpCount());
                thisHolder.headViewList.setVisibility(View.VISIBLE);
            }

            // 点击赞列表
            thisHolder.headViewList.setOnItemClickListener(new WithUpsView.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    // 跳转到赞了这个贴子的用户列表页面
                    Intent intent = new Intent(context, UserListActivity.class);
                    // The tapped index is not used, so any avatar in the like list opens
                    // UserListActivity with the whole Item serialized under curItem.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("curItem", curItem);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // 构造图片数组
            ArrayList<ImageView> imageViews = new ArrayList<>();
            // Same view-per-photo loop as for article rows. Here each click handler captures the
            // photo's index instead of its URL.
            int i = 0;
            while (curItem.getPhotoList() != null && i < curItem.getPhotoList().size()) {
                String image = curItem.getPhotoList().get(i);
                ImageView imageView = new ImageView(context);
                // 点击图片时，跳转到图片浏览界面
                final int finalPhotoIndex = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PhotoBrowserActivity.class);
                        // Looks up the URL by the captured index at tap time, so it reads the
                        // item's photo list as it is at that moment rather than the list as it was
                        // at bind time.
                        intent.putExtra("coverUrl", curItem.getPhotoList().get(finalPhotoIndex));
                        context.startActivity(intent);
                    }
                });
                Glide
                        .with(context)
                        .load(image)
                        .error(R.drawable.image_break)
                        .centerCrop()
                        .placeholder(R.drawable.image_break)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                imageViews.add(imageView);
                i++;
            }
            thisHolder.imageGrid.setImageViewList(imageViews);

            // 设置评论列表
            thisHolder.commentList.setCommentList(curItem.getCommentList());

            thisHolder.upText.setText(curItem.getUpCount() + "人喜欢");

            // 点击喜欢按钮
            thisHolder.upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likeClickListener != null){
                        likeClickListener.onLikeClick(view, position, dataPosition);
                    }

                }
            });

            // 判断自己是否已赞
            if (curItem.isHasUp()) {
                thisHolder.upText.setTextColor(Color.parseColor("#ff5722"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#ff5722"));
            } else {
                thisHolder.upText.setTextColor(Color.parseColor("#949494"));
                thisHolder.upIconText.setTextColor(Color.parseColor("#949494"));
            }

        }
    }


    /**
     * Row taps arrive here because onCreateViewHolder registers this adapter on every row view.
     * The Integer tag set at bind time is unboxed and passed on as the data index, not the adapter
     * position.
     */
    @Override
    public void onClick(View view) {
        // The empty-data row has no position tag, so a tap on it opens nothing.
        if (itemClickListener != null && view.getTag() != null)
            itemClickListener.onItemClick(view, (Integer) view.getTag());
    }

    /**
     * position is the index into dataList taken from the row's tag.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ChildClickListener {
        void onChildClick(View view, int position, int childPosition);
    }

    /**
     * position is the adapter position and childPosition is the data index captured when the row
     * was bound.
     */
    public interface FollowClickListener {
        void onFollowClick(View view, int position, int childPosition);
    }

    /**
     * Takes the same arguments as FollowClickListener, and dynamic rows also call it from their
     * delete control.
     */
    public interface LikeClickListener {
        void onLikeClick(View view, int position, int childPosition);
    }

    /**
     * Holds the empty-data layout. onBindViewHolder fills nothing in it and it gets no position
     * tag.
     */
    static class NoDataViewHolder extends RecyclerView.ViewHolder{

        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

}
