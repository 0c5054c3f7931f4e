// Stands in for the ShareSDK one-key share (not served here).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Keeps the application context for sharing; OnekeyShare hands the share to the system.
 */
public class ShareSDK {
	private static Context appContext;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		// Only keeps the context, unlike ShareSDK's initSDK, which also sets the SDK up.
		appContext = context.getApplicationContext();
	}

	/** The context given to initSDK (its application context), or null before it. */
	public static Context getContext() {
		return appContext;
	}
}
