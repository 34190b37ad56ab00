/*
 * A vertical preview of comments: setCommentList rebuilds up to three rows, each a clickable
 * nickname followed by the comment text cut to one line. Taps on a nickname go to the listener set
 * with setOnUserItemClickListener, reported as the row's index in the given list.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.Comment;

import java.util.List;

/**
 * 评论列表预览，仅展示评论一行内容
 * 最多展示3条
 */
public class SimpleCommentList extends LinearLayout {

    private List<Comment> comments;
    private OnUserItemClickListener userItemClickListener;

    public SimpleCommentList(Context context) {
        super(context);
        init();
    }

    public SimpleCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleCommentList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * 设置评论内容数据并展示
     *
     * @param commentList 评论列表
     */
    public void setCommentList(List<Comment> commentList) {
        // A null or empty list only hides the view; the previous list and rows stay in place.
        if (commentList == null || commentList.size() == 0) {
            setVisibility(GONE);
        } else {
            comments = commentList;
            setVisibility(VISIBLE);
            // Clearing first keeps repeated calls from stacking rows. The loop stops at the list
            // size or three, whichever comes first, so five comments give rows 0, 1 and 2.
            removeAllViews();
            for (int i = 0; i < comments.size() && i < 3; i++) {

                // The index is copied into a final local so the click handler reports the row it
                // was built for. The listener is read at click time, so one set later still
                // receives taps.
                final int position = i;
                TextView username = new TextView(getContext());
                username.setTextColor(Color.parseColor("#ff5722"));
                username.setText(comments.get(i).getUser().getNickname() + ": ");
                username.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userItemClickListener != null) {
                            userItemClickListener.onUserItemClick(position);
                        }
                    }
                });
                TextView commentContent = new TextView(getContext());
                commentContent.setTextColor(getContext().getResources().getColor(R.color.text_gray_dark));
                commentContent.setLines(1);
                commentContent.setEllipsize(TextUtils.TruncateAt.END);
                commentContent.setText(comments.get(i).getContent());
                LinearLayout ll = new LinearLayout(getContext());
                // Padding is 2 raw pixels above and below, not dp.
                ll.setPadding(0, 2, 0, 2);
                ll.setOrientation(HORIZONTAL);
                ll.addView(username);
                ll.addView(commentContent);
                addView(ll);
            }
        }
    }

    public void setOnUserItemClickListener(OnUserItemClickListener userItemClickListener) {
        this.userItemClickListener = userItemClickListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnUserItemClickListener {
        void onUserItemClick(int position);
    }
}
