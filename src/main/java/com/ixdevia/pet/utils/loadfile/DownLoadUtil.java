/*
 * Downloads a URL on a background thread into a directory, naming the file after the URL's last
 * path segment and reporting through DownloadCallback. doDownload returns at once, and callbacks
 * run on the download thread rather than the caller's. getDataPath picks a folder on external
 * storage when ready, else under the app's data directory.
 */
package com.ixdevia.pet.utils.loadfile;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class DownLoadUtil {
	public static void doDownload(URL url, String localPath,
			DownloadCallback callback) {
		ApkSelfUpdateThread apkSelfUpdateThread = new ApkSelfUpdateThread(url,
				localPath, callback);
		apkSelfUpdateThread.start();
	}

	private static class ApkSelfUpdateThread extends Thread {

		private DownloadCallback callback;

		private URL url;
		private String localPath;

		public ApkSelfUpdateThread(URL url, String path,
				DownloadCallback callback) {
			super();
			this.url = url;
			this.localPath = path;
			this.callback = callback;
		}

		@Override
		public void run() {

			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				sleep(200);

				// 下载到本地
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(localPath);
				if (!file.exists()) {
					// mkdir creates only the last directory level; if parents are missing it
					// returns false and the later FileOutputStream throws, which reaches onFailed.
					file.mkdir();
				}

				// 获取更新包的文件名
				String urlpath = url.getPath();
				String fileName = urlpath.substring(
						urlpath.lastIndexOf('/') + 1, urlpath.length());
				File ApkFile = new File(localPath, fileName);
				// An existing file of the same name is deleted first so the download replaces it.
				if (ApkFile.exists()) {
					FileUtils.forceDelete(ApkFile);
				}
				fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					int progress = (int) (((float) count / length) * 100);

					// read returns -1 at end of stream and this is the loop's only exit, so
					// onSuccess fires after the last chunk is written but before the streams are
					// closed in finally.
					if (numread <= 0) {
						if (callback != null) {
							callback.onSuccess();
						}
						// 下载完毕
						break;
					}

					fos.write(buf, 0, numread);
				} while (true);

			} catch (Exception e) {
				e.printStackTrace();
				// Connection, stream and file errors all end here with onFailed.
				if (callback != null) {
					callback.onFailed();
				}
			} finally {
				try {

					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}

					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static String getDataPath() {
		String path = "";
		if (Util.isSDCardReady()) {
			path = Util.getSdDirectory() + "/coz_download/";
		} else {
			path = Environment.getDataDirectory().getAbsolutePath()
					+ "/data/com.ixdevia.pet" + "/coz_download/";
		}
		return path;
	}

	public interface DownloadCallback {
		public void onFailed();

		public void onSuccess();
	}
}
