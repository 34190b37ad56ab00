/*
 * Shows a row of up to nine round user avatars, each with an optional badge, plus a grey cell with
 * a drawn count when nine or more users are given. setUserList copies the first nine users into
 * users, rebuilds the child cells and loads images with Glide. onLayout then splits the width into
 * ten equal slots and places the cells left to right. Taps reach the listener from
 * setOnItemClickListener as the cell's index, with 9 for the count cell.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.DisplayUtil;
import cn.garromex.www0315cn.widget.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能显示用户头像列表的自定布局
 */
public class SmartHeadViewList extends FrameLayout {

    /**
     * Holds at most nine users; onLayout uses it only to choose between its own slot layout and
     * FrameLayout's.
     */
    private ArrayList<User> users = new ArrayList<>();

    private OnItemClickListener2 itemClickListener;

    public SmartHeadViewList(Context context) {
        super(context);

        init();
    }

    public SmartHeadViewList(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SmartHeadViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Each child gets a tenth of the width and the full height. For example, width 320 and
        // height 40 give 32 px slots at x = 0, 32, ..., 288, so the ten possible cells fill the
        // row exactly.
        if (users != null && users.size() != 0) {
            int height = bottom - top;
            int width = (right - left) / 10;
            int startLeft = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View item = getChildAt(i);
                item.layout(startLeft, 0, startLeft + width, height);
                startLeft += width;
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }

    }

    /**
     * 设置头像列表内容和总人数
     *
     * @param userList  用户头像列表
     * @param fansCount 总人数
     */
    public void setUserList(List<User> userList, int fansCount) {
        if (userList == null || userList.size() == 0) {
            removeAllViews();
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            removeAllViewsInLayout();
            users.clear();
            // Lists longer than nine are cut to their first nine users, whose elements addAll puts
            // into users.
            if (userList.size() > 9) {
                users.addAll(userList.subList(0, 9));
            } else {
                users.addAll(userList);//控制头像数量，不超过9张
            }

            for (int i = 0; i < users.size(); i++) {

                // The avatar gets id 100 + i so the badge's RelativeLayout rules below can anchor
                // to it; the id only needs to be unique inside this cell.
                int tag = 100 + i;
                RelativeLayout rl = new RelativeLayout(getContext());
                // The cell id is looked up by resource name, image_up_head_0 to image_up_head_8,
                // at run time.
                rl.setId(getContext().getResources().getIdentifier("image_up_head_" + i, "id", getContext().getPackageName()));
                final int position = i;
                rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                ImageView imageView = new ImageView(getContext());
                Glide.with(getContext()).load(users.get(i).getAvatar()).transform(new CircleCropTransformation(getContext())).error(R.drawable.image_break).into(imageView);
                imageView.setId(tag);
                ImageView yellowVip = new ImageView(getContext());
                User user = users.get(i);
                // Verified business users get the blue badge and verified normal users the yellow
                // one. Any other user has the badge view hidden, though it is still added to the
                // cell.
                if (user.getIsAuth() == User.TYPE_USER_AUTH && user.getUserType() == User.TYPE_USER_BUSINESS) {
                    yellowVip.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_blue_vip));
                } else if (user.getIsAuth() == User.TYPE_USER_AUTH && user.getUserType() == User.TYPE_USER_NORMAL) {
                    yellowVip.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_yellow_vip));
                } else {
                    yellowVip.setVisibility(GONE);
                }
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 28), DisplayUtil.dpToPx(getContext(), 28));
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 12), DisplayUtil.dpToPx(getContext(), 12));
                lp2.addRule(RelativeLayout.ALIGN_BOTTOM, tag);//设置这张图在另一张图的位置
                lp2.addRule(RelativeLayout.ALIGN_RIGHT, tag);
                rl.addView(imageView, lp1);
                rl.addView(yellowVip, lp2);
                addView(rl);
            }
            // Nine shown users means the input had nine or more, so only then does a count cell
            // follow. Its click handler is set on the image, not the cell, and reports position 9.
            if (users.size() == 9) {
                RelativeLayout rl = new RelativeLayout(getContext());
                rl.setId(getContext().getResources().getIdentifier("image_up_head_9", "id", getContext().getPackageName()));
                ImageView countImageView = new ImageView(getContext());
                countImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                countImageView.setImageBitmap(createCountBitmap(fansCount));
                countImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(9);
                        }
                    }
                });
                rl.addView(countImageView, new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 28), DisplayUtil.dpToPx(getContext(), 28)));
                addView(rl);
            }
        }
    }

    /**
     * 设置头像点击事件的回调
     *
     * @param onItemClickListener  点击头像的回调事件
     */
    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * 点击列表中头像的事件
     */
    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    /**
     * 创建带有数字信息的灰色头像
     *
     * @param count 人数
     * @return 绘制好的位图
     */
    private Bitmap createCountBitmap(int count) {
        // Draws on a 100 by 100 px bitmap: a grey filled circle of radius 50 centred at (50, 50),
        // then the count in white, centred horizontally at x = 50.
        Bitmap countImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(countImage);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(0xff888888);
        canvas.drawCircle(50, 50, 50, paint);
        String content = "";
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xffffffff);
        // Text size falls as the number grows: 7 is drawn at 60, 42 at 50 and 350 at 40. From 999
        // upward the text becomes "999+" at size 40, so exactly 999 also shows "999+". Negative
        // counts take this first branch.
        if (count < 10) {
            paint.setTextSize(60);
            content = count + "";
        }
        if (count >= 10) {
            paint.setTextSize(50);
            content = count + "";
        }
        if (count >= 100) {
            paint.setTextSize(40);
            content = count + "";
        }
        if (count >= 999) {
            content = 999 + "+";
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text box vertically: (100 - (bottom - top)) / 2 is the gap above the box,
        // and subtracting top, which is negative, moves down from the box top to the baseline.
        int baseline = (100 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(content, 50, baseline, paint);
        return countImage;
    }
}
