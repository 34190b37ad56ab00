/*
 * Turns a mixed feed of Item objects into rows, choosing a layout and a binding method by item
 * type through BaseMultiItemQuickAdapter. Dynamic and article rows show the author, badges, follow
 * or delete state, location, a photo grid, like heads, comments and likes. Report rows show the
 * same social parts around one large image, and top-list rows show only a picture. On every bind
 * the child click ids are rebuilt, including ids found by name for each photo and each like head,
 * so the host receives taps through the adapter's child click listener. Topics that arrive without
 * a name are resolved against the circle list supplied through setCircles.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.ui.activity.BrowseImageActivity;
import cn.garromex.www0315cn.ui.activity.UserHomePageActivity;
import cn.garromex.www0315cn.ui.activity.WhoUpActivity;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.widget.LinkTextView;
import cn.garromex.www0315cn.widget.SimpleCommentList;
import cn.garromex.www0315cn.widget.SmartHeadViewList;
import cn.garromex.www0315cn.widget.SmartImageGrid;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BRAVHItemAdapter extends BaseMultiItemQuickAdapter<Item, BaseViewHolder> {
    /**
     * Used for Glide requests, for resource id lookups by name and for starting activities from
     * click handlers.
     */
    private Context context;
    /**
     * Null until setCircles is called. While it is null, findTopic always returns null.
     */
    private List<Circle> circles;

    public BRAVHItemAdapter(Context context, List<Item> data) {
        super(data);
        this.context = context;
        // Types 1 and 5 share the item_dynamic layout and the same binding method.
        addItemType(1, R.layout.item_dynamic);
        addItemType(2, R.layout.item_report);
        addItemType(3, R.layout.item_article);
        addItemType(4, R.layout.item_toplist);
        addItemType(5, R.layout.item_dynamic);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        // An item type outside 1 to 5 matches no case, so its row is left unbound.
        switch (item.getItemType()) {
            case 1:
                convertDynamicItem(helper, item);
                break;
            case 2:
                convertReportItem(helper, item);
                break;
            case 3:
                convertArticleItem(helper, item);
                break;
            case 4:
                convertTopListItem(helper, item);
                break;
            case 5:
                convertDynamicItem(helper, item);
                break;
        }
    }

    /**
     * Binds a dynamic post: author, topic link, time, follow or delete state, location, like
     * heads, photos, comments and clickable ids. The item's user must be non-null; a null photo list
     * shows no photos.
     */
    private void convertDynamicItem(BaseViewHolder holder, Item item) {
        ImageView image_head = holder.getView(R.id.image_head);
        //加载图片
        Glide.with(context).load(item.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(image_head);

        //设置发布者性别
        User user = item.getUser();
        // Sex 1 shows the male icon and 2 shows the female icon. Any other value hides the icon,
        // so a recycled row does not keep the previous author's icon.
        if (user.getSex() == 1) {
            holder.setVisible(R.id.image_sex, true);
            holder.setImageResource(R.id.image_sex, R.drawable.usericon_male);
        } else if (user.getSex() == 2) {
            holder.setVisible(R.id.image_sex, true);
            holder.setImageResource(R.id.image_sex, R.drawable.usericon_female);
        } else {
            holder.setVisible(R.id.image_sex, false);
        }

        //设置v标识
        if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_NORMAL) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_yellow_vip);
            holder.setVisible(R.id.image_vip, true);
        } else if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_BUSINESS) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_blue_vip);
            holder.setVisible(R.id.image_vip, true);
        } else {
            holder.setVisible(R.id.image_vip, false);
        }

        holder.setText(R.id.text_nickname, item.getUser().getNickname())
                .setText(R.id.text_comment, item.getCommentCount() + "人评论");

        LinkTextView linkTextView = holder.getView(R.id.link_text_content);
        // Long titles are cut to twelve lines and end with an ellipsis.
        linkTextView.getContentTextView().setMaxLines(12);
        linkTextView.getContentTextView().setEllipsize(TextUtils.TruncateAt.END);

        // The link is cleared first, so a row reused from an item that had a topic shows no stale
        // topic when this item has none.
        linkTextView.setLink("");
        if (item.getTopic() != null) {
            // A topic without a name is looked up and written back into the item. If it is not
            // found, the item's topic becomes null, and later binds take the no-topic branch at
            // once.
            if (TextUtils.isEmpty(item.getTopic().getCtname())) {
                item.setTopic(findTopic((item.getTopic())));
            }
            if (item.getTopic() != null) {
                // For example, a ctname of Food produces the link text "#Food# ", with a trailing
                // space before the content.
                String topic = "#" + item.getTopic().getCtname() + "# ";
                linkTextView.setContent(item.getTitle());
                linkTextView.setLink(topic);
            } else {
                linkTextView.setContent(item.getTitle());
            }
        } else {
            linkTextView.setContent(item.getTitle());
        }

        // A created value of -1 shows the sending label and -2 shows the failed label. Only other
        // values are formatted as a relative time.
        if (item.getCreated() == -1) {
            holder.setText(R.id.text_time, "发送中...");
        } else if (item.getCreated() == -2) {
            holder.setText(R.id.text_time, "发送失败");
        } else {
            holder.setText(R.id.text_time, TimeAgoFormatter.format(new Date(item.getCreated())));
        }

        //关注
        if (item.getUser().isFollow()) {
            // A followed author gets the already-followed text in grey. Otherwise the follow
            // prompt is shown in orange.
            holder.setText(R.id.text_if_follow, R.string.text_if_has_followed);
            holder.setTextColor(R.id.text_if_follow, Color.parseColor("#9f9f9f"));
        } else {
            holder.setText(R.id.text_if_follow, R.string.text_if_follow);
            holder.setTextColor(R.id.text_if_follow, Color.parseColor("#ea7852"));
        }

        //删除
        if (item.getUser().equals(CustomApplication.getCurrentUser())) {
            holder.setVisible(R.id.text_if_delete, true);
            holder.setVisible(R.id.text_if_follow, false);
        } else {
            holder.setVisible(R.id.text_if_delete, false);
            holder.setVisible(R.id.text_if_follow, true);
        }

        //地点
        if (item.getLocation() != null && !item.getLocation().getId().equals("NoLocation")) {
            holder.setVisible(R.id.layout_location, true);
            holder.setText(R.id.text_location,item.getLocation().getName());
        } else {
            holder.setVisible(R.id.layout_location, false);
        }

        //店铺

        if (item.getShop() == null) {
            holder.setVisible(R.id.layout_shop, false);
        }

        //头部列表
        SmartHeadViewList smartHeadViewList = holder.getView(R.id.smart_head_view_list);
        // With zero likes the head list is removed from layout. Otherwise it gets the likers
        // together with the total count.
        if (item.getUpCount() == 0) {
            smartHeadViewList.setVisibility(View.GONE);
        } else {
            smartHeadViewList.setUserList(item.getUpList(), item.getUpCount());
            smartHeadViewList.setVisibility(View.VISIBLE);
        }
        // A new listener is created on every bind, so taps always refer to the item currently
        // bound to this row.
        smartHeadViewList.setOnItemClickListener(new HeadClickListener(item));

        //图片
        SmartImageGrid smartImageGrid = holder.getView(R.id.smart_image_grid);
        // The photo list is passed on as it is, null included.
        smartImageGrid.setPathList(item.getPhotoList());
        smartImageGrid.setOnImageClickListener(new SmartImageGrid.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int pos) {
                Intent intent = new Intent(context, BrowseImageActivity.class);
                // The photo list is copied into an ArrayList, which Intent.putExtra can carry. The
                // tapped index is sent as which.
                intent.putExtra("photoList", new ArrayList<>(item.getPhotoList()));
                intent.putExtra("which", pos);
                context.startActivity(intent);
            }
        });

        //评论列表
        SimpleCommentList simpleCommentList = holder.getView(R.id.simple_comment_list);
        simpleCommentList.setCommentList(item.getCommentList());

        // The count is joined with a fixed suffix; for example, 3 likes gives "3人喜欢".
        holder.setText(R.id.text_up, item.getUpCount() + "人喜欢");

        if (item.isHasUp()) {
            holder.setTextColor(R.id.text_up, Color.parseColor("#ff5722"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#ff5722"));
        } else {
            holder.setTextColor(R.id.text_up, Color.parseColor("#949494"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#949494"));
        }

        //自定义控件及其部件的点击回调
        holder.getChildClickViewIds().clear();//清空
        // The list of child click ids is cleared just above, so a recycled holder does not keep
        // photo or head ids from the item it bound before.
        holder.addOnClickListener(R.id.image_head)//设置发布者头像点击
                .addOnClickListener(R.id.text_if_more)//举报按钮
                .addOnClickListener(R.id.text_if_follow)//关注按钮
                .addOnClickListener(R.id.text_if_delete)//删除按钮
                .addOnClickListener(R.id.layout_up)//点赞控件
                .addOnClickListener(R.id.text_transparent);
        // One id per photo, resolved by name at runtime: smart_image_view_item_0, _1, and so on.
        // Nothing is registered when the photo list is null.
        for (int i = 0; item.getPhotoList() != null && i < item.getPhotoList().size(); i++) {
            holder.addOnClickListener(context.getResources().getIdentifier("smart_image_view_item_" + i, "id", context.getPackageName()));
        }
        // Head ids image_up_head_0 onward are registered up to the smaller of the like count and
        // ten. For example, 25 likes register ids 0 to 9, and 4 likes register ids 0 to 3. Nothing
        // is registered when the liker list is null.
        for (int i = 0; item.getUpList() != null && i < item.getUpCount() && i < 10; i++) {
            holder.addOnClickListener(context.getResources().getIdentifier("image_up_head_" + i, "id", context.getPackageName()));
        }
    }

    /**
     * Binds a report row around one large image. It has no sex icon, topic link, follow or delete
     * state, or photo grid.
     */
    private void convertReportItem(BaseViewHolder holder, Item item) {
        ImageView image_head = holder.getView(R.id.image_report_head);

        //加载图片
        Glide.with(context)
                .load(item.getUser().getAvatar())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_head);

        //设置v标识
        User user = item.getUser();
        if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_NORMAL) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_yellow_vip);
            holder.setVisible(R.id.image_vip, true);
        } else if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_BUSINESS) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_blue_vip);
            holder.setVisible(R.id.image_vip, true);
        } else {
            holder.setVisible(R.id.image_vip, false);
        }

        ImageView image_body = holder.getView(R.id.image_body);

        //加载图片
        Glide.with(context)
                .load(item.getPhotoList().get(0))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_body);


        // The title goes into text_name, not into a link view.
        holder.setText(R.id.text_name,item.getTitle());
        //昵称评论
        holder.setText(R.id.text_report_nickname, item.getUser().getNickname())
                .setText(R.id.text_comment, item.getCommentCount() + "人评论");

        //地点
        if (item.getLocation() != null && !item.getLocation().getId().equals("NoLocation")) {
            holder.setVisible(R.id.layout_location, true);
            holder.setText(R.id.text_location,item.getLocation().getName());
        } else {
            holder.setVisible(R.id.layout_location, false);
        }

        //店铺
        if (item.getShop() == null) {
            holder.setVisible(R.id.layout_shop, false);
        }

        //头部列表
        SmartHeadViewList smartHeadViewList = holder.getView(R.id.smart_head_view_list);
        if (item.getUpCount() == 0) {
            smartHeadViewList.setVisibility(View.GONE);
        } else {
            smartHeadViewList.setUserList(item.getUpList(), item.getUpCount());
            smartHeadViewList.setVisibility(View.VISIBLE);
        }
        smartHeadViewList.setOnItemClickListener(new HeadClickListener(item));

        //评论列表
        SimpleCommentList simpleCommentList = holder.getView(R.id.simple_comment_list);
        simpleCommentList.setCommentList(item.getCommentList());

        holder.setText(R.id.text_up, item.getUpCount() + "人喜欢");

        if (item.isHasUp()) {
            holder.setTextColor(R.id.text_up, Color.parseColor("#ff5722"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#ff5722"));
        } else {
            holder.setTextColor(R.id.text_up, Color.parseColor("#949494"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#949494"));
        }

        //自定义控件及其部件的点击回调
        holder.getChildClickViewIds().clear();//清空
        // Only the avatar, the more button and the like control are clickable here, along with the
        // like heads registered below.
        holder.addOnClickListener(R.id.image_report_head)

                .addOnClickListener(R.id.text_if_more)//举报按钮


                .addOnClickListener(R.id.layout_up);

        for (int i = 0; item.getUpList() != null && i < item.getUpCount() && i < 10; i++) {
            holder.addOnClickListener(context.getResources().getIdentifier("image_up_head_" + i, "id", context.getPackageName()));
        }
    }

    /**
     * Binds an article row like the dynamic row, but the title is plain text in text_content and
     * there is no topic link. The time is always formatted, with no sending or failed state.
     */
    private void convertArticleItem(BaseViewHolder holder, Item item) {
        ImageView image_head = holder.getView(R.id.image_head);
        //加载图片
        Glide.with(context).load(item.getUser().getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(image_head);

        //设置发布者性别
        User user = item.getUser();
        if (user.getSex() == 1) {
            holder.setVisible(R.id.image_sex, true);
            holder.setImageResource(R.id.image_sex, R.drawable.usericon_male);
        } else if (user.getSex() == 2) {
            holder.setVisible(R.id.image_sex, true);
            holder.setImageResource(R.id.image_sex, R.drawable.usericon_female);
        } else {
            holder.setVisible(R.id.image_sex, false);
        }

        //设置v标识
        if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_NORMAL) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_yellow_vip);
            holder.setVisible(R.id.image_vip, true);
        } else if (user.getIsAuth() == User.TYPE_USER_AUTH && item.getUser().getUserType() == User.TYPE_USER_BUSINESS) {
            holder.setImageResource(R.id.image_vip, R.drawable.icon_blue_vip);
            holder.setVisible(R.id.image_vip, true);
        } else {
            holder.setVisible(R.id.image_vip, false);
        }

        //删除
        if (!item.getUser().equals(CustomApplication.getCurrentUser())) {
            holder.setVisible(R.id.text_if_delete, false);
            holder.setVisible(R.id.text_if_follow, true);
        } else {
            holder.setVisible(R.id.text_if_delete, true);
            holder.setVisible(R.id.text_if_follow, false);
        }
        //关注
        if (item.getUser().isFollow()) {
            holder.setText(R.id.text_if_follow, R.string.text_if_has_followed);
            holder.setTextColor(R.id.text_if_follow, Color.parseColor("#9f9f9f"));
        } else {
            holder.setText(R.id.text_if_follow, R.string.text_if_follow);
            holder.setTextColor(R.id.text_if_follow, Color.parseColor("#ea7852"));
        }

        // The created value is always formatted, so a -1 or -2 value would show as a formatted
        // time here.
        holder.setText(R.id.text_nickname, item.getUser().getNickname())
                .setText(R.id.text_content, item.getTitle())

                .setText(R.id.text_time, TimeAgoFormatter.format(new Date(item.getCreated())));

        //地点
        if (item.getLocation() != null && !item.getLocation().getId().equals("NoLocation")) {
            holder.setVisible(R.id.layout_location, true);
            holder.setText(R.id.text_location,item.getLocation().getName());
        } else {
            holder.setVisible(R.id.layout_location, false);
        }

        //店铺
        if (item.getShop() == null) {
            holder.setVisible(R.id.layout_shop, false);
        }

        //头部列表
        SmartHeadViewList smartHeadViewList = holder.getView(R.id.smart_head_view_list);
        if (item.getUpCount() == 0) {
            smartHeadViewList.setVisibility(View.GONE);
        } else {
            smartHeadViewList.setUserList(item.getUpList(), item.getUpCount());
            smartHeadViewList.setVisibility(View.VISIBLE);
        }
        smartHeadViewList.setOnItemClickListener(new HeadClickListener(item));

        //图片
        SmartImageGrid smartImageGrid = holder.getView(R.id.smart_image_grid);
        smartImageGrid.setPathList(item.getPhotoList());
        smartImageGrid.setOnImageClickListener(new SmartImageGrid.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int pos) {
                Intent intent = new Intent(context, BrowseImageActivity.class);
                intent.putExtra("photoList", new ArrayList<>(item.getPhotoList()));
                intent.putExtra("which", pos);
                context.startActivity(intent);
            }
        });

        //评论列表
        SimpleCommentList simpleCommentList = holder.getView(R.id.simple_comment_list);
        simpleCommentList.setCommentList(item.getCommentList());

        holder.setText(R.id.text_up, item.getUpCount() + "人喜欢");

        if (item.isHasUp()) {
            holder.setTextColor(R.id.text_up, Color.parseColor("#ff5722"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#ff5722"));
        } else {
            holder.setTextColor(R.id.text_up, Color.parseColor("#949494"));
            holder.setTextColor(R.id.text_if_up, Color.parseColor("#949494"));
        }

        //自定义控件及其部件的点击回调
        holder.getChildClickViewIds().clear();//清空
        // Unlike the dynamic row, the text content itself is registered as a clickable child.
        holder.addOnClickListener(R.id.image_head)//设置发布者头像点击
                .addOnClickListener(R.id.text_if_more)//举报按钮
                .addOnClickListener(R.id.text_if_follow)//关注按钮
                .addOnClickListener(R.id.text_if_delete)//删除按钮
                .addOnClickListener(R.id.layout_up)//点赞控件
                .addOnClickListener(R.id.text_content);
        // Photo ids are looked up by name, as in the dynamic row, one per photo.
        for (int i = 0; item.getPhotoList() != null && i < item.getPhotoList().size(); i++) {
            holder.addOnClickListener(context.getResources().getIdentifier("smart_image_view_item_" + i, "id", context.getPackageName()));
        }
        for (int i = 0; item.getUpList() != null && i < item.getUpCount() && i < 10; i++) {
            holder.addOnClickListener(context.getResources().getIdentifier("image_up_head_" + i, "id", context.getPackageName()));
        }
    }

    /**
     * Only the first photo is loaded. Without photos the row's image is cleared.
     */
    private void convertTopListItem(BaseViewHolder holder, Item item) {
        ImageView image_body = holder.getView(R.id.image_toplist_body);

        // A null or empty photo list goes to the clearing branch instead of calling get(0).
        if(item.getPhotoList() != null && item.getPhotoList().size() != 0){

            //加载图片
            Glide.with(context)
                    .load(item.getPhotoList().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_body);
        } else {
            // Clearing the request cancels any load still pending for this reused view, so an
            // earlier image cannot arrive after the drawable is set to null.
            Glide.clear(image_body);
            image_body.setImageDrawable(null);
        }

    }

    /**
     * Keeps the item whose like heads were bound, so the listener created on each bind answers for
     * that row's likers.
     */
    class HeadClickListener implements SmartHeadViewList.OnItemClickListener2 {
        private Item item;

        public HeadClickListener(Item item) {
            this.item = item;
        }

        @Override
        public void onItemClick(int pos) {
            // The tenth slot, index 9, opens the list of everyone who liked the item, which fits
            // the ten-head limit used for click ids. Any other position opens the profile of the
            // liker at that index, which must exist in the like list.
            if (pos != 9) {
                User user = item.getUpList().get(pos);
                Intent intent = new Intent(context, UserHomePageActivity.class);
                intent.putExtra("User", user);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WhoUpActivity.class);
                intent.putExtra("Item", item);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Must be called before binding items whose topic has no name. Until then, those topics
     * resolve to null and are removed from the item.
     */
    public void setCircles(List<Circle> circles) {
        this.circles = circles;
    }

    /**
     * Finds the circle whose id equals the topic's parent id, then returns the entry in that
     * circle's topic list that equals the given topic, as judged by Circle.equals. It returns null
     * when circles is unset or nothing matches. A matching parent's topic list must be non-null,
     * and circle ids must be non-null.
     */
    private Circle findTopic(Circle circle) {
        if (circles != null) {
            for (Circle c : circles) {
                if (c.getId().equals(circle.getParentid())) {
                    for (Circle c2 : c.getTopicList()) {
                        if (c2.equals(circle)) {
                            return c2;
                        }
                    }
                }
            }
        }
        return null;
    }
}
