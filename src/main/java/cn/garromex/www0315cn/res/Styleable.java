/*
 * Re-exports R.styleable.SettingView; the field refers to the same array, not a copy.
 */
package cn.garromex.www0315cn.res;

import cn.garromex.www0315cn.R;

/**
 * The attribute arrays of the custom views, read by index.
 */
public final class Styleable {
    public static final int[] SettingView = R.styleable.SettingView;
}
