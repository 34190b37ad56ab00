/*
 * Shows a link prefix and the content as one string in contentView, with the prefix colored. A
 * second TextView holds only the link text in a transparent color and acts as the touch target, so
 * its pressed tint is sized by the link text. setLink and setContent each rebuild the spanned
 * text, so they can be called in either order.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;

public class LinkTextView extends FrameLayout {

    private TextView contentView;
    private TextView transparentView;

    private SpannableString spannable;
    private String content = "";
    private String link = "";

    public LinkTextView(Context context) {
        super(context);
        this.initView();
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.weiget_link_text_view,this);
        this.contentView = (TextView) view.findViewById(R.id.text_content);
        this.transparentView = (TextView) view.findViewById(R.id.text_transparent);
        this.transparentView.setTextColor(Color.TRANSPARENT);
        // Returning true consumes every event on the overlay, so click listeners set on it never
        // fire and views beneath it receive none of the gesture. ACTION_MOVE leaves the tint as it
        // is.
        this.transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        transparentView.setBackgroundColor(Color.parseColor("#44ff5722"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        transparentView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return true;
            }
        });
    }

    private void refreshText() {
        // For example, link "Terms" and content " apply" give "Terms apply" with characters 0 to 4
        // colored. The span always covers exactly link.length() characters from the start.
        this.spannable = new SpannableString(this.link + this.content);
        this.spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5722")), 0, this.link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.contentView.setText(this.spannable);
    }

    public void setContent(String content) {
        this.content = content;
        this.refreshText();
    }

    /**
     * A null link throws at link.length() inside refreshText, while a null content shows up as the
     * text "null".
     */
    public void setLink(String link) {
        this.link = link;
        this.transparentView.setText(this.link);
        this.refreshText();
    }

    /**
     * Styling applied through this view persists, because refreshText replaces only its text.
     */
    public TextView getContentTextView() {
        return this.contentView;
    }

}
