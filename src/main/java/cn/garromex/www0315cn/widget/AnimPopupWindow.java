/*
 * PopupWindow that dims the window behind it: showAtLocation sets that window's alpha to 0.3 and
 * dismiss restores 1.0. The window comes from setWindow and must be set before showing; without it
 * the popup shows with no dimming. Every constructor applies the same input, focus, background and
 * animation setup through initWindow.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.garromex.www0315cn.R;

/**
 * 提供alpha动画
 */
public class AnimPopupWindow extends PopupWindow {

    private Window window;

    public AnimPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initWindow();
    }

    public AnimPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initWindow();
    }

    public AnimPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        this.initWindow();
    }

    private void initWindow() {
        // Lets the popup take keyboard input and makes its window resize when the soft keyboard
        // opens. Focus is set so fields inside it can be edited.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.bottomPopupWindow);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    private void applyAlpha(float alpha) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        applyAlpha(0.3f);
    }

    /**
     * Restores full opacity after any dismissal. This includes popups shown with showAsDropDown,
     * which is not overridden and so never dims.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        applyAlpha(1.0f);
    }

}
