/*
 * Wraps Android APIs whose old form is deprecated and whose new form needs a newer API level, and
 * picks one by Build.VERSION.SDK_INT at run time. @SuppressLint("NewApi") covers the newer calls,
 * which run only behind these checks.
 */
package com.galnenia.auth.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class ResolveDeprecatedUtil {

	@SuppressWarnings("deprecation")
	public static void setBackGround(View view, Drawable drawable) {
		// setBackground exists only from JELLY_BEAN (API 16).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Activity owner) {
		WindowManager windowManager=(WindowManager)owner.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point retPoint;
		// getSize(Point) arrived in HONEYCOMB_MR2 (API 13).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// API 0 – 12
			retPoint = new Point(display.getWidth(), display.getHeight());
		} else {
			// API 13 以上の場合
			retPoint = new Point();
			display.getSize(retPoint);
		}
		return retPoint;
	}

}
