/*
 * Converts between dp and pixels, and reads the screen size and status bar height in pixels.
 */
package cn.garromex.www0315cn.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class DisplayUtil {

	public static int dpToPx(Context context, float dp) {
		// applyDimension multiplies dp by density, and the cast truncates the result: 1.5 dp at
		// density 1.5 gives 2.25, which becomes 2 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	public static float pxToDp(Context context, float px) {
		// Divides by density without rounding: 300 px at density 2.0 gives 150.0 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Looks up the internal status_bar_height resource id through reflection and resolves it to
	 * pixels. It returns 0 when context is null or when any step throws.
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c;
		Object obj;
		Field field;
		int x;
		int statusBarHeight = 0;
		if (context != null) {
			try {
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
