/*
 * A settings row that inflates layout_setting_view into itself, looks up its child views once, and
 * hides the icon, notify number, extra text and switch by default. The constructors that receive
 * XML attributes then fill the icon, main text, notify number and sub text from them. After that,
 * callers change the sub text, the notify number and its visibility through the setters.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.res.Styleable;

public class SettingView extends FrameLayout {

    private TextView content;
    private TextView notifyNum;
    private IFTextView arrowText;
    private ImageView icon;
    private Switch switchButton;
    private TextView subContent;
    private TextView extraText;

    public SettingView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        applyAttributes(context, attrs);
    }

    /**
     * Inflating with this view as root must come first, because every findViewById below searches
     * the inflated children; the common selector background is set last.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.layout_setting_view, this);
        icon = (ImageView) findViewById(R.id.image_icon);
        icon.setVisibility(GONE);
        content = (TextView) findViewById(R.id.text_content);
        arrowText = (IFTextView) findViewById(R.id.text_if_arrow_right);
        notifyNum = (TextView) findViewById(R.id.text_notify_num);
        notifyNum.setVisibility(GONE);
        extraText = (TextView) findViewById(R.id.textview);
        extraText.setVisibility(GONE);
        switchButton = (Switch) findViewById(R.id.switch_button);
        switchButton.setVisibility(GONE);
        subContent = (TextView) findViewById(R.id.text_sub_content);
        setBackgroundResource(R.drawable.selector_bg_common);
    }

    // 依次读取：图标、内容、提示数字、副内容
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Only text and image are set here, and visibility stays as initViews left it, so a notify
        // number read from XML shows only after setNotifyVisibility(VISIBLE).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.SettingView);
        icon.setImageResource(typedArray.getResourceId(0, 0));
        content.setText(typedArray.getString(1));
        notifyNum.setText(typedArray.getString(2));
        subContent.setText(typedArray.getString(3));
    }

    public void setSubContent(String content) {
        subContent.setText(content);
    }

    public void setNotifyNum(int number) {
        // Turns the int into text without touching visibility, so 5 becomes "5".
        notifyNum.setText(number + "");
    }

    public void setNotifyVisibility(int visibility) {
        notifyNum.setVisibility(visibility);
    }
}
