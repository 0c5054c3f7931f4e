/*
 * Captures a view as an image file. getBitmappath draws the view onto a canvas backed by a new
 * bitmap of the view's current size. It then compresses the bitmap as PNG into one fixed file in
 * the app's files directory and returns that path.
 */
package com.ixdevia.pet.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import dolphin.tools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏：把一个View画成图片保存
 */
public class CutScreen {
	/** File name of the screenshot in the app's files dir; each shot replaces the last. */
	public static final String FILE_NAME = "cut_screen.png";

	/**
	 * Draws the (laid out) view into a bitmap, writes it as a PNG into the app's files dir and
	 * returns the file's absolute path, or null (logged) if the file cannot be written.
	 */
	public String getBitmappath(View view) {
		// Uses the view's current width and height; a view that has not been laid out has size 0,
		// which createBitmap does not accept.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(view.getContext().getFilesDir(), FILE_NAME);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e("getBitmappath: " + e);
			return null;
		} finally {
			// The bitmap is recycled on every path after compress has written it, and the stream
			// is closed last; a failed close is only logged.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.w("getBitmappath close: " + e);
				}
			}
		}
	}
}
