/*
 * Shows up to nine users as circular avatars with badges, plus a count tile, in a layout of ten
 * avatar slots that each have a matching badge view. initViews runs in every constructor and fills
 * the two slot lists that setUsers relies on. setUsers hides the whole widget for null or empty
 * data. Otherwise it hides every slot, fills one slot per shown user through Glide and sets each
 * badge from the user's vip type. When nine users are shown, the tenth slot shows a drawn count,
 * and taps on any slot reach the optional item listener as a slot index.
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

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像列表组件
 */
public class SimpleHeadViewList extends FrameLayout {
    private ImageView upHeadImage1;
    private ImageView upHeadImage2;
    private ImageView upHeadImage3;
    private ImageView upHeadImage4;
    private ImageView upHeadImage5;
    private ImageView upHeadImage6;
    private ImageView upHeadImage7;
    private ImageView upHeadImage8;
    private ImageView upHeadImage9;
    private ImageView upHeadImage10;

    private ImageView certifyImage1;
    private ImageView certifyImage2;
    private ImageView certifyImage3;
    private ImageView certifyImage4;
    private ImageView certifyImage5;
    private ImageView certifyImage6;
    private ImageView certifyImage7;
    private ImageView certifyImage8;
    private ImageView certifyImage9;
    private ImageView certifyImage10;

    /**
     * Entry i of headViews and entry i of vipBadges belong to the same slot, because both lists
     * are filled in the same layout order, 1 to 10.
     */
    private ArrayList<ImageView> headViews = new ArrayList<>();
    private ArrayList<ImageView> vipBadges = new ArrayList<>();


    /**
     * Holds at most nine users, in the order of their slots, and is replaced on each non-empty
     * setUsers call.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * Package-private so the nested click listeners can read it; while it is null, taps do
     * nothing.
     */
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public SimpleHeadViewList(Context context) {
        super(context);
        initViews();
    }

    public SimpleHeadViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SimpleHeadViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this FrameLayout, so the
        // returned view is this widget and the lookups search its children.
        View view = inflate(getContext(), R.layout.weiget_head_view, this);
        upHeadImage1 = (ImageView) view.findViewById(R.id.image_up_head_1);
        upHeadImage2 = (ImageView) view.findViewById(R.id.image_up_head_2);
        upHeadImage3 = (ImageView) view.findViewById(R.id.image_up_head_3);
        upHeadImage4 = (ImageView) view.findViewById(R.id.image_up_head_4);
        upHeadImage5 = (ImageView) view.findViewById(R.id.image_up_head_5);
        upHeadImage6 = (ImageView) view.findViewById(R.id.image_up_head_6);
        upHeadImage7 = (ImageView) view.findViewById(R.id.image_up_head_7);
        upHeadImage8 = (ImageView) view.findViewById(R.id.image_up_head_8);
        upHeadImage9 = (ImageView) view.findViewById(R.id.image_up_head_9);
        upHeadImage10 = (ImageView) view.findViewById(R.id.image_up_head_10);

        certifyImage1 =(ImageView) view.findViewById(R.id.image_certify_1);
        certifyImage2 =(ImageView) view.findViewById(R.id.image_certify_2);
        certifyImage3 =(ImageView) view.findViewById(R.id.image_certify_3);
        certifyImage4 =(ImageView) view.findViewById(R.id.image_certify_4);
        certifyImage5 =(ImageView) view.findViewById(R.id.image_certify_5);
        certifyImage6 =(ImageView) view.findViewById(R.id.image_certify_6);
        certifyImage7 =(ImageView) view.findViewById(R.id.image_certify_7);
        certifyImage8 =(ImageView) view.findViewById(R.id.image_certify_8);
        certifyImage9 =(ImageView) view.findViewById(R.id.image_certify_9);
        certifyImage10 =(ImageView) view.findViewById(R.id.image_certify_10);
        headViews.add(upHeadImage1);
        headViews.add(upHeadImage2);
        headViews.add(upHeadImage3);
        headViews.add(upHeadImage4);
        headViews.add(upHeadImage5);
        headViews.add(upHeadImage6);
        headViews.add(upHeadImage7);
        headViews.add(upHeadImage8);
        headViews.add(upHeadImage9);
        headViews.add(upHeadImage10);

