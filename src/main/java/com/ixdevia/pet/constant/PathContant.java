/*
 * Builds external-storage paths under a base folder named after the app, with apk and download
 * subfolders beneath it.
 */
package com.ixdevia.pet.constant;

import android.content.Context;
import android.os.Environment;

import com.ixdevia.pet.R;

import dolphin.tools.util.AppUtil;

public class PathContant {
	private PathContant() {
	}

	public static final String APK = "apk";
	public static final String IMG = "img";

	public static String getApkDir(Context context) {
		return getDir(context) + "/" + APK;
	}

	public static String getDownload(Context context) {
		return getDir(context) + "/hyx_download";
	}

	public static String getDir(Context context) {
		String appName = AppUtil.getAppName(context);
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ (appName == null ? context.getResources().getString(
						R.string.app_name) : appName);
	}
}
