/*
 * Checks whether external storage is mounted and how much free space it has.
 */
package com.ixdevia.pet.utils;

import android.os.Environment;
import android.os.StatFs;

public class SdCardUtil {
	private SdCardUtil() {
	}

	/**
	 * True when the external storage is mounted read/write.
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on the external storage in MB.
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size, divided twice by 1024 and truncated: 3,670,016 bytes
		// gives 3 MB.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
	}
}