        vipBadges.add(certifyImage1);
        vipBadges.add(certifyImage2);
        vipBadges.add(certifyImage3);
        vipBadges.add(certifyImage4);
        vipBadges.add(certifyImage5);
        vipBadges.add(certifyImage6);
        vipBadges.add(certifyImage7);
        vipBadges.add(certifyImage8);
        vipBadges.add(certifyImage9);
        vipBadges.add(certifyImage10);
    }

    public void setUsers(List<User> data,int count) {
        // Returns before touching users or the slots, so the images and listeners from an earlier
        // call remain in place behind the GONE visibility.
        if (null == data || data.size() == 0) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);
        users.clear();
        // Caps the list at nine so the tenth slot stays free for the count; for example, with 15
        // users the first nine fill slots 0 to 8 and slot 9 shows the count.
        if(data.size() > 9){
            users.addAll(data.subList(0,9));
        }else{
            users.addAll(data);
        }
        // Hides all ten slots and badges first, so slots left over from an earlier, longer list do
        // not stay visible.
        resetViews();
        for(int i=0;i<users.size();i++){
            Glide.with(getContext())
                    .load(users.get(i).getAvatar())
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())})
                    .error(R.drawable.image_break)
                    .into(headViews.get(i));
            // Type 0 removes the badge with GONE, and types 1 and 2 pick a badge image; any other
            // value leaves the badge INVISIBLE from resetViews.
            if (users.get(i).getVipType() == 0) {
                vipBadges.get(i).setVisibility(GONE);
            } else if (users.get(i).getVipType() == 1) {
                    vipBadges.get(i).setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_blue_vip));
                    vipBadges.get(i).setVisibility(VISIBLE);
            } else if (users.get(i).getVipType() == 2) {
                    vipBadges.get(i).setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_yellow_vip));
                    vipBadges.get(i).setVisibility(VISIBLE);
            }
            headViews.get(i).setVisibility(VISIBLE);
            // Each call installs a fresh listener, which replaces the one from any earlier call on
            // the same slot.
            headViews.get(i).setOnClickListener(new HeadClickListener(this,i));
        }
        // Equals nine only when data held nine or more users, so index 9 is always the tenth slot
        // here; with fewer users the count slot stays hidden.
        if(users.size() == 9) {
            headViews.get(users.size()).setVisibility(View.VISIBLE);
            // CENTER_CROP scales the 100x100 count bitmap to fill the slot.
            headViews.get(users.size()).setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The number drawn is the caller's count argument, not data.size().
            headViews.get(users.size()).setImageBitmap(createCountBitmap(count));
            headViews.get(users.size()).setOnClickListener(new MoreClickListener(this));
        }
    }
    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    private void resetViews(){
        // Assumes vipBadges has the same size as headViews, which initViews ensures by adding ten
        // to each.
        for(int i=0;i<headViews.size();i++){
            headViews.get(i).setVisibility(INVISIBLE);
            vipBadges.get(i).setVisibility(INVISIBLE);
        }
    }
    // 生成显示总数的 100x100 图片
    private Bitmap createCountBitmap(int num){
        // The checks run in sequence and later ones overwrite earlier ones. For 250, the size
        // becomes 50 and then 40, and the text is "250". For 999 or more, the text becomes "999+"
        // at size 40. A negative number stays at size 60.
        String text= "";
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        if(num < 10){
            paint.setTextSize(60);
            text = num + "";
        }
        if(num >= 10){
            paint.setTextSize(50);
            text = num + "";
        }
        if(num >= 100){
            paint.setTextSize(40);
            text = num + "";
        }
        if(num >= 999){
            text = 999 + "+";
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int x = 100 / 2;
        // Places the baseline so the text box from top to bottom sits centred in 100 pixels; for
        // example, with top -50 and bottom 15, y = (100 - 65) / 2 + 50 = 17 + 50 = 67.
        int y = (100 - fm.bottom + fm.top) / 2 - fm.top;
        // RGB_565 has no alpha channel, so the pixels the text does not cover are opaque.
        final Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        canvas.drawText(text, x, y, paint);
        return b;
    }

    /**
     * Tells the item click listener which head was tapped.
     */
    private static class HeadClickListener implements OnClickListener {
        private final SimpleHeadViewList list;
        /**
         * Slot index captured when the listener is created; it indexes both users and headViews.
         */
        private final int position;

        HeadClickListener(SimpleHeadViewList list, int position) {
            this.list = list;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (list.itemClickListener != null) {
                list.itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * The count after the heads: tells the item click listener the position after the last head.
     */
    private static class MoreClickListener extends HeadClickListener {
        MoreClickListener(SimpleHeadViewList list) {
            // Reads users.size() at construction time; setUsers creates this listener only when
            // the size is nine, so it reports position 9.
            super(list, list.users.size());
        }
    }
}
