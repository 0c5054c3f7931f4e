/*
 * Starts a new thread for each call, reads the whole response body into memory, encodes it as
 * Base64 and posts the result back through a Handler on the main looper. The connection is
 * disconnected in every case.
 */
package com.ixdevia.pet.ui.login;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dolphin.tools.util.LogUtil;

/**
 * Downloads an image off the main thread and hands it back as Base64 text on the main thread
 * (null when the download failed).
 */
public class ImageHandle {

	public interface ImageCallback {
		void imageLoaded(String imageBase64);
	}

	public void loadDrawable(final String url, final ImageCallback callback) {
		// Bound to the main looper rather than the caller's, so the callback lands on the main
		// thread even when loadDrawable is called from a worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String image = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					image = Base64.encodeBase64String(IOUtils.toByteArray(is));
					is.close();
				} catch (Exception e) {
					LogUtil.e("图片下载失败 url=" + url + " " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final String result = image;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(result);
					}
				});
			}
		}.start();
	}

}
