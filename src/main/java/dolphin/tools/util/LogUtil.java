/*
 * Static logging helpers over android.util.Log.
 */
package dolphin.tools.util;

import android.util.Log;

/**
 * App-wide logging through android.util.Log under one tag.
 */
public class LogUtil {
	/**
	 * Every level except i1 uses this tag, so one tag filter shows the app's general log.
	 */
	public static final String TAG = "dolphin";
	/** Second tag, used for the network log (i1). */
	public static final String TAG1 = "dolphin-net";

	private LogUtil() {
	}

	public static void i(String msg) {
		// String.valueOf passes a null message on as the text "null", so callers may log null.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i1(String msg) {
		Log.i(TAG1, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
