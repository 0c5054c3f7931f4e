/*
 * Reads the app's own label and versionCode from the PackageManager; if the package lookup fails
 * it logs and returns a fallback.
 */
package dolphin.tools.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {
	private AppUtil() {
	}

	/**
	 * The application's label, or null if the package cannot be looked up.
	 */
	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flag 0 asks for the basic info only, and toString turns the CharSequence label into
			// a plain String.
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getAppName: " + e);
			return null;
		}
	}

	/**
	 * The installed versionCode, or 0 if the package cannot be looked up.
	 */
	public static int getVerCode(Context context) {
		try {
			// versionCode is an integer build number that callers can compare; 0 signals a failed
			// lookup.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getVerCode: " + e);
			return 0;
		}
	}
}
