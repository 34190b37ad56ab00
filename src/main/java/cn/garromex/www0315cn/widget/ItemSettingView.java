/*
 * Settings row built by inflating a layout into this FrameLayout, holding a title, a sub text, an
 * arrow icon and a switch. initView hides the sub text and the switch. When attributes are given,
 * applyAttributes sets the texts and uses a type value to pick the trailing element: 1 for the
 * arrow, 2 for the switch, 3 for the sub text. Callers reach the switch through getSwitchButton
 * and update the sub text through setSubText.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.garromex.www0315cn.R;

/**
 * description : 带有开关/箭头的item_setting_view
 */

public class ItemSettingView extends FrameLayout {

    private TextView titleView;
    private TextView subTextView;
    private IFTextView arrowView;
    private Switch switchButton;

    /**
     * Skips applyAttributes, leaving the texts as the layout defines them and the visibilities as
     * initView set them.
     */
    public ItemSettingView(Context context) {
        super(context);
        initView(context);
    }

    public ItemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        applyAttributes(context, attrs);
    }

    public ItemSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.layout_setting_item_view, this );
        titleView = (TextView) view.findViewById(R.id.text_content);
        arrowView = (IFTextView) view.findViewById(R.id.text_if_arrow_right);
        subTextView = (TextView) view.findViewById(R.id.textview);
        subTextView.setVisibility(GONE);
        switchButton = (Switch) view.findViewById(R.id.switch_button);
        switchButton.setVisibility(GONE);

        setBackgroundResource(R.drawable.selector_bg_common);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices 0, 1 and 2 follow the attribute order of the ItemSettingView styleable and are
        // read as title, sub text and type.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingView);

        titleView.setText(ta.getString(0));
        subTextView.setText(ta.getString(1));
        // A missing type (-1) or any value outside 1 to 3 reaches the default case. That keeps the
        // visibilities from initView, with the arrow as the layout defines it.
        int type = ta.getInt(2, -1);
        switch (type) {
            case 1 :
                arrowView.setVisibility(VISIBLE);
                subTextView.setVisibility(GONE);
                switchButton.setVisibility(GONE);
                break;
            case 2 :
                arrowView.setVisibility(GONE);
                subTextView.setVisibility(GONE);
                switchButton.setVisibility(VISIBLE);
                break;
            case 3 :
                arrowView.setVisibility(GONE);
                subTextView.setVisibility(VISIBLE);
                switchButton.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public Switch getSwitchButton() {
        return switchButton;
    }

    /**
     * Changes only the text; the sub text stays hidden unless the type was 3.
     */
    public void setSubText(String text) {
        subTextView.setText(text);
    }

}
