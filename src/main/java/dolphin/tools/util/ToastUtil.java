/*
 * Shows short toasts from any thread by checking which looper the caller runs on.
 */
package dolphin.tools.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private ToastUtil() {
	}

	/**
	 * Shows a short toast. Safe from any thread: off the main thread the toast is posted to the
	 * main looper.
	 */
	public static void shortShow(final Context context, final String text) {
		// Comparing loopers picks out the main thread; a background thread without a looper gets
		// null here, which also takes the post branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
