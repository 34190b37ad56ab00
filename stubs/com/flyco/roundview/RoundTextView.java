// Replacement for FlycoRoundView (com.flyco.roundview, not served): a TextView on a rounded
// background.
package com.flyco.roundview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RoundTextView extends TextView {
    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are ignored, unlike FlycoRoundView: radius and stroke are fixed.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        background.setStroke(2, Color.parseColor("#E53935"));
        setBackground(background);
        setGravity(Gravity.CENTER);
    }
}
