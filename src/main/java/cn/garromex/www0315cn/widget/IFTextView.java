/*
 * TextView whose every constructor replaces the typeface with the iconfont.ttf font from the app's
 * assets, so its characters render as glyphs from that icon font.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IFTextView extends TextView {
    public IFTextView(Context context) {
        super(context);
        this.applyIconTypeface(context);
    }

    public IFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyIconTypeface(context);
    }

    public IFTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyIconTypeface(context);
    }

    /**
     * Runs after the super constructor, so it overrides any typeface or text style given through
     * XML attributes.
     */
    private void applyIconTypeface(Context context) {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
    }
}
