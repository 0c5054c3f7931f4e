/*
 * External storage helpers: the same mount check as SdCardUtil, plus the root path.
 */
package com.ixdevia.pet.utils.loadfile;

import android.os.Environment;

public class Util {
	private Util() {
	}

	/**
	 * True when the external storage is mounted read/write.
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage directory (no trailing slash); check isSDCardReady first.
	 */
	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
