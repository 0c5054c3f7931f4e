/*
 * Converts dp values to pixels for the current screen.
 */
package com.ixdevia.pet.utils;

import android.content.Context;

public class Dip2pxUtil {
	private Dip2pxUtil() {
	}

	/**
	 * dp to pixels for this screen, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
